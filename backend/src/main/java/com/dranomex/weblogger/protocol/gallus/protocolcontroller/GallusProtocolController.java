/*
 * Polls a device over HTTP and turns its JSON replies into DeviceData values. The constructor
 * reads host, port, username, and the decrypted password and token from the device config, then
 * builds a client limited to one pooled connection. init requests the access-token URL once and
 * fails with ProtocolInitException on a non-200 reply. readData builds one URL per GET variable
 * and calls getValueContent, which fetches each URL at most once until cleanup clears the messages
 * cache. It then runs the variable's command as a Groovy script against the parsed reply.
 */
package com.dranomex.weblogger.protocol.gallus.protocolcontroller;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.gallus.schema.xmod.GallusVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GallusProtocolController extends ProtocolController {

    private static final Logger logger = LoggerFactory.getLogger(GallusProtocolController.class);

    /**
     * Built on a pool capped at one connection, so each response must be closed before another
     * request can lease a connection.
     */
    private CloseableHttpClient httpclient;

    /**
     * Applied to every HttpGet; only the socket timeout is set, so a reply that stalls longer than
     * 1000 ms fails that request.
     */
    private RequestConfig requestConfig;

    private List<JsonObject> elementiStatistica = null;

    private String host = null;

    private int port;

    private String username = null;

    private String password = null;

    private static int interval = 120;

    private String Authentication = null;

    /**
     * Set only when the config holds a token; appended as the accessToken query parameter in init
     * and in readData.
     */
    private String AccessToken = null;

    /**
     * httpGet, entity, httpResponse, urlBuilder and obj are overwritten on every request by init
     * and getValueContent rather than held per call.
     */
    private HttpGet httpGet = null;

    private HttpEntity entity = null;

    private static PropertiesConfiguration propConfig;

    private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();

    /**
     * Cache of parsed JSON replies keyed by full request URL: variables sharing a URL in one
     * readData pass cost a single HTTP call, and cleanup replaces the map to force fresh fetches.
     */
    HashMap<String, JsonElement> messages = new HashMap<>();

    String requestValue = null;

    CloseableHttpResponse httpResponse = null;

    StringBuilder urlBuilder = null;

    URL obj = null;

    @Override
    public int hashCode() {
        return 0;
    }

    private Device device = null;

    public GallusProtocolController(Port portSettings, Device device, int requestDelay) {
        super(portSettings, device, requestDelay);

        host = device.getConfig().getIpAddress();
        port = device.getConfig().getPort();
        username = device.getConfig().getUsername();
        // Password and token are decrypted only when present; otherwise they stay null.
        if (!StringUtils.isEmpty(device.getConfig().getPassword()))
            password = crypter.decrypt(device.getConfig().getPassword());
        if (!StringUtils.isEmpty(device.getConfig().getToken()))
            AccessToken = crypter.decrypt(device.getConfig().getToken());

        // set delle connessioni http ed http pool
        final PoolingHttpClientConnectionManager pool = new PoolingHttpClientConnectionManager();

        // With one connection per route and one in total, requests run one at a time, and an
        // unclosed response makes the next execute wait for a connection.
        pool.setDefaultMaxPerRoute(1);
        pool.setMaxTotal(1);
        httpclient = HttpClients.custom().setConnectionManager(pool).build();

        // The timeout is in milliseconds; the connect and connection-request timeouts keep the
        // library defaults.
        requestConfig = RequestConfig.custom().setSocketTimeout(1000).build();
        // propConfig is static, so each new controller replaces the value seen by all instances.
        propConfig = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties");
    }

    @Override
    public void init() throws ProtocolInitException {

        String data = "{\n" + "    \"header\": {\n" + "        \"status\": 0,\n" + "        \"apiVersion\": \"1.0\",\n"
                + "        \"correlationId\": 2958826305300,\n" + "        \"urn\": \"data/1.0/Machine/State/MachineSpeed\",\n"
                + "        \"timestamp\": \"2020-11-20T17:04:23.056+01:00\",\n" + "        \"machine\": {\n"
                + "            \"id\": \"GL-LM440-0189\",\n" + "            \"type\": \"LM 440\",\n"
                + "            \"equipmentNumber\": \"30018434\"\n" + "        }\n" + "    },\n" + "    \"body\": {\n"
                + "        \"value\": {\n" + "            \"status\": 0,\n"
                + "            \"name\": \"Machine/State/MachineSpeed\",\n" + "            \"value\": 0,\n"
                + "            \"label\": \"Machine speed\",\n" + "            \"unit\": \"m/min\"\n" + "        }\n"
                + "    }\n" + "}";
        JsonParser par = new JsonParser();
        JsonElement el = par.parse(data);

        try {

            if (AccessToken != null || !StringUtils.isNotEmpty(AccessToken)) {

                // se possiedo un accessToken lo carico e ricavo l'authentication
                if (AccessToken != null && StringUtils.isNotEmpty(AccessToken)) {

                    // The URL is host, port, the fixed /data/1.0/ path and the token as the
                    // accessToken query parameter.
                    urlBuilder = new StringBuilder("http://").append(host) //
                            .append(":") //
                            .append(port) //
                            .append("/data/1.0/?accessToken=") //
                            .append(AccessToken);
                    obj = new URL(urlBuilder.toString());
                    httpGet = new HttpGet(obj.toString());
                    // Without this the request would run with the client defaults instead of the
                    // 1000 ms socket timeout.
                    httpGet.setConfig(requestConfig);

                    // request Authenticationtoken using the accessToken
                    httpResponse = httpclient.execute(httpGet);
                    entity = httpResponse.getEntity();

                    if (httpResponse != null && httpResponse.getStatusLine() != null) {

                        // Only status 200 counts as success. The body is never read; closing the
                        // response releases the single pooled connection.
                        if (httpResponse.getStatusLine().getStatusCode() == 200) {
                            httpResponse.close();
                            // Waits one second before init returns; the same pause precedes each
                            // failure exception.
                            Thread.sleep(1000);
                        }

                        else {

                            httpResponse.close();
                            Thread.sleep(1000);
                            // Caught by the handler below, logged, and wrapped in a second
                            // ProtocolInitException.
                            throw new ProtocolInitException("errore nella requestAuthenticationToken");

                        }

                    }

                    else {
                        Thread.sleep(1000);
                        throw new Exception("errore nella requestAccessToken");
                    }

                }
            }
            // Also reached when no token is configured, because the inner check skips the request;
            // init then succeeds without contacting the device.
            return;
        } catch (Exception e) {
            // Every failure, including I/O errors and an interrupted sleep, ends as
            // ProtocolInitException after its stack trace is logged.
            logger.error(ExceptionUtils.getStackTrace(e));
            throw new ProtocolInitException(e);
        }
    }

    @Override
    public void cleanup() {

        // A new empty map drops all cached replies, so the next readData fetches each URL again.
        messages = new HashMap<>();

        try {
            // Pauses one second before the next cycle; an interruption is printed and not
            // rethrown.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void shutdown() {

    }

    @Override
    public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {

        /* Data given back to the caller */
        List<DeviceData> returnData = new ArrayList<DeviceData>(variablesToRead.size());

        // Each variable is handled on its own: any exception is logged and that variable is left
        // out, so the result can be shorter than variablesToRead.
        for (Variable var : variablesToRead) {

            try {
                // A variable that is not a GallusVariable throws ClassCastException here and is
                // skipped.
                GallusVariable gallusVar = (GallusVariable) var;
                Object value = null;

                // Only GET variables are read; any other method adds no entry, and a null method
                // throws and is skipped.
                if (gallusVar.getMethod().equals("GET")) {

                    String command = gallusVar.getCommand();

                    // The URL joins host, port, the variable's apirest path and the accessToken
                    // query, so variables with the same path share one cached reply.
                    StringBuilder urlBuilder = new StringBuilder("http://").append(host) //
                            .append(":") //
                            .append(port)
                            .append(gallusVar.getApirest())
                            .append("?accessToken=") //
                            .append(AccessToken);

                    // Null when the fetch, the status check or the script fails; value.toString()
                    // below then throws, and the variable is skipped.
                    value = getValueContent(urlBuilder, gallusVar.getCommand());

                    switch (gallusVar.getReturnDataType()) {
                    case BOOLEAN:
                        // Boolean(String) gives true only for "true", ignoring case; any other
                        // text gives false rather than an error.
                        returnData.add(new DeviceData(var.getVariableId(), new Date(), new Boolean(value.toString())));
                        break;

                    case NUMERIC:
                        // Non-numeric text makes BigDecimal throw NumberFormatException, which
                        // skips the variable; a script result of 12.5 is stored as 12.5.
                        returnData.add(new DeviceData(var.getVariableId(), new Date(), new BigDecimal(value.toString())));
                        break;

                    case STRING:
                        returnData.add(new DeviceData(var.getVariableId(), new Date(), value.toString()));
                        break;

                    // Any other return type adds nothing for this variable.
                    default:
                        break;

                    }

                }
            }

            catch (Exception e) {
                logger.error(e.getMessage());
            }

        } // lettura dati finale per variabili

        return returnData;
    }

    /**
     * Returns the Groovy result of command evaluated on the cached or freshly fetched JSON for the
     * URL in urlBuilder, or null on any failure.
     */
    public Object getValueContent(StringBuilder urlBuilder, String command) {

        try {

            // Fetches only on a cache miss. A non-200 reply stores nothing, so a later variable
            // with the same URL repeats the request.
            if (!messages.containsKey(urlBuilder.toString())) {
                obj = new URL(urlBuilder.toString());
                httpGet = new HttpGet(obj.toString());
                httpGet.setConfig(requestConfig);

                // ricerca del valore sull'apirest request - devo salvare tutti i sensor per essere
                // usati per i restituire il valore singolo

                httpResponse = httpclient.execute(httpGet);
                if (httpResponse != null && httpResponse.getStatusLine() != null) {

                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        try {
                            entity = httpResponse.getEntity();
                            // Parses the body with the reader's default charset. A parse error
                            // skips the put and, after the finally block closes the response,
                            // lands in the outer catch.
                            JsonElement gallus = new JsonParser().parse(new InputStreamReader(entity.getContent()));
                            messages.put(urlBuilder.toString(), gallus);
                        } finally {
                            // Closing in finally releases the single pooled connection even when
                            // parsing fails.
                            httpResponse.close();
                        }

                        // Waits requestDelay milliseconds only after a successful fetch; cache
                        // hits are not delayed.
                        Thread.sleep(requestDelay);

                    }

                    else {
                        // rilascia la connessione del pool
                        httpResponse.close();
                    }

                }

            }

            JsonElement message = messages.get(urlBuilder.toString());
            // Null when no reply was cached for this URL, i.e. the fetch did not succeed.
            if (message == null) {
                return null;
            }

            // evaluate the element since we have it
            Binding binding = new Binding();
            // The script sees the parsed reply as the variable message. A new binding and shell
            // per call means scripts share no state.
            binding.setVariable("message", message);
            GroovyShell shell = new GroovyShell(binding);
            return shell.evaluate(command);

        }

        catch (Exception e) {
            // Any exception, including timeouts, interruption and script errors, becomes null.
            return null;

        }

    }

    /**
     * Reads the whole stream as characters in the platform default charset and returns them after
     * an XML declaration; an empty stream returns only the declaration.
     */
    public String getStringEntity(InputStream content) throws IOException {
        InputStreamReader in = new InputStreamReader(content, Charset.defaultCharset());
        StringBuilder tokensb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");

        BufferedReader bufferedReader = new BufferedReader(in);

        int cp;
        if (bufferedReader != null) {
            while ((cp = bufferedReader.read()) != -1) {
                tokensb.append((char) cp);
            }
            // Closing the reader also closes the given stream.
            bufferedReader.close();
        }

        return tokensb.toString();

    }

    /**
     * Returns the digest of the password's bytes as lowercase hex, or null after logging if the
     * algorithm is unavailable.
     */
    public String getSHA(String password) {

        String genPassword = null;
        StringBuffer sb = null;
        MessageDigest md = null;

        try {

            sb = new StringBuffer();
            md = MessageDigest.getInstance("SHA256");
            // getBytes uses the platform default charset, so the same non-ASCII password can hash
            // differently on different platforms.
            md.update(password.getBytes());
            byte[] digest = md.digest();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending: byte -1 becomes 255
                // and prints as ff, and byte 10 prints as 0a.
                sb.append(String.format("%02x", b & 0xff));
            }

            genPassword = sb.toString();

            return genPassword;

        } catch (NoSuchAlgorithmException e) {
            logger.error(e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    public void requestAuthentication() {

        if (AccessToken == null && StringUtils.isNotEmpty(AccessToken)) {
        }
    }

}

/*
 * Provides the static HTTP and lookup helpers the Yammer integration uses, keeping no state of its
 * own. httpGet and httpPost open an HttpURLConnection with a JSON Accept header, an optional
 * bearer token and 20-second timeouts, and return the status code with the body text from read.
 * requestGroups and postMessage build on these: they take URLs and the token from
 * YammerPropertiesConfiguration and parse the JSON reply. getGlobalId finds a device variable of a
 * given Yammer type through the registry's Xcfg and Xmod services.
 */
package com.dranomex.weblogger.yammer.utils;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.protocol.yammer.schema.xmod.YammerVariable;
import com.dranomex.weblogger.protocol.yammer.schema.xmod.YammerVariableType;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.yammer.bean.YammerGroupInfo;
import com.dranomex.weblogger.yammer.bean.YammerHttpResponse;
import com.dranomex.weblogger.yammer.bean.YammerUserData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe di utilità per l'utilizzo delle API Yammer
 *
 */
public class YammerUtils {

    private static final String MESSAGES = "messages";
    private static final String THREAD_ID = "thread_id";

    private static final Logger logger = LoggerFactory.getLogger(YammerUtils.class);

    /**
     * Resolves the device's Xmod key and its variable list, then delegates the search; deviceId
     * must be non-null because it is unboxed.
     */
    public static String getGlobalId(Integer deviceId, YammerVariableType type) {
        XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
        XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
        XmodKey deviceXmodKey = xcfgService.getDeviceXmodKey(deviceId.intValue());
        List<Variable> deviceVariables = xmodService.getDeviceVariables(deviceXmodKey);

        return getGlobalId(deviceId, type, deviceVariables);
    }

    /**
     * Scans the variables in order and stops at the first whose command equals type, so later
     * matches are ignored. It returns null when nothing matches or the list is empty. Every
     * variable is cast to YammerVariable, so the list must hold only that type.
     */
    private static String getGlobalId(Integer deviceId, YammerVariableType type, List<Variable> deviceVariables) {
        String globalId = null;
        Iterator<Variable> iterator = deviceVariables.iterator();
        while (globalId == null && iterator.hasNext()) {
            Variable variable = iterator.next();
            YammerVariableType tmpCmd = ((YammerVariable) variable).getCmd();
            if (tmpCmd.equals(type)) {
                globalId = GlobalIdUtil.createGlobalId(deviceId, variable.getVariableId());
            }
        }
        return globalId;
    }

    /**
     * Ritorna i gruppi associati all'utente Yammer
     *
     * @param accessToken
     * @return
     * @throws Exception
     */
    public static List<YammerGroupInfo> requestGroups(String accessToken) throws Exception {
        logger.debug("Richiesta gruppi associati all'utente");
        String url = getCurrentUserInfoURL();
        // The call carries the caller's token; a blank token sends no Authorization header.
        YammerHttpResponse httpGetResponse = httpGet(url, accessToken);
        String reply = httpGetResponse.getResponse();
        logger.debug("Risposta alla richiesta delle info utente: " + httpGetResponse.getResponseCode() + " / " + httpGetResponse.getResponse());

        YammerUserData data = new YammerUserData(reply);
        // A status other than 200 or a reply that YammerUserData rejects both fail the call, so
        // callers get either the group list or an exception.
        if (httpGetResponse.getResponseCode() != 200 || !data.isValid()) {
            logger.error("Ricevuta risposta non valida alla richiesta delle info utente Yammer: {}", reply);
            throw new RuntimeException("Ricevuta risposta non valida alla richiesta delle info utente Yammer");
        }
        return data.getGroups();
    }

    /**
     * Effettua il post del messaggio su Yammer
     *
     * @param body
     * @return ID del thread (null nel caso di errore)
     * @throws Exception 
     */
    public static Integer postMessage(String body) throws Exception {
    	logger.debug("Post messaggio "+body);
    	Integer threadId = null;
    	String url =YammerPropertiesConfiguration.getYammerPostMessageURL(); 
    	String accessToken = YammerPropertiesConfiguration.getAccessToken();
    	// URL and token are read from properties on every call, so a token saved later is used on
    	// the next post.
    	YammerHttpResponse httpPostResponse = httpPost(url, "application/json", accessToken, body);

       	// Only 201 counts as success. Any other status that httpPost returns is logged and yields
       	// null, while exceptions from httpPost reach the caller.
       	if (201 != httpPostResponse.getResponseCode()) {
    		logger.error("Errore durante l'invio del messaggio: "+httpPostResponse.getResponse());
    	} else {
    		logger.trace("Messaggio inviato correttamente");
    		threadId = getThreadId(httpPostResponse.getResponse());
    	}
    	return threadId;
    }

    
    /**
     * Expects a reply like {"messages":[{"thread_id":42}]} and returns 42 from the first message.
     * A missing key, an empty array or non-JSON text is logged and gives null instead of an
     * exception.
     */
    private static Integer getThreadId(String response) {
        Integer id = null;
        try {
            JSONObject json = new JSONObject(response);
            JSONArray jsonArray = json.getJSONArray(MESSAGES);
            JSONObject object = (JSONObject) jsonArray.get(0);
            id = object.getInt(THREAD_ID);
        } catch (Exception e) {
            logger.error("Errore durante la lettura del thread id in risposta: ", e);
        }
        return id;
    }

    /**
     * Esegue una richiesta HTTP POST
     *
     * @param url
     * @param contentType
     * @param accessToken
     * @param body
     * @return
     * @throws Exception
     */
    public static YammerHttpResponse httpPost(String url, String contentType, String accessToken, String body) throws Exception {
        logger.debug("Preparazione richiesta HTTP POST");
        URL httpUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
        // The connect wait and the read wait are each capped at 20000 ms, so a stalled server ends
        // in an IOException instead of an indefinite wait.
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(20000);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Accept", "application/json");
        // Content-Type and the bearer Authorization header are added only for non-blank values;
        // the type is stripped of surrounding whitespace first.
        if (!StringUtils.isBlank(contentType)) {
            conn.setRequestProperty("Content-Type", StringUtils.stripToEmpty(contentType));
        }
        if (!StringUtils.isBlank(accessToken)) {
            conn.setRequestProperty("Authorization", "Bearer " + accessToken);
        }
        // A null or empty body skips output entirely. setDoOutput must precede getOutputStream,
        // and the writer is closed before the response is read so the whole body has been sent.
        boolean hasBody = !StringUtils.isEmpty(body);
        if (hasBody) {
            logger.debug("Scrittura body della HTTP POST");
            conn.setDoOutput(true);
            OutputStreamWriter out = null;
            try {
                // The body is encoded as UTF-8.
                out = new OutputStreamWriter(conn.getOutputStream(), StandardCharsets.UTF_8);
                out.write(body);
            } finally {
                IOUtils.closeQuietly(out);
            }
        }
        logger.debug("Lettura risposta alla HTTP POST");
        InputStream is = null;
        InputStream isErr = null;
        try {
        	// For a status of 400 or above, HttpURLConnection's getInputStream throws an
        	// IOException. Such replies therefore land in the catch block, which logs the error
        	// body and rethrows, instead of being returned.
        	int responseCode = conn.getResponseCode();
            is = conn.getInputStream();
            String response = read(is);
            return new YammerHttpResponse(responseCode, response);
        } catch (IOException e) {
            logger.error("Errore di comunicazione", e);
            isErr = conn.getErrorStream();
            logger.error("Dettagli errore di comunicazione: {}", read(isErr));
            throw e;
        } finally {
            logger.debug("Chiusura degli streams");
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(isErr);
        }
    }

    /**
     * Esegue una richiesta HTTP GET
     *
     * @param url
     * @param accessToken
     * @return
     * @throws Exception
     */
    public static YammerHttpResponse httpGet(String url, String accessToken) throws Exception {
        logger.debug("Preparazione richiesta HTTP GET");
        // Uses the same setup as httpPost without a body or Content-Type; requestTokens passes a
        // null token, so that request is sent without Authorization.
        URL httpUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(20000);
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Accept", "application/json");
        if (!StringUtils.isBlank(accessToken)) {
            conn.setRequestProperty("Authorization", "Bearer " + accessToken);
        }
        logger.debug("Lettura risposta alla HTTP GET");
        InputStream is = null;
        InputStream isErr = null;
        try {
        	int responseCode = conn.getResponseCode(); 
            is = conn.getInputStream();
            String response = read(is);
            return new YammerHttpResponse(responseCode, response);
        } catch (IOException e) {
            logger.error("Errore di comunicazione", e);
            isErr = conn.getErrorStream();
            logger.error("Dettagli errore di comunicazione: {}", read(isErr));
            throw e;
        } finally {
        	logger.debug("Chiusura degli streams");
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(isErr);
        }
    }

    /**
     * Reads with the platform default charset and appends "\n" after every line, so "a\r\nb"
     * becomes "a\nb\n" and an empty stream gives "".
     */
    private static String read(InputStream is) throws IOException {
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        StringBuilder result = new StringBuilder();

        String line;
        while ((line = rd.readLine()) != null) {
            result.append(line).append("\n");
        }
        return result.toString();
    }

    private static String getCurrentUserInfoURL() {
        return YammerPropertiesConfiguration.getYammerCurrentUserInfoURL();
    }
}

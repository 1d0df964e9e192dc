package com.dranomex.weblogger.protocol.irc5.protocolcontroller;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.protocol.irc5.schema.xmod.Irc5Variable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.google.common.hash.Hashing;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Richieste HTTPS al Irc5Service, che parla con il controllore robot ABB IRC5. Ogni richiesta porta l'indirizzo del
 * CNC (host, port); il servizio risponde con un JSON {"status": n, "result": ...}, dove status 0 = successo.
 */
public class Irc5Requests {

	private static final Logger logger = LoggerFactory.getLogger(Irc5Requests.class);

	private static final String API = "/api/irc5";

	private Device device;
	private String irc5ServerHost;
	private int irc5ServerSocket;

	/**
	 * Signal lists read in the current poll cycle, by request URL; emptied by clearCache.
	 */
	private Map<String, JsonArray> signalsCache = new HashMap<String, JsonArray>();

	public Irc5Requests(Device d) {
		this.device = d;
		this.irc5ServerHost = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getString("irc5ServerHost", "127.0.0.1");
		this.irc5ServerSocket = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getInt("irc5ServerPort", 5020);
	}

	private CloseableHttpClient createClient() throws Exception {
		// The service uses a self-signed certificate.
		SSLContext sslContext = SSLContextBuilder.create().loadTrustMaterial(new TrustSelfSignedStrategy()).build();
		SSLConnectionSocketFactory connectionFactory = new SSLConnectionSocketFactory(sslContext, new NoopHostnameVerifier());
		RequestConfig requestConfig = RequestConfig.custom()
				.setConnectTimeout(1500)
				.setConnectionRequestTimeout(60000)
				.setSocketTimeout(60000).build();
		return HttpClients.custom()
				.setSSLSocketFactory(connectionFactory)
				.setDefaultRequestConfig(requestConfig)
				.build();
	}

	/**
	 * Seed + day + month + year (UTC), SHA-256; the password is the same string reversed.
	 */
	private String getCredential(boolean reversed) {
		String startingPwd = "IRC5_SECRET_SEED_PLACEHOLDER";
		Calendar now = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC"));
		String user = startingPwd + String.valueOf(now.get(Calendar.DAY_OF_MONTH)) + String.valueOf(now.get(Calendar.MONTH) + 1)
				+ String.valueOf(now.get(Calendar.YEAR));
		if (reversed) {
			user = new StringBuilder(user).reverse().toString();
		}
		return Hashing.sha256().hashString(user, StandardCharsets.UTF_8).toString();
	}

	/**
	 * Executes the request and returns the body of a 200 reply, null otherwise.
	 */
	private String execute(HttpRequestBase request) {
		CloseableHttpClient httpclient = null;
		CloseableHttpResponse response = null;
		try {
			httpclient = createClient();
			String encoding = Base64.getEncoder().encodeToString((getCredential(false).toUpperCase()
					.concat(":")
					.concat(getCredential(true).toUpperCase())).getBytes());
			request.setHeader("Authorization", "Basic " + encoding);
			response = httpclient.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(response.getEntity());
			}
			logger.error("Irc5Service: risposta {} a {}", response.getStatusLine().getStatusCode(), request.getURI());
		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			try {
				if (response != null)
					response.close();
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
			try {
				if (httpclient != null)
					httpclient.close();
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
		}
		return null;
	}

	/**
	 * Sends the GET and returns the JSON reply when its status is 0, null otherwise.
	 */
	private JsonObject getOk(String url) {
		String response = execute(new HttpGet(url));
		if (StringUtils.isEmpty(response))
			return null;
		try {
			JsonObject json = new JsonParser().parse(response).getAsJsonObject();
			if (json.get("status").getAsInt() == 0)
				return json;
			logger.error("Irc5Service: status {} a {}", json.get("status").getAsInt(), url);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return null;
	}

	/**
	 * Base URL of the service method plus the CNC address, e.g.
	 * https://127.0.0.1:5020/api/irc5/connect?host=192.168.125.1
	 */
	private StringBuilder url(String endpoint) {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("https://" + this.irc5ServerHost + ":" + this.irc5ServerSocket + endpoint);
		urlBuilder.append("?host=" + this.device.getConfig().getIpAddress());
		if (this.device.getConfig().getPort() != null)
			urlBuilder.append("&port=" + this.device.getConfig().getPort());
		return urlBuilder;
	}

	private static String enc(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(value, "UTF-8");
	}

	private void appendParams(StringBuilder urlBuilder, Irc5Variable irc5Var) throws UnsupportedEncodingException {
		if (!StringUtils.isEmpty(irc5Var.getParam0()))
			urlBuilder.append("&param0=" + enc(irc5Var.getParam0()));
		if (!StringUtils.isEmpty(irc5Var.getParam1()))
			urlBuilder.append("&param1=" + enc(irc5Var.getParam1()));
		if (!StringUtils.isEmpty(irc5Var.getParam2()))
			urlBuilder.append("&param2=" + enc(irc5Var.getParam2()));
		if (!StringUtils.isEmpty(irc5Var.getParam3()))
			urlBuilder.append("&param3=" + enc(irc5Var.getParam3()));
		if (!StringUtils.isEmpty(irc5Var.getParam4()))
			urlBuilder.append("&param4=" + enc(irc5Var.getParam4()));
		urlBuilder.append("&channel=" + irc5Var.getChannel());
	}

	/**
	 * Opens the connection to the robot controller; true when the service reports success.
	 */
	public boolean sendConnectRequest() {
		JsonObject json = getOk(url(API + "/connect").toString());
		return json != null;
	}

	/**
	 * True only when the service holds an open connection to the CNC.
	 */
	public boolean isConnected() {
		JsonObject json = getOk(url(API + "/isconnected").toString());
		try {
			return json != null && json.get("result").getAsBoolean();
		} catch (Exception e) {
			logger.error(e.getMessage());
			return false;
		}
	}

	public boolean disconnect() {
		return getOk(url(API + "/disconnect").toString()) != null;
	}

	/**
	 * Forgets the signal lists, so the next cycle reads them again.
	 */
	public void clearCache() {
		this.signalsCache.clear();
	}

	/**
	 * Signal list of the variable's endpoint with param0..param2, read once per cycle. The service
	 * answers with "result" as an array of {"name": ..., "value": ...}.
	 */
	private JsonArray getSignals(final Irc5Variable irc5Var) throws UnsupportedEncodingException {
		StringBuilder urlBuilder = url(irc5Var.getEndpoint());
		if (!StringUtils.isEmpty(irc5Var.getParam0()))
			urlBuilder.append("&param0=" + enc(irc5Var.getParam0()));
		if (!StringUtils.isEmpty(irc5Var.getParam1()))
			urlBuilder.append("&param1=" + enc(irc5Var.getParam1()));
		if (!StringUtils.isEmpty(irc5Var.getParam2()))
			urlBuilder.append("&param2=" + enc(irc5Var.getParam2()));
		urlBuilder.append("&channel=" + irc5Var.getChannel());
		String key = urlBuilder.toString();
		if (!this.signalsCache.containsKey(key)) {
			JsonObject json = getOk(key);
			if (json == null || json.get("result") == null || !json.get("result").isJsonArray())
				return null;
			this.signalsCache.put(key, json.get("result").getAsJsonArray());
		}
		return this.signalsCache.get(key);
	}

	/**
	 * Signal at index param3 of the cached list, null when missing.
	 */
	private JsonObject getSignal(final Irc5Variable irc5Var) throws UnsupportedEncodingException {
		JsonArray signals = getSignals(irc5Var);
		int index = Integer.parseInt(irc5Var.getParam3().trim());
		if (signals == null || index < 0 || index >= signals.size())
			return null;
		return signals.get(index).getAsJsonObject();
	}

	/**
	 * Name of the signal at index param3 (param4 = NAME).
	 */
	public Object retrieveSignalNameFromCache(final Irc5Variable irc5Var) throws UnsupportedEncodingException {
		JsonObject signal = getSignal(irc5Var);
		if (signal == null || signal.get("name") == null || signal.get("name").isJsonNull())
			return null;
		return signal.get("name").getAsString();
	}

	/**
	 * Value of the signal at index param3 (param4 = VALUE), typed by the variable's return data
	 * type.
	 */
	public Object retrieveSignalValueFromCache(final Irc5Variable irc5Var) throws UnsupportedEncodingException {
		JsonObject signal = getSignal(irc5Var);
		if (signal == null || signal.get("value") == null || signal.get("value").isJsonNull())
			return null;
		JsonElement value = signal.get("value");
		switch (irc5Var.getReturnDataType()) {
		case BOOLEAN:
			return value.getAsBoolean();
		case NUMERIC:
			return value.getAsBigDecimal();
		case STRING:
			return value.getAsString();
		default:
			return null;
		}
	}

	/**
	 * Reads the variable through its endpoint; the result is typed by the variable's return data
	 * type, null on failure.
	 */
	public Object makeReadRequest(final Irc5Variable irc5Var) {
		try {
			StringBuilder urlBuilder = url(irc5Var.getEndpoint());
			appendParams(urlBuilder, irc5Var);
			JsonObject json = getOk(urlBuilder.toString());
			if (json == null || json.get("result") == null || json.get("result").isJsonNull())
				return null;
			JsonElement result = json.get("result");
			switch (irc5Var.getReturnDataType()) {
			case BOOLEAN:
				return result.getAsBoolean();
			case NUMERIC:
				return result.getAsBigDecimal();
			case STRING:
				return result.getAsString();
			default:
				return null;
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return null;
	}

	/**
	 * Writes the value through the variable's write endpoint; true when the service reports
	 * success.
	 */
	public boolean makeWriteRequest(final Irc5Variable irc5Var, final Object toWrite) {
		try {
			StringBuilder urlBuilder = url(irc5Var.getWriteEndpoint());
			appendParams(urlBuilder, irc5Var);
			urlBuilder.append("&value=" + enc(String.valueOf(toWrite)));
			return getOk(urlBuilder.toString()) != null;
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return false;
	}

	/**
	 * Content of a controller folder as the service returns it: entries separated by "|||", fields
	 * by tabs (name, path, size, date MM/dd/yyyy HH:mm:ss, "F"/"D"). Null on failure.
	 */
	public String listdir(String path) {
		try {
			JsonObject json = getOk(url(API + "/listdir").append("&param0=" + enc(path)).toString());
			if (json != null && json.get("result") != null && !json.get("result").isJsonNull())
				return json.get("result").getAsString();
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return null;
	}

	public boolean createFolder(String path) {
		try {
			return getOk(url(API + "/createfolder").append("&param0=" + enc(path)).toString()) != null;
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return false;
	}

	public boolean deleteFolder(String path) {
		try {
			return getOk(url(API + "/deletefolder").append("&param0=" + enc(path)).toString()) != null;
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return false;
	}

	public boolean deleteFile(String path) {
		try {
			return getOk(url(API + "/deletefile").append("&param0=" + enc(path)).toString()) != null;
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return false;
	}

	/**
	 * Text of the program file at path, null on failure.
	 */
	public String download(String path) {
		try {
			JsonObject json = getOk(url(API + "/download").append("&param0=" + enc(path)).toString());
			if (json != null && json.get("result") != null && !json.get("result").isJsonNull())
				return json.get("result").getAsString();
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return null;
	}

	/**
	 * Sends the local file as multipart body; the service stores it on the controller at destPath.
	 */
	public boolean upload(String localPath, String destPath) {
		try {
			File file = new File(localPath);
			HttpPost request = new HttpPost(url(API + "/upload").append("&param0=" + enc(destPath)).toString());
			request.setHeader("Accept", "application/json");
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
					.setBoundary("----WebKitFormBoundary" + UUID.randomUUID().toString());
			builder.addBinaryBody("file", file, ContentType.MULTIPART_FORM_DATA, file.getName());
			request.setEntity(builder.build());
			String response = execute(request);
			if (StringUtils.isEmpty(response))
				return false;
			return new JsonParser().parse(response).getAsJsonObject().get("status").getAsInt() == 0;
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return false;
	}
}

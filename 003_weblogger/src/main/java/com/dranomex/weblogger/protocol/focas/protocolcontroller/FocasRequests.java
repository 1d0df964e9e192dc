package com.dranomex.weblogger.protocol.focas.protocolcontroller;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.protocol.focas.schema.xmod.FocasVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.google.common.hash.Hashing;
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
 * Richieste HTTPS al FocasService, che parla FOCAS con il CNC Fanuc. Ogni richiesta porta l'indirizzo del
 * CNC (host, port); il servizio risponde con un JSON {"status": n, "result": ...}, dove status 0 = successo.
 */
public class FocasRequests {

	private static final Logger logger = LoggerFactory.getLogger(FocasRequests.class);

	private static final String API = "/api/focas";

	private Device device;
	private String focasServerHost;
	private int focasServerSocket;

	/**
	 * CNC path selected on the connection; a new connection starts on path 1.
	 */
	private short currentPath = 1;

	public FocasRequests(Device d) {
		this.device = d;
		this.focasServerHost = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getString("focasServerHost", "127.0.0.1");
		this.focasServerSocket = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getInt("focasServerPort", 8190);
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
		String startingPwd = "FOCAS_SECRET_SEED_PLACEHOLDER";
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
			logger.error("FocasService: risposta {} a {}", response.getStatusLine().getStatusCode(), request.getURI());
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
			logger.error("FocasService: status {} a {}", json.get("status").getAsInt(), url);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return null;
	}

	/**
	 * Base URL of the service method plus the CNC address, e.g.
	 * https://127.0.0.1:8190/api/focas/connect?host=10.0.0.5&port=8193
	 */
	private StringBuilder url(String endpoint) {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("https://" + this.focasServerHost + ":" + this.focasServerSocket + endpoint);
		urlBuilder.append("?host=" + this.device.getConfig().getIpAddress());
		if (this.device.getConfig().getPort() != null)
			urlBuilder.append("&port=" + this.device.getConfig().getPort());
		return urlBuilder;
	}

	private static String enc(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(value, "UTF-8");
	}

	private void appendParams(StringBuilder urlBuilder, FocasVariable focasVar) throws UnsupportedEncodingException {
		if (!StringUtils.isEmpty(focasVar.getParam0()))
			urlBuilder.append("&param0=" + enc(focasVar.getParam0()));
		if (!StringUtils.isEmpty(focasVar.getParam1()))
			urlBuilder.append("&param1=" + enc(focasVar.getParam1()));
		if (!StringUtils.isEmpty(focasVar.getParam2()))
			urlBuilder.append("&param2=" + enc(focasVar.getParam2()));
		if (!StringUtils.isEmpty(focasVar.getParam3()))
			urlBuilder.append("&param3=" + enc(focasVar.getParam3()));
		if (!StringUtils.isEmpty(focasVar.getParam4()))
			urlBuilder.append("&param4=" + enc(focasVar.getParam4()));
		urlBuilder.append("&channel=" + focasVar.getChannel());
	}

	/**
	 * Opens the FOCAS connection to the CNC; true when the service reports success.
	 */
	public boolean sendConnectRequest() {
		JsonObject json = getOk(url(API + "/connect").toString());
		if (json != null) {
			// A new FOCAS handle starts on path 1.
			this.currentPath = 1;
			return true;
		}
		return false;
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

	public short getCurrentPath() {
		return this.currentPath;
	}

	/**
	 * Selects the CNC path (cnc_setpath) used by the following reads and writes.
	 */
	public boolean changePath(short path) {
		if (getOk(url(API + "/setpath").append("&path=" + path).toString()) != null) {
			this.currentPath = path;
			return true;
		}
		return false;
	}

	/**
	 * Reads the variable through its endpoint; the result is typed by the variable's return data
	 * type, null on failure.
	 */
	public Object makeReadRequest(final FocasVariable focasVar) {
		try {
			StringBuilder urlBuilder = url(focasVar.getEndpoint());
			appendParams(urlBuilder, focasVar);
			JsonObject json = getOk(urlBuilder.toString());
			if (json == null || json.get("result") == null || json.get("result").isJsonNull())
				return null;
			JsonElement result = json.get("result");
			switch (focasVar.getReturnDataType()) {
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
	public boolean makeWriteRequest(final FocasVariable focasVar, final Object toWrite) {
		try {
			StringBuilder urlBuilder = url(focasVar.getWriteEndpoint());
			appendParams(urlBuilder, focasVar);
			urlBuilder.append("&value=" + enc(String.valueOf(toWrite)));
			return getOk(urlBuilder.toString()) != null;
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return false;
	}

	/**
	 * Content of a CNC folder as the service returns it: entries separated by "|||", fields by tabs
	 * (name, size, description, year, month, day, hour, minute, "F"/"D"). Null on failure.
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

	/**
	 * Deletes a file or, with a path ending in "/", a folder.
	 */
	public boolean delete(String path) {
		try {
			return getOk(url(API + "/delete").append("&param0=" + enc(path)).toString()) != null;
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return false;
	}

	/**
	 * Text of the part program at path, null on failure.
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
	 * Sends the local file as multipart body; the service stores it on the CNC at destPath.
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

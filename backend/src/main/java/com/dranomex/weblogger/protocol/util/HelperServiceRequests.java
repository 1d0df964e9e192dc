/*
 * Shared client for a local HTTPS helper service that fronts one CNC or robot. A subclass fixes
 * the service name, API path, property prefix, default port and seed through the constructor.
 * Every public method builds its address with url(), sends it through getOk() or execute(), and
 * reduces the JSON reply to a boolean, a string or null. execute() opens a fresh HTTP client for
 * each call, adds a Basic Authorization header derived from the seed and the current UTC date,
 * then closes everything. Failures never propagate: they are logged and returned as null or false.
 */
package com.dranomex.weblogger.protocol.util;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.google.common.hash.Hashing;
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
 * Richieste HTTPS comuni ai servizi Windows di supporto (FocasService, Irc5Service, HeidenhaindncService) che
 * parlano con il CNC o il robot. Ogni richiesta porta l'indirizzo della macchina (host, port); il servizio risponde
 * con un JSON {"status": n, "result": ...}, dove status 0 = successo. Host e porta del servizio vengono da
 * weblogger.properties (<prefisso>Host, <prefisso>Port).
 */
public abstract class HelperServiceRequests {

	private static final Logger logger = LoggerFactory.getLogger(HelperServiceRequests.class);

	/**
	 * The machine whose configured IP address and optional port url() puts into every query
	 * string; it is protected so subclasses can reach it.
	 */
	protected final Device device;
	private final String serviceName;
	/**
	 * Path prefix shared by every endpoint; each call appends a suffix such as "/isconnected" or
	 * "/listdir".
	 */
	private final String api;
	private final String seed;
	private final String serverHost;
	private final int serverPort;

	protected HelperServiceRequests(Device d, String serviceName, String api, String propertyPrefix, int defaultPort, String seed) {
		this.device = d;
		this.serviceName = serviceName;
		this.api = api;
		this.seed = seed;
		this.serverHost = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getString(propertyPrefix + "Host", "127.0.0.1");
		this.serverPort = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getInt(propertyPrefix + "Port", defaultPort);
	}

	private CloseableHttpClient createClient() throws Exception {
		// The service uses a self-signed certificate.
		SSLContext sslContext = SSLContextBuilder.create().loadTrustMaterial(new TrustSelfSignedStrategy()).build();
		SSLConnectionSocketFactory connectionFactory = new SSLConnectionSocketFactory(sslContext, new NoopHostnameVerifier());
		// Timeouts: 1.5 s to open the connection, up to 60 s to obtain it from the pool, and up to
		// 60 s of silence while reading the reply.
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
		// Calendar.MONTH counts from zero, hence the +1. The fields are not zero-padded, so day 1
		// of month 12 and day 11 of month 2 both give "112" before the year.
		Calendar now = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC"));
		String user = seed + String.valueOf(now.get(Calendar.DAY_OF_MONTH)) + String.valueOf(now.get(Calendar.MONTH) + 1)
				+ String.valueOf(now.get(Calendar.YEAR));
		if (reversed) {
			user = new StringBuilder(user).reverse().toString();
		}
		// The hash prints as 64 lower-case hex characters; execute upper-cases both halves before
		// joining them.
		return Hashing.sha256().hashString(user, StandardCharsets.UTF_8).toString();
	}

	/**
	 * Executes the request and returns the body of a 200 reply, null otherwise.
	 */
	protected String execute(HttpRequestBase request) {
		// Declared outside the try so the finally block can close whatever was actually opened.
		CloseableHttpClient httpclient = null;
		CloseableHttpResponse response = null;
		try {
			httpclient = createClient();
			// The header value is Base64 of "USER:PASS", where each half is 64 upper-case hex
			// characters. The credential is recomputed on every call, so requests after midnight
			// UTC use the new day's value.
			String encoding = Base64.getEncoder().encodeToString((getCredential(false).toUpperCase()
					.concat(":")
					.concat(getCredential(true).toUpperCase())).getBytes());
			request.setHeader("Authorization", "Basic " + encoding);
			response = httpclient.execute(request);
			// Every other status, including other 2xx codes, is logged and ends in null.
			if (response.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(response.getEntity());
			}
			logger.error("{}: risposta {} a {}", serviceName, response.getStatusLine().getStatusCode(), request.getURI());
		} catch (Exception e) {
			// Only the message is logged; a refused connection, a timeout or a bad certificate all
			// end here and return null.
			logger.error(e.getMessage());
		} finally {
			// The response and the client each close in their own try, so a failure closing the
			// first still lets the second close.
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
	protected JsonObject getOk(String url) {
		// Only GET requests come through here; upload posts through execute directly and checks
		// the status itself.
		String response = execute(new HttpGet(url));
		// Null covers both a transport failure and an empty body.
		if (StringUtils.isEmpty(response))
			return null;
		try {
			// A body that is not a JSON object, or has no "status" (get returns null and getAsInt
			// throws), falls into the catch and yields null.
			JsonObject json = new JsonParser().parse(response).getAsJsonObject();
			if (json.get("status").getAsInt() == 0)
				return json;
			logger.error("{}: status {} a {}", serviceName, json.get("status").getAsInt(), url);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return null;
	}

	/**
	 * Base URL of the service method plus the CNC address, e.g.
	 * https://127.0.0.1:19004/api/heidenhaindnc/connect?host=10.0.0.5&port=19000
	 */
	protected StringBuilder url(String endpoint) {
		// Returns the builder rather than a string, so callers can append "&param0=..."; because
		// the query already starts with "?host=", every extra parameter must begin with "&".
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("https://" + this.serverHost + ":" + this.serverPort + endpoint);
		urlBuilder.append("?host=" + this.device.getConfig().getIpAddress());
		// The port parameter is left out entirely when the device config has none.
		if (this.device.getConfig().getPort() != null)
			urlBuilder.append("&port=" + this.device.getConfig().getPort());
		return urlBuilder;
	}

	/**
	 * Form-encodes in UTF-8: "a b/c" becomes "a+b%2Fc". Callers catch the checked exception and
	 * log it.
	 */
	protected static String enc(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(value, "UTF-8");
	}

	/**
	 * True only when the service holds an open connection to the CNC.
	 */
	public boolean isConnected() {
		JsonObject json = getOk(url(api + "/isconnected").toString());
		try {
			// A missing or non-boolean "result" throws inside the try and gives false, the same as
			// a failed request.
			return json != null && json.get("result").getAsBoolean();
		} catch (Exception e) {
			logger.error(e.getMessage());
			return false;
		}
	}

	public boolean disconnect() {
		// True whenever the service answers with status 0; the reply's result is ignored.
		return getOk(url(api + "/disconnect").toString()) != null;
	}

	/**
	 * Content of a CNC folder as the service returns it: entries separated by "|||", fields by tabs
	 * (name, path, size, date dd/MM/yyyy HH:mm:ss, "F"/"D"). Null on failure.
	 */
	public String listdir(String path) {
		try {
			// The path travels as param0 and is encoded first, so slashes and spaces survive the
			// query string.
			JsonObject json = getOk(url(api + "/listdir").append("&param0=" + enc(path)).toString());
			// An absent or JSON-null result gives null, the same as a failure; an empty listing
			// comes back as "".
			if (json != null && json.get("result") != null && !json.get("result").isJsonNull())
				return json.get("result").getAsString();
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return null;
	}

	/**
	 * True only for a status-0 reply; an encoding, transport or parse failure gives false.
	 */
	public boolean createFolder(String path) {
		try {
			return getOk(url(api + "/createfolder").append("&param0=" + enc(path)).toString()) != null;
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return false;
	}

	/**
	 * Same contract as createFolder: status 0 means success, and anything else, including an
	 * exception, gives false.
	 */
	public boolean deleteFolder(String path) {
		try {
			return getOk(url(api + "/deletefolder").append("&param0=" + enc(path)).toString()) != null;
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return false;
	}

	/**
	 * Same contract as createFolder, for a single file on the CNC.
	 */
	public boolean deleteFile(String path) {
		try {
			return getOk(url(api + "/deletefile").append("&param0=" + enc(path)).toString()) != null;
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
			JsonObject json = getOk(url(api + "/download").append("&param0=" + enc(path)).toString());
			// A JSON-null or absent result gives null, so a failed download and a missing program
			// look the same to the caller.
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
			// The destination path goes into the query as param0; the file content goes into the
			// body.
			HttpPost request = new HttpPost(url(api + "/upload").append("&param0=" + enc(destPath)).toString());
			request.setHeader("Accept", "application/json");
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			// A random UUID in the boundary makes a clash with the file's bytes unlikely, and each
			// call gets a new one.
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
					.setBoundary("----WebKitFormBoundary" + UUID.randomUUID().toString());
			// The part is named "file" and carries the local file name; its content type is
			// multipart/form-data.
			builder.addBinaryBody("file", file, ContentType.MULTIPART_FORM_DATA, file.getName());
			request.setEntity(builder.build());
			// Goes through execute rather than getOk because getOk only sends GET requests.
			String response = execute(request);
			if (StringUtils.isEmpty(response))
				return false;
			// The status is read directly here; a missing "status" throws, is caught below and
			// gives false.
			return new JsonParser().parse(response).getAsJsonObject().get("status").getAsInt() == 0;
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return false;
	}
}

/*
 * Builds and sends signed HTTP requests to a remote reporting API, one per variable, and returns
 * the reply body as text. init creates one HTTP client, either when called directly or on the
 * first makeRequest. dispose releases it, and the next request creates a new one. makeRequest
 * builds the URL from the variable, takes the time from getTimestamp, signs the method, path and
 * time with createHmacAuth, and turns every failure into a logged null.
 */
package com.dranomex.weblogger.protocol.printos.requests;

import com.dranomex.weblogger.protocol.printos.schema.xmod.PrintosVariable;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Performs the requests to the PrintOS (PrintBeat) API. Each request is signed with the HMAC
 * headers: "x-hp-hmac-date" carries the UTC time and "x-hp-hmac-authentication" carries
 * key:HMAC-SHA256(secret, METHOD + " " + path + date) in hex.
 */
public class PrintosRequests {

	private static final Logger logger = LoggerFactory.getLogger(PrintosRequests.class);

	/**
	 * Serial number of the press, sent as the "devices" parameter
	 */
	private String machineName;
	private String key;
	private String secret;
	private CloseableHttpClient httpclient = null;

	public PrintosRequests(String machineName, String key, String secret) {
		this.machineName = machineName;
		this.key = key;
		this.secret = secret;
	}

	/**
	 * Creates the http client
	 */
	public void init() throws Exception {
		// Missing credentials stop the client from being created; makeRequest catches this
		// exception and returns null.
		if (StringUtils.isEmpty(key) || StringUtils.isEmpty(secret)) {
			throw new Exception("PrintOS key or secret not configured");
		}
		// A second init reuses the existing client.
		if (httpclient == null) {
			// Timeouts are 5 s to connect, 30 s to get a pooled connection and 30 s of socket
			// inactivity.
			RequestConfig requestConfig = RequestConfig.custom()
					.setConnectTimeout(5000)
					.setConnectionRequestTimeout(30000)
					.setSocketTimeout(30000).build();
			httpclient = HttpClients.custom().setDefaultRequestConfig(requestConfig).build();
		}
	}

	/**
	 * Closes the http client
	 */
	public void dispose() {
		try {
			if (httpclient != null)
				httpclient.close();
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		// The field is cleared even when close fails, so the next makeRequest builds a new client.
		httpclient = null;
	}

	private String getTimestamp() {
		// A new formatter is made on every call, so no SimpleDateFormat instance is shared between
		// threads; the text has millisecond precision and ends with a literal Z.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	private String createHmacAuth(String method, String path, String timestamp) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		// The method, a space, the path and the timestamp are joined with no separator between
		// path and time. The query string and base URL are not signed.
		String toSign = method + " " + path + timestamp;
		// The result is the key, a colon, and the lowercase hex of the 32-byte digest.
		return key + ":" + Hex.encodeHexString(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Makes the request described by the variable: url + path, with "devices" set to the
	 * configured press (unless the query parameters already name the devices) followed by the
	 * variable's query parameters.
	 * 
	 * @param var variable to read
	 * @return the body of a 200 reply, null otherwise
	 */
	public String makeRequest(PrintosVariable var) {
		CloseableHttpResponse response = null;
		try {
			if (httpclient == null)
				init();

			// An empty method defaults to GET; the method is uppercased before it is signed.
			String method = StringUtils.isEmpty(var.getMethod()) ? "GET" : var.getMethod().toUpperCase();
			// A leading slash is added when missing, so "jobs" and "/jobs" sign and send the same
			// path.
			String path = var.getPath().startsWith("/") ? var.getPath() : "/" + var.getPath();
			// A trailing slash on the base URL is dropped, so joining it with the path never gives
			// a double slash.
			String baseUrl = StringUtils.removeEnd(var.getUrl(), "/");

			StringBuilder query = new StringBuilder();
			String queryParams = StringUtils.removeStart(var.getQueryparams(), "?");
			// With the machine name SN1 and the parameters "?from=1", the query becomes
			// devices=SN1&from=1. When the parameters already contain devices=, only they are
			// used.
			if (StringUtils.isEmpty(queryParams) || !queryParams.contains("devices=")) {
				if (!StringUtils.isEmpty(machineName))
					query.append("devices=" + machineName);
			}
			if (!StringUtils.isEmpty(queryParams)) {
				if (query.length() > 0)
					query.append("&");
				query.append(queryParams);
			}
			// The "?" is added only when there is a query.
			String url = baseUrl + path + (query.length() > 0 ? "?" + query : "");

			HttpRequestBase request = "POST".equals(method) ? new HttpPost(url) : new HttpGet(url);
			String timestamp = getTimestamp();
			request.setHeader("Content-Type", "application/json");
			request.setHeader("x-hp-hmac-date", timestamp);
			request.setHeader("x-hp-hmac-algorithm", "SHA256");
			// The same timestamp goes into both the date header and the signature.
			request.setHeader("x-hp-hmac-authentication", createHmacAuth(method, path, timestamp));

			response = httpclient.execute(request);
			// Any status other than 200 is logged with the URL and returns null, even when the
			// reply has a body.
			if (response.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(response.getEntity());
			}
			logger.error("PrintOS request " + url + " failed: " + response.getStatusLine());
		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			try {
				if (response != null)
					response.close();
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
		}
		return null;
	}
}

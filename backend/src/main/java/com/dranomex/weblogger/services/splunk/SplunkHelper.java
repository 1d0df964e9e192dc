/*
 * Turns queued metric samples into one JSON event each and posts it to an HTTP event collector.
 * The constructor only stores host, port and token. initClient builds the endpoint url and the
 * HTTP client, so it must run before sendMetrics, and close releases the client afterwards. Each
 * send is independent and reports its outcome as a boolean instead of throwing on I/O errors.
 */
package com.dranomex.weblogger.services.splunk;

import com.dranomex.weblogger.util.SystemUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client of the Splunk HTTP Event Collector: sends each {@link SplunkMetricMessage} as one
 * multiple-metric event ("metric_name:&lt;globalId&gt;" fields) authenticated by the HEC token.
 * A host given without scheme is reached over https.
 */
public class SplunkHelper {

	private static final Logger logger = LoggerFactory.getLogger(SplunkHelper.class);

	private static final String COLLECTOR_PATH = "/services/collector";

	private String host;
	private Integer port;
	private String token;
	private String url;
	/**
	 * Null until initClient runs; sendMetrics uses it directly.
	 */
	private CloseableHttpClient httpClient;
	private Gson gson = new Gson();

	public SplunkHelper(String host, Integer port, String token) {
		this.host = host;
		this.port = port;
		this.token = token;
	}

	public void initClient() {
		if (host == null || host.trim().isEmpty()) {
			throw new IllegalArgumentException("Splunk host not configured");
		}
		String base = host.trim();
		if (!base.contains("://")) {
			base = "https://" + base;
		}
		if (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		url = base + (port != null ? ":" + port : "") + COLLECTOR_PATH;
		// Ten seconds each for connecting, for leasing a pooled connection and for waiting on
		// data, so a silent collector fails the send instead of hanging the caller.
		RequestConfig requestConfig = RequestConfig.custom()
				.setConnectTimeout(10000)
				.setConnectionRequestTimeout(10000)
				.setSocketTimeout(10000)
				.build();
		httpClient = HttpClients.custom().setDefaultRequestConfig(requestConfig).build();
	}

	/**
	 * @return true when the collector accepted the event (HTTP 200)
	 */
	public boolean sendMetrics(SplunkMetricMessage message) {
		// Keys become metric_name:<key> for numeric content: numbers pass as they are, true and
		// false become 1 and 0, and strings such as "12.5" are parsed to 12.5; null values are
		// dropped.
		Map<String, Object> fields = new LinkedHashMap<>();
		for (Map.Entry<String, Object> entry : message.getFields().entrySet()) {
			Object value = entry.getValue();
			if (value instanceof Number) {
				fields.put("metric_name:" + entry.getKey(), value);
			} else if (value instanceof Boolean) {
				fields.put("metric_name:" + entry.getKey(), ((Boolean) value) ? 1 : 0);
			} else if (value != null) {
				try {
					fields.put("metric_name:" + entry.getKey(), Double.parseDouble(value.toString()));
				} catch (NumberFormatException e) {
					// Non numeric values travel as dimensions of the event
					fields.put(entry.getKey(), value.toString());
				}
			}
		}
		Map<String, Object> event = new LinkedHashMap<>();
		// The collector expects seconds, so a timestamp of 1234 ms becomes 1.234.
		event.put("time", message.getTimestamp() / 1000.0);
		event.put("event", "metric");
		event.put("host", SystemUtils.getSystemName());
		event.put("fields", fields);

		HttpPost request = new HttpPost(url);
		request.setHeader("Authorization", "Splunk " + token);
		request.setEntity(new StringEntity(gson.toJson(event), ContentType.APPLICATION_JSON));
		try (CloseableHttpResponse response = httpClient.execute(request)) {
			int status = response.getStatusLine().getStatusCode();
			// Reading the body consumes the entity before the response is closed; any status but
			// 200, 201 included, is logged with that body and yields false.
			String body = response.getEntity() != null ? EntityUtils.toString(response.getEntity()) : "";
			if (status == 200) {
				return true;
			}
			logger.error("Splunk collector answered " + status + ": " + body);
		} catch (IOException e) {
			logger.error("Error while sending metrics to Splunk: " + e.getMessage());
		}
		return false;
	}

	public void close() throws IOException {
		if (httpClient != null) {
			httpClient.close();
		}
	}
}

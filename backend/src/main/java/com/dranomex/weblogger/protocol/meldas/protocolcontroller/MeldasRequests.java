/*
 * Turns Meldas reads, writes, connection checks and CNC file operations into HTTP GET calls on the
 * Meldas service, and maps the JSON replies to Java values or booleans. Every call goes through
 * sendRequest, which fetches with httpGetRequest and keeps a reply only when its status is 0.
 * Calls tied to a variable use that variable's nccontrol. connect, listdir, deleteFile and
 * copyFile use currentPath, so changePath must come first to target another path. All public
 * methods catch their exceptions and answer null or false instead.
 */
package com.dranomex.weblogger.protocol.meldas.protocolcontroller;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.protocol.meldas.schema.xmod.MeldasVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.net.URLEncoder;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Performs the http requests (query string) to the Meldas service, which talks to the CNC.
 * Every reply is a JSON object with "status" (0 = success) and, where a value is returned,
 * "result".
 */
public class MeldasRequests {

	private static final Logger logger = LoggerFactory.getLogger(MeldasRequests.class);

	/**
	 * Default port of the CNC, used when the device configuration has none
	 */
	private static final int DEFAULT_CNC_PORT = 683;

	/**
	 * CNC host address, port and type, taken from the device configuration
	 */
	private String host;
	private int port;
	private String cncVersion;

	/**
	 * Host and port of the Meldas service (the same the service is started with)
	 */
	private String meldasServerHost;
	private int meldasServerSocket;

	/**
	 * nccontrol (path) currently selected; requests without a variable are sent to this one
	 */
	private int currentPath = 1;

	private RequestConfig requestConfig;

	/**
	 * flags used to avoid to log always the same error while checking the connection status
	 */
	private boolean isConnectedLogged = false;
	private boolean connectLogged = false;

	/**
	 * device.getConfig() must be non-null. The service host and port are read once here, so later
	 * changes to weblogger.properties affect only instances built afterwards.
	 */
	public MeldasRequests(Device device) {
		this.host = device.getConfig().getIpAddress();
		this.port = device.getConfig().getPort() != null ? device.getConfig().getPort() : DEFAULT_CNC_PORT;
		this.cncVersion = device.getVersion();
		this.meldasServerHost = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getString("meldasServerHost", "127.0.0.1");
		this.meldasServerSocket = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getInt("meldasServerPort", 680);
		// A 1.5 s connect timeout and a 2 s read timeout bound every request, so a service that
		// stops answering becomes a failure instead of blocking the poll.
		this.requestConfig = RequestConfig.custom()
				.setConnectTimeout(1500)
				.setSocketTimeout(2 * 1000)
				.build();
	}

	private String getBaseUrl() {
		return "http://" + this.meldasServerHost + ":" + this.meldasServerSocket;
	}

	/**
	 * Sends a GET request and returns the body of a 200 reply, null otherwise
	 */
	private String httpGetRequest(String url) throws Exception {
		CloseableHttpClient httpclient = null;
		CloseableHttpResponse response = null;
		try {
			// A new client is built and closed for each request, so no connection is shared
			// between calls.
			httpclient = HttpClients.custom().setDefaultRequestConfig(requestConfig).build();
			HttpGet request = new HttpGet(url);
			response = httpclient.execute(request);
			// Any status other than 200 gives null, which sendRequest treats like an empty body;
			// network errors and timeouts are thrown instead.
			if (response.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(response.getEntity());
			}
			return null;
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
	}

	/**
	 * Sends the request and returns the parsed reply when its status is 0, null otherwise
	 */
	private JsonElement sendRequest(String url) throws Exception {
		String response = httpGetRequest(url);
		if (StringUtils.isEmpty(response))
			return null;
		JsonElement jsonElement = new JsonParser().parse(response);
		// The body must be a JSON object with a numeric status; a missing status or a non-object
		// body throws, which the public callers catch. Example: {"status":0,"result":12} is
		// returned whole, while {"status":2} gives null.
		int returnStatus = jsonElement.getAsJsonObject().get("status").getAsInt();
		return (returnStatus == 0) ? jsonElement : null;
	}

	private String encode(String value) throws Exception {
		// Form encoding in UTF-8 turns a space into + and & into %26, so a value cannot break the
		// query string.
		return URLEncoder.encode(value, "UTF-8");
	}

	/**
	 * Appends host, port and nccontrol parameters
	 */
	private String machineParams(int nccontrol) throws Exception {
		// The query starts with ? here, so this must come right after the endpoint path and before
		// any & parameter.
		return "?host=" + encode(host) + "&port=" + port + "&nccontrol=" + nccontrol;
	}

	/**
	 * Appends the optional parameters of the variable, in the order 0 to 4, skipping the empty ones
	 */
	private void appendParams(StringBuilder urlBuilder, MeldasVariable var) throws Exception {
		// Empty or null params are left out rather than sent blank. param1 can be set while param0
		// is absent, and the service then sees only param1.
		if (!StringUtils.isEmpty(var.getParam0()))
			urlBuilder.append("&param0=" + encode(var.getParam0()));
		if (!StringUtils.isEmpty(var.getParam1()))
			urlBuilder.append("&param1=" + encode(var.getParam1()));
		if (!StringUtils.isEmpty(var.getParam2()))
			urlBuilder.append("&param2=" + encode(var.getParam2()));
		if (!StringUtils.isEmpty(var.getParam3()))
			urlBuilder.append("&param3=" + encode(var.getParam3()));
		if (!StringUtils.isEmpty(var.getParam4()))
			urlBuilder.append("&param4=" + encode(var.getParam4()));
	}

	/**
	 * Connects the service to the CNC, on the current path
	 * 
	 * @return true if connected, false otherwise
	 */
	public boolean sendConnectRequest() {
		try {
			// cncType is the device version as mapped by MeldasMessageManager.getCncVersion.
			String url = getBaseUrl() + "/api/machine/connect" + machineParams(currentPath)
					+ "&cncType=" + MeldasMessageManager.getCncVersion(cncVersion);
			JsonElement reply = sendRequest(url);
			// Any call that ends without an exception, success or not, re-arms the error log.
			// After the service comes back, the next outage is logged once again; while it stays
			// down, only the first exception is logged.
			connectLogged = false;
			return reply != null;
		} catch (Exception e) {
			if (!connectLogged) {
				logger.error(e.getMessage());
				connectLogged = true;
			}
			return false;
		}
	}

	/**
	 * Checks if the service is connected to the CNC
	 * 
	 * @return true if connected, false otherwise
	 */
	public boolean isConnected() {
		try {
			// Only host identifies the CNC here; port and nccontrol are not sent.
			String url = getBaseUrl() + "/api/machine/isconnected?host=" + encode(host);
			JsonElement reply = sendRequest(url);
			isConnectedLogged = false;
			return reply != null;
		} catch (Exception e) {
			if (!isConnectedLogged) {
				logger.error(e.getMessage());
				isConnectedLogged = true;
			}
			return false;
		}
	}

	/**
	 * Disconnects the service from the CNC
	 * 
	 * @return true on success, false otherwise
	 */
	public boolean disconnect() {
		try {
			String url = getBaseUrl() + "/api/machine/disconnect?host=" + encode(host);
			return sendRequest(url) != null;
		} catch (Exception e) {
			logger.error(e.getMessage());
			return false;
		}
	}

	/**
	 * @return the nccontrol (path) currently selected
	 */
	public int getCurrentPath() {
		return currentPath;
	}

	/**
	 * Selects the nccontrol (path) used by the next requests that have no variable of their own
	 * 
	 * @param path the nccontrol to select
	 */
	public void changePath(int path) {
		// Any int is accepted and nothing is sent to the service; the new path applies from the
		// next connect, listdir, deleteFile or copyFile.
		this.currentPath = path;
	}

	/**
	 * Reads a variable: calls its endpoint with its nccontrol and parameters
	 * 
	 * @param var variable to read
	 * @return the value read, typed by the variable's return data type, or null on failure
	 */
	public Object makeRequest(MeldasVariable var) {
		try {
			StringBuilder urlBuilder = new StringBuilder();
			// The endpoint is appended directly after the port, so it must begin with "/".
			urlBuilder.append(getBaseUrl() + var.getEndpoint());
			urlBuilder.append(machineParams(var.getNccontrol()));
			appendParams(urlBuilder, var);

			JsonElement reply = sendRequest(urlBuilder.toString());
			if (reply == null || reply.getAsJsonObject().get("result") == null || reply.getAsJsonObject().get("result").isJsonNull())
				return null;

			JsonElement result = reply.getAsJsonObject().get("result");
			// A variable without a return data type is read as text.
			if (var.getReturnDataType() == null)
				return result.getAsString();
			// A result Gson cannot convert, such as text for NUMERIC, throws here and is caught
			// below, giving null.
			switch (var.getReturnDataType()) {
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
			return null;
		}
	}

	/**
	 * Writes a variable: calls its write endpoint with its nccontrol, parameters and the value
	 * 
	 * @param var variable to write
	 * @param toWrite value to write
	 * @return true on success, false otherwise
	 */
	public boolean makeWriteRequest(MeldasVariable var, Object toWrite) {
		try {
			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder.append(getBaseUrl() + var.getWriteEndpoint());
			urlBuilder.append(machineParams(var.getNccontrol()));
			appendParams(urlBuilder, var);
			// value comes last; String.valueOf sends a null toWrite as the text null.
			urlBuilder.append("&value=" + encode(String.valueOf(toWrite)));
			return sendRequest(urlBuilder.toString()) != null;
		} catch (Exception e) {
			logger.error(e.getMessage());
			return false;
		}
	}

	/**
	 * Lists a CNC directory
	 * 
	 * @param path CNC path to list
	 * @return the listing as returned by the service, null on failure
	 */
	public String listdir(String path) {
		try {
			// The directory goes as param0, and the listing comes back as the result string, in
			// the service's own format.
			String url = getBaseUrl() + "/api/machine/listdir" + machineParams(currentPath) + "&param0=" + encode(path);
			JsonElement reply = sendRequest(url);
			if (reply == null || reply.getAsJsonObject().get("result") == null || reply.getAsJsonObject().get("result").isJsonNull())
				return null;
			return reply.getAsJsonObject().get("result").getAsString();
		} catch (Exception e) {
			logger.error(e.getMessage());
			return null;
		}
	}

	/**
	 * Deletes a CNC file
	 * 
	 * @param filePath CNC path of the file
	 * @return true on success, false otherwise
	 */
	public boolean deleteFile(String filePath) {
		try {
			String url = getBaseUrl() + "/api/machine/delete" + machineParams(currentPath) + "&param0=" + encode(filePath);
			return sendRequest(url) != null;
		} catch (Exception e) {
			logger.error(e.getMessage());
			return false;
		}
	}

	/**
	 * Copies a file between the CNC and the local file system, in either direction
	 * 
	 * @param source path of the file to copy
	 * @param destination path of the copy
	 * @return true on success, false otherwise
	 */
	public boolean copyFile(String source, String destination) {
		try {
			// source is sent as param0 and destination as param1.
			String url = getBaseUrl() + "/api/machine/copyfile" + machineParams(currentPath)
					+ "&param0=" + encode(source) + "&param1=" + encode(destination);
			return sendRequest(url) != null;
		} catch (Exception e) {
			logger.error(e.getMessage());
			return false;
		}
	}
}

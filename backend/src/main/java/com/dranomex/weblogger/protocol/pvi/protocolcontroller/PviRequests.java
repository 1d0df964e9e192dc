/*
 * Sends each operation on a PVI HTTPS service as a GET request to pviServerHost:pviServerSocket
 * and reads a JSON reply whose "status" field is 0 on success. Every public method builds its
 * query from the device's port type, Ethernet or serial. Any other port type makes the method
 * return without sending anything. All requests go through httpGetRequest, which adds Basic
 * credentials derived from the current UTC date, so the credentials change every day. Batch reads
 * fill batchVariablesMap once, parseDataFromBatch answers from it, and clearBatchMem must run
 * before the next batch can be fetched.
 */
package com.dranomex.weblogger.protocol.pvi.protocolcontroller;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.protocol.pvi.schema.xmod.PviVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xcfg.SerialPort;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.google.common.hash.Hashing;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PviRequests {

	private static final Logger logger = LoggerFactory.getLogger(PviRequests.class);

	private XcfgService xcfgService;
	private Device device;
	private String pviServerHost;
	private int pviServerSocket;
	private Port portSettings;
	/**
	 * Maps a tag name to the raw value text from the last batch read; an empty map means no batch
	 * is held.
	 */
	private Map<String, String> batchVariablesMap;
	
	public PviRequests(Device device) {
		this.xcfgService = WebLoggerRegistry.get(XcfgService.class);
		this.device = device;
		// The class of this port object decides the query form in every request method.
		this.portSettings = xcfgService.getPort(device.getPortId());
		this.pviServerHost = WebLoggerRegistry.get(WebLoggerConfig.class)
				.getConfig("weblogger.properties").getString("pviServerHost", "127.0.0.1");
		this.pviServerSocket = WebLoggerRegistry.get(WebLoggerConfig.class)
				.getConfig("weblogger.properties").getInt("pviServerPort", 11161);
		this.batchVariablesMap = new HashMap<String, String>();
	}

	/**
	 * Appends the UTC day, the 1-based month and the year to the fixed seed with no zero padding,
	 * then returns the SHA-256 as hex; for example, day 5 and month 3 add "5" and then "3" before
	 * the four-digit year.
	 */
	private String getUsername() {
		String startingPwd = "PVI_SECRET_SEED_PLACEHOLDER";
		int day = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.DAY_OF_MONTH);
		int month = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.MONTH) + 1;
		int year = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.YEAR);
		String user = startingPwd + String.valueOf(day) + String.valueOf(month) + String.valueOf(year);
		return Hashing.sha256().hashString(user, StandardCharsets.UTF_8).toString();
	}
	
	/**
	 * Builds the same dated string as getUsername but hashes it reversed, so both values come from
	 * one input yet differ.
	 */
	private String getPassword() {
		String startingPwd = "PVI_SECRET_SEED_PLACEHOLDER";
		int day = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.DAY_OF_MONTH);
		int month = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.MONTH) + 1;
		int year = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.YEAR);
		String user = startingPwd + String.valueOf(day) + String.valueOf(month) + String.valueOf(year);
		String pwd = new StringBuilder(user).reverse().toString();
		return Hashing.sha256().hashString(pwd, StandardCharsets.UTF_8).toString();
	}

	private String httpGetRequest(String url) {
		CloseableHttpClient httpclient = null;
		CloseableHttpResponse response = null;
		try {
			// Accepts self-signed certificates, and the NoopHostnameVerifier below skips host name
			// matching, so the service's own certificate is accepted without a CA chain.
			SSLContext sslContext = SSLContextBuilder.create().loadTrustMaterial(new TrustSelfSignedStrategy())
					.build();
			SSLConnectionSocketFactory connectionFactory = new SSLConnectionSocketFactory(sslContext,
					new NoopHostnameVerifier());

			// The connection must open within 1500 ms; getting a pooled connection and waiting for
			// socket data each allow 10000 ms.
			RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(1500)
					.setConnectionRequestTimeout(10000).setSocketTimeout(10000).build();

			// A new client is built per call and closed in finally, so connections are never
			// reused between requests.
			httpclient = HttpClients.custom().setSSLSocketFactory(connectionFactory)
					.setDefaultRequestConfig(requestConfig).build();
			HttpGet request = new HttpGet(url);

			// Both hex hashes are uppercased and joined with a colon, then Base64-encoded into the
			// standard Basic header form.
			String encodedCredentials = Base64.getEncoder().encodeToString(getUsername().toUpperCase().concat(":").concat(getPassword().toUpperCase()).getBytes());
			request.setHeader("Authorization", "Basic " + encodedCredentials); 
			
			response = httpclient.execute(request);

			// Any status other than 200 falls through to null, just as an exception does; callers
			// treat null or an empty body as failure.
			if (response.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			try {
				response.close();
			} catch (Exception e2) {
			}

			try {
				httpclient.close();
			} catch (Exception e2) {
			}
		}
			return null;
	}

	/**
	 * Ethernet sends the device IP and port; serial sends the line settings with the device id as
	 * channel. Returns true only on status 0, and any exception, including unparseable JSON, gives
	 * false.
	 */
	public boolean sendConnectRequest() {
		try {
			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder.append("https://" + pviServerHost + ":" + pviServerSocket + "/api/pvi/connect");
			if(portSettings instanceof EthernetPort) {
				urlBuilder.append("?host=" + device.getConfig().getIpAddress());
				urlBuilder.append("&port=" + device.getConfig().getPort());
			} else if(portSettings instanceof SerialPort) {
				urlBuilder.append("?serialname=" + ((SerialPort) portSettings).getPortName());
				urlBuilder.append("&channel=" + device.getConfig().getDeviceId());
				urlBuilder.append("&baudrate=" + ((SerialPort) portSettings).getBaudRate());
				urlBuilder.append("&databits=" + ((SerialPort) portSettings).getDataBits());
				urlBuilder.append("&parity=" + ((SerialPort) portSettings).getParity());
				urlBuilder.append("&flowcontrol=" + ((SerialPort) portSettings).getFlowControlIn());
				urlBuilder.append("&stopbits=" + ((SerialPort) portSettings).getStopBits());
				urlBuilder.append("&timeout=" + ((SerialPort) portSettings).getTimeout());
			}else {
				return false;
			}
			
			String response = httpGetRequest(urlBuilder.toString());
			if(StringUtils.isEmpty(response)) {
				return false;
			}
			
			JsonElement jsonElement = new JsonParser().parse(response.toString());
			int returnStatus = jsonElement.getAsJsonObject().get("status").getAsInt();
			return (returnStatus == 0);
		} catch (Exception e) {
			logger.error(e.getMessage());
			return false;
		}
	}

	public boolean addTagRequest(String tagname) {
		try {
			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder.append("https://" + pviServerHost + ":" + pviServerSocket + "/api/pvi/addtag");
			if(portSettings instanceof EthernetPort) {
				// The Ethernet connection name is the IP text followed directly by the port
				// digits, with no separator; every later method uses the same form.
				urlBuilder.append("?connectionname=" + device.getConfig().getIpAddress() + device.getConfig().getPort());
			} else if(portSettings instanceof SerialPort) {
				urlBuilder.append("?connectionname=" + ((SerialPort) portSettings).getPortName()  + portSettings);
			} else {
				return false;
			}
			// The tag is URL-encoded as UTF-8 because tag names may hold characters that are
			// reserved in a query string.
			urlBuilder.append("&tagname=" + URLEncoder.encode(tagname, "UTF-8"));
			
			String response = httpGetRequest(urlBuilder.toString());
			if(StringUtils.isEmpty(response)) {
				return false;
			}
			
			JsonElement jsonElement = new JsonParser().parse(response.toString());
			int returnStatus = jsonElement.getAsJsonObject().get("status").getAsInt();
			return (returnStatus == 0);
		} catch (Exception e) {
			logger.error(e.getMessage());
			return false;
		}
	}

	/**
	 * Works like addTagRequest but repeats the tags parameter once per name; an empty list sends
	 * the request with no tags at all.
	 */
	public boolean addMultipleTagsRequest(List<String> tagnames) {
		try {
			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder.append("https://" + pviServerHost + ":" + pviServerSocket + "/api/pvi/addtags");
			if(portSettings instanceof EthernetPort) {
				urlBuilder.append("?connectionname=" + device.getConfig().getIpAddress() + device.getConfig().getPort());
			} else if(portSettings instanceof SerialPort) {
				urlBuilder.append("?connectionname=" + ((SerialPort) portSettings).getPortName()  + portSettings);
			} else {
				return false;
			}
			for(String tag : tagnames) {
				urlBuilder.append("&tags=" + URLEncoder.encode(tag, "UTF-8"));
			}
			
			
			String response = httpGetRequest(urlBuilder.toString());
			if(StringUtils.isEmpty(response)) {
				return false;
			}
			
			JsonElement jsonElement = new JsonParser().parse(response.toString());
			int returnStatus = jsonElement.getAsJsonObject().get("status").getAsInt();
			return (returnStatus == 0);
		} catch (Exception e) {
			logger.error(e.getMessage());
			return false;
		}
	}
	
	/**
	 * Returns true only when status is 0 and result is true. An unreachable service, a non-200
	 * reply or a missing field all count as not connected, which makes init send a connect
	 * request.
	 */
	public boolean isConnected() {
		try {
			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder.append("https://" + pviServerHost + ":" + pviServerSocket + "/api/pvi/isconnected");
			if(portSettings instanceof EthernetPort) {
				urlBuilder.append("?connectionname=" + device.getConfig().getIpAddress() + device.getConfig().getPort());
			} else if(portSettings instanceof SerialPort) {
				urlBuilder.append("?connectionname=" + ((SerialPort) portSettings).getPortName() + portSettings);
			} else {
				return false;
			}
			
			String response = httpGetRequest(urlBuilder.toString());
			if(StringUtils.isEmpty(response)) {
				return false;
			}
			
			JsonElement jsonElement = new JsonParser().parse(response.toString());
			int returnStatus = jsonElement.getAsJsonObject().get("status").getAsInt();
			if(returnStatus != 0) {
				return false;
			}
			Boolean result = jsonElement.getAsJsonObject().get("result").getAsBoolean();
			return (result != null && result == true);
		} catch (Exception e) {
			logger.error(e.getMessage());
			return false;
		}
	}

	/**
	 * Returns true only on status 0; callers here ignore the result.
	 */
	public boolean disconnect() {
		try {
			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder.append("https://" + pviServerHost + ":" + pviServerSocket + "/api/pvi/disconnect");
			if(portSettings instanceof EthernetPort) {
				urlBuilder.append("?connectionname=" + device.getConfig().getIpAddress() + device.getConfig().getPort());
			} else if(portSettings instanceof SerialPort) {
				urlBuilder.append("?connectionname=" + ((SerialPort) portSettings).getPortName()  + portSettings);
			} else {
				return false;
			}
			
			String response = httpGetRequest(urlBuilder.toString());
			if(StringUtils.isEmpty(response)) {
				return false;
			}
			
			JsonElement jsonElement = new JsonParser().parse(response.toString());
			int returnStatus = jsonElement.getAsJsonObject().get("status").getAsInt();
			return (returnStatus == 0);
		} catch (Exception e) {
			logger.error(e.getMessage());
			return false;
		}
	}

	/**
	 * The endpoint path comes from the variable, and datatype is sent only when set. The value
	 * goes through String.valueOf, so a null value is sent as the text "null".
	 */
	public boolean makeWriteRequest(PviVariable pviVar, Object toWrite) {
		StringBuilder urlBuilder = new StringBuilder();
		try {
			urlBuilder.append("https://" + pviServerHost + ":" + pviServerSocket + pviVar.getWriteEndpoint());
			if(portSettings instanceof EthernetPort) {
				urlBuilder.append("?connectionname=" + device.getConfig().getIpAddress() + device.getConfig().getPort());
			} else if(portSettings instanceof SerialPort) {
				urlBuilder.append("?connectionname=" + ((SerialPort) portSettings).getPortName() + portSettings);
			} else {
				return false;
			}
			urlBuilder.append("&tagname=" + URLEncoder.encode(pviVar.getTagname(), "UTF-8"));
			if(pviVar.getDatatype() != null) {
				urlBuilder.append("&datatype=" + pviVar.getDatatype());
			}
			urlBuilder.append("&value=" + URLEncoder.encode(String.valueOf(toWrite), "UTF-8"));
			
			String response = httpGetRequest(urlBuilder.toString());
			if(StringUtils.isEmpty(response)) {
				return false;
			}
			
			JsonElement jsonElement = new JsonParser().parse(response);
			int returnStatus = jsonElement.getAsJsonObject().get("status").getAsInt();
			return (returnStatus == 0);
		} catch (Exception e) {
			logger.error(e.getMessage());
			return false;
		}
	}
	
	/**
	 * Returns null on an empty reply, a non-zero status, an unhandled return type or any
	 * exception, so readData records null for that variable.
	 */
	public Object makeReadRequest(PviVariable pviVar) {
		StringBuilder urlBuilder = new StringBuilder();
		try {
			urlBuilder.append("https://" + pviServerHost + ":" + pviServerSocket + pviVar.getEndpoint());
			if(portSettings instanceof EthernetPort) {
				urlBuilder.append("?connectionname=" + device.getConfig().getIpAddress() + device.getConfig().getPort());
			} else if(portSettings instanceof SerialPort) {
				urlBuilder.append("?connectionname=" + ((SerialPort) portSettings).getPortName() + portSettings);
			} else {
				return false;
			}
			urlBuilder.append("&tagname=" + URLEncoder.encode(pviVar.getTagname(), "UTF-8"));
			if(pviVar.getDatatype() != null) {
				urlBuilder.append("&datatype=" + pviVar.getDatatype());
			}
			
			String response = httpGetRequest(urlBuilder.toString());
			if(StringUtils.isEmpty(response)) {
				return null;
			}
			
			JsonElement jsonElement = new JsonParser().parse(response);
			int returnStatus = jsonElement.getAsJsonObject().get("status").getAsInt();
			if(returnStatus != 0) {
				return null;
			}
			// The "result" field is converted by the variable's declared type; NUMERIC uses
			// BigDecimal, so decimals keep their exact text precision.
			switch (pviVar.getReturnDataType()) {
			case BOOLEAN:
				return jsonElement.getAsJsonObject().get("result").getAsBoolean();
			case NUMERIC:
				return jsonElement.getAsJsonObject().get("result").getAsBigDecimal();
			case STRING:
				return jsonElement.getAsJsonObject().get("result").getAsString();
			default:
				return null;
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			return null;
		}
	}

	public Object makeBatchReadRequest(List<Variable> pviVars) {
		StringBuilder urlBuilder = new StringBuilder();
		// A request is sent only while the map is empty; otherwise nothing is sent, false is
		// returned, and parseDataFromBatch answers from the values already held.
		if(batchVariablesMap.isEmpty()) {
			try {
				urlBuilder.append("https://" + pviServerHost + ":" + pviServerSocket + "/api/pvi/readmany");
				if(portSettings instanceof EthernetPort) {
					urlBuilder.append("?connectionname=" + device.getConfig().getIpAddress() + device.getConfig().getPort());
				} else if(portSettings instanceof SerialPort) {
					urlBuilder.append("?connectionname=" + ((SerialPort) portSettings).getPortName() + portSettings);
				} else {
					return false;
				}
				
				for (Variable var : pviVars) {
					// Every variable must be a PviVariable; a ClassCastException is caught below,
					// logged, and false is returned.
					PviVariable pviVar = (PviVariable) var;
					urlBuilder.append("&tags=" + URLEncoder.encode(pviVar.getTagname(), "UTF-8"));
				}

				String response = httpGetRequest(urlBuilder.toString());
				if(StringUtils.isEmpty(response)) {
					return true;
				}
				
				JsonElement jsonElement = new JsonParser().parse(response);
				int returnStatus = jsonElement.getAsJsonObject().get("status").getAsInt();
				if(returnStatus != 0) {
					return null;
				} else {
					// result is "tag:value|tag:value|..."
					String result = jsonElement.getAsJsonObject().get("result").getAsString();
					if(!StringUtils.isEmpty(result)) {
						// Each element is one "tag:value" pair split on the pipe character; a
						// value that itself holds a pipe would be cut at that pipe.
						String[] singleVariablesSplitted = result.split("\\|");
						for(String var : singleVariablesSplitted) {
							String key = null;
							// The longest requested tag that prefixes the pair, followed by a
							// colon, wins, so tags containing colons still match: with requested
							// "a" and "a:b", the pair "a:b:5" gets key "a:b" and value "5".
							for (Variable requested : pviVars) {
								String tag = ((PviVariable) requested).getTagname();
								if (tag != null && var.startsWith(tag + ":") && (key == null || tag.length() > key.length())) {
									key = tag;
								}
							}
							// A pair that matches no requested tag is keyed by the text before its
							// first colon, so "x:7" is stored as "x" → "7".
							if (key == null && var.indexOf(':') >= 0) {
								key = var.substring(0, var.indexOf(':'));
							}
							// A pair with nothing after the colon is skipped, so that tag later
							// reads as null.
							if(key != null && var.length() > key.length() + 1) {
								this.batchVariablesMap.put(key, var.substring(key.length() + 1));
							}
						}
					}
				}
				return true;
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
		}
		return false;
	}

	/**
	 * An absent tag gives null. BOOLEAN is true only for "true" in any case, and any other text
	 * gives false. NUMERIC throws NumberFormatException on non-numeric text, and nothing here
	 * catches it.
	 */
	public Object parseDataFromBatch(PviVariable pviVar) {
		switch (pviVar.getReturnDataType()) {
		case BOOLEAN:
			return this.batchVariablesMap.containsKey(pviVar.getTagname()) ? Boolean.parseBoolean(this.batchVariablesMap.get(pviVar.getTagname())) : null;
		case NUMERIC:
			return this.batchVariablesMap.containsKey(pviVar.getTagname()) ? (new BigDecimal(this.batchVariablesMap.get(pviVar.getTagname()))) : null;
		case STRING:
			return this.batchVariablesMap.containsKey(pviVar.getTagname()) ? this.batchVariablesMap.get(pviVar.getTagname()) : null;
		default:
			return null;
		}
	}

	public void clearBatchMem() {
		// Clearing rather than replacing the map keeps the same instance, and an empty map is what
		// lets makeBatchReadRequest fetch again.
		if(this.batchVariablesMap != null) {
			this.batchVariablesMap.clear();
		}
	}

}

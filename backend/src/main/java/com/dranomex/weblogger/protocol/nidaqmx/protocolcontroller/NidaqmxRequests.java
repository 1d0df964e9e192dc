/*
 * Talks to a NI-DAQmx server over HTTPS and turns its JSON replies into booleans, values or nulls.
 * Each public call builds a query URL from the configured server host and port, the device's
 * machine name and a variable's endpoint and parameters. It sends the URL through httpGetRequest
 * with a Basic Authorization header that changes with the UTC day, then reads the reply's "status"
 * and, for reads, "result" fields. All helpers share one lazily built client and the last response
 * field, and close() releases both. A status of -666 on a read or write triggers a disconnect
 * request.
 */
package com.dranomex.weblogger.protocol.nidaqmx.protocolcontroller;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.protocol.nidaqmx.schema.xmod.NidaqmxVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.google.common.hash.Hashing;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.UUID;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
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
 * Performs a set of HTTPS requests with the Nidaqmx Server
 */
public class NidaqmxRequests {
	private static final Logger logger = LoggerFactory.getLogger(NidaqmxRequests.class);

	private Device device;
	private String nidaqmxServerHost;
	/**
	 * Created by initClient on the first request and set back to null by close(), so the next
	 * request builds a fresh client.
	 */
	private CloseableHttpClient httpclient = null;
	private int nidaqmxServerSocket;
	/**
	 * Holds the most recent response; every helper overwrites it and closes it in its finally
	 * block, so between calls it refers to an already closed response.
	 */
	private CloseableHttpResponse response = null;
	
	public NidaqmxRequests(Device d) {
		this.device = d;
		this.nidaqmxServerHost = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getString("nidaqmxServerHost", "127.0.0.1");
		this.nidaqmxServerSocket = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getInt("nidaqmxServerPort", 9001);
	}

	/**
	 * Called by each request helper whenever httpclient is null; calling it again simply replaces
	 * the field with a new client.
	 */
	public void initClient() throws Exception {
		
		// Create SSLContext instance trusting self-signed certificates
		SSLContext sslContext = SSLContextBuilder.create().loadTrustMaterial(new TrustSelfSignedStrategy()).build();

		// Create SSLConnectionSocketFactory instance with the previously configured SSLContext
		SSLConnectionSocketFactory connectionFactory =
				new SSLConnectionSocketFactory(sslContext,  new NoopHostnameVerifier());
		// Connecting fails after 1.5 s when nothing listens, while waiting for a pooled connection
		// or for reply data may take up to 60 s each.
		RequestConfig requestConfig = RequestConfig.custom()  
		        .setConnectTimeout(1500)  
		        .setConnectionRequestTimeout(60000)  
		        .setSocketTimeout(60000).build();
		
		httpclient = HttpClients.custom()
				.setSSLSocketFactory(connectionFactory)
				.setDefaultRequestConfig(requestConfig)
				.build();
	}

	/**
	 * Close the connection to the Nidaqmx Server
	 */
	public void close() {
		
		// Response and client are closed in separate try blocks so that a failure closing the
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
		
		// Resetting both fields makes the next request go through initClient again instead of
		// using a closed client.
		response = null;
		httpclient = null;
	}
	
	/**
	 * Derives the Basic-auth user name from a fixed prefix plus the current UTC date, so both
	 * sides must agree on the day for authentication to pass.
	 */
	private String getUsername() {
		String username = "";
		
		/*
		 * First we take the init string for salting the password and
		 * Concatenate day + month + year to that string.
		 * Finally, calculate SHA 256 function
		 */

		String startingPwd = "STARTING_PWD_PLACEHOLDER";
		int day = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.DAY_OF_MONTH);
	    int month = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.MONTH);
	    // Calendar.MONTH counts from 0, so the increment makes the third month 3 rather than 2.
	    month++;
	    int year= GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.YEAR);
	    
	    // Digits are joined without separators or padding: day 5 and month index 2 give the suffix
	    // "53", followed by the four year digits.
	    String user = startingPwd + String.valueOf(day) + String.valueOf(month) + String.valueOf(year);
	    // Guava renders the digest as 64 lowercase hex characters; the request helpers uppercase
	    // it before use.
	    username = Hashing.sha256().hashString(user, StandardCharsets.UTF_8).toString();
	    
		return username;
	}
	
	/**
	 * Builds the same day-dependent string as getUsername but reverses it before hashing, so user
	 * name and password differ yet both change at the UTC day boundary.
	 */
	private String getPassword() {
		String password = "";
		
		/*
		 * First we take the init string for salting the password and
		 * Concatenate day + month + year to that string.
		 * Next, we reverse the password string and calculate SHA 256 function
		 */

		String startingPwd = "STARTING_PWD_PLACEHOLDER";
		int day = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.DAY_OF_MONTH);
	    int month = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.MONTH);
	    month++;
	    int year= GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.YEAR);
	    
	    String user = startingPwd + String.valueOf(day) + String.valueOf(month) + String.valueOf(year);
	    String pwd =new StringBuilder(user).reverse().toString();
	    password = Hashing.sha256().hashString(pwd, StandardCharsets.UTF_8).toString();
	    
		return password;
	}
	
	/**
	 * Returns the body only for HTTP 200; any other status or any exception yields null, which
	 * callers detect with StringUtils.isEmpty.
	 */
	private String httpGetRequest(String url) {
		String result = null;
		
		try {
			if (httpclient == null)
				initClient();
			
		    HttpGet request = new HttpGet(url);
	 
		    // add request headers
		    String encoding = Base64.getEncoder().encodeToString((getUsername().toUpperCase()
		    		.concat(":")
		            .concat(getPassword()
		            .toUpperCase())).getBytes());
		    // The header carries Base64 of uppercased user hash, a colon and uppercased password
		    // hash, recomputed per request so it follows the current day.
		    request.setHeader("Authorization", "Basic " + encoding);
			
			// Stored in the shared field so the finally block can close it; the entity is read
			// fully into result before that close.
			response = httpclient.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
	            HttpEntity entity = response.getEntity();
	            result = EntityUtils.toString(entity);
	        }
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
		
		return result;
	}

	/**
	 * Sends the file as one multipart part named "file" with its own file name, a boundary made
	 * unique per request with a random UUID, and asks for a JSON reply; results follow the same
	 * 200-or-null rule as httpGetRequest.
	 */
	private String httpPostRequest(String url, File file) {
		String result = null;
		
		try {
			if (httpclient == null)
				initClient();
			
			HttpPost request = new HttpPost(url);
			
			// add request headers
			String encoding = Base64.getEncoder().encodeToString((getUsername().toUpperCase()
					.concat(":")
					.concat(getPassword()
					.toUpperCase())).getBytes());
			request.setHeader("Authorization", "Basic " + encoding);
			request.setHeader("Accept", "application/json");

		    MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		    builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
		            .setBoundary("----WebKitFormBoundary" +  UUID.randomUUID().toString());
		    builder.addBinaryBody("file", file, ContentType.MULTIPART_FORM_DATA, file.getName());	        	        
		    request.setEntity(builder.build());
		    		    		    
		    response = httpclient.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
	            HttpEntity entity = response.getEntity();
	            result = EntityUtils.toString(entity);
	        }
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
		
		return result;
	}
	
	/**
	 * Same flow as httpGetRequest with the DELETE method: body on 200, null otherwise.
	 */
	private String httpDeleteRequest(String url) {
		String result = null;
		
		try {
			if (httpclient == null)
				initClient();
			
		    HttpDelete request = new HttpDelete(url);
	 
		    // add request headers
		    String encoding = Base64.getEncoder().encodeToString((getUsername().toUpperCase()
		    		.concat(":")
		            .concat(getPassword()
		            .toUpperCase())).getBytes());
		    request.setHeader("Authorization", "Basic " + encoding);
			
			response = httpclient.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
	            HttpEntity entity = response.getEntity();
	            result = EntityUtils.toString(entity);
	        }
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
		
		return result;
	}

	/**
	 * Make a write request to the Nidaqmx Server
	 * 
	 * @param nidaqmxVar: variable to write
	 * @param toWrite: value to write
	 * @return true if request success, false otherwise
	 */
	public boolean makeWriteRequest(final NidaqmxVariable nidaqmxVar, final Object toWrite) {
		
		StringBuilder urlBuilder = new StringBuilder();
				
		try {
			// The write URL uses the variable's write endpoint, then host, optional param0 to
			// param4 and finally the value.
			urlBuilder.append("https://" + this.nidaqmxServerHost + ":" + this.nidaqmxServerSocket + nidaqmxVar.getWriteEndpoint());
			// Add host parameter
			urlBuilder.append("?host=" + this.device.getConfig().getMachineName());
			// Each paramN is added only when it is neither null nor empty, and is UTF-8
			// URL-encoded, so a space becomes "+".
			if (!StringUtils.isEmpty(nidaqmxVar.getParam0())) {
				urlBuilder.append("&param0=" + URLEncoder.encode(nidaqmxVar.getParam0(), "UTF-8"));
			}
			if (!StringUtils.isEmpty(nidaqmxVar.getParam1())) {
				urlBuilder.append("&param1=" + URLEncoder.encode(nidaqmxVar.getParam1(), "UTF-8"));
			}
			if (!StringUtils.isEmpty(nidaqmxVar.getParam2())) {
				urlBuilder.append("&param2=" + URLEncoder.encode(nidaqmxVar.getParam2(), "UTF-8"));
			}
			if (!StringUtils.isEmpty(nidaqmxVar.getParam3())) {
				urlBuilder.append("&param3=" + URLEncoder.encode(nidaqmxVar.getParam3(), "UTF-8"));
			}
			if (!StringUtils.isEmpty(nidaqmxVar.getParam4())) {
				urlBuilder.append("&param4=" + URLEncoder.encode(nidaqmxVar.getParam4(), "UTF-8"));
			}
			// The value is always present; String.valueOf turns a null argument into the text
			// "null" and a Boolean into "true" or "false".
			urlBuilder.append("&value=" + URLEncoder.encode(String.valueOf(toWrite), "UTF-8"));
									
			String response = httpGetRequest(urlBuilder.toString());
			// A null or empty body means the request failed or returned a non-200 status.
			if (StringUtils.isEmpty(response))
				return false;
			
			JsonElement jsonElement = new JsonParser().parse(response);
			// If the reply lacks "status", get returns null and the resulting exception is caught
			// below, giving false.
			int returnStatus = jsonElement.getAsJsonObject().get("status").getAsInt();
			
			// After this disconnect request the method still returns false, since -666 is not 0.
			if (returnStatus == -666) {
				disconnect();
			}
			
			return (returnStatus == 0);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		
		return false;
	}

	/**
	 * Make a read request to the Nidaqmx Server
	 * 
	 * @param nidaqmxVar: variable to read
	 * @return the value read, typed by the variable's return data type, or null on failure
	 */
	public Object makeReadRequest(final NidaqmxVariable nidaqmxVar) {
		
		StringBuilder urlBuilder = new StringBuilder();
				
		try {
			// Reads use getEndpoint rather than the write endpoint and send no value parameter;
			// the other query parameters are built the same way.
			urlBuilder.append("https://" + this.nidaqmxServerHost + ":" + this.nidaqmxServerSocket + nidaqmxVar.getEndpoint());
			// Add host parameter
			urlBuilder.append("?host=" + this.device.getConfig().getMachineName());
			if (!StringUtils.isEmpty(nidaqmxVar.getParam0())) {
				urlBuilder.append("&param0=" + URLEncoder.encode(nidaqmxVar.getParam0(), "UTF-8"));
			}
			if (!StringUtils.isEmpty(nidaqmxVar.getParam1())) {
				urlBuilder.append("&param1=" + URLEncoder.encode(nidaqmxVar.getParam1(), "UTF-8"));
			}
			if (!StringUtils.isEmpty(nidaqmxVar.getParam2())) {
				urlBuilder.append("&param2=" + URLEncoder.encode(nidaqmxVar.getParam2(), "UTF-8"));
			}
			if (!StringUtils.isEmpty(nidaqmxVar.getParam3())) {
				urlBuilder.append("&param3=" + URLEncoder.encode(nidaqmxVar.getParam3(), "UTF-8"));
			}
			if (!StringUtils.isEmpty(nidaqmxVar.getParam4())) {
				urlBuilder.append("&param4=" + URLEncoder.encode(nidaqmxVar.getParam4(), "UTF-8"));
			}
			
			String response = httpGetRequest(urlBuilder.toString());
			if (StringUtils.isEmpty(response))
				return null;
			
			JsonElement jsonElement = new JsonParser().parse(response);
			int returnStatus = jsonElement.getAsJsonObject().get("status").getAsInt();
			
			if (returnStatus == -666) {
				disconnect();
			}
			
			// Any non-zero status, including -666 after its disconnect, yields null.
			if (returnStatus != 0)
				return null;
			
			Object returnObj = null;
			
			// NUMERIC results come back as BigDecimal, keeping the decimal digits the server sent;
			// an unhandled data type gives null even when status is 0.
			switch(nidaqmxVar.getReturnDataType()) {
			case BOOLEAN:
				returnObj = jsonElement.getAsJsonObject().get("result").getAsBoolean();
				break;
			case NUMERIC:
				returnObj = jsonElement.getAsJsonObject().get("result").getAsBigDecimal();
				break;
			case STRING:
				returnObj = jsonElement.getAsJsonObject().get("result").getAsString();
				break;
			default:
				returnObj = null;
				break;
			}
			
			return returnObj;
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		
		return null;
	}

	/**
	 * Make connect Nidaqmx Server
	 * 
	 * @return true if the server has been opened correctly, otherwise return false
	 */
	public boolean sendConnectRequest() {
		
		try {
			StringBuilder urlBuilder = new StringBuilder();
			// Connect additionally sends the device configuration's path as the mask parameter.
			urlBuilder.append("https://" + this.nidaqmxServerHost + ":" + this.nidaqmxServerSocket + "/api/nidaqmx/connect");
			// Add host parameter
			urlBuilder.append("?host=" + this.device.getConfig().getMachineName());		
			
			// Add mask parameter
			urlBuilder.append("&mask=" + this.device.getConfig().getPath());
									
			String response = httpGetRequest(urlBuilder.toString());
			if (StringUtils.isEmpty(response))
				return false;
			
			JsonElement jsonElement = new JsonParser().parse(response.toString());
			int returnStatus = jsonElement.getAsJsonObject().get("status").getAsInt();
		
			// Success is decided by status alone; any "result" field in the reply is ignored here.
			return (returnStatus == 0);			
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		
		return false;
	}
	
	/**
	 * Check is the connection with the server opened correctly
	 * 
	 * @return true if the server has been opened
	 */
	public boolean isConnected() {
		
		try {
			StringBuilder urlBuilder = new StringBuilder();
			// Unlike connect, this check needs both status 0 and a true "result" to report a live
			// connection.
			urlBuilder.append("https://" + this.nidaqmxServerHost + ":" + this.nidaqmxServerSocket + "/api/nidaqmx/isconnected");
			// Add host parameter
			urlBuilder.append("?host=" + this.device.getConfig().getMachineName());					

			String response = httpGetRequest(urlBuilder.toString());
			if (StringUtils.isEmpty(response))
				return false;
			
			JsonElement jsonElement = new JsonParser().parse(response.toString());
			int returnStatus = jsonElement.getAsJsonObject().get("status").getAsInt();
			
			if (returnStatus != 0) {
				return false;
			}
			
			Boolean result = jsonElement.getAsJsonObject().get("result").getAsBoolean();
		
			// getAsBoolean returns a primitive, so the boxed value is never null here; a missing
			// "result" instead throws and ends in the catch, returning false.
			return ((result != null)?result:false);			
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		
		return false;
	}
	
	/**
	 * Make disconnect to the Nidaqmx Server
	 * 
	 * @return true if the server has been disconnected correctly, otherwise return false
	 */
	public boolean disconnect() {
		
		try {
			StringBuilder urlBuilder = new StringBuilder();
			// Also invoked from the read and write methods on status -666, reusing the same client
			// and response fields while their own response has already been read.
			urlBuilder.append("https://" + this.nidaqmxServerHost + ":" + this.nidaqmxServerSocket + "/api/nidaqmx/disconnect");
			// Add host parameter
			urlBuilder.append("?host=" + this.device.getConfig().getMachineName());					

			String response = httpGetRequest(urlBuilder.toString());
			if (StringUtils.isEmpty(response))
				return false;
			
			JsonElement jsonElement = new JsonParser().parse(response.toString());
			int returnStatus = jsonElement.getAsJsonObject().get("status").getAsInt();
		
			// Returns true only for status 0; an empty reply or parse failure gives false.
			return (returnStatus == 0);			
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		
		return false;
	}
}

/*
 * Provides static helpers for HTTP calls to a remote DNC gateway and for choosing a device's
 * part-program manager. At class load it reads transport, host, port and client credentials from
 * weblogger.properties and builds two base URLs, PP_URL and PTL_URL. The four low-level methods
 * (GET, POST, PTL PUT, PTL POST) each build a new HttpClient with fixed timeouts, run one request
 * and close both response and client. The higher-level methods add an endpoint path to a base URL,
 * serialize request beans with Gson and turn the reply into a bean, a boolean or a string. PTL
 * result posts first call getPTLTokenRequest, which caches a bearer token and its expiry in the
 * static fields lastToken and lastTimestamp, shared by every caller.
 */
package com.dranomex.weblogger.services.hono.leonardodnc;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.messagebeans.LeonardoDncMessage;
import com.dranomex.weblogger.partprogrammanager.IPPManager;
import com.dranomex.weblogger.protocol.fanuc.request.FanucPPManager;
import com.dranomex.weblogger.protocol.file.protocolcontroller.SftpPPManager;
import com.dranomex.weblogger.protocol.focas.protocolcontroller.FocasPPManager;
import com.dranomex.weblogger.protocol.heidenhain.request.HeidenhainPPManager;
import com.dranomex.weblogger.protocol.heidenhaindnc.protocolcontroller.HeidenhaindncPPManager;
import com.dranomex.weblogger.protocol.irc5.protocolcontroller.Irc5PPManager;
import com.dranomex.weblogger.protocol.meldas.protocolcontroller.MeldasPPManager;
import com.dranomex.weblogger.protocol.mitsubishidnc.protocolcontroller.MitsubishidncPPManager;
import com.dranomex.weblogger.protocol.opc.protocolcontroller.OpcPPManager;
import com.dranomex.weblogger.protocol.siemens.requests.NetFolderPPManager;
import com.dranomex.weblogger.protocol.siemens.requests.SiemensPPManager;
import com.dranomex.weblogger.services.hono.leonardodnc.beans.DownloadResultRequest;
import com.dranomex.weblogger.services.hono.leonardodnc.beans.GetPartProgramResponse;
import com.dranomex.weblogger.services.hono.leonardodnc.beans.LeonardoAuthResponse;
import com.dranomex.weblogger.services.hono.leonardodnc.beans.ListResultRequest;
import com.dranomex.weblogger.services.hono.leonardodnc.beans.ResultRequest;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.google.gson.Gson;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LeonardoDncRequests {

	/** The Constant logger. */
	private static final Logger logger = LoggerFactory.getLogger(LeonardoDncRequests.class);
	
	/** The {@code Transport protocol} */
	private static String LEONARDO_DNC_TRANSPORT = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getString("LEONARDO_DNC_TRANSPORT", "https");
	
	/** The {@code Leonardo DNC server IP address} */
	private static String LEONARDO_DNC_HOST = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getString("LEONARDO_DNC_HOST", "127.0.0.1");
	
	/** The {@code Leonardo DNC server port} */
	private static String LEONARDO_DNC_PORT = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getString("LEONARDO_DNC_PORT", "443");
	
	/** The {@code Leonardo Client ID} */
	private static String LEONARDO_CLIENT_ID = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getString("LEONARDO_CLIENT_ID", "YOUR_CLIENT_ID");
	
	/** The {@code Leonardo Client secret} */
	private static String LEONARDO_CLIENT_SECRET = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getString("LEONARDO_CLIENT_SECRET", "YOUR_CLIENT_SECRET");
	
	/** The {@code Part Program API version} */
	private static String PP_API_VERSION = "/dnc/api/v1/gateway/";
	
	/** The {@code Part Program URL} */
	private static String PP_URL = LEONARDO_DNC_TRANSPORT + "://" + LEONARDO_DNC_HOST + ":" + LEONARDO_DNC_PORT + PP_API_VERSION;
	
	/** The {@code Leonardo gateway label write results} */
	public static String PTL_GATEWAY_LABEL_WRITE_RESULTS = "gateway/labelWriteResult";
	
	/** The {@code Leonardo AUTH Token} */
	public static String PTL_AUTH_TOKEN = "auth/token";
	
	/** The {@code PTL API version} */
	public static String PTL_API_VERSION = "/ewms/api/v1/";
	
	/** The {@code PTL URL} */
	public static String PTL_URL = LEONARDO_DNC_TRANSPORT + "://" + LEONARDO_DNC_HOST + ":" + LEONARDO_DNC_PORT + PTL_API_VERSION;
	
	/** The {@code Last access token timestamp} */
	private static Long lastTimestamp = null;

	/** The {@code Last access token} */
	private static String lastToken = null;
	
	
	/**
	 * HTTP GET request.
	 *
	 * @param fullUrl The full URL
	 * @return The {@link String}
	 */
	public static String httpGetRequest(String fullUrl) {
		// Both start as null so the finally block can try to close them; if execute never ran,
		// close on null throws and the empty catch swallows it.
		CloseableHttpClient httpclient = null;
		CloseableHttpResponse response = null;
		
		try {
			// The client waits 1500 ms to connect, up to 10000 ms for a pooled connection and up
			// to 10000 ms between received data packets.
			RequestConfig requestConfig = RequestConfig.custom()
					.setConnectTimeout(1500)
					.setConnectionRequestTimeout(10000)
					.setSocketTimeout(10000)
					.build();

			// Scheme choice is a plain prefix test on the URL string; the https branch installs
			// HttpClient's default SSL socket factory.
			if (fullUrl.startsWith("https")) {
				SSLConnectionSocketFactory connectionFactory = SSLConnectionSocketFactory.getSocketFactory();

				httpclient = HttpClients.custom()
						.setSSLSocketFactory(connectionFactory)
						.setDefaultRequestConfig(requestConfig).build();
			} else {
				httpclient = HttpClients.custom().setDefaultRequestConfig(requestConfig).build();
			}

			HttpGet request = new HttpGet(fullUrl);

			logger.error("GET request=" + fullUrl);

			response = httpclient.execute(request);

			logger.error("ResponseCode=" + response.getStatusLine().getStatusCode());

			// Only status 200 returns the body; every other status, 202 included, logs any error
			// body and ends in the final return null.
			if (response.getStatusLine().getStatusCode() == 200) {
				String toReturn = EntityUtils.toString(response.getEntity());
				logger.error("Response=" + toReturn);
				return toReturn;
			} else {
				if (response.getEntity() != null) {
					logger.error("Entity=" + EntityUtils.toString(response.getEntity()));
				}
			}


		} catch (Exception e) {
			// Connection failures and timeouts also end here, so the caller receives null.
			logger.error(e.getMessage());
		} finally {
			// Each close has its own try, so a failure closing the response does not stop the
			// client from being closed.
			try {
				response.close();
			} catch (Exception ex) {} ;

			try {
				httpclient.close();
			} catch (Exception ex1) {} ;
		}

		return null;
	}
	
	/**
	 * HTTP POST request.
	 *
	 * @param fullUrl the fullUrl
	 * @param body the body
	 * @param token The {@link String}
	 * @param builder the builder
	 * @return the string HTTP Post request
	 */
	public static String httpPostRequest(String fullUrl, String body, String token, MultipartEntityBuilder builder) {
		CloseableHttpClient httpclient = null;
		CloseableHttpResponse response = null;
		
		try {
			RequestConfig requestConfig = RequestConfig.custom()
					.setConnectTimeout(1500)
					.setConnectionRequestTimeout(10000)
					.setSocketTimeout(10000)
					.build();

			if (fullUrl.startsWith("https")) {
				SSLConnectionSocketFactory connectionFactory = SSLConnectionSocketFactory.getSocketFactory();

				httpclient = HttpClients.custom()
						.setSSLSocketFactory(connectionFactory)
						.setDefaultRequestConfig(requestConfig).build();
			} else {
				httpclient = HttpClients.custom().setDefaultRequestConfig(requestConfig).build();
			}

			HttpPost request = new HttpPost(fullUrl);

			logger.debug("Making POST request " + fullUrl);
			logger.debug("POST body: " + body);

			// With a builder, the entity comes from the builder and body is ignored except for the
			// debug log; without one, body is sent as a string entity with JSON headers.
			if (builder != null) {
				request.setHeader("Accept", ContentType.WILDCARD.getMimeType());
				request.setHeader("Content-Type", ContentType.APPLICATION_FORM_URLENCODED.getMimeType());
				request.setEntity(builder.build());
			} else {
				request.setEntity(new StringEntity(body));
				request.setHeader("Accept", ContentType.APPLICATION_JSON.getMimeType());
				request.setHeader("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
			}

			// The Authorization header is added only for a non-blank token; callers in this class
			// pass null, so they send none.
			if (!StringUtils.isBlank(token))
				request.setHeader("Authorization", "Bearer " + token);

			response = httpclient.execute(request);

			// A non-200 reply returns "" while an exception returns null; the callers below treat
			// both as failure through StringUtils.isEmpty.
			String toReturn = "";

			if (response.getStatusLine().getStatusCode() == 200) {
				toReturn = EntityUtils.toString(response.getEntity());
			} else {
				if (response.getEntity() != null) {
					logger.debug("Entity:" + EntityUtils.toString(response.getEntity()));
				}
			}

			return toReturn;
		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			try {
				response.close();
			} catch (Exception ex) {} ;

			try {
				httpclient.close();
			} catch (Exception ex1) {} ;
		}

		return null;
	}
	
	/**
	 * HTTP PTL PUT request.
	 * 
	 * @param fullUrl the full URL
	 * @param body the body
	 * @param builder the form body
	 * @return the string HTTP PTL Put request
	 */
	public static String httpPTLPutRequest(String fullUrl, String body, MultipartEntityBuilder builder) {
		CloseableHttpClient httpclient = null;
		CloseableHttpResponse response = null;

		try {
			RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(1500).setConnectionRequestTimeout(10000).setSocketTimeout(10000).build();

			if (fullUrl.startsWith("https")) {
				SSLConnectionSocketFactory connectionFactory = SSLConnectionSocketFactory.getSocketFactory();
				httpclient = HttpClients.custom().setSSLSocketFactory(connectionFactory).setDefaultRequestConfig(requestConfig).build();
			} else {
				httpclient = HttpClients.custom().setDefaultRequestConfig(requestConfig).build();
			}

			HttpPut request = new HttpPut(fullUrl);

			logger.debug("Making PUT request " + fullUrl);
			logger.debug("PUT body: " + body);

			// JSON headers are set before the entity is chosen, so they are sent whether the body
			// comes from the builder or from the string.
			request.setHeader("Accept", "application/json");
			request.setHeader("Content-Type", "application/json");

			if (builder != null) {
				request.setEntity(builder.build());
			} else {
				request.setEntity(new StringEntity(body));
			}

			response = httpclient.execute(request);

			String toReturn = "";

			// 400 - Parameter invalid
			// 405 - Parameter invalid
			// 500 - Fallimento nell'esecuzione della richiesta
			if (response.getStatusLine().getStatusCode() == 200 || response.getStatusLine().getStatusCode() == 202) {
				// For 200 or 202 the raw response body is returned.
				toReturn = EntityUtils.toString(response.getEntity());
				logger.debug("200 o 202 ok");
			} else if (response.getStatusLine().getStatusCode() == 400) {
				// For 400, 405 and 500 the result is a message built from the URL, not the body;
				// for example, a 400 from URL u gives "u - 400 - Parameter is invalid". Other
				// unlisted statuses return "".
				toReturn = fullUrl + " - 400 - Parameter is invalid";
				logger.error(EntityUtils.toString(response.getEntity()));
			} else if (response.getStatusLine().getStatusCode() == 405) {
				toReturn = fullUrl + " - 405 - Parameter is invalid";
				logger.error(EntityUtils.toString(response.getEntity()));
			} else if (response.getStatusLine().getStatusCode() == 500) {
				toReturn = fullUrl + " - 500 - Fail to process request operation.";
				logger.error(EntityUtils.toString(response.getEntity()));
			}

			return toReturn;
		} catch (Exception e) {
			logger.error("PUT=" + e.getMessage());
		} finally {
			try {
				response.close();
			} catch (Exception ex) {} ;

			try {
				httpclient.close();
			} catch (Exception ex1) {} ;
		}

		return null;
	}
	
	/**
	 * HTTP PTL POST generic request.
	 *
	 * @param fullUrl The full url
	 * @param body The body
	 * @param token The {@link String} access token
	 * @param getToken The {@link Boolean}
	 * @return The {@link String}
	 */
	public static String httpPTLPostRequest(String fullUrl, String body, String token, Boolean getToken) {
		CloseableHttpClient httpclient = null;
		CloseableHttpResponse response = null;
		
		// A null flag is treated as false, so the body is sent as JSON unless a token request is
		// asked for explicitly.
		if (getToken == null) {
			getToken = false;
		}

		try {
			RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(1500).setConnectionRequestTimeout(10000).setSocketTimeout(10000).build();

			if (fullUrl.startsWith("https")) {
				SSLConnectionSocketFactory connectionFactory = SSLConnectionSocketFactory.getSocketFactory();
				httpclient = HttpClients.custom().setSSLSocketFactory(connectionFactory).setDefaultRequestConfig(requestConfig).build();
			} else {
				httpclient = HttpClients.custom().setDefaultRequestConfig(requestConfig).build();
			}

			HttpPost request = new HttpPost(fullUrl);

			logger.debug("Making POST request " + fullUrl);
			// The token request body carries the client credentials
			logger.debug("POST body: " + (getToken ? "[credentials omitted]" : body));

			// A token request sends the body as a form-encoded string entity and accepts any
			// response type.
			if (getToken) {
				request.setEntity(new StringEntity(body, ContentType.APPLICATION_FORM_URLENCODED));
				request.setHeader("Accept", ContentType.WILDCARD.getMimeType());
				request.setHeader("Content-Type", ContentType.APPLICATION_FORM_URLENCODED.getMimeType());
			} else {
				request.setEntity(new StringEntity(body));
				request.setHeader("Accept", ContentType.APPLICATION_JSON.getMimeType());
				request.setHeader("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
			}

			if (!StringUtils.isBlank(token)) {
				request.setHeader("Authorization", "Bearer " + token);
			}

			response = httpclient.execute(request);

			String toReturn = "";

			// 402 - License is expired
			// 404 - It can't find a resource to link operation
			// 405 - Parameter is invalid
			// 500 - Fallimento nell'esecuzione della richiesta
			if (response.getStatusLine().getStatusCode() == 200 || response.getStatusLine().getStatusCode() == 202) {
				// The status mapping follows the PUT method, with 402 and 404 added; a 400 is not
				// mapped and returns "".
				toReturn = EntityUtils.toString(response.getEntity());
			} else if (response.getStatusLine().getStatusCode() == 402) {
				toReturn = fullUrl + " - 402 - License is expired";
				logger.error(EntityUtils.toString(response.getEntity()));
			} else if (response.getStatusLine().getStatusCode() == 404) {
				toReturn = fullUrl + " - 404 - It can't find a resource to link operation";
				logger.error(EntityUtils.toString(response.getEntity()));
			} else if (response.getStatusLine().getStatusCode() == 405) {
				toReturn = fullUrl + " - 405 - Parameter is invalid";
				logger.error(EntityUtils.toString(response.getEntity()));
			} else if (response.getStatusLine().getStatusCode() == 500) {
				toReturn = fullUrl + " - 500 - Fail to process request operation.";
				logger.error(EntityUtils.toString(response.getEntity()));
			}

			return toReturn;
		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			try {
				response.close();
			} catch (Exception ex) {} ;

			try {
				httpclient.close();
			} catch (Exception ex1) {} ;
		}

		return null;
	}
	
	/**
	 * Part program request.
	 * 
	 * @param mess The {@link LeonardoDncMessage}
	 * @return The {@link GetPartProgramResponse}
	 */
	public static GetPartProgramResponse getPartProgramRequest(LeonardoDncMessage mess) {
		String response;
		StringBuilder urlBuilder = new StringBuilder();

		try {
			// The query is built as PP_URL + "getPartProgram?devSN=…&ppId=…&deviceId=…&otp=…", and
			// each value is appended exactly as its getter returns it.
			urlBuilder.append(PP_URL).append("getPartProgram");
			urlBuilder.append("?devSN=").append(SystemUtils.getSystemName());
			urlBuilder.append("&ppId=").append(mess.getPpId());
			urlBuilder.append("&deviceId=").append(mess.getDeviceId());
			urlBuilder.append("&otp=").append(mess.getOtp());
			
			response = LeonardoDncRequests.httpGetRequest(urlBuilder.toString());
			
			// A null (exception or non-200 status) or empty body gives null without trying to
			// parse.
			if (StringUtils.isEmpty(response))
				return null;
			
	        // Malformed JSON makes Gson throw; the catch below logs it and returns null.
	        return new Gson().fromJson(response, GetPartProgramResponse.class);
		} catch (Exception e) {
			logger.error(e.getMessage());
			return null;
		}
	}
	
	/**
	 * Make PTL GET request.
	 * 
	 * @param urlBuilder the request full url
	 * @return the {@link String}
	 */
	public static String makePTLGetRequest(String urlBuilder) {
		try {
			// httpGetRequest handles its own exceptions, so its null result is passed through, and
			// the "" below appears only if something escapes that method.
			return LeonardoDncRequests.httpGetRequest(urlBuilder);
		} catch (Exception e) {
			logger.error(e.getMessage());
			return "";
		}
	}
	
	/**
	 * Make PTL POST request.
	 *
	 * @param resultRequest The PTL {@link ResultRequest}
	 * @return A {@link String}
	 */
	public static String makePTLResultRequest(ResultRequest resultRequest) {
		try {
			// A token is fetched before each result post; getPTLTokenRequest reuses the cached one
			// while it has not expired.
			String token = getPTLTokenRequest();
			return LeonardoDncRequests.httpPTLPostRequest(new StringBuilder(PTL_URL).append(PTL_GATEWAY_LABEL_WRITE_RESULTS).toString(), new Gson().toJson(resultRequest), token, false);
		} catch (Exception e) {
			logger.error(e.getMessage());
			return "";
		}
	} 
	
	/**
	 * Gets the PTL token request.
	 *
	 * @return the PTL token request
	 */
	public static String getPTLTokenRequest() {		
		// On the first call lastTimestamp is set to the current time; the refresh still happens
		// then because lastToken starts null.
		lastTimestamp = (lastTimestamp == null) ? System.currentTimeMillis() : lastTimestamp;
		
		try {
			// A new token is requested when none is cached or when the current time has passed the
			// stored expiry.
			if (StringUtils.isBlank(lastToken) || System.currentTimeMillis() > lastTimestamp) {
				// lastToken briefly holds the raw JSON reply and is replaced by the parsed access
				// token two lines later.
				lastToken = LeonardoDncRequests.httpPTLPostRequest(new StringBuilder(PTL_URL).append(PTL_AUTH_TOKEN).toString(), "client_id=" + LEONARDO_CLIENT_ID + "&client_secret=" + LEONARDO_CLIENT_SECRET, null, true);
				LeonardoAuthResponse authResponse = new Gson().fromJson(lastToken, LeonardoAuthResponse.class);  
				// Expiry counted from the moment the token was obtained
				lastTimestamp = System.currentTimeMillis() + (authResponse.getExpiresIn().intValue() * 1000);
				lastToken = authResponse.getAccessToken();
			}			
		} catch (Exception ex) {
			// When the exchange or parsing fails, the error is logged and whatever lastToken holds
			// at that point is returned.
			logger.error(ex.getMessage());
		}		
		
		logger.debug("PTL token " + (StringUtils.isBlank(lastToken) ? "not available" : "available"));
		return lastToken;
	}
	
	/**
	 * Make PTL POST request.
	 *
	 * @param urlBuilder The request full url
	 * @param jsonData The {@link String} json data
	 * @return The PTL POST request
	 */
	public static String makePTLPOSTRequest(String urlBuilder, String jsonData) {
		try {
			// No token is passed, so this POST carries no Authorization header and sends the data
			// as JSON.
			return LeonardoDncRequests.httpPTLPostRequest(urlBuilder, jsonData, null, false);
		} catch (Exception e) {
			logger.error(e.getMessage());
			return "";
		}
	}
	
	/**
	 * Make PTL PUT request.
	 *
	 * @param urlBuilder The request full url
	 * @param body The {@link String} body entity
	 * @return The {@link String} 
	 */
	public static String makePTLPUTRequest(String urlBuilder, String body) {
		try {
			// A null builder makes httpPTLPutRequest send body as a JSON string entity; its
			// status-message strings for 400, 405 and 500 come back unchanged.
			return LeonardoDncRequests.httpPTLPutRequest(urlBuilder, body, null);
		} catch (Exception e) {
			logger.error(e.getMessage());
			return "";
		}
	}
	
	/**
	 * Make upload result request.
	 * 
	 * @param resultRequest The {@link ResultRequest}
	 * @return true if the Upload request was successful
	 */
	public static boolean makeUploadResultRequest(ResultRequest resultRequest) {
		String response;
		StringBuilder urlBuilder = new StringBuilder();

		try {
			// The upload result is posted to PP_URL + "uploadResult" without a token. Success
			// means the POST returned a non-empty string, which happens only for HTTP 200 with a
			// non-empty body.
			urlBuilder.append(PP_URL + "uploadResult");
			String body = new Gson().toJson(resultRequest);
			response = LeonardoDncRequests.httpPostRequest(urlBuilder.toString(), body, null, null);
			
			if (StringUtils.isEmpty(response))
				return false;

			return true;
		} catch (Exception e) {
			logger.error(e.getMessage());
			return false;
		}	
	}
	
	/**
	 * Make download result request.
	 * 
	 * @param resultRequest The {@link DownloadResultRequest}
	 * @return true if the Download request was successful
	 */
	public static boolean makeDownloadResultRequest(DownloadResultRequest resultRequest) {
		String response;
		StringBuilder urlBuilder = new StringBuilder();

		try {
			// Uses the same flow as the upload result, with the "downloadResult" endpoint and a
			// DownloadResultRequest body.
			urlBuilder.append(PP_URL + "downloadResult");
			String body = new Gson().toJson(resultRequest);
			response = LeonardoDncRequests.httpPostRequest(urlBuilder.toString(), body, null, null);
			
			if (StringUtils.isEmpty(response))
				return false;

			return true;
		} catch (Exception e) {
			logger.error(e.getMessage());
			return false;
		}	
	}
	
	/**
	 * Make list result request.
	 *
	 * @param resultRequest The {@link ListResultRequest}
	 * @return true if the list request was successful
	 */
	public static boolean makeListResultRequest(ListResultRequest resultRequest) {
		String response;
		StringBuilder urlBuilder = new StringBuilder();

		try {
			// Uses the same flow as the upload result, with the "listResult" endpoint and a
			// ListResultRequest body.
			urlBuilder.append(PP_URL + "listResult");
			String body = new Gson().toJson(resultRequest);
			response = LeonardoDncRequests.httpPostRequest(urlBuilder.toString(), body, null, null);
			
			if (StringUtils.isEmpty(response))
				return false;

			return true;
		} catch (Exception e) {
			logger.error(e.getMessage());
			return false;
		}	
	}
	
	/**
	 * Gets the {@code PartProgramManager} depending on the {@code PartProgramManagerType}.
	 *
	 * @param devId the device id
	 * @return the {@link IPPManager}
	 */
	public static IPPManager getPartProgramManager(int devId) {
		// The device is looked up through XcfgService, and its result is used directly, so devId
		// must name a configured device. An explicit part-program manager setting takes priority
		// over the device protocol.
		if (WebLoggerRegistry.get(XcfgService.class).getDevice(devId).getPartProgramManager() != null) {
			String partProgramManagerType = WebLoggerRegistry.get(XcfgService.class).getDevice(devId).getPartProgramManager().getType().toLowerCase();
			// The type is lowercased, so matching ignores case; a type with no matching case
			// leaves the switch and reaches the final return null.
			switch (partProgramManagerType) {
				case "focas":
					return new FocasPPManager(devId);

				case "fanuc":
					return new FanucPPManager(devId);

				case "heidenhain":
					return new HeidenhainPPManager(devId);

				case "siemens_micro":
					return new SiemensPPManager(devId);

				case "meldas":
					return new MeldasPPManager(devId);

				case "heidenhaindnc":
					return new HeidenhaindncPPManager(devId);

				case "opc":
				// Both "opc" and "isac" map to the same manager class.
				case "isac":
					return new OpcPPManager(devId);

				case "netfolder":
					return new NetFolderPPManager(devId);

				case "sftp":
					return new SftpPPManager(devId);
					
				case "mitsubishidnc":
					// For this type an instance already registered in WebLoggerRegistry is
					// returned as-is, ignoring devId; a new one bound to devId is created only
					// when none is registered.
					return WebLoggerRegistry.contains(MitsubishidncPPManager.class) ? WebLoggerRegistry.get(MitsubishidncPPManager.class) : new MitsubishidncPPManager(devId);
			}
		} else {
			// When no manager is configured, the lowercased protocol picks the manager;
			// "magazzino" and "siemens" share one class, and "irc5" is recognized only in this
			// branch.
			String protocol = WebLoggerRegistry.get(XcfgService.class).getDevice(devId).getProtocol().toLowerCase();
			switch (protocol) {
				case "magazzino":
				case "siemens":
					return new SiemensPPManager(devId);

				case "heidenhain":
					return new HeidenhainPPManager(devId);

				case "heidenhaindnc":
					return new HeidenhaindncPPManager(devId);

				case "focas":
					return new FocasPPManager(devId);

				case "fanuc":
					return new FanucPPManager(devId);

				case "meldas":
					return new MeldasPPManager(devId);

				case "opc":
					return new OpcPPManager(devId);

				case "irc5":
					return new Irc5PPManager(devId);
					
				case "mitsubishidnc":
					return new MitsubishidncPPManager(devId);
			}
		}
		
		// Reached for any unrecognized type or protocol, so callers must handle a null manager.
		return null;
	}
	
}

package com.dranomex.weblogger.protocol.meldas.protocolcontroller;

import com.dranomex.weblogger.protocol.meldas.schema.xmod.MeldasVariable;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class manager of http messages to/from the Meldas service
 * 
 * @deprecated the use of this class is deprecated. Use of new classes {@link MeldasPPManager} and {@link MeldasProtocolController}. To send simple requests use {@link MeldasRequests} class
 *
 */
@Deprecated
public class MeldasMessageManager {
	
	private static final Logger logger = LoggerFactory.getLogger(MeldasMessageManager.class);
	
	/**
	 * http client used for message sent/receive
	 */
	private CloseableHttpClient httpclient;
	
	/**
	 * CNC string host address. Defined into the constructor
	 */
    private String host = null;
    
    /**
     * CNC type string. Defined into the constructor
     */
    private String cncVersion = null;
    
    /**
     * port of the CNC. Defined into the constructor
     */
    private int port = 683;
    
    /**
     * http request config
     */
    private RequestConfig requestConfig;
    
    /**
     * flag used to avoid to log always the same error while checking the isConnected status
     */
    private Boolean sendIsConnectRequestLogged;
    
    /**
     * flag used to avoid to log always the same error while checking the connection status
     */
    private Boolean sendConnectRequestLogged;
    
    /**
     * Constructors, that define the host string, the port and the CNC type. Also initialize the request config property
     * @param host host string of the CNC
     * @param port port
     * @param cncVersion type of the cnc
     */
    public MeldasMessageManager(String host, int port, String cncVersion){
    	// The pool allows at most two connections in total and per route, so no more than two
    	// requests run at once on this manager; further calls wait for a free connection.
    	PoolingHttpClientConnectionManager pool = new PoolingHttpClientConnectionManager();
		pool.setDefaultMaxPerRoute(2);
		pool.setMaxTotal(2);
		httpclient = HttpClients.custom().setConnectionManager(pool).build();
		 // Only the socket timeout is set: a reply that stalls for more than 2 s (2*1000 ms)
		 // throws, and each send method catches that and reports failure.
		 this.requestConfig = RequestConfig.custom()
                 .setSocketTimeout(2*1000)
                 .build();	
    	this.host = host;
    	this.port = port;
    	this.cncVersion = cncVersion;
    	this.sendIsConnectRequestLogged = false;
    	this.sendConnectRequestLogged = false;
    }
    
    /**
     * sends the message for the connection to the CNC. 
     * @return true if connected, false otherwise
     */
    public boolean sendConnectRequest() {
		CloseableHttpResponse httpResponse = null;
		try {
			// Requests always go to the local service on port 6668. The CNC host and port travel
			// as query parameters, cncType is the numeric code from getCncVersion, and nccontrol
			// is fixed to 1 here.
			URL url = new URL("http://localhost:6668/api/machine/connect?host="+this.host+"&port="+port+"&cncType="			+ getCncVersion(cncVersion)
					+ "&nccontrol="+1);

			HttpGet httpGet = new HttpGet(url.toString());
			httpGet.setConfig(requestConfig);
			httpResponse = httpclient.execute(httpGet);
			HttpEntity entity = httpResponse.getEntity();
			// A non-200 reply returns false without logging and leaves sendConnectRequestLogged
			// unchanged.
			if(httpResponse.getStatusLine().getStatusCode() != 200)
				return false;
				
			BufferedReader in = new BufferedReader(new InputStreamReader(entity.getContent()));
			String inputLine;
			StringBuffer response = new StringBuffer();
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			in.close();
			// Body lines are joined with no separator, so the JSON reply must not depend on line
			// breaks.
			JsonElement jsonElement = new JsonParser().parse(response.toString());
			// A reply without "status" makes get() return null and getAsInt() throw; the catch
			// turns that into false. Status 0 means success, and any other value means failure.
			int returnStatus = jsonElement.getAsJsonObject().get("status").getAsInt();
			// Cleared only after a well-formed reply, so the next failure after a good exchange is
			// logged again.
			sendConnectRequestLogged = false;
			if(returnStatus == 0)
				return true;
			else
				return false;
		} catch (Exception e) {
			// Only the first failure in a row is logged, so polling a dead service does not flood
			// the log.
			if(!sendConnectRequestLogged){
				logger.error(e.getMessage());
				sendConnectRequestLogged = true;				
			}
			// Every error ends here as plain false. The caller cannot tell a refused connection
			// from a malformed reply.
			return false;
		} finally {
			HttpClientUtils.closeQuietly(httpResponse);
		}
	}
    
    /**
     * sends a request to check if the connection with the CNC is online or not
     * @return true if is connected, false otherwise
     */
    public boolean sendIsConnectedRequest(){
    	CloseableHttpResponse httpResponse = null;
		try {
			// Only the host identifies the machine for this endpoint; port and nccontrol are not
			// sent.
			URL url = new URL("http://localhost:6668/api/machine/isconnected?host="+this.host);
			HttpGet httpGet = new HttpGet(url.toString());
			httpGet.setConfig(requestConfig);
			httpResponse = httpclient.execute(httpGet);
			HttpEntity entity = httpResponse.getEntity();
			if(httpResponse.getStatusLine().getStatusCode() != 200)
				return false;
			BufferedReader in = new BufferedReader(new InputStreamReader(entity.getContent()));
			String inputLine;
			StringBuffer response = new StringBuffer();
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			in.close();
			JsonElement jsonElement = new JsonParser().parse(response.toString());
			int returnStatus = jsonElement.getAsJsonObject().get("status").getAsInt();
			sendIsConnectRequestLogged = false;
			if(returnStatus == 0) {
				return true;
			}
			else
				return false;
		} catch (Exception e) {
			if(!sendIsConnectRequestLogged) {
				logger.error(e.getMessage());
				sendIsConnectRequestLogged = true;
			}
			return false;
		} finally {
			HttpClientUtils.closeQuietly(httpResponse);
		}
    }
    
    /**
     * sends a request to disconnect the service from the CNC control
     * @return true on success, false otherwise
     */
    public boolean sendDisconnectRequest(){
    	CloseableHttpResponse httpResponse = null;
		try {
			URL url = new URL("http://localhost:6668/api/machine/disconnect?host="+this.host);
			HttpGet httpGet = new HttpGet(url.toString());
			httpGet.setConfig(requestConfig);
			httpResponse = httpclient.execute(httpGet);
			HttpEntity entity = httpResponse.getEntity();
			if(httpResponse.getStatusLine().getStatusCode() != 200)
				return false;
			BufferedReader in = new BufferedReader(new InputStreamReader(entity.getContent()));
			String inputLine;
			StringBuffer response = new StringBuffer();
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			in.close();
			JsonElement jsonElement = new JsonParser().parse(response.toString());
			int returnStatus = jsonElement.getAsJsonObject().get("status").getAsInt();
			if(returnStatus == 0){
				return true;
			}
			else
				return false;
		} catch (Exception e) {
			// Unlike the connect checks, every disconnect failure is logged.
			logger.error(e.getMessage());
			return false;
		} finally {
			HttpClientUtils.closeQuietly(httpResponse);
		}
		
    }
    
    /**
     * sends a request to upload the file at specified 'localpath' argumet to the destination 'destpath' argument
     * @param localpath
     * @param destpath
     * @param nccontrol client control number
     * @return true if upload was success, false otherwise
     */
    public boolean sendUploadFileRequest(String localpath, String destpath, int nccontrol) {
		CloseableHttpResponse httpResponse = null;
		try {
			// param0 is the copy source and param1 the destination, so this sends the local file
			// to the CNC path.
			URL url = new URL("http://localhost:6668/api/machine/copyfile?host="+host+"&port="+port+"&param0="+encodeParam(localpath)+"&param1="+encodeParam(destpath)+"&nccontrol="+nccontrol);
			HttpGet httpGet = new HttpGet(url.toString());
			httpGet.setConfig(requestConfig);
			httpResponse = httpclient.execute(httpGet);
			HttpEntity entity = httpResponse.getEntity();
			if(httpResponse.getStatusLine().getStatusCode() != 200)
				return false;
			BufferedReader in = new BufferedReader(new InputStreamReader(entity.getContent()));
			String inputLine;
			StringBuffer response = new StringBuffer();
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			in.close();
			JsonElement jsonElement = new JsonParser().parse(response.toString());
			int returnStatus = jsonElement.getAsJsonObject().get("status").getAsInt();
			if(returnStatus == 0)
				return true;
			else
				return false;
		} catch (Exception e) {
			logger.error(e.getMessage());
			return false;
		} finally {
			HttpClientUtils.closeQuietly(httpResponse);
		}
	}
    
    /**
     * sends a request to download the file at specified 'destpath' argumet to the local 'localpath' argument
     * @param localpath
     * @param destpath
     * @param nccontrol client control number
     * @return true if download was success, false otherwise
     */
    public boolean sendDownloadFileRequest(String localpath, String destpath, int nccontrol) {
		CloseableHttpResponse httpResponse = null;
		try {
			// Same copyfile endpoint as upload with the arguments swapped: the CNC path is the
			// source (param0) and the local path the destination (param1).
			URL url = new URL("http://localhost:6668/api/machine/copyfile?host="+host+"&port="+port+"&param0="+encodeParam(destpath)+"&param1="+encodeParam(localpath)+"&nccontrol="+nccontrol);
			HttpGet httpGet = new HttpGet(url.toString());
			httpGet.setConfig(requestConfig);
			httpResponse = httpclient.execute(httpGet);
			HttpEntity entity = httpResponse.getEntity();
			if(httpResponse.getStatusLine().getStatusCode() != 200)
				return false;
			BufferedReader in = new BufferedReader(new InputStreamReader(entity.getContent()));
			String inputLine;
			StringBuffer response = new StringBuffer();
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			in.close();
			JsonElement jsonElement = new JsonParser().parse(response.toString());
			int returnStatus = jsonElement.getAsJsonObject().get("status").getAsInt();
			if(returnStatus == 0)
				return true;
			else
				return false;
		} catch (Exception e) {
			logger.error(e.getMessage());
			return false;
		} finally {
			HttpClientUtils.closeQuietly(httpResponse);
		}
	}
    
    /**
     * sends a request to list the path 'path'. 
     * Returning values are not returned as JsonArray, instead is a String. Example of a response with a path like "M01:\PRG\USER" :
     * <code> 
     *  <br>3084	2010/07/13 15:31:12</br>
     *  <br>5670	2010/07/13 15:32:46</br>
     * </code>
     * @param path path to be listed
     * @param nccontrol nccontrol of the requests
     * @return the list of the files
     */
    public String sendListDirRequest(String path, int nccontrol) {
		URL url;
		CloseableHttpResponse httpResponse = null;
		try {
			url = new URL("http://localhost:6668/api/machine/listdir?host="+this.host+"&port="+port+"&param0="+encodeParam(path)+"&nccontrol="+nccontrol);
			HttpGet httpGet = new HttpGet(url.toString());
			httpGet.setConfig(requestConfig);
			httpResponse = httpclient.execute(httpGet);
			HttpEntity entity = httpResponse.getEntity();
			if(httpResponse.getStatusLine().getStatusCode() != 200)
				return null;

			BufferedReader in = new BufferedReader(new InputStreamReader(entity.getContent()));
			String inputLine;
			StringBuffer response = new StringBuffer();
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			in.close();
			JsonElement jsonElement = new JsonParser().parse(response.toString());
			// On status 0 the listing is taken from "result", which must be a JSON string. Any
			// other shape throws and yields null.
			int returnStatus = jsonElement.getAsJsonObject().get("status").getAsInt();
			if(returnStatus == 0)
				return jsonElement.getAsJsonObject().get("result").getAsString();
			else
				return null;
		} catch (Exception e) {
			logger.error(e.getMessage());
			return null;
		} finally {
			HttpClientUtils.closeQuietly(httpResponse);
		}
    }
    
    
    /**
     * sends a request to delete the path 'pathToDelete'
     * @param pathToDelete path to be deleted
     * @param nccontrol nccontrol of the requests
     * @return true on success, false otherwise
     */
    public boolean sendDeleteRequest(String pathToDelete, int nccontrol) {
		URL url;
		CloseableHttpResponse httpResponse = null;
		try {
			url = new URL("http://localhost:6668/api/machine/delete?host="+this.host+"&port="+port+"&param0="+encodeParam(pathToDelete)+"&nccontrol="+nccontrol);
			HttpGet httpGet = new HttpGet(url.toString());
			httpGet.setConfig(requestConfig);
			httpResponse = httpclient.execute(httpGet);
			HttpEntity entity = httpResponse.getEntity();
			if(httpResponse.getStatusLine().getStatusCode() != 200)
				return false;

			BufferedReader in = new BufferedReader(new InputStreamReader(entity.getContent()));
			String inputLine;
			StringBuffer response = new StringBuffer();
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			in.close();
			JsonElement jsonElement = new JsonParser().parse(response.toString());
			int returnStatus = jsonElement.getAsJsonObject().get("status").getAsInt();
			if(returnStatus == 0) {
				return true;
			}
			else
				return false;
		} catch (Exception e) {
			logger.error(e.getMessage());
			return false;
		} finally {
			HttpClientUtils.closeQuietly(httpResponse);
		}
    }
    
    /**
     * generic method to send a simple Http get request to the external service for the Meldas CNC (meldas -> weblogger)
     * @param mitsuVar variable defining the endpoint, the nccontrol and the optional parameters of the request
     * @return the result of the request, null on failure
     */
    public Object sendHttpGetRequest(MeldasVariable mitsuVar){
    	URL url;
    	CloseableHttpResponse httpResponse = null;
		try {
						
			StringBuilder urlBuilder = new StringBuilder();
			// The endpoint is appended directly after the port, so it must begin with "/".
			urlBuilder.append("http://localhost:6668"+mitsuVar.getEndpoint());
			urlBuilder.append("?host="+host);
			urlBuilder.append("&port="+port);
			urlBuilder.append("&nccontrol="+mitsuVar.getNccontrol());
			// Each param is added only when non-null and non-empty, in the order 0 to 4. A skipped
			// param leaves no placeholder, so param2 can be sent without param1.
			if(!StringUtils.isEmpty(mitsuVar.getParam0()))
				urlBuilder.append("&param0="+encodeParam(mitsuVar.getParam0()));
			if(!StringUtils.isEmpty(mitsuVar.getParam1()))
				urlBuilder.append("&param1="+encodeParam(mitsuVar.getParam1()));
			if(!StringUtils.isEmpty(mitsuVar.getParam2()))
				urlBuilder.append("&param2="+encodeParam(mitsuVar.getParam2()));
			if(!StringUtils.isEmpty(mitsuVar.getParam3()))
				urlBuilder.append("&param3="+encodeParam(mitsuVar.getParam3()));
			if(!StringUtils.isEmpty(mitsuVar.getParam4()))
				urlBuilder.append("&param4="+encodeParam(mitsuVar.getParam4()));

			url = new URL(urlBuilder.toString());

			HttpGet httpGet = new HttpGet(url.toString());
			httpGet.setConfig(requestConfig);
			httpResponse = httpclient.execute(httpGet);
			HttpEntity entity = httpResponse.getEntity();
			if(httpResponse.getStatusLine().getStatusCode() != 200)
				return null;

			BufferedReader in = new BufferedReader(new InputStreamReader(entity.getContent()));
			String inputLine;
			StringBuffer response = new StringBuffer();
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			in.close();
			JsonElement jsonElement = new JsonParser().parse(response.toString());
			int returnStatus = jsonElement.getAsJsonObject().get("status").getAsInt();
			if(returnStatus == 0){
				// Although the return type is Object, the only values returned are this String or
				// null.
				return jsonElement.getAsJsonObject().get("result").getAsString();
			}
			else
				return null;
		} catch (Exception e) {
			logger.error(e.getMessage());
			return null;
		} finally {
			HttpClientUtils.closeQuietly(httpResponse);
		}
		
	}
    
    private static String encodeParam(String value) throws UnsupportedEncodingException {
    	return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }
    
    /**
     * Maps a CNC type name to the numeric cncType sent on connect. Matching ignores case, e.g.
     * "meldas700l" gives 5. A null, empty or unknown name gives 9, the same code as MELDAS800M.
     */
    public static int getCncVersion(String version) {
    	int cncType = 9;
		if (!StringUtils.isEmpty(version)) {
			switch (version.toUpperCase()) {
			case "MELDASMAGIC":
				cncType = 0;
				break;
			case "MELDASMAGIC64":
				cncType = 1;
				break;
			case "MELDAS600L":
				cncType = 2;
				break;
			case "MELDAS600M":
				cncType = 3;
				break;
			case "MELDASC6C64":
				cncType = 4;
				break;
			case "MELDAS700L":
				cncType = 5;
				break;
			case "MELDAS700M":
				cncType = 6;
				break;
			case "MELDASC70":
				cncType = 7;
				break;
			case "MELDAS800L":
				cncType = 8;
				break;
			case "MELDAS800M":
				cncType = 9;
				break;
			default:
				cncType = 9;
				break;
			}
		}
		return cncType;
	}
    
}

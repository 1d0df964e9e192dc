/*
 * Builds and sends HTTP GET requests to a Mecmatica driver service and converts the replies to
 * Java values. The constructor fixes the base URL from IP, port and CNC type. tokenRequest must
 * succeed first, because makeReadRequest substitutes the stored token into each variable's URL
 * template. The client is created lazily and reset by close, and read replies are memoised per
 * final URL in a map that lasts until cleanCache.
 */
package com.dranomex.weblogger.protocol.mecmatica.protocolcontroller;

import com.dranomex.weblogger.protocol.mecmatica.schema.xmod.MecmaticaVariable;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MecmaticaUtils {

	private static final Logger logger = LoggerFactory.getLogger(MecmaticaUtils.class);

	/**
	 * Each instance has its own client. close() drops it, and the next request builds a new one.
	 */
	private CloseableHttpClient httpclient = null;
	/**
	 * Holds only the most recent response, so that close can release it.
	 */
	private CloseableHttpResponse response = null;

	private Map<String, String> cache = null;
	
	//Contiene il token fisso ottenuto tramite l'handshake tra ethernet
	private String token = null;
	private String endpoint = null;
	private String username = null;
	private String password = null;

	//static data
	private static String GET_TOKEN_ENDPOINT = "/rest/gettoken";
	private static String tokenPlaceholder = "$TOKEN$";
	private static String M800NcPlaceholder = "$NC$";
	private static String destIpPlaceholder = "$IP$";


	public MecmaticaUtils(String ip, Integer port, MecmaticaType type, String username, String password) {
		endpoint = "http://" + ip + ":" + port;
		switch(type) {
		case FANUC:
			endpoint += "/DRIVER_MES_FANUC";break;
		case M700:
			endpoint += "/DRIVER_MES";break;
		case M800:
			endpoint += "/DRIVER_CITIZEN_M800";break;
		}
		this.username = username;
		this.password = password;
		this.cache = new HashMap<>();
	}

	public void cleanCache() {
		cache.clear();
	}

	public void initClient() throws Exception{
		// Connecting and waiting for a pooled connection each time out after 10 seconds, and
		// reading after 15, so a silent device cannot block a poll indefinitely.
		RequestConfig requestConfig = RequestConfig.custom()
				.setConnectTimeout(10000).setConnectionRequestTimeout(10000).setSocketTimeout(15000)
				.build();
		httpclient = HttpClients.custom().setDefaultRequestConfig(requestConfig).build();
	}

	/**
	 * Effettua la richiesta d token al device
	 * @throws Exception
	 */
	public void tokenRequest() throws Exception {
		if(httpclient == null)
			initClient();

		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(endpoint);
		urlBuilder.append(GET_TOKEN_ENDPOINT);
		// The credentials travel as path segments: /rest/gettoken/{username}/{password}.
		urlBuilder.append("/" + username + "/" + password);

		logger.debug("Sending token request to endpoint " + endpoint + GET_TOKEN_ENDPOINT);
		HttpGet request = new HttpGet(urlBuilder.toString());
		request.setHeader("Content-Type", ContentType.APPLICATION_JSON.getMimeType());

		response = httpclient.execute(request);
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			this.token =  EntityUtils.toString(response.getEntity());
			//Per qualche motivo leggendo il token, questo viene restituito racchiuso da apici (mh)
			//quindi le rimuovo
			this.token = this.token.replace("\"","");
			System.out.println("TOKEN received");
			return;
		}

		// Consuming the body lets the pooled connection be reused even though the request failed.
		EntityUtils.consumeQuietly(response.getEntity());
		throw new Exception("Impossible to gain token from mecmatica device");
	}

	/**
	 * Returns null on a non-200 status or on error. Only an error also closes the client.
	 */
	private String httpGetRequest(String url) {
		try {
			if(httpclient == null)
				initClient();

			HttpGet request = new HttpGet(url);
			request.setHeader("Content-Type", ContentType.APPLICATION_JSON.getMimeType());

			response = httpclient.execute(request);
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(response.getEntity());
			}
			EntityUtils.consumeQuietly(response.getEntity());
		}
		catch(Exception e) {
			logger.error(e.getMessage());
			// Dropping the client after an exception means the next request rebuilds it through
			// initClient.
			close();
		}
		return null;
	}

	public void close() {
		try { if(response != null) response.close(); } catch(Exception e) { logger.error(e.getMessage());}
		try { if(httpclient != null) httpclient.close(); } catch(Exception e) { logger.error(e.getMessage());}
		response = null;
		httpclient = null;
	}

	public Object makeReadRequest(MecmaticaVariable mecmaticaVar, String destIp) {
		StringBuilder urlBuilder = new StringBuilder();
		
		try {
			//TODO Capire se ha senso cachare i risultati delle richieste, controllando che siano diverse dalle precedenti
			urlBuilder.append(endpoint + mecmaticaVar.getEndpoint());
			String url = urlBuilder.toString();

			//replace token
			url = url.replace(tokenPlaceholder, token);

			//replace nc (m800 algo)
			url = url.replace(M800NcPlaceholder, String.valueOf(mecmaticaVar.getPath()));
			url = url.replace(destIpPlaceholder, destIp);

			// An empty param leaves its $PARAMn$ placeholder in the URL as literal text. For
			// example, the template /read/$TOKEN$/$PARAM0$ with token abc and param0 X becomes
			// endpoint + /read/abc/X.
			if(!StringUtils.isEmpty(mecmaticaVar.getParam0()))
				url = url.replace("$PARAM0$", mecmaticaVar.getParam0());

			if(!StringUtils.isEmpty(mecmaticaVar.getParam1()))
				url = url.replace("$PARAM1$", mecmaticaVar.getParam1());

			if(!StringUtils.isEmpty(mecmaticaVar.getParam2()))
				url = url.replace("$PARAM2$", mecmaticaVar.getParam2());

			if(!StringUtils.isEmpty(mecmaticaVar.getParam3()))
				url = url.replace("$PARAM3$", mecmaticaVar.getParam3());

			if(!StringUtils.isEmpty(mecmaticaVar.getParam4()))
				url = url.replace("$PARAM4$", mecmaticaVar.getParam4());


			String response = null;
			// The key is the fully substituted URL, so variables with identical URLs share one
			// request per cache lifetime. A null reply is stored as well and returned from the
			// cache until cleanCache.
			if(cache.containsKey(url))
				response = cache.get(url);
			else {
				response = httpGetRequest(url);
				cache.put(url, response);
			}

			// BOOLEAN and STRING expect a JSON object with a Result member, while NUMERIC expects
			// the raw body to be a decimal integer. Any parse failure is logged and yields null.
			switch(mecmaticaVar.getReturnDataType()) {
			case BOOLEAN:
				JsonElement json = new JsonParser().parse(response);
				if(json != null)
					return json.getAsJsonObject().get("Result").getAsBoolean();
				else
					return Boolean.parseBoolean(response);
			case NUMERIC:
				return Integer.parseInt(response);
			case STRING:
				json = new JsonParser().parse(response);
				if(json != null)
					return json.getAsJsonObject().get("Result").getAsString();
					else return response;
			}

		}
		catch (Exception e) { logger.error(e.getMessage());}

		return null;
	}

}

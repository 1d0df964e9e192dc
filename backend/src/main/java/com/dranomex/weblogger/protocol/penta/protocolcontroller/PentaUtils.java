/*
 * Performs HTTP GET requests against one device endpoint and caches each response body by full
 * URL. makeReadRequest builds the URL and returns a cached body when present; otherwise it calls
 * httpGetRequest, which creates the client on first use. Any request failure closes and nulls the
 * client and the last response, so the next request builds a new client. The client, last response
 * and cache are plain fields with no synchronization.
 */
package com.dranomex.weblogger.protocol.penta.protocolcontroller;

import com.dranomex.weblogger.protocol.penta.schema.xmod.PentaVariable;

import java.util.HashMap;
import java.util.Map;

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

public class PentaUtils {
	private static final Logger logger = LoggerFactory.getLogger(PentaUtils.class); 
	
	/** Client for making requests */
	private CloseableHttpClient httpclient = null;
	
	/** Client response */
	private CloseableHttpResponse response = null;
	
	/** Simple response cache for multiple variables from same endpoint */
	private Map<String, String> cache = null;
	
	/** Penta device endpoint */
	private String endpoint = null;
	
	/**
	 * Constructor
	 * 
	 * @param endpoint Penta device endpoint
	 * 
	 */
	public PentaUtils(String endpoint) {
		this.endpoint = endpoint;
		this.cache = new HashMap<String, String>();
	}
	
	/**
	 * Clean request cache
	 */
	public void cleanCache() {
		cache.clear();
	}
	
	/**
	 * Inizializza il client HTTP che verrà usato per fare le richieste
	 * 
	 * @throws Exception
	 */
	public void initClient() throws Exception {		
		// Allows up to 1.5 s to connect, 3 s to get a pooled connection and 15 s of inactivity
		// while reading.
		RequestConfig requestConfig = RequestConfig.custom()
				.setConnectTimeout(1500)
				.setConnectionRequestTimeout(3000)
				.setSocketTimeout(15000)
				.build();
		httpclient = HttpClients.custom().setDefaultRequestConfig(requestConfig).build();		
	}
	
	/**
	 * Effettua una richiesta HTTP GET al sistema
	 * 
	 * @return Risposta della richiesta o null in caso di errore
	 */
	private String httpGetRequest(String url) {
		try {
			if(httpclient == null) initClient();		
			HttpGet request = new HttpGet(url);
			request.setHeader("Content-Type", ContentType.APPLICATION_JSON.getMimeType());		
			// Only the latest response is held in the field, and close releases only that one.
			response = httpclient.execute(request);		
			// A non-200 status returns null without reading the body.
			if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) return null;
			return EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			logger.error(e.getMessage());
			// Resets the client so the null check above creates a new one on the next call.
			close();
			return null;
		}		
	}
	
	/**
	 * Chiude la connessione all'endpoint
	 */
	public void close() {
		try { 
			if(response != null) response.close(); 
		} catch (Exception e) { 
			logger.error(e.getMessage());
		}
		try {
			if(httpclient != null) httpclient.close();
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		response = null;
		httpclient = null;
	}
	
	/**
	 * Fa una richiesta di lettura per un'url specifica
	 * 
	 * @param pentaVar Variable to read
	 * 
	 * @return Risposta della richiesta (eventualmente dalla cache) o null in caso di errore
	 */
	public String makeReadRequest(PentaVariable pentaVar) {
		StringBuilder urlBuilder = new StringBuilder();
		try {
			urlBuilder.append("http://" + this.endpoint + pentaVar.getEndpoint());
			String response = null;
			if(cache.containsKey(urlBuilder.toString())) {
				response = cache.get(urlBuilder.toString());
			} else {
				response = httpGetRequest(urlBuilder.toString());
				// Null responses are stored too, and containsKey is true for them, so a failed URL
				// is not retried until cleanCache runs.
				cache.put(urlBuilder.toString(), response);
			}
			return response;
		} catch(Exception e) {
			logger.error(e.getMessage());
			return null;
		}
	}
	
	
}

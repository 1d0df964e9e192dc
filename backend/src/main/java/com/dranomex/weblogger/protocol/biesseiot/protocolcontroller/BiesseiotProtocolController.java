/*
 * Reads values from a Biesse IoT device over HTTP, using host and port from the device
 * configuration. Each variable names an endpoint and a method. GET variables are fetched one
 * request at a time. POST variables share one cached array of statistics objects. That array is
 * fetched once per cycle, when a variable whose tag is Descr is met while the cache is empty.
 * cleanup empties the cache so the next cycle fetches it again. A POST variable listed before its
 * Descr variable gets null when the cache is empty. All requests go through a single pooled
 * connection with a 1 s socket timeout.
 */
package com.dranomex.weblogger.protocol.biesseiot.protocolcontroller;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.biesseiot.schema.xmod.BiesseiotVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BiesseiotProtocolController extends ProtocolController {
	private static final Logger logger = LoggerFactory.getLogger(BiesseiotProtocolController.class);

	private CloseableHttpClient httpclient;
	private RequestConfig requestConfig;
	/**
	 * Cached statistics objects in reverse response order, so index 0 is the last element the
	 * device sent; null before the first fetch and after cleanup.
	 */
	private List<JsonObject> elementiStatistica=null;
	private String host=null;
	private int port;
	/**
	 * Length of the statistics window in seconds, default 120. Being static, it is shared by all
	 * instances and overwritten by each constructor that finds the property.
	 */
	private static int interval=120;
	private static PropertiesConfiguration propConfig;
	
	public BiesseiotProtocolController(Port portSettings, Device device,
			int requestDelay) {
		super(portSettings, device, requestDelay);

		host=device.getConfig().getIpAddress();
		port=device.getConfig().getPort();

		PoolingHttpClientConnectionManager pool=new PoolingHttpClientConnectionManager();

		// One connection per route and in total, so every response must be consumed or closed
		// before the next request can get a connection.
		pool.setDefaultMaxPerRoute(1);
		pool.setMaxTotal(1);

		httpclient = HttpClients.custom().setConnectionManager(pool)
				.build();

		requestConfig = RequestConfig.custom().setSocketTimeout(1000).build();

		// cerco la proprieta di intervallo di richiesta nel file propertis per recuperare un eventuale
		// override del valore di default.
        propConfig=WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties");
        // getKeys with a prefix returns every key that starts with it; only the first key found is
        // read as the interval.
        Iterator<String> keys=propConfig.getKeys("INTERVAL_REQUEST_BIESSE_POLLER_IN_SECONDS");
        if(keys!=null && keys.hasNext())
        {
        	//si puo' accedere perche' esiste almeno un elemento
        	interval=propConfig.getInt(keys.next());
        }
		
	}

	@Override
	public void init() throws ProtocolInitException {
		try {
			logger.debug("Inizializzazione comunicazione biesseiot device");
			// isReachable waits up to 1000 ms. An unknown host name throws instead and ends up in
			// the catch below.
			boolean reachable=InetAddress.getByName(host).isReachable(1000);
			if(!reachable) {
				// This exception is thrown inside the try, so the catch logs it and wraps it in a
				// second ProtocolInitException.
				throw new ProtocolInitException("Not Reachable!");
			}

		} catch (Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}		
	}

	@Override
	public void cleanup() {
		// Clearing the cache makes the next Descr POST variable trigger a new fetch.
		elementiStatistica=null;
		logger.debug("cleanup");
	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead)
			throws IOException, InterruptedException {
		logger.debug("readData");
		List<DeviceData> returnData = new ArrayList<DeviceData>(
				variablesToRead.size());

		for (Variable var : variablesToRead) {
			// The cast requires every variable to be a BiesseiotVariable; a method other than GET
			// or POST leaves value null.
			BiesseiotVariable biesseVariable=(BiesseiotVariable)var;
			Object value=null;
			//in base al metodo setto il valore
			if(biesseVariable.getMethod().equals("GET")) {
				//siamo in get
				value=sendHttpGetRequest(biesseVariable);
			} else if(biesseVariable.getMethod().equals("POST")) {
				//siamo in POST
				//se e' il primo messaggio da parsare allora popolo l'array, altrimenti gli array si sono gia' riempiti
				if(biesseVariable.getJsonTagName().equals("Descr") && elementiStatistica==null) {
					//riempio di dati l'array
					fillElementiStatistica(biesseVariable);
				}
				
				// se l'array contiene l'elemento richiesto
				if(elementiStatistica!=null && elementiStatistica.size()>0 && biesseVariable.getJsonArrayId()!=null &&elementiStatistica.size()>Integer.parseInt(biesseVariable.getJsonArrayId())) {
					// The check above keeps the parsed jsonArrayId below the cache size. For
					// example, with 7 cached objects, id "3" picks the fourth cached object, which
					// is the fourth from the end of the response.
					JsonObject jsonObject=elementiStatistica.get(Integer.valueOf(biesseVariable.getJsonArrayId()));
					if(jsonObject!=null && ! jsonObject.isJsonNull()) {
						JsonElement jsonValue=jsonObject.get(biesseVariable.getJsonTagName());
						if(jsonValue!=null && !jsonValue.isJsonNull()) {
							// getAsString turns a number such as Code 24 into "24". A missing or
							// JSON-null tag leaves value null.
							value=jsonValue.getAsString();
						}						
					}


				}
			}
			//ho popolato la variabile "value"
			returnData.add(new DeviceData(var.getVariableId(), new Date(), value));
		}
		// Each variable gets exactly one entry, stamped with the time it was handled, even when
		// its value is null.
		return returnData;
	}
	
	
/**
 * Posts a time window to the variable's endpoint and caches the array named by jsonArrayName.
 * Start is interval seconds before now and Stop is now, so at 10:45:00 with the default 120 the
 * window runs from 10:43:00 to 10:45:00.
 */
public void fillElementiStatistica(BiesseiotVariable biesseVariable) {
	

	StringBuilder urlBuilder=new StringBuilder("http://").append(host).append(":").append(port).append(biesseVariable.getEndpoint());
		URL url=null;
		try {
			 url=new URL(urlBuilder.toString());
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		HttpPost httpPost=new HttpPost(url.toString());
		httpPost.setConfig(requestConfig);
		
		//costruisco la richiesta
		//recupero il tempo corrente
		long currentTimeMillis=System.currentTimeMillis()-(1000*interval);
		// The pattern yields day/month/year with 24-hour time in the JVM default time zone.
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		String start=format.format(new Timestamp(currentTimeMillis));
		String stop=format.format(new Timestamp(System.currentTimeMillis()));
		
		// The request body is assembled as literal text with the Start and Stop fields and Descr
		// set to 1, rather than built through Gson.
		String richiesta="{ \"Start\":\""+start+  "\" \"Stop\": \""+ stop+"\" \"Descr\": \"1\" }   ";
		// Costruisco StringEntity
		StringEntity body=null;
		try {
			 // Without an explicit charset, StringEntity encodes the text as ISO-8859-1.
			 body = new StringEntity(richiesta);
		} catch (UnsupportedEncodingException e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}
		body.setContentType("text/plain");
		httpPost.setEntity(body);
		
		CloseableHttpResponse httpResponse=null;
		try {
			// If the request fails, the method returns early and leaves the cache null, so the
			// next Descr variable tries again.
			httpResponse = httpclient.execute(httpPost);
		} catch (IOException e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			return;
		}
		HttpEntity entity = httpResponse.getEntity();
		String responsestring="";
		if (entity != null) {
			try {
				// The body is decoded as ISO-8859-1. consumeQuietly then drains the entity, which
				// hands the single pooled connection back.
				responsestring=EntityUtils.toString(entity,StandardCharsets.ISO_8859_1);
			} catch (ParseException | IOException e) {
				logger.error(e.getMessage());
				e.printStackTrace();
			}
			EntityUtils.consumeQuietly(entity);
		}
		// Only status 200 is parsed; any other status leaves the cache as it was.
		if(httpResponse.getStatusLine()!=null &&  httpResponse.getStatusLine().getStatusCode()==200){
			Gson jsonResponse=new Gson();
			//parse in automatico
			JsonObject jsonObj=jsonResponse.fromJson(responsestring, JsonObject.class);
			//recupero l'array json in base al nome configurato nella variabile
			JsonElement jsonelement = jsonObj.get(biesseVariable.getJsonArrayName());
			JsonObject[] arrayJson= jsonResponse.fromJson(jsonelement, JsonObject[].class);

			// An empty array leaves the cache null, so a later Descr variable fetches again.
			if(arrayJson.length>0){
				elementiStatistica=new ArrayList<JsonObject>();
				// Filling from the end reverses the order, so an array [a, b, c] becomes the cache
				// [c, b, a].
				for(int i=arrayJson.length-1;i>=0;i--) {
					elementiStatistica.add(arrayJson[i]);
				}			
			}
		} 
}

	/**
	 * Returns the variable's value as a string, or null on a non-200 status, a missing tag or any
	 * exception.
	 */
	public String sendHttpGetRequest(BiesseiotVariable biesseVariable) {
		String requestValue=null;
		CloseableHttpResponse httpResponse=null;
		try {
			StringBuilder urlBuilder=new StringBuilder("http://").append(host).append(":").append(port).append(biesseVariable.getEndpoint());
			URL url=new URL(urlBuilder.toString());
			HttpGet httpGet=new HttpGet(url.toString());
			httpGet.setConfig(requestConfig);
			httpResponse = httpclient.execute(httpGet);
			HttpEntity entity = httpResponse.getEntity();

			// Only a 200 response is parsed; other statuses return null.
			if(httpResponse!=null && httpResponse.getStatusLine()!=null &&  httpResponse.getStatusLine().getStatusCode()==200){
				Gson jsonResponse=new Gson();
				//parse in automatico
				JsonObject jsonObj=jsonResponse.fromJson(new InputStreamReader(entity.getContent()), JsonObject.class);

				JsonElement jsonTagName = jsonObj.get(biesseVariable.getJsonTagName());
				if(jsonTagName!=null && !jsonTagName.isJsonNull()) {
					//se e' array devo cercare al suo interno
					if(biesseVariable.getJsonArrayId()!=null ) {
						String[] fromJson;
						Integer[] fromJsonInt;	
						if(ReturnDataType.STRING.equals(biesseVariable.getReturnDataType())) {
							fromJson = jsonResponse.fromJson(jsonTagName, String[].class);
							requestValue=fromJson[Integer.parseInt(biesseVariable.getJsonArrayId())];

						} else {
							fromJsonInt = jsonResponse.fromJson(jsonTagName, Integer[].class);
							requestValue=String.valueOf(fromJsonInt[Integer.parseInt(biesseVariable.getJsonArrayId())]);

						}
					  
					  
					} else {
						
						//se e' di tipo numeric e' un booleano
						if(ReturnDataType.NUMERIC.equals(biesseVariable.getReturnDataType())) {
							// A NUMERIC value becomes "Si" only for 1; 0, 2 or any other number
							// gives "No".
							int num=jsonTagName.getAsInt();
							requestValue=num==1?"Si":"No";
						} else {
							// Other types use the JSON text with every double quote removed, so a
							// string value loses its surrounding quotes.
							requestValue=jsonTagName.toString().replaceAll("\"", "");
							
						}

					}
				}

				
				
			}
		} catch (Exception e) {
			// Only the message is logged, and the method falls through to return null.
			logger.error(e.getMessage());
		} finally {
			// la risposta va sempre chiusa per liberare l'unica connessione del pool
			if(httpResponse!=null) {
				try {
					httpResponse.close();
				} catch (IOException e) {
					logger.error(e.getMessage());
				}
			}
		}
		return requestValue;
	}	

}

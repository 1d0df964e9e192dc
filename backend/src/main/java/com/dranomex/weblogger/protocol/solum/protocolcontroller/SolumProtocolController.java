/*
 * Reads device variables from HTTP endpoints that return JSON. The constructor normalizes the base
 * URL and builds one HTTP client with fixed timeouts. For each variable, readData sends a GET or
 * POST, and each endpoint is fetched at most once until cleanup, because its raw body is cached by
 * endpoint path in mapEndpointsCalled. parseResponseAndFillMap then walks that body by array index
 * and tag path and stores the element found under the variable id in map. readData turns each
 * stored non-blank, non-object value into a DeviceData.
 */
package com.dranomex.weblogger.protocol.solum.protocolcontroller;

import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.solum.schema.xmod.SolumVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.util.UrlUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SolumProtocolController extends ProtocolController {
	private static final Logger logger = LoggerFactory.getLogger(SolumProtocolController.class);

	private String url = "";
	private String stationCode = "";

	private CloseableHttpClient httpclient;
	private RequestConfig requestConfig;

	/**
	 * Last parsed JSON element for each variable id, filled by parseResponseAndFillMap and read
	 * back by readData; an entry can hold null when the tag was not found.
	 */
	private HashMap<Integer, JsonElement> map;
	// creo una mappa per tenere salvare le risposte degli endpoint cosi da evitare di eseguire più volte lo stesso
	// enpoindpoint poichè cosi facendo ogni request sarebbe sempre uguali e potremmo evitare ripetizioni non necessarie.
	private HashMap<String, String> mapEndpointsCalled;

	private Gson gson = new Gson();

	public SolumProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
		url = device.getConfig().getUrl();

		if (!StringUtils.isBlank(device.getConfig().getServername1())) {
			// The same query suffix is appended to every endpoint built by createEndpoint; it
			// stays empty when no station code is configured.
			stationCode = "?stationCode=" + device.getConfig().getServername1();
		}

		if (!StringUtils.isEmpty(url)) {
			url = !url.startsWith("http") ? ("http://" + url) : url;
			url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
		}

		try {

			requestConfig = RequestConfig.custom()// builder
					.setConnectTimeout(1000)// connection-timeout
					.setConnectionRequestTimeout(10000)// connection request
														// (connection
														// pool)-timeout
					.setSocketTimeout(10000) // read/data-timeout
					.build();

			// TLS setup is used only when the configured URL itself starts with https, since the
			// prefix added above is always plain http.
			if (url.startsWith("https")) {
				// null key store: the JVM default trust store; default hostname verification
				SSLContext sslContext = SSLContextBuilder.create().loadTrustMaterial((KeyStore) null, null)
						.build();
				SSLConnectionSocketFactory connectionFactory = new SSLConnectionSocketFactory(sslContext);

				httpclient = HttpClients.custom().setSSLSocketFactory(connectionFactory)
						.setDefaultRequestConfig(requestConfig).build();
			} else {
				httpclient = HttpClients.custom().setDefaultRequestConfig(requestConfig).build();
			}
		} catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}

		map = new HashMap<>();
		mapEndpointsCalled = new HashMap<>();
	}

	private String createEndpoint(SolumVariable var) {
		return new StringBuilder(url).append(var.getEndpoint()).append(stationCode).toString();
	}

	@Override
	public void init() throws Exception {
		logger.debug("Inizializzazione comunicazione solum device");
		try {
			// Only the host part of the URL is probed, with a one second limit; an unreachable
			// host raises ProtocolInitException.
			boolean reachable = InetAddress.getByName(UrlUtils.getHost(url)).isReachable(1000);

			if (!reachable) {
				throw new ProtocolInitException("Not Reachable!");
			}

			return;
		} catch (Exception e) {
			throw e;
		}
	}

	@Override
	public void cleanup() {
		// Clearing both maps forces the next readData to request every endpoint again instead of
		// reusing cached bodies.
		map.clear();
		mapEndpointsCalled.clear();
		logger.debug("cleanup");
	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		List<DeviceData> returnData = new ArrayList<DeviceData>(variablesToRead.size());

		for (Variable var : variablesToRead) {
			SolumVariable solumVariable = (SolumVariable) var;
			String method = solumVariable.getMethod();

			// A method other than GET or POST sends nothing, and the value is then taken from
			// whatever map already holds for this variable.
			if (method.equals("GET")) {
				sendHttpGETRequest(solumVariable);
			} else if (method.equals("POST")) {
				sendHttpPOSTRequest(solumVariable);
			}

			JsonElement jsonElement = map.get(solumVariable.getVariableId());

			// Null, JSON null, objects and blank strings are skipped, so the returned list can be
			// shorter than variablesToRead.
			if (jsonElement != null && !jsonElement.isJsonNull() && !jsonElement.isJsonObject()
					&& !StringUtils.isBlank(jsonElement.getAsString())) {
				returnData.add(new DeviceData(var.getVariableId(), new Date(), jsonElement.getAsString()));
			}
		}
		return returnData;
	}

	private void parseResponseAndFillMap(CloseableHttpResponse httpResponse, SolumVariable var) {
		String responsestring = "";

		if (httpResponse != null && httpResponse.getStatusLine() != null) {

			// Only a 200 response with a body is cached; any other status leaves responsestring
			// empty unless the endpoint was cached earlier.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();

				if (entity != null) {
					try {
						responsestring = EntityUtils.toString(entity, StandardCharsets.ISO_8859_1);

						// The first body seen for an endpoint wins, so every variable sharing that
						// endpoint is parsed from the same response.
						if (!mapEndpointsCalled.containsKey(var.getEndpoint())) {
							mapEndpointsCalled.put(var.getEndpoint(), responsestring);
						}

						EntityUtils.consumeQuietly(entity);
					} catch (ParseException | IOException e) {
						logger.error(e.getMessage());
						e.printStackTrace();
					}
				}
			}
		}

		// When the caller passed a null response because the endpoint was already cached, the body
		// comes from here.
		if (mapEndpointsCalled.containsKey(var.getEndpoint())) {
			responsestring = mapEndpointsCalled.get(var.getEndpoint());
		}

		if (!StringUtils.isBlank(responsestring)) {
			JsonObject jsonObject = null;

			// A jsonArrayId means the whole body is a JSON array; that index selects the object to
			// search, e.g. 2 picks the third element.
			if (!StringUtils.isBlank(var.getJsonArrayId())) {
				JsonArray jsonArray = gson.fromJson(responsestring, JsonArray.class);
				JsonElement jsonElement = jsonArray.get(Integer.parseInt(var.getJsonArrayId()));
				jsonObject = gson.fromJson(jsonElement, JsonObject.class);
			} else {
				jsonObject = gson.fromJson(responsestring, JsonObject.class);
			}

			if (jsonObject != null && !StringUtils.isBlank(var.getJsonTagName())) {
				JsonElement jsonElement = null;

				if (var.getJsonTagName().contains(".")) {
					// A tag such as data.temp splits into data and temp: data is read from the
					// root, then each later part is read from the object the previous part
					// returned.
					String[] elements = var.getJsonTagName().split("\\.");

					if (elements != null && elements.length > 0) {
						jsonElement = jsonObject.get(elements[0]);

						if (jsonElement != null) {

							for (int i = 1; i < elements.length; i++) {
								jsonObject = gson.fromJson(jsonElement, JsonObject.class);
								jsonElement = jsonObject.get(elements[i]);
							}
						}
					}
				} else {
					logger.error("var.getJsonTagName()=" + var.getJsonTagName());
					logger.error("jsonObject=" + jsonObject);
					jsonElement = jsonObject.get(var.getJsonTagName());
					logger.error("jsonElement=" + jsonElement);
					logger.error("jsonElement.isJsonArray=" + (jsonElement != null && jsonElement.isJsonArray()));

					// For a plain tag whose value is an array, objectArrayId picks one element,
					// e.g. 0 for the first.
					if (jsonElement != null && jsonElement.isJsonArray() && var.getObjectArrayId() != null) {
						JsonArray jsonArray = gson.fromJson(jsonElement, JsonArray.class);
						jsonElement = jsonArray.get(Integer.parseInt(var.getObjectArrayId()));
						logger.error("jsonElement=" + jsonElement);
					}
				}

				// The put runs even when no element was found, replacing any earlier value with
				// null, which readData then skips.
				map.put(var.getVariableId(), jsonElement);
			}
		}

		try {

			if (httpResponse != null) {
				// A response read from the network is closed here after its entity was consumed;
				// cached-path calls pass null and skip this.
				httpResponse.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void sendHttpPOSTRequest(SolumVariable var) {

		try {
			CloseableHttpResponse httpResponse = null;

			// The request is sent only for an endpoint not yet cached; otherwise a null response
			// makes parseResponseAndFillMap reuse the stored body.
			if (!mapEndpointsCalled.containsKey(var.getEndpoint())) {
				URL obj = new URL(createEndpoint(var));

				HttpPost httpPost = new HttpPost(obj.toString());
				httpPost.setConfig(requestConfig);
				httpResponse = httpclient.execute(httpPost);
			}

			parseResponseAndFillMap(httpResponse, var);
		} catch (IOException e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}
	}

	public void sendHttpGETRequest(SolumVariable var) {
		try {
			CloseableHttpResponse httpResponse = null;

			// Same caching rule as the POST path, but here any exception, including JSON errors
			// raised while parsing, is logged and not thrown.
			if (!mapEndpointsCalled.containsKey(var.getEndpoint())) {
				URL obj = new URL(createEndpoint(var));

				HttpGet httpGet = new HttpGet(obj.toString());
				httpGet.setConfig(requestConfig); // setto il timeout
				httpResponse = httpclient.execute(httpGet);
			}

			parseResponseAndFillMap(httpResponse, var);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}
}

/*
 * Reads device variables over HTTP, querying a REST endpoint and turning each answer into one
 * DeviceData value per variable. readData drives each pass: for every RestVariable it sends a GET
 * or POST through sendHttpGETRequest or sendHttpPOSTRequest, and these hand the response to
 * parseResponseAndFillMap. That method caches the raw body per endpoint in mapEndpointsCalled and
 * stores the selected JSON element or XML element list per variable id. readData then reads those
 * maps back and builds its result. The caches persist until cleanup clears them, so an endpoint
 * shared by several variables is requested once between cleanups.
 */
package com.dranomex.weblogger.protocol.rest.protocolcontroller;

import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.rest.schema.xmod.RestVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.util.UrlUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.io.IOException;
import java.io.StringReader;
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
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class RestProtocolController extends ProtocolController {

	private static final Logger logger = LoggerFactory.getLogger(RestProtocolController.class);

	/**
	 * Base address with a scheme and no trailing slash after construction; endpoints are appended
	 * to it verbatim.
	 */
	private String url = "";
	/**
	 * Selects JSON or XML handling in both readData and parseResponseAndFillMap through
	 * ExchangeType.getExchangeTypeEnum.
	 */
	private String exchangeFormat = "";

	/**
	 * Stays null if building the SSL context throws, so later requests then fail inside the send
	 * methods' catch blocks.
	 */
	private CloseableHttpClient httpclient;
	private RequestConfig requestConfig;

	/**
	 * Element selected per variable id; the value may be null when the tag path finds nothing.
	 */
	private HashMap<Integer, JsonElement> mapJson;
	/**
	 * Child elements of each variable's parsed XML document, keyed by variable id.
	 */
	private HashMap<Integer, List<Element>> mapXml;
	/**
	 * Raw response body per endpoint string; the first 200 answer stored is kept until cleanup.
	 */
	private HashMap<String, String> mapEndpointsCalled;

	private Gson gson = new Gson();

	public RestProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);

		this.url = device.getConfig().getUrl();
		// The UI stores the exchange format (Json/Xml) of a REST device as its config extension.
		this.exchangeFormat = device.getConfig().getExtension();

		if (!(StringUtils.isEmpty(this.url))) {
			this.url = !this.url.startsWith("http") ? "http://" + this.url : this.url;
			this.url = this.url.endsWith("/") ? this.url.substring(0, this.url.length() - 1) : this.url;
		}

		try {
			// Connect timeout is 1 s, while waiting for a pooled connection and for socket data
			// may take up to 10 s each.
			this.requestConfig = RequestConfig.custom().setConnectTimeout(1000).setConnectionRequestTimeout(10000)
					.setSocketTimeout(10000).build();

			if (this.url.startsWith("https")) {
				// null key store: the JVM default trust store; default hostname verification
				SSLContext sslContext = SSLContextBuilder.create()
						.loadTrustMaterial((KeyStore) null, null)
						.build();

				SSLConnectionSocketFactory connectionFactory = new SSLConnectionSocketFactory(sslContext);

				this.httpclient = HttpClients.custom()
						.setSSLSocketFactory(connectionFactory)
						.setDefaultRequestConfig(this.requestConfig)
						.build();
			} else {
				this.httpclient = HttpClients.custom()
						.setDefaultRequestConfig(this.requestConfig)
						.build();
			}

		} catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
			// The error is only logged, so construction still succeeds with httpclient left null.
			logger.error(e.getMessage());
			e.printStackTrace();
		}

		this.mapJson = new HashMap<>();
		this.mapXml = new HashMap<>();
		this.mapEndpointsCalled = new HashMap<>();
	}

	private String createEndpoint(RestVariable var) {
		String call = new StringBuilder(this.url).append(var.getEndpoint()).toString();
		logger.debug("call=" + call);
		return call;
	}

	/**
	 * Checks reachability of the host taken from the URL with a 1 s isReachable probe. Any
	 * failure, including an unresolvable host, is logged and rethrown to the caller.
	 */
	@Override
	public void init() throws Exception {
		logger.debug("Inizializzazione comunicazione rest device");
		try {
			logger.debug("isreachable=" + UrlUtils.getHost(this.url));
			boolean reachable = InetAddress.getByName(UrlUtils.getHost(this.url)).isReachable(1000);
			logger.debug("reachable=" + reachable);
			if (!reachable)
				throw new ProtocolInitException("Not Reachable!");
		} catch (Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			throw e;
		}
	}

	/**
	 * Empties every cache, so the next readData sends fresh requests instead of reusing earlier
	 * bodies and elements.
	 */
	@Override
	public void cleanup() {
		this.mapJson.clear();
		this.mapXml.clear();
		this.mapEndpointsCalled.clear();
		logger.debug("cleanup");
	}

	/**
	 * Variables must be RestVariable instances, or the cast throws ClassCastException. A method
	 * other than GET or POST sends nothing, and the variable then reads whatever the maps still
	 * hold for its id.
	 */
	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {

		logger.debug("variablesToRead.size()=" + variablesToRead.size());
		List<DeviceData> returnData = new ArrayList<>(variablesToRead.size());

		for (Variable var : variablesToRead) {

			RestVariable restVariable = (RestVariable) var;
			String method = restVariable.getMethod();

			if (method.equals("GET"))
				sendHttpGETRequest(restVariable);
			else if (method.equals("POST"))
				sendHttpPOSTRequest(restVariable);
			
			switch (ExchangeType.getExchangeTypeEnum(this.exchangeFormat)) {
			case JSON:
				JsonElement jsonElement = mapJson.get(restVariable.getVariableId());
				// only a plain value, or an array of just one, reads as a string: others are skipped
				if (jsonElement != null && (jsonElement.isJsonPrimitive() || jsonElement.isJsonArray()
						&& jsonElement.getAsJsonArray().size() == 1 && jsonElement.getAsJsonArray().get(0).isJsonPrimitive())
						&& !StringUtils.isBlank(jsonElement.getAsString())) {
					// For a one-element array, getAsString returns the string of that single
					// element.
					returnData.add(new DeviceData(var.getVariableId(), new Date(), jsonElement.getAsString()));
				}
				break;
			case XML:
				List<Element> listElements = mapXml.get(restVariable.getVariableId());
				if (listElements != null && !StringUtils.isBlank(restVariable.getCommand())) {
					// The variable's command runs as a Groovy script that sees the parsed element
					// list under the name "elements".
					Binding binding = new Binding();
					binding.setVariable("elements", listElements);
					GroovyShell shell = new GroovyShell(binding);
					Object value = null;
					try {
						if (shell != null) {
							value = shell.evaluate(restVariable.getCommand());
						}
					} catch (Exception e) {
						// A script failure turns into a null value, and that null DeviceData is
						// still added below.
						value = null;
					}

					returnData.add(new DeviceData(var.getVariableId(), new Date(), value));
				}
				break;
			default:
				break;
			}

		}

		return returnData;
	}

	/**
	 * Casts each child node to Element and returns null, not an empty list, when the node has no
	 * children. For a Document this yields the root element.
	 */
	public List<Element> getElements(Node currentNode) {
		if (currentNode.hasChildNodes()) {
			NodeList nodelist = currentNode.getChildNodes();
			List<Element> elements = new ArrayList<>();
			for (int i = 0; i < nodelist.getLength(); i++) {
				elements.add((Element) nodelist.item(i));
			}
			return elements;
		}
		return null;
	}

	/**
	 * Reads the body of a fresh response or, when httpResponse is null, the cached body for the
	 * same endpoint. It then fills mapJson or mapXml for this variable and finally closes the
	 * response.
	 */
	private void parseResponseAndFillMap(CloseableHttpResponse httpResponse, RestVariable var) {
		String responsestring = "";
		logger.debug("httpResponse=" + httpResponse);
		// Only status 200 is stored; any other status, with no cached body, leaves responsestring
		// empty and both maps untouched.
		if (httpResponse != null && httpResponse.getStatusLine() != null
				&& httpResponse.getStatusLine().getStatusCode() == 200) {

			logger.debug("httpResponse.getStatusLine().getStatusCode()=" + httpResponse.getStatusLine().getStatusCode());

			HttpEntity entity = httpResponse.getEntity();

			if (entity != null) {
				try {
					// The body is decoded as ISO-8859-1 whatever charset the response declares.
					responsestring = EntityUtils.toString(entity, StandardCharsets.ISO_8859_1);
					if (!this.mapEndpointsCalled.containsKey(var.getEndpoint()))
						this.mapEndpointsCalled.put(var.getEndpoint(), responsestring);
					EntityUtils.consumeQuietly(entity);

				} catch (ParseException | IOException e) {
					logger.error(e.getMessage());
					e.printStackTrace();
				}
			}

		}

		// Reading back from the cache makes the null-response case, where the request was skipped,
		// use the earlier body.
		if (this.mapEndpointsCalled.containsKey(var.getEndpoint())) {
			responsestring = this.mapEndpointsCalled.get(var.getEndpoint());
		}

		logger.debug("responsestring=" + responsestring);
		if (!StringUtils.isBlank(responsestring)) {

			switch (ExchangeType.getExchangeTypeEnum(this.exchangeFormat)) {
			case JSON:
				JsonObject jsonObject = null;
				// A nonblank jsonArrayId means the body is a top-level array; the id is parsed as
				// the index of the object to use, e.g. "2" picks the third entry.
				if (!StringUtils.isBlank(var.getJsonArrayId())) {
					JsonArray jsonArray = gson.fromJson(responsestring, JsonArray.class);
					JsonElement jsonElement = jsonArray.get(Integer.parseInt(var.getJsonArrayId()));
					jsonObject = gson.fromJson(jsonElement, JsonObject.class);
				} else {
					jsonObject = gson.fromJson(responsestring, JsonObject.class);
				}

				if (jsonObject != null && !StringUtils.isBlank(var.getJsonTagName())) {
					JsonElement jsonElement = null;
					logger.debug("var.getJsonTagName()=" + var.getJsonTagName());
					// Dotted tags walk nested objects: "data.temp.value" reads "data", then "temp"
					// inside it, then "value" inside that.
					if (var.getJsonTagName().contains(".")) {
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
						logger.debug("jsonObject=" + jsonObject);
						jsonElement = jsonObject.get(var.getJsonTagName());
						logger.debug("jsonElement=" + jsonElement);
						logger.debug("jsonElement.isJsonArray=" + (jsonElement != null && jsonElement.isJsonArray()));

						//verifica se l'oggeto json corrente è un array
						//verifica che nella variabile ci sia posizionato un indice di un array
						//e se presente prende il corrispondente oggetto json relativo all'indice
						if (jsonElement != null && jsonElement.isJsonArray() && var.getObjectArrayId() != null) {
							// objectArrayId picks one entry by index, e.g. "0" for the first;
							// without it the whole array is stored.
							JsonArray jsonArray = gson.fromJson(jsonElement, JsonArray.class);
							jsonElement = jsonArray.get(Integer.parseInt(var.getObjectArrayId()));
							logger.debug("jsonElement=" + jsonElement);							
						}
					}

					// Runs only when a tag name is set, and it overwrites any earlier entry for
					// this variable.
					this.mapJson.put(var.getVariableId(), jsonElement);
				}

				break;
			case XML:

				try {
					// Parse errors are logged and the variable's earlier XML entry, if any, is
					// kept.
					DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
					// no external entities or DTDs from the device response
					dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					dbFactory.setXIncludeAware(false);
					dbFactory.setExpandEntityReferences(false);
					DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
					Document doc = dBuilder.parse(new InputSource(new StringReader(responsestring)));
					this.mapXml.put(var.getVariableId(), getElements(doc));
				} catch (ParserConfigurationException | SAXException | IOException e) {
					logger.error(e.getMessage());
				}

				break;

			default:
				break;
			}
		}

		// Runs whether or not a body was parsed, releasing the connection of a fresh response.
		try {
			if (httpResponse != null) {
				httpResponse.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds the URL from base and endpoint, then passes the response, or null when the endpoint
	 * is cached, to parseResponseAndFillMap. Only IOException is caught here, so runtime errors
	 * from parsing, such as a JSON syntax or number format error, propagate to readData.
	 */
	public void sendHttpPOSTRequest(RestVariable var) {
		try {

			CloseableHttpResponse httpResponse = null;
			// an endpoint already answered in this cycle is served from the cache
			if (!this.mapEndpointsCalled.containsKey(var.getEndpoint())) {

				URL obj = new URL(createEndpoint(var));
				HttpPost httpPost = new HttpPost(obj.toString());

				// parametri della richiesta
				String user = var.getUser();
				String matricola = var.getMatricola();
				Integer lotid = var.getLotid();
				Integer qtlot = var.getQtlot();

				// A multipart body is sent only when both user and matricola are nonblank;
				// otherwise the POST has no entity. lotid and qtlot are optional parts.
				if (!StringUtils.isBlank(user) && !StringUtils.isBlank(matricola)) {
					MultipartEntityBuilder builder = MultipartEntityBuilder.create();
					builder.addPart("user", new StringBody(user, ContentType.TEXT_PLAIN));
					builder.addPart("matricola", new StringBody(matricola, ContentType.TEXT_PLAIN));
					if (lotid != null)
						builder.addPart("lotid", new StringBody(String.valueOf(lotid), ContentType.TEXT_PLAIN));
					if (qtlot != null)
						builder.addPart("qtlot", new StringBody(String.valueOf(qtlot), ContentType.TEXT_PLAIN));
					httpPost.setEntity(builder.build());
				}

				httpPost.setConfig(this.requestConfig);
				httpResponse = httpclient.execute(httpPost);
			}
			parseResponseAndFillMap(httpResponse, var);

		} catch (IOException e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as the POST variant without a body. It catches every Exception, so a parsing error
	 * here is only logged and readData continues with the next variable.
	 */
	public void sendHttpGETRequest(RestVariable var) {

		try {

			CloseableHttpResponse httpResponse = null;
			// an endpoint already answered in this cycle is served from the cache
			if (!this.mapEndpointsCalled.containsKey(var.getEndpoint())) {

				URL obj = new URL(createEndpoint(var));
				HttpGet httpGet = new HttpGet(obj.toString());

				httpGet.setConfig(this.requestConfig);
				httpResponse = httpclient.execute(httpGet);

			}
			parseResponseAndFillMap(httpResponse, var);

		} catch (Exception e) {
			logger.error(e.getMessage());
		}

	}

}

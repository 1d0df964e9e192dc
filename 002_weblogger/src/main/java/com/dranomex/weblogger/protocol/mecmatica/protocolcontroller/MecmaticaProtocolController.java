/*
 * Reads values from a device reached over HTTP whose replies are XML. Construction copies host,
 * port and credentials from the device config and builds a client pooled to a single connection.
 * init fetches a token from the gettoken endpoint. readData then calls sendHttpGetRequest for each
 * GET variable. That call requests a fresh token and then the variable's endpoint, and picks a
 * node's text from the reply. readData converts the text to a Boolean, BigDecimal or String,
 * spaces the requests by requestDelay, and records a null value for any variable whose read
 * throws.
 */
package com.dranomex.weblogger.protocol.mecmatica.protocolcontroller;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.mecmatica.schema.xmod.MecmaticaVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MecmaticaProtocolController extends ProtocolController {
	private static final Logger logger = LoggerFactory
			.getLogger(MecmaticaProtocolController.class);

	/**
	 * Shared by init and every sendHttpGetRequest call.
	 */
	private CloseableHttpClient httpclient;
	/**
	 * Only the socket read timeout of 1000 ms is set, so connect and pool-wait timeouts keep the
	 * library defaults.
	 */
	private RequestConfig requestConfig;
	private List<JsonObject> elementiStatistica = null;
	private String host = null;
	private int port;
	private String username = null;
	private String password = null;
	private static int interval = 120;
	private static PropertiesConfiguration propConfig;

	public int hashCode() {
		return 0;
	}

	private Device device = null;

	/**
	 * Reads the connection details through device.getConfig(), so a null device or config throws
	 * here before the client is built.
	 */
	public MecmaticaProtocolController(Port portSettings, Device device,
			int requestDelay) {
		super(portSettings, device, requestDelay);
		this.host = device.getConfig().getIpAddress();
		this.port = device.getConfig().getPort();
		this.username = device.getConfig().getUsername();
		this.password = device.getConfig().getPassword();

		// With one connection per route and in total, a response must be closed before the next
		// request, or the next execute waits for a free connection.
		PoolingHttpClientConnectionManager pool = new PoolingHttpClientConnectionManager();
		pool.setDefaultMaxPerRoute(1);
		pool.setMaxTotal(1);
		this.httpclient = HttpClients.custom()
				.setConnectionManager(pool).build();
		this.requestConfig = RequestConfig.custom().setSocketTimeout(1000)
				.build();

		// Loads weblogger.properties from the registry into the static field, so each construction
		// replaces the value seen by all instances.
		propConfig = WebLoggerRegistry.get(
				WebLoggerConfig.class).getConfig("weblogger.properties");
	}

	@Override
	public void init() throws ProtocolInitException {
		String token = null;
		try {

			StringBuilder urlBuilder = new StringBuilder("http://")
					.append(this.host).append(":").append(this.port)
					.append("/DRIVER_MES/rest/gettoken/").append(this.username)
					.append("/").append(this.password);
			URL obj = new URL(urlBuilder.toString());
			HttpGet httpGet = new HttpGet(obj.toString());
			httpGet.setConfig(requestConfig);
			CloseableHttpResponse httpResponse = httpclient.execute(httpGet);
			HttpEntity entity = httpResponse.getEntity();
			if (httpResponse != null
					&& httpResponse.getStatusLine() != null) {
				if (httpResponse.getStatusLine().getStatusCode() != 200) {
					httpResponse.close();
					throw new ProtocolInitException(
							"errore nella connessione");
				}

				XPathFactory newInstance;

				newInstance = XPathFactory.newInstance();
				XPath newXPath = newInstance.newXPath();
				String content = getStringEntity(entity.getContent());
				// XPath "/" evaluated as a string gives the text content of the whole document,
				// which is the token text when the reply holds only that.
				token = newXPath.evaluate("/", parseXml(content));
			}
			httpResponse.close();
		} catch (Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}

	}

	@Override
	public void cleanup() {

	}

	@Override
	public void shutdown() {

	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead)
			throws IOException, InterruptedException {
		// Sized to the input, but variables whose method is not GET, or whose read returns null,
		// add no entry, so the result can be shorter than the input.
		List<DeviceData> returnData = new ArrayList<DeviceData>(
				variablesToRead.size());
		for (Variable var : variablesToRead) {
			try {
				// A variable of another type throws ClassCastException here, and the catch records
				// it as a null value.
				MecmaticaVariable mecmVar = (MecmaticaVariable) var;
				Object value = null;
				// A null method also throws here and ends as a null-value entry.
				if (mecmVar.getMethod().equals("GET")) {
					value = sendHttpGetRequest(mecmVar);
					if (value != null) {
						switch (mecmVar.getReturnDataType()) {
						case BOOLEAN:
							returnData.add(new DeviceData(var.getVariableId(),
									new Date(),
									new Boolean(value.toString())));
							break;
						case NUMERIC:
							returnData.add(new DeviceData(var.getVariableId(),
									new Date(), new BigDecimal(value.toString())));
							break;
						case STRING:
							returnData.add(new DeviceData(var.getVariableId(),
									new Date(), value.toString()));
							break;
						default:
							break;
						}
					}

					// The delay follows every GET variable, whether or not a value came back.
					Thread.sleep(this.requestDelay);
				}
			} catch (Exception e) {
				logger.error(e.getMessage());
				returnData.add(new DeviceData(var.getVariableId(), new Date(),
						null));
			}
		}
		return returnData;
	}

	/**
	 * Gets a fresh token on every call, then requests the variable's endpoint with it and returns
	 * one node's text. It returns null on a non-200 reply at either step or on any exception.
	 */
	public String sendHttpGetRequest(MecmaticaVariable mecmaticaVariable) {

		String requestValue = null;
		CloseableHttpResponse httpResponse = null;
		StringBuilder urlBuilder = null;
		URL obj = null;
		String token = null;
		try {
			urlBuilder = new StringBuilder("http://").append(this.host)
					.append(":").append(this.port)
					.append("/DRIVER_MES/rest/gettoken/").append(this.username)
					.append("/").append(this.password);

			obj = new URL(urlBuilder.toString());

			HttpGet httpGet = new HttpGet(obj.toString());
			httpGet.setConfig(requestConfig);
			httpResponse = httpclient.execute(httpGet);

			HttpEntity entity = httpResponse.getEntity();
			if (httpResponse != null
					&& httpResponse.getStatusLine() != null) {
				if (httpResponse.getStatusLine().getStatusCode() != 200) {
					httpResponse.close();
					return null;
				}

				XPathFactory newInstance;

				newInstance = XPathFactory.newInstance();
				XPath newXPath = newInstance.newXPath();
				String content = getStringEntity(entity.getContent());
				token = newXPath.evaluate("/", parseXml(content));
			}
			httpResponse.close();

			urlBuilder = new StringBuilder("http://").append(this.host)
					.append(":").append(this.port)
					.append(mecmaticaVariable.getEndpoint()).append("//")
					.append(token);
			if (!(StringUtils.isEmpty(mecmaticaVariable.getParam0()))) {
				urlBuilder.append("//" + mecmaticaVariable.getParam0());
			}
			if (!(StringUtils.isEmpty(mecmaticaVariable.getParam1()))) {
				urlBuilder.append("//" + mecmaticaVariable.getParam1());
			}
			if (!(StringUtils.isEmpty(mecmaticaVariable.getParam2()))) {
				urlBuilder.append("//" + mecmaticaVariable.getParam2());
			}
			if (!(StringUtils.isEmpty(mecmaticaVariable.getParam3()))) {
				urlBuilder.append("//" + mecmaticaVariable.getParam3());
			}
			if (!(StringUtils.isEmpty(mecmaticaVariable.getParam4()))) {
				urlBuilder.append("//" + mecmaticaVariable.getParam4());
			}
			obj = new URL(urlBuilder.toString());
			httpGet = new HttpGet(obj.toString());
			httpGet.setConfig(requestConfig);
			httpResponse = httpclient.execute(httpGet);
			entity = httpResponse.getEntity();
			if (httpResponse != null
					&& httpResponse.getStatusLine() != null) {
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					factory.setNamespaceAware(true);
					// keep the device response from pulling in external entities
					factory.setFeature(
							"http://xml.org/sax/features/external-general-entities",
							false);
					factory.setFeature(
							"http://xml.org/sax/features/external-parameter-entities",
							false);
					factory.setFeature(
							"http://apache.org/xml/features/nonvalidating/load-external-dtd",
							false);
					factory.setXIncludeAware(false);
					factory.setExpandEntityReferences(false);
					Document doc = null;
					DocumentBuilder builder;
					builder = factory.newDocumentBuilder();
					String content = getStringEntity(entity.getContent());
					doc = builder
							.parse(new InputSource(new StringReader(content)));
					XPathFactory xpathFactory = XPathFactory.newInstance();
					XPath xpath = xpathFactory.newXPath();
					XPathExpression expr = xpath.compile("/*");
					NodeList nodes = (NodeList) expr.evaluate(doc,
							XPathConstants.NODESET);
					for (int i = 0; i < nodes.getLength(); i++) {
						Node item = nodes.item(i);
						NodeList childNodes = item.getChildNodes();

						// A non-negative idx first steps into that child of the root. The count
						// includes whitespace text nodes, and an index past the end yields null,
						// which throws and ends in a null return.
						if (mecmaticaVariable.getIdx() >= 0) {
							item = childNodes.item(mecmaticaVariable.getIdx());
							childNodes = item.getChildNodes();
						}

						for (int j = 0; j < childNodes.getLength(); j++) {
							Node itemChild = childNodes.item(j);
							// With no tag name the first child's text is returned; otherwise the
							// text of the first child whose node name matches. That node name
							// includes any namespace prefix.
							if (mecmaticaVariable.getTagName() == null) {
								return itemChild.getTextContent();
							} else if (mecmaticaVariable.getTagName().equals(
									itemChild.getNodeName())) {
								return itemChild.getTextContent();
							}
						}
					}
				} else {
					logger.error("Status code ricevuto non corretto");
					httpResponse.close();
					return null;
				}
			} else {
				logger.error("Risposta errata dall'api");
				httpResponse.close();
				return null;
			}

			// Reached when no child matched; the value is then the string value of the whole
			// reply, parsed from the entity content.
			XPathFactory newInstance;

			newInstance = XPathFactory.newInstance();
			XPath newXPath = newInstance.newXPath();
			String content = getStringEntity(entity.getContent());
			String value = newXPath.evaluate("/", parseXml(content));
			httpResponse.close();

			return value;
		} catch (Exception e) {

		}
		return null;

	}

	/**
	 * Builds a namespace-aware parser with external general and parameter entities, external DTD
	 * loading, XInclude and entity expansion turned off, then parses the string.
	 */
	private static Document parseXml(String content) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature(
				"http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature(
				"http://xml.org/sax/features/external-parameter-entities",
				false);
		factory.setFeature(
				"http://apache.org/xml/features/nonvalidating/load-external-dtd",
				false);
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		return factory.newDocumentBuilder().parse(
				new InputSource(new StringReader(content)));
	}

	/**
	 * Reads the stream one char at a time with the platform default charset and closes it at the
	 * end. It prefixes an XML declaration naming utf-8, so a reply that carries its own
	 * declaration would then fail to parse.
	 */
	public String getStringEntity(InputStream content) throws IOException {
		final InputStreamReader in = new InputStreamReader(content,
				Charset.defaultCharset());
		int cp;
		StringBuilder tokensb = new StringBuilder(
				"<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
		BufferedReader bufferedReader = new BufferedReader(in);
		if (bufferedReader != null) {
			while ((cp = bufferedReader.read()) != -1) {
				tokensb.append((char) cp);
			}
			bufferedReader.close();
		}
		return tokensb.toString();
	}

}

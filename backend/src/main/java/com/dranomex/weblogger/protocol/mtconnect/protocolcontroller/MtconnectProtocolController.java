/*
 * Polls an HTTP agent that returns an XML document and turns element text into typed device
 * values. The constructor builds the polling URL and a DOM parser that resolves no external
 * entities or DTDs. init() fetches and parses the document into doc, then always closes the client
 * and response, so each call builds a new client. readData() walks doc to fill valuesMap, then
 * converts one entry per variable. Until an init() succeeds doc is null, and readData() returns an
 * empty list.
 */
package com.dranomex.weblogger.protocol.mtconnect.protocolcontroller;

import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.mtconnect.schema.xmod.MtconnectVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.util.UrlUtils;

import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MtconnectProtocolController extends ProtocolController {

	private static final Logger logger = LoggerFactory.getLogger(MtconnectProtocolController.class);
	private static final String UNAVAILABLE = "UNAVAILABLE";
	private static final String POLLING_REQUEST = "/current";
	private String URL = "";
	private DocumentBuilder dBuilder;
	/**
	 * Maps identifier attribute value to element text; filled by exploreNode and emptied only by
	 * cleanup().
	 */
	private Map<String, String> valuesMap;
	/**
	 * Replaced only by a successful parse, so a failed init() leaves the previous document in
	 * place.
	 */
	private Document doc = null;
	/**
	 * Attribute name matched case-insensitively while walking doc; it is reset from the variables
	 * on each readData() call.
	 */
	private String identifierTagName = null;

	private CloseableHttpClient httpclient = null;
	private CloseableHttpResponse response=null;

	public MtconnectProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);

		valuesMap = new HashMap<String, String>();
		URL = device.getConfig().getUrl();
		if (!StringUtils.isEmpty(URL)) {
			URL = UrlUtils.addHttpOrHttpsToUrl(URL);
			// Removes one trailing slash so appending "/current" gives no double slash.
			URL = URL.endsWith("/") ? URL.substring(0, URL.length() - 1) : URL;
			URL = URL.concat(POLLING_REQUEST);

			try {
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				// external entities and external DTDs are not resolved
				dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				dbFactory.setExpandEntityReferences(false);
				dBuilder = dbFactory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				// On failure dBuilder stays null, so the parse in init() throws and is reported as
				// ProtocolInitException.
				logger.error("[MtconnectProtocolController] Impossibile creare il nuovo DocumentBuilder"+e.getMessage());
			}
		}
	}

	
	private void close() {
		// Each resource is closed in its own try, so a failure closing the response still lets the
		// client close.
		try {if (response != null) response.close();}catch(Exception e) {logger.error(e.getMessage());}
		try{if (httpclient != null) httpclient.close();}catch(Exception e) {logger.error(e.getMessage());}
		response =null;
		httpclient = null;
	}

	@Override
	public void init() throws ProtocolInitException {
		try {
			if(httpclient==null) {
				// Timeouts in milliseconds: 1.5 s to connect, 3 s to get a connection from the
				// manager, 15 s of inactivity between data packets.
				RequestConfig requestConfig = RequestConfig
						.custom()
						.setConnectTimeout(1500)
						.setConnectionRequestTimeout(3000)
						.setSocketTimeout(15000)
						.build();
				if (URL.startsWith("https")) {  //certificate checked against the JVM trust store, hostname verified
					SSLConnectionSocketFactory  connectionFactory = SSLConnectionSocketFactory.getSocketFactory();
					httpclient=HttpClients.custom().setSSLSocketFactory(connectionFactory).setDefaultRequestConfig(requestConfig).build();
				}
				else {
					httpclient=HttpClients.custom().setDefaultRequestConfig(requestConfig).build();
				}
			}

			// The request address is rebuilt from the protocol, host and port that UrlUtils
			// extracts, with POLLING_REQUEST as the path.
			URL u = new URL(UrlUtils.getProtocol(URL), UrlUtils.getHost(URL), UrlUtils.getPort(URL), POLLING_REQUEST);
			HttpGet httpGet = new HttpGet(u.toURI());

			response=httpclient.execute(httpGet);
			if (response.getStatusLine().getStatusCode() != 200) {
				logger.error("[MtconnectProtocolController] StatusCode != 200, Error=" + response.getStatusLine().getReasonPhrase());
				throw new ProtocolInitException(response.getStatusLine().getReasonPhrase());

			}else {
				// The whole body is read into a string before parsing.
				doc = dBuilder.parse(new InputSource(new StringReader(EntityUtils.toString(response.getEntity()))));
			}
			logger.debug("[MtconnectProtocolController] Parsato xml document dall'url "+URL);

		} catch (MalformedURLException e) {
			logger.error("[MtconnectProtocolController] MalformedURLException "+URL+" - " + e.getMessage());
			throw new ProtocolInitException(e);
		} catch (Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		} finally {
			// Runs on success and failure, so no connection is held between polls; the parsed doc
			// keeps the data.
			close();
		}

	}

	@Override
	public void cleanup() {
		// Only the extracted values are dropped; doc is kept, so the next readData() refills the
		// map from the same document.
		valuesMap.clear();
	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException{
		List<DeviceData> returnData = new ArrayList<DeviceData>();
		// The identifier attribute comes from the first variable and is used for all of them; an
		// empty list throws IndexOutOfBoundsException.
		identifierTagName = ((MtconnectVariable) variablesToRead.get(0)).getIdentifierTagName(); 
		Object value = null;
		if(doc != null) {
			if(doc.hasChildNodes())
				exploreNode(doc.getChildNodes());
			for(Variable var : variablesToRead) {
				MtconnectVariable mtconnectVar = (MtconnectVariable) var;
				try {
					// The variable's value is the lookup key; an absent key yields null, which is
					// stored as a null reading rather than skipped.
					String n = valuesMap.get(mtconnectVar.getValue());
					value = parseMtConnectObject(n, var.getReturnDataType());
					returnData.add(new DeviceData(var.getVariableId(), new Date(), value));
				}catch(Exception e) {
					// A variable that fails here, such as one that is not an MtconnectVariable,
					// gets no entry in the returned list.
					logger.error("[MtconnectProtocolController] Errore durante la lettura ", e);
				}
			}
		}
		return returnData;
	}

	/**
	 * Depth-first walk over element nodes only. For <Position dataItemId="x1">12.5</Position> with
	 * identifierTagName "dataItemId", it stores x1 -> "12.5". getTextContent includes the text of
	 * all descendants.
	 */
	private void exploreNode(NodeList nodeList) {
		for(int count = 0; count < nodeList.getLength(); count++){

			Node parentNode = nodeList.item(count);
			if((parentNode != null) && (parentNode.getNodeType() == Node.ELEMENT_NODE)) {				
				if(parentNode.hasAttributes()) {
					NamedNodeMap nodeMap = parentNode.getAttributes();
					if(nodeMap != null) {
						for (int i = 0; i < nodeMap.getLength(); i++){
							Node node = nodeMap.item(i);
							if((node != null) && (!StringUtils.isBlank(node.getNodeName())) && (node.getNodeName().equalsIgnoreCase(identifierTagName))) {
								try {
									// A later element with the same id, in document order,
									// overwrites the earlier one.
									valuesMap.put(node.getNodeValue(), parentNode.getTextContent());
								}catch(Exception e) {
									logger.error("[MtconnectProtocolController] "+e.getMessage());
								}
							}
						}
					}
				}
				if(parentNode.hasChildNodes()){
					exploreNode(parentNode.getChildNodes());
				}
			}
		}
	}

	/**
	 * Null or "UNAVAILABLE" in any case gives null. NUMERIC uses NumberFormat.parse, which reads a
	 * leading number: "42" gives Long 42, "12.5mm" gives Double 12.5, and unparsable text gives
	 * null through the catch. BOOLEAN is true only for "true" ignoring case. Any other type
	 * returns the raw string.
	 */
	private Object parseMtConnectObject(String value, ReturnDataType type) {
		try {
			String s = value;
			if (s != null && !s.equalsIgnoreCase(UNAVAILABLE)) {
				if (type.compareTo(ReturnDataType.NUMERIC) == 0) {
					return (NumberFormat.getInstance(Locale.ROOT).parse(s));
				} else if (type.compareTo(ReturnDataType.BOOLEAN) == 0) {
					return (Boolean.valueOf(s));
				} else {
					return (value);
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			logger.error("[MtconnectProtocolController] Errore lettura", e);
			return null;
		}
	}
	@Override
	public void shutdown() {
		// Only HTTP resources are released; doc and valuesMap are kept.
		close();
	}

	@Override
	public void onWebloggerRestart() {
		close();
	}

}

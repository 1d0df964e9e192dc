/*
 * Opens and runs one OPC UA client session to a device, then reads, browses and writes node values
 * over it. The constructor sets up the Application and Client and loads or creates the key pair.
 * connect discovers and filters endpoints once, opens a session channel, then tries a series of
 * identity tokens until activation succeeds. All data methods use the shared mySession field. It
 * is null before connect, after a failed activation and after disconnect, so connect must succeed
 * first. writeValue turns caller values into OPC UA typed values, getReturnObject turns read
 * Variants back into plain Java values, and dataEventsMap holds per-variable DeviceData for
 * callers.
 */
package com.dranomex.weblogger.protocol.isac.protocolcontroller;

import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.protocol.isac.certs.WebloggerKeyStore;

import java.io.IOException;
import java.math.BigDecimal;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.opcfoundation.ua.application.Application;
import org.opcfoundation.ua.application.Client;
import org.opcfoundation.ua.application.SessionChannel;
import org.opcfoundation.ua.builtintypes.ByteString;
import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.UnsignedLong;
import org.opcfoundation.ua.builtintypes.UnsignedShort;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.BrowseDescription;
import org.opcfoundation.ua.core.BrowseNextResponse;
import org.opcfoundation.ua.core.BrowseResponse;
import org.opcfoundation.ua.core.EndpointDescription;
import org.opcfoundation.ua.core.MessageSecurityMode;
import org.opcfoundation.ua.core.ReadRequest;
import org.opcfoundation.ua.core.ReadResponse;
import org.opcfoundation.ua.core.ReadValueId;
import org.opcfoundation.ua.core.SignatureData;
import org.opcfoundation.ua.core.TimestampsToReturn;
import org.opcfoundation.ua.core.UserIdentityToken;
import org.opcfoundation.ua.core.UserNameIdentityToken;
import org.opcfoundation.ua.core.UserTokenPolicy;
import org.opcfoundation.ua.core.WriteRequest;
import org.opcfoundation.ua.core.WriteResponse;
import org.opcfoundation.ua.core.WriteValue;
import org.opcfoundation.ua.core.X509IdentityToken;
import org.opcfoundation.ua.transport.security.CertificateValidator;
import org.opcfoundation.ua.transport.security.KeyPair;
import org.opcfoundation.ua.transport.tcp.io.OpcTcpSettings;
import org.opcfoundation.ua.utils.EndpointUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IsacDeviceManager{
	
	private static final Logger		logger			= LoggerFactory.getLogger(IsacDeviceManager.class);
	/**
	 * Current session; every read, browse and write goes through it. It is non-null only between a
	 * successful connect and the next disconnect.
	 */
	private SessionChannel mySession;
	private Client myClient;
	private Application myApplication;
	/**
	 * Used as the application name, the application URI, the product URI and the keystore alias
	 * for the key pair.
	 */
	private String APP_NAME = "ExampleVendor";
	private String CERT_PWD = "KEYSTORE_PASSWORD_PLACEHOLDER";
	private String username, password, url;
	/**
	 * Endpoints filtered by scanForEndpoint. They are cached after the first discovery, so a later
	 * connect reuses them without discovering again.
	 */
	private EndpointDescription[] endpoint;
	/**
	 * When true, scanForEndpoint keeps SignAndEncrypt endpoints, falling back to Sign. When false,
	 * the choice depends on whether a username is set.
	 */
	private boolean encryptConn = false;
	/**
	 * Keyed by an Integer id. This class never adds entries; it only rewrites values in
	 * deleteDataEventsMap and exposes the map and a copy of its values.
	 */
	private HashMap<Integer, DeviceData> dataEventsMap;
	
	public IsacDeviceManager(String url, String username, String password, boolean encrypted) throws Exception{		
		this.url = url;
		this.username = username;
		this.password = password;
		this.encryptConn = encrypted;
		//Inizializzo l'applicazione
		this.myApplication = new Application();
		this.myApplication.addLocale(Locale.ENGLISH);
		this.myApplication.setApplicationName( new LocalizedText(APP_NAME, Locale.ENGLISH) );
		this.myApplication.setApplicationUri(APP_NAME);
		this.myApplication.setProductUri(APP_NAME);
		OpcTcpSettings settings = new OpcTcpSettings();
		// Server certificates are passed to CertificateValidator.ALLOW_ALL for validation during
		// channel setup.
		settings.setCertificateValidator(CertificateValidator.ALLOW_ALL);
		this.myApplication.setOpctcpSettings(settings);
		//Inizializzo il client
		this.myClient = new Client(myApplication);
		// Timeout value set on the Client for its service calls.
		myClient.setTimeout(10000);
		// The key pair comes from getKeypair. If loading and creation both fail, it is null and is
		// still passed here.
		this.myApplication.addApplicationInstanceCertificate(getKeypair());
		this.dataEventsMap = new HashMap<Integer, DeviceData>();
	}
	
	public void connect() throws ServiceResultException
	{
		try
		{
			// Discovery runs only while no endpoint list is cached. scanForEndpoint returns null
			// on an empty list or an error, which leads to the exception below.
			if(endpoint == null)
				endpoint = scanForEndpoint();
			if(endpoint ==null) {
				Exception e = new Exception("Nessun endpoint trovato per l'url "+url);
				logger.error("Nessun endpoint trovato per l'url "+url+"= "+e.getMessage());
				throw e;
			}
			EndpointDescription endpointDescriptionConnected=null;
			// First pass: each endpoint is tried at the URL it advertises, stopping at the first
			// session created. endpointDescriptionConnected records which description worked,
			// because its user token policies drive activation.
			for (EndpointDescription endpointDescription : endpoint) {
				if(mySession != null)
					break;
				try {
					mySession = myClient.createSessionChannel(endpointDescription.getEndpointUrl(), endpointDescription);	
					endpointDescriptionConnected = endpointDescription;
				}catch (Exception e) {
						logger.error("[PrimoAccesso] Nessun endpoint trovato per l'url "+endpointDescription.getEndpointUrl()+" message="+e.getMessage());
				}				
			}
			logger.error("mySession == null --> "+(mySession == null));
			
			// Second pass, only if the first failed: the same descriptions are tried against the
			// URL given to the constructor instead of the advertised one. If this also fails,
			// mySession stays null, and the activation below throws into the outer catch.
			if(mySession == null){
				for (EndpointDescription endpointDescription : endpoint) {
					if(mySession != null)
						break;	
					logger.error("mySession == null --> "+(mySession == null));
					try{
						logger.error("Provo secondo accesso a url="+url+" con description="+endpointDescription);
						this.mySession = this.myClient.createSessionChannel(url, endpointDescription);
						endpointDescriptionConnected = endpointDescription;
					}catch (Exception e) {
						logger.error("[SecondoAccesso] Nessun endpoint trovato per l'url "+url+" message="+e.getMessage());
					}
				}
			}
			//
			// Se ho un utente provo ad attivare la sessione usando il token di tipo username
			//
			if ( !StringUtils.isEmpty(username)) 
			{
				logger.error("username=*"+username+"*");
				Boolean ok = false;
				// Only the first user token policy of the connected endpoint is used, for the
				// policy id and the security policy URI. An endpoint with no policies makes the
				// index throw, which ends in the outer catch.
				UserTokenPolicy[] userIdentityTokens = endpointDescriptionConnected.getUserIdentityTokens();
				SignatureData signatureData = new SignatureData();
				signatureData.setAlgorithm(userIdentityTokens[0].getSecurityPolicyUri());
			
				if (!ok)
				{
					logger.error("provo ad attivare con UserNameIdentityToken");
					try
					{
						// A blank password becomes an empty string, so getBytes below never runs
						// on null.
						if (StringUtils.isBlank(password))
							password = "";
						ByteString pwd = ByteString.valueOf(password.getBytes());
						UserNameIdentityToken usernameIdentityToken = new UserNameIdentityToken(
							userIdentityTokens[0].getPolicyId(), username, pwd,
							userIdentityTokens[0].getSecurityPolicyUri());
						mySession.activate(usernameIdentityToken, signatureData);
						ok = true;
						logger.error("FATTO!");
					}
					catch (Exception e)
					{
						logger.error("ERR=" + e.getMessage());
					}
				}
				// Runs whether or not the token attempt above succeeded, and sets ok on success.
				try {
					logger.error("provo ad attivare con mySession.activate(username, password)");
					mySession.activate(username, password);
					ok = true;
				} catch (Exception ex) {
					logger.error("ERR=" + ex.getMessage());
				}
				
				// Each remaining step runs only while ok is false, in this order: anonymous token,
				// username token built with the session's client nonce, a bare UserIdentityToken
				// with the policy id, an X509 token with no certificate, and finally plain
				// activate(). A failed step is logged and the next one is tried.
				if (!ok)
				{
					try {
						logger.error("provo ad attivare con createAnonymousIdentityToken");
						UserIdentityToken createAnonymousIdentityToken = EndpointUtil
								.createAnonymousIdentityToken(endpointDescriptionConnected);
						mySession.activate(createAnonymousIdentityToken, signatureData);
						ok = true;
						logger.error("FATTO!");
					} catch (Exception ex) {
						logger.error("ERR=" + ex.getMessage());
					}		
				}
				
				if (!ok)
				{
					logger.error("provo ad attivare con IssuedIdentityToken mySession.getSession().getClientNonce()= "+mySession.getSession().getClientNonce());
					
					try{
						UserIdentityToken createIssuedIdentityToken = EndpointUtil
							.createUserNameIdentityToken(endpointDescriptionConnected, mySession.getSession()
								.getClientNonce(), username, password);
						mySession.activate(createIssuedIdentityToken, signatureData);
						ok = true;
						logger.error("FATTO!");
					}catch (Exception e) {
						logger.error("ERR=" + e.getMessage());
					}
				}
				
				if (!ok)
				{
					try{
						String tokenID = userIdentityTokens[0].getPolicyId();
						logger.error("Provo mySession.activate(userIdentityToken, signatureData) con userToken Policy.getPolicyId()="+tokenID);
						UserIdentityToken userIdentityToken = new UserIdentityToken(tokenID);
						mySession.activate(userIdentityToken, signatureData);					
						ok = true;
						logger.error("FATTO!");
					}catch (ServiceResultException e) {
						logger.error("ERR=" + e.getMessage());
					}
				}
				
				if (!ok)
				{		
					logger.error("provo mySession.activate(x509IdentityToken, signatureData)");
					X509IdentityToken x509IdentityToken = new X509IdentityToken(userIdentityTokens[0].getPolicyId(), null);	
					
					if (!ok)
					{
						try
						{
							mySession.activate(x509IdentityToken, signatureData);
							ok = true;
							logger.error("FATTO!");
						}
						catch (Exception e)
						{
							logger.error("ERR=" + e.getMessage());
						}
					}
				}
				
				if (!ok) {
					try {
					
					logger.error("Provo mySession.activate()");
						mySession.activate();
						ok = true;
						logger.error("FATTO!");
					} catch (ServiceResultException e) {
						logger.error("ERR=" + e.getMessage());
					}
				}
			
				logger.error("SESSIONE ATTIVATA = " + ok);
				// If every step failed, the session is closed and dropped. connect then returns
				// normally without an exception, leaving getMySession() null.
				if (!ok)
				{
					logger.error("DISCONNETTO!");
					this.disconnect();
				}
			}
			else
			{
				// With no username, activation uses the no-argument form directly.
				this.mySession.activate();
			}
		} catch (Exception ex) {
			logger.error("ERRORE: ", ex);
			disconnect();
			throw new ServiceResultException(ex);
		}
	}

	/**
	 * Tries closeAsync, then closeUnsafe, then closeSecureChannel, each only if the one before
	 * threw. The last failure is swallowed. The field is always cleared, so the next connect opens
	 * a new session; the cached endpoint list is kept.
	 */
	public void disconnect() {
		if (this.mySession != null)
		{
			try
			{
				this.mySession.closeAsync();
			}
			catch (Exception e1)
			{
				try
				{
					this.mySession.closeUnsafe();
				}
				catch (Exception e2)
				{
					try
					{
						this.mySession.closeSecureChannel();
					}
					catch (Exception e22)
					{
					}
				}
			}
			
			this.mySession = null;
		}
	}
	
	/**
	 * 
	 * @param nodeIds List of Node Id
	 * @return Read Response from protocol
	 * @throws Exception
	 * 
	 * Recupero l'attributo Value di una lista di nodi.
	 */
	public ReadResponse readNodesValue(List<NodeId> nodeIds) throws Exception 
	{
		// Builds one ReadValueId per node asking for the Value attribute, in the same order as
		// nodeIds, so result i of the response matches nodeIds.get(i).
		List<ReadValueId> list = new ArrayList<ReadValueId>();

		for (NodeId node : nodeIds)
		{
			list.add(new ReadValueId(node, Attributes.Value, null, null));
		}
		
		// Asks for max age 0 and both source and server timestamps. This fails if connect has not
		// produced a session.
		ReadRequest req = new ReadRequest(null, 0d, TimestampsToReturn.Both, list.toArray(new ReadValueId[0]));
		
		return this.mySession.Read(req);
	}
	
	/**
	 * Sends a request the caller has already built, unchanged, over the current session.
	 */
	public ReadResponse readNodesValue(ReadRequest request) throws Exception {
		return this.mySession.Read(request);

	}

	public BrowseResponse browseNodes(BrowseDescription[] request) throws Exception 
	{
		return this.mySession.Browse(null, null, null, request);
	}
	
	/**
	 * Wraps the single continuation point from a previous browse and passes false for releasing
	 * continuation points.
	 */
	public BrowseNextResponse browseNodesNext(ByteString ContinuationPoints) throws Exception 
	{
		return this.mySession.BrowseNext(null, false, new ByteString[] {ContinuationPoints});
	}

	/**
	 * Returns true only when the server reports Good for the single written value. A null value, a
	 * conversion or cast error, a failed Write call or a bad status all return false instead of
	 * throwing.
	 */
	public boolean writeValue(NodeId nodeId,  String dataType, Object value)
	{
		if (value != null)
		{
			try
			{
				logger.error("Object to write Type: " +value.getClass());
				Object objToWrite = null;
				String valueStr = value.toString();
				
				//in caso di tipi interi non signed il data type deve essere senza .:
				String str4UnsignedParsing=valueStr;
				// Everything from the first dot is cut off for integer-style parsing. For example,
				// 12.0 becomes 12, so UInt16 parses 12. Boolean, Byte, ByteString, SByte and the
				// unsigned types read this truncated string.
				if(valueStr.contains(".")){
					int commaIndex = valueStr.indexOf(".");
					str4UnsignedParsing = valueStr.substring(0, commaIndex);
				}
						
				if (dataType.equalsIgnoreCase("Boolean"))
					objToWrite = Boolean.parseBoolean(str4UnsignedParsing);
				else if (dataType.equalsIgnoreCase("Byte"))
					objToWrite = UnsignedByte.parseUnsignedByte(str4UnsignedParsing);
				else if (dataType.equalsIgnoreCase("ByteString"))
					objToWrite = ByteString.valueOf(new byte[] { new Byte(str4UnsignedParsing)});
				else if (dataType.equalsIgnoreCase("DateTime"))
					objToWrite = DateTime.fromMillis(((BigDecimal)value).longValue());
				else if (dataType.equalsIgnoreCase("Double"))
					objToWrite = ((BigDecimal)value).doubleValue();
				else if (dataType.equalsIgnoreCase("Duration"))
					objToWrite = ((BigDecimal)value).doubleValue();
				else if (dataType.equalsIgnoreCase("Float"))
					objToWrite = ((BigDecimal)value).floatValue();
				else if (dataType.equalsIgnoreCase("Int16"))
					objToWrite = ((BigDecimal)value).shortValue();
				else if (dataType.equalsIgnoreCase("Int32"))
					objToWrite = ((BigDecimal)value).intValue();
				else if (dataType.equalsIgnoreCase("Int64"))
					objToWrite = ((BigDecimal)value).longValue();
				else if (dataType.equalsIgnoreCase("Integer"))
					objToWrite = ((BigDecimal)value).intValue();
				else if (dataType.equalsIgnoreCase("LocalizedText"))
					objToWrite = new LocalizedText(valueStr);
				else if (dataType.equalsIgnoreCase("Number"))
					objToWrite = ((BigDecimal)value).doubleValue();
				else if (dataType.equalsIgnoreCase("QualifiedName"))
					objToWrite = new QualifiedName(valueStr);
				else if (dataType.equalsIgnoreCase("SByte"))
					objToWrite = Byte.parseByte(str4UnsignedParsing);
				else if (dataType.equalsIgnoreCase("String"))
					objToWrite = valueStr;
				else if (dataType.equalsIgnoreCase("Time"))
					objToWrite = valueStr;
				else if (dataType.equalsIgnoreCase("UInt16"))
					objToWrite = UnsignedShort.parseUnsignedShort(str4UnsignedParsing);
				else if (dataType.equalsIgnoreCase("UInt32"))
					objToWrite = UnsignedInteger.parseUnsignedInteger(str4UnsignedParsing);
				else if (dataType.equalsIgnoreCase("UInt64"))
					objToWrite = UnsignedLong.parseUnsignedLong(str4UnsignedParsing);
				else if (dataType.equalsIgnoreCase("UInteger"))
					objToWrite = UnsignedInteger.parseUnsignedInteger(str4UnsignedParsing);
				else if (dataType.equalsIgnoreCase("UtcTime"))
					objToWrite = DateTime.fromMillis(((BigDecimal)value).longValue());

				if (objToWrite != null)
					logger.error("Object to write:"+objToWrite.getClass() + " : " + objToWrite);
				else
					logger.error("Object to write NULL!");
										
				// Writes the converted object as the Value attribute of nodeId in a single-element
				// request.
				WriteValue[] nodesToWrite = new WriteValue[] {new WriteValue(nodeId, Attributes.Value, null, new DataValue(new Variant(objToWrite)))};
				WriteRequest request = new WriteRequest(null, nodesToWrite);
								
				logger.error("Scrivo il nodo " + nodeId.getNamespaceIndex() + ":" + nodeId.getValue().toString());
				WriteResponse res = null;
				res = this.mySession.Write(request);
				
				if (res != null)
					logger.error("Result: " + res.getResults().toString()  + " : " + res.getResults()[0].toString());
				else
					logger.error("Scrittura fallita!");

				// Only element 0 is checked because exactly one value was written.
				if (res == null || res.getResults() == null || !res.getResults()[0].isGood())
					return false;
				
				return true;
			}
			catch (Exception e)
			{
				logger.error(e.getMessage());
				return false;
			}
		}
		return false;
	}
 
	//ENDPOINT A SUPPORTO DELLA CONNESSIONE
	private EndpointDescription[] scanForEndpoint()
	{
		try
		{
			// The full discovered list is cloned twice. Each fallback can then filter the complete
			// set again after an earlier filter returned nothing.
			EndpointDescription[] endpoints = this.myClient.discoverEndpoints(this.url);
			EndpointDescription[] endpoints2 = endpoints.clone();
			EndpointDescription[] endpoints3 = endpoints2.clone();
			if (encryptConn)
			{
				endpoints = EndpointUtil.selectByMessageSecurityMode(endpoints, MessageSecurityMode.SignAndEncrypt);
				if (endpoints == null || endpoints.length == 0)
					endpoints = EndpointUtil.selectByMessageSecurityMode(endpoints2, MessageSecurityMode.Sign);
			}
			else if (!StringUtils.isEmpty(this.username))
			{
				logger.error("username=" + this.username);

				endpoints = EndpointUtil.selectByMessageSecurityMode(endpoints, MessageSecurityMode.None);
				logger.error("endpoints1="+endpoints);

				if (endpoints == null || endpoints.length == 0)
				{
					endpoints = EndpointUtil.selectByMessageSecurityMode(endpoints2, MessageSecurityMode.Sign);
					logger.error("endpoints2="+endpoints);

				}
				if (endpoints == null || endpoints.length == 0)
				{
					endpoints = EndpointUtil.selectByMessageSecurityMode(endpoints3, MessageSecurityMode.Invalid);
					logger.error("endpoints3="+endpoints);

				}				
			}
			else
			{
				endpoints = EndpointUtil.selectByMessageSecurityMode(endpoints, MessageSecurityMode.None);
				if (endpoints == null)
					endpoints = EndpointUtil.selectByMessageSecurityMode(endpoints, MessageSecurityMode.Invalid);
			}
			// An empty selection returns null, as does any exception. connect treats null as "no
			// endpoint found".
			if (endpoints.length == 0)
				return null;

			return endpoints;

		}
		catch (Exception e)
		{
			logger.error("ERROR in scanForEndpoint=",e);
			return null;
		}
	}
	
	/**
	 * Boolean stays Boolean, and all signed and unsigned integer and floating types go through
	 * Variant.toNumber. DateTime becomes epoch milliseconds as a long. String, QualifiedName and
	 * ExtensionObject become the Variant's toString. Any other content yields null.
	 */
	public Object getReturnObject(Variant value) {
		if (value.getValue() instanceof Boolean)
		{
			return value.booleanValue();
		}
		else if (value.getValue() instanceof UnsignedByte || value.getValue() instanceof Byte ||
				value.getValue() instanceof UnsignedShort || value.getValue() instanceof Short ||
				value.getValue() instanceof UnsignedInteger || value.getValue() instanceof Integer  ||
				value.getValue() instanceof UnsignedLong || value.getValue() instanceof Long ||
				value.getValue() instanceof Float || value.getValue() instanceof Double)
		{
			return value.toNumber();
		}
		else if (value.getValue() instanceof DateTime)
		{
			DateTime date =  (DateTime) value.getValue();
			return date.getTimeInMillis();
		}
		else if (value.getValue() instanceof String  || value.getValue() instanceof QualifiedName
				|| value.getValue() instanceof ExtensionObject)
		{
			return value.toString();
		}
		return null;
	}
	
	//CERTIFICATE MANAGER
	private KeyPair getKeypair()
	{
		// The key pair is loaded from WebloggerKeyStore under APP_NAME. It is created and saved
		// only when loading returns null.
		KeyPair key = WebloggerKeyStore.loadKeypair(APP_NAME, CERT_PWD);
		if (key == null)
		{
			try
			{
				key = WebloggerKeyStore.createApplicationInstanceCertificate(APP_NAME, "ExampleVendor", myApplication.getApplicationUri(), 0*365*3 + 10*365, EndpointUtil.getHostname());
			} catch (IOException | GeneralSecurityException e) {
				// A creation failure is only printed, so the method can return null.
				e.printStackTrace();
			}			
			// Only a key pair that was created is saved, so a failed creation leaves the keystore
			// unchanged and is retried on the next construction.
			if(key != null)
				WebloggerKeyStore.saveKeypair(key, APP_NAME, CERT_PWD);
		}
		
		return key;
	}

	public SessionChannel getMySession() {
		return mySession;
	}

	public Client getMyClient() {
		return myClient;
	}

	public HashMap<Integer, DeviceData> getDataEventsMap() {
		return dataEventsMap;
	}
	
	public void deleteDataEventsMap(){
		Set<Integer> keySet = dataEventsMap.keySet();
		for (Integer key : keySet) {
			// Replaces each entry with a new DeviceData that keeps the variable id and timestamp
			// and passes null as the third argument. Only existing keys are replaced, so iterating
			// the key set while putting does not change the map's structure.
			dataEventsMap.put(key, new DeviceData(dataEventsMap.get(key).getVariableId(), dataEventsMap.get(key).getTimestamp(), null));
		}
	}
	
	public List<DeviceData> getDataEventsList(){
		// Returns a new list, so later changes to the map do not show in it, and changes to the
		// list do not affect the map.
		return new ArrayList<DeviceData>(dataEventsMap.values());
	}

}

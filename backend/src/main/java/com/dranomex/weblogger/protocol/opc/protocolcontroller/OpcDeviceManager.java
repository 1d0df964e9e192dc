/*
 * Acts as an OPC UA client for one server address, from building the application identity through
 * discovery, session setup, reads, writes and subscriptions. The constructor only prepares an
 * Application with its instance certificate and does no network I/O. connect() discovers and
 * filters the server's endpoints once, opens a session on the first endpoint that accepts it, and
 * activates that session with credentials or with fallback identity tokens. Reads, browses and
 * writes then go through that single session, which must be non-null. createSubscription starts up
 * to two OpcSubscriptionThread workers that share this manager and its two DeviceData maps, and
 * disconnect closes the session and stops them.
 */
package com.dranomex.weblogger.protocol.opc.protocolcontroller;

import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.protocol.opc.certs.WebloggerKeyStore;
import com.dranomex.weblogger.protocol.opc.schema.xmod.OpcVariable;

import java.io.IOException;
import java.math.BigDecimal;
import java.security.GeneralSecurityException;
import java.security.interfaces.RSAPrivateKey;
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
import org.opcfoundation.ua.core.ApplicationDescription;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.BrowseDescription;
import org.opcfoundation.ua.core.BrowseNextResponse;
import org.opcfoundation.ua.core.BrowseResponse;
import org.opcfoundation.ua.core.EndpointConfiguration;
import org.opcfoundation.ua.core.EndpointDescription;
import org.opcfoundation.ua.core.GetEndpointsRequest;
import org.opcfoundation.ua.core.GetEndpointsResponse;
import org.opcfoundation.ua.core.MessageSecurityMode;
import org.opcfoundation.ua.core.ReadRequest;
import org.opcfoundation.ua.core.ReadResponse;
import org.opcfoundation.ua.core.ReadValueId;
import org.opcfoundation.ua.core.RequestHeader;
import org.opcfoundation.ua.core.SignatureData;
import org.opcfoundation.ua.core.TimestampsToReturn;
import org.opcfoundation.ua.core.UserIdentityToken;
import org.opcfoundation.ua.core.UserTokenPolicy;
import org.opcfoundation.ua.core.WriteRequest;
import org.opcfoundation.ua.core.WriteResponse;
import org.opcfoundation.ua.core.WriteValue;
import org.opcfoundation.ua.core.X509IdentityToken;
import org.opcfoundation.ua.transport.ChannelService;
import org.opcfoundation.ua.transport.SecureChannel;
import org.opcfoundation.ua.transport.TransportChannelSettings;
import org.opcfoundation.ua.transport.UriUtil;
import org.opcfoundation.ua.transport.https.HttpsClient;
import org.opcfoundation.ua.transport.https.HttpsClientSecureChannel;
import org.opcfoundation.ua.transport.security.Cert;
import org.opcfoundation.ua.transport.security.CertificateValidator;
import org.opcfoundation.ua.transport.security.KeyPair;
import org.opcfoundation.ua.transport.security.SecurityMode;
import org.opcfoundation.ua.transport.security.SecurityPolicy;
import org.opcfoundation.ua.transport.tcp.io.OpcTcpSettings;
import org.opcfoundation.ua.transport.tcp.io.SecureChannelTcp;
import org.opcfoundation.ua.utils.EndpointUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gestisce la connessione OPC
 *  ottiene l'endpoint trovato sulla base dell'url
 */

public class OpcDeviceManager {
    private static final Logger logger = LoggerFactory.getLogger(OpcDeviceManager.class);

    // lo uso per tutte le chiamate
    private SessionChannel mySession;
    /**
     * Built once in the constructor on top of myApplication; connect asks it for session channels
     * and it never changes afterwards.
     */
    private Client myClient;

    /**
     * Holds the locale, name, URIs, TCP settings and instance certificate; the channel-building
     * overloads copy its HTTPS and TCP settings into every channel they open.
     */
    private Application myApplication;
    /**
     * Used as the application name, application URI and product URI, and also as the keystore
     * alias in getKeypair, so changing it means the stored key pair is no longer found and a new
     * one is created.
     */
    private String APP_NAME = "Dranomex";
    /**
     * Used together with APP_NAME for every keystore load and save in getKeypair.
     */
    private String CERT_PWD = "<cert-password>";

    private String username;
    private String password;
    private String url;
    /**
     * Cached endpoint list: connect fills it through scanForEndpoint only while it is null, and
     * disconnect leaves it untouched, so a reconnect reuses the first scan.
     */
    private EndpointDescription[] endpoint;
    /**
     * Chooses which filter chain scanForEndpoint applies to the discovered endpoints.
     */
    private boolean encryptConn = false;
    /**
     * At most one worker exists per field: createSubscription creates it only while the field is
     * null, and deleteSubscription stops it and sets it back to null.
     */
    private OpcSubscriptionThread subScriptionAndGetEventsthread = null;
    private OpcSubscriptionThread subScriptionAndGetDatathread = null;
    /**
     * Exposed by reference through the getters, so whoever holds the map sees the in-place value
     * resets made by deleteDataEventsMap and deleteDataMap.
     */
    private HashMap<Integer, DeviceData> dataEventsMap;
    private HashMap<Integer, DeviceData> dataMap;
    /**
     * Its operation timeout becomes the GetEndpoints timeout hint, and it is set as the
     * configuration of every channel built by the main channel-building overload.
     */
    private EndpointConfiguration endpointConfiguration = EndpointConfiguration.defaults();
    /**
     * Set from the start() result of the matching worker; while true, createSubscription will not
     * start another worker of that kind.
     */
    private Boolean subscriptionEventDone = false;
    private Boolean subscriptionDataDone = false;

    /**
     * Stores the connection parameters, builds the client identity and loads or creates its key
     * pair; the server is not contacted until connect() is called.
     */
    public OpcDeviceManager(String url, String username, String password, boolean encrypted) throws Exception{
        this.url = url;
        this.username=username;
        this.password=password;
        this.encryptConn = encrypted;

        this.myApplication = new Application();

        this.myApplication.addLocale(Locale.ENGLISH);
        this.myApplication.setApplicationName(new LocalizedText(APP_NAME, Locale.ENGLISH));
        this.myApplication.setApplicationUri(APP_NAME);
        this.myApplication.setProductUri(APP_NAME);
        OpcTcpSettings settings = new OpcTcpSettings();
        settings.setCertificateValidator(CertificateValidator.ALLOW_ALL);
        myApplication.setOpctcpSettings(settings);
        myClient = new Client(myApplication);
        // The stack's Client timeout is given in milliseconds, so ten seconds here.
        myClient.setTimeout(10*1000);
        // Must come after setApplicationUri, because getKeypair reads the application URI when it
        // has to create a new certificate.
        myApplication.addApplicationInstanceCertificate(this.getKeypair());
        dataEventsMap = new HashMap<Integer, DeviceData>();
        dataMap = new HashMap<Integer, DeviceData>(); 
    }

    /**
     * Gets its result in three phases: resolve the endpoint list, open a session by trying each
     * endpoint first at its advertised URL and then at the configured url, and finally activate
     * it. When both username and password are non-empty, activation tries username/password, then
     * a bare token for each user token policy, then a signed X509 token for each policy. If all of
     * these fail, the session is closed and the method returns normally. Any exception in the
     * phases, including the one raised when no session could be opened, closes everything and is
     * rethrown as ServiceResultException.
     */
    public void connect() throws ServiceResultException {
        try {
            // Discovery happens only on the first call; later calls reuse the cached list.
            if (endpoint == null){
                endpoint = this.scanForEndpoint();
            }

            // scanForEndpoint returns null both when no endpoint passes the filters and when
            // discovery throws.
            if (endpoint == null) {
                Exception e =  new Exception("Nessun endpoint trovato per l'url " + this.url);
                logger.error("Nessun endpoint trovato per l'url " + this.url + "= " + e.getMessage());
                throw e;
            }
            EndpointDescription endpointDescriptionConnected = null;

            for (EndpointDescription endpointDescription : this.endpoint) {
                // Stops at the first success; if a session from an earlier connect was never
                // disconnected, the loop does nothing and endpointDescriptionConnected stays null,
                // which disables the token fallbacks below.
                if(mySession!=null){
                    break;
                }
                try{
                    mySession=this.myClient.createSessionChannel(endpointDescription.getEndpointUrl(), endpointDescription);
                    // Remembered because the token and certificate fallbacks read the user token
                    // policies of the endpoint that actually accepted the session.
                    endpointDescriptionConnected = endpointDescription;
                }catch (Exception e) {
                    logger.error("[PrimoAccesso] Nessun endpoint trovato per l'url " + endpointDescription.getEndpointUrl() + " message="+e.getMessage());
                    logger.error("ERROR="+e);
                }
            }

            //retry
            if(mySession==null){
                // Second pass: uses the same descriptions but dials the configured url instead of
                // the address each endpoint advertises, which matters when the advertised host
                // cannot be reached from here.
                for (EndpointDescription endpointDescription : endpoint) {
                    if(mySession!=null){
                        break;
                    }
                    try{
                        mySession=this.myClient.createSessionChannel(url, endpointDescription);
                        endpointDescriptionConnected = endpointDescription;
                    }catch (Exception e) {
                        logger.error("[SecondoAccesso] Nessun endpoint trovato per l'url " + url + " message="+e.getMessage());
                        logger.error("ERROR="+e);
                    }
                }
            }

            //username e password
            if(!StringUtils.isEmpty(this.username) && !StringUtils.isEmpty(this.password)){
                // Every later activation attempt is guarded by this flag, so the first success
                // ends all further attempts.
                Boolean ok = false;
                try {
                    mySession.activate(this.username, this.password);
                    ok = true;
                }catch (Exception e) {
                    logger.error("mySession.activate(username, password) NON ANDATA A BUON FINE");
                    logger.error("ERROR="+e);
                }

                //certificato
                if(!ok && endpointDescriptionConnected != null){
                    // Left empty; each attempt in the loop below sends a token carrying only the
                    // policy id.
                    SignatureData signatureData = new SignatureData();

                    UserTokenPolicy userIdentityTokens [] = endpointDescriptionConnected.getUserIdentityTokens();

                    // le provo tutte fino a che una non funziona ;)
                    for (UserTokenPolicy userTokenPolicy : userIdentityTokens) {
                        if(!ok){
                            logger.error("Provo mySession.activate(userIdentityToken, signatureData) con userToke nPolicy.getPolicyId()="+userTokenPolicy.getPolicyId());
                            UserIdentityToken userIdentityToken = new UserIdentityToken(userTokenPolicy.getPolicyId());
                            try {
                                mySession.activate(userIdentityToken, signatureData);
                                ok=true;
                                logger.error("FATTO!");
                            }catch (Exception e) {
                                logger.error("ERROR="+e);
                            }
                        }
                    }
                }

                // Last fallback, reached only when both credentials and the bare policy tokens
                // were rejected.
                if(!ok && endpointDescriptionConnected != null){
                    UserTokenPolicy userIdentityTokens[] = endpointDescriptionConnected.getUserIdentityTokens();

                    // signatureData deve essere valorizzato
                    SignatureData signatureData = new SignatureData();

                    // The server nonce comes from session creation; EndpointUtil signs it with the
                    // client certificate and private key and writes the signature into
                    // signatureData.
                    byte[] serverNonce = mySession.getSession().getServerNonce().getValue() ;
                    Cert clientCertificate = mySession.getSession().getClientCertificate();
                    // Loads the key pair from the keystore again rather than reading it from
                    // myApplication; if nothing is stored, getKeypair creates and saves a new one.
                    RSAPrivateKey privateKey = this.getKeypair().getPrivateKey().getPrivateKey();
                    X509IdentityToken x509IdentityToken = EndpointUtil.createX509IdentityToken(endpointDescriptionConnected, serverNonce, clientCertificate, privateKey, signatureData);
                    for (UserTokenPolicy userTokenPolicy : userIdentityTokens) {
                        // i UserIdentityToken devono avere far riferimento alle UserTokenPolicy
                        x509IdentityToken.setPolicyId(userTokenPolicy.getPolicyId());
                        if(!ok){
                            logger.error("provo mySession.activate(x509IdentityToken, signatureData) con userTokenPolicy.getPolicyId()="+userTokenPolicy.getPolicyId());
                            try {
                                mySession.activate(x509IdentityToken, signatureData);
                                ok=true;
                                logger.error("FATTO!");
                            }catch (Exception e2) {
                            }
                        }
                    }
                }

                logger.error("SESSIONE ATTIVATA = " + ok);
                // After a failed activation the session is closed and the method still returns
                // without an exception, so callers must check getMySession() for null.
                if (!ok){

                    logger.error("DISCONNETTO!");
                    this.disconnect();
                }
            }else{
                // Without a full username/password pair, the session is activated with the stack's
                // default identity.
                mySession.activate();
            }
        }catch (Exception e){
            // Any failure in discovery, session creation or activation ends here; the manager is
            // reset before the exception is wrapped.
            logger.error("ERRORE: ", e);
            this.disconnect();
            throw new ServiceResultException(e);
        }
    }

    /**
     * Tries closeAsync, then closeUnsafe, then closeSecureChannel, then close, each one only if
     * the one before it threw. The session reference is cleared whatever happened, and the
     * subscription workers are stopped even when there was no session. The cached endpoint list is
     * kept.
     */
    public void disconnect(){
        if(mySession != null){
            try {
                mySession.closeAsync();
            }catch (Exception e) {
                try {
                    mySession.closeUnsafe();
                }catch (Exception e2) {
                    try {
                        mySession.closeSecureChannel();
                    }catch (Exception e3) {
                        try {
                            mySession.close();
                        }catch (Exception e4) {}
                    }
                }
            }
            mySession = null;
        }

        this.deleteSubscription();
    }

    /**
     * Builds one ReadValueId per node for the Value attribute, with no index range and the default
     * encoding. A maxAge of 0.0 asks the server for a current value, and both source and server
     * timestamps are requested. Results come back in the order of nodeIds, so the caller can match
     * them by position. Needs a connected session.
     */
    public ReadResponse readNodesValue(List<NodeId> nodeIds) throws Exception{
        List<ReadValueId> list = new ArrayList<ReadValueId>();
        //costruisco la request
        for (NodeId node : nodeIds) {
            list.add(new ReadValueId(node, Attributes.Value, null, null));
        }

        ReadRequest req = new ReadRequest(null, 0.0, TimestampsToReturn.Both, list.toArray(new ReadValueId[0]));

        return mySession.Read(req);
    }

    /**
     * Sends a caller-built request unchanged, for reads that need other attributes, timestamps or
     * a different maxAge.
     */
    public ReadResponse readNodesValue(ReadRequest request) throws Exception{
        return mySession.Read(request);
    }

    /**
     * Passes null for the request header, the view and the maximum references per node, so the
     * server's defaults apply to every description in the array.
     */
    public BrowseResponse browseNodes(BrowseDescription[] request) throws Exception{
        return mySession.Browse(null, null, null, request);
    }

    /**
     * Sends a single continuation point; passing false keeps the point active, so the server
     * returns the next batch of references instead of releasing it.
     */
    public BrowseNextResponse browseNodesNext(ByteString ContinuationPoints) throws Exception{
        return mySession.BrowseNext(null, false, new ByteString[] { ContinuationPoints });
    }

    /**
     * Converts value to the OPC UA type named by dataType (case-insensitive), writes it to the
     * node's Value attribute, and returns true only when the first write result is Good. A null
     * value returns false without contacting the server. Any parsing, cast or service exception is
     * logged and also returns false.
     */
    public boolean writeValue(NodeId nodeId, String dataType, Object value){
        if(value != null){
            try{
                logger.debug("Object to write Type: "+value.getClass());
                logger.debug("DataType=" + dataType);
                logger.debug("NamespaceIndex=" + (nodeId).getNamespaceIndex());
                logger.debug("IdType=" + (nodeId).getIdType());
                if(nodeId != null){
                    logger.debug("Provo a scrivere il nodo "+ nodeId.getNamespaceIndex() +" con valore="+(nodeId).getValue());
                }
                
                Object objToWrite=null;
                // Cuts the text at the first dot so that decimal input can feed the integer
                // parsers: "12.75" becomes "12", "-3.9" becomes "-3", and "true" is left as is.
                String str4UnsignedParsing=value.toString().contains(".")?value.toString().substring(0, value.toString().indexOf(".")):value.toString();
                
                // Boolean.parseBoolean yields true only for the text "true" in any case, so an
                // input of "1" is written as false.
                if(dataType.equalsIgnoreCase("Boolean")){
                    objToWrite=Boolean.parseBoolean(str4UnsignedParsing);
                }else if(dataType.equalsIgnoreCase("Byte")){
                    objToWrite=UnsignedByte.parseUnsignedByte(str4UnsignedParsing);
                }else if(dataType.equalsIgnoreCase("ByteString")){
                    // Produces a one-byte ByteString; the text must fit a signed byte (-128 to
                    // 127), so "200" throws and the method returns false.
                    objToWrite = ByteString.valueOf(new byte[] { new Byte(str4UnsignedParsing) });
                }else if(dataType.equalsIgnoreCase("DateTime")){
                    // This and the other BigDecimal branches need value to be a BigDecimal; any
                    // other class throws ClassCastException, which is caught and gives false.
                    objToWrite = DateTime.fromMillis(((BigDecimal) value).longValue());
                }else if(dataType.equalsIgnoreCase("Double")){
                    objToWrite = ((BigDecimal) value).doubleValue();
                }else if(dataType.equalsIgnoreCase("Duration")){
                    objToWrite = ((BigDecimal) value).doubleValue();
                }else if(dataType.equalsIgnoreCase("Float")){
                    objToWrite = ((BigDecimal) value).floatValue();
                }else if(dataType.equalsIgnoreCase("Int16")){
                    // The narrowing keeps only the low 16 bits and drops the fraction: 70000.9
                    // gives 70000, and 70000 minus 65536 is 4464.
                    objToWrite = ((BigDecimal) value).shortValue();
                }else if(dataType.equalsIgnoreCase("Int32")){
                    objToWrite = ((BigDecimal) value).intValue();
                }else if(dataType.equalsIgnoreCase("Int64")){
                    objToWrite = ((BigDecimal) value).longValue();
                }else if(dataType.equalsIgnoreCase("Integer")){
                    objToWrite = ((BigDecimal) value).intValue();
                }else if(dataType.equalsIgnoreCase("LocalizedText")){
                    objToWrite = new LocalizedText(String.valueOf(value));
                }else if(dataType.equalsIgnoreCase("Number")){
                    objToWrite = ((BigDecimal) value).doubleValue();
                }else if(dataType.equalsIgnoreCase("QualifiedName")){
                    objToWrite = new QualifiedName(String.valueOf(value));
                }else if(dataType.equalsIgnoreCase("SByte")){
                    objToWrite = Byte.parseByte(str4UnsignedParsing);
                }else if(dataType.equalsIgnoreCase("String")){
                    objToWrite = String.valueOf(value);
                }else if(dataType.equalsIgnoreCase("Time")){
                    //TODO controllare 
                    objToWrite = str4UnsignedParsing;
                }else if(dataType.equalsIgnoreCase("UInt16")){
                    // The unsigned parsers receive the truncated text, so "42.8" is written as 42.
                    objToWrite=UnsignedShort.parseUnsignedShort(str4UnsignedParsing);
                }else if(dataType.equalsIgnoreCase("UInt32")){
                    objToWrite=UnsignedInteger.parseUnsignedInteger(str4UnsignedParsing);
                }else if(dataType.equalsIgnoreCase("UInt64")){
                    objToWrite=UnsignedLong.parseUnsignedLong(str4UnsignedParsing);
                }else if(dataType.equalsIgnoreCase("UInteger")){
                    objToWrite = UnsignedInteger.parseUnsignedInteger(str4UnsignedParsing);
                }else if(dataType.equalsIgnoreCase("UtcTime")){
                    // Same conversion as DateTime: value is taken as milliseconds, the same scale
                    // getReturnObject returns for dates.
                    objToWrite = DateTime.fromMillis(((BigDecimal) value).longValue());
                }
                
                // A dataType matching none of the branches leaves objToWrite null, and the write
                // below is still sent with a Variant holding null.
                if(objToWrite != null)
                    logger.debug("Object to write:"+objToWrite.getClass()+" : "+objToWrite);
                else
                    logger.debug("Object to write NULL!");
                
                // Only one WriteValue is sent, which is why only the first entry of the results is
                // checked below.
                WriteValue [] nodesToWrite = { new WriteValue(nodeId, Attributes.Value, null, new DataValue(new Variant(objToWrite))) };

                WriteRequest request = new WriteRequest(null, nodesToWrite);
                logger.debug("mySession.Write="+nodeId.getNamespaceIndex()+":"+objToWrite);
                WriteResponse res = mySession.Write(request);

                if(res != null){
                    logger.debug("Result: "+ res.getResults().toString()+" : "+ res.getResults()[0].toString());
                }else{
                    logger.debug("Scrittura fallita!");
                }

                // A null response, a null results array or a non-Good status code all count as
                // failure.
                return res != null && res.getResults() != null && res.getResults()[0].isGood();
            }catch (Exception e) {
                logger.error(e.getMessage());
            }
        }
        return false;
    }

    /**
     * Opens an unsecured channel to connectUrl, with no server certificate, whose endpoint URI is
     * discoveryEndpointUri, and sends a GetEndpoints request. The empty locale and profile arrays
     * apply no filter, so every endpoint the server offers is returned. The finally block closes
     * and disposes the channel on success and failure alike.
     */
    public EndpointDescription[] discoverEndpoints (String connectUrl, String discoveryEndpointUri) throws ServiceResultException {
        SecureChannel channel = createSecureChannel(connectUrl, discoveryEndpointUri, SecurityMode.NONE, null);
        ChannelService chan = new ChannelService(channel);
        try {
            RequestHeader requestHeader = new RequestHeader();
            // The configured operation timeout is converted to an int and wrapped as the unsigned
            // timeout hint the request header expects.
            requestHeader.setTimeoutHint(UnsignedInteger.valueOf(endpointConfiguration.getOperationTimeout().intValue()));
            requestHeader.setTimestamp(new DateTime());

            GetEndpointsRequest req = new GetEndpointsRequest(
                    requestHeader,
                    discoveryEndpointUri,
                    new String[0], // locale ids
                    new String[0]  // profile uris
                    );
            GetEndpointsResponse res = chan.GetEndpoints(req);
            return res.getEndpoints();
        } finally {
            channel.close();
            channel.dispose();
        }
    }

    /**
     * Builds an endpoint description from the security mode alone; a remote certificate is
     * attached only when the mode's message security is not None, and is ignored otherwise.
     */
    public SecureChannel createSecureChannel(String connectUrl, String endpointUri, SecurityMode mode, Cert remoteCertificate) throws ServiceResultException {
        EndpointDescription ed = new EndpointDescription();
        ed.setEndpointUrl(endpointUri);
        ed.setSecurityMode(mode.getMessageSecurityMode());
        ed.setSecurityPolicyUri(mode.getSecurityPolicy().getPolicyUri());
        Cert _remoteCertificate = mode.getMessageSecurityMode() == MessageSecurityMode.None ? null : remoteCertificate;
        if (_remoteCertificate != null)
            ed.setServerCertificate(ByteString.valueOf(_remoteCertificate.getEncoded()));
        return createSecureChannel(connectUrl, ed);
    }

    /**
     * Discovers endpoints at connectUrl and lets EndpointUtil.select pick the one used to open the
     * channel.
     */
    public SecureChannel createSecureChannel(String connectUrl, String endpointUri) throws ServiceResultException {
        EndpointDescription[] endpoints = discoverEndpoints(connectUrl, "");
        EndpointDescription endpoint = EndpointUtil.select(endpoints, connectUrl);
        return createSecureChannel(connectUrl, endpoint);
    }

    public SecureChannel createSecureChannel(EndpointDescription endpoint) throws ServiceResultException {
        return createSecureChannel(endpoint.getEndpointUrl(), endpoint);
    }

    /**
     * Wraps the description in transport settings, which the main overload merges over the
     * application defaults.
     */
    public SecureChannel createSecureChannel(String connectUrl, EndpointDescription endpoint) throws ServiceResultException {
        TransportChannelSettings settings = new TransportChannelSettings();
        settings.setDescription(endpoint);
        return createSecureChannel(connectUrl, settings);
    }

    public SecureChannel createSecureChannel(TransportChannelSettings settings) throws ServiceResultException {
        return createSecureChannel(settings.getDescription().getEndpointUrl(), settings);
    }

    /**
     * Only the binary message format is supported; any other scheme raises ServiceResultException.
     * The channel's settings start from endpointConfiguration and the application's HTTPS and TCP
     * settings, and the caller's settings are then read over them, so user values win. The
     * application's private key and certificate are added only when the chosen description needs a
     * certificate. The channel is initialized and opened, and a ServiceResultException at that
     * stage disposes it before being rethrown.
     */
    public SecureChannel createSecureChannel(String connectUrl, TransportChannelSettings settings) throws ServiceResultException {
        // Determine message protocol
        UriUtil.MessageFormat proto = UriUtil.getMessageFormat(connectUrl);
        if (proto == UriUtil.MessageFormat.Binary) {
            SecureChannel sc = this.createSecureChannelImpl(connectUrl);

            // TODO: No double copy
            TransportChannelSettings s = new TransportChannelSettings();
            s.setConfiguration(endpointConfiguration);

            s.getHttpsSettings().readFrom(myApplication.getHttpsSettings());

            s.getOpctcpSettings().readFrom(myApplication.getOpctcpSettings());

            // User settings
            if (settings != null)
                s.readFrom(settings);

            // In case we need a certificate
            KeyPair localApplicationInstanceCertificate = myApplication.getApplicationInstanceCertificate();
            if (localApplicationInstanceCertificate != null && s.getDescription().needsCertificate()) {
                s.getOpctcpSettings().setPrivKey(localApplicationInstanceCertificate.getPrivateKey());
                s.getOpctcpSettings().setClientCertificate(localApplicationInstanceCertificate.getCertificate());
            }

            try {
                sc.initialize(connectUrl, s, myApplication.getEncoderContext());
                sc.open();
                return sc;
            } catch (ServiceResultException e) {
                sc.dispose();
                throw e;
            }
        }
        else
            throw new ServiceResultException("Unsupported protocol "+proto);
    }

    /**
     * Chooses the channel class from the URL scheme: opc.tcp gives a TCP secure channel, while
     * opc.https and http both give an HTTPS client channel built with that scheme name; anything
     * else throws.
     */
    private SecureChannel createSecureChannelImpl(String uri) throws ServiceResultException {

        // Get protocol
        String proto = UriUtil.getTransportProtocol(uri);

        // Create channel object
        if (proto.equals("opc.tcp")) {
            return new SecureChannelTcp();
        }
        else
            if (proto.equals("opc.https")) {
                HttpsClient client = new HttpsClient(proto);
                return new HttpsClientSecureChannel(client);
            }
            else
                if (proto.equals("http")) {
                    HttpsClient client = new HttpsClient(proto);
                    return new HttpsClientSecureChannel(client);
                }
                else
                    throw new ServiceResultException("Unsupported protocol: "+proto);

    }

    /**
     * Uses the same URL as both connect address and endpoint URI.
     */
    public SecureChannel createSecureChannel(String endpointUrl) throws ServiceResultException {
        return createSecureChannel(endpointUrl, endpointUrl);
    }

    /**
     * Picks the first discovery URL starting with opc.tcp (case-insensitive) and only otherwise
     * the first starting with https; it throws when the list is empty or neither prefix matches.
     */
    public SecureChannel createSecureChannel(ApplicationDescription applicationDescription) throws ServiceResultException {
        String [] urls = applicationDescription.getDiscoveryUrls();
        if (urls == null || urls.length == 0)
            throw new ServiceResultException("application description does not contain any discovery url");
        for (String url : urls)
            if (url.toLowerCase().startsWith("opc.tcp")) {
                return createSecureChannel(url, url);
            }
        for (String url : urls)
            if (url.toLowerCase().startsWith("https")) {
                return createSecureChannel(url, url);
            }

        throw new ServiceResultException("No suitable discover url was found");
    }

    /**
     * Used by scanForEndpoint with the configured url as both connect address and endpoint URI.
     */
    public EndpointDescription[] discoverEndpoints(String discoveryEndpointUrl) throws ServiceResultException {
        return discoverEndpoints(discoveryEndpointUrl, discoveryEndpointUrl);
    }

    /**
     * Discovers all endpoints at url and narrows them by a preference chain: with encryption,
     * SignAndEncrypt, then Sign, then the listed security policies in order. Without encryption
     * but with credentials it tries None, Sign, policy NONE, then a URL match; without credentials
     * it tries None, Invalid, then policy NONE. Each fallback filters the untouched copy and stops
     * at the first non-empty result. For a server offering None, Sign and SignAndEncrypt
     * endpoints, encryption keeps only the SignAndEncrypt one and no credentials keep only the
     * None one. An empty result returns null, and any exception, including a null left by the last
     * filter, is logged and also returns null.
     */
    private EndpointDescription[] scanForEndpoint() {
        //TODO controllare se va gestito l'http
        try {
            EndpointDescription[] endpoints=this.discoverEndpoints(this.url);

            // The filters replace endpoints, so every fallback step works from this full copy
            // instead of from an earlier, already empty result.
            EndpointDescription[] endpoints2 = endpoints.clone();

            logger.info("Finded " + endpoints.length + " endpoints");
            for (EndpointDescription e : endpoints) {
                logger.info("Endopoint finded for url " + this.url + " - " +e.getEndpointUrl() + "= " + e.getSecurityMode().name() + "= " + e.getSecurityLevel().toString());

                logger.info(e.toString());
            }

            if(this.encryptConn){
                logger.info("CONNESSIONE CRIPTATA");
                endpoints = EndpointUtil.selectByMessageSecurityMode(endpoints, MessageSecurityMode.SignAndEncrypt);

                if (endpoints == null || endpoints.length == 0)
                    endpoints = EndpointUtil.selectByMessageSecurityMode(endpoints2, MessageSecurityMode.Sign);

                if (endpoints == null || endpoints.length == 0)
                    endpoints = EndpointUtil.selectBySecurityPolicy(endpoints2, SecurityPolicy.BASIC256);

                if (endpoints == null || endpoints.length == 0)
                    endpoints = EndpointUtil.selectBySecurityPolicy(endpoints2, SecurityPolicy.BASIC128RSA15);

                if (endpoints == null || endpoints.length == 0)
                    endpoints = EndpointUtil.selectBySecurityPolicy(endpoints2, SecurityPolicy.BASIC256SHA256);

                if (endpoints == null || endpoints.length == 0)
                    endpoints = EndpointUtil.selectBySecurityPolicy(endpoints2, SecurityPolicy.AES256_SHA256_RSAPSS);

                if (endpoints == null || endpoints.length == 0)
                    endpoints = EndpointUtil.selectBySecurityPolicy(endpoints2, SecurityPolicy.AES128_SHA256_RSAOAEP);
            }
            else {
                if(!StringUtils.isEmpty(this.username) && !StringUtils.isEmpty(this.password)){
                    logger.info("EndpointUtil.selectByMessageSecurityMode-MessageSecurityMode.None");
                    endpoints = EndpointUtil.selectByMessageSecurityMode(endpoints, MessageSecurityMode.None);
                    if(endpoints != null)
                        logger.info(endpoints.toString());

                    if (endpoints == null || endpoints.length == 0){
                        logger.info("EndpointUtil.selectByMessageSecurityMode-MessageSecurityMode.Sign");
                        endpoints = EndpointUtil.selectByMessageSecurityMode(endpoints2, MessageSecurityMode.Sign);
                        if(endpoints != null)
                            logger.info(endpoints.toString());
                    }

                    if (endpoints == null || endpoints.length == 0){
                        logger.info("EndpointUtil.selectBySecurityPolicy-SecurityPolicy.NONE");
                        endpoints = EndpointUtil.selectBySecurityPolicy(endpoints2, SecurityPolicy.NONE);
                        if(endpoints != null)
                            logger.info(endpoints.toString());
                    }

                    if (endpoints == null || endpoints.length == 0){
                        logger.info("EndpointUtil.URL");
                        endpoints = EndpointUtil.selectByUrl(endpoints2, this.url);
                        if(endpoints != null)
                            logger.info(endpoints.toString());
                    }
                }else{
                    endpoints = EndpointUtil.selectByMessageSecurityMode(endpoints, MessageSecurityMode.None);

                    if (endpoints == null || endpoints.length == 0)
                        endpoints = EndpointUtil.selectByMessageSecurityMode(endpoints2, MessageSecurityMode.Invalid);

                    if (endpoints == null || endpoints.length == 0)
                        endpoints = EndpointUtil.selectBySecurityPolicy(endpoints2, SecurityPolicy.NONE);
                }
            }

            // Hands back every endpoint that passed the filter, in discovery order; connect tries
            // them in that order.
            if (endpoints.length != 0) {
                return endpoints;
            }

            return null;
        }catch(Exception e){
            logger.error("ERRORE", e);
            logger.error("------------------------");
            return null;
        }
    }

    /**
     * Maps a read Variant to a plain Java value: Boolean gives a boolean, the signed and unsigned
     * integer and floating types go through Variant.toNumber, DateTime gives epoch milliseconds as
     * a long, and String, QualifiedName and ExtensionObject give the Variant's text. Any other
     * content, such as LocalizedText, an array or a null value, gives null.
     */
    public Object getReturnObject(Variant variant){
        if(variant.getValue() instanceof Boolean){
            return variant.booleanValue();
        }else if(variant.getValue() instanceof Byte){
            return variant.toNumber();
        }else if(variant.getValue() instanceof UnsignedByte){
            return variant.toNumber();
        }else if(variant.getValue() instanceof Short){
            return variant.toNumber();
        }else if(variant.getValue() instanceof UnsignedShort){
            return variant.toNumber();
        }else if(variant.getValue() instanceof Integer){
            return variant.toNumber();
        }else if(variant.getValue() instanceof UnsignedInteger){
            return variant.toNumber();
        }else if(variant.getValue() instanceof Long){
            return variant.toNumber();
        }else if(variant.getValue() instanceof UnsignedLong){
            return variant.toNumber();
        }else if(variant.getValue() instanceof Float){
            return variant.toNumber();
        }else if(variant.getValue() instanceof Double){
            return variant.toNumber();
        }else if(variant.getValue() instanceof DateTime){
            DateTime date = (DateTime) variant.getValue();
            return date.getTimeInMillis();
        }else if(variant.getValue() instanceof String){
            return variant.toString();
        }else if(variant.getValue() instanceof QualifiedName){
            return variant.toString();
        }else if(variant.getValue() instanceof ExtensionObject){
            return variant.toString();
        }else
            return null;
    }

    /**
     * Loads the instance key pair stored under APP_NAME with CERT_PWD. When none is stored, it
     * creates a certificate for this host and the application URI and saves it, and the result of
     * the save is only logged. If creation throws, the error is logged and null is returned.
     * connect's X509 fallback calls it a second time.
     */
    private KeyPair getKeypair(){
        logger.info("getKeypair");
        KeyPair key = WebloggerKeyStore.loadKeypair(APP_NAME, CERT_PWD);
        if (key == null) {
            logger.info("creo KeyPair");
            try {
                key = WebloggerKeyStore.createApplicationInstanceCertificate(APP_NAME, "Example Org", myApplication.getApplicationUri(), 3650, EndpointUtil.getHostname());
                logger.info("creata KeyPair");
            } catch (IOException | GeneralSecurityException e) {
                logger.error("ERRORE KEY PAIR", e);
                e.printStackTrace();
            }
            if (key != null) {
                logger.info("save KeyPair");
                boolean saveKeypair = WebloggerKeyStore.saveKeypair(key, APP_NAME, CERT_PWD);
                logger.info("saveKeypair=" + saveKeypair);
            }
        }

        return key;
    }

    /**
     * Null before connect, after disconnect, and after a connect whose activation failed.
     */
    public SessionChannel getMySession() {
        return mySession;
    }

    public Client getMyClient() {
        return myClient;
    }
    
    /**
     * Starts the events worker when nodesToEvents is non-empty and the data worker when
     * nodesToMonitor is non-empty, each only if its field is null and its flag is false. Each flag
     * takes the result of start(). When start() returns false the field stays non-null, so no new
     * worker of that kind is created until deleteSubscription clears it. Both workers are given
     * this manager, so they work on its session and maps.
     */
    public void createSubscription(HashMap<Integer, OpcNode> nodesToMonitor, HashMap<Integer, List<OpcVariable>> nodesToEvents){
        if(nodesToEvents != null && !nodesToEvents.isEmpty() && subScriptionAndGetEventsthread==null && !this.subscriptionEventDone){
            logger.error("Effettuo la subscription con gli EVENTI da monitorare");
            logger.error("NodesToEvents size="+ nodesToEvents.size());
            subScriptionAndGetEventsthread = new OpcSubscriptionThread(this, nodesToMonitor, nodesToEvents, 200);
            this.subscriptionEventDone = subScriptionAndGetEventsthread.start();
            logger.error("subscriptionEventDone="+ this.subscriptionEventDone);
        }

        if(nodesToMonitor != null && !nodesToMonitor.isEmpty() && subScriptionAndGetDatathread==null && !this.subscriptionDataDone){
            logger.error("Effettuo la subscription con i NODI da monitorare");
            logger.error("NodesToMonitor size="+ nodesToMonitor.size());
            // Built with the same arguments as the events worker; only the field and flag that
            // track it differ.
            subScriptionAndGetDatathread = new OpcSubscriptionThread(this, nodesToMonitor, nodesToEvents, 200);
            this.subscriptionDataDone = subScriptionAndGetDatathread.start();
            logger.error("subscriptionDataDone="+ this.subscriptionDataDone);
        }
    }

    /**
     * Stops each running worker, clears its field and resets its flag, so the next
     * createSubscription can start it again; disconnect calls this.
     */
    public void deleteSubscription() {
        if(subScriptionAndGetEventsthread!=null){
            subScriptionAndGetEventsthread.stop();
            subScriptionAndGetEventsthread = null;
            this.subscriptionEventDone = false;
        }
        if(subScriptionAndGetDatathread!=null){
            subScriptionAndGetDatathread.stop();
            subScriptionAndGetDatathread = null;
            this.subscriptionDataDone = false;
        }
    }

    public HashMap<Integer, DeviceData> getDataEventsMap() {
        return dataEventsMap;
    }
    
    public HashMap<Integer, DeviceData> getDataMap() {
        return dataMap;
    }

    /**
     * Keeps every key together with its variable id and timestamp, but replaces the stored value
     * with null. Putting over an existing key does not change the HashMap's structure, so it is
     * allowed while iterating its key set.
     */
    public void deleteDataEventsMap() {
        if(dataEventsMap != null && dataEventsMap.keySet() != null){
            Set<Integer> keySet =dataEventsMap.keySet();
            for(Integer i:keySet){
                dataEventsMap.put(i, new DeviceData(this.dataEventsMap.get(i).getVariableId(), this.dataEventsMap.get(i).getTimestamp(), null));
            }
        }
    }
    
    /**
     * Same in-place reset as deleteDataEventsMap, applied to the data map.
     */
    public void deleteDataMap() {
        if(dataMap != null && dataMap.keySet() != null){
            Set<Integer> keySet = dataMap.keySet();
            for(Integer i:keySet){
                dataMap.put(i, new DeviceData(this.dataMap.get(i).getVariableId(), this.dataMap.get(i).getTimestamp(), null));
            }
        }
    }

    /**
     * Returns a new list, so later puts into the map do not show in it, although the DeviceData
     * objects themselves are shared.
     */
    public List<DeviceData> getDataEventsList(){
        return new ArrayList<DeviceData>(this.dataEventsMap.values());
    }

    public List<DeviceData> getDataList(){
        return new ArrayList<DeviceData>(this.dataMap.values());
    }

    public Boolean isSubscriptionEventDone() {
        return subscriptionEventDone;
    }

    /**
     * Setting false here does not allow a new worker while the thread field is still set; only
     * deleteSubscription clears both.
     */
    public void setSubscriptionEventDone(Boolean subscriptionDone) {
        this.subscriptionEventDone = subscriptionDone;
    }

    public Boolean isSubscriptionDataDone() {
        return subscriptionDataDone;
    }

    public void setSubscriptionDataDone(Boolean subscriptionDataDone) {
        this.subscriptionDataDone = subscriptionDataDone;
    }
    
}

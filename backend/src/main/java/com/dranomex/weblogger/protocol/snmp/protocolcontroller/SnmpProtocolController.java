/*
 * Polls a device over SNMP v1, v2c or v3 on UDP or TCP, reading one OID per configured variable
 * and turning each reply into a boolean, numeric or string sample. The poller's cycle drives it in
 * a fixed order: init opens the session if needed and, from the second cycle on, performs the
 * reads, while readData registers the variables on its first call and afterwards only hands back
 * what init gathered. The first cycle therefore yields an empty list. Each read runs getAsString,
 * then get, then getTarget, which rebuilds the target from the device configuration every time. A
 * cycle in which no OID answers closes the session, so the next init opens a new one.
 */
package com.dranomex.weblogger.protocol.snmp.protocolcontroller;

import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.snmp.schema.xmod.SnmpVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.TransportMapping;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthHMAC128SHA224;
import org.snmp4j.security.AuthHMAC192SHA256;
import org.snmp4j.security.AuthHMAC256SHA384;
import org.snmp4j.security.AuthHMAC384SHA512;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.Priv3DES;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TcpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultTcpTransportMapping;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * 
 * La classe fornisce la comunicazione con i device mediante protocollo SNMP.
 * 
 */
public class SnmpProtocolController extends ProtocolController {

    /** The logger. */
    private static final Logger logger = LoggerFactory.getLogger(SnmpProtocolController.class);

    /** The snmp. */
    private Snmp snmp;

    /** Whether the variables to read have not been registered yet. */
    private boolean firstRound = true;

    /** The oid_list. */
    private List<OID> oid_list = new ArrayList<OID>();

    /** The list_var. */
    private List<Variable> list_var = new ArrayList<Variable>();

    /** The return data. */
    private List<DeviceData> returnData = new ArrayList<DeviceData>();

    /** The udptransport. */
    private DefaultUdpTransportMapping udptransport;

    /** The tcptransport. */
    private DefaultTcpTransportMapping tcptransport;  

    /** The target address. */
    private Address targetAddress = null; 
    
    /**
     * Request PDU, replaced on every call to get and emptied again right after sending.
     */
    PDU pdu = null;
    /**
     * The fields from here to privPassphrase hold SNMPv3 security state; getTarget rewrites them
     * on each v3 call, so they only carry values between calls, never configuration of their own.
     */
    OctetString localEngineId = null;
    USM usm = null;
    OctetString securityName = null;
    OID authProtocol = null;
    OID privProtocol = null;
    OctetString authPassphrase = null;
    OctetString privPassphrase = null;
    

    /**
     * Instantiates a new snmp protocol controller.
     * 
     * @param portSettings
     *            the port settings
     * @param device
     *            the device
     * @param requestDelay
     *            the request delay
     */
    public SnmpProtocolController(Port portSettings, Device device, int requestDelay) {
        // Only hands the settings to the base class; no session or transport is opened here, init
        // does that.
        super(portSettings, device, requestDelay);
    }

    /**
     * Inizializza l'ambiente per la connessione SNMP.
     * 
     * @see com.dranomex.weblogger.poller.protocolcontroller.ProtocolController#init()
     */
    @Override
    public void init() throws ProtocolInitException {
        // se la sessione non esiste la creo, poi leggo le oid registrate;
        // se nessuna risponde chiudo la sessione e segnalo l'errore

        try {

            // creo la sessione
            if (snmp == null) {
            	
            	// Only the exact value "TCP" selects the TCP mapping; any other transport value
            	// falls through to UDP.
            	if (deviceConfig.getConfig().getTransport().equals("TCP")) {
                    // Resolving the host here lets an unknown name fail inside the try, so the
                    // error closes the session and becomes a ProtocolInitException.
                    targetAddress = new TcpAddress(InetAddress.getByName(deviceConfig.getConfig().getIpAddress()), deviceConfig.getConfig().getPort());
                    
                    tcptransport = new DefaultTcpTransportMapping();
                    
                    
                    // Snmp.listen starts every mapping registered with the session, so the TCP
                    // transport is listening before any request is sent.
                    snmp = new Snmp(tcptransport);
                    snmp.listen();
                } else {
                	udptransport = new DefaultUdpTransportMapping();
                	
                
                    // Unlike the TCP branch, the UDP mapping is started directly instead of
                    // through the session.
                    snmp = new Snmp(udptransport);
                    
                    // Without listening, replies on this socket would never reach the session and
                    // every request would end with no response.
                    udptransport.listen();
                    
                    
                }
            }

        } catch (Exception e) {
            // Any setup failure ends here: the half-built session is closed and set to null so the
            // next init starts over.
            logger.error(e.getMessage());
            closeSnmp();
            throw new ProtocolInitException(e.getMessage());
        }

        // The same list object is handed out by readData, so a caller still holding last cycle's
        // list sees it emptied here.
        returnData.clear();

        // controllo se sono la prima volta che leggo i dati
        if (!firstRound) {
            // Reads start only after readData has registered the variables; on the very first init
            // nothing is read and returnData stays empty.
            String read;
            // oid_list and list_var are parallel: index i of one belongs to index i of the other,
            // as filled together in readData.
            for (int i = 0; i < oid_list.size(); i++) {

                try {
                    // Both mappings are passed on; getAsString picks the one that matches the
                    // configured transport.
                    read = getAsString(oid_list.get(i), snmp, udptransport, tcptransport, list_var.get(i));

                    // These two strings are how SNMP4J prints the agent's "no such object" and "no
                    // such instance" replies; such OIDs, like null reads, add no sample.
                    if (read != null && (!read.equals("noSuchInstance") && !read.equals("noSuchObject"))) {

                        DeviceData d;
                        switch (list_var.get(i).getReturnDataType()) {
                            case BOOLEAN:
                                // Boolean parsing gives true only for "true" in any letter case; a
                                // reply such as "1" becomes false.
                                d = new DeviceData(list_var.get(i).getVariableId(), new Date(), new Boolean(read));
                                returnData.add(d);
                                break;
                            case NUMERIC:
                                // BigDecimal needs a plain decimal text: "42" gives 42, while a
                                // value like "up" throws NumberFormatException, which the catch
                                // below handles.
                                d = new DeviceData(list_var.get(i).getVariableId(), new Date(), new BigDecimal(read));
                                returnData.add(d);
                                break;
                            case STRING:
                                // Strings are stored exactly as SNMP4J prints the value.
                                d = new DeviceData(list_var.get(i).getVariableId(), new Date(), read);
                                returnData.add(d);
                                break;
                            // Variables of any other return type are read but produce no sample.
                            default:
                                break;
                        }
                    }

                } catch (IOException | NumberFormatException e) {
                    // A failed read or a non-numeric NUMERIC value is logged and the loop goes on
                    // to the next OID.
                    logger.error(e.getMessage());
                }
            }
            // Zero samples means every OID failed or was skipped; with no registered OIDs at all
            // the list also stays empty and this throws.
            if (returnData.size() == 0) {
                logger.error("Server isn't available");
                // Closing here forces the next init to build a fresh session.
                closeSnmp();
                throw new ProtocolInitException("Server isn't available");
            }
        }

    }

    /**
     * Al primo giro registra le variabili da leggere; restituisce i dati letti in init().
     * 
     * @see com.dranomex.weblogger.poller.protocolcontroller.ProtocolController#readData(java.util.List)
     */
    @Override
    public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {

        // Registration happens once; later calls ignore variablesToRead, so a changed variable
        // list is not picked up without a new controller.
        if (firstRound) {
            firstRound = false;
            SnmpVariable snmpVar;

            for (Variable var : variablesToRead) {
                // Every variable must be an SnmpVariable, otherwise the cast throws
                // ClassCastException.
                snmpVar = (SnmpVariable) var;
                // The variable's path is parsed as a dotted OID such as "1.3.6.1.2.1.1.3.0".
                oid_list.add(new OID(snmpVar.getPath()));
                list_var.add(var);
            }
        }

        // Returns the samples gathered by the last init, not a fresh read; on the first call the
        // list is empty.
        return returnData;
    }
    
    
      /**
     * Imposta i parametri SNMP da utilizzare
     * 
     * @return Target SNMP
     */
    public Target getTarget() {
    	
        // The address string uses the SNMP4J form protocol:host/port; for example host a.b.c.d and
        // port 161 on UDP give "udp:a.b.c.d/161".
        if (deviceConfig.getConfig().getTransport().equals("UDP")) {
            targetAddress = GenericAddress.parse("udp:" + deviceConfig.getConfig().getIpAddress() + "/" + deviceConfig.getConfig().getPort());
        } else {
            targetAddress = GenericAddress.parse("tcp:" + deviceConfig.getConfig().getIpAddress() + "/" + deviceConfig.getConfig().getPort());
        }
                                        
        // Only "1" and "2c" select a community target; any other version text, "3" included,
        // builds a v3 user target.
        if (deviceConfig.getConfig().getProtocolVersion().equals("1")) {
            CommunityTarget target = new CommunityTarget();
            target.setVersion(SnmpConstants.version1);
            target.setAddress(targetAddress);
            // With 2 retries and a 1500 ms timeout a silent device costs up to three attempts,
            // about 4.5 seconds per OID, before the read gives up.
            target.setRetries(2);
            target.setTimeout(1500);
            // For v1 and v2c the configured username is used as the community string.
            target.setCommunity(new OctetString(deviceConfig.getConfig().getUsername()));
            return target;
            
        } else if (deviceConfig.getConfig().getProtocolVersion().equals("2c")) {
            CommunityTarget target = new CommunityTarget();
            target.setVersion(SnmpConstants.version2c);
            target.setAddress(targetAddress);
            target.setRetries(2);
            target.setTimeout(1500);
            target.setCommunity(new OctetString(deviceConfig.getConfig().getUsername()));
            return target;

        } else {
            UserTarget target = new UserTarget();
            target.setVersion(SnmpConstants.version3);
            target.setAddress(targetAddress);
            target.setRetries(2);
            target.setTimeout(1500);
          
            // A new local engine ID and USM are created and registered globally on every v3 call,
            // since get calls getTarget once per OID.
            localEngineId = new OctetString(MPv3.createLocalEngineID());
            usm = new USM(SecurityProtocols.getInstance(), localEngineId, 0);
            SecurityModels.getInstance().addSecurityModel(usm);

            securityName = new OctetString(deviceConfig.getConfig().getUsername());

            target.setSecurityName(securityName);
            
            // The security level comes from which protocols are configured: neither gives no
            // authentication and no privacy, a hash alone gives authentication only, and an
            // encryption protocol gives both.
            if (deviceConfig.getConfig().getEncryptionProtocol() == null && deviceConfig.getConfig().getHashProtocol()== null) {
                target.setSecurityLevel(SecurityLevel.NOAUTH_NOPRIV);
                
            } else if  (deviceConfig.getConfig().getEncryptionProtocol() == null) { 
                	
                target.setSecurityLevel(SecurityLevel.AUTH_NOPRIV);
                
                // The configured password is the authentication passphrase; the hash name chosen
                // below picks the matching SNMP4J protocol ID.
                authPassphrase = new OctetString(deviceConfig.getConfig().getPassword());
                
                if (deviceConfig.getConfig().getHashProtocol().equals("MD5")) {
                    authProtocol = AuthMD5.ID;
                }
                else if (deviceConfig.getConfig().getHashProtocol().equals("SHA")) {
                    authProtocol = AuthSHA.ID;
                }
                else if (deviceConfig.getConfig().getHashProtocol().equals("AuthHMAC128SHA224")) {
                    authProtocol = AuthHMAC128SHA224.ID;
                }
                else if (deviceConfig.getConfig().getHashProtocol().equals("AuthHMAC384SHA512")) {
                    authProtocol = AuthHMAC384SHA512.ID;
                }
                else if (deviceConfig.getConfig().getHashProtocol().equals("AuthHMAC192SHA256")) {
                    authProtocol = AuthHMAC192SHA256.ID;
                }
                else if (deviceConfig.getConfig().getHashProtocol().equals("AuthHMAC256SHA384")) {
                    authProtocol = AuthHMAC256SHA384.ID;
                }
            } else {
                
                    // Encryption needs authentication too, so this branch sets both the hash and
                    // the privacy protocol.
                    target.setSecurityLevel(SecurityLevel.AUTH_PRIV);
                    authPassphrase = new OctetString(deviceConfig.getConfig().getPassword());
                    
                    if (deviceConfig.getConfig().getHashProtocol().equals("MD5")) {
                        authProtocol = AuthMD5.ID;
                    }
                    else if (deviceConfig.getConfig().getHashProtocol().equals("SHA")){
                        authProtocol = AuthSHA.ID;
                    }
                    else if (deviceConfig.getConfig().getHashProtocol().equals("AuthHMAC128SHA224")) {
                        authProtocol = AuthHMAC128SHA224.ID;
                    }
                    else if (deviceConfig.getConfig().getHashProtocol().equals("AuthHMAC384SHA512")) {
                        authProtocol = AuthHMAC384SHA512.ID;
                    }
                    else if (deviceConfig.getConfig().getHashProtocol().equals("AuthHMAC192SHA256")) {
                        authProtocol = AuthHMAC192SHA256.ID;
                    }
                    else if (deviceConfig.getConfig().getHashProtocol().equals("AuthHMAC256SHA384")) {
                        authProtocol = AuthHMAC256SHA384.ID;
                    }
                    
                    // The privacy passphrase is a separate setting from the authentication
                    // password.
                    privPassphrase = new OctetString(deviceConfig.getConfig().getEncryptionPassword());
                    if (deviceConfig.getConfig().getEncryptionProtocol().equals("DES")) {
                        privProtocol = PrivDES.ID;
                        }
                    else if (deviceConfig.getConfig().getEncryptionProtocol().equals("3DES")) {
                        privProtocol = Priv3DES.ID;
                        }
                    else if (deviceConfig.getConfig().getEncryptionProtocol().equals("AES256")) {
                        privProtocol = PrivAES256.ID;
                        }
                    else if (deviceConfig.getConfig().getEncryptionProtocol().equals("AES192")) {
                        privProtocol = PrivAES192.ID;
                        }
                    else if (deviceConfig.getConfig().getEncryptionProtocol().equals("AES128")) {
                        privProtocol = PrivAES128.ID;
                        }
            }
            
              

            // The user is added to the USM of the open session, so init must have created snmp
            // before any v3 target is built.
            snmp.getUSM().addUser(securityName, new UsmUser(securityName, authProtocol, authPassphrase, privProtocol, privPassphrase));
            return target;
        }  
    }

        
    
    /**
     * Interroga il device.
     * 
     * @param oid
     *            the oid
     * @param snmp
     *            the snmp
     * @param transport
     *            the transport
     * @param var
     *            the var
     * @return the response event
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    
    
    public ResponseEvent get(OID oid, Snmp snmp, TransportMapping transport, Variable var) throws IOException {
        
              
        // Built anew for each request, so configuration and v3 user data are rebuilt for every OID
        // read.
        Target target = getTarget();
        
        if (deviceConfig.getConfig().getProtocolVersion().equals("3")) {
             // SNMPv3 messages carry a context, which only ScopedPDU provides; v1 and v2c use a
             // plain PDU.
             pdu = new ScopedPDU();
        } else {
            pdu = new PDU();
        }
        
        // Exactly one binding is sent per request, which getAsString relies on when it reads index
        // 0 of the response.
        pdu.addOID(new VariableBinding(oid));
        
        //In base a quanto specificato nei parametri usati e alla versione di SNMP, imposto il tipo di richiesta da fare
        if (deviceConfig.getConfig().getProtocolVersion().equals("2c")) {
            SnmpVariable snmpVar = (SnmpVariable) var;
            if (StringUtils.isEmpty(snmpVar.getType())) {
                // An empty type means GETNEXT, which returns the value of the OID following the
                // given one, not the given OID itself.
                pdu.setType(PDU.GETNEXT);
            }else{    
                 switch (snmpVar.getType()){
                    case "GET":
                        pdu.setType(PDU.GET);
                        break;
                    case "GETNEXT":
                        pdu.setType(PDU.GETNEXT);
                        break;
                    case "GETBULK":
                        
                        pdu.setType(PDU.GETBULK);
                        break;
                     default:
                        // An unknown type name falls back to a plain GET.
                        pdu.setType(PDU.GET);
                        break;
                 }
            }
        } else {
            pdu.setType(PDU.GET);
        }

        // The send is synchronous, blocking until a reply or until the target's retries and
        // timeouts run out.
        ResponseEvent event = snmp.send(pdu, target, transport);
        // Removes the binding added above so the PDU does not keep the OID after the request.
        pdu.remove(0);
        if (event != null) {
            return event;
        }
        throw new RuntimeException("GET timed out");
    }

    /**
     * Legge uno specifico elemento dal device.
     * 
     * @param oid
     *            the oid
     * @param snmp
     *            the snmp
     * @param udptransport
     *            the udp transport mapping
     * @param tcptransport
     *            the tcp transport mapping
     * @param var
     *            the var
     * @return the as string
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public String getAsString(OID oid, Snmp snmp, DefaultUdpTransportMapping udptransport, DefaultTcpTransportMapping tcptransport, Variable var) throws IOException {
        logger.debug("oid da leggere " + oid.toString());
        ResponseEvent event = null;
        // The transport is matched on "UDP" here; other values use the TCP mapping created in
        // init.
        if (deviceConfig.getConfig().getTransport().equals("UDP")) {
            event = get(oid, snmp, udptransport, var);
        } else {
            event = get(oid, snmp, tcptransport, var);
        }

        // A timeout gives a null response, and that case returns null, so the OID is skipped.
        if (event != null && event.getResponse() != null && event.getResponse().size() > 0 && event.getResponse().get(0).getVariable() != null) {
            logger.debug("valore letto " + event.getResponse().get(0).getVariable().toString());
            // Only the first variable binding of the reply is used; its text is what init converts
            // by return type.
            return event.getResponse().get(0).getVariable().toString();
        } else {
            return null;
        }
    }

    /**
     * Effettua delle operazioni alla chiusura del poller.
     * 
     * @see com.dranomex.weblogger.poller.protocolcontroller.ProtocolController#cleanup()
     */
    @Override
    public void cleanup() {

    }

    /**
     * Provvede alla chiusura della sessione qualora sia richiesto il riavvio del poller.
     * 
     * @see com.dranomex.weblogger.poller.protocolcontroller.ProtocolController#onWebloggerRestart()
     */
    @Override
    public void onWebloggerRestart() {
        closeSnmp();
    }

    /**
     * Provvede alla chiusura della sessione SNMP.
     * 
     * @see com.dranomex.weblogger.poller.protocolcontroller.ProtocolController#shutdown()
     */
    @Override
    public void shutdown() {
        closeSnmp();
    }

    /**
     * Close snmp.
     */
    public void closeSnmp() {
        // Safe to call more than once: after the first close snmp is null and later calls do
        // nothing.
        if (snmp != null) {
            try {
                snmp.close();
            } catch (IOException e) {
                // A close error is printed but not rethrown, so shutdown and restart always go on.
                e.printStackTrace();
            }
            // Clearing the field is what makes the next init build a new session and transport.
            snmp = null;
        }
    }

}

/*
 * Polls a configured list of SNMP OIDs from one device and hands the converted values to the
 * poller framework. readData records the variables on its first call and returns the shared result
 * list. init opens the session when none is open and, from the second cycle on, reads every
 * recorded OID through getAsString, get and getTarget, converting each answer by the variable's
 * return type. Because values are gathered in init and only returned by readData, each readData
 * yields what the preceding init collected, and the first cycle yields an empty list. closeSnmp
 * drops the session so that the next init opens a new one.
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

public class SnmpProtocolController extends ProtocolController{
	
	private static final Logger logger = LoggerFactory.getLogger(SnmpProtocolController.class);
    /**
     * Open session shared by every request. Null means closed, and init reopens it on its next
     * call.
     */
    private Snmp snmp;
    /**
     * True until readData has captured the variable list. While true, init only opens the session
     * and reads nothing.
     */
    private boolean firstRound = true;
    /**
     * oid_list and list_var are parallel lists: entry i of each describes the same variable, in
     * the order readData received them.
     */
    private List<OID> oid_list=new ArrayList<OID>();
    private List<Variable> list_var=new ArrayList<Variable>();
    /**
     * The same list object is returned by readData and cleared at the start of each init, so a
     * caller still holding it sees it emptied and refilled.
     */
    private List<DeviceData> returnData=new ArrayList<DeviceData>();
    private DefaultUdpTransportMapping udptransport;
    private DefaultTcpTransportMapping tcptransport;
    /**
     * getTarget overwrites this on every request, so the TcpAddress built in init is replaced
     * before any send.
     */
    private Address targetAddress=null;
    PDU pdu=null;
    /**
     * SNMPv3 security settings, set by getTarget and kept between calls. A value that a later call
     * does not reassign keeps what an earlier call stored.
     */
    OctetString localEngineId= null;
    USM usm=null;
    OctetString securityName=null;
    OID authProtocol=null;
    OID privProtocol=null;
    OctetString authPassphrase = null;
    OctetString privPassphrase=null;
	
	public SnmpProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
	}

	@Override
	public void init() throws ProtocolInitException {
		//check if connection are started. If not start connection
		try{
			// A session is opened only when none exists, so repeated init calls reuse it. Any
			// transport string other than exactly "TCP" selects UDP here.
			if(snmp==null){
				if(device.getConfig().getTransport().equals("TCP")){
					targetAddress=new TcpAddress(InetAddress.getByName(device.getConfig().getIpAddress()), device.getConfig().getPort());
					tcptransport = new DefaultTcpTransportMapping();
					snmp = new Snmp(tcptransport); 
					snmp.listen();
				} else{
					udptransport = new DefaultUdpTransportMapping();
					snmp = new Snmp(udptransport); 
					udptransport.listen();
				}/*It is needed to activate the listen function because it is to enable 
				 * Snmp instance to process incoming PDUs and listen requests.
				 */
			}
		}catch(Exception e){
			// Any failure while opening releases whatever was opened and reports it as
			// ProtocolInitException.
			logger.error(e.getMessage());
			closeSnmp();
			throw new ProtocolInitException(e.getMessage());
		}
		returnData.clear();
		// Reading starts only after readData has captured the list, that is, from the second cycle
		// on.
		if(!firstRound) {
			for(int i=0;i<oid_list.size();i++){
				try {
					String read=getAsString(oid_list.get(i), snmp, udptransport, tcptransport, list_var.get(i));
					// A null value, or one of the SNMP markers noSuchInstance or noSuchObject,
					// adds no entry for that variable.
					if(read!=null && !read.equals("noSuchInstance") && !read.equals("noSuchObject"))
						switch(list_var.get(i).getReturnDataType()){
							case BOOLEAN:
								// new Boolean gives true only for "true" in any letter case, so a
								// read of "1" becomes false.
								returnData.add(new DeviceData(list_var.get(i).getVariableId(), new Date(), new Boolean(read)));
								break;
							case NUMERIC:
								// A value that is not a decimal number, such as "abc", throws
								// NumberFormatException. It is caught below, so only that variable
								// is skipped.
								returnData.add(new DeviceData(list_var.get(i).getVariableId(), new Date(), new BigDecimal(read)));
								break;
							case STRING:
								returnData.add(new DeviceData(list_var.get(i).getVariableId(), new Date(), read));
								break;
							default:break;
						}
				} catch (IOException | NumberFormatException e) {
					// IO and number errors drop one variable and polling continues. The
					// RuntimeException that get throws on a null event is not caught here and
					// leaves init.
					logger.error(e.getMessage());
				}
			}
			// A full pass with no usable value is treated as the device being unavailable. The
			// session is closed so that the next init reopens it.
			if(returnData.size() == 0) {
				logger.error("Server isn't available");
				closeSnmp();
				throw new ProtocolInitException("Server isn't available");
			}
		}
	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws  IOException, InterruptedException {
		// The list passed on the first call is polled from then on, and later lists are not read.
		// Each variable must be an SnmpVariable, or the cast throws ClassCastException.
		if(firstRound){
			firstRound=false;
			for(Variable var : variablesToRead ) {
				SnmpVariable snmpVar = (SnmpVariable) var;
				oid_list.add(new OID(snmpVar.getPath()));
				list_var.add(var);
			}
		}
		// Returns what the latest init collected, which is empty on the first call.
		return returnData;
	}

	@Override
	public void cleanup() {
	}

	@Override
	public void onWebloggerRestart() {
		// close snmp connection
		closeSnmp();
	}

	@Override
	public void shutdown() {
		// close snmp connection
		closeSnmp();
	}
	
	/**
	 * Builds a fresh target for every request. The address uses "udp" only when the transport is
	 * exactly "UDP", and "tcp" otherwise. Versions "1" and "2c" give a community target that uses
	 * the username as community name, and any other version string gives an SNMPv3 user target.
	 * Every target retries twice with a 1500 ms timeout.
	 */
	public Target getTarget(){
		if(device.getConfig().getTransport().equals("UDP")){
			targetAddress = GenericAddress.parse("udp:"+ device.getConfig().getIpAddress() + "/" +device.getConfig().getPort());
		}
		else{
			targetAddress = GenericAddress.parse("tcp:"+ device.getConfig().getIpAddress() + "/" +device.getConfig().getPort());
		}
		if(device.getConfig().getProtocolVersion().equals("1")){
			CommunityTarget target = new CommunityTarget();
			target.setVersion(SnmpConstants.version1);
			target.setAddress(targetAddress);
			//retry times if server not responding
			target.setRetries(2);
			//time out after 1,5 sec
			target.setTimeout(1500L);
			//community name
			target.setCommunity(new OctetString(device.getConfig().getUsername()));
			return target;
		} else
			if(device.getConfig().getProtocolVersion().equals("2c")){
				CommunityTarget target = new CommunityTarget();
				target.setVersion(SnmpConstants.version2c);
				target.setAddress(targetAddress);
				//retry times if server not responding
				target.setRetries(2);
				//time out after 1,5 sec
				target.setTimeout(1500L);
				//community name
				target.setCommunity(new OctetString(device.getConfig().getUsername()));
				return target;
		} else{
			UserTarget target = new UserTarget();
			target.setVersion(SnmpConstants.version3);
			target.setAddress(targetAddress);
			//retry times if server not responding
			target.setRetries(2);
			//time out after 1,5 sec
			target.setTimeout(1500L);
			localEngineId = new OctetString(MPv3.createLocalEngineID());
			usm = new USM(SecurityProtocols.getInstance(), localEngineId, 0);
			SecurityModels.getInstance().addSecurityModel(usm);
			securityName= new OctetString(device.getConfig().getUsername());
			target.setSecurityName(securityName);
			// The level follows from which protocols are configured. With neither there is no
			// authentication, with a hash protocol only there is authentication, and with an
			// encryption protocol there is authentication plus privacy.
			if(device.getConfig().getEncryptionProtocol()==null && device.getConfig().getHashProtocol()==null)
				target.setSecurityLevel(SecurityLevel.NOAUTH_NOPRIV);
			else if(device.getConfig().getEncryptionProtocol()==null)
				{
					target.setSecurityLevel(SecurityLevel.AUTH_NOPRIV);
					authPassphrase = new OctetString(device.getConfig().getPassword());
					// A name outside this list leaves authProtocol unchanged, which is null unless
					// an earlier call set it.
					if(device.getConfig().getHashProtocol().equals("MD5"))
						authProtocol=AuthMD5.ID;
					else if(device.getConfig().getHashProtocol().equals("SHA"))
						authProtocol=AuthSHA.ID;
					else if(device.getConfig().getHashProtocol().equals("AuthHMAC128SHA224"))
						authProtocol=AuthHMAC128SHA224.ID;
					else if(device.getConfig().getHashProtocol().equals("AuthHMAC384SHA512"))
						authProtocol=AuthHMAC384SHA512.ID;
					else if(device.getConfig().getHashProtocol().equals("AuthHMAC192SHA256"))
						authProtocol=AuthHMAC192SHA256.ID;
					else if(device.getConfig().getHashProtocol().equals("AuthHMAC256SHA384"))
						authProtocol=AuthHMAC256SHA384.ID;
				}else
					{
					target.setSecurityLevel(SecurityLevel.AUTH_PRIV);
					authPassphrase = new OctetString(device.getConfig().getPassword());
					if(device.getConfig().getHashProtocol().equals("MD5"))
						authProtocol=AuthMD5.ID;
					else if(device.getConfig().getHashProtocol().equals("SHA"))
						authProtocol=AuthSHA.ID;
					else if(device.getConfig().getHashProtocol().equals("AuthHMAC128SHA224"))
						authProtocol=AuthHMAC128SHA224.ID;
					else if(device.getConfig().getHashProtocol().equals("AuthHMAC384SHA512"))
						authProtocol=AuthHMAC384SHA512.ID;
					else if(device.getConfig().getHashProtocol().equals("AuthHMAC192SHA256"))
						authProtocol=AuthHMAC192SHA256.ID;
					else if(device.getConfig().getHashProtocol().equals("AuthHMAC256SHA384"))
						authProtocol=AuthHMAC256SHA384.ID;
					privPassphrase=new OctetString(device.getConfig().getEncryptionPassword());
					if(device.getConfig().getEncryptionProtocol().equals("DES"))
						privProtocol=PrivDES.ID;
					else if(device.getConfig().getEncryptionProtocol().equals("3DES"))
						privProtocol=Priv3DES.ID;
					else if(device.getConfig().getEncryptionProtocol().equals("AES256"))
						privProtocol=PrivAES256.ID;
					else if(device.getConfig().getEncryptionProtocol().equals("AES192"))
						privProtocol=PrivAES192.ID;
					else if(device.getConfig().getEncryptionProtocol().equals("AES128"))
						privProtocol=PrivAES128.ID;
				}
			// The user is added to the session's own USM on every v3 request. privProtocol and
			// privPassphrase are passed even at the lower levels, and are null unless an earlier
			// call set them.
			snmp.getUSM().addUser(securityName, (new UsmUser(securityName, authProtocol, authPassphrase, privProtocol, privPassphrase)));

			return target;
		}
	}
   
	/**
	 * Sends one synchronous request for a single OID and returns the raw event. The PDU type can
	 * be chosen only for version "2c": an empty type gives GETNEXT and an unknown type gives GET.
	 * Every other version sends GET. With GETNEXT the reply carries the value of the following OID
	 * rather than of the requested one.
	 */
	public ResponseEvent get(OID oid, Snmp snmp, TransportMapping transport, Variable var) throws IOException {
		Target target=getTarget();
		if(device.getConfig().getProtocolVersion().equals("3"))
			pdu = new ScopedPDU();
		else
			pdu = new PDU();
		pdu.addOID(new VariableBinding(oid));
		
		if(device.getConfig().getProtocolVersion().equals("2c")){
			SnmpVariable snmpVar = (SnmpVariable) var;
			if(StringUtils.isEmpty(snmpVar.getType()))
				pdu.setType(PDU.GETNEXT);
			else
				switch(snmpVar.getType()){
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
						pdu.setType(PDU.GET);
						break;
				}
		}
		else
			pdu.setType(PDU.GET);
		ResponseEvent event = snmp.send(pdu, target, transport);
		pdu.remove(0);
		// A null event is not returned to the caller; it becomes an unchecked exception.
		if(event != null) {
		return event;
		}
		throw new RuntimeException("GET timed out");
   }

	/**
	 * Passes the mapping that matches the configured transport, which is UDP for exactly "UDP" and
	 * TCP for anything else. Returns the first response binding's value in snmp4j's text form.
	 */
	public String getAsString(OID oid, Snmp snmp, DefaultUdpTransportMapping udptransport, DefaultTcpTransportMapping tcptransport, Variable var) throws IOException {
		logger.debug("oid da leggere " + oid.toString());
		ResponseEvent event=null;
		if(device.getConfig().getTransport().equals("UDP"))
			event = get(oid, snmp, udptransport, var);
		else
			event = get(oid, snmp, tcptransport, var);
		// Only the first binding is read. No response, or an empty one, gives null.
		if(event != null && event.getResponse()!=null && event.getResponse().size()>0){
			if(event.getResponse().get(0).getVariable()!= null){
			logger.debug("valore letto " + event.getResponse().get(0).getVariable().toString());
			return event.getResponse().get(0).getVariable().toString();
			}
		}
		return null;
	}
	
	/**
	 * After the first call snmp is null, so further calls do nothing. A close error is printed and
	 * the field is still cleared, so init reopens the session.
	 */
	public void closeSnmp(){
		if(snmp!=null){
			try {
				snmp.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			snmp=null;
		}
	}
}

/*
 * Reads LoRaWAN messages held in the shared LorawanUtility map, keyed by the device's configured
 * path. readData takes this device's message, removes it so each message is processed once, and
 * evaluates each variable's Groovy command. Plain variables run against the message bean, and
 * their Base64 result can feed a sensor decoder; variables flagged as decrypted later evaluate
 * against that decoder. init and readData share a counter of cycles without a message, and init
 * fails once the counter passes 20000.
 */
package com.dranomex.weblogger.protocol.lorawan.protocolcontroller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.lorawan.schema.xmod.LorawanVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.net.util.Base64;
import org.jvnet.jaxb2_commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lorawan Dispositivi LoRaWAN
 * 
 */
public class LorawanProtocolController extends ProtocolController {

    private static final Logger logger = LoggerFactory.getLogger(LorawanProtocolController.class);
	
	private Socket socket=null;	
	/**
	 * Counts cycles without a message; both init and readData add to it, and init resets it when
	 * it finds a message.
	 */
	int noReadCyclesCount=0;

	public LorawanProtocolController(Port portSettings, Device device,int requestDelay) {
		
		super(portSettings, device, requestDelay);

	}
	
	@Override
	public void init() throws ProtocolInitException {
		try {
			if (this.getlorawanbean()!=null) {
				noReadCyclesCount = 0;
			} else {
				// The old value is compared, so with no readData calls in between, the 20001st
				// consecutive call without a message throws.
				if((noReadCyclesCount++)>=20000){
					throw new ProtocolInitException("Nessun messaggio dal talker");
				}
			}
		} catch (Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}
	}
	
	@Override
	public void cleanup() {
	}
	
	/**
	 * Turns a string of hex digit pairs into characters, one per pair, so "4142" gives "AB"; an
	 * odd length makes the last substring call throw.
	 */
	public static  String TOASCII(String query)
	{
		StringBuilder sb = new StringBuilder();
		for( int i=0;i<query.length(); i+=2 )
		{
			String s = query.substring(i, i+2);
			int n = Integer.valueOf( s, 16 ); // 0x20 è lo spazio
			sb.append((char) n);
		}
		return sb.toString();
	}
	
	public LorawanBean getlorawanbean()
	{
		LorawanUtility lorawanutility = WebLoggerRegistry.get("lorawanutility", LorawanUtility.class);
		// The path check is needed because ConcurrentHashMap rejects null keys.
		if (lorawanutility!=null && lorawanutility.getjsonlist()!=null && deviceConfig.getConfig().getPath()!=null) {
            return lorawanutility.getjsonlist().get(deviceConfig.getConfig().getPath());
		} else {
			return null;
		}
	}

	/**
	 * Only called from readData after a bean was found under the path, so the path is not null
	 * here.
	 */
	public void deletelorawabean()
	{
		LorawanUtility lorawanutility = WebLoggerRegistry.get("lorawanutility", LorawanUtility.class);
		if (lorawanutility!=null && lorawanutility.getjsonlist()!=null) {
           lorawanutility.getjsonlist().remove(deviceConfig.getConfig().getPath());
		}
	}
	

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		
		List<DeviceData> returnData = new ArrayList<DeviceData>(variablesToRead.size());

		LorawanBean lorawanbean = this.getlorawanbean();
		LorawanDecode lorawandecode = null;
		String value=null;		
		if (lorawanbean!=null) {
			// The message is removed before evaluation, so a failure in any variable still
			// consumes it.
			deletelorawabean();
			for (Variable var : variablesToRead) {
				try {		
					LorawanVariable lorawanVar = (LorawanVariable)var;
					// eseguo lo script groovy indicato nella configurazione della variabile
					if (lorawanVar.isDecrypted()) {
						// The decoder exists only if an earlier variable in this list had a sensor
						// type, so decrypted variables must come after that variable.
						if (lorawandecode!=null) {
							Binding binding = new Binding();
							binding.setVariable("lorawandecode", lorawandecode);
							GroovyShell shell = new GroovyShell(binding);
							value = (shell.evaluate(lorawanVar.getCommand())).toString();
						} else {
							throw new IllegalStateException("Nessun decoder del sensore disponibile");
						}
						
					} else {
						Binding binding = new Binding();
						binding.setVariable("lorawanbean", lorawanbean);
						GroovyShell shell = new GroovyShell(binding);
						// The reported value is the script result itself; only the decoder
						// receives the Base64-decoded bytes.
						value = (shell.evaluate(lorawanVar.getCommand())).toString();
						byte[] decoded = Base64.decodeBase64(value);
						
						if (!StringUtils.isEmpty(lorawanVar.getSensorType())) {
							switch(lorawanVar.getSensorType()) {
							case "LorawanDecodeAM100Series" :
								lorawandecode = new LorawanDecodeAM100Series();
								// toHex gives upper-case digits, matching decode_payload, which
								// upper-cases the field marker it searches for.
								lorawandecode.adddata_payload(LorawanProtocolController.toHex(decoded));
								break;
							}
						}	
					}
					
					switch(lorawanVar.getReturnDataType()) {
						case BOOLEAN: returnData.add(new DeviceData(var.getVariableId(), new Date(), new Boolean(value)));
						break;
						case NUMERIC : returnData.add(new DeviceData(var.getVariableId(), new Date(), new BigDecimal(value)));
						break;
						case STRING : returnData.add(new DeviceData(var.getVariableId(), new Date(), value));
						break;
					} 
				} catch(Exception e) {
					logger.error(e.getMessage());
					// Any failure, including a null script result, still adds an entry with a null
					// value.
					returnData.add(new DeviceData(var.getVariableId(), new Date(), null));
				}
			}
		} else {
			noReadCyclesCount++;
		}
		return returnData;
	}

	@Override
	public void shutdown() {
	}

	@Override
	public void onWebloggerRestart() {
	}

    private final static char[] DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	/**
	 * Writes each byte as two upper-case hex digits, high nibble first; the 0x0f mask removes sign
	 * extension, so byte 0xA5 becomes "A5".
	 */
	public static final String toHex(byte[] data) {
		StringBuffer sb = new StringBuffer(data.length * 2);
		for (int i = 0; i < data.length; ++i) {
			sb.append(DIGITS[(data[i] >>> 4) & 0x0f]);
			sb.append(DIGITS[data[i] & 0x0f]);
		}
		return sb.toString();
	}

}

/*
 * Reads weighing data that a client pushes to a TCP server thread and turns it into device
 * readings. init starts that server thread on the configured port the first time and prunes closed
 * sockets on later calls. It fails unless the server socket is open, the thread is running and a
 * client is connected. readData takes the text returned by the thread's dequeueValues and, for
 * each requested variable, cuts out the part that variable names with parseResult and converts it
 * by the variable's return type. shutdown and restart interrupt and drop the server thread, so the
 * next init builds a fresh one.
 */
package com.dranomex.weblogger.protocol.kern.protocolcontroller;

import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.kern.protocolcontroller.enums.Measures;
import com.dranomex.weblogger.protocol.kern.protocolcontroller.enums.Part;
import com.dranomex.weblogger.protocol.kern.schema.xmod.KernVariable;
import com.dranomex.weblogger.schema.xcfg.Config;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KernProtocolController extends ProtocolController {

	private static final Logger logger = LoggerFactory.getLogger (KernProtocolController.class);
	public static String DISCONNECTED = "DISCONNECTED";
	/**
	 * TCP port the server thread listens on, taken from the device configuration.
	 */
	private Integer port;
	private String ip;
	/**
	 * Created lazily by init and set back to null by disconnectTCPserver; readData returns an
	 * empty list while it is null.
	 */
	private ThreadTCPServer threadTCPServer;

	public KernProtocolController (Port portSettings, Device device,
			int requestDelay) {
		super (portSettings, device,
				requestDelay);
		
		this.requestDelay = requestDelay;
		
		Config config = device.getConfig ();
		
		port = config.getPort ();
		ip = config.getIpAddress ();
		
		logger.debug("[Kern] KernProtocolController");
	}

	@Override
	public void init () throws ProtocolInitException {
		try {
			logger.debug("[Kern] init");

			if(threadTCPServer == null){
				threadTCPServer = new ThreadTCPServer(port);
				threadTCPServer.start();
			} else {
				
				// Closed sockets are gathered first and removed afterwards, so the loop never
				// changes the list it is iterating over.
				List<Socket> socketListToRemove = new ArrayList<Socket>();
				
				for (Socket socket : threadTCPServer.getSocketList ()) {
					if (socket.isClosed () || socket.isInputShutdown ()) {
						socketListToRemove.add (socket);
					}
				}
				
				threadTCPServer.getSocketList ().removeAll (socketListToRemove);
			}

			if (!threadTCPServer.isServerSocketOpen ()) {
				logger.debug("[Kern] ProtocolInitException ServerSocket is Closed");
				throw new ProtocolInitException("TCPServer server socket closed");
			}
			
			if (!threadTCPServer.isRunning ()) {
				logger.error("[Kern] ProtocolInitException Timeout Server");
				throw new ProtocolInitException("TCPServer not running");
			}
			
			if (threadTCPServer.isClientDiconnected ()) {
				logger.debug("[Kern] ProtocolInitException in isClientDiconnected");
				throw new ProtocolInitException("No Clients Connected");
			}
			
		} catch (Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException (e);
		}
	}

	private void disconnectTCPserver(){
		
		logger.debug("[Kern] disconnectTCPserver");

		if( threadTCPServer != null){
			threadTCPServer.interrupt();
			// Clearing the field makes the next init start a new server thread instead of reusing
			// the interrupted one.
			threadTCPServer = null;
		}
	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		
		KernVariable var;
		List<DeviceData> returnData = new ArrayList<DeviceData> ();
	
		if( threadTCPServer != null){
			
			// One dequeued message feeds every variable in this call, and all the resulting
			// readings share the same timestamp.
			String result = threadTCPServer.dequeueValues();
			
			logger.debug("[Kern] threadTCPServer.dequeueValues result="+result);
					
			if( !StringUtils.isBlank (result)) {
				
				result = result.replaceAll("\r\n", ""); //remove line breaks
				
				Date date = new Date();
				String value = null;
				
				for (Variable variable : variablesToRead) {
					
					var = (KernVariable) variable;
										
					try{
										
						value = parseResult(result, var);
						
						// A blank parsed value adds no reading at all for that variable.
						if(!StringUtils.isBlank(value)){
							switch (var.getReturnDataType()) {
							case BOOLEAN:
								returnData.add(new DeviceData (var.getVariableId (), date, new Boolean(value)));
								break;
							case NUMERIC:
								// Decimal commas are turned into points because BigDecimal only
								// accepts a point, so "1,5" becomes 1.5.
								value = value.replace(",", ".");
								returnData.add(new DeviceData (var.getVariableId (), date, new BigDecimal(value)));
								break;							
							case STRING:
								returnData.add (new DeviceData (var.getVariableId (), date, value));
								break;
							default:
								break;
							}
						}
					} catch (Exception e){						
						// A parse or conversion error, such as a header that is too short or a
						// non-numeric weight, still yields a reading for the variable, with a null
						// value.
						returnData.add(new DeviceData (var.getVariableId (), date, null));
					}
				}
			}
		}
			
		return returnData;
		
	}
	
	

	private String parseResult(String result, KernVariable var) {
		
		logger.debug("[Kern] parseResult="+result);
		
		// Spaces and colons are stripped, and hyphens too unless they precede a number, so a
		// minus sign is kept. For example, "- 1.5 g" becomes "-1.5g".
		String value = result.replaceAll(" ", "").replaceAll(":", "").replaceAll("-(?![\\d.,])", "");
		Measures measureFinal = null;

		// kg is tested before g because a value ending in "kg" also ends in "g".
		if(value.endsWith(Measures.KG.name().toLowerCase())){
			measureFinal = Measures.KG;
		} 			
		else if(value.endsWith(Measures.G.name().toLowerCase())){
			measureFinal = Measures.G;
		} 
		else if(value.endsWith(Measures.LB.name().toLowerCase())){
			measureFinal = Measures.LB;
		} 
		else if(value.endsWith(Measures.OZ.name().toLowerCase())){
			measureFinal = Measures.OZ;
		}

		if(measureFinal != null){
			logger.debug("[Kern] measureFinal="+measureFinal.name().toLowerCase());			
			// replace removes every occurrence of the unit text, not only the trailing suffix.
			value = value.replace(measureFinal.name().toLowerCase(), "");
		}

		logger.debug("[Kern] value="+value);
		
		// Tracing "ST,GS  -1.5 g": stripping gives "ST,GS-1.5g" and the unit is g, so HEADER1 is
		// "ST", HEADER2 is "GS" and WEIGHTDATA is "-1.5". The header and weight slices apply only
		// when a unit was found; otherwise the stripped text is returned whole.
		switch (Part.getPartEnum(var.getPart())) {
		case HEADER1: 
			if(measureFinal != null){
				value = value.substring(0,2);
				logger.debug("[Kern] HEADER1="+value);
			}
			break;
		case HEADER2: 
			if(measureFinal != null){
				value = value.substring(3,5);
				logger.debug("[Kern] HEADER2="+value);
			}
			break;
		case WEIGHTDATA: 
			if(measureFinal != null){										
				value = value.substring(5);
				logger.debug("[Kern] WEIGHTDATA="+value);
			}
			break;
		case WEIGHTUNIT: 
			if(measureFinal != null){
				value = measureFinal.name().toLowerCase();
				logger.debug("[Kern] WEIGHTUNIT="+value);					
			}							
			break;
		case PCS: 
			if(value.contains(Part.PCS.getPart())){
				// replaceAll treats the PCS marker as a regular expression and removes each match.
				value = value.replaceAll(Part.PCS.getPart(), "");
				logger.debug("[Kern] PCS="+value);									
			}							
			break;
		case ALL: 
			// ALL returns the message as passed in, without the space, colon, hyphen and unit
			// stripping.
			value = result;
			logger.debug("[Kern] value="+value);						
			break;
		default:
			break;
		}
		
		return value;
	}

	@Override
	public void cleanup () {
	}

	@Override
	public void shutdown () {
		try {
			disconnectTCPserver ();
		} catch (Exception e) {
			e.printStackTrace ();
			logger.error(e.getMessage());
		}
	}

	@Override
	public void onWebloggerRestart () {
		try {
			disconnectTCPserver ();
		} catch (Exception e) {
			e.printStackTrace ();
			logger.error(e.getMessage());
		}
	}

}

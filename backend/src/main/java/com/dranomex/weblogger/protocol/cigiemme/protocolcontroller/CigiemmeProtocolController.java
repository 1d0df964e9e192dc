/*
 * Polls one networked device over two socket connections that share a map of received messages,
 * keyed by command. init checks the host answers within 2 seconds, connects the requestor, starts
 * the listener thread and registers the requestor under the device id. readData sends the requests
 * for a batch of variables, then takes each value from the messages the listener has stored.
 * cleanup empties that map; shutdown closes both connections and removes the registration.
 */
package com.dranomex.weblogger.protocol.cigiemme.protocolcontroller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.cigiemme.schema.xmod.CigiemmeVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CigiemmeProtocolController extends ProtocolController {
	
	private static final Logger logger = LoggerFactory.getLogger(CigiemmeProtocolController.class);
	
	private String ip; 
	private Integer port;
	
	// shared with the listener thread, which adds event messages while readData reads and cleanup clears
	private Map<String, List<CigiemmeMessage>> messagesMap = Collections.synchronizedMap(new HashMap<String, List<CigiemmeMessage>>());
	
	private CigiemmeSocketRequestor socketRequestor;
	private CigiemmeSocketEventListener socketListener;

	public CigiemmeProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
		this.requestDelay = requestDelay;
		ip = device.getConfig().getIpAddress();
		port = device.getConfig().getPort();
		// create socket requestor
		socketRequestor = new CigiemmeSocketRequestor(ip, port, messagesMap);
		// create socket listener thread (started in init)
		socketListener = new CigiemmeSocketEventListener(ip, port, messagesMap);
	}
	
	@Override
	public void init() throws ProtocolInitException {
		try {
			// test connectivity
			if (pingHostByCommand(ip)) {
				// life is good
			} else {
				throw new ProtocolInitException("Host not reachable");
			}
			logger.debug("Try to start socketRequestor");
			socketRequestor.connect();
			logger.debug("Try to start socketListener (!socketListener.isAlive()="+!socketListener.isAlive()+")");
			// A Thread can be started only once, so the listener is started only when it is not
			// already running; a repeated init keeps the running thread.
			if(!socketListener.isAlive()) {
				logger.debug("Starting socket listener");
				socketListener.start();
			}
			// Unregistering first lets a repeated init replace the earlier entry for this device
			// id with the current requestor.
			WebLoggerRegistry.unregister(String.valueOf(deviceConfig.getDeviceId()));
			WebLoggerRegistry.register(String.valueOf(deviceConfig.getDeviceId()), socketRequestor);
		} catch (Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}
	}
	
	private boolean pingHostByCommand(String host) throws IOException {
		InetAddress address = InetAddress.getByName(host); // Throws UnknownHostException if host does not exist
		return address.isReachable(2000); // Specify timeout in milliseconds
	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {

		List<DeviceData> returnData = new ArrayList<DeviceData>();
		// send messages
		socketRequestor.sendAllMessages(variablesToRead);
		
		for (Variable variable : variablesToRead) {
			CigiemmeVariable var = (CigiemmeVariable) variable;
			try {
				List<CigiemmeMessage> msgs;
				// the listener thread appends to these lists under the map's lock, so a copy is read
				synchronized (messagesMap) {
					msgs = messagesMap.containsKey(var.getCommand()) ? new ArrayList<CigiemmeMessage>(messagesMap.get(var.getCommand())) : null;
				}
				if(msgs != null && !msgs.isEmpty()) {
					for(CigiemmeMessage msg : msgs) {
						// Every stored message for the command that carries the parameter yields
						// one DeviceData, so one variable can give several values until cleanup
						// empties the map; the value is the entry at the variable's index in that
						// parameter's list.
						if(msg.getEntries() != null && msg.getEntries().containsKey(var.getParameter())) {
							// parse ret value
							String valueReceived = msg.getEntries().get(var.getParameter()).get(var.getIndex());
							// Example: "12.5" becomes BigDecimal 12.5 for NUMERIC; for BOOLEAN
							// only "true" in any letter case gives true and anything else false;
							// other data types add nothing.
							switch (var.getReturnDataType()) {
								case NUMERIC:
									returnData.add(new DeviceData(var.getVariableId(), new Date(), new BigDecimal(valueReceived)));
									break;
								case BOOLEAN:
									returnData.add(new DeviceData(var.getVariableId(), new Date(), Boolean.valueOf(Boolean.parseBoolean(valueReceived))));
									break;
								case STRING:
									returnData.add(new DeviceData(var.getVariableId(), new Date(), valueReceived));
									break;
								default:
									break;
							}
						}
					}
				}
			} catch (Exception e) {
				// A failed cast, bad number or missing index skips this variable's remaining
				// messages, but the loop goes on to the next variable.
				logger.error("ERROR -> "+e);
			}
		}
		
		return returnData;
	}

	@Override
	public void shutdown() {

		// Each close has its own try, so the listener is still stopped and the registration
		// removed when the requestor fails to disconnect.
		try {
		// SOCKET
			socketRequestor.disconnect();
			socketRequestor = null;
		} catch (Exception e) {
			logger.error("shutdownCloseSocket=" + e);
		}
		try {
			socketListener.stopMe();
			socketListener = null;
		} catch (Exception e) {
			logger.error("shutdownCloseSocket=" + e);
		}
		WebLoggerRegistry.unregister(String.valueOf(deviceConfig.getDeviceId()));
	}

	@Override
	public void onWebloggerRestart() {
		shutdown();
	}
	
	@Override
	public void cleanup() { 
		// Removes every stored message, so values already read are not reported again by the next
		// readData.
		messagesMap.clear();	
	}
}

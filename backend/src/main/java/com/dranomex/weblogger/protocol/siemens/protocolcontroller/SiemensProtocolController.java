/*
 * Polls a Siemens CNC over Ethernet. init obtains a CapClient, shared per device id through
 * WebLoggerRegistry and chosen from the device version, and connects it if needed. readData
 * fetches the alarm list once per call and answers alarm variables from it. It reads every other
 * variable through SiemensRequest and SiemensResponse, with a per-call cache so that variables
 * with the same function and parameter cause a single read. Each value becomes a DeviceData,
 * failures become null entries, and the cache is cleared before readData returns or rethrows.
 */
package com.dranomex.weblogger.protocol.siemens.protocolcontroller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolControllerUtils;
import com.dranomex.weblogger.protocol.siemens.bean.SiemensRequest;
import com.dranomex.weblogger.protocol.siemens.bean.SiemensResponse;
import com.dranomex.weblogger.protocol.siemens.schema.xmod.SiemensVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.mcmspa.jfmx.siemens.cnc.CapClient;
import com.mcmspa.jfmx.siemens.cnc.PlCapClient;
import com.mcmspa.jfmx.siemens.cnc.SlCapClient;
import com.mcmspa.jfmx.siemens.cnc.sl.SlAlarmInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SiemensProtocolController extends ProtocolController {
	private static final Logger logger = LoggerFactory.getLogger(SiemensProtocolController.class);

	/**
	 * Cache key holding the text func[param], where a null or empty parameter gives "func[]".
	 * Reply index and return type are not part of it, so variables differing only in those share
	 * one cached response.
	 */
	private static final class RequestKey {
		String request = "";

		public RequestKey(SiemensRequest siemensRequest) {
			if (siemensRequest == null)
				throw new IllegalArgumentException();

			SiemensVariable variable = siemensRequest.getVariable();
			// Function "F" with parameter "1,2" gives "F[1,2]".
			this.request = variable.getFunc() + "[" + p(variable.getReadParam()) + "]";
		}

		private static String p(String param) {
			return (param == null || param.isEmpty()) ? "" : param;
		}

		/**
		 * hashCode and equals both use only the request text, which keeps HashMap lookups
		 * consistent.
		 */
		@Override
		public int hashCode() {
			return request.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			RequestKey other = (RequestKey) obj;
			return request.equals(other.request);
		}

	}
	
	/**
	 * Set in init, possibly to a client that the registry already holds for this device id.
	 */
	private CapClient client = null;	
	private Device device = null;
	/**
	 * Holds responses only during one readData call, so several variables picking different reply
	 * indexes from one reply reuse a single device read.
	 */
	private final Map<RequestKey, SiemensResponse> cachedResponsePackets = new HashMap<>();

	public SiemensProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
		this.device = device;
	}

	/**
	 * Rejects non-Ethernet ports, then reuses the client registered as SIEMENS_CNC_CONN_ plus the
	 * device id, or creates one. The version is lowercased, so any case of "powerline" gives
	 * PlCapClient and "solutionline" gives SlCapClient; anything else, including a missing
	 * version, fails. Every exception, including the ProtocolInitException thrown here, is logged,
	 * the client is disconnected if set, and the exception is wrapped in a new
	 * ProtocolInitException.
	 */
	@Override
	public void init() throws ProtocolInitException {
		try {
			if (!(this.portSettings instanceof EthernetPort) ) {
				String error = "Il protocollo siemens supporta solo connessioni ethernet (deviceId=" + device.getConfig().getDeviceId() + ", portId=" + device.getConfig().getPort() + ")";
				logger.error(error);
				throw new ProtocolInitException(error);
			}
			
			String ip = device.getConfig().getIpAddress();
			Integer port = device.getConfig().getPort();
			String version = !StringUtils.isEmpty(device.getVersion()) ? device.getVersion().toLowerCase() : null;
			
			int deviceId = device.getDeviceId();
			
			if (WebLoggerRegistry.contains("SIEMENS_CNC_CONN_"+deviceId)) {
				this.client = (CapClient) WebLoggerRegistry.get("SIEMENS_CNC_CONN_"+deviceId);
			} else {
				if ( !StringUtils.isEmpty(version) && version.contains("powerline")) {
					this.client = new PlCapClient(ip, port);
				} else if (!StringUtils.isEmpty(version) && version.contains("solutionline")) {
					this.client = new SlCapClient(ip, port);
				} else 
					throw new ProtocolInitException("Impossibile discriminare tra solutionline e powerline");
				
				// Registration happens before the connection check, so the registry keeps this
				// client even if connecting fails and the catch disconnects it. The next init for
				// this device id reuses that client and goes through the check again.
				WebLoggerRegistry.register("SIEMENS_CNC_CONN_"+deviceId, this.client);
			}
			
			// Connects only when checkConnection reports no connection, so an already connected
			// shared client is left as it is.
			if (!this.client.checkConnection()) {
				logger.info("CAPClient not connected. Try to connect...");
				this.client.connect();
				logger.info("CAPClient connected");
			}

		} catch (Exception e) {
			logger.error(ExceptionUtils.getMessage(e));
			if(this.client != null)
				this.client.disconnect();
			throw new ProtocolInitException(e);
		}
	}

	/**
	 * Nothing is kept between cycles here, because readData itself clears the response cache.
	 */
	@Override
	public void cleanup() {
		
	}

	/**
	 * The client stays registered under the device id after being disconnected.
	 */
	@Override
	public void shutdown() {
		logger.debug("Disconnessione comunicazione siemens");
		if(this.client != null)
			this.client.disconnect();
	}

	/**
	 * Alarm values are stamped when they are added, other values with the time taken before their
	 * request. The requestDelay sleep follows every variable, including cached reads, but is
	 * skipped when that variable's try block throws.
	 */
	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		int deviceId = device.getConfig().getDeviceId();

		logger.debug("Lettura in corso dal device Siemens con id {}", deviceId);
		List<DeviceData> returnData = new ArrayList<>(variablesToRead.size());

		List<SlAlarmInfo> alarmList = null;
		// Alarms are read once, before the loop, even if no alarm variable is requested, so every
		// alarm variable in this call sees the same snapshot.
		alarmList = client.getAlarms();
		
		for (Variable variable : variablesToRead) {
			Date requestDate = new Date();

			try {
				SiemensVariable siemensVariable = (SiemensVariable)variable;

				if (isAlarmFunction(siemensVariable)) {
					Object value = parseAlarmValue(alarmList, siemensVariable);
					returnData.add(new DeviceData(variable.getVariableId(), new Date(), value));
				} 
				else {
					SiemensRequest request = new SiemensRequest(client, siemensVariable);
					SiemensResponse response = sendRequest(request);
					// sendRequest has already run getData once. An invalid response yields its
					// error text here, which is logged, and a null entry is recorded.
					if (response.isValid())
						returnData.add(new DeviceData(variable.getVariableId(), requestDate, response.getData(request)));
					else {
						logger.warn("Ottenuta risposta di errore per la variabile {}: {}", variable.getVariableId(), response.getData(request));
						ProtocolControllerUtils.setNullDeviceDataIfNone(returnData, variable, requestDate);
					}
				}

				Thread.sleep(requestDelay);

			} catch (InterruptedException e) {
				// Interrupts and IO errors end the whole call, so the values collected so far are
				// not returned.
				cachedResponsePackets.clear();
				throw e;

			} catch (IOException e) {
				cachedResponsePackets.clear();
				throw e;
			
			} catch (Exception re) {
				// qualsiasi altra exception viene gestita con null e svuota la cache
				logger.error("Eccezione imprevista: ", re);
				// Errors landing here include a ClassCastException for a non-Siemens variable, a
				// NumberFormatException for a NUMERIC item, or an out-of-range reply index. After
				// the clear, later variables with the same request text read the device again.
				cachedResponsePackets.clear();
				ProtocolControllerUtils.setNullDeviceDataIfNone(returnData, variable, requestDate);
			}
		}

		// Clearing at the end keeps replies from one poll out of the next, so each call reads
		// fresh values.
		cachedResponsePackets.clear();
		return returnData;
	}

	/**
	 * Ignores case, and matching variables never reach SiemensResponse.read.
	 */
	private boolean isAlarmFunction(SiemensVariable variable) {
		return variable.getFunc().equalsIgnoreCase("getAlarms");
	}
	
	/**
	 * ReadParam must be "index,field" with plain integers, because parseInt does not trim and a
	 * missing comma throws into readData's catch. For example, "2,1" gives the text of the alarm
	 * at zero-based position 2. Field 0 is the id, 1 the text, 2 to 5 parameters 0 to 3, 6 the
	 * timestamp, 7 the state, 8 the category, 9 the clear info and 10 the quality. Other fields, a
	 * null list, or an index at or past the list size give null.
	 */
	private Object parseAlarmValue(List<SlAlarmInfo> alarmList, SiemensVariable siemensVariable) {
		Object value = null;
		int idx = Integer.parseInt(siemensVariable.getReadParam().substring(0, siemensVariable.getReadParam().indexOf(",")));
		int alarmParam = Integer.parseInt(siemensVariable.getReadParam().substring(siemensVariable.getReadParam().indexOf(",") + 1));
		if (alarmList != null && idx < alarmList.size()) {
			switch (alarmParam) {
			case 0:
				value = alarmList.get(idx).getId();
				break;
			case 1:
				value = alarmList.get(idx).getText() != null ? alarmList.get(idx).getText() : null;
				break;
			case 2:
				try {
					// If get throws, for example on a parameter list shorter than the requested
					// position, the catch makes the value null.
					value = alarmList.get(idx).getParams() != null && alarmList.get(idx).getParams().get(0) != null ? alarmList.get(idx).getParams().get(0) : null;
				} catch (Exception e) {
					value = null;
				}
				break;
			case 3:
				try {
					value = alarmList.get(idx).getParams() != null && alarmList.get(idx).getParams().get(1) != null ? alarmList.get(idx).getParams().get(1) : null;
				} catch (Exception e) {
					value = null;
				}
				break;
			case 4:
				try {
					value = alarmList.get(idx).getParams() != null && alarmList.get(idx).getParams().get(2) != null ? alarmList.get(idx).getParams().get(2) : null;
				} catch (Exception e) {
					value = null;
				}
				break;
			case 5:
				try {
					value = alarmList.get(idx).getParams() != null && alarmList.get(idx).getParams().get(3) != null ? alarmList.get(idx).getParams().get(3) : null;
				} catch (Exception e) {
					value = null;
				}
				break;
			case 6:
				value = alarmList.get(idx).getTimestamp() != null ? alarmList.get(idx).getTimestamp() : null;
				break;
			case 7:
				try {
					value = alarmList.get(idx).getState();
				} catch (Exception e) {
					value = null;
				}
				break;
			case 8:
				try {
					value = alarmList.get(idx).getCategory();
				} catch (Exception e) {
					value = null;
				}
				break;
			case 9:
				try {
					value = alarmList.get(idx).getClearInfo();
				} catch (Exception e) {
					value = null;
				}
				break;
			case 10:
				try {
					value = alarmList.get(idx).getQuality();
				} catch (Exception e) {
					value = null;
				}
				break;
			}
		}
		return value;
	}

	/**
	 * getData is called on both paths here only to log the value, so a parse error for this
	 * variable surfaces before caching. Invalid responses are cached too, so later variables with
	 * the same text get the same error within this call without another read.
	 */
	private SiemensResponse sendRequest(SiemensRequest request) throws Exception {
		RequestKey cacheKey = new RequestKey(request);
		SiemensResponse response = cachedResponsePackets.get(cacheKey);
		
		boolean cachedResponse = response != null;
	
		if (cachedResponse) {
			logger.debug("Trovata risposta nella cache per la richiesta siemens");
		} else {
			response = new SiemensResponse();

			logger.debug("Invio richiesta siemens per la variabile con id {}", request.getVariable().getVariableId());
			
			response.read(request);
			
		}

		logger.debug("Parsing della risposta...");
		Object data = response.getData(request);
		logger.debug("Letto valore {}", data);

		// Caching comes after getData, so a response whose parse threw is not stored and the next
		// variable with this text reads again.
		if (!cachedResponse) {
			cachedResponsePackets.put(cacheKey, response);
		}

		return response;
	}

}

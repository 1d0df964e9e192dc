/*
 * Drives an OpenProtocol device over a serial port or a TCP socket and turns cached reply messages
 * into DeviceData values. The first readData call only sorts the configured variables into
 * subscribe and request lists. After that, init connects, negotiates a revision, subscribes and
 * starts the keep-alive task. Later readData calls move pushed messages from the manager into
 * midCache and request any request-MID that is not yet cached. Each variable's value is then cut
 * out of its cached payload using the revision stored in revisionMap.
 */
package com.dranomex.weblogger.protocol.openprotocol.protocolcontroller;

import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.openprotocol.protocolcontroller.beans.MID;
import com.dranomex.weblogger.protocol.openprotocol.schema.xmod.OpenprotocolVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xcfg.SerialPort;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jssc.SerialPortException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenprotocolProtocolController extends ProtocolController {

	private final static Logger logger = LoggerFactory.getLogger(OpenprotocolProtocolController.class);
	private SocketManager socketManager;
	private SerialManager serialManager;
	/**
	 * Only init's serial path sets this, and nothing resets it to false; it selects which manager
	 * every later call uses.
	 */
	private boolean isSerialComm = false;
	/**
	 * Both lists stay null until the first readData; that null pair is what makes init return
	 * early and readData only extract.
	 */
	private List<OpenprotocolVariable> subscriptionMIDs;
	private List<OpenprotocolVariable> requestMIDs;
	/**
	 * Holds the revision per MID code, filled by connection start, subscribe and request probing.
	 * It is also handed to each manager's constructor.
	 */
	private Map<String, Short> revisionMap;
	// Ultimo messaggio ricevuto per ciascun MID
	private Map<String, MID> midCache = new HashMap<String, MID>();

	public OpenprotocolProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
		revisionMap = new HashMap<>();
	}

	@Override
	public void init() throws ProtocolInitException {
		// finché readData non ha estratto le variabili non c'è nulla da inizializzare
		try {
			if (subscriptionMIDs == null && requestMIDs == null) {
				return;
			}
			logger.debug("Inizializzazione comunicazione openprotocol");
			if (portSettings instanceof SerialPort) {
				isSerialComm = true;
				// An existing manager is reused while it reports connected, so a repeated init
				// does nothing.
				if (serialManager == null || !serialManager.isConnected()) {
					serialManager = new SerialManager((SerialPort) portSettings, subscriptionMIDs, requestMIDs,
							revisionMap);
					try {
						this.serialManager.connect();
						boolean commStarted = false;
						// revision tentate dalla più alta alla più bassa
						for (short revision = 10; revision > 0; revision--) {
							try {
								MID resp = this.serialManager.makeConnectionRequest(
										MIDUtils.generateRequestMID(MIDUtils.APPLICATION_COMM_START, revision, true)
												.toStringMID());
								// The revision is stored under the reply's MID code, and subscribe
								// runs on this manager before the keep-alive task starts.
								if (MIDUtils.isCommunicationStarted(resp)) {
									revisionMap.put(resp.getMID(), revision);
									midCache.put(resp.getMID(), resp);
									subscribe();
									serialManager.startKeepAliveTask();
									commStarted = true;
									break;
								}
							} catch (Exception e) {
								// A failure at one revision is logged, and the next lower revision
								// is tried.
								logger.error(ExceptionUtils.getStackTrace(e));
							}
						}
						// When revisions 10 to 1 all fail, the manager is disposed and cleared, so
						// the next init builds a new one.
						if (!commStarted) {
							this.serialManager.dispose();
							this.serialManager = null;
							throw new ProtocolInitException(
									"Cannot connect with OpenProtocol device " + deviceConfig.getDescription());
						}
					} catch (Exception e) {
						// Only a serial port error drops the manager here; other failures keep it,
						// and the wrapped exception reaches the outer catch.
						if (e instanceof SerialPortException) {
							this.serialManager.dispose();
							this.serialManager = null;
						}
						throw new ProtocolInitException(e);
					}
				}
			} else if (portSettings instanceof EthernetPort) {
				if (socketManager == null || !socketManager.isConnected()) {
					socketManager = new SocketManager(deviceConfig.getConfig().getIpAddress(),
							deviceConfig.getConfig().getPort(), subscriptionMIDs, requestMIDs, revisionMap);
					try {
						this.socketManager.connect();
						boolean commStarted = false;
						// revision tentate dalla più alta alla più bassa
						for (short revision = 10; revision > 0; revision--) {
							try {
								MID resp = this.socketManager.makeConnectionRequest(
										MIDUtils.generateRequestMID(MIDUtils.APPLICATION_COMM_START, revision, false)
												.toStringMID());
								if (MIDUtils.isCommunicationStarted(resp)) {
									revisionMap.put(resp.getMID(), revision);
									midCache.put(resp.getMID(), resp);
									subscribe();
									socketManager.startKeepAliveTask();
									commStarted = true;
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (!commStarted) {
							this.socketManager.dispose();
							this.socketManager = null;
							throw new ProtocolInitException(
									"Cannot connect with OpenProtocol device " + deviceConfig.getDescription());
						}
					} catch (IOException e) {
						// Only IOException is caught here; other exceptions, including the
						// ProtocolInitException from the failure branch, go to the outer catch.
						e.printStackTrace();
						throw new ProtocolInitException(e);
					}
				}
			} else {
				String error = "Il protocollo openprotocol supporta solo connessioni seriali o ethernet (deviceId="
						+ deviceConfig.getConfig().getDeviceId() + ", portId=" + deviceConfig.getConfig().getPort()
						+ ")";
				logger.error(error);
				throw new ProtocolInitException(error);
			}
		} catch (Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}
	}

	/**
	 * Emptying the cache makes the next readData request every request-MID again instead of
	 * reusing old replies.
	 */
	@Override
	public void cleanup() {
		midCache.clear();
	}

	@Override
	public void onWebloggerRestart() {
		shutdown();
	}

	/**
	 * Disposes only the manager of the current transport but keeps the reference; init replaces it
	 * once it no longer reports connected.
	 */
	@Override
	public void shutdown() {
		midCache.clear();
		if (isSerialComm) {
			if (serialManager != null) {
				serialManager.dispose();
			}
		} else {
			if (socketManager != null) {
				socketManager.dispose();
			}
		}
	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		List<DeviceData> returnData = new ArrayList<DeviceData>(variablesToRead.size());
		// Alla prima lettura si estraggono solo i MID da sottoscrivere e da richiedere;
		// per ogni MID si usa la revision registrata in revisionMap, altrimenti si
		// provano le revision dalla più alta alla più bassa.
		if (subscriptionMIDs == null && requestMIDs == null) {
			// Variables are sorted only once, so later changes to variablesToRead do not update
			// these lists.
			subscriptionMIDs = extractSubscriptionMIDs(variablesToRead);
			requestMIDs = extractRequestMIDs(variablesToRead);
			return returnData;
		}
		logger.debug("Lettura in corso dal device openprotocol con id {}", deviceConfig.getDeviceId());
		try {
			if (isSerialComm) {
				serialManager.read();
			} else {
				socketManager.read();
			}
		} catch (Exception e) {
			// A read failure disposes the manager and ends the cycle, so no cached value is
			// returned as current; the next init reconnects.
			if (isSerialComm) {
				serialManager.dispose();
			} else {
				socketManager.dispose();
			}
			throw new IOException(e);
		}
		// Incoming messages overwrite older cache entries with the same MID. The manager's map is
		// then emptied, so each message is merged only once.
		if (isSerialComm) {
			midCache.putAll(serialManager.getIncomingMessages());
			serialManager.getIncomingMessages().clear();
		} else {
			midCache.putAll(socketManager.getIncomingMessages());
			socketManager.getIncomingMessages().clear();
		}
		for (OpenprotocolVariable openVar : requestMIDs) {
			// A MID already in the cache is not requested again, whether it was pushed or fetched
			// earlier in this loop.
			if (!midCache.containsKey(openVar.getMID())) {
				// Without a known revision, revisions 10 down to 1 are probed until a non-error
				// reply arrives. That revision is stored under both the requested MID and the
				// reply MID.
				if (!revisionMap.containsKey(openVar.getMIDToRequest())) {
					for (short revision = 10; revision > 0; revision--) {
						try {
							MID resp = null;
							if (isSerialComm) {
								resp = this.serialManager.makeGenericRequest(
										MIDUtils.generateRequestMID(openVar.getMIDToRequest(), revision, true)
												.toStringMID());
							} else {
								resp = this.socketManager.makeGenericRequest(
										MIDUtils.generateRequestMID(openVar.getMIDToRequest(), revision, false)
												.toStringMID());
							}
							if (resp != null && !MIDUtils.isCommError(resp)) {
								System.out.println("REQUEST DONE !!! MID " + openVar.getMIDToRequest()
										+ " requested with rev " + revision);
								revisionMap.put(openVar.getMIDToRequest(), revision);
								// values are cut by the revision of the MID they arrive under
								revisionMap.put(resp.getMID(), revision);
								midCache.put(resp.getMID(), resp);
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					// With a known revision only one request is sent. A null or error reply leaves
					// the MID uncached, so its variables yield no value this cycle.
					MID resp = null;
					try {
						if (isSerialComm) {
							resp = this.serialManager.makeGenericRequest(MIDUtils
									.generateRequestMID(openVar.getMIDToRequest(),
											revisionMap.get(openVar.getMIDToRequest()), true)
									.toStringMID());
						} else {
							resp = this.socketManager.makeGenericRequest(MIDUtils
									.generateRequestMID(openVar.getMIDToRequest(),
											revisionMap.get(openVar.getMIDToRequest()), false)
									.toStringMID());
						}
						if (resp != null && !MIDUtils.isCommError(resp)) {
							midCache.put(resp.getMID(), resp);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		if (!midCache.isEmpty()) {
			for (Variable variable : variablesToRead) {
				OpenprotocolVariable openVar = (OpenprotocolVariable) variable;
				if (midCache.containsKey(openVar.getMID())) {
					try {
						// paramStartIdx and paramEndIdx hold one comma-separated index per
						// revision, and the entry used is the MID's revision capped at the list
						// length. For example, "1,5,9" with revision 5 picks entry 3, which is
						// "9". A MID with no stored revision throws on unboxing, and that variable
						// is logged and skipped.
						int maxRevision = openVar.getParamStartIdx().split(",").length;
						Short startIdx = Short.parseShort(openVar.getParamStartIdx().split(",")[(revisionMap
								.get(openVar.getMID()) > maxRevision ? maxRevision
										: revisionMap.get(openVar.getMID())) - 1]);
						Short endIdx = Short.parseShort(openVar.getParamEndIdx().split(",")[(revisionMap
								.get(openVar.getMID()) > maxRevision ? maxRevision
										: revisionMap.get(openVar.getMID())) - 1]);
						// A null slice adds no DeviceData for this variable.
						byte[] rawValue = midCache.get(openVar.getMID()).extractBytesFromPayload(startIdx, endIdx);
						if (rawValue != null) {
							Object value = null;
							String strValue = new String(rawValue);
							// With a bit set, the text is parsed as a long and the result is that
							// bit as 0 or 1; for example, "6" with bit 1 gives 6 >> 1 = 3, then 3
							// & 1 = 1.
							if (openVar.getBit() != null) {
								Long generic = Long.parseLong(strValue);
								value = (generic >> openVar.getBit()) & 1L;
							} else {
								switch (openVar.getReturnDataType()) {
								case STRING:
									value = strValue;
									break;
								case NUMERIC:
									value = Double.parseDouble(strValue);
									break;
								case BOOLEAN:
									// Any text other than exactly "1" is false.
									value = strValue.equals("1") ? Boolean.TRUE : Boolean.FALSE;
									break;
								// Other types leave value null, and a DeviceData with that null
								// value is still added.
								default:
									break;
								}
							}
							returnData.add(new DeviceData(openVar.getVariableId(), new Date(), value));
						}
					} catch (Exception e) {
						// A parse or index error skips only this variable, and the remaining
						// variables are still read.
						logger.error(e.getMessage());
					}
				}
			}
		}
		return returnData;
	}

	/**
	 * Tries each distinct subscribe MID from revision 10 down and stops at the first accepted
	 * reply. The revision is stored under the variable's data MID, since readData looks revisions
	 * up by that code.
	 */
	public void subscribe() throws IOException {
		// Keeps variables that share a subscribe MID from subscribing twice; the code is added on
		// every attempt, so duplicate entries are harmless.
		List<String> alreadyTried = new ArrayList<String>();
		for (Variable variable : subscriptionMIDs) {
			OpenprotocolVariable openVar = (OpenprotocolVariable) variable;
			if (!alreadyTried.contains(openVar.getMIDToSubscribe())) {
				for (short revision = 10; revision > 0; revision--) {
					try {
						alreadyTried.add(openVar.getMIDToSubscribe());
						MID resp = null;
						if (isSerialComm) {
							resp = serialManager.makeGenericRequest(
									MIDUtils.generateRequestMID(openVar.getMIDToSubscribe(), revision, true)
											.toStringMID());
						} else {
							resp = this.socketManager.makeGenericRequest(
									MIDUtils.generateRequestMID(openVar.getMIDToSubscribe(), revision, false)
											.toStringMID());
						}
						if (resp != null && MIDUtils.isCommandAccepted(resp)) {
							System.out.println("SUBSCRIBED !!! MID " + openVar.getMIDToSubscribe()
									+ "subscribed with rev " + revision);
							revisionMap.put(openVar.getMID(), revision);
							// Per il MID 0071 (ALARM) viene registrata la stessa revision
							// anche per il MID 0076 (ALARM_STATUS)
							if (openVar.getMID().equals(MIDUtils.ALARM)) {
								revisionMap.put(MIDUtils.ALARM_STATUS, revision);
							}
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Keeps variables whose subscribe MID is non-empty; a variable can appear in both this list
	 * and the request list.
	 */
	private List<OpenprotocolVariable> extractSubscriptionMIDs(List<Variable> vars) {
		List<OpenprotocolVariable> toReturn = new ArrayList<>();
		for (Variable v : vars) {
			OpenprotocolVariable openVar = (OpenprotocolVariable) v;
			if (!StringUtils.isEmpty(openVar.getMIDToSubscribe())) {
				toReturn.add(openVar);
			}
		}
		return toReturn;
	}

	private List<OpenprotocolVariable> extractRequestMIDs(List<Variable> vars) {
		List<OpenprotocolVariable> toReturn = new ArrayList<>();
		for (Variable v : vars) {
			OpenprotocolVariable openVar = (OpenprotocolVariable) v;
			if (!StringUtils.isEmpty(openVar.getMIDToRequest())) {
				toReturn.add(openVar);
			}
		}
		return toReturn;
	}

}

/*
 * Polls an Open Protocol device over a serial port or a TCP socket and turns the MID messages it
 * receives into timestamped DeviceData values. The first readData call only sorts the variables
 * into subscription and request lists and returns an empty result. init does nothing until those
 * lists exist; then it opens the link, handshakes with MID 0001, subscribes and starts keep-alive.
 * Later readData calls merge the manager's incoming messages into midCache, request any MIDs still
 * missing, and cut each value out of a cached payload using the revision held in revisionMap,
 * which both managers also receive.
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

	private static final Logger	logger				= LoggerFactory.getLogger(OpenprotocolProtocolController.class);

	private SocketManager		socketManager;

	private SerialManager		serialManager;

	/**
	 * Set to true only by init's serial branch; readData and shutdown use it to choose a manager,
	 * so false means the socket manager.
	 */
	private boolean				isSerialComm		= false;

	/**
	 * This and requestMIDs stay null until the first readData call, and init treats both being
	 * null as "not configured yet".
	 */
	private List<OpenprotocolVariable>	subscriptionMIDs;

	private List<OpenprotocolVariable>	requestMIDs;

	/**
	 * Maps a MID code to the revision the device accepted for it; readData uses that revision to
	 * pick the payload offsets.
	 */
	private Map<String, Short>			revisionMap;

	/**
	 * Holds the latest message per MID code, so a newer message with the same code replaces an
	 * older one.
	 */
	private Map<String, MID>			midCache			= new HashMap<String, MID>();


	public OpenprotocolProtocolController(Port portSettings, Device device, int requestDelay) {

		super(portSettings, device, requestDelay);
		// Created once here, so the same map instance is handed to whichever manager init builds
		// later.
		revisionMap = new HashMap<String, Short>();
	}


	@Override
	public void init() throws ProtocolInitException {

		try {
			// If readData has not yet extracted the MID lists, init returns without connecting.
			if (!(subscriptionMIDs == null && requestMIDs == null)) {
				logger.debug("Inizializzazione comunicazione openprotocol");
				if (portSettings instanceof SerialPort) {
					isSerialComm = true;
					// A manager that is still connected is kept, so calling init again does
					// nothing.
					if (serialManager == null || !serialManager.isConnected()) {

						serialManager = new SerialManager((SerialPort) portSettings, subscriptionMIDs, requestMIDs, revisionMap);

						try {

							serialManager.connect();

							boolean commStarted = false;
							// Revisions are tried from 10 down to 1; the first reply that reports
							// communication started wins, and an exception on one revision is
							// logged before the next is tried.
							for (short revision = 10; revision > 0; revision--) {
								try {
									MID resp = serialManager.makeConnectionRequest(MIDUtils.generateRequestMID("0001", revision, true).toStringMID());
									if (MIDUtils.isCommunicationStarted(resp)) {
										revisionMap.put(resp.getMID(), revision);
										midCache.put(resp.getMID(), resp);
										subscribe();
										serialManager.startKeepAliveTask();
										commStarted = true;
										break;
									}
								} catch (Exception e) {
									logger.error(ExceptionUtils.getStackTrace(e));
								}
							}
							// When no revision is accepted, the manager is disposed and dropped so
							// the next init builds a fresh one.
							if (!commStarted) {
								serialManager.dispose();
								serialManager = null;
								throw new ProtocolInitException("Cannot connect with OpenProtocol device " + device.getDescription());
							}

						} catch (Exception e) {
							// Only a SerialPortException disposes the manager here; every failure,
							// including the one thrown just above, is wrapped again as
							// ProtocolInitException.
							if (e instanceof SerialPortException) {
								serialManager.dispose();
								serialManager = null;
							}
							throw new ProtocolInitException(e);
						}

					}
				} else if (portSettings instanceof EthernetPort) {
					if (socketManager == null || !socketManager.isConnected()) {

						// The socket target comes from the device configuration's address and
						// port, not from portSettings.
						socketManager = new SocketManager(device.getConfig().getIpAddress(), device.getConfig().getPort(), subscriptionMIDs, requestMIDs, revisionMap);

						try {
							socketManager.connect();

							boolean commStarted = false;
							for (short revision = 10; revision > 0; revision--) {
								try {
									MID resp = socketManager.makeConnectionRequest(MIDUtils.generateRequestMID("0001", revision, false).toStringMID());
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
								socketManager.dispose();
								socketManager = null;
								throw new ProtocolInitException("Cannot connect with OpenProtocol device " + device.getDescription());
							}

						} catch (IOException e) {
							e.printStackTrace();
							throw new ProtocolInitException(e);
						}

					}
				} else {
					String error = "Il protocollo openprotocol supporta solo connessioni seriali o ethernet (deviceId=" + device.getConfig().getDeviceId() + ", portId=" + device.getConfig().getPort() + ")";
					logger.error(error);
					throw new ProtocolInitException(error);
				}

			}
		} catch (Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}

	}


	@Override
	public void cleanup() {

		// Only the cache is cleared; the connection and revisionMap stay as they are.
		midCache.clear();
	}


	@Override
	public void onWebloggerRestart() {

		shutdown();
	}


	@Override
	public void shutdown() {

		midCache.clear();
		// Only the manager chosen by isSerialComm is disposed, and its reference is kept.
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

		// The first call only records which variables need subscribing or requesting and reports
		// no data.
		if (subscriptionMIDs == null && requestMIDs == null) {
			subscriptionMIDs = extractSubscriptionMIDs(variablesToRead);
			requestMIDs = extractRequestMIDs(variablesToRead);
			return returnData;
		} else {
			logger.debug("Lettura in corso dal device openprotocol con id {}", device.getDeviceId());

			try {
				if (isSerialComm) {
					serialManager.read();
				} else {
					socketManager.read();
				}
			} catch (Exception e) {
				// A failed read disposes the active manager and is rethrown as IOException.
				if (isSerialComm) {
					serialManager.dispose();
				} else {
					socketManager.dispose();
				}
				throw new IOException(e);
			}

			// Incoming messages are copied into the cache and then cleared, so each one is merged
			// only once.
			if (isSerialComm) {
				midCache.putAll(serialManager.getIncomingMessages());
				serialManager.getIncomingMessages().clear();
			} else {
				midCache.putAll(socketManager.getIncomingMessages());
				socketManager.getIncomingMessages().clear();
			}

			// Only request variables whose MID is not already cached are requested.
			for (Variable var : requestMIDs) {
				OpenprotocolVariable openVar = (OpenprotocolVariable) var;
				if (!midCache.containsKey(openVar.getMID())) {

					// On the first request for a MID, revisions 10 down to 1 are probed; the
					// accepted one is stored under both the requested code and the variable's MID,
					// so later polls reuse it directly.
					if (!revisionMap.containsKey(openVar.getMIDToRequest())) {

						for (short revision = 10; revision > 0; revision--) {
							try {

								MID resp = null;

								if (isSerialComm) {
									resp = serialManager.makeGenericRequest(MIDUtils.generateRequestMID(openVar.getMIDToRequest(), revision, true).toStringMID());
								} else {
									resp = socketManager.makeGenericRequest(MIDUtils.generateRequestMID(openVar.getMIDToRequest(), revision, false).toStringMID());
								}

								if (resp != null && !MIDUtils.isCommError(resp)) {
									System.out.println("REQUEST DONE !!! MID " + openVar.getMIDToRequest() + " requested with rev " + revision);
									revisionMap.put(openVar.getMIDToRequest(), revision);
									revisionMap.put(openVar.getMID(), revision);
									midCache.put(resp.getMID(), resp);
									break;
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					} else {

						MID resp = null;

						try {

							if (isSerialComm) {
								resp = serialManager.makeGenericRequest(MIDUtils.generateRequestMID(openVar.getMIDToRequest(), revisionMap.get(openVar.getMIDToRequest()), true).toStringMID());
							} else {
								resp = socketManager.makeGenericRequest(MIDUtils.generateRequestMID(openVar.getMIDToRequest(), revisionMap.get(openVar.getMIDToRequest()), false).toStringMID());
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

			// Variables whose MID has not arrived yet are skipped and produce no DeviceData.
			if (!midCache.isEmpty()) {

				for (Variable variable : variablesToRead) {
					OpenprotocolVariable openVar = (OpenprotocolVariable) variable;

					if (!midCache.containsKey(openVar.getMID())) {
						continue;
					}

					try {
						// The offsets are comma lists with one entry per revision, and the
						// revision is capped at the list length; with "20,20,30" and revision 5
						// the cap is 3, giving index 2 and offset 30, while revision 2 gives index
						// 1 and offset 20.
						int maxRevision = openVar.getParamStartIdx().split(",").length;
						Short startIdx = Short.parseShort(openVar.getParamStartIdx().split(",")[(revisionMap.get(openVar.getMID()).shortValue() > maxRevision ? maxRevision : revisionMap.get(openVar.getMID()).shortValue()) - 1]);
						Short endIdx = Short.parseShort(openVar.getParamEndIdx().split(",")[(revisionMap.get(openVar.getMID()).shortValue() > maxRevision ? maxRevision : revisionMap.get(openVar.getMID()).shortValue()) - 1]);

						byte[] rawValue = midCache.get(openVar.getMID()).extractBytesFromPayload(startIdx, endIdx);

						if (rawValue != null) {

							Object value = null;
							String strValue = new String(rawValue);

							// With a bit index the payload is read as a decimal long and that bit
							// is returned; "6" with bit 1 gives 6 >> 1 = 3, and 3 & 1 = 1.
							if (openVar.getBit() != null) {

								Long raw = Long.parseLong(strValue);
								value = raw >> openVar.getBit() & 1L;

							} else {

								switch (openVar.getReturnDataType()) {

									case STRING:
										value = strValue;
										break;
									case NUMERIC:
										value = Double.parseDouble(strValue);
										break;
									case BOOLEAN:
										// Only the exact text "1" counts as true; "01" or " 1"
										// gives false.
										value = strValue.equals("1") ? true : false;
										break;
								}

							}

							// The timestamp is the time of this read, not the time the message
							// arrived.
							returnData.add(new DeviceData(openVar.getVariableId(), new Date(), value));
						}

					} catch (Exception e) {
						// A parse or lookup failure, such as a MID with no entry in revisionMap,
						// is logged and only that variable is left out.
						logger.error(e.getMessage());
					}

				}

			}

		}

		return returnData;
	}

	public void subscribe() throws IOException {

		// Records each subscription MID before it is tried, so several variables sharing one MID
		// cause only one round of attempts, even if every revision fails.
		List<String> alreadyTried = new ArrayList<String>();

		for (Variable var : subscriptionMIDs) {
			OpenprotocolVariable openVar = (OpenprotocolVariable) var;

			if (!alreadyTried.contains(openVar.getMIDToSubscribe())) {

				// Revisions go from 10 down to 1, and the loop stops at the first reply that is a
				// command accepted.
				for (short revision = 10; revision > 0; revision--) {

					try {

						alreadyTried.add(openVar.getMIDToSubscribe());

						MID resp = null;

						if (isSerialComm) {
							resp = serialManager.makeGenericRequest(MIDUtils.generateRequestMID(openVar.getMIDToSubscribe(), revision, true).toStringMID());
						} else {
							resp = socketManager.makeGenericRequest(MIDUtils.generateRequestMID(openVar.getMIDToSubscribe(), revision, false).toStringMID());
						}

						if (resp != null && MIDUtils.isCommandAccepted(resp)) {
							System.out.println("SUBSCRIBED !!! MID " + openVar.getMIDToSubscribe() + "subscribed with rev " + revision);
							revisionMap.put(openVar.getMID(), revision);
							// A subscription for 0071 also stores the same revision under 0076.
							if (openVar.getMID().equals("0071")) {
								revisionMap.put("0076", revision);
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
	 * Keeps the variables with a non-empty subscription MID; a variable may also appear in the
	 * request list.
	 */
	private List<OpenprotocolVariable> extractSubscriptionMIDs(List<Variable> vars) {

		List<OpenprotocolVariable> toReturn = new ArrayList<OpenprotocolVariable>();
		for (Variable v : vars) {
			OpenprotocolVariable openVar = (OpenprotocolVariable) v;
			if (!StringUtils.isEmpty(openVar.getMIDToSubscribe())) {
				toReturn.add(openVar);
			}
		}
		return toReturn;

	}


	/**
	 * Keeps the variables with a non-empty request MID, in their original order.
	 */
	private List<OpenprotocolVariable> extractRequestMIDs(List<Variable> vars) {

		List<OpenprotocolVariable> toReturn = new ArrayList<OpenprotocolVariable>();
		for (Variable v : vars) {
			OpenprotocolVariable openVar = (OpenprotocolVariable) v;
			if (!StringUtils.isEmpty(openVar.getMIDToRequest())) {
				toReturn.add(openVar);
			}
		}
		return toReturn;

	}

}

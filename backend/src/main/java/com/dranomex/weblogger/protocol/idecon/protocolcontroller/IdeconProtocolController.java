/*
 * Polls a device over a text socket. The constructor starts an IdeconSocketManager thread that
 * keeps filling a shared map from incoming replies. Each readData call sends one request command
 * and builds values from whatever replies the map holds at that moment, so a value can come from
 * an earlier poll cycle. init only checks that the host answers a reachability probe within 3
 * seconds; shutdown and onWebloggerRestart stop the reader thread, and cleanup empties the map.
 */
package com.dranomex.weblogger.protocol.idecon.protocolcontroller;

import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.idecon.schema.xmod.IdeconVariable;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IdeconProtocolController extends ProtocolController {

	private static final Logger logger = LoggerFactory.getLogger(IdeconProtocolController.class);

	public final static char STX = 0x02;
	public final static char ETX = 0x03;

	private String ip;
	private Integer port;

	/**
	 * Key is the text before "=" in a received message and value is the text after it; a later
	 * reply with the same key overwrites the earlier one.
	 */
	private Map<String, String> messagesMap;
	/**
	 * Filled once, from the first variable list that yields a non-empty command; being a set, a
	 * command shared by several variables is sent only once per turn.
	 */
	private Set<String> commandsToSend;
	/**
	 * Grows by one on each readData and is taken modulo the set size; with three commands, calls
	 * send elements 0, 1, 2, 0, and so on.
	 */
	private int delayCounter = 0;

	private IdeconSocketManager socketReader;

	public IdeconProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
		messagesMap = Collections.synchronizedMap(new HashMap<String, String>());
		commandsToSend = new HashSet<String>();

		this.requestDelay = requestDelay;

		this.ip = device.getConfig().getIpAddress();
		this.port = device.getConfig().getPort();

		// The reader thread starts here, before init checks reachability. messagesMap is shared
		// between that thread and readData, hence synchronized.
		this.socketReader = new IdeconSocketManager(ip, port, messagesMap, device.getDeviceId());
		socketReader.start();

	}

	@Override
	public void init() throws ProtocolInitException {

		try {
			InetAddress address = InetAddress.getByName(ip);
			// The "Host unreachable" exception is caught by the catch below and thrown again
			// wrapped in a second ProtocolInitException.
			if (!address.isReachable(3000)) {
				throw new ProtocolInitException("Host unreachable");
			}
		} catch (Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}
	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		List<DeviceData> returnData = new ArrayList<DeviceData>();
		Date date = new Date();

		if (commandsToSend.isEmpty()) {
			for (Variable variable : variablesToRead) {
				IdeconVariable var = (IdeconVariable) variable;
				if (!StringUtils.isEmpty(var.getCommand())) {
					commandsToSend.add(var.getCommand());
				}
			}
		}

		// invia a rotazione un comando per ogni lettura
		if (!commandsToSend.isEmpty()) {
			// write holds this call for about 500 ms after sending, and does nothing if the socket
			// is not connected yet.
			socketReader.write(((String) commandsToSend.toArray()[delayCounter++ % commandsToSend.size()]));
		}

		for (Variable variable : variablesToRead) {
			IdeconVariable var = (IdeconVariable) variable;
			try {
				// Lookup uses commandtoread, which can differ from the command sent, so one
				// request can feed variables keyed on other reply names.
				String result = messagesMap.get(var.getCommandtoread());

				// A missing or blank reply adds no DeviceData at all for this variable.
				if (!StringUtils.isBlank(result)) {

					if (!StringUtils.isBlank(var.getSeparator())) {

						// The separator is quoted, so it is matched literally; "12;34;56" with
						// separator ";" and index 1 gives "34". An index past the last part leaves
						// the whole reply.
						String[] split = result.split(Pattern.quote(var.getSeparator()));
						if (split != null && split.length > 0 && var.getIndex() < split.length) {
							result = split[var.getIndex()].trim();
						}

					} else if (var.getIndex() != null) {
						// With no separator, the index selects one character: "ABC" with index 1
						// gives "B"; an index out of range throws and is handled by the catch
						// below.
						result = result.substring(var.getIndex(), var.getIndex() + 1);

					}

					// A NUMERIC reply that BigDecimal cannot parse throws and is reported as null;
					// BOOLEAN gives true only for "true" in any case and false otherwise.
					switch (var.getReturnDataType()) {
					case NUMERIC:
						returnData.add(new DeviceData(var.getVariableId(), date, new BigDecimal(result)));
						break;
					case BOOLEAN:
						returnData.add(new DeviceData(var.getVariableId(), date, new Boolean(result)));
						break;
					case STRING:
						returnData.add(new DeviceData(var.getVariableId(), date, result));
						break;
					default:
						break;
					}
				}

			} catch (Exception e) {
				// A failure for one variable records a null value and the loop carries on with the
				// rest.
				returnData.add(new DeviceData(var.getVariableId(), date, null));
				logger.error("READ DATA=" + ExceptionUtils.getStackTrace(e));
			}

		}
		return returnData;

	}

	@SuppressWarnings("deprecation")
	@Override
	public void shutdown() {

		try {
			// stopMe sets the stop flag, interrupts the thread and closes the socket; nothing in
			// this class starts the reader again afterwards.
			socketReader.stopMe();
		} catch (Exception e) {
			logger.error("shutdownCloseSocket=" + e);
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onWebloggerRestart() {

		try {
			socketReader.stopMe();
		} catch (Exception e) {
			logger.error("onWebloggerRestartCloseSocket=" + e);
		}

	}

	/**
	 * Clean up
	 */
	@Override
	public void cleanup() {
		// Dropping cached replies means the next read reports only replies received after this
		// call.
		messagesMap.clear();
	}

}

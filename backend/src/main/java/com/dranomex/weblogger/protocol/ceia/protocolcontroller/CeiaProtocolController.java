/*
 * Polls a device over a telnet text session and turns its replies into DeviceData values. init
 * first checks that the host answers within 2 seconds, then reuses the NetClient registered in
 * WebLoggerRegistry under the device id or opens and registers a new one. init must run before
 * readData, which uses that client. readData sends each variable's command, then builds a numeric,
 * boolean or string value, all stamped with one Date. shutdown and onWebloggerRestart both end the
 * session through closeTelnetClient.
 */
package com.dranomex.weblogger.protocol.ceia.protocolcontroller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ceia.schema.xmod.CeiaVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CeiaProtocolController extends ProtocolController {

	private static final Logger logger = LoggerFactory.getLogger(CeiaProtocolController.class);
	private String ip;
	private Integer port;
	private String username;
	private String password;
	private NetClient telnetClient;
	private PropertiesEncryptor crypter;

	/**
	 * Keeps the connection settings from the device config; the password is stored encrypted there
	 * and held decrypted here.
	 */
	public CeiaProtocolController(Port portSettings, Device device, int requestDelay) {

		super(portSettings, device, requestDelay);
		this.crypter = PropertiesEncryptor.getInstance();
		this.requestDelay = requestDelay;
		this.port = device.getConfig().getPort();
		this.ip =  device.getConfig().getIpAddress();
		this.username = device.getConfig().getUsername();
		this.password = crypter.decrypt(device.getConfig().getPassword());
	}

	/*
	 * 
	 * @see
	 * com.dranomex.weblogger.poller.protocolcontroller.ProtocolController#init()
	 */
	@Override
	public void init() throws ProtocolInitException {
		try {
			// A false result becomes "Host not reachable"; the outer catch below then wraps it
			// again.
			if (pingHostByCommand(this.ip)) {

				try {
					createSocket();
				} catch (Exception ex) {
					logger.error("ProtocolInitException=", ex);

					throw new ProtocolInitException("Create socket failed");
				}
			} else {
				throw new ProtocolInitException("Host not reachable");
			}
		} catch (Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}
	}

	private boolean pingHostByCommand(String host) throws IOException {
		// getByName throws UnknownHostException, an IOException, when the name cannot be resolved;
		// isReachable waits at most 2000 ms.
		InetAddress address = InetAddress.getByName(host);
	       return address.isReachable(2000);
	    }
	
	/*
	 * 
	 * @see
	 * com.dranomex.weblogger.poller.protocolcontroller.ProtocolController#
	 * readData(java.util.List)
	 */
	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		List<DeviceData> returnData = new ArrayList<>();
		List<HashMap<Integer, String>> responseCommandReadList = new ArrayList<>();
		// A single timestamp shared by every value read in this call.
		Date date = new Date();

		for (Variable iterable_element : variablesToRead) {
			// The list must hold CeiaVariable instances; this cast sits outside the try, so any
			// other type ends the whole call with a ClassCastException.
			CeiaVariable var = (CeiaVariable) iterable_element;

			try {
				logger.error("sendCommand=" + var.getCommand());

				String parsedResponse = new String();

				if (!StringUtils.isBlank(var.getCommandAfter())) {
					// Only the first variable with an after-command sends the multi-row read.
					// Later ones in the same call pick their rows from that reply, and the list is
					// rebuilt on each readData call.
					if (responseCommandReadList.isEmpty()) {
						responseCommandReadList = telnetClient.sendCommandRead(var.getCommand());
						telnetClient.sendCommand(var.getCommandAfter());
					}
					// Rows are counted from the end. With 4 rows, index 1 gives get(3), the last
					// row. Position selects key 0, 1 or 2 of that row's map; a missing key leaves
					// the response null.
					if (responseCommandReadList.size() > var.getIndex()) {
						HashMap<Integer, String> hashMap = responseCommandReadList
								.get(responseCommandReadList.size() - var.getIndex());
						parsedResponse = hashMap.get(var.getPosition());
					}

				} else {
					// Returns the command's stored reply, or null when none arrived.
					parsedResponse = telnetClient.sendCommand(var.getCommand());
				}

				logger.error("sendCommand completed parsedResponse=" + parsedResponse);

				// In base al tipo di dato costruisci il DeviceData
				if (!StringUtils.isBlank(parsedResponse)) {

					// Blank or null responses add nothing for the variable. A non-numeric NUMERIC
					// reply throws NumberFormatException, which is caught below. BOOLEAN is true
					// only for "true", ignoring case.
					switch (var.getReturnDataType()) {
					case NUMERIC:

						returnData.add(new DeviceData(var.getVariableId(), date, new BigDecimal(parsedResponse)));
						break;
					case BOOLEAN:
						returnData.add(new DeviceData(var.getVariableId(), date, new Boolean(parsedResponse)));
						break;
					case STRING:
						returnData.add(new DeviceData(var.getVariableId(), date, parsedResponse));
						break;
					default:
						break;
					}

				}
			} catch (Exception e) {
				// A failure still yields an entry with a null value, and the loop goes on with the
				// next variable.
				returnData.add(new DeviceData(var.getVariableId(), date, null));
				logger.error("ReadData=" + e);
			}

		}
		return returnData;
	}

	private void createSocket() throws UnknownHostException, IOException, ClassNotFoundException {
		// A client registered under this device id is kept if it is still connected and available.
		telnetClient = (NetClient) WebLoggerRegistry.getobjectregistered(String.valueOf(deviceConfig.getDeviceId()));
		if (telnetClient == null || !telnetClient.isConnected() || !telnetClient.isAvailable()) {
			// Here the field holds the client just looked up, so the stale registered client is
			// logged out and closed; if it is null this does nothing.
			closeTelnetClient();

			telnetClient = new NetClient(ip, port, username, password); // porta e indiirzzo IP
			WebLoggerRegistry.unregister(String.valueOf(deviceConfig.getDeviceId()));
			WebLoggerRegistry.register(String.valueOf(deviceConfig.getDeviceId()), telnetClient);
		}
	}

	/**
	 * The logout goes out before the disconnect while the stream is still open. Nulling the field
	 * makes a second call do nothing.
	 */
	public void closeTelnetClient() {
		if (telnetClient != null) {
			logger.error("sendLogout PE");
			telnetClient.sendLogout("PE"); // Disconnect
			logger.error("DISCONNECT");
			telnetClient.disconnect();
			logger.error("UNREGISTER");
			WebLoggerRegistry.unregister(String.valueOf(deviceConfig.getDeviceId()));
			telnetClient = null;
		}
	}

	/*
	 * 
	 * @see com.dranomex.weblogger.poller.protocolcontroller.ProtocolController#
	 * cleanup()
	 */
	@Override
	public void cleanup() {
		// Do nothing
	}

	@Override
	public void shutdown() {
		try {
			// Close errors are logged and not rethrown, so shutdown always returns normally.
			closeTelnetClient();
		} catch (Exception e) {
			logger.error("shutdownCloseSocket=" + e.getMessage());
		}
	}

	@Override
	public void onWebloggerRestart() {
		try {
			closeTelnetClient();
		} catch (Exception e) {
			logger.error("onWebloggerRestartCloseSocket=" + e.getMessage());
		}

	}
}

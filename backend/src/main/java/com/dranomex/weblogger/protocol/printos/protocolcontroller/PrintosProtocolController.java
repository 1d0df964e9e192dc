/*
 * Polls a device through a PrintosRequests manager and turns each reply into DeviceData values.
 * The constructor decrypts the key and secret from the device config and builds the manager;
 * init() opens it, and shutdown, cleanup and restart dispose it. For each variable, readData sends
 * one request and parses the JSON reply into RealTimeData with Gson. It then evaluates the
 * variable's command as a Groovy script that sees the parsed object under the name RealTimeData,
 * and converts the result to the variable's return type.
 */
package com.dranomex.weblogger.protocol.printos.protocolcontroller;

import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.printos.requests.PrintosRequests;
import com.dranomex.weblogger.protocol.printos.responsemodels.RealTimeData;
import com.dranomex.weblogger.protocol.printos.schema.xmod.PrintosVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.google.gson.Gson;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrintosProtocolController extends ProtocolController {

	private static final Logger logger = LoggerFactory.getLogger(PrintosProtocolController.class);
	private PrintosRequests requestManager;
	private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();
	private Gson gson;

	public PrintosProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
		// Key and secret are decrypted once, at construction, so a changed config value takes
		// effect only when a new controller is built.
		String key = crypter.decrypt(device.getConfig().getKey());
		String secret = crypter.decrypt(device.getConfig().getSecret());
		requestManager = new PrintosRequests(device.getConfig().getMachineName(), key, secret);
		gson = new Gson();
	}

	@Override
	public void init() throws ProtocolInitException {
		try {
			requestManager.init();
		} catch (Exception e) {
			// Failures are logged with the full stack trace and rethrown wrapped, so callers
			// handle one exception type.
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}
	}

	@Override
	public void cleanup() {
		requestManager.dispose();
	}

	@Override
	public void onWebloggerRestart() {
		// A restart disposes the request manager exactly as shutdown does.
		shutdown();
	}

	@Override
	public void shutdown() {
		requestManager.dispose();
	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		List<DeviceData> returnData = new ArrayList<>(variablesToRead.size());

		for (Variable variable : variablesToRead) {
			// The cast sits outside both try blocks, so a variable that is not a PrintosVariable
			// aborts the whole read with a ClassCastException.
			PrintosVariable printosVar = (PrintosVariable) variable;
			String response = requestManager.makeRequest(printosVar);

			// A null response skips the variable with no log and no entry.
			if (response != null) {
				try {
					Binding binding = new Binding();
					try {
						RealTimeData data = gson.fromJson(response, RealTimeData.class);
						binding.setVariable("RealTimeData", data);
					} catch (Exception e) {
						// An unparseable reply is logged and the loop moves to the next variable.
						logger.error(e.getMessage());
						continue;
					}

					// A fresh shell per variable keeps one script's state out of the next; the
					// only binding is the parsed reply.
					GroovyShell shell = new GroovyShell(binding);
					Object value = shell.evaluate(printosVar.getCommand());

					if (value != null) {
						switch (variable.getReturnDataType()) {
						case NUMERIC:
							// Conversion goes through text: a Double 12.5 becomes BigDecimal 12.5,
							// while text such as "n/a" throws NumberFormatException, which the
							// outer catch logs.
							returnData.add(new DeviceData(variable.getVariableId(), new Date(), new BigDecimal(value.toString())));
							break;
						case BOOLEAN:
							// Boolean(String) is true only for "true" in any letter case, so a
							// script returning 1 or "yes" records false.
							returnData.add(new DeviceData(variable.getVariableId(), new Date(), new Boolean(value.toString())));
							break;
						case STRING:
							returnData.add(new DeviceData(variable.getVariableId(), new Date(), value.toString()));
							break;
						default:
							// DO NOTHING
							break;
						}
					}
				} catch (Exception e) {
					// A script or conversion error logs only its message and drops this variable,
					// so the result can be shorter than the input but keeps its order.
					logger.error(e.getMessage());
				}
			}
		}

		return returnData;
	}

}

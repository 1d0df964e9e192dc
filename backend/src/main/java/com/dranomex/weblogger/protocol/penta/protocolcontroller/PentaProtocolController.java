/*
 * Polls a device over HTTP and turns JSON responses into values through per-variable Groovy
 * scripts. init accepts only Ethernet ports and requires the configured host to answer a
 * reachability check within 3000 ms. readData asks PentaUtils for each variable's response, parses
 * it as JSON, binds it as payload and evaluates the variable's parsing command, recording the
 * result with the current time. Responses are cached per URL until cleanup, so cleanup must run
 * between polling cycles or later reads keep returning the first responses.
 */
package com.dranomex.weblogger.protocol.penta.protocolcontroller;

import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.penta.schema.xmod.PentaVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PentaProtocolController extends ProtocolController {
	private static final Logger logger = LoggerFactory.getLogger(PentaProtocolController.class);
	
	/** Utility class with client functions */
	private PentaUtils utils = null;
	
	public PentaProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
		utils = new PentaUtils(device.getConfig().getIpAddress() + ':' + device.getConfig().getPort().toString());
	}

	@Override
	public void init() throws ProtocolInitException {
		try {
			logger.debug("Inizializzazione comunicazione penta device");
			if (!(this.portSettings instanceof EthernetPort)) {
				String errorMessage = "Il protocollo penta supporta solo connessioni ethernet (deviceId=" + this.deviceConfig.getConfig().getDeviceId() + ", portId=" + this.deviceConfig.getConfig().getPort() + ")"; 
				logger.error(errorMessage);
				throw new ProtocolInitException(errorMessage);
			}
			
			if (!InetAddress.getByName(deviceConfig.getConfig().getIpAddress() ).isReachable(3000)) {
				// Thrown as a plain Exception so the catch below wraps it in a
				// ProtocolInitException like any other failure.
				throw new Exception("Device " + deviceConfig.getConfig().getIpAddress() + " is unreachable");
			}
		} catch (final Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}
	}

	@Override
	public void cleanup() {
		utils.cleanCache();
	}
	
	@Override
	public void shutdown() {
		logger.debug("Richiesto lo shutdown del protocollo penta");
	}
	
	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		List<DeviceData> returnData = new ArrayList<DeviceData>( variablesToRead.size() );
		for (Variable variable : variablesToRead ) {
			try {
				PentaVariable pentaVar = (PentaVariable) variable;
				// Variables sharing a URL cost one HTTP request per cycle. A null result, from an
				// error or a non-200 status, is cached as well and skipped below.
				String response = utils.makeReadRequest(pentaVar);
				if(!StringUtils.isEmpty(response)) {
					JsonElement json = new JsonParser().parse(response);
					Binding binding = new Binding();
					binding.setVariable("payload", json);
					// A new shell per variable, so scripts share no bindings; whatever object the
					// script returns becomes the value.
					GroovyShell shell = new GroovyShell(binding);
					Object value = shell.evaluate(pentaVar.getParsingCommand());
					returnData.add(new DeviceData(pentaVar.getVariableId(), new Date(), value));
				}
			} catch (Exception e) {
				// Any failure, whether a parse error, a script error or a variable of another
				// type, skips only this variable, and the rest are still read.
				logger.error("Error reading variable " + variable.getVariableId());
			}
		}
		// One wait per call, after all variables. A negative requestDelay makes Thread.sleep throw
		// IllegalArgumentException, which is not caught here; an interrupt restores the flag.
		try { Thread.sleep(this.requestDelay); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
		return returnData;
	}
	

}

/*
 * Polls a device over TCP with text commands and turns each reply into a typed value through a
 * per-variable Groovy expression. init opens the socket if needed, sends CMD01 and reads its
 * reply, and loads a code from the registry that write-field commands carry as a suffix. readData
 * caches each command's reply in sendReceive, so a command shared by several variables goes out
 * once until cleanup clears the cache. A transport failure closes the socket and returns what was
 * read so far.
 */
package com.dranomex.weblogger.protocol.sermac.protocolcontroller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.sermac.schema.xmod.SermacVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SermacProtocolController extends ProtocolController {
	private static final Logger logger = LoggerFactory
			.getLogger(SermacProtocolController.class);

	private Socket socket = null;
	private HashMap<String, String> sendReceive;
	private BufferedReader reader;
	private static final String PRT_CODICE="PRT_CODICE";
	private static final String CMD01="CMD01;";
	private String prt_codice;
	

	public SermacProtocolController(Port portSettings, Device device,
			int requestDelay) {
		super(portSettings, device, requestDelay);
		sendReceive = new HashMap<String, String>();
	}

	@Override
	public void init() throws Exception {

		try {

			// The value is looked up under "PRT_CODICE" plus the device id, so device id 7 gives
			// the key "PRT_CODICE7".
			prt_codice=(String) WebLoggerRegistry.getobjectregistered(PRT_CODICE+deviceConfig.getDeviceId());
			
			if (socket == null || !socket.isConnected() || socket.isClosed()) {
				logger.error("Connetto socket a Ip -> "
						+ deviceConfig.getConfig().getIpAddress() + " Port -> "
						+ deviceConfig.getConfig().getPort());
				socket = new Socket(deviceConfig.getConfig().getIpAddress(),
						deviceConfig.getConfig().getPort().intValue());
				// A read on this socket fails after 30 seconds without data, which ends a stalled
				// readrequest with an exception.
				socket.setSoTimeout(30000);
				reader = new BufferedReader(new InputStreamReader(
						socket.getInputStream()));
				SermacUtility.sendrequest(CMD01,socket.getOutputStream());
				SermacUtility.readrequest(CMD01, reader);
				
			}

		} catch (Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			closeSocket();
			throw e;

		}
	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead)
			throws IOException, InterruptedException {
		List<DeviceData> returnData = new ArrayList<DeviceData>();
		Date date = new Date();
		for (Variable variable : variablesToRead) {
			SermacVariable var = (SermacVariable) variable;
			String data = null;
			try {
				// Replies are cached under the bare command, without the prt_codice suffix added
				// for write fields.
				if (sendReceive.containsKey(var.getCommand())) {
					data = sendReceive.get(var.getCommand());
				} else if (!var.getCommand().equals(PRT_CODICE)) {
					if(var.isWriteField()!=null&&var.isWriteField()) {
						SermacUtility.sendrequest(var.getCommand()+prt_codice, socket.getOutputStream());
					}
					else{
						SermacUtility.sendrequest(var.getCommand(), socket.getOutputStream());
					}
					
					data = SermacUtility.readrequest(var.getCommand(), reader);
					
					sendReceive.put(var.getCommand(), data);
				}
			} catch (Exception e) {
				logger.error(e.getMessage());
				closeSocket();
				return returnData;
			}

			try {
				if(!var.getCommand().equals(PRT_CODICE)){
					Binding binding = new Binding();
					binding.setVariable("data", data);
					GroovyShell shell = new GroovyShell(binding);
					// The script sees the raw reply as data. For data "0012XY" and parsing
					// data.substring(0,4), it yields "0012", which the NUMERIC case turns into 12.
					Object value = shell.evaluate(var.getParsing());
					switch (var.getReturnDataType()) {
					case NUMERIC:
						returnData.add(new DeviceData(var.getVariableId(), date,
								new BigDecimal(value.toString().trim())));
						break;
					case BOOLEAN:
						returnData.add(new DeviceData(var.getVariableId(), date,
								new Boolean(value.toString())));
						break;
					case STRING:
						returnData.add(new DeviceData(var.getVariableId(), date,
								value.toString()));
						break;
					default:
						break;
					}
				}

			} catch (Exception e) {
				// A parse or conversion failure skips only this variable, and the loop moves on to
				// the next one.
				logger.error(e.getMessage());
			}

		}
		return returnData;
	}

	@Override
	public void cleanup() {
		sendReceive.clear();
	}

	@Override
	public void shutdown() {
		closeSocket();
	}

	@Override
	public void onWebloggerRestart() {
		closeSocket();
	}

	public void closeSocket() {
		try {
			if (socket != null && !socket.isClosed()) {

				socket.close();
				// socket is set to null only after a close, so the next init sees null and
				// reconnects.
				socket = null;

			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}

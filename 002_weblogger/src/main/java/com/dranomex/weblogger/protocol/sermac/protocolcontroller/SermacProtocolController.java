/*
 * Polls a device over TCP. init opens the socket and exchanges a CMD01 handshake; readData then
 * sends each variable's command, reads the reply and turns it into a DeviceData through a Groovy
 * expression taken from the variable. Replies are cached by command, so a command shared by
 * several variables is sent once until cleanup clears the cache. Any send or read failure closes
 * the socket, which makes the next init reconnect.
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

import java.io.IOException;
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

	private static final Logger logger = LoggerFactory.getLogger(SermacProtocolController.class);
	private Socket socket=null;
	private HashMap<String, String> sendReceive=new HashMap<>();
	private static final String PRT_CODICE="PRT_CODICE";
	private static final String CMD01="CMD01;1";
	private String prt_codice;

	public SermacProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
	}

	@Override
	public void init() throws Exception{
		try {
			// The suffix for write-field commands is looked up per device under the key PRT_CODICE
			// followed by the device id.
			prt_codice =(String) WebLoggerRegistry.getobjectregistered(PRT_CODICE+device.getDeviceId());
			// Reconnects only when there is no socket or the old one is unconnected or closed; an
			// open socket is reused and the handshake is not repeated.
			if (socket==null || (socket!=null && (!socket.isConnected() || socket.isClosed()))){
				socket= new Socket(device.getConfig().getIpAddress(), device.getConfig().getPort().intValue());
				// Reads block at most 5000 ms before throwing, so a silent device ends the call
				// instead of hanging it.
				socket.setSoTimeout(5000);
				SermacUtility.sendrequest(CMD01, socket.getOutputStream());
				SermacUtility.readrequest(CMD01, socket.getInputStream());
			}
		} catch (Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			throw e;
		}
	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		List<DeviceData> returnData = new ArrayList<DeviceData>();
		// One timestamp is shared by every value produced in this call.
		Date date = new Date();
		for (Variable variable : variablesToRead){
			SermacVariable var=(SermacVariable) variable;
			String data = null;
			try {
				// The cache key is the bare command, so a null reply is reused too, and a
				// write-field suffix is not part of the key.
				if(sendReceive.containsKey(var.getCommand()))
					data=sendReceive.get(var.getCommand());
				else
				{
					// Variables whose command is PRT_CODICE are never sent and produce no value.
					if(!var.getCommand().equals(PRT_CODICE))
					{
						if(var.isWriteField()!=null && var.isWriteField()==true)
						{
							// Write fields send their command with the registry code appended,
							// e.g. command X with code 12 sends X12.
							SermacUtility.sendrequest(var.getCommand()+prt_codice, socket.getOutputStream());
						}
						else
							SermacUtility.sendrequest(var.getCommand(), socket.getOutputStream());

						data=SermacUtility.readrequest(var.getCommand(), socket.getInputStream());
						sendReceive.put(var.getCommand(), data);
					}
				}

			} catch (Exception e) {
				logger.error(e.getMessage());
				// A communication failure drops the socket and returns only the values collected
				// so far, skipping the remaining variables.
				closeSocket();
				return returnData;
			}
			try {
				if (!var.getCommand().equals(PRT_CODICE))
				{
					Binding binding = new Binding();
					binding.setVariable("data", data); 
					GroovyShell shell = new GroovyShell(binding);
					// The expression sees the reply as the variable data; its result is converted
					// via toString, so NUMERIC needs decimal text and BOOLEAN is true only for
					// "true" in any case.
					Object value = shell.evaluate(var.getParsing());
					switch (var.getReturnDataType()) {
					case NUMERIC:
						returnData.add(new DeviceData(var.getVariableId(), date, new BigDecimal(value.toString().trim())));
						break;
					case BOOLEAN:
						returnData.add(new DeviceData(var.getVariableId(), date, new Boolean(value.toString())));
						break;
					case STRING:
						returnData.add(new DeviceData(var.getVariableId(), date, value.toString()));
						break;
					default:
						break;
					}
				}
			}catch(Exception e)
			{
				// A parsing or conversion failure skips only this variable; the socket stays open.
				logger.error(e.getMessage());
			}
		}
		return returnData;
	}

	@Override
	public void cleanup() {
		this.sendReceive.clear();
	}

	@Override
	public void shutdown() {
		this.closeSocket();
	}
	
	@Override
	public void onWebloggerRestart() {
		this.closeSocket();
	}

	public void closeSocket(){
		try {
			if(socket!=null && !socket.isClosed()){
				socket.close();
				// The field is cleared only after a successful close.
				socket=null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

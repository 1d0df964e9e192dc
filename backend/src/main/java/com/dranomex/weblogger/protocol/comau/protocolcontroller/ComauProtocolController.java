/*
 * Polls a device over TCP with four fixed requests (codes 01 to 04), each prefixed by a rolling
 * request id, then derives every readable variable by evaluating its Groovy reading command
 * against the reply for its data type. The socket is shared through WebLoggerRegistry under the
 * device id: init reuses a live registered socket, or otherwise waits 5 s and connects. readData
 * unregisters a socket that it finds broken or that throws, so the next init reconnects. Any
 * failed request or evaluation ends the poll and returns the readings gathered so far.
 */
package com.dranomex.weblogger.protocol.comau.protocolcontroller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.comau.schema.xmod.ComauVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComauProtocolController extends ProtocolController {

	private static final Logger logger = LoggerFactory.getLogger(ComauProtocolController.class);

	DataBuffer buffer = WebLoggerRegistry.get(DataBuffer.class);

	private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();

	/** Current Socket if TCP/IP is planned */
	Socket socket = null;

	/** Progressive request id */
	int id_richiesta = 0;

	public ComauProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
	}

	@Override
	public void init() throws ProtocolInitException {

		try {
			try {
				// The registry key is the device id as text; the cast assumes whatever is
				// registered there is a Socket.
				socket = (Socket) WebLoggerRegistry.getobjectregistered(deviceConfig.getDeviceId() + "");
				// only if socket is null or must be reconnected
				if (socket == null || socket.isClosed() || !socket.isConnected()) {
					Thread.sleep(5000);
					// connect
					connect();
				}
			} catch (Exception e) {
				// Dropping the entry makes the next init connect afresh; the ProtocolInitException
				// thrown below is wrapped again by the outer catch.
				WebLoggerRegistry.unregister(deviceConfig.getDeviceId() + "");
				logger.error(e.getMessage());
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e1) {

					e1.printStackTrace();
				}
				throw new ProtocolInitException(e);
			}

		} catch (Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}
	}

	@Override
	public void cleanup() {
	}

	public void connect() throws Exception{

		// No read timeout is set here; readrequest sets 5 s before each read.
		socket = new Socket(deviceConfig.getConfig().getIpAddress(), deviceConfig.getConfig().getPort());
		WebLoggerRegistry.unregister(deviceConfig.getDeviceId() + "");
		// Unregistering first makes the device id map to the new socket.
		WebLoggerRegistry.register(deviceConfig.getDeviceId() + "", socket);

	}

	public Socket getSocket(){
		return socket;
	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		List<DeviceData> returnData = new ArrayList<DeviceData>();
		String request=null;
		String requeststring=null,requestint=null,requestreal=null,requestbool=null;
		// now read all variables
		Date date = new Date();
		try {
			// With id 7 the request is "7;01;" followed by a newline.
			request = id_richiesta+";01;"+"\n";
			// A broken socket is dropped from both the field and the registry, and the poll
			// returns no readings; the next init reconnects.
			if(socket==null ||socket.isClosed() || !socket.isConnected()){
				socket = null;
				WebLoggerRegistry.unregister(deviceConfig.getDeviceId() + "");
				return returnData;
			}
			IOUtils.write(request.getBytes(), socket.getOutputStream());
			id_richiesta++;
			id_richiesta%=100;
			if(socket==null || !socket.isConnected()){
				socket = null;
				WebLoggerRegistry.unregister(deviceConfig.getDeviceId() + "");
				return returnData;
			}
			// A null reply (timeout, end of stream or read error) abandons the poll with no
			// readings but keeps the socket, unlike the catch below.
			requeststring = readrequest(socket);
			if (requeststring == null) {
				return returnData;
			}

			request = id_richiesta+";02;"+"\n";
			if(socket==null ||socket.isClosed() || !socket.isConnected()){
				socket = null;
				WebLoggerRegistry.unregister(deviceConfig.getDeviceId() + "");
				return returnData;
			}
			IOUtils.write(request.getBytes(), socket.getOutputStream());
			id_richiesta++;
			id_richiesta%=100;
			requestint = readrequest(socket);
			if (requestint == null) {
				return returnData;
			}

			request = id_richiesta+";03;"+"\n";
			if(socket==null ||socket.isClosed() || !socket.isConnected()){
				socket = null;
				WebLoggerRegistry.unregister(deviceConfig.getDeviceId() + "");
				return returnData;
			}
			IOUtils.write(request.getBytes(), socket.getOutputStream());
			id_richiesta++;
			id_richiesta%=100;
			requestreal = readrequest(socket);
			if (requestreal == null) {
				return returnData;
			}

			request = id_richiesta+";04;"+"\n";
			if(socket==null ||socket.isClosed() || !socket.isConnected()){
				socket = null;
				WebLoggerRegistry.unregister(deviceConfig.getDeviceId() + "");
				return returnData;
			}
			IOUtils.write(request.getBytes(), socket.getOutputStream());
			id_richiesta++;
			id_richiesta%=100;
			requestbool = readrequest(socket);
			if (requestbool == null) {
				return returnData;
			}
		}
		catch (Exception e) {
			// log the exception and skip this reading cycle
			logger.error(e.getMessage());
			// Closing and unregistering forces the next init to reconnect; the 5 s pause spaces
			// out retries.
			IOUtils.closeQuietly(socket);
			WebLoggerRegistry.unregister(deviceConfig.getDeviceId() + "");
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e1) {

				e1.printStackTrace();
			}
			return returnData;
		}	

		for(Variable variable : variablesToRead){
			ComauVariable comauVariable = (ComauVariable)variable;
			// Variables marked for writing are skipped.
			if(!comauVariable.isWrite()){
			// init the groovy bindings
			Binding binding = new Binding();
		

			// Only the reply matching the data type is bound, under its fixed name, and the
			// comparison is case-sensitive; a script that names an unbound variable fails in
			// evaluate and ends the poll below.
			if(comauVariable.getDataType().equals("String"))
				binding.setVariable("requeststring", requeststring);
			else if(comauVariable.getDataType().equals("Integer"))
				binding.setVariable("requestint", requestint);
			else if(comauVariable.getDataType().equals("Real"))
				binding.setVariable("requestreal", requestreal);
			else if(comauVariable.getDataType().equals("Boolean"))
				binding.setVariable("requestbool", requestbool);
			// prepare operation to evaluate
			GroovyShell shell = new GroovyShell(binding);

			try{
				// evaluate the operation
				Object value = shell.evaluate(comauVariable.getReadingCommand());

				// check the incoming data type
				switch (comauVariable.getReturnDataType()) {
				case NUMERIC:
					returnData.add(new DeviceData(
							comauVariable.getVariableId(),
							date,
							new BigDecimal(value.toString().trim())));
					break;

				case BOOLEAN:
					returnData.add(new DeviceData(
							comauVariable.getVariableId(),
							date,
							new Boolean(value.toString())));
					break;

				case STRING:
					returnData.add(new DeviceData(
							comauVariable.getVariableId(),
							date,
							value.toString()));
					break;				
				}
			}
			catch (Exception e) {
				// log the exception and stop reading the remaining variables
				logger.error(e.getMessage());
				// A single failing variable closes the socket and skips all remaining variables.
				IOUtils.closeQuietly(socket);
				WebLoggerRegistry.unregister(deviceConfig.getDeviceId() + "");
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e1) {

					e1.printStackTrace();
				}
				return returnData;
			}
		}
		}
		return returnData;
	}

	@Override
	public void shutdown() {
		// The registry entry is left in place; init then finds the closed socket and reconnects.
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			socket=null;
			logger.error(e.getMessage());
		}
		socket=null;
	}
	
	@Override
	public void onWebloggerRestart() {
		// Restart releases the socket exactly as shutdown does.
		shutdown();
	}

	/**
	 * Makes one read of at most 1024 bytes with a 5 s timeout, so only the bytes available at that
	 * read are returned; any failure returns null instead of throwing.
	 */
	public static String readrequest(Socket socket) throws IOException {
		if(!socket.isConnected()) return null;
		try{
			InputStream inputStr =socket.getInputStream();
			socket.setSoTimeout(5000);
			byte[] ar = new byte[1024];
			StringBuilder sb = new StringBuilder();
			int n = 0;

			ar = new byte[1024];
			n = inputStr.read(ar);
			if (n < 0) return null;
			return new String(ar, 0, n);
		}catch(Exception e){
			return null;
		}
	}


	/**
	 * Masks a byte to 0..255; for example, -1 becomes 255.
	 */
	public static int toUnsignedInt(byte x) {
		return ((int) x) & 0xff;
	}


}

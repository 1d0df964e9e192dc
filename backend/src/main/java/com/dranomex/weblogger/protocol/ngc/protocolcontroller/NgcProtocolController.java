package com.dranomex.weblogger.protocol.ngc.protocolcontroller;

import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ngc.schema.xmod.NgcVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Text protocol over TCP: one command line per variable, answered by one comma-separated reply
 * line.
 */
public class NgcProtocolController extends ProtocolController {
	
	private static final Logger	logger = LoggerFactory.getLogger(NgcProtocolController.class);
	
	private Socket socket = null;
	
	/**
	 * NgcProtocolController constructor.
	 * @param portSettings - information about the port used to communicate with the device.
	 * @param device - information about the device address and the variables to read.
	 * @param requestDelay - the delay between two subsequent requests.
	 */
	public NgcProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
	}

	/**
	 * init method.
	 * This methods sets up all the needed classes to get data from the device.
	 * @throws ProtocolInitException if the needed parameters are not correct.
	 */
	@Override
	public void init() throws ProtocolInitException {
		try {
			socket = new Socket(deviceConfig.getConfig().getIpAddress(), deviceConfig.getConfig().getPort());
			// Reads time out after 2000 ms. A silent device costs up to 2 s per variable, plus 2 s
			// waiting for the late reply after a timeout, and each such variable gets a null value.
			socket.setSoTimeout(2000);
		} catch (Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}
	}

	/**
	 * cleanup method.
	 */
	@Override
	public void cleanup() {
		try {
			// After this the socket is closed, so readData needs a new socket from init.
			socket.close();
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
	}

	/**
	 * shutdown method.
	 */
	@Override
	public void shutdown() {
		// nothing to do
	}

	/**
	 * onWebloggerRestart method.
	 */
	@Override
	public void onWebloggerRestart() {
		// nothing to do
	}

	/**
	 * This method reads a group of variables from the device.
	 * @param variablesToRead - information about the variables to read.
	 * @throws IOException if there are problems communicating with the device.
	 * @throws InterruptedException if there are problems communicating with the device.
	 */
	@Override
	public List<DeviceData> readData(final List<Variable> variablesToRead) throws IOException, InterruptedException {
		String resultString = null;		
		String[] result;
		List<DeviceData> returnData = new ArrayList<DeviceData>(variablesToRead.size());
		
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));			

		boolean timedOut = false;
		for (Variable var : variablesToRead) {
			try {
				NgcVariable ngcVar = (NgcVariable) var;
				// Discard any reply that arrived after an earlier read timed out, so it is not
				// taken as the answer to this command. A late reply still on its way is waited
				// for, one more timeout at most.
				try {
					while (timedOut || in.ready()) {
						timedOut = false;
						in.readLine();
					}
				} catch (SocketTimeoutException e) {
					// no late reply
				}
				out.write(ngcVar.getCommand());
				out.newLine();
				out.flush();
				
				resultString = in.readLine();
				// End of stream is treated as an error, so the variable gets a null value rather
				// than being skipped.
				if (resultString == null) throw new NullPointerException();
				
				// getIdx picks a field, counting from 0. Example: reply "12, 3.5 ,ON" with idx 1
				// gives " 3.5 ", which is trimmed to 3.5. STRING values are not trimmed, and an
				// index past the last field gives null.
				result = resultString.split(",");
				
				switch(ngcVar.getReturnDataType()) {
					case BOOLEAN:
						// True only for "true" in any case.
						returnData.add(new DeviceData(var.getVariableId(), new Date(), new Boolean(result[ngcVar.getIdx()].trim())));
						break;
					case NUMERIC:
						returnData.add(new DeviceData(var.getVariableId(), new Date(), new BigDecimal(result[ngcVar.getIdx()].trim())));
						break;
					case STRING:
						returnData.add(new DeviceData(var.getVariableId(), new Date(), result[ngcVar.getIdx()]));
						break;
				}
			} catch (Exception e) {
				logger.error(e.getMessage());
				timedOut = e instanceof SocketTimeoutException;
				// Every variable gets an entry, null on failure.
				returnData.add(new DeviceData(var.getVariableId(), new Date(), null));
			}
		}
		
		// Closing the socket's streams also closes the socket.
		out.close();
		in.close();
		return returnData;
	}
}

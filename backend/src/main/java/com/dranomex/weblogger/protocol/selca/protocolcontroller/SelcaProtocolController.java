package com.dranomex.weblogger.protocol.selca.protocolcontroller;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.selca.schema.xmod.SelcaVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelcaProtocolController extends ProtocolController {

	private static final Logger logger = LoggerFactory.getLogger(SelcaProtocolController.class);

	/**
	 * Day of month seen at the last init; when it changes, init restarts the helper.
	 */
	private int dayOfMonth;
	private Socket sock;
	private InputStream is;
	private OutputStream os;	
	private String selcaServerHost = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getString("selcaServerHost", "127.0.0.1");
	private int selcaServerPort = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getInt("selcaServerPort", 4000);

	public SelcaProtocolController(final Port portSettings, final Device device, final int requestDelay) {
		super(portSettings, device, requestDelay);
		this.dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	@Override
	public void init() throws ProtocolInitException {
		try {

			// Stopping here and then calling startServerIfNotRun below relaunches the local helper
			// once per day; for a remote host the stop only affects a process started by this JVM.
			if (this.dayOfMonth != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
				this.dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
				SelcaExternalServer.stopServer();
			}
			if (selcaServerHost.equals("127.0.0.1")) {
				startServerIfNotRun();
			}
			if (sock == null) {
				logger.error("Inizializzo socket");
				sock = new Socket(this.selcaServerHost, this.selcaServerPort);
				sock.setKeepAlive(true);
				// The 5000 ms read timeout limits how long getResponse can block; a timeout is
				// caught there and closes the socket.
				sock.setSoTimeout(5000);
				is = sock.getInputStream();
				os = sock.getOutputStream();
			}

			if (!this.isConnected()) {
				if (!this.connect()) {
					throw new ProtocolInitException("Cannot connect to Selca machine " + deviceConfig.getDescription());
				}
			}

		} catch (Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}
	}

	private void makeRequest(BaseRequest req) {
		try {
			os.flush();
			// The trailing '$' ends the message, matching the terminator that getResponse reads up
			// to.
			os.write(((new Gson().toJson(req) + "$").getBytes()));
			os.flush();
		} catch (Exception e) {
			logger.error(e.getMessage());
			closeSock();
		}
	}

	private String getResponse() {
		String result = "";
		try {
			int c;
			// Each byte is appended as one char, so only single-byte text comes through intact. On
			// end of stream or an error, the socket is closed and whatever was read so far is
			// returned, possibly an empty string.
			while ((c = is.read()) != '$') {
				// end of stream: the service closed the connection
				if (c == -1) {
					closeSock();
					break;
				}
				result += (char) c;
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			closeSock();
		}
		return result;
	}
	
	private void closeSock() {
		try {
			is.close();
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		try {
			os.close();
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		try {
			sock.close();
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		// Setting sock to null is what makes the next init open a fresh connection.
		sock = null;
	}

	@Override
	public void cleanup() {
		
	}

	@Override
	public List<DeviceData> readData(final List<Variable> variablesToRead) throws IOException, InterruptedException {
		List<DeviceData> returnData = new ArrayList<DeviceData>(variablesToRead.size());
		
		try {
			makeRequest(new DataRequest(deviceConfig.getConfig().getIpAddress(),  getSelcaVersion(deviceConfig.getVersion()), "DATA"));
			String responseString = getResponse();
			// If resp comes back null, each lookup below throws and every variable is reported
			// with a null value. If parsing throws, the outer catch returns the list as built so
			// far, which is still empty.
			DataResponse resp = new Gson().fromJson(responseString, DataResponse.class);
			for (Variable var : variablesToRead) {
				SelcaVariable selcaVar = (SelcaVariable) var;
				try {
					// The value is looked up in the response map by the variable's name and
					// stamped with the current time.
					Object value = resp.getData().get(selcaVar.getVarName());
					returnData.add(new DeviceData(selcaVar.getVariableId(), new Date(), value));
				} catch (Exception e) {
					logger.error("Variable " + var.getDescription() + " cannot be retrieved from cache: " + e.getMessage());					
					returnData.add(new DeviceData(selcaVar.getVariableId(), new Date(), null));
				}
			}
			
		} catch (Exception e) {
			logger.error(e.getMessage());
		}

		return returnData;
	}

	private boolean isConnected() throws Exception {
		logger.error("Chiedo se è connesso");
		makeRequest(new BaseRequest(deviceConfig.getConfig().getIpAddress(),  getSelcaVersion(deviceConfig.getVersion()),"IS_CONNECTED"));
		String responseString = getResponse();
		// fromJson is asked for a BooleanResponse, so the check below only filters out a null
		// result.
		BaseResponse resp = (BaseResponse) new Gson().fromJson(responseString, BooleanResponse.class);
		if ((resp != null) && (resp instanceof BooleanResponse)) {
			return ((BooleanResponse) resp).isSuccess();
		} else {
			return false;
		}
	}

	private boolean connect() throws Exception {
		logger.error("Chiedo di connettere");
		makeRequest(new BaseRequest(deviceConfig.getConfig().getIpAddress(),  getSelcaVersion(deviceConfig.getVersion()), "CONNECT"));
		String responseString = getResponse();
		BaseResponse resp = (BaseResponse) new Gson().fromJson(responseString, BooleanResponse.class);
		if ((resp != null) && (resp instanceof BooleanResponse)) {
			return ((BooleanResponse) resp).isSuccess();
		} else {
			return false;
		}
	}

	private boolean disconnect() throws Exception {
		makeRequest(new BaseRequest(deviceConfig.getConfig().getIpAddress(),  getSelcaVersion(deviceConfig.getVersion()), "DISCONNECT"));
		String responseString = getResponse();
		BaseResponse resp = (BaseResponse) new Gson().fromJson(responseString, BooleanResponse.class);
		if ((resp != null) && (resp instanceof BooleanResponse)) {
			return ((BooleanResponse) resp).isSuccess();
		} else {
			return false;
		}
	}

	@Override
	public void shutdown() {		
		try {
			this.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}		
		SelcaExternalServer.stopServer();
	}
	
	@Override
	public void onWebloggerRestart() {
		// A restart is handled exactly like a shutdown: disconnect, then kill the helper.
		this.shutdown();
	}
	
	private void startServerIfNotRun() {
		if (!SelcaExternalServer.isAlive()) {
			logger.info("Avvio il Selca Service");
			SelcaExternalServer.startServer();
		}
	}
	
	/**
	 * Maps the device version string to the number sent in every request. "V 1.4.14" and any
	 * unknown string map to 3, while a null version makes the switch throw NullPointerException.
	 */
	private int getSelcaVersion(String version) {
		switch (version) {
			case "V 1.4.11":
				return 0;
			case "V 3.0.0":
				return 1;
			case "V 3.2.0":
				return 2;
			case "V 1.4.14":	
			default:
				return 3;
		}
	}
	
}

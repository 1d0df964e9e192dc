/*
 * Polls a device over one TCP socket with a line-based text protocol: init opens or reuses the
 * socket and checks that the host answers, then readData handles each variable in turn. For each
 * one it sends the variable's command, reads one reply ending in CR LF and decodes it into a
 * DeviceData value. The socket is kept in WebLoggerRegistry under the device id, so a later init
 * for the same device id reuses it while it is still connected and open. sendCommand must come
 * before each readrequest, because it clears stale input and any pending late reply before
 * writing.
 */
package com.dranomex.weblogger.protocol.nissei.protocolcontroller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.nissei.schema.xmod.NisseiVariable;
import com.dranomex.weblogger.schema.xcfg.Config;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NisseiProtocolController extends ProtocolController {
	private static final Logger logger = LoggerFactory.getLogger(NisseiProtocolController.class);

	public static final char STX = 0x02;
	public static final char ETX = 0x03;
	public static final char CR  = 0x0D;
	public static final char LF  = 0x0A;
	public static final String OK = "OK";
	public static final Charset UTF8 = StandardCharsets.UTF_8;
	
	/**
	 * Socket read timeout in milliseconds; it is set only on sockets that this class opens itself.
	 */
	private static final int READ_TIMEOUT = 3000;
	
	private String ip;
	private Integer port;
	private Socket socket = null; 
	/**
	 * Set by readrequest when a read hits the timeout; sendCommand consumes it and clears it
	 * before the next command.
	 */
	private boolean timedOut = false;
	
	/**
	 * Keeps the target address and TCP port from the device config; no connection is made until
	 * init.
	 */
	public NisseiProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
		
		this.requestDelay = requestDelay;
		Config config = device.getConfig();
		this.port = config.getPort();
		this.ip = config.getIpAddress();
	}

	/**
	 * Any failure, the host check included, is logged and rethrown wrapped in a further
	 * ProtocolInitException, so callers always see that one exception type.
	 */
	@Override
	public void init() throws ProtocolInitException {
		try {
			
			try {
				this.createSocket();
			} catch (IOException e) {
				throw new ProtocolInitException("Connection Error = Create socket failed");
			}
			
			if (!pingHostByCommand(this.ip)) throw new ProtocolInitException("Host not reachable");
			
		} catch (Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}
	}

	/**
	 * InetAddress.isReachable with a 2000 ms limit; it does not use the configured TCP port, so a
	 * host can pass while the service port is closed.
	 */
	private boolean pingHostByCommand(String host) throws IOException {		
		InetAddress address = InetAddress.getByName(host);
        return address.isReachable(2000);
	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		
		List<DeviceData> returnData = new ArrayList<DeviceData>();
		NisseiVariable var;
		
		// One timestamp is shared by every value read in this pass.
		Date date = new Date();
		
		for (Variable variable : variablesToRead) {
		
			// A variable that is not a NisseiVariable throws here and is recorded with a null
			// value by the catch below.
			var = (NisseiVariable)variable;
			
			try {
				
				logger.debug("sendCommand");
				
				sendCommand(var);
				
				logger.debug("sendCommand completed");

				// readrequest returns null on a socket error or timeout, which parseResponse turns
				// into an empty string and so into a null value.
				String response = parseResponse(readrequest(), var);
				
				if (StringUtils.isBlank(response)) {
					returnData.add(new DeviceData(var.getVariableId(), date, null));
					continue;
				}
				
				// A type outside the three cases adds no entry, so the result can be shorter than
				// variablesToRead; every other path adds exactly one entry per variable.
				switch (var.getReturnDataType()) {
					
					case NUMERIC:
						returnData.add(new DeviceData(var.getVariableId(), date, new BigDecimal(response.trim())));
						continue;
						
					case BOOLEAN:
						// new Boolean is true only for the text true in any letter case, so a raw
						// bit-range slice such as 1 becomes false.
						returnData.add(new DeviceData(var.getVariableId(), date, new Boolean(response)));
						continue;

					case STRING:
						returnData.add(new DeviceData(var.getVariableId(), date, response));
						continue;
						
					default:
						continue;
				}			
		
			} catch (Exception e) {
				
				returnData.add(new DeviceData(var.getVariableId(), date, null));
				logger.error("ReadData=" + e);
			}
		}
		return returnData;
	}
	
	/**
	 * Returns the reply payload as text, or an empty string when the reply is blank, the command
	 * has fewer than two characters or the reply lacks the expected prefix.
	 */
	private String parseResponse(String response, NisseiVariable var) {
		String parsed = new String();
		
		if (StringUtils.isBlank(response)) return parsed;
		
		String command = var.getCommand();
		Integer bitStart = var.getBitStart();
		Integer bitStop = var.getBitStop();
		
		if (StringUtils.isBlank(command) || command.length() <= 1) return parsed;
		
		// Second command character, echoed back inside the prefix the reply must start with.
		String cpuModule = command.substring(1, 2);
		String responseStart = "1"+cpuModule+OK; //es "1AOK"
		
		if(!response.startsWith(responseStart)) return parsed;
		
		// The prefix is cut off with String.split, which reads it as a regular expression, and
		// every CR LF pair is then removed.
		parsed = response.split(responseStart)[1].replaceAll("\r\n", "");
		
		if (StringUtils.isBlank(parsed)) return parsed;

		if(bitStart == null && bitStop == null) {
			switch (var.getReturnDataType()) {
				case NUMERIC:
					ArrayList<String> list = new ArrayList<String>();
					// The payload is read as 4-digit hex words with the last word most
					// significant: 00010002 becomes 00020001, which is 131073. A length that is
					// not a multiple of 4, or a result above 7FFFFFFF, throws, and readData
					// records null.
					for (int i=0; i< parsed.length() ; i += 4) {
						list.add(parsed.substring(i,i+4));
					}
					Collections.reverse(list);
					
					//from hexadecimal to decimal
					parsed = String.valueOf(Integer.parseInt(String.join("", list), 16));
					
					break;
					
				case BOOLEAN:
					// Only the exact payload 0 is false; 00 or 1 both give true.
					parsed = parsed.equals("0") ? "false" : "true";
					break;

				case STRING:
					parsed = hexToAscii(parsed);
					break;
					
				default:
					break;
			}
		}
		else if(bitStart != null) {
			if(bitStop != null && bitStop <= parsed.length()) {
				parsed = parsed.substring(bitStart, bitStop);
			}
			else {
				parsed = parsed.substring(bitStart);				
			}
		}
		
		return parsed;
		
	}


	private void sendCommand(NisseiVariable var) throws IOException {
		 // A new writer wraps the socket stream on each call, so the flush before the write has
		 // nothing to send.
		 BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), UTF8));
		 // Bytes left over from an earlier reply are discarded before the next command. After a
		 // read timed out, the late reply is waited for, one more timeout at most.
		 if (timedOut) {
			 readrequest();
			 timedOut = false;
		 }
		 InputStream in = socket.getInputStream();
		 // Skips the bytes already buffered, so a reply left over from an earlier command is not
		 // read as this one.
		 while (in.available() > 0) {
			 in.skip(in.available());
		 }
		 bufferedWriter.flush();
		 bufferedWriter.write(var.getCommand() + CR + LF);
		 bufferedWriter.flush();
	}

	private String readrequest()  {
		
		// Returns null when the socket was never created or is not connected, or when a read
		// fails.
		if (this.socket != null && this.socket.isConnected() ) {
			
			try {				
				byte[] buffer = new byte[1024]; 
				// Reads until the reply ends with LF or the stream ends. trim drops the CR LF.
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				InputStream in = this.socket.getInputStream();
				int n;
				while ((n = in.read(buffer)) > 0) {
					reply.write(buffer, 0, n);
					// Only the last byte of each chunk is tested, so an LF in the middle of a
					// chunk does not stop the loop, which then runs until the stream ends or the
					// read times out.
					if (buffer[n - 1] == LF) break;
				}
				return new String(reply.toByteArray(), StandardCharsets.UTF_8).trim();

			} catch (IOException e) {
				// Only a timeout sets the flag; any other IOException clears it.
				timedOut = e instanceof SocketTimeoutException;
				logger.error("ReadRequest=" + e.getMessage());
			}
		} else {
			logger.error("SocketNotConnected");
			}
		return null;
		
	}
	
	private void createSocket() throws UnknownHostException, IOException  {
		
		// Reuses the socket registered under this device id while it is still connected and open;
		// a reused socket keeps whatever read timeout it already had.
		this.socket = (Socket)WebLoggerRegistry.getobjectregistered(String.valueOf(deviceConfig.getDeviceId()));
		
		if (this.socket == null || !this.socket.isConnected() || this.socket.isClosed()) {
			
			this.socket = new Socket(ip, port);
			this.socket.setSoTimeout(READ_TIMEOUT);
			// The old registration is replaced, so later lookups by the device id get the new
			// socket.
			WebLoggerRegistry.unregister(String.valueOf(deviceConfig.getDeviceId()));
			WebLoggerRegistry.register(String.valueOf(deviceConfig.getDeviceId()),this.socket);
		}	
	}
	
	/**
	 * Closes the socket and removes it from the registry; an already closed socket leaves the
	 * registry entry in place.
	 */
	public void closeSocket() {
		try {
			if (this.socket != null && !this.socket.isClosed()) {
				this.socket.close();
				this.socket = null;
				WebLoggerRegistry.unregister(String.valueOf(deviceConfig.getDeviceId()));
			}
		} catch (IOException e) {
			logger.error("closeSocket="+e.getMessage());
		}
	}

	@Override
	public void cleanup() {
		
	}

	@Override
	public void shutdown() {
		try {
			closeSocket();
		} catch (Exception e) {
			logger.error("shutdownCloseSocket="+ e.getMessage());
		}
	}


	@Override
	public void onWebloggerRestart() {
		try {
			closeSocket();
		} catch (Exception e) {
			logger.error("onWebloggerRestartCloseSocket="+ e.getMessage());
		}
		
	}
	
	/**
	 * Turns each pair of hex digits into one character, so 4142 becomes AB; an odd length throws
	 * at the last pair.
	 */
	private String hexToAscii(String hexStr) {
        StringBuilder output = new StringBuilder();
 
        for (int i = 0; i < hexStr.length(); i+=2) {
            String str = hexStr.substring(i, i+2);
            output.append((char)Integer.parseInt(str, 16));
        }
 
        return output.toString();
    }

}

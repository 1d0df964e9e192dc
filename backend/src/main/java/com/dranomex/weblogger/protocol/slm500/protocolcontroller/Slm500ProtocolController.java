/*
 * Reads text from a device over a TCP socket whose address and port come from the device
 * configuration, and turns it into values through per-variable Groovy scripts. init opens the
 * socket when none exists and logs a first chunk, then on each call stores a fresh chunk in data.
 * readData evaluates every variable's script against that stored chunk, so init must run before
 * readData for values to be current. cleanup may sleep for a configured delay, and shutdown closes
 * the socket.
 */
package com.dranomex.weblogger.protocol.slm500.protocolcontroller;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.slm500.schema.xmod.Slm500Variable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Slm500ProtocolController extends ProtocolController {
	private static final Logger logger = LoggerFactory.getLogger(Slm500ProtocolController .class);
	SimpleDateFormat timeformat = new SimpleDateFormat("HH_mm_dd_MM_YY");

	private static PropertiesConfiguration propConfig;
	private BufferedReader br = null;
	private Socket socket = null;
	private String data = null;

	public Slm500ProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
	}

	@Override
	public void init() throws ProtocolInitException {

	   if (socket == null && deviceConfig.getConfig().getIpAddress() != null && deviceConfig.getConfig().getPort() != null ) {
			
					try {
						socket = new Socket(deviceConfig.getConfig().getIpAddress(), deviceConfig.getConfig().getPort());
						// This first chunk is only logged; scripts see the chunk read below.
						String header = readrequest(socket.getInputStream());
						logger.info("header letto:"+header);

					} catch (Exception e) {
						// Closing and nulling the socket on failure makes the next init open a new
						// connection rather than reuse the failed one.
						shutdown();
						socket=null;
						logger.error(ExceptionUtils.getStackTrace(e));
						throw new ProtocolInitException(e);
					}

		}

		try {
			// Blocks until the device sends data; each successful call replaces the previous
			// chunk.
			data = readrequest(socket.getInputStream());
		} catch (Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			shutdown();
			socket=null;

			throw new ProtocolInitException(e);
		}

	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		
		List<DeviceData> returnData = new ArrayList<>();
		for (Variable variable : variablesToRead) {
			Slm500Variable var = (Slm500Variable) variable;
			// A fresh binding and shell per variable keep one script's variables out of the next.
			Binding binding = new Binding();

			binding.setVariable("data", this.data);
			Date date = new Date();

			GroovyShell shell = new GroovyShell(binding);
			try {
				if (StringUtils.isNotEmpty(var.getCommand())) {

					// the variable's command is a Groovy script evaluated against the last received data
					Object value = shell.evaluate(var.getCommand());

					switch (var.getReturnDataType()) {
					case NUMERIC:
						// Trimming lets a result with surrounding whitespace, such as a trailing
						// line ending, still parse as a number.
						returnData.add(new DeviceData(var.getVariableId(), date, new BigDecimal(value.toString().trim())));
						break;
					case BOOLEAN:
						// Only "true" in any letter case gives true; "1" gives false.
						returnData.add(new DeviceData(var.getVariableId(), date, new Boolean(value.toString())));
						break;

					case STRING:
						returnData.add(new DeviceData(var.getVariableId(), date, value.toString()));
						break;

					}

				}
			} catch (Exception e) {
				// A failing script or conversion is only logged. That variable, like one with an
				// empty command, is then missing from the result, so the list can be shorter than
				// the input.
				logger.error(e.getMessage());

			}

		}

		return returnData;
	}

public static String readData (BufferedReader br) throws Exception  {

	return br.readLine();
		
	}

/**
 * A single read of up to 65536 bytes is turned into one char per byte: bytes 0x41, 0xC3 become
 * "41c3" and then "A" plus char 195. End of stream gives an empty string.
 */
public static String readrequest(InputStream inputStr) throws IOException {
    byte[] ar = new byte[65536];
    StringBuilder sb = new StringBuilder();
    int n = 0;
    n= inputStr.read(ar);
	for (int index = 0;index < n;index++) {
		// Negative bytes go through toUnsignedInt, so every byte yields exactly two hex digits.
		String hex = "";
		if(ar[index]<0)
			hex=(Integer.toHexString(toUnsignedInt(ar[index])));
		else
			hex=(String.format("%02x", ar[index] ));
			sb.append(hex);
		
	}
	return TOASCII(sb.toString());
	
}

@Override
public void cleanup() {
	
	propConfig = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties");
	
	// optional per-device delay in milliseconds, applied after each poll
	Iterator<String> keys = propConfig.getKeys("SLM500_"+deviceConfig.getDeviceId()); 
	// The first key under the device's prefix is used. No key, or a non-numeric value, keeps 0,
	// which skips the sleep.
	long delayn= 0;
	if(keys != null && keys.hasNext()) {
		String delay = propConfig.getString(keys.next());
	try {
		delayn= Long.valueOf(delay);
	} catch (Exception e2) {
		delayn=0;
	}
	finally { if(delayn > 0)
		try {
			Thread.sleep(delayn);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}
	
	}

}
/**
 * Pairs of hex digits become chars, e.g. "4142" gives "AB"; an odd-length input throws on the last
 * substring.
 */
public static String TOASCII(final String query) {
  StringBuilder builder = new StringBuilder();
  for (int i = 0; i < query.length(); i += 2) 
  {
	  
    String s = query.substring(i, (i + 2));
    int n = Integer.valueOf(s, 16);
    builder.append((char) n);
  }
  return builder.toString();
}
         public  static String TOHEX(byte[] bytes) { 
            StringBuilder result = new StringBuilder(); 
            for ( byte aByte :bytes) {
                result.append(String.format("%02x", aByte)); 

               }
            return  result.toString(); 
           }          
        public static int toUnsignedInt(byte x) {
        	
			        // Masking drops sign extension, so byte -1 becomes 255.
			        return ((int) x) & 0xff;
}   

@Override
public void shutdown() {
	try {
		if(socket != null)
		socket.close();
	} catch (IOException e) {
		logger.error(e.getMessage());
	}
}

@Override
public void onWebloggerRestart() {
	this.shutdown();
	
	
}

}

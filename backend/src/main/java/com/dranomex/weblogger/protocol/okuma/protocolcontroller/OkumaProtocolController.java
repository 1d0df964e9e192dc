/*
 * Polls an Okuma machine over TCP with newline-terminated lines of AES-encrypted JSON. init reuses
 * the socket registered under the device id, or opens a new one and asks the machine whether it is
 * online. readData then sends one request and reads one reply per variable through sendrequest and
 * readrequest. The socket, the Gson and AES helpers and a per-variable request cache are shared
 * fields, so init must run first. A socket failure unregisters the socket, so the next init opens
 * a new one.
 */
package com.dranomex.weblogger.protocol.okuma.protocolcontroller;

import com.dranomex.remotecomm.encryption.AESUtils;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.okuma.schema.xmod.OkumaVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OkumaProtocolController extends ProtocolController {
	private static final Logger logger = LoggerFactory.getLogger(OkumaProtocolController.class);
	
	private Gson gson=null;
	private Socket socket=null;
	private AESUtils aes=null;
	/**
	 * Encrypted request text per variable id, built on the first send and reused on every later
	 * poll; nothing here clears it.
	 */
	private HashMap<Integer,String> jsonrequested=null;

	

	
	/**
	 * Constructor
	 * @param portSettings
	 * @param device
	 * @param requestDelay
	 */
	public OkumaProtocolController(Port portSettings, Device device,
			int requestDelay) {
		super(portSettings,device,requestDelay);
			jsonrequested=new HashMap<Integer, String>();

	}
	/**
     * Initializes the protocol
     * @throws ProtocolInitException 
     */
    @Override
	public void init() throws ProtocolInitException{
		try{
		// A socket already registered for this device id and still open is reused without the
		// online check.
		socket=(Socket)WebLoggerRegistry.getobjectregistered(""+deviceConfig.getDeviceId());
		gson=new Gson();
		aes= new AESUtils();
		if(socket!=null && socket.isConnected() && !socket.isClosed()){
			//OK
		}else{
			socket=new Socket(deviceConfig.getConfig().getIpAddress(), deviceConfig.getConfig().getPort().intValue());
			// Read timeout of 1000 ms, so readrequest gives up on a silent machine instead of
			// blocking the poll.
			socket.setSoTimeout(1000);
			WebLoggerRegistry.unregister(""+deviceConfig.getDeviceId());
			WebLoggerRegistry.register( ""+deviceConfig.getDeviceId(),socket);
			
			// The connection type is the configured protocol version, or "CLD" when none is set.
			OkumaReq req=new OkumaReq(	StringUtils.isNotEmpty(deviceConfig.getConfig().getProtocolVersion())?deviceConfig.getConfig().getProtocolVersion():"CLD",
										"ISOnline",
										"");
			gson=new Gson();
			aes= new AESUtils();
			String aesstring = aes.encryptwithAES(gson.toJson(req));
			IOUtils.write(aesstring+"\n", socket.getOutputStream());
			String encryptedreq=readrequest(socket);
			if(StringUtils.isNotEmpty(encryptedreq)){
				String json = aes.decryptwithAES(encryptedreq);
				OkumaResponse okumaresponse=gson.fromJson(json, OkumaResponse.class);
				// Parses to true only for "true" in any case; every other reply counts as offline.
				Boolean isOnline=(new Boolean(okumaresponse.getResponse()));

				
				if(!isOnline){
					IOUtils.closeQuietly(socket);
					socket=null;
					WebLoggerRegistry.unregister(""+deviceConfig.getDeviceId());
					throw new ProtocolInitException("Okuma Machine is offline");
				}
			}
			else{
				// Exceptions thrown in this try, these two included, also reach the catch below,
				// which closes, unregisters and wraps them again.
				throw new ProtocolInitException("Error in reading request");
			}
		}
		}catch(Exception e){IOUtils.closeQuietly(socket);socket=null;WebLoggerRegistry.unregister(""+deviceConfig.getDeviceId());logger.error(ExceptionUtils.getStackTrace(e));throw new ProtocolInitException(e);}
		
	}
    
    
    /**
     * Reads in chunks of at most 1024 bytes until the line end. trim removes the line end.
     * Any exception unregisters the device and returns null.
     */
    public String readrequest(Socket socket) throws IOException{
    	if(socket!=null){
			if(socket.isConnected()){
					try{
						InputStream inputStr = socket.getInputStream();
						byte[] buffer = new byte[1024];
						buffer = new byte[1024];
						ByteArrayOutputStream out=new ByteArrayOutputStream();
						int n;
						// A chunk ends the line only when its last byte is a newline; read
						// returning -1 also stops the loop, and a timeout throws into the catch.
						while((n=inputStr.read(buffer))>0){
							out.write(buffer,0,n);
							if(buffer[n-1]=='\n'){
								break;
							}
						}
						// Decodes with the platform default charset.
						return(new String(out.toByteArray()).trim());
					}catch (Exception e){IOUtils.closeQuietly(socket);this.socket=null;WebLoggerRegistry.unregister(""+deviceConfig.getDeviceId());return null;}
			}else{
				return null;
			}
    	}else{
    		return null;
    	}
		
	}
    /**
     * Performs cleanup
     */
    @Override
	public void cleanup() {
		
	}

    /**
     * reads data for a list of variables
     * 
     * @param variablesToRead
     *            a list of variables to read
     * 
     * @return returns a list of DeviceData representing read values
     */
    @Override
	public List<DeviceData> readData(List<Variable> variablesToRead)
    		throws IOException, InterruptedException {
		// A variable is skipped when its reply is empty or its cast or parse fails, so the result
		// can be shorter than the input.
		List<DeviceData> returnData=new ArrayList<DeviceData>(variablesToRead.size());
		try{
			for(Variable variable:variablesToRead){
				try{
					// Requests run one at a time in list order; each reply is paired with its
					// request only by that order on the socket.
					OkumaVariable okumaVar=(OkumaVariable)variable;
					String response=sendandreceiverequest(okumaVar);
					if(StringUtils.isNotEmpty(response)){
						String value=response;
						switch (okumaVar.getReturnDataType()){
	
						case STRING:  returnData.add(new DeviceData(variable.getVariableId(), new Date(),value)); break;
						// Any reply other than "true" in any case becomes false; a non-numeric
						// reply in the next case throws and is only logged.
						case BOOLEAN: returnData.add(new DeviceData(variable.getVariableId(), new Date(),(new Boolean(value)))); break;
						case NUMERIC:  returnData.add(new DeviceData(variable.getVariableId(), new Date(),(new BigDecimal(value)))); break;
						default: break;
						}
					}
				}catch(Exception e){logger.error(e.getMessage());}
			}
		}catch(Exception e){logger.error(e.getMessage());}
		return returnData;
	}
    
    
    /**
     * Returns null when the send fails, the reply is empty, or decryption or parsing throws.
     */
    public String sendandreceiverequest(OkumaVariable okuma){
    	if(sendrequest(okuma)){
    		try{
    		String encryptedreq=readrequest(socket);
			if(StringUtils.isNotEmpty(encryptedreq)){
				String json = aes.decryptwithAES(encryptedreq);
				OkumaResponse okumaresponse=gson.fromJson(json, OkumaResponse.class);
				return okumaresponse.getResponse();
			}
			else{
				return null;
			}
    		}catch(Exception e){logger.error(e.getMessage());return null;}
    	}
    	else{
    		return null;
    	}
    }
    
    
    public boolean sendrequest(OkumaVariable okuma){
    	// Sends nothing when the socket is missing, unconnected or closed, or the variable lacks
    	// an endpoint or object class.
    	if(!(socket==null || !socket.isConnected() || socket.isClosed() || okuma==null || StringUtils.isEmpty(okuma.getEndpoint()) || StringUtils.isEmpty(okuma.getObjectclass()))){
    		String aesstring=null;
    		if(jsonrequested.containsKey(okuma.getVariableId())){
    			aesstring=jsonrequested.get(okuma.getVariableId());
    		}
    		else{
	    		// Requests here always use "CLD", while init can use the configured protocol
	    		// version.
	    		OkumaReq req=new OkumaReq("CLD",okuma.getEndpoint(),okuma.getObjectclass());
	    		// Empty params are skipped and later ones shift down; e.g. only param1 "X" set
	    		// gives paramlist ["X"] and nparam 1.
	    		if(StringUtils.isNotEmpty(okuma.getParam0())){
	    			req.addparam(okuma.getParam0());
	    		}
	    		if(StringUtils.isNotEmpty(okuma.getParam1())){
	    			req.addparam(okuma.getParam1());
	    		}
	    		if(StringUtils.isNotEmpty(okuma.getParam2())){
	    			req.addparam(okuma.getParam2());
	    		}
	    		if(StringUtils.isNotEmpty(okuma.getParam3())){
	    			req.addparam(okuma.getParam3());
	    		}
	    		if(StringUtils.isNotEmpty(okuma.getParam4())){
	    			req.addparam(okuma.getParam4());
	    		}
	    		
	    		aesstring = aes.encryptwithAES(gson.toJson(req));
	    		// Cached by variable id, so later param changes under the same id are not sent.
	    		jsonrequested.put(okuma.getVariableId(), aesstring);
    		}
    		try {
				IOUtils.write(aesstring+"\n", socket.getOutputStream());
			} catch (IOException e) {
				// Drops the reference without closing the socket; returning false makes
				// sendandreceiverequest return null without reading.
				socket=null;
				WebLoggerRegistry.unregister(""+deviceConfig.getDeviceId());
				logger.error(e.getMessage());
				return false;
			}
    		return true;
    	}else{
    		return false;
    	}
    }
    
    
    
    /**
     * Execute shutdown operations (e.g. closing opened files, clearing objects)
     */
    @Override
	public void shutdown() {
		if(socket!=null && !socket.isClosed()){
			try {
				// If close throws, the socket stays referenced and registered.
				socket.close();
				socket=null;
				WebLoggerRegistry.unregister(""+deviceConfig.getDeviceId());
			} catch (IOException e) {
				logger.error(e.getMessage());
			}
		}
		
	}

    @Override
    public void onWebloggerRestart() {
            shutdown();
    }
   

    
}

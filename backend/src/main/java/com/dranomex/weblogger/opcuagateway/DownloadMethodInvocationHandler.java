/*
 * Handles an OPC UA method call that returns the contents of one part-program file from a device.
 * The single argument is the file path. After translating the path and connecting a fresh manager,
 * the file is downloaded to a local File and read fully into memory. It is returned as the only
 * output argument, a UTF-8 decoded string. Errors return a status code with no outputs.
 */
package com.dranomex.weblogger.opcuagateway;

import com.dranomex.weblogger.partprogrammanager.IPPManager;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.milo.opcua.sdk.server.api.AccessContext;
import org.eclipse.milo.opcua.stack.core.types.builtin.DiagnosticInfo;
import org.eclipse.milo.opcua.stack.core.types.builtin.StatusCode;
import org.eclipse.milo.opcua.stack.core.types.builtin.Variant;
import org.eclipse.milo.opcua.stack.core.types.structured.CallMethodRequest;
import org.eclipse.milo.opcua.stack.core.types.structured.CallMethodResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadMethodInvocationHandler extends OPCGatewayMethodInvocationHandler {
	private static final Logger logger = LoggerFactory.getLogger(DownloadMethodInvocationHandler.class);

	public DownloadMethodInvocationHandler(int deviceid, String path) {
		super(deviceid, path);
	}

	@Override
	public CallMethodResult invoke(AccessContext accessContext, CallMethodRequest request) {

		try { 
			// Exactly one argument with a non-empty value is required; the check uses the
			// commons-lang StringUtils.
			if(request.getInputArguments().length !=1 || StringUtils.isEmpty(request.getInputArguments()[0].getValue().toString()))throw new IllegalArgumentException("filePath is invalid");   
			IPPManager manager = getPartProgramManager(deviceid);
			if (manager == null) throw new Exception("manager is null");
			String filePath = manager.translateToRealPath(request.getInputArguments()[0].getValue().toString());
			filePath = manager.translateToRealPath(filePath); 
			manager.connect();
			// The manager copies the remote file to a local File; a null result means nothing was
			// obtained and is reported as the generic failure.
			File partProgramFile = manager.downloadFileFromCN(filePath);
			if (partProgramFile == null) throw new Exception("part program file is null");
			// The whole file is loaded at once, so its full size is held in memory.
			byte[] bytes =  FileUtils.readFileToByteArray(partProgramFile);
			Variant[] outputs = new Variant[1];
			// Bytes are decoded as UTF-8, and malformed sequences become replacement characters,
			// so binary content is not returned byte-for-byte.
			outputs[0]= new Variant(new String(bytes, StandardCharsets.UTF_8));
			// A success status with a one-element output array holding the file text.
			return new CallMethodResult(new StatusCode(0x00DC0000L),new StatusCode[0],new DiagnosticInfo[0],outputs);  
		    

		} catch (IllegalArgumentException e) {
			logger.error(e.getMessage());
			return new CallMethodResult(new StatusCode(0x80AB0000L),new StatusCode[0],new DiagnosticInfo[0],null);  
		} catch ( Exception e) {
			logger.error(e.getMessage()); 
			return new CallMethodResult(new StatusCode(0x80010000L),new StatusCode[0],new DiagnosticInfo[0],null);  

		}  
		 
	}

}

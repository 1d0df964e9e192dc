/*
 * Handles an OPC UA method call that creates a subdirectory on a device's part-program store. The
 * call takes two arguments, a parent path and a folder name. The parent path is translated to the
 * device's real path, a fresh manager from the base class is connected, and the folder is created.
 * Success, bad arguments and any other failure each map to a fixed status code, with no output
 * arguments.
 */
package com.dranomex.weblogger.opcuagateway;

import com.dranomex.weblogger.partprogrammanager.IPPManager;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.milo.opcua.sdk.server.api.AccessContext;
import org.eclipse.milo.opcua.stack.core.types.builtin.DiagnosticInfo;
import org.eclipse.milo.opcua.stack.core.types.builtin.StatusCode;
import org.eclipse.milo.opcua.stack.core.types.structured.CallMethodRequest;
import org.eclipse.milo.opcua.stack.core.types.structured.CallMethodResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateSubFolderMethodInvocationHandler extends OPCGatewayMethodInvocationHandler { 
	private static final Logger logger = LoggerFactory.getLogger(CreateSubFolderMethodInvocationHandler.class);
	
	public CreateSubFolderMethodInvocationHandler(int deviceid, String path) {
		super(deviceid, path);
	}

	@Override
	public CallMethodResult invoke(AccessContext accessContext, CallMethodRequest request) {
		
		Boolean success= false;
		
		try { 
			
			// Requires exactly two arguments whose string forms are non-empty; otherwise the
			// argument-error status is returned.
			if(request.getInputArguments().length !=2 || StringUtils.isEmpty(request.getInputArguments()[0].toString())||StringUtils.isEmpty(request.getInputArguments()[1].toString()))throw new IllegalArgumentException("illegal argument exception");   
			IPPManager manager = getPartProgramManager(deviceid);
			if (manager == null) throw new Exception("manager is null");
			// Argument 0 is the parent path as the client sees it; it is mapped to the device's
			// real path before the manager is connected.
			String filePath = manager.translateToRealPath(request.getInputArguments()[0].getValue().toString());
			filePath = manager.translateToRealPath(filePath);
			manager.connect();
			// Argument 1 is the new folder name, created under the translated parent. A false
			// result is turned into the generic failure.
			success = manager.createSubDirectory(filePath,request.getInputArguments()[1].getValue().toString());
			if (!success) throw new Exception("can't create that directory");

			return new CallMethodResult(new StatusCode(0x00DC0000L),new StatusCode[0],new DiagnosticInfo[0],null);  

		} catch (IllegalArgumentException e) {
			logger.error(e.getMessage());
			// Any IllegalArgumentException gets this distinct status, whether it comes from the
			// check above or from the manager.
			return new CallMethodResult(new StatusCode(0x80AB0000L),new StatusCode[0],new DiagnosticInfo[0],null);  
		} catch ( Exception e) {
			logger.error(e.getMessage()); 
			// Any other exception, including a missing manager, is logged by message only and
			// reported with the generic failure status.
			return new CallMethodResult(new StatusCode(0x80010000L),new StatusCode[0],new DiagnosticInfo[0],null);  

		}
		    

	}

	

}

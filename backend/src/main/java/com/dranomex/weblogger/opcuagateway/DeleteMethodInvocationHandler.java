/*
 * Handles an OPC UA method call that deletes one file on a device's part-program store. It reads
 * the file path from the first input argument and translates it to the real path. It then connects
 * a manager chosen by the base class and deletes the file, reporting the outcome only through the
 * status code.
 */
package com.dranomex.weblogger.opcuagateway;

import com.dranomex.weblogger.partprogrammanager.IPPManager;

import org.eclipse.milo.opcua.sdk.server.api.AccessContext;
import org.eclipse.milo.opcua.stack.core.types.builtin.DiagnosticInfo;
import org.eclipse.milo.opcua.stack.core.types.builtin.StatusCode;
import org.eclipse.milo.opcua.stack.core.types.builtin.Variant;
import org.eclipse.milo.opcua.stack.core.types.structured.CallMethodRequest;
import org.eclipse.milo.opcua.stack.core.types.structured.CallMethodResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteMethodInvocationHandler extends OPCGatewayMethodInvocationHandler {
	private static final Logger logger = LoggerFactory.getLogger(DeleteMethodInvocationHandler.class);

	public DeleteMethodInvocationHandler(int deviceid, String path) {
		super(deviceid,path);
	}

	@Override
	public CallMethodResult invoke(AccessContext accessContext, CallMethodRequest request) {
		 
		Variant[] outputs = new Variant[1];
		boolean success=false;
		
		try { 
			 
			IPPManager manager = getPartProgramManager(deviceid);
			if (manager == null) throw new Exception("manager is null");
			// No argument count check is made here: with no input arguments, indexing [0] throws
			// and the generic failure status is returned.
			String filePath = manager.translateToRealPath(request.getInputArguments()[0].getValue().toString());
			filePath = manager.translateToRealPath(filePath); 
			manager.connect();
			// A false result from deleteFile is treated like any other error.
			success = manager.deleteFile(filePath); 
			if (!success) throw new Exception("can't delete that file");

			return new CallMethodResult(new StatusCode(0x00DC0000L),new StatusCode[0],new DiagnosticInfo[0],null);  

		} catch (IllegalArgumentException e) { 
			logger.error(e.getMessage());
			// Reached only if the manager or the path translation throws IllegalArgumentException,
			// since this handler validates nothing itself.
			return new CallMethodResult(new StatusCode(0x80AB0000L),new StatusCode[0],new DiagnosticInfo[0],null);  
		} catch ( Exception e) {
			logger.error(e.getMessage()); 
			// Missing managers, failed deletions and connection errors all end here, logged by
			// message only.
			return new CallMethodResult(new StatusCode(0x80010000L),new StatusCode[0],new DiagnosticInfo[0],null);  

		}
		 	

	}

}

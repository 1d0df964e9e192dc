/*
 * Handles an OPC UA method call that lists the directory bound to this handler's path on a
 * device's part-program store and returns it as JSON. Input arguments are ignored. The path fixed
 * at construction is translated to a real folder and listed through a fresh manager. Each entry is
 * mapped back to the client-facing path and wrapped in PartProgramListData. The list is serialized
 * with Gson into the single output argument; an empty or missing directory is reported as a
 * failure, not as an empty array.
 */
package com.dranomex.weblogger.opcuagateway;

import com.dranomex.weblogger.beans.PartProgramListData;
import com.dranomex.weblogger.beans.VariableBean;
import com.dranomex.weblogger.partprogrammanager.IPPManager;
import com.dranomex.weblogger.util.PPMetadata;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.milo.opcua.sdk.server.api.AccessContext;
import org.eclipse.milo.opcua.stack.core.types.builtin.DiagnosticInfo;
import org.eclipse.milo.opcua.stack.core.types.builtin.StatusCode;
import org.eclipse.milo.opcua.stack.core.types.builtin.Variant;
import org.eclipse.milo.opcua.stack.core.types.structured.CallMethodRequest;
import org.eclipse.milo.opcua.stack.core.types.structured.CallMethodResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListMethodInvocationHandler extends OPCGatewayMethodInvocationHandler {
	private static final Logger logger = LoggerFactory.getLogger(ListMethodInvocationHandler.class);

	public ListMethodInvocationHandler(int deviceid, String path) {
		super(deviceid,path);
	}

	@Override
	public CallMethodResult invoke(AccessContext accessContext, CallMethodRequest request) {
		 
		List<VariableBean> toReturn = new ArrayList<>();
		PartProgramListData pdata = null; 
		try {

			IPPManager manager = getPartProgramManager(deviceid);
			if (manager == null) throw new Exception("manager is null");
			// The folder comes from the path given at construction, not from the request.
			String destinationFolder = manager.translateToRealPath(this.path); 
			manager.connect();
			List<PPMetadata> dirList; 
			dirList = manager.listDirectory(destinationFolder);
			// A null or empty listing is treated as an error, so clients never receive an empty
			// JSON array.
			if(dirList==null || dirList.isEmpty()) throw new Exception("dir is empty or doesn't exists");
			
			for(PPMetadata elem : dirList) {
				if(elem==null)continue;
				// The entry name is appended to the real folder by plain concatenation, with no
				// separator added, then mapped back with translateToFakePath.
				String fakePath =  manager.translateToFakePath(destinationFolder+elem.getName());
				// Folders always end with "/" so clients can tell them apart. For example, a
				// folder whose fake path is "/progs/sub" becomes "/progs/sub/", while a file path
				// is kept unchanged.
				fakePath = (elem.isFolder() && !fakePath.endsWith("/")) ? fakePath+"/":fakePath;
				// Each entry carries the fixed tag "request", the device id, the folder flag, the
				// client-facing path and the entry length.
				pdata = new PartProgramListData("request",deviceid,elem.isFolder(),fakePath,elem.getLength());
				toReturn.add(pdata);
			}

			// Reached when the listing held only null entries.
			if(toReturn.isEmpty()) throw new Exception("dir is empty or doesn't exists");

			GsonBuilder builder = new GsonBuilder();
			builder.setPrettyPrinting();
			Gson gson = builder.create();
			// Serializes the list as a pretty-printed JSON array, one object per entry, in listing
			// order.
			String jsonString = gson.toJson(toReturn);
			Variant[] outputs = new Variant[1];
			outputs[0]= new Variant(jsonString);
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

package com.dranomex.weblogger.opcuagateway;

import com.dranomex.weblogger.partprogrammanager.IPPManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.milo.opcua.sdk.server.api.AccessContext;
import org.eclipse.milo.opcua.stack.core.types.builtin.DiagnosticInfo;
import org.eclipse.milo.opcua.stack.core.types.builtin.StatusCode;
import org.eclipse.milo.opcua.stack.core.types.structured.CallMethodRequest;
import org.eclipse.milo.opcua.stack.core.types.structured.CallMethodResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the OPC UA upload method. Argument 0 is a file name and argument 1 is the file content
 * as text. Each kind of failure returns its own status code.
 */
public class UploadMethodInvocationHandler extends OPCGatewayMethodInvocationHandler{
	private final static Logger logger = LoggerFactory.getLogger(UploadMethodInvocationHandler.class);
	
	
	public UploadMethodInvocationHandler(int deviceid, String path) {
		super(deviceid, path);
	}

	@Override
	public CallMethodResult invoke(AccessContext context, CallMethodRequest request) {
		try {
			// A null argument value throws NullPointerException here. That goes to the generic
			// catch, not the invalid-argument one.
			if(request.getInputArguments().length != 2 || StringUtils.isEmpty(request.getInputArguments()[0].getValue().toString())
				|| StringUtils.isEmpty(request.getInputArguments()[1].getValue().toString())) {
				throw new IllegalArgumentException("invalid argument");
			}
			boolean success = false;
			IPPManager manager = this.getPartProgramManager(deviceid);
			if(manager == null) {
				throw new Exception("manager is null");
			}
			String filename = request.getInputArguments()[0].getValue().toString();
			String destinationFolder = manager.translateToRealPath(this.path);
			// The name must resolve strictly inside the process working directory; the file
			// itself is staged in a fresh temporary directory. With base /srv, "a/../b.txt" gives /srv/b.txt and
			// passes; "../b.txt" gives /b.txt and is rejected; "." gives /srv and is rejected.
			Path baseDir = Paths.get("").toAbsolutePath().normalize();
			Path path = baseDir.resolve(filename).normalize();
			if(!path.startsWith(baseDir) || path.equals(baseDir)) {
				throw new IllegalArgumentException("invalid argument");
			}
			// getBytes() without a charset encodes with the platform default charset.
			InputStream in = new ByteArrayInputStream(request.getInputArguments()[1].getValue().toString().getBytes());
			// The staging directory is new and empty, so Files.copy does not meet an existing
			// target. The staged file and its directory are removed after the upload.
			Path stageDir = Files.createTempDirectory("upload");
			Path staged = stageDir.resolve(path.getFileName().toString());
			try {
				Files.copy(in, staged);
				File tempFile = staged.toFile();
				// The manager needs an open connection before uploadFileToCN.
				manager.connect();
				success = manager.uploadFileToCN(tempFile, destinationFolder);
			} finally {
				Files.deleteIfExists(staged);
				Files.deleteIfExists(stageDir);
			}
			if(!success)throw new Exception("comando di upload ha fallito");
			return new CallMethodResult(new StatusCode(0x00DC0000L), new StatusCode[0], new DiagnosticInfo[0], null);
		}catch (IllegalArgumentException e) {
			logger.error(e.getMessage());
			return new CallMethodResult(new StatusCode(0x80AB0000L), new StatusCode[0], new DiagnosticInfo[0], null);
		}catch (Exception e) {
			logger.error(e.getMessage());
			return new CallMethodResult(new StatusCode(0x80010000L), new StatusCode[0], new DiagnosticInfo[0], null);
		}
	}
}

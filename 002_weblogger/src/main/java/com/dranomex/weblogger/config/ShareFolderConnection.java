package com.dranomex.weblogger.config;

import com.dranomex.weblogger.machineconnectorregistry.DevicesHandlerRegistry;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.ftp.FTPClient;

public class ShareFolderConnection {

	/**
	 * Uses a 5-second connect timeout and logs in only when a user is given. The client is
	 * registered for the device and returned connected.
	 */
	public static FTPClient createFTPClient(String host, String user, String pass, Integer ftpPort, Integer deviceId)
			throws Exception {

		FTPClient ftpClient = null;

		ftpClient = new FTPClient();
		ftpClient.setConnectTimeout(5 * 1000);
		ftpClient.connect(host, ftpPort);

		// A null password is sent as an empty string.
		pass = StringUtils.isEmpty(pass) ? "" : pass;

		if (StringUtils.isNotEmpty(user)) {
			// A rejected login throws before the client is registered.
			if (!ftpClient.login(user, pass))
				throw new ProtocolInitException("Username o password errati");
		}

		DevicesHandlerRegistry.getInstance().appendConnectionHandler(deviceId, ftpClient);

		return ftpClient;
	}
	
	/**
	 * A null or unconnected client is a no-op. Errors from logout or disconnect are swallowed.
	 */
	public static void disconnectFtpClient(FTPClient ftpClient) {
		try {
			if (ftpClient != null && ftpClient.isConnected()) {
				ftpClient.logout();
				ftpClient.disconnect();
			}
		} catch (Exception e) {

		}
	}

}

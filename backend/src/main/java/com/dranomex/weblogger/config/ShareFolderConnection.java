package com.dranomex.weblogger.config;

import com.dranomex.weblogger.machineconnectorregistry.DevicesHandlerRegistry;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.ftp.FTPClient;

/**
 * Classe che gestisce la connessione tramite protocollo FTP al device
 *
 */
public class ShareFolderConnection{


	public static FTPClient createFTPClient(String host, String user, String pass, Integer ftpPort, Integer deviceId) throws Exception {
		FTPClient ftpClient = null;
		ftpClient = new FTPClient();
		
		// 10000 ms limits only how long the connect attempt waits.
		ftpClient.setConnectTimeout(10000); // Imposta il timeout a 10 secondi
		ftpClient.connect(host, ftpPort);

		// A null password is sent as "".
		pass = StringUtils.isEmpty(pass)?"":pass;
		// When user is empty, no login is attempted and the connection is used as opened.
		if (StringUtils.isNotEmpty(user) && !ftpClient.login(user, pass)) {            
                throw new ProtocolInitException("Username o password errati");            
            }

		// The client is registered with the handler registry and returned connected.
		DevicesHandlerRegistry.getInstance().appendConnectionHandler(deviceId,ftpClient);
		return ftpClient;
	}

	
	/**
	 * Effettua la disconnessione del client FTP
	 */
	public static void disconnectFtpClient(FTPClient ftpClient) {

		try {
			if (ftpClient != null && ftpClient.isConnected()) {
				ftpClient.logout();
				ftpClient.disconnect();
			}
		} catch (Exception ex) {
			// Non fa nulla
		}
	}

}

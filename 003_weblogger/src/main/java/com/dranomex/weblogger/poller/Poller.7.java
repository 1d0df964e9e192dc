package com.dranomex.weblogger.poller;

import ch.swaechter.smbjwrapper.SmbConnection;

import com.dranomex.remotecomm.encryption.AESUtils;
import com.dranomex.weblogger.config.ShareFolderConnection;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.device.Device;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.protocol.acousticinsight.schema.xmod.AcousticinsightVariable;
import com.dranomex.weblogger.protocol.ngc.schema.xmod.NgcVariable;
import com.dranomex.weblogger.protocol.okuma.protocolcontroller.OkumaReq;
import com.dranomex.weblogger.protocol.okuma.schema.xmod.OkumaVariable;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.util.SambaUtils;
import com.dranomex.weblogger.util.UrlUtils;
import com.dranomex.weblogger.writer.AcousticinsightWriteQueue;
import com.dranomex.weblogger.writer.NgcWriteQueue;
import com.dranomex.weblogger.writer.OkumaWriteQueue;
import com.dranomex.weblogger.writer.VariableWriteData;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.sftp.SFTPClient;


import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Poller extends Thread implements Runnable {

	/**
	 * Logger dell'applicazione
	 */
	private static final Logger logger = LoggerFactory.getLogger(Poller.class);

	private final List<Device> devices = new LinkedList<>();

	private final Port portSettings;

	/**
	 * Returns true once either the stream upload or the storeFile fallback completes. Any other
	 * failure returns false.
	 */
	public boolean saveFileOnFTPFolder(String server, int portnumber, String user, String pass, String path, StringBuilder namefile, File tmpfile) {
		FTPClient ftpClient = null;
		boolean saved = false;
		try {
			if (tmpfile == null) {
				return false;
			}
			logger.debug("create FTPClient");
			ftpClient = new FTPClient();
			// Gives up connecting after 30 seconds.
			ftpClient.setConnectTimeout(30 * 1000);
			logger.debug("ftpClient.isConnected()=" + ftpClient.isConnected());
			// Connects only when a server is given, and logs in only when a user is given. A null
			// password is sent as an empty string.
			if (!ftpClient.isConnected() && !StringUtils.isEmpty(server)) {
				logger.debug("try to connect");
				ftpClient.connect(server, portnumber);
				logger.debug("connected!");
				pass = StringUtils.isEmpty(pass) ? "" : pass;
				if (StringUtils.isNotEmpty(user)) {
					logger.debug("try to login");
					if (!ftpClient.login(user, pass)) {
						throw new ProtocolInitException("Username " + user + " o password errati");
					}
					logger.debug("logged IN!");
				}

			}

			OutputStream ost = null;
			logger.debug("try to copy file " + namefile.toString() + " into: " + path);
			logger.debug("ftpClient.isConnected()=" + ftpClient.isConnected());
			try {
				// When no stream is obtained, ost stays null. The copy and close below then throw
				// NullPointerException, which is caught further down.
				ost = ftpClient.storeFileStream(namefile.toString());
			} catch (FTPConnectionClosedException e) {
				logger.error("FTPConnectionClosedException", e);
			} catch (IOException e) {
				logger.error("IOException", e);
			}
			logger.debug("copyFile=" + tmpfile.getAbsolutePath());
			logger.debug("ost=" + ost);
			if (tmpfile.exists() && tmpfile.canRead()) {
				logger.debug("Il file può essere letto dal programma.");
			} else {
				logger.debug("Il file non può essere letto dal programma.");
				// Tries to make the file readable for everyone. The copy below is attempted either
				// way.
				tmpfile.setReadable(true, false);
				if (tmpfile.exists() && tmpfile.canRead()) {
					logger.debug("Il file può essere letto dal programma.");
				} else {
					tmpfile.setReadable(true, false);
					logger.debug("Il file non può essere letto dal programma.");
				}
			}
			try {
				FileUtils.copyFile(tmpfile, ost);
			} catch (IOException e) {
				logger.error("IOException", e);
			}
			logger.debug("close OutputStream");
			ost.close();
			logger.debug("ftpClient.completePendingCommand");
			// completePendingCommand finishes a storeFileStream transfer, and it only works after
			// the stream above is closed. Closing a null stream throws the NullPointerException
			// that sends control to the storeFile path below.
			boolean completePendingCommand = ftpClient.completePendingCommand();
			logger.debug("COPIED=" + completePendingCommand);
			ShareFolderConnection.disconnectFtpClient(ftpClient);
			logger.debug("FtpClient Disconnected!");
			saved = true;
		} catch (NullPointerException e) {
			// no output stream was obtained: retry with storeFile
			saved = false;
			logger.error("NullPointerException=" + e);
			logger.debug("provo con altro metodo");
			// Open File
			InputStream inputStream;
			try {
				inputStream = new FileInputStream(tmpfile);
				logger.debug("try to copy file with ftpClient.storeFile=" + namefile.toString() + " into=" + path);
				ftpClient.storeFile(namefile.toString(), inputStream);
				inputStream.close();
				ShareFolderConnection.disconnectFtpClient(ftpClient);
			} catch (Exception e1) {
				logger.error("IOException", e1);
				return false;
			}
			logger.debug("RIUSCITO");
			saved = true;

		} catch (Exception e) {
			logger.error("Exception=" + e);
			saved = false;
		}

		return saved;
	}

	public boolean saveFileOnSFTPFolder(String server, int portnumber, String user, String pass, String path, StringBuilder namefile, File tmpfile) {
		try {
			if (tmpfile == null) {
				return false;
			}
			final SSHClient client = new SSHClient();
			// The server's host key must already be in the known-hosts files, or the connection
			// fails and false is returned.
			client.loadKnownHosts();
			client.connect(server);
			// Authenticates only when both user and password are non-empty.
			if (StringUtils.isNotEmpty(user) && StringUtils.isNotEmpty(pass)) {
				client.authPassword(user, pass);
			}
			SFTPClient sftpClient = client.newSFTPClient();
			sftpClient.put(tmpfile.getPath(), path + "/" + namefile.toString());
			sftpClient.close();
			client.close();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public boolean saveFileOnSambaFolder(String server, int portnumber, String user, String pass, String domain, String path, StringBuilder namefile, File tmpfile) {
		boolean saved = false;
		SmbConnection smbconnection = null;
		try {
			if (tmpfile == null) {
				return false;
			}

			logger.debug("UrlUtils.getHost(path)=" + UrlUtils.getHost(path));
			logger.debug("UrlUtils.getShareFolder(path)=" + UrlUtils.getShareFolder(path));
			logger.debug("user=" + user);
			logger.debug("path=" + path);
			logger.debug("namefile.toString()=" + namefile.toString());

			// An empty domain is passed as null. The host and share name come from path.
			smbconnection = SambaUtils.connectToSambaFolder(user, pass, StringUtils.isEmpty(domain) ? null : domain, UrlUtils.getHost(path), UrlUtils.getShareFolder(path));
			SambaUtils.insertfileinSmbDirectory(namefile.toString(), tmpfile, smbconnection, path);
			SambaUtils.disconnectToSambaFolder(smbconnection);
			saved = true;
		} catch (Exception e) {
			saved = false;
			logger.error(e.getMessage());
			// Disconnects on failure too. Errors from that are only logged, so the method still
			// returns false.
			try {
				SambaUtils.disconnectToSambaFolder(smbconnection);
			} catch (Exception e1) {
				logger.error(e.getMessage());
			}
		}
		return saved;

	}

	private List<DeviceData> doOkumaWrite() {
		OkumaWriteQueue writeQueue = WebLoggerRegistry.get(OkumaWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		List<DeviceData> updatedData = Lists.newArrayList();

		// The first poll per device lets devices with an empty queue be skipped without any config
		// lookup or connection.
		for (Device device : devices) {
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) {
				continue;
			}
			try {
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				xcfgService.getPort(xcfgDevice.getPortId());
				// Writes happen only for an Ethernet port. Otherwise the item already polled above
				// is dropped, and the rest stay queued.
				if (portSettings instanceof EthernetPort) {
					// The open socket is cached in the registry under the device id as a string,
					// so later calls reuse it.
					Socket socket = (Socket) WebLoggerRegistry.getobjectregistered("" + device.getDeviceId());
					// Waits 5 s before reconnecting, then replaces the registry entry so later
					// calls pick up the new socket.
					if (socket == null || socket.isClosed() || !socket.isConnected()) {
						try {
							Thread.sleep(5000);
						} catch (Exception ex) {
							logger.error(ex.getMessage());
						}
						socket = new Socket(xcfgDevice.getConfig().getIpAddress(), xcfgDevice.getConfig().getPort().intValue());
						WebLoggerRegistry.unregister(String.valueOf(device.getDeviceId()));
						WebLoggerRegistry.register(String.valueOf(device.getDeviceId()), socket);
					}
					DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);

					// Keeps draining this device's queue over the same socket until poll returns
					// null. An item that is out of range or not an Okuma variable is logged and
					// skipped, and the loop goes on.
					while (writeData != null) {
						Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
						boolean variableIsInRange = variableIsInRange(varToWrite, writeData);
						if (varToWrite instanceof OkumaVariable && variableIsInRange) {
							OkumaVariable okumaVar = (OkumaVariable) varToWrite;
							if (okumaVar.getWriteEndpoint() != null) {
								// Parameters go in a fixed order: non-empty param0..param4, then
								// the value last. With a null value the request is still sent, but
								// without a value and with nothing recorded.
								OkumaReq req = new OkumaReq("CLD",okumaVar.getWriteEndpoint(),okumaVar.getObjectclass());
								if (StringUtils.isNotEmpty(okumaVar.getParam0())) {
									req.addparam(okumaVar.getParam0());
								}
								if (StringUtils.isNotEmpty(okumaVar.getParam1())) {
									req.addparam(okumaVar.getParam1());
								}
								if (StringUtils.isNotEmpty(okumaVar.getParam2())) {
									req.addparam(okumaVar.getParam2());
								}
								if (StringUtils.isNotEmpty(okumaVar.getParam3())) {
									req.addparam(okumaVar.getParam3());
								}
								if (StringUtils.isNotEmpty(okumaVar.getParam4())) {
									req.addparam(okumaVar.getParam4());
								}
								
								if (writeData.getVariableValue()!=null) {
									req.addparam(writeData.getVariableValue().toString());
									updatedData.add(new DeviceData(okumaVar.getVariableId(), new Date(), writeData.getVariableValue()));

									// The buffer key is "G_" + deviceId + "_" + variableId. For
									// example, device 3 and variable 12 give "G_3_12".
									dataBuffer.setDataValue("G_" + device.getDeviceId() + "_" + writeData.getVariableId(), new Date(), new Date(), writeData.getVariableValue(), true);	
								}
								// Each request is Gson JSON, AES-encrypted and newline-terminated,
								// so the receiver can split messages by line.
								String aesstring = new AESUtils().encryptwithAES(new Gson().toJson(req));
								IOUtils.write( aesstring + "\n", socket.getOutputStream());
								
								InputStream inputStr = socket.getInputStream();
								byte[] ar = new byte[1024];
								// Reads one reply of up to 1024 bytes and discards it. This makes
								// each write wait for an answer before the next item is sent.
								inputStr.read(ar);
							}						
						} else {
							logger.error("La variabile {} del device {} non è Okuma", varToWrite.getVariableId(), device.getDeviceId());
							if (!variableIsInRange) {
								logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", varToWrite.getVariableId(), device.getDeviceId());
							}
						}
						
						writeData = writeQueue.poll(device.getDeviceId());
					}
				}	
				
			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione con robot Comau", e);
				// Dropping the cached socket forces a fresh connection on the next call. The 5 s
				// sleep spaces out retries.
				WebLoggerRegistry.unregister("" + device.getDeviceId());
				try {
					Thread.sleep(5000);
				} catch (Exception ex) {
					logger.error(e.getMessage());
				}
			}
		}
		return updatedData;
	}
	private List<DeviceData> doNgcWrite() {
		NgcWriteQueue writeQueue = WebLoggerRegistry.get(NgcWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		List<DeviceData> updatedData = Lists.newArrayList();

		for (Device device : devices) {
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) {
				continue;
			}
			Socket socket = null;
			try {
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				
				while (writeData != null) {
					// A new connection with a 2 s read timeout is opened for every queued item.
					socket = new Socket(xcfgDevice.getConfig().getIpAddress(), xcfgDevice.getConfig().getPort().intValue());
					socket.setSoTimeout(2000);
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
					
					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					boolean variableIsInRange = variableIsInRange(varToWrite, writeData);
					if (varToWrite instanceof NgcVariable && variableIsInRange) {
						NgcVariable ngcVar = (NgcVariable) varToWrite;

						String writeCommand = ngcVar.getWriteCommand();
						// The command is "<writeCommand> <value>" with no terminator. For example,
						// "SET" and 5 give "SET 5". A null value throws and ends this device's
						// loop.
						writer.write(writeCommand + " " + writeData.getVariableValue().toString());
						writer.flush();
					} else {
						logger.error("La variabile {} del device {} non è Ngc", varToWrite.getVariableId(), device.getDeviceId());
						if (!variableIsInRange) {
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", varToWrite.getVariableId(), device.getDeviceId());
						}
					}
					
					writeData = writeQueue.poll(device.getDeviceId());
				}
			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione Ngc", e);
			} finally {
				if (socket != null){
					try {
						socket.close();
					} catch (IOException e) {
						// Ignore exception
					}
				}
			}
		}
		return updatedData;
	}
	/**
	 * Returns null if the socket is not connected, or on any error, including the 5 s read
	 * timeout.
	 */
	public static String readrequest(Socket socket) throws IOException {

		if (!socket.isConnected()) {
			return null;
		}

		try {
			InputStream inputStr = socket.getInputStream();
			socket.setSoTimeout(5000);
			byte[] ar = new byte[1024];
			inputStr.read(ar);
				
			// Decodes the whole 1024-byte buffer with the platform charset, so a short reply keeps
			// the trailing zero bytes. For example, 10 bytes read still give a 1024-character
			// string.
			return new String(ar);

	    } catch (Exception e) {
	 
	    }
		return null;
	}

	private List<DeviceData> doAcousticinsightWrite() {
		AcousticinsightWriteQueue writeQueue = WebLoggerRegistry.get(AcousticinsightWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		List<DeviceData> updatedData = Lists.newArrayList();

		for (Device device : devices) {
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) {
				continue;
			}

			try {
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);

				while (writeData != null) {
					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					boolean variableIsInRange = variableIsInRange(varToWrite, writeData);
					if (varToWrite instanceof AcousticinsightVariable && variableIsInRange) {
						AcousticinsightVariable acousticVar = (AcousticinsightVariable) varToWrite;

						// Nothing is sent to the device here. Accepted writes are only reported
						// back as updated data.
						updatedData.add(new DeviceData(acousticVar.getVariableId(), new Date(), writeData.getVariableValue()));
					} else {
						logger.error("La variabile {} del device {} non è Acoustic quindi non è scrivibile", varToWrite.getVariableId(), device.getDeviceId());
						if (!variableIsInRange) {
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", varToWrite.getVariableId(), device.getDeviceId());
						}
					}

					writeData = writeQueue.poll(device.getDeviceId());
				}

			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione Fins", e);
			}

		}
		return updatedData;
	}

}

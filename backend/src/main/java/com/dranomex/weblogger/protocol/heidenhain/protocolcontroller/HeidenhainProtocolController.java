/*
 * Reads variables from a Heidenhain device in one of two modes, fixed in the constructor by
 * whether the device version is empty. With an empty version it talks to the machine over a direct
 * socket, logs in with four login requests and exchanges binary request and response packets.
 * Otherwise it starts a local communicator process if needed and sends compiled text requests
 * through a HeidenhainManager, parsing the text replies. readData depends on init having run
 * first, because init creates the socket streams or the manager that readData uses; cleanup closes
 * only the direct socket. A variable that cannot be read normally gives a DeviceData with a null
 * value instead of failing the whole call.
 */
package com.dranomex.weblogger.protocol.heidenhain.protocolcontroller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolControllerUtils;
import com.dranomex.weblogger.protocol.exception.TransportException;
import com.dranomex.weblogger.protocol.heidenhain.RequestCreator;
import com.dranomex.weblogger.protocol.heidenhain.bean.HeidenhainRequest;
import com.dranomex.weblogger.protocol.heidenhain.bean.HeidenhainResponse;
import com.dranomex.weblogger.protocol.heidenhain.request.HeidenhainManager;
import com.dranomex.weblogger.protocol.heidenhain.request.HeidenhainRequests;
import com.dranomex.weblogger.protocol.heidenhain.schema.xmod.HeidenhainVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.serotonin.util.queue.ByteQueue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementazione del controller del protocollo per i device heidenhain
 *
 */
public class HeidenhainProtocolController extends ProtocolController {

	private final Logger logger = LoggerFactory.getLogger(HeidenhainProtocolController.class);

	/**
	 * Read timeout in milliseconds, used both for the direct socket and for the HeidenhainManager,
	 * so a read that gets no data within 3 seconds throws instead of blocking.
	 */
	private static final int  READ_TIMEOUT = 3000;
	/**
	 * Loopback address and port at which a newly created HeidenhainManager reaches the
	 * communicator process on this host.
	 */
	private static final String  HEIDENHAIN_SERVER_SOCKET_ADDR = "127.0.0.1";
	private static final int  HEIDENHAIN_SERVER_SOCKET_PORT = 8888;

	/**
	 * Reply text that marks a failed read in communicator mode; it is turned into a null value.
	 */
	private static final String ERROR = "ERROR";

	// client verso il server HeidenhainCommunicator
	private HeidenhainManager heidenhainManager = null;

	//socket
	private Socket clientSocket = null;
	private DataOutputStream outToServer = null;
	private DataInputStream inFromServer = null;

	//variabili stato macchina
	private int dayOfMonth;

	/*
	 * Cache dei messaggi di risposta, in modo da non dover chiedere la stessa cosa due volte.
	 */
	private final Map<RequestKey, ByteQueue> cachedResponsePackets = new HashMap<RequestKey, ByteQueue>();

	/**
	 * True when the device configuration has no version, which selects the direct-socket path in
	 * init, cleanup and readData.
	 */
	private boolean isOldVersion = false;

	/**
	 * Counts failed read cycles in communicator mode. While it is below 3, errors are logged and
	 * an all-null cycle throws, and a successful read sets it back to 0. It is reset at the
	 * threshold so the logging starts again.
	 */
	private int loopCounterReadData;
	private final int loopCounterReadDataThreeshold = 300;

	public HeidenhainProtocolController(Port portSettings, Device deviceConfig, int requestDelay) {
		super(portSettings, deviceConfig, requestDelay);
		this.isOldVersion = StringUtils.isEmpty(deviceConfig.getVersion());
		dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		loopCounterReadData = 0;
	}

	// allows caching request responses
	private final static class RequestKey {
		/**
		 * The exact request bytes. Two keys are equal when their bytes match, so separately built
		 * packets with the same content hit the same cache entry.
		 */
		byte[] request;
		public RequestKey(ByteQueue request) {
			if (request == null)
				throw new IllegalArgumentException();
			this.request = request.peekAll();
		}
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + Arrays.hashCode(request);
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			RequestKey other = (RequestKey) obj;
			if (!Arrays.equals(request, other.request))
				return false;
			return true;
		}

	}


	/**
	 * Both branches accept only an EthernetPort. Every failure is wrapped in a
	 * ProtocolInitException after logging the stack trace.
	 */
	@Override
	public void init() throws ProtocolInitException {
		try {
			if (isOldVersion) {
				if (!(portSettings instanceof EthernetPort)) {
					String error = "Il protocollo heidenhain supporta solo connessioni ethernet (deviceId=" + deviceConfig.getConfig().getDeviceId() + ", portId=" + deviceConfig.getConfig().getPort() + ")";
					logger.error(error);
					throw new ProtocolInitException(error);
				}

				try {
					// The socket is opened only when there is none yet. Because cleanup sets it
					// back to null, the next init reconnects and logs in again.
					if (clientSocket == null) {
						int port = deviceConfig.getConfig().getPort();
						logger.debug("Connessione verso {} sulla porta {}", 
								deviceConfig.getConfig().getIpAddress(),
								port
								);
						// open socket connection
						clientSocket = new Socket(deviceConfig.getConfig().getIpAddress(), port);
						// Without this timeout, the single read in sendLogin or sendRequest could
						// block forever on a silent device.
						clientSocket.setSoTimeout(READ_TIMEOUT);
						outToServer = new DataOutputStream(clientSocket.getOutputStream());
						inFromServer = new DataInputStream(clientSocket.getInputStream());
						// send logins
						sendLogins();
					}
				} catch (Exception e) {
					logger.error("Errore durante l'inizializzazione comunicazione heidenhain", e);
					throw new ProtocolInitException(e);
				}
			}
			else {
				logger.debug("Inizializzazione comunicazione heidenhain");
				if (!(portSettings instanceof EthernetPort)) {
					String error = "Il protocollo heidenhain supporta solo connessioni ethernet (deviceId=" + deviceConfig.getConfig().getDeviceId() + ", portId=" + deviceConfig.getConfig().getPort() + ")";
					logger.error(error);
					throw new ProtocolInitException(error);
				}
	
				//RIAVVIO AUTOMATICO COMMUNICATOR UNA VOLTA AL GIORNO
				if(dayOfMonth != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
					dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
					HeidenhainUtils.killHeidenhainCommunicatorServer();
				}
				// When the day of month has changed since the last init, the communicator was
				// killed just above. It is relaunched here if tasklist no longer lists it, which
				// restarts the process at most once a day per controller.
				startServerIfNotRun();
				try {
					heidenhainManager.connect();
				} catch (Exception e) {
					logger.error("Errore durante l'inizializzazione comunicazione heidenhain", e);
					throw new ProtocolInitException(e);
				}
			}
		} catch (Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);			
		}
	}

	@Override
	public void cleanup() {
		// In communicator mode nothing is closed here, so the communicator process and its
		// connection outlive cleanup until shutdown.
		if (isOldVersion) {
			logger.debug("Disconnessione comunicazione heidenhain");
			if (clientSocket != null) {
				try {
					// send logout
					sendLogout();
	
					// close socket
					clientSocket.close();
				} catch (Exception e) {
					logger.error("Errore durante la chiusura del socket heidenhain", e);
				}
				finally {
					// Cleared even when logout or close fails, so the next init always tries a
					// fresh connection.
					clientSocket = null;
				}
			}
		}
	}

	@Override
	public void shutdown() {
		// Disconnect failures are ignored, so the communicator process is killed even when the
		// manager cannot disconnect.
		super.shutdown();
		//DISCONNECT MANUALE DA CHIAMARE SOLO SE SI VUOLE KILLARE IL PROCESSO DI HEIDENHAIN
		try {
			if (heidenhainManager != null) {
				heidenhainManager.disconnect();
			}
		} catch (IOException e) {
		}
		HeidenhainUtils.killHeidenhainCommunicatorServer();
	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		// Bringing the counter back to 0 every 300 failed cycles makes errors visible again for
		// three cycles.
		if (loopCounterReadData == loopCounterReadDataThreeshold) {
			//Ogni 300 iterazioni vietati gli errori (le eccezioni saltano)
			loopCounterReadData = 0;
		}

		if (!isOldVersion) {
			// Counts socket errors within this call only. The post-increment test is true on the
			// sixth SocketException: the values compared are 0 through 4 first, then 5.
			int socketTimeoutError = 0;
			int deviceId = deviceConfig.getConfig().getDeviceId();
			
			// Logging and the all-null exception are limited to the first three failed cycles,
			// which keeps a device that stays unreachable from flooding the log.
			if (loopCounterReadData < 3) {
				logger.debug("Lettura in corso dal device heidenhain con id {}", deviceId);
			}
			List<DeviceData> returnData = new ArrayList<DeviceData>(variablesToRead.size());

			for (Variable variable : variablesToRead) {
				try {
					HeidenhainVariable heidenhainVariable = (HeidenhainVariable) variable;
					String request = HeidenhainRequests.getCompiledRequest(heidenhainVariable);
					String response = heidenhainManager.sendCallToHeidenhain(request);
					// An "ERROR" reply or a blank reply is stored as a null value, not parsed.
					if(response.equals(ERROR) || StringUtils.isEmpty(response.trim())) {
						returnData.add(new DeviceData(variable.getVariableId(), new Date(), null));
					}else {
						DeviceData data = HeidenhainRequests.parseResponse(heidenhainVariable, response);
						returnData.add(new DeviceData(variable.getVariableId(), new Date(), data.getValue()));
					}
					// Any variable that completes without an exception resets the failure counter,
					// even when its value was null.
					loopCounterReadData = 0;
				}catch(SocketException e) {
					if(socketTimeoutError++ == 5) {
						// After six socket errors the manager disconnects and the loop stops. No
						// entry is added for this variable or the ones after it, so the list can
						// be shorter than variablesToRead.
						heidenhainManager.disconnect(loopCounterReadData);
						loopCounterReadData++;
						break;
					}
					if (loopCounterReadData < 3) {
						logger.error(e.getMessage());
					}
					//Ogni 3 iterazioni vietati gli errori
					returnData.add(new DeviceData(variable.getVariableId(), new Date(), null));
				}catch(Exception e) {
					if (loopCounterReadData < 3) {
						logger.error(e.getMessage());
					}
					//Ogni 3 iterazioni vietati gli errori
					returnData.add(new DeviceData(variable.getVariableId(), new Date(), null));
				}
				// Pauses for the configured delay after each variable, whether the read succeeded
				// or failed.
				Thread.sleep(requestDelay);
			}
			boolean allVariablesNull = true;
			for(DeviceData var : returnData) {
				if(var.getValue() != null) {
					allVariablesNull = false;
					break;
				}
			}
			// When no variable has a value, only the first three failed cycles raise an
			// IOException. Later ones return the all-null list quietly until the counter wraps at
			// 300.
			if(allVariablesNull) {
				if (loopCounterReadData < 3) {
					throw new IOException(new Exception("Nessuna variabile leggibile"));
				}
				//Ogni x iterazioni vietato sollevare l'eccezione
			}
			else {
				loopCounterReadData = 0;
			}
			return returnData;
		}

		//VERSIONE PRECEDENTE: COMUNICAZIONE DIRETTA VIA SOCKET
		List<DeviceData> returnData = new ArrayList<DeviceData>(variablesToRead.size());
		// Direct-socket mode, one request per variable. InterruptedException and IOException
		// (including a read timeout) clear the cache and end the call. Transport and other errors
		// only add a null entry.
		for(Variable variable : variablesToRead) {
			Date requestDate = new Date();
			HeidenhainVariable heidenhainVariable;
			try {
				heidenhainVariable = (HeidenhainVariable) variable;
				HeidenhainResponse response = sendRequest(heidenhainVariable);
				if (!response.isError()) {
					//Il protocolcontroller heidenhain agisce in modo differente rispetto agli altri e sul device non è detto che si riescano a leggere tutti i dati
					//quindi se c'è un errore viene comunque tornato un DeviceData contente come value null
					returnData.add(new DeviceData(variable.getVariableId(), requestDate, response.getData()));
				}else{
					logger.error("La risposta ottenuta è un errore");
					returnData.add(new DeviceData(variable.getVariableId(), requestDate, null));
				}
				Thread.sleep(requestDelay);

			} catch (InterruptedException e) {
				// The cache is emptied on every exit path, so reuse happens only between variables
				// of the same call whose request bytes are identical.
				cachedResponsePackets.clear();
				throw e;
			} catch (IOException e) {
				cachedResponsePackets.clear();
				throw e;
			} catch (TransportException e) {
				logger.error("Errore durante la lettura dati", e);
				cachedResponsePackets.clear();
				// Adds a null entry for this variable only if none exists yet, so a variable is
				// never listed twice.
				ProtocolControllerUtils.setNullDeviceDataIfNone(returnData, variable, requestDate);
			} catch (Exception e) {
				logger.error("Eccezione imprevista: ", e);
				cachedResponsePackets.clear();
				ProtocolControllerUtils.setNullDeviceDataIfNone(returnData, variable, requestDate);
			}

		}

		cachedResponsePackets.clear();
		return returnData;
	}

	private void startServerIfNotRun() {
		try {
			// Reuses a manager from the registry. If the lookup throws, it creates one for the
			// local communicator and registers it under the class name, so later lookups can
			// return it.
			heidenhainManager = WebLoggerRegistry.get(HeidenhainManager.class);
		} catch (Exception e) {
			heidenhainManager = new HeidenhainManager(HEIDENHAIN_SERVER_SOCKET_ADDR, 
					HEIDENHAIN_SERVER_SOCKET_PORT, 
					READ_TIMEOUT);
			 WebLoggerRegistry.register(HeidenhainManager.class.getName(), heidenhainManager);
		}
		// The process is started only when tasklist does not list it, so several controllers do
		// not launch duplicates.
		if (!HeidenhainUtils.isServerAlreadyPresent()) {
			logger.info("Avvio HeidenhainCommunicator");
			HeidenhainUtils.startHeidenhainCommunicatorServer(deviceConfig);
		}
	}

	/**
	 * Logs in for each of the four types in turn on the same socket. sendLogin logs failures
	 * without throwing, so init goes on even if a login fails.
	 */
	private void sendLogins() throws IOException {
		sendLogin("INSPECT");
		sendLogin("PLCDEBUG");
		sendLogin("DNC");
		sendLogin("DATA");
	}

	private void sendLogin(String type) throws IOException {
		logger.debug("Invio richiesta di login heidenhain di tipo {}", type);
		HeidenhainRequest login = RequestCreator.createLoginRequest(type);
		ByteQueue queue = new ByteQueue();
		login.write(queue);
		try {
			outToServer.write(queue.peekAll());
		} catch (Exception e) {
			logger.error("Login {} fallita!", type);
			logger.error("", e);
		}
		try {
			logger.debug("Attesa risposta al login...");
			byte[] buffer = new byte[1024]; 
			// One read call takes whatever has arrived, at most 1024 bytes, and that is parsed as
			// the reply to this login.
			int bufferLength = inFromServer.read(buffer);
			ByteQueue responsePacket = new ByteQueue();
			responsePacket.push(buffer, 0, bufferLength);
			HeidenhainResponse response = new HeidenhainResponse();
			response.read(responsePacket, login);
			logger.debug("Ricevuta risposta {} al login {}", response.getFunction(), type);
		} catch (Exception e) {
			logger.error("Lettura risposta della login {} fallita!", type);
			logger.error("", e);
		}


	}

	private void sendLogout() throws IOException {
		HeidenhainRequest logout = RequestCreator.createLogoutRequest();
		ByteQueue queue = new ByteQueue();
		logout.write(queue);
		try {
			outToServer.write(queue.peekAll());
		} catch (IOException e) {
			logger.error("Logout fallito!", e);
			// Unlike login, logout failures are rethrown. cleanup catches them, logs them and
			// still clears the socket.
			throw e;
		}
		try {
			byte[] buffer = new byte[1024]; 
			int bufferLength = inFromServer.read(buffer);
			ByteQueue responsePacket = new ByteQueue();
			responsePacket.push(buffer, 0, bufferLength);
			HeidenhainResponse response = new HeidenhainResponse();
			response.read(responsePacket, logout);
			logger.debug("Ricevuta risposta {} al logout", response.getFunction());
		} catch (IOException e) {
			logger.error("Lettura risposta della logout fallita!", e);
			throw e;
		}
	}

	/**
	 * Encodes the variable's request and checks the cache by its bytes. If the cache has no entry,
	 * it sends the packet and takes a single read of up to 1024 bytes, which may time out after
	 * READ_TIMEOUT. It then parses the packet against the request and stores it for reuse.
	 */
	private HeidenhainResponse sendRequest(HeidenhainVariable heidenhainVariable) throws TransportException, IOException {

		HeidenhainRequest request = RequestCreator.createRequest(heidenhainVariable);
		ByteQueue requestPacket = new ByteQueue();
		request.write(requestPacket);

		// look up cached response
		RequestKey cacheKey = new RequestKey(requestPacket);
		ByteQueue responsePacket = cachedResponsePackets.get(cacheKey);

		if (responsePacket != null) {
			logger.debug("Trovata risposta nella cache per la richiesta heidenhain");
		}
		else {
			logger.debug("Esecuzione funzione {}", heidenhainVariable.getFunction());
			// print sent packet
			StringBuilder sb = new StringBuilder();
			// Integer.toHexString works on the sign-extended int, so byte 0x0A prints as "a" and
			// byte 0x80 (-128) prints as "ffffff80".
			for (byte b : requestPacket.peekAll()) {
				sb.append(Integer.toHexString(b) + " ");
			}
			logger.debug(sb.toString());
			// send request
			outToServer.write(requestPacket.peekAll());
			logger.debug("In attesa della risposta...");
			byte[] buffer = new byte[1024]; 
			int bufferLength = inFromServer.read(buffer);
			responsePacket = new ByteQueue();
			responsePacket.push(buffer, 0, bufferLength);
		}

		// parsing response packet
		logger.debug("Parsing della risposta...");
		HeidenhainResponse response = new HeidenhainResponse();
		response.read(responsePacket, request);
		logger.debug("Letto valore {}", response.getData());
		if (responsePacket != null) {
			cachedResponsePackets.put(cacheKey, responsePacket);
		}
		return response;
	}

}

package com.dranomex.weblogger.vodafone;

import com.dranomex.weblogger.serviceconfig.VodafoneServiceConfiguration;
import com.dranomex.weblogger.statusappender.ServiceStatus;
import com.dranomex.weblogger.statusappender.StatusAppender;
import com.dranomex.weblogger.thingworx.ThingClient;
import com.dranomex.weblogger.services.thingworx.ThingMessage;
import com.dranomex.weblogger.thingworx.ThingTransfer;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.xml.VariableUtil;
import com.google.gson.JsonElement;
import com.thingworx.communications.client.things.VirtualThing;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe che effettua l'invio dei messaggi a Vodafone
 *
 */
public class VodafoneSender extends Thread {
	protected static final Logger logger = LoggerFactory.getLogger(VodafoneSender.class);
	private ThingMessage lastSentMessage;
	private VodafoneServiceConfiguration serviceConfig;
	private VodafoneMessagesQueue messagesQueue;
	private int dayOfMonth; // Rappresenta il giorno del mese attuale
	private int remainingDailyMessages; // Numero di messaggi rimanenti prima di raggiungere la soglia massima impostata
	private boolean isMaxDailyEnabled; // Se true vuol dire che il massimo numero di messaggi giornalieri è stato impostato
	private volatile boolean interrupted = false;
	private String statusString;

	/**
	 * Pause after a connection error before the next attempt: 30 s.
	 */
	private int WAIT_TIME_AFTER_DISCONNECT_MILLIS = 30 * 1000;

	private ThingClient client;
	private final SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy-HH:mm:ss");
	private HashMap<String, List<String>> listThings;
	private HashMap<String, ThingTransfer> thingTransferMap;

	/**
	 * Costruttore
	 * 
	 * @param config
	 *            l'oggeto incapsulante i dati di configurazione del servizio di logging
	 */
	public VodafoneSender(VodafoneServiceConfiguration config) {
		super();
		this.serviceConfig = config;
		this.messagesQueue = new VodafoneMessagesQueue(serviceConfig);
		// Set day of month
		dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		this.remainingDailyMessages = serviceConfig.getMaxDailySendableMessages();
		this.isMaxDailyEnabled = serviceConfig.isMaxDailyMessagesSet();
		statusString = "VODAFONE_STATUS_" + serviceConfig.getServiceId();
		thingTransferMap = new HashMap<>();
		try {
			// If init returns null, isConnected throws and the empty catch leaves the status
			// unset; sendMessage retries init while client is null.
			client = init(serviceConfig);
			if (client.isConnected()) {
				StatusAppender.getInstance().put(statusString, new ServiceStatus(true, "Active"));
			}
		} catch (Exception e) {

		}
	}

	private ThingClient init(final VodafoneServiceConfiguration config) {
		ThingClient client = null;
		try {
			String systemName = SystemUtils.getSystemName();
			listThings = new HashMap<>();

			fillListThings(listThings, config.getAuthorizationSet().getReadablesList(), systemName);
			fillListThings(listThings, config.getAuthorizationSet().getAlarmablesList(), systemName);
			fillListThings(listThings, config.getAuthorizationSet().getEventsList(), systemName);

			Set<String> keySet = listThings.keySet();
			for (String thingName : keySet) {
				// Things built from variables use the file-transfer template; the alarms thing
				// below uses the plain one.
				createStartThings(config, thingName, "RemoteThingWithFileTransfer");
			}

			if (!config.getAuthorizationSet().getCustomAlarmsList().isEmpty()) {
				String thing = "Alarms-" + systemName;
				createStartThings(config, thing, "RemoteThing");

				// Replaces any entry already stored under this name with only the custom alarm
				// IDs.
				this.listThings.put(thing, new ArrayList<String>());
				List<String> customAlarmsList = config.getAuthorizationSet().getCustomAlarmsList();
				for (String alarmId : customAlarmsList) {
					this.listThings.get(thing).add(alarmId);
				}
			}

			client = new ThingClient(
					ThingClient.createClientConfigurator(config.getHost(), config.getPort(), config.getAppKey()));
			client.start();
			// Waits at most 2000 ms; the client is returned even if not yet connected, and
			// sendMessage checks isConnected before sending.
			client.waitForConnection(2000);
		} catch (Exception e) {
			closeConnection();
			logger.error(e.getMessage(), e);
		}
		return client;
	}

	/**
	 * Each request is independent and errors are only printed, so enable and restart are sent even
	 * when creation fails.
	 */
	private void createStartThings(final VodafoneServiceConfiguration config, final String thingName,
			String thingTemplateName) {
		String json = "{\"name\": \"" + thingName + "\", \"thingTemplateName\": \"" + thingTemplateName + "\" }";
		sendHttpPOSTRequest(config.getHost(), "/Resources/EntityServices/Services/CreateThing",
				"?appKey=" + config.getAppKey(), json);
		sendHttpPOSTRequest(config.getHost(), "/Things/" + thingName + "/Services/EnableThing",
				"?appKey=" + config.getAppKey(), null);
		sendHttpPOSTRequest(config.getHost(), "/Things/" + thingName + "/Services/RestartThing",
				"?appKey=" + config.getAppKey(), null);
	}

	/**
	 * POSTs an HTTP request; errors are only printed.
	 * 
	 * @param host
	 * @param service
	 * @param parameter
	 * @param json
	 * @return always null
	 */
	public JsonElement sendHttpPOSTRequest(String host, String service, String parameter, String json) {
		JsonElement result = null;
		CloseableHttpClient client = HttpClients.createDefault();
		try {
			// Parts are joined as they are: host must carry the scheme, and parameter supplies the
			// leading '?'.
			StringBuilder urlBuilder = new StringBuilder(host).append(service).append(parameter);
			HttpPost httpPost = new HttpPost(urlBuilder.toString());
			// Blank or null json sends no body, as for the enable and restart calls.
			if (!StringUtils.isBlank(json)) {
				httpPost.setEntity(new StringEntity(json, Charset.forName("UTF-8")));
			}
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json; charset=UTF-8");
			// The response is not read, so HTTP error statuses are not reported.
			client.execute(httpPost);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Compila le liste delle varibili per thing
	 *
	 * @param listThings
	 * @param list
	 * @param hardwareID
	 */
	public void fillListThings(HashMap<String, List<String>> listThings, List<String> list, String hardwareID) {
		for (String globalId : list) {
			String deviceDescription = VariableUtil.getDeviceDescription(globalId);
			// Things are keyed by device description plus hardware ID, with each space turned into
			// '-': "Pump Room 1 " on "SYS01" gives "Pump-Room-1-SYS01", and two adjacent spaces
			// give "--". All variables of one device collect in one list.
			deviceDescription = deviceDescription.trim().replaceAll(" ", "-") + "-" + hardwareID;
			if (!listThings.containsKey(deviceDescription)) {
				listThings.put(deviceDescription, new ArrayList<String>());
			}
			listThings.get(deviceDescription).add(globalId);
		}
	}

	public void stopService() {
		interrupted = true;
		this.interrupt();
	}

	/**
	 * Override metodo run della classe Thread. Quando possibile la funzione
	 * <b>sendMessage</b> viene chiamata ad intervalli di tempo regolari. In caso di
	 * problemi di connessione l'ultimo messaggio inviato viene riaccodato nel
	 * buffer di invio. Prima di inviare il messaggio viene verificato che non si
	 * sia raggiunto il massimo numero di messaggi giornalieri da inviare. Se
	 * raggiunta la soglia massima il servizio rimane in attesa.
	 */
	@Override
	public void run() {
		boolean connException = false;
		// interrupted is volatile, so a flag set from another thread is seen at the next
		// iteration.
		while (!interrupted) {
			try {
				// Il numero di messaggi massimi giornalieri si azzera ogni nuovo giorno
				if (dayOfMonth != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
					remainingDailyMessages = serviceConfig.getMaxDailySendableMessages();
					dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
				}
				// Se il massimo numero di messaggi giornalieri è attivo e si è raggiunto il limite
				// il servizio rimane in attesa
				if (isMaxDailyEnabled && remainingDailyMessages <= 0) {
					logger.warn("Limite messaggi giornaliero raggiunto per il servizio Vodafone invent");
				} else {
					try {
						if (messagesQueue.getBufferSize() > 0) {
							sendMessage();
						}
						// Also reached when the queue was empty, so an idle cycle clears the error
						// back-off.
						connException = false;
					} catch (IllegalStateException | IOException e) {
						StatusAppender.getInstance().put(statusString,
								new ServiceStatus(false, "Connection problems. Retry..."));
						logger.error("Problemi di connessione: " + e.getMessage());
						if (lastSentMessage != null) {
							messagesQueue.addMessageToQueue(lastSentMessage);
							lastSentMessage = null;
						}
						connException = true;
						// Dropping the client makes the next sendMessage call init again, which
						// rebuilds listThings, repeats the create, enable and restart requests and
						// reconnects.
						closeConnection();
					} catch (URISyntaxException e) {
						StatusAppender.getInstance().put(statusString,
								new ServiceStatus(false, "Wrong configuration, check connection string"));
						logger.error("Configurazione servizio errata. Impossibile connettersi a "
								+ "Vodafone invent. Controllare la stringa di connessione. "
								+ e.getMessage());
						// Returning skips the cleanup after the loop, so the configuration error
						// status set above stays published.
						return; // Il servizio deve essere arrestato!
					}
				}
				// The pause is 30 s after a connection error and the configured log delay when the
				// queue is empty. While a backlog remains it is only 100 ms, so the queue drains
				// quickly.
				int sleepTime;
				if (connException) {
					sleepTime = WAIT_TIME_AFTER_DISCONNECT_MILLIS;
				} else if (messagesQueue.getBufferSize() < 1) {
					sleepTime = serviceConfig.getLogTimeDelay();
				} else {
					sleepTime = 100; // Esegue successivo invio a breve
				}
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				break;
			}
		}
		closeConnection();
		StatusAppender.getInstance().put(statusString, new ServiceStatus(false, ""));
		logger.warn("Thread " + Thread.currentThread().getName() + " interrotto");
	}

	public boolean addMessageToQueue(ThingMessage msg) {
		return messagesQueue.addMessageToQueue(msg);
	}

	/**
	 * Estrae il messaggio più vecchio dal buffer
	 * 
	 * @return
	 */
	public ThingMessage getMessage() {
		return messagesQueue.getMessageFromHead();
	}

	/**
	 * Funzione che si occupa dell'invio delle informazioni al client
	 * 
	 * @throws URISyntaxException
	 *             generata a seguito di un errore nella stringa di connessione
	 * @throws IOException
	 *             generata a seguito di errori riscontrati nell'operazione di
	 *             invio al client
	 * @throws IllegalStateException
	 *             generata in caso di errore generale di comunicazione
	 * @throws InterruptedException
	 */
	public void sendMessage() throws URISyntaxException, IOException, IllegalStateException, InterruptedException {
		String status = StringUtils.EMPTY;
		lastSentMessage = null;
		if (messagesQueue.getBufferSize() > 0) {
			if (client == null) {
				thingTransferMap.clear();
				client = init(serviceConfig);
				if (client == null) {
					throw new IllegalStateException("Client non inizializzato");
				}
			}
			Boolean clientConnected = client.isConnected();
			if (clientConnected) {
				// The message leaves the queue here, and the same instance is handed to every
				// thing.
				ThingMessage message = getMessage();
				lastSentMessage = message;
				remainingDailyMessages--;
				Set<String> thingNameList = this.listThings.keySet();
				status = "Success (" + formatter.format(new Date()) + ")";
				Exception failure = null;
				boolean published = false;
				for (String thingName : thingNameList) {
					/** INVIA MESSAGGIO/MISURA (OVVERO TELEMETRY) **/
					try {
						// One ThingTransfer per thing name is created and bound on first use, then
						// reused; after that only its message is replaced.
						if (!thingTransferMap.containsKey(thingName)) {
							ThingTransfer thingTransfer = new ThingTransfer(thingName, "Connected by Dranomex", client,
									message, listThings, serviceConfig);
							thingTransferMap.put(thingName, thingTransfer);
							client.bindThing(thingTransfer);
						}

						thingTransferMap.get(thingName).setMessage(message);

						// Every bound thing is scanned inside the per-thing loop, so with 3 things
						// each message triggers 9 scan requests.
						if (!client.isShutdown()) {
							for (VirtualThing vt : client.getThings().values()) {
								vt.processScanRequest();
							}
						}
						published = true;
					} catch (Exception e) {
						logger.error(e.getMessage(), e);
						status = e.getLocalizedMessage();
						failure = e;
					}
				}
				// Nessuna thing ha ricevuto il messaggio: run lo riaccoda come per un errore di
				// connessione
				if (!published && failure != null) {
					throw new IOException(failure);
				}
			} else {
				// status is still empty on this path, so it always becomes "Not connected".
				status = StringUtils.isBlank(status) ? "Not connected" : status;
			}
			StatusAppender.getInstance().put(statusString, new ServiceStatus(clientConnected.booleanValue(), status));
		}
	}

	/**
	 * Chiude la connessione del client con Vodafone
	 */
	private void closeConnection() {
		System.out.println("Chiudo connessione");
		try {
			if (this.client != null) {
				logger.warn(getName() + " - Chiudo connessione");
				this.client.shutdown();
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(getName() + " - Eccezione in fase di chiusura connessione: ", e);
		} finally {
			// Cleared even when shutdown throws, so the next send starts from a new init.
			client = null;
		}
	}

	/**
	 * Evita l'attesa dell'invio nel ciclo
	 * 
	 * @param message
	 * @throws IOException
	 * @throws URISyntaxException
	 * @throws IllegalStateException
	 * @throws InterruptedException
	 */
	public void sendMessageNow(ThingMessage message)
			throws URISyntaxException, IOException, IllegalStateException, InterruptedException {
		messagesQueue.addMessageToQueue(message);
		try {
			sendMessage();
		} catch (IllegalStateException | IOException e) {
			// Il messaggio è già in coda (o vi è rimesso se ne era già uscito) e lo invierà il
			// ciclo di run: il chiamante non deve riaccodarlo.
			logger.error("Invio immediato non riuscito: " + e.getMessage());
			if (lastSentMessage != null) {
				messagesQueue.addMessageToQueue(lastSentMessage);
				lastSentMessage = null;
			}
		}
	}

	/**
	 * Compressione con algoritmo Gzip della stringa passata in input
	 * 
	 * @param stringToCompress
	 * @return
	 */
	public static byte[] gzipCompress(String stringToCompress) {
		// Returns null for null or empty input and when compression fails.
		byte[] zippedDataToSend = null;

		if (!StringUtils.isEmpty(stringToCompress)) {
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				GZIPOutputStream gzip = new GZIPOutputStream(bos);
				OutputStreamWriter osw = new OutputStreamWriter(gzip, StandardCharsets.UTF_8);
				osw.write(stringToCompress);
				// Closing the writer flushes it and writes the gzip trailer; reading bos before
				// this would give incomplete data.
				osw.close();
				zippedDataToSend = bos.toByteArray();
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
		}

		return zippedDataToSend;
	}

	public int getMessageQueueSize() {
		if (messagesQueue != null) {
			return messagesQueue.getBufferSize();
		} else {
			return 0;
		}

	}
}

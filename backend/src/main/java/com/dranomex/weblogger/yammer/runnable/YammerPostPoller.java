package com.dranomex.weblogger.yammer.runnable;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.databuffer.DataBufferUpdater;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.protocol.yammer.schema.xmod.YammerVariable;
import com.dranomex.weblogger.protocol.yammer.schema.xmod.YammerVariableType;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.yammer.bean.YammerGroupBasicInfo;
import com.dranomex.weblogger.yammer.bean.YammerGroupInfo;
import com.dranomex.weblogger.yammer.bean.YammerHttpResponse;
import com.dranomex.weblogger.yammer.bean.YammerMessage;
import com.dranomex.weblogger.yammer.bean.YammerPostInfo;
import com.dranomex.weblogger.yammer.bean.YammerUserMessages;
import com.dranomex.weblogger.yammer.comparator.YammerPostInfoComparator;
import com.dranomex.weblogger.yammer.observer.YammerDataObserver;
import com.dranomex.weblogger.yammer.utils.YammerPropertiesConfiguration;
import com.dranomex.weblogger.yammer.utils.YammerUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * La classe {@link YammerPostPoller} implementa la funzionalità di "message reading" del servizio Yammer. La funzione di 
 * questa classe consiste nel recupero dei messaggi con cadenza regolare e nell'invio delle risposte notificate dall'observer.
 * </p>
 * La classe si occupa, inoltre, di gestire le variabili relative al servizio Yammer aggiornando ed osservando il loro stato. 
 *
 */
public class YammerPostPoller extends AbstractYammerRunnable {
	
	private final static Logger logger = LoggerFactory.getLogger(YammerPostPoller.class);	
	
	/**
	 * Read only at the top of each cycle and set by stopPoller.
	 */
	private boolean isStopped;
	
	// Nella URL di recupero dei messaggi la sottostringa %TID% viene sostituita con l'id dell'ultimo messaggio letto
	private static final String THREAD_ID_PLACEHOLDER = "%TID%";
	
	/**
	 * Values are configured in seconds and multiplied by 1000, with defaults of 3 s and 10 s. The
	 * cycle delay uses its own key, separate from the alarm sender's.
	 */
	private static int MSG_DELAY_TIME = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getInt("yammer.messageTimeDelay", 3) * 1000;
	private static int RUN_DELAY_TIME = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getInt("yammer.messagePollerDelay", 10) * 1000;
	
	private YammerDataObserver dataObserver;
	
	/**
	 * 
	 * Costruttore. Il costruttore si occupa di istanziare l'observer preposto alla gestione della variabile "Ricezioni".
	 * Ogni messaggio relativo ad una ricezione corrisponde ad un evento di aggiornamento (variazione di stato) su una variabile
	 * (codice XMOD) relativa al servizio Yammer.
	 * 
	 */
	public YammerPostPoller() {
		// The observer must exist before registration. Registration happens here, even if run
		// later exits because the service is disabled.
		dataObserver = new YammerDataObserver();
		registerObservers();
	}

	/**
	 * 
	 * Il thread entra in funzione ed esegue un rilevamento periodico dei messaggi sulle aree di interesse di Yammer, riferite
	 * dalle opzioni di configurazione di Weblogger. Al termine di ogni ciclo di operazioni, un'ulteriore intervallo di attesa
	 * permette di mettere in pausa il thread (tale intervallo è di {@link #RUN_DELAY_TIME}). Il default è di 10 secondi.
	 * 
	 */
	public void run() {		
		// Read once. A device id that appears after start is not picked up until a new poller
		// runs.
		Integer deviceId = YammerPropertiesConfiguration.getDeviceId();
		
		// Verifica che il servizio sia abilitato, che l'authentication token sia presente e che il device sia configurato, altrimenti il thread termina
		if (YammerPropertiesConfiguration.isYammerMessageServiceEnabled() && StringUtils.isNotBlank(YammerPropertiesConfiguration.getAccessToken()) && deviceId != null) {
			
			try {
				// Entra in un loop continuo finché il thread non termina
				while (!isStopped) {
					// Invia le possibili risposte
					sendReplies(deviceId);
					
					// Controlla per nuovi messaggi non ancora processati
					checkForNewPosts(deviceId);
					
					// Attende RUN_DELAY_TIME prima di ricominciare	
					Thread.sleep(RUN_DELAY_TIME);
				}
				
			} catch (InterruptedException ie) {
				logger.debug("Processo di recupero dei messaggi dal servizio Yammer terminato");
			} catch (Exception e) {
				logger.error("Errore durante il recupero dei messaggi dal servizio Yammer: ", e);
			}
		} else {
			logger.error("Impossibile recuperare messaggi dal servizio Yammer per servizio disabilitato / assenza dell'authentication token");
		}
	}
	
	private void sendReplies(Integer deviceId) {
		List<YammerMessage> messages = dataObserver.getMessages();
		// Messages are already drained from the observer, so one that fails to post is logged and
		// dropped, not retried.
		for (YammerMessage message : messages) {
			try {
				YammerUtils.postMessage(message.toString());
				Thread.sleep(MSG_DELAY_TIME);
				
			} catch (Exception e) {
				logger.error("Errore nell'invio del messaggio " + message + ": ", e);
			}
		}	
	}

	/**
	 * 
	 * Effettua la lettura dei post e verifica se il post più recente non è già stato letto, comparandone l'id con quello
	 * dell'ultimo post letto. In tal caso aggiorna le variabili e salva l'id del post come ultimo letto.
	 * 
	 * @param	deviceId		L'id del device del servizio Yammer
	 */
	private void checkForNewPosts(int deviceId) {
		Long lastMessageId = YammerPropertiesConfiguration.getLastMessageId();
		List<YammerPostInfo> posts = readPost();
		// Only the first post of the sorted list is considered. For example, with stored id 100
		// and a first post of 105, the variables are updated and 105 is stored. With a first post
		// of 100 or lower, nothing changes. A null list, from any read error, counts as no new
		// post.
		if (posts != null && posts.size() > 0 && posts.get(0).getThreadId() > lastMessageId) {
			
			YammerPostInfo postInfo = posts.get(0);
			String groups = getGroupsInfo();
			updateVariables(deviceId, postInfo, groups);	
			// The id is stored even if updateVariables silently skipped the update, so the same
			// post is not handled again.
			YammerPropertiesConfiguration.setMessageId((long) postInfo.getThreadId());
		}
	}

	/**
	 * 
	 * Recupera le informazioni relative ai gruppi nei quali l'utente appartiene e convertirle in una stringa json 
	 * (notazione GSON)
	 * 
	 * @return	Restituisce le informazioni in un oggetto testo. In caso di errore la stringa è vuota
	 */
	private String getGroupsInfo() {
		// Stays empty on any failure, and that empty string is then written to USER_GROUPS.
		String groups = "";
		try {
			List<YammerGroupBasicInfo> tmpGroups = new ArrayList<YammerGroupBasicInfo>();
			List<YammerGroupInfo> requestGroups = YammerUtils.requestGroups(YammerPropertiesConfiguration.getAccessToken());
			for (YammerGroupInfo groupInfo : requestGroups) {
				tmpGroups.add(new YammerGroupBasicInfo(groupInfo.getId(), groupInfo.getFullName()));
			}
			// Produces a JSON array with one id/full-name object per group.
			Gson gson = new Gson();
			groups = gson.toJson(tmpGroups);
		} catch (Exception e) {
			logger.error("Errore durante il recupero delle informazioni relative ai gruppi utente: ", e);
		}		
		
		return groups;
	}

	/**
	 * 
	 * Registra l'observer ({@link YammerDataObserver}) sulla variabile Weblogger relativa alla ricezione di un messaggio (ossia la 
	 * variabile "RECEIVED_POST_MESSAGE"). Ogni variazione su tale variabile causa un evento su Weblogger che dev'essere notificato all'observer.
	 * </p>
	 * Il device id è un intero specificato dalle proprietà di configurazione del servizio Yammer.
	 * Per poter aggiungere un observer sul dataBuffer è necessario richiedere l'istanza di quest'ultimo a partire dal 
	 * {@link WebLoggerRegistry}. A tal fine è generato il globalId della variabile da osservare.
	 * 
	 */
	private void registerObservers() {
		Integer deviceId = YammerPropertiesConfiguration.getDeviceId();
		// With no device id, nothing is registered and no reply will ever be queued by this
		// poller.
		if (deviceId != null) {
			DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
			String globalId = YammerUtils.getGlobalId(deviceId, YammerVariableType.RECEIVED_POST_MESSAGE);
			dataBuffer.addDataObserver(globalId, dataObserver);		
			logger.info("Yammer observer sulla variabile 'post di risposta' aggiunto correttamente");		
		}
	}

	/**
	 * 
	 * Il metodo provvede all'aggiornamento delle variabili relative al servizio Yammer e, in particolare, alle variabili di 
	 * tipo ricezione dei post.
	 * </p>
	 * Il processo di aggiornamento si suddivide in tre fasi. La prima fase riguarda l'estrazione delle variabili del dispositivo 
	 * associato al servizio Yammer. In secondo luogo si procede alla creazione di una nuova lista di dati riferiti alle variabili 
	 * da aggiornare. In terzo luogo è richiesto il recupero dell'istanza di {@link DataBufferUpdater} per l'aggiornamento dei dati
	 * delle variabili.
	 * 
	 * @param	deviceId		L'id del device riferito al servizio Yammer
	 * @param	postInfo		Le informazioni relative l'ultimo post
	 * @param	groups			I gruppi di interesse
	 * 
	 */
	private void updateVariables(int deviceId, YammerPostInfo postInfo, String groups) {
		// One timestamp is shared by every variable of this update.
		Date timestamp = new Date();
		
		// Genera la lista dei dati del device da aggiornare
		List<DeviceData> deviceData = new ArrayList<DeviceData>();
		
		// 1.
		// Recupera il codice XmodKey per il device
		XmodKey deviceXmodKey = getXmodKey(deviceId);
		XmodService xmodService = getXmodService();
		List<Variable> deviceVariables = xmodService.getDeviceVariables(deviceXmodKey);
		
		// 2.
		// Analizza tutti le variabili recuperate dalla collezione. Per ogni variabile... 
		for (Variable variable : deviceVariables) {
			int variableId = variable.getVariableId();
			// Every variable of the device must be a YammerVariable, or the cast throws.
			YammerVariableType cmd = ((YammerVariable)variable).getCmd();
			
			// Aggiunge i nuovi valori di stato alla struttura dati in base al tipo di variabile
			Object value = null;
			// The received-* variables are reset on every new post: the id to 0 and the message
			// and groups to "". YammerDataObserver treats 0 as no post to reply to and blank as no
			// message. Any other type is written with a null value.
			switch (cmd) {
			case SENT_POST_ID:
				value = postInfo.getThreadId();
				break;
			case SENT_POST_MESSAGE:
				value = postInfo.getMessage();
				break;
			case USER_GROUPS:
				value = groups;
				break;
			case RECEIVED_POST_ID:
				value = 0;
				break;
			case RECEIVED_POST_MESSAGE:
			case RECEIVED_POST_GROUPS:
				value = "";
				break;
			default:
				break;
			}
			
			deviceData.add(new DeviceData(variableId, timestamp, value));
		}
		
		// 3.
		// Aggiorna i nuovi valori delle variabili per il device di interesse
		try {
			DataBufferUpdater dataBufferUpdater = WebLoggerRegistry.get(DataBufferUpdater.class);
			// An IllegalArgumentException skips the update silently, while the caller still
			// advances the stored message id.
			dataBufferUpdater.updateDeviceData(deviceId, deviceData);
		} catch (IllegalArgumentException iae) {
			// Nothing to do
		}
	}

	/**
	 * 
	 * Effettua la lettura dei post (messaggi) effettivi da Yammer. Il metodo procede alla costruzione dell'URL di interesse per
	 * il recupero dei messaggi da Yammer e alla successiva conversione della risposta ottenuta. I post recuperati sono ordinati
	 * mediante {@link YammerPostInfoComparator}.
	 * </p>
	 * In caso di un qualunque tipo di errore, il metodo ritorna <b>null</b>.
	 * 
	 * @return	Una lista di {@link YammerPostInfo}
	 */
	private List<YammerPostInfo> readPost() {
		List<YammerPostInfo> posts = null;
		try {
			Long lastMessageId = YammerPropertiesConfiguration.getLastMessageId();
			String url = YammerPropertiesConfiguration.getYammerGetMessageURL();
			// The placeholder becomes the last read id. A URL without %TID% is used unchanged.
			url = StringUtils.replace(url, THREAD_ID_PLACEHOLDER, Long.toString(lastMessageId));
			YammerHttpResponse response = YammerUtils.httpGet(url, YammerPropertiesConfiguration.getAccessToken());
			
			String reply = response.getResponse();
			logger.debug("Risposta alla richiesta dei messaggi: " + response.getResponseCode() + " / " + response.getResponse());

			YammerUserMessages data = new YammerUserMessages(reply);
			// The response is rejected only when the status is not 200 and the body is also
			// invalid. Either condition alone is enough to read the posts.
			if (response.getResponseCode() != 200 && !data.isValid()) {
				logger.error("Ricevuta risposta non valida alla richiesta dei messaggi Yammer: {}", reply);
				throw new RuntimeException("Ricevuta risposta non valida alla richiesta dei messaggi Yammer");
			} else {
				posts = data.getPosts();
				// Sorts in place, so getPosts must return a modifiable list. Otherwise the
				// exception is caught below and null is returned.
				posts.sort(new YammerPostInfoComparator());
			}
		} catch (Exception e) {
			// Every failure, including the rejection above, returns null, and checkForNewPosts
			// treats that as no new post.
			logger.error("Errore durante la lettura dei post da Yammer: ", e);
		} 	
		
		return posts;
	}
	
	// ************************************************************************************************
	//
	//  Weblogger helper methods
	//
	// ************************************************************************************************
	
	/**
	 * 
	 * Recupera il codice identificativo univoco del device passato come parametro. Il codice
	 * è di tipo {@link XmodKey}
	 * 
	 * @param	deviceId			L'id del device
	 * @return	Il codice {@link XmodKey} del device
	 *
	 */
	private XmodKey getXmodKey(int deviceId) {
		XcfgService xcfgService = getXcfgService();
		return xcfgService.getDeviceXmodKey(deviceId);
	}
	
	/**
	 * 
	 * Recupera l'interfaccia {@link XmodService} dal registro istanze del Weblogger 
	 * {@link WebLoggerRegistry}
	 * 
	 * @return	L'interfaccia {@link XmodService} dell'istanza in esecuzione
	 *
	 */
	private XmodService getXmodService() {
		return WebLoggerRegistry.get(XmodService.class);
	}

	/**
	 * 
	 * Recupera l'interfaccia {@link XcfgService} dal registro istanze del Weblogger 
	 * {@link WebLoggerRegistry}
	 * 
	 * @return	L'interfaccia {@link XcfgService} dell'istanza in esecuzione
	 *
	 */
	private XcfgService getXcfgService() {
		return WebLoggerRegistry.get(XcfgService.class);
	}
	
	/**
	 * 
	 * Viene segnalato alla classe di interrompere il suo ciclo di lavoro settando una variabile. Successivamente alla chiamata
	 * di questo metodo il thread interrompe il suo ciclo di lavoro e di fatto la funzionalità di recupero dei messaggi da Yammer.
	 * 
	 */
	public void stopPoller() {
		// Only sets the flag and does not interrupt the current sleep, so the thread stops within
		// one cycle.
		this.isStopped = true;
	}
}

package com.dranomex.weblogger.yammer.runnable;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.xvar.XvarElement;
import com.dranomex.weblogger.util.I18nMessages;
import com.dranomex.weblogger.util.PlantNameUtil;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.xml.VariableUtil;
import com.dranomex.weblogger.xml.expression.JEXLExpressionManager;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.yammer.bean.YammerAlarmInfo;
import com.dranomex.weblogger.yammer.bean.YammerOpenThreadMessage;
import com.dranomex.weblogger.yammer.bean.YammerReplyMessage;
import com.dranomex.weblogger.yammer.observer.YammerAlarmObserver;
import com.dranomex.weblogger.yammer.utils.YammerPropertiesConfiguration;
import com.dranomex.weblogger.yammer.utils.YammerUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * La classe {@link YammerAlarmSender} è il thread che implementa la "send alarm functionality" del servizio Yammer. La funzione di quest'oggetto 
 * prevede la lettura delle notifiche di allarme (attivazione, disattivazione) mediante un observer ({@link YammerAlarmObserver}) ed il conseguente invio 
 * dei messaggi di attivazione/disattivazione sul gruppi di interesse (specificati secondo la lista dei gruppi configurati per il servizio). 
 * </p>
 * Un messaggio di allarme può appartenere a due categorie: Open Thread Message o Reply Message. Nel caso di nuova attivazione, i messaggi di tipo
 * Open Thread Message vengono inviati ad ogni gruppo della lista di interesse. Gli id dei messaggi ottenuti (Open Thread Message) sono successivamente 
 * salvati sulla struttura dati {@link #alreadySentAlarm}
 * </p>
 * Nel caso di disattivazione dell'allarme, l'observer rileva la variazione di stato e consente la generazione di Reply Message a partire dalla coppia (allarme, 
 * lista di Open Thread) associata al medesimo allarme.
 * </p>
 * Per tale motivo i messaggi vengono salvati in una struttura dati (allarmi) che ad allarme OFF consente il recupero delle informazioni necessarie all'invio 
 * di messaggi di tipo Reply Message.
 *
 */
public class YammerAlarmSender extends AbstractYammerRunnable {

	private final static Logger logger = LoggerFactory.getLogger(YammerAlarmSender.class);
	
	// Le chiavi i18n dei messaggi di attivazione e disattivazione dell'allarme
	private static final String ALARM_MESSAGE_ON = "yammer.alarm.message.on";
	private static final String ALARM_MESSAGE_OFF = "yammer.alarm.message.off";
	
	// Le alarm sono salvati su una struttura dati che consente di ricordare l'id del messaggio (Thread) associato 
	// ad un preciso allarme. Ad ogni allarme con stato ON sono associati uno o più id che si riferiscono ai messaggi inviati
	// sui vari gruppi dell'utente configurati in lettura per il servizio Yammer. La struttura dati è organizzata in questo modo:
	// {{ alarmId ; [threadId1, threadId2] }, {...}}
	private static Map<Integer, List<Integer>> alreadySentAlarm = new HashMap<Integer, List<Integer>>();
	
	/**
	 * Read only at the top of each cycle. After stopSender the thread still finishes the current
	 * batch and its sleeps. An interrupt ends it sooner through InterruptedException.
	 */
	private boolean isStopped;
	private YammerAlarmObserver alarmObserver;
	
	// Intervallo di tempo tra l'invio di un messaggio e del successivo, identificato dalla costante MSG_DELAY_TIME.
	// Tale valore prevede un tempo di attesa di 3 secondi. E' possibile sceglierne uno differente intervenendo sul file di configurazione
	private static int MSG_DELAY_TIME = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getInt("yammer.messageTimeDelay", 3) * 1000;
	
	// Il tempo di esecuzione, ossia il tempo di polling del thread per il recupero degli allarmi da inviare come post al server Yammer. 
	// Come per per la costante precedente, il tempo di attesa è impostato a 10 secondi di default, ma è possibile intervenire impostandolo
	// dal file di configurazione
	private static int RUN_DELAY_TIME = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getInt("yammer.alarmTimeDelay", 10) * 1000;
	
	// Il formatter
	private static final SimpleDateFormat SDF = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	
	/***************************************************************************************************************************************************
	 * 
	 * Il costruttore. La classe riceve in input un'istanza di {@link YammerAlarmObserver}, ossia l'observer preposto al tracciamento degli strati 
	 * dell'allarme. Per via della struttura dell'observer, che salva gli allarmi in una struttura dati, la classe ha a proprio disposizione una 
	 * lista di allarmi attivi/disattivi da processare.
	 * 
	 * @param	alarmObserver		L'observer degli allarmi
	 *
	 ***************************************************************************************************************************************************/
	public YammerAlarmSender(YammerAlarmObserver alarmObserver) {
		this.isStopped = false;
		// The observer is shared with the alarm registry. This thread only drains it and never
		// registers it.
		this.alarmObserver = alarmObserver;
	}

	/**
	 * 
	 * Il thread entra in funzione e processa gli allarmi notificati da {@link YammerAlarmObserver}. Ad ogni 
	 * allarme analizzato si origina l'invio di un messaggio al server Yammer. Al termine di
	 * ogni ciclo di operazioni d'invio, un'ulteriore intervallo di attesa permette di attendere un tetto di allarmi da processare.
	 * L'intervallo di attesa è definito da {@link #RUN_DELAY_TIME} (il default è di 10 secondi).
	 * 
	 */
	public void run() {		
		// Verifica che il servizio sia abilitato e che l'authentication token sia presente, altrimenti il thread termina
		if (YammerPropertiesConfiguration.isYammerAlarmServiceEnabled() && StringUtils.isNotBlank(YammerPropertiesConfiguration.getAccessToken())) {
			
			// The enabled flag and the token are checked once, at start. If either is missing, the
			// thread returns at once and never polls again.
			try {
				// Entra in un loop continuo finché il thread non termina
				while (!isStopped) {
					// Recupera i dati necessari
					XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
					// Draining empties the observer, so events fetched here are processed only
					// once. The group list is re-read every cycle, so a configuration change
					// applies from the next cycle.
					List<YammerAlarmInfo> events = alarmObserver.getEvents();
					List<Integer> yammerEnabledGroups = YammerPropertiesConfiguration.getYammerEnabledGroups();
					
					// Analizza tutti gli allarmi della struttura dati
					for (YammerAlarmInfo alarmInfo : events) {
						
						int alarmId = alarmInfo.getAlarmId();
						String description = alarmInfo.getDescription();
						String condition = alarmInfo.getCondition();
						Date eventDate = alarmInfo.getEventDate();
												
						// Se l'allarme non si trova nella lista degli allarmi già inviati e si tratta di 
						// un allarme ON
						if (alarmInfo.isAlarmed() && !alreadySentAlarm.containsKey(alarmId)) {
							logger.debug("L'allarme {} è attivo", alarmId);
														
							// Genera un messaggio composto e lo invia
							String messageBody = getMessageBody(ALARM_MESSAGE_ON, description, condition, eventDate, xvarService);
							// Each group costs one MSG_DELAY_TIME. The configured seconds are
							// multiplied by 1000, so the default 3 gives 3000 ms. With 3 groups,
							// one ON event takes about 9 s here plus 3 s after the loop body. The
							// list may be empty if every post failed. It is stored anyway, so the
							// later OFF sends no reply and only clears the entry.
							List<Integer> threadIds = sendMessage(messageBody, yammerEnabledGroups);
						
							// Effettua il salvataggio degli id dei messaggi
							alreadySentAlarm.put(alarmId, threadIds);
							
						} else {
							// Se si tratta di un allarme disattivo già inviato...
							if (!alarmInfo.isAlarmed() && alreadySentAlarm.containsKey(alarmId)) {
								
								// Invia un reply message per notificare la disattivazione dell'allarme
								String messageBody = getMessageBody(ALARM_MESSAGE_OFF, description, condition, eventDate, xvarService);
								// Replies go to every thread id saved at activation. The entry is
								// removed right after, so a second OFF sends nothing.
								sendReplyMessage(messageBody, alreadySentAlarm.get(alarmId));
								
								// Rimuove l'allarme dalla struttura dati
								alreadySentAlarm.remove(alarmId);
							}			
						}
						
						// Attende l'intervallo prima di processare il successivo allarme
						Thread.sleep(MSG_DELAY_TIME);
					}
					
					// Attende RUN_DELAY_TIME prima di ricominciare	
					Thread.sleep(RUN_DELAY_TIME);
				}
			} catch (InterruptedException ie) {
				// An interrupt, even one during a sleep, ends the loop quietly.
				logger.debug("Processo di invio dei messaggi al servizio Yammer terminato");
			} catch (Exception e) {
				// Any other exception also ends the loop and the thread. Nothing here restarts it.
				logger.error("Errore durante l'invio dei messaggi al servizio Yammer: ", e);				
			}
		} else {
			logger.error("Impossibile inviare messaggi al servizio Yammer per servizio disabilitato / assenza dell'authentication token");
		}
	}
	
	// *********************************************************************************************************************************
	// *                                                   PRIVATE INTERFACE
	// *********************************************************************************************************************************
	
	/**
	 * 
	 * Metodo di supporto al metodo di elaborazione dell'allarme. Tale metodo genera un Post sul server Yammer a partire dal
	 * messaggio di tipo "Open Thread" cosicché sia distribuito a tutti i membri del gruppo specificato. Per ogni gruppo della lista
	 * di input è generato un messaggio di tipo Open Thread. Gli id di ogni messaggio di tipo Post sono ritornati dal metodo in una lista.
	 * </p>
	 * Tra l'invio di un messaggio e del successivo è prevista un'attesa indotta dall'esecuzione di {@link Thread#sleep(long)}.
	 * 
	 * @param	body					Il corpo del messaggio, come testo
	 * @param	yammerEnabledGroups		Gli id dei gruppi a cui inviare il messaggio
	 * @return	La lista degli id dei post inviati
	 *
	 */
	private List<Integer> sendMessage(String body, List<Integer> yammerEnabledGroups) {
		List<Integer> postIds = new ArrayList<Integer>();
		
		for (Integer groupId : yammerEnabledGroups) {
			YammerOpenThreadMessage msg = new YammerOpenThreadMessage(body, groupId);
			try {
				// A null id means no thread to reply to later, so it is not collected. An
				// exception skips both the id and the following sleep. The returned list can
				// therefore be shorter than the group list.
				Integer threadId = YammerUtils.postMessage(msg.toString());
				if (threadId != null) {
					postIds.add(threadId);
				}
				Thread.sleep(MSG_DELAY_TIME);
				
			} catch (Exception e) {
				logger.error("Errore nell'invio del messaggio " + msg + ": ", e);
			}
		}
		
		return postIds;
	}
	
	/**
	 * 
	 * Metodo di supporto al metodo di elaborazione dell'allarme. Tale metodo genera un Post sul server Yammer a partire dal
	 * messaggio di tipo "Reply" cosicché sia distribuito a tutti i membri del gruppo specificato.
	 * </p>
	 * Gli id "postIds" specificati dalla lista identificano il messaggio del corrispondente Open Thread a cui rispondere.
	 * 
	 * @param	body		Il corpo del messaggio, come testo
	 * @param	postIds		Gli id dei messaggi al quale il Reply è associato
	 */
	private void sendReplyMessage(String body, List<Integer> postIds) {
		// Replies are sent back to back with no delay between them. A failed reply is logged, and
		// the remaining ones still go out.
		for (Integer postId : postIds) {
			YammerReplyMessage msg = new YammerReplyMessage(body, postId);
			try {
				YammerUtils.postMessage(msg.toString());
			} catch (Exception e) {
				logger.error("Errore nell'invio del messaggio " + msg + ": ", e);
			}
		}
	}
	
	/**
	 * 
	 * Metodo di supporto alla generazione del messaggio di allarme. Il metodo si occupa di generare il corpo del messaggio (body)
	 * da spedire al servizio Yammer.
	 * </p>
	 * Il corpo del messaggio è un insieme di informazioni riferiti all'allarme. Tali informazioni sono descritte all'interno del 
	 * file di internazionalizzazione di Weblogger. Gli allarmi, in particolare, possono essere di due tipi: allarmi di nuova attivazione 
	 * o allarmi di terminazione.
	 * 
	 * @param	messageKey		La chiave del messaggio da recuperare
	 * @param	description		La descrizione dell'allarme
	 * @param	condition		La condizione dell'allarme, da cui sono ricavati il nome del device e della sezione
	 * @param	onDate			La data di rilevazione dell'allarme
	 * @param	xvarService		Il servizio delle variabili
	 * @return	Il messaggio composto in stile testuale da spedire al servizio Yammer
	 * 
	 */
	private String getMessageBody(String messageKey, String description, String condition, Date onDate, XvarService xvarService) {
		String deviceName = null;
		String deviceSection = null;
		Set<String> alarmedGlobalIds = JEXLExpressionManager.getReferencedGlobalIds(condition);
		// A device name and section are resolved only when the condition references exactly one
		// global id and it is a device variable. A condition over two variables leaves both null,
		// and getMessage prints "-".
		if (alarmedGlobalIds.size() == 1) {
			String globalId = alarmedGlobalIds.iterator().next();
			if (VariableUtil.isDeviceVariable(globalId)) {
				deviceSection = xvarService.getVariableBlockName(globalId);
				XvarElement xvarElem = xvarService.getItem(globalId).getXvarElement();
				deviceName = WebLoggerRegistry.get(XcfgService.class).getDevice(xvarElem.getDeviceId()).getDescription();
			}
		}
		String plantName = PlantNameUtil.getPlantName();
		String serialNumber = SystemUtils.getSystemName();
		
		return getMessage(messageKey, description, onDate, deviceName, deviceSection, plantName, serialNumber);
	}
	
	/**
	 * 
	 * Sostituisce ai placeholder definiti come {@link String} la controparte relativa di un sotto insieme di informazioni  
	 * assegnate come parametri d'ingresso. In ingresso si ricevono le informazioni dell'allarme, sotto forma di descrizione, data,
	 * nome del device di origine, sezione el dispositivo. 
	 * </p>
	 * Il metodo sfrutta i placeholder inseriti nel testo associato alla chiave di internazionalizzazione. Inoltre, nel caso
	 * il nome o la sezione del device siano assenti, questi sono sostituiti con la stringa "-".
	 * 
	 * @param	messageKey		La chiave del messaggio di internazionalizzazione
	 * @param	description		La descrizione dell'allarme
	 * @param	onDate			La data di valutazione
	 * @param	deviceName		Il nome del device di origine (desumibile dalla condizione)
	 * @param	deviceSection	La sezione del device (desumibile dalla condizione)
	 * @param	plantName		Il nome dell'impianto
	 * @param	serialNumber	L'identificativo del Weblogger (S/N)
	 * @return	Il messaggio compiuto, da inviare al server Yammer
	 *
	 */
	private String getMessage(String messageKey, String description, Date onDate, String deviceName, String deviceSection, String plantName, String serialNumber) {
		// StringUtils.replace leaves a placeholder untouched when its replacement is null. A null
		// description, plant name or serial number therefore shows the raw "#...#" token. onDate
		// must not be null, or SDF.format throws.
		String message = I18nMessages.getMessage(messageKey);

		message = StringUtils.replace(message, "#desc#", description);
		message = StringUtils.replace(message, "#date#", SDF.format(onDate));
		message = StringUtils.replace(message, "#devName#", StringUtils.defaultString(deviceName, "-"));
		message = StringUtils.replace(message, "#devSec#", StringUtils.defaultString(deviceSection, "-"));
		message = StringUtils.replace(message, "#plant#", plantName);
		message = StringUtils.replace(message, "#SN#", serialNumber);
		
		return message;
	}
	
	// *********************************************************************************************************************************
	// *                                                   PUBLIC INTERFACE
	// *********************************************************************************************************************************
	
	/**
	 * 
	 * Viene segnalato alla classe di interrompere il suo ciclo di lavoro settando una variabile. Progressivamente la funzionalità
	 * di "Alarm Sending" verrà sospesa
	 * 
	 */
	public void stopSender() {
		// Only sets the flag and does not interrupt a sleep. The loop can take up to one full
		// batch plus RUN_DELAY_TIME to notice it.
		this.isStopped = true;
	}
	
}

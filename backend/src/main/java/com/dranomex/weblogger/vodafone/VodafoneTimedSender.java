package com.dranomex.weblogger.vodafone;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.messageCompilers.FullTelemetryCompiler;
import com.dranomex.weblogger.messageCompilers.FullTelemetryWithoutStudiesCompiler;
import com.dranomex.weblogger.messageCompilers.IMessageCompiler;
import com.dranomex.weblogger.messageCompilers.JsonTimeSeriesCompiler;
import com.dranomex.weblogger.messageCompilers.SaverTelemetryCompiler;
import com.dranomex.weblogger.messageCompilers.SaverTelemetryCompilerWithouStudies;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.serviceconfig.VodafoneServiceConfiguration;
import com.dranomex.weblogger.statusappender.ServiceStatus;
import com.dranomex.weblogger.statusappender.StatusAppender;
import com.dranomex.weblogger.services.thingworx.ThingMessage;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;

import java.util.Date;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thread che si occupa del campionamento e della formazione dei messaggi da
 * inviare al servizio di Vodafone
 *
 */
public class VodafoneTimedSender extends Thread {
	private static final Logger logger = LoggerFactory.getLogger(VodafoneTimedSender.class);

	private VodafoneServiceConfiguration config;
	private VodafoneSender sender;
	private VodafoneAlarmSender alarmSender;
	// sleep time
	private int sleepTime;
	// Attributi per calcolo velocità adattiva
	private int lastBufferSize = 10000;
	private int forceSendCycle = 0; // Contatore dei cicli prima di forzare un nuovo invio in caso di misure troppo
									// veloci
	private boolean sleepTimeIsAdapted = false; // Se sleepTime è stato adattato
	private boolean tooQuick = false; // Utilizzato per indicare che le misure sono troppo veloci
	private volatile boolean interrupted = false;
	private AuthorizationsService authService;
	private IMessageCompiler compiler = null;

	/**
	 * Costruttore
	 * 
	 * @param config
	 *            la configurazione del servizio
	 */
	public VodafoneTimedSender(VodafoneServiceConfiguration config) {
		super();
		authService = WebLoggerRegistry.get(AuthorizationsService.class);
		this.config = config;
		// The sender thread starts here, before this thread runs, and begins connecting at once.
		sender = new VodafoneSender(config);
		sender.setName("Vodafone Sender for service " + config.getServiceId());
		sender.start();
		// The alarm sender shares this sender, and so the same queue and connection.
		alarmSender = new VodafoneAlarmSender(sender, config);
		sleepTime = config.getLogTimeDelay();

		// JTS wins when both telemetry flags are set; the study check picks between the two
		// variants of the other formats.
		if (config.isJtsTelemetry()) {
			compiler = new JsonTimeSeriesCompiler(config);
		} else if (config.isSaverTelemetry()) {
			if (authService.hasStudies(config.getAuthorizationSet())) {
				compiler = new SaverTelemetryCompiler(config);
			} else {
				compiler = new SaverTelemetryCompilerWithouStudies(config);
			}
		} else {
			if (authService.hasStudies(config.getAuthorizationSet())) {
				compiler = new FullTelemetryCompiler(config);
			} else {
				compiler = new FullTelemetryWithoutStudiesCompiler(config);
			}
		}
	}

	public void stopService() {
		interrupted = true;
		interrupt();
		// The sender itself is stopped when run exits.
		alarmSender.stopService();
	}

	/**
	 * Override del metodo run della classe Thread. A intervalli regolari, se la
	 * coda di invio lo consente, compila un nuovo messaggio e lo accoda al thread
	 * di invio, riavviandolo se non è più attivo.
	 */
	@Override
	public void run() {
		while (!interrupted) {
			try {
				if (canSend()) {
					try {
						// A sender that has ended, for example after a configuration error, is
						// replaced by a new one with its own queue and connection setup.
						if (!sender.isAlive()) {
							String statusString = "VODAFONE_STATUS_" + config.getServiceId();
							StatusAppender.getInstance().put(statusString,
									new ServiceStatus(false, "Thread di invio non attivo. Riavvio..."));
							this.sender = new VodafoneSender(config);
							sender.start();
							alarmSender.stopService();
							alarmSender = new VodafoneAlarmSender(sender, config);
						}
						// null means there is nothing to send this cycle, and nothing is queued.
						ISendableMessage message = compiler.getCompiledMessage(null);
						if (message != null) {
							ThingMessage msg = new ThingMessage();
							msg.setServiceId(config.getServiceId());
							msg.setMessageId(UUID.randomUUID().toString());
							msg.setCreationDate(new Date());
							msg.setMessage(message.toJson());
							sender.addMessageToQueue(msg);
						}
					} catch (Exception e) {
						logger.error(e.getMessage());
					}
				}
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				logger.error("InterruptedException", e);
				break;
			}
		}
		try {
			// Ending the sampler also stops the sender thread.
			sender.stopService();
		} catch (Exception e) {
			logger.error("Exception", e);
		}
	}

	public int getDelayTime() {
		return sleepTime;
	}

	public int getServiceId() {
		return config.getServiceId();
	}

	public int getMaxSizeInMB() {
		return config.getMaxSpaceOnDisk();
	}

	private int getMessageQueueSize() {
		if (sender != null) {
			return sender.getMessageQueueSize();
		} else {
			return 0;
		}
	}

	/**
	 * restituisce il tempo di campionamento in millesecondi migliore per il buffer
	 * attuale
	 * 
	 * @return il tempo di campionamento in millesecondi (sleepTime) migliore per la
	 *         velocità di svuotamento del buffer che si può riscontrare
	 */
	private int calculateAdaptiveSpeed() {
		if (config.getLogTimeDelay() < 1000) {
			// Previene l'impostazione di un valore patologico con retroazione instabile
			String statusString = "VODAFONE_STATUS_" + config.getServiceId();
			Boolean serviceSendingWithSuccess = StatusAppender.getInstance().getStatus(statusString) != null
					? StatusAppender.getInstance().getStatus(statusString).booleanValue() : false;
			if ((getMessageQueueSize() - lastBufferSize > 3) && serviceSendingWithSuccess) {
				// Caso della crescita del buffer (dove si accumulano le misure
				// campionate ma non ancora inviate). Qui aumento sleepTime
				sleepTimeIsAdapted = true;
				sleepTime = sleepTime * 2;
			} else {
				// Caso del buffer in decremento: qui diminuisco sleepTime fino a
				// tornare al valore configurato
				if (sleepTimeIsAdapted) {
					sleepTime = sleepTime * 5 / 6;
					if (sleepTime < config.getLogTimeDelay()) {
						sleepTime = config.getLogTimeDelay();
						sleepTimeIsAdapted = false;
					}
				}
			}
			lastBufferSize = getMessageQueueSize();
		}

		return sleepTime;
	}

	/************************************************************************/
	/*
	 * metodi per il sampling adattivo
	 */
	/**
	 * verifica che la situazione della capacità in uscita e la frequenza delle
	 * rilevazioni sia tale che lo scarico del buffer sia possibile e con un tempo
	 * stabile
	 * 
	 * @return
	 */
	private boolean canSend() {
		// se il buffer supera la soglia si valuta se rallentare le rilevazioni
		if ((getMessageQueueSize() > 50)) {
			// controllo basato sulla dimensione del buffer
			if ((getMessageQueueSize() <= lastBufferSize) && tooQuick == false) {
				// l'invio tiene il ritmo delle rilevazioni
				lastBufferSize = getMessageQueueSize();
				// The starting lastBufferSize of 10000 lets the first check above 50 pass; a queue
				// that holds steady or shrinks keeps sampling.
				return true;
			} else {
				// else=> significa che stiamo procedendo troppo veloci con le rilevazioni in
				// rapporto alla capacità di invio
				tooQuick = true;

				// Once the queue is above 50 and growing, tooQuick latches. The next ten calls
				// return false and the eleventh forces one send and resets. At a 1000 ms sleep
				// that is one sample about every 11 s.
				if (forceSendCycle >= 10) {
					// raggiunto il limite di cicli di tolleranza: si forza un invio
					forceSendCycle = 0;
					tooQuick = false;
					lastBufferSize = getMessageQueueSize();
					return true;
				} else {
					// incremento il contatore dei cicli saltati
					forceSendCycle = forceSendCycle + 1;
					// lastBufferSize is refreshed on every path, so the next call compares against
					// this cycle's size.
					lastBufferSize = getMessageQueueSize();
					return false;
				}
			}
		}
		// else=> il buffer è sotto la soglia, si può inviare
		lastBufferSize = getMessageQueueSize();
		// At 50 or fewer queued messages sampling always proceeds. tooQuick and forceSendCycle are
		// left as they are, so a later rise above 50 resumes the skip count.
		return true;

	}
}

/*
 * Drives the WebLogger back end through start, shutdown and restart, and turns status changes of
 * the current instance into a stored BackEndStatusEnum that is also published on a ZK event queue.
 * Each start can first rerun the configurator, then builds a fresh WebLogger, attaches the shared
 * status observer and starts it; shutdown stops the instance and detaches that observer. Until one
 * start reaches STARTED, each new instance also gets a StartupObserver that checks for an
 * irregular previous shutdown, records the startup and schedules the shutdown check job.
 */
package com.dranomex.weblogger.web.client.wlintegration;

import com.dranomex.weblogger.WebLogger;
import com.dranomex.weblogger.WebLoggerStatusEnum;
import com.dranomex.weblogger.alarm.system.SysAlarmCodes;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.constants.SpykeEventOpCodes;
import com.dranomex.weblogger.dao.SpykeEventAuditDAO;
import com.dranomex.weblogger.dao.SysAlarmsDAO;
import com.dranomex.weblogger.dao.SysAlarmsNotificationsDAO;
import com.dranomex.weblogger.job.ShutdownCheckJob;
import com.dranomex.weblogger.model.entity.SpykeEventAudit;
import com.dranomex.weblogger.schema.xntf.AlarmGroup;
import com.dranomex.weblogger.schema.xntf.Mail;
import com.dranomex.weblogger.schema.xntf.Sms;
import com.dranomex.weblogger.status.WebLoggerStatus;
import com.dranomex.weblogger.web.client.AppContext;
import com.dranomex.weblogger.web.client.util.DateUtils;
import com.dranomex.weblogger.xml.xntf.XntfService;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.support.MethodInvokingRunnable;
import org.springframework.stereotype.Component;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.WebApp;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.http.WebManager;

@Component
public class WebLoggerSyncController {

	private static final Logger logger = LoggerFactory.getLogger(WebLoggerSyncController.class);
	
	private StartupObserver startupObserver;
	
	private volatile boolean startupCompleted;
	
	@Autowired
	private ServletContext srvCtx;
	
	@Autowired
	private WebLoggerConfigurator wlConfigurator;
	
	@Autowired
	private ComboPooledDataSource datasource;
	
	/**
	 * Replaced on each start that passes the STOPPED check; the constructor's instance gives the
	 * first internalStart or internalShutdown something to query.
	 */
	private WebLogger wlInstance;
	/**
	 * Reused across instances: attached in internalStart and detached in internalShutdown.
	 */
	private final WebLoggerStatusObserver observer;
	
	/**
	 * Changed only by publishStatusChangeEvent.
	 */
	private BackEndStatusEnum backEndStatus = BackEndStatusEnum.STOPPED;
	
	/**
	 * Crea l'observer dello stato del WebLogger e un'istanza iniziale del WebLogger.
	 * 
	 * @see WebLoggerStatusObserver
	 */
	public WebLoggerSyncController() {
		observer = new WebLoggerStatusObserver();
		wlInstance = new WebLogger();
	}
	
	/**
	 * Avvia il WebLogger in modo sincrono lanciando il metodo {@link #internalStart(boolean)}
	 * 
	 * @param reloadConfig <code>true</code> se si vuole riconfigurare il WebLogger
	 * @throws Exception eventuali errori
	 */
	public void startWeblogger(boolean reloadConfig) throws Exception {
		logger.debug("Avvio sincrono del WebLogger");
		internalStart(reloadConfig);
	}

	/**
	 * Fermo il WebLogger in modo sincrono lanciando il metodo {@link #internalShutdown()}
	 * 
	 * @throws Exception eventuali errori
	 */
	public void shutdownWeblogger() throws Exception {
		logger.debug("Shutdown sincrono del WebLogger");
		internalShutdown();
	}

	/**
	 * Riavvio sincrono del WebLogger lanciando sequenzialmente {@link #internalShutdown()} e {@link #internalStart(boolean)}
	 * 
	 * @throws Exception eventuali errori
	 */
	public void restartWeblogger() throws Exception {
		logger.debug("Restart sincrono del WebLogger");
		internalRestart();
	}
	
	/**
	 * Recupero dello stato del back-end
	 * 
	 * @return lo stato del back-end
	 */
	public BackEndStatusEnum getBackEndStatus() {
		return backEndStatus;
	}
	
	
	/**
	 * Detaching only after shutdown returns lets status changes signalled during shutdown still be
	 * published; if shutdown throws, the observer stays attached.
	 */
	void internalShutdown() throws Exception {
		wlInstance.shutdown();
		unregisterWebLoggerStatusObserver();
	}
	
	/**
	 * Always reloads configuration, unlike WebLoggerController.restartWeblogger(boolean).
	 */
	void internalRestart() throws Exception {
		internalShutdown();
		internalStart(true);
	}
	
	void internalStart(final boolean reloadConfig) throws Exception {
		WebLoggerStatusEnum status = wlInstance.getStatus().getStatus();
		logger.debug("Richiamato internalStart con stato attuale del WebLogger {}", status);
		// Any other status, such as STARTING, makes the call a no-op: no reconfiguration and no
		// new instance.
		if (!status.equals(WebLoggerStatusEnum.STOPPED)) {
			logger.debug("WebLogger già in esecuzione");
			return;
		}
		
		if (reloadConfig) {
			// Published before reconfigure so listeners see it during the reload; if reconfigure
			// throws, no new instance is created.
			publishStatusChangeEvent(BackEndStatusEnum.RECONFIGURING);
			wlConfigurator.reconfigure();
		}
		
		wlInstance = new WebLogger();
		// Attached before startManaged so status changes during the start reach it.
		registerWebLoggerStatusObserver();
		
		// Every instance created here gets a startup observer until one start reaches STARTED.
		if (!startupCompleted) {
			logger.debug("Registrazione observer primo avvio del WebLogger");
			startupObserver = new StartupObserver(wlInstance);
			wlInstance.getStatus().addObserver(startupObserver);
		}
		
		wlInstance.startManaged();
		
		// Reached only if startManaged did not throw, and repeated on every start under the same
		// key.
		WebLoggerRegistry.register("frontendDatasourcePool", datasource);
	}

	private void registerWebLoggerStatusObserver() {
		this.wlInstance.getStatus().addObserver(observer);
	}

	private void unregisterWebLoggerStatusObserver() {
		this.wlInstance.getStatus().deleteObserver(observer);
	}
	
	/**
	 * The field is set before publishing, so getBackEndStatus reflects the status even when the ZK
	 * queue is unreachable. The application-scope queue is created if absent and carries the
	 * status as event data.
	 */
	private void publishStatusChangeEvent(BackEndStatusEnum status) {
		logger.debug("Pubblicazione evento cambio stato WebLogger");
		this.backEndStatus = status;
		try {
			WebApp zkWebApp = WebManager.getWebApp(srvCtx);
			EventQueue queue = EventQueues.lookup("webloggerQueue", zkWebApp, true);
			queue.publish(new Event("onWebLoggerStatusChangedEvent", null, backEndStatus));
		} catch (UiException e) {
			logger.debug("La pubblicazione dell'evento sulla coda non può avvenire perché la app zk è già stata fermata");
		}
	}
	
	/**
	 * Observer che viene osservato dal WebLogger per modificare lo stato del back-end in cui si puo' trovare
	 * 
	 * @see BackEndStatusEnum
	 */
	class WebLoggerStatusObserver implements Observer {

		@Override
		public void update(Observable observable, Object obj) {
			logger.debug("Ricevuto un aggiornamento di stato");
			if (!(observable instanceof WebLoggerStatus)) {
				return;
			}
			WebLoggerStatus status = (WebLoggerStatus) observable;
			logger.info("Lo stato del WebLogger è cambiato: {}", status);
			publishStatusChangeEvent(convertStatus(status.getStatus()));
		}

		/**
		 * RECONFIGURING has no source here, since only internalStart sets it; any other state
		 * throws out of update.
		 */
		private BackEndStatusEnum convertStatus(WebLoggerStatusEnum status) {
			switch (status) {
			case STARTED:
				return BackEndStatusEnum.STARTED;
			case STARTING:
				return BackEndStatusEnum.STARTING;
			case STOPPED:
				return BackEndStatusEnum.STOPPED;
			case STOPPING:
				return BackEndStatusEnum.STOPPING;
			default:
				throw new RuntimeException("Stato del WebLogger sconosciuto");
			}
		}
	}
	
	/**
	 * Questo observer viene richiamato solamente la prima volta che il back-end viene
	 * fatto partire con successo. Controlla se l'ultimo shutdown del back-end e' avvenuto
	 * correttamente, registra l'evento di avvio e schedula un job che viene eseguito ogni 5 minuti.
	 * 
	 * @see ShutdownCheckJob
	 * @see TaskScheduler
	 */
	private class StartupObserver implements Observer {
		
		/**
		 * Kept because the outer wlInstance may be replaced by a later start before this instance
		 * reaches STARTED.
		 */
		private final WebLogger wlInstance;
		
		public StartupObserver(WebLogger wlInstance) {
			this.wlInstance = wlInstance;
		}

		@Override
		public void update(Observable observable, Object obj) { 
			logger.debug("Ricevuto un aggiornamento di stato");
			if (observable instanceof WebLoggerStatus) {
				WebLoggerStatus status = (WebLoggerStatus) observable;
				logger.info("Lo stato del WebLogger è cambiato: {}", status);
				if (status.getStatus().equals(WebLoggerStatusEnum.STARTED)) {
					// Detaching and setting the flag first makes this block run once even if the
					// checks throw; later starts add no StartupObserver.
					wlInstance.getStatus().deleteObserver(this);
					startupCompleted = true;
					logger.debug("Controllo shutdown irregolare");
					try {
						
						// Runs before the startup insert because it compares the latest startup
						// and shutdown event ids; if ids grow with insertion, a fresh startup
						// would always look newer. If it throws, no startup event is recorded and
						// the job is not scheduled.
						checkIrregolarShutdown();
						SpykeEventAuditDAO.insertEvent(SpykeEventOpCodes.MAXBOX_STARTUP, new Date());
					} catch (Exception e) {
						logger.error("Eccezione durante il controllo di arresto irregolare", e);
					}
				}
			}
		}
	}
	
	/**
	 * Irregular means a startup was recorded and either no shutdown exists or the latest startup
	 * has the higher id. Startup 42 after shutdown 40 raises the alarm, shutdown 43 after startup
	 * 42 does not, and no startup record raises nothing.
	 */
	private void checkIrregolarShutdown() throws SQLException, ClassNotFoundException, NoSuchMethodException {
		logger.debug("Controllo se lo shutdown precedente è stato regolare");
		SpykeEventAudit shutdownData = SpykeEventAuditDAO.getLastEvent(SpykeEventOpCodes.MAXBOX_SHUTDOWN);
		SpykeEventAudit startupData = SpykeEventAuditDAO.getLastEvent(SpykeEventOpCodes.MAXBOX_STARTUP);
		Date lastOnline = ShutdownCheckJob.getLastOnline();
		if ((startupData != null && shutdownData == null)
				||
			(startupData != null && shutdownData != null && (startupData.getEventId() > shutdownData.getEventId()))) {
			logger.debug("E' stato riscontrato uno shutdown irregolare");
			// Irregolar shutdown
			String date = lastOnline == null ? "---" : DateUtils.toDateString(lastOnline, DateFormat.SHORT);
			String time = lastOnline == null ? "---" : DateUtils.toTimeString(lastOnline, DateFormat.SHORT);
			long alarmPK = SysAlarmsDAO.insertAlarm(SysAlarmCodes.IRREGULAR_SHUTDOWN_DETECTED, new Date(), SysAlarmCodes.getDescMessage(SysAlarmCodes.IRREGULAR_SHUTDOWN_DETECTED, new Object[] {date, time}));
			
			XntfService xntfService = WebLoggerRegistry.get(XntfService.class);
			AlarmGroup alarmGroup = xntfService.getNotifications().getGroups().getAlarmGroup();
			Mail mail = alarmGroup.getMail();
			// One notification row is inserted per enabled channel, so the same alarm may get
			// mail, SMS, both or neither; a missing block counts as disabled.
			if (mail != null && mail.isEnabled()) {
				SysAlarmsNotificationsDAO.insertNotification(alarmPK, "mail");
			}
			Sms sms = alarmGroup.getSms();
			if (sms != null && sms.isEnabled()) {
				SysAlarmsNotificationsDAO.insertNotification(alarmPK, "sms");
			}
		}
		
		// Scheduled whether or not the alarm was raised; prepare resolves doJob on the
		// ShutdownCheckJob bean and throws if it cannot.
		TaskScheduler scheduler = AppContext.getApplicationContext().getBean(TaskScheduler.class);
		MethodInvokingRunnable task = new MethodInvokingRunnable();
		task.setTargetObject(AppContext.getApplicationContext().getBean(ShutdownCheckJob.class));
		task.setTargetMethod("doJob");
		task.prepare();
		// ogni 5 minuti
		scheduler.scheduleAtFixedRate(task, 300000L);
	}
}

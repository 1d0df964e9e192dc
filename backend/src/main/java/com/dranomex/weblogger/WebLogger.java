/*
 * Starts, runs and stops the logger core in one of two ways. startStandalone blocks until the
 * worker thread ends and then exits the JVM, while startManaged returns as soon as that thread is
 * launched. Both first call initWebLoggerComponents, which creates the shared scheduler, registers
 * managers and write queues in WebLoggerRegistry, and fills workerList with pollers and services.
 * run() then, if the license is valid, hands workerList to the factories and schedules periodic
 * tasks before idling until stopRequested is set. shutdown() moves status from STOPPING to
 * STOPPED, tears down services, the scheduler and the modem, and waits for run() to leave its
 * loop.
 */
package com.dranomex.weblogger;

import com.dranomex.weblogger.alarm.device.DeviceAlarmManager;
import com.dranomex.weblogger.alarm.device.StartDeviceAlarmObservationTask;
import com.dranomex.weblogger.alarm.notification.NotificationScannerFactory;
import com.dranomex.weblogger.alarm.xvar.AlarmManager;
import com.dranomex.weblogger.bridge.BridgeManager;
import com.dranomex.weblogger.bridge.BridgesTrafficMonitor;
import com.dranomex.weblogger.chronometer.DeviceOnlineChronometerManager;
import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.DevAlarmsNotificationsDAO;
import com.dranomex.weblogger.dao.GeneralNotificationsDAO;
import com.dranomex.weblogger.dao.SysAlarmsNotificationsDAO;
import com.dranomex.weblogger.dao.VarAlarmsDAO;
import com.dranomex.weblogger.dao.VarAlarmsNotificationsDAO;
import com.dranomex.weblogger.databuffer.DataBufferUpdater;
import com.dranomex.weblogger.device.DeviceStatusWriter;
import com.dranomex.weblogger.dropbox.DropboxPropertiesConfiguration;
import com.dranomex.weblogger.event.EventManager;
import com.dranomex.weblogger.factories.H2DBThreadsFactory;
import com.dranomex.weblogger.isctasks.ISCServiceSchedulator;
import com.dranomex.weblogger.logger.CumulocityMqttServiceFactory;
import com.dranomex.weblogger.logger.OpcuaGatewayServiceFactory;
import com.dranomex.weblogger.logger.ServiceFactory;
import com.dranomex.weblogger.logger.UrbanaIoTServiceFactory;
import com.dranomex.weblogger.logger.ZendeskServiceFactory;
import com.dranomex.weblogger.lv.ExchangedDataCounter;
import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.lv.constants.LicensePropertiesEnum;
import com.dranomex.weblogger.mgateway.ModbusGateway;
import com.dranomex.weblogger.modem.ModemConfigurer;
import com.dranomex.weblogger.msgraph.MsGraphPropertiesConfiguration;
import com.dranomex.weblogger.partprogramsync.DropboxPartProgramSync;
import com.dranomex.weblogger.partprogramsync.OnedrivePartProgramSync;
import com.dranomex.weblogger.poller.Poller;
import com.dranomex.weblogger.poller.PollerFactory;
import com.dranomex.weblogger.protocol.lorawan.protocolcontroller.LorawanUtility;
import com.dranomex.weblogger.schema.xcfg.Loopback;
import com.dranomex.weblogger.schema.xcfg.Modem;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xcfg.SerialPort;
import com.dranomex.weblogger.schema.xcfg.Simulation;
import com.dranomex.weblogger.sitemanager.SMFactory;
import com.dranomex.weblogger.status.AlarmStatus;
import com.dranomex.weblogger.status.DeviceStatus;
import com.dranomex.weblogger.status.WebLoggerStatus;
import com.dranomex.weblogger.urbanaiot.UrbanaIoTUtility;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.virtualvar.VirtualVariableUpdater;
import com.dranomex.weblogger.virtualvar.VirtualVariableUpdaterRepetitionSpeed;
import com.dranomex.weblogger.writer.AcousticinsightWriteQueue;
import com.dranomex.weblogger.writer.CeiaWriteQueue;
import com.dranomex.weblogger.writer.CigiemmeWriteQueue;
import com.dranomex.weblogger.writer.CliWriteQueue;
import com.dranomex.weblogger.writer.CodenetWriteQueue;
import com.dranomex.weblogger.writer.ComauWriteQueue;
import com.dranomex.weblogger.writer.DBWriteQueue;
import com.dranomex.weblogger.writer.DaqnaviWriteQueue;
import com.dranomex.weblogger.writer.DummyWriteQueue;
import com.dranomex.weblogger.writer.EthernetipWriteQueue;
import com.dranomex.weblogger.writer.Euromap63WriteQueue;
import com.dranomex.weblogger.writer.FanucWriteQueue;
import com.dranomex.weblogger.writer.FileWriteQueue;
import com.dranomex.weblogger.writer.FinsWriteQueue;
import com.dranomex.weblogger.writer.FocasWriteQueue;
import com.dranomex.weblogger.writer.HeidenhainWriteQueue;
import com.dranomex.weblogger.writer.IdeconWriteQueue;
import com.dranomex.weblogger.writer.Irc5WriteQueue;
import com.dranomex.weblogger.writer.IsacWriteQueue;
import com.dranomex.weblogger.writer.LasitWriteQueue;
import com.dranomex.weblogger.writer.MeldasWriteQueue;
import com.dranomex.weblogger.writer.MelsecWriteQueue;
import com.dranomex.weblogger.writer.MitsubishidncWriteQueue;
import com.dranomex.weblogger.writer.ModbusWriteQueue;
import com.dranomex.weblogger.writer.MqttWriteQueue;
import com.dranomex.weblogger.writer.NemesisWriteQueue;
import com.dranomex.weblogger.writer.NewDBWriteQueue;
import com.dranomex.weblogger.writer.NgcWriteQueue;
import com.dranomex.weblogger.writer.NidaqmxWriteQueue;
import com.dranomex.weblogger.writer.NisseiWriteQueue;
import com.dranomex.weblogger.writer.OkumaWriteQueue;
import com.dranomex.weblogger.writer.OpcWriteQueue;
import com.dranomex.weblogger.writer.OpcdaWriteQueue;
import com.dranomex.weblogger.writer.PviWriteQueue;
import com.dranomex.weblogger.writer.RemsoftWriteQueue;
import com.dranomex.weblogger.writer.S7WriteQueue;
import com.dranomex.weblogger.writer.SermacWriteQueue;
import com.dranomex.weblogger.writer.SiemensWriteQueue;
import com.dranomex.weblogger.writer.Slm500WriteQueue;
import com.dranomex.weblogger.writer.VirtualVariableWriteQueue;
import com.dranomex.weblogger.writer.YammerWriteQueue;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.yammer.observer.YammerAlarmObserver;
import com.dranomex.weblogger.yammer.service.YammerExecutorService;
import com.dranomex.weblogger.yammer.utils.YammerPropertiesConfiguration;
import com.dranomex.weblogger.zendesk.ZendeskUtility;

import com.dranomex.weblogger.fileconfig.AWSCFG;
import com.dranomex.weblogger.fileconfig.Bridges;
import com.dranomex.weblogger.fileconfig.CUMULOCITYCFG;
import com.dranomex.weblogger.fileconfig.HONOCFG;
import com.dranomex.weblogger.fileconfig.IOTCENTRALCFG;
import com.dranomex.weblogger.fileconfig.IOTHUBCFG;
import com.dranomex.weblogger.fileconfig.MONGODBCFG;
import com.dranomex.weblogger.fileconfig.MQTTCFG;
import com.dranomex.weblogger.fileconfig.OPCUACFG;
import com.dranomex.weblogger.fileconfig.Properties;
import com.dranomex.weblogger.fileconfig.SPLUNKCFG;
import com.dranomex.weblogger.fileconfig.SQLCFG;
import com.dranomex.weblogger.fileconfig.TEAMVIEWERCFG;
import com.dranomex.weblogger.fileconfig.THINGWORXCFG;
import com.dranomex.weblogger.fileconfig.VODAFONECFG;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe principale del WebLogger.
 * <br>
 * Il WebLogger può essere eseguito in due modalità:
 * <ul>
 * <li>Standalone</li>
 * <li>Managed</li>
 * </ul>
 */
public class WebLogger implements Runnable {
	
	/** System logger */
	private static final Logger slf4jLogger = LoggerFactory.getLogger(WebLogger.class); 
	/** Flag di richiesta di terminazione */
	private volatile boolean stopRequested;
	/** Thread che esegue run() */
	private volatile Thread runThread;
	/** Status */
	private final WebLoggerStatus status = new WebLoggerStatus();
	// SCHEDULATORE
	private ScheduledExecutorService scheduler;
	// WORKERS
	private final List<Runnable> workerList = new ArrayList<>();
	/**
	 * Created anew by initWebLoggerComponents, started by run() only when modbusGW.enabled is
	 * true, and stopped by shutdown() when non-null.
	 */
	private ModbusGateway modbusGW;
	/**
	 * Stays null until run() reaches the device-status step, so shutdown() resets it only if that
	 * step was reached.
	 */
	private DeviceStatusWriter writer;
	/**
	 * Filled by initWebLoggerComponents from PollerFactory.createPollers and also copied into
	 * workerList; shutdown() passes this same list to PollerFactory.restartPollers.
	 */
	private List<Poller> pollerList; 
	/**
	 * Non-null only when the license allows it and at least one of its two services is enabled;
	 * shutdown() checks for null before stopping it.
	 */
	private YammerExecutorService yammerService;
	
	/**
	 * Body of the worker thread started by startStandalone or startManaged. The steps before the
	 * try (migrations, registration, closing active alarms, site-manager scheduling) run even when
	 * the license is invalid. With a valid license it schedules every periodic task on the
	 * scheduler built by initWebLoggerComponents, sets STARTED, and then idles until shutdown sets
	 * stopRequested. Without one it only sets STOPPED and returns, which in standalone mode lets
	 * join return and the JVM exit with code 0.
	 */
	@Override
	public void run() {
		
		// Recorded so that shutdown() can tell whether it is running on this thread and whether to
		// wait for it to finish.
		runThread = Thread.currentThread();
		// The two migrations run before registration and the license check, so they run on every
		// start, licensed or not.
		Migrations.movePropertiesOnFile();
		Migrations.moveServicesOnFile();
		// Uses the class name as an explicit key, unlike the one-argument register calls further
		// down.
		WebLoggerRegistry.register(WebLogger.class.getName(), this);
		System.out.println("Registrato weblogger");
		//Stacco eventuali allarmi rimasti in stato attivo
		VarAlarmsDAO.closeAllActiveAlarms();

		// Runs before the license check. SMFactory.shutdown is likewise the first call in
		// shutdown(), ahead of its status checks.
		SMFactory.scheduleServices();

		try {
			
	        // On failure nothing below is scheduled and the thread ends after setting STOPPED.
	        if (LicenseManager.isValidLicensed()){
	        	System.out.println("Esecuzione WebLogger");
	        	slf4jLogger.info("Esecuzione WebLogger");
		        slf4jLogger.info("Inizializzazione scheduler");
		        // First run after 30 s, then 3600 s after each run finishes; because this is a
		        // fixed delay, a slow run pushes the next one later.
		        scheduler.scheduleWithFixedDelay(new GarbageCollectorRunner(), 30, 3600, TimeUnit.SECONDS);

		        // BridgeManager must be registered before the next line looks it up to link
		        // bridges; shutdown() unlinks through the same registry entry.
		        WebLoggerRegistry.register(new BridgeManager());
		        WebLoggerRegistry.register(new BridgesTrafficMonitor());
		        WebLoggerRegistry.get(BridgeManager.class).linkAllEnabledActivatedEthernetBridges();
		        
		        // Start record di funzionamento online
		        WebLoggerRegistry.register(new DeviceOnlineChronometerManager());
		        // The three polling-cycle appenders are initialized before the pollers are handed
		        // to PollerFactory below.
		        LowPriorityPollingCycleTimeAppender.init();
		        StandardPriorityPollingCycleTimeAppender.init();
		        HighPriorityPollingCycleTimeAppender.init();
		        
		        // Notifications left unnotified by earlier runs are marked ignored before
		        // NotificationScannerFactory.scheduleScanners is reached further down.
		        slf4jLogger.info("Ignoramento notifiche precedenti");
		        VarAlarmsNotificationsDAO.ignoreAllUnnotified();
		        DevAlarmsNotificationsDAO.ignoreAllUnnotified();
		        SysAlarmsNotificationsDAO.ignoreAllUnnotified();
		        GeneralNotificationsDAO.ignoreAllUnnotified();

		        H2DBThreadsFactory.scheduleAllH2DBThreads();

		        // Schedulazione task operativi
		        PollerFactory.schedulePollers(workerList);
		        // Two updaters share one class. The one given "" repeats at the normal period, and
		        // the one given "fast" repeats at the fast period; both first run after 10 ms.
		        scheduler.scheduleWithFixedDelay(new VirtualVariableUpdater(""), 10, VirtualVariableUpdaterRepetitionSpeed.NORMAL_TIME_MILLIS, TimeUnit.MILLISECONDS);
		        scheduler.scheduleWithFixedDelay(new VirtualVariableUpdater("fast"), 10, VirtualVariableUpdaterRepetitionSpeed.FAST_TIME_MILLIS, TimeUnit.MILLISECONDS);

		        // A counter that is not registered yields null, which counts as "threshold not
		        // reached". Example: registered with the threshold reached, the whole block of
		        // loggers, notification scanners and folder syncs is skipped, while pollers and
		        // virtual-variable updaters already scheduled keep running.
		        ExchangedDataCounter dataCounter = WebLoggerRegistry.contains(ExchangedDataCounter.class)?
		        		WebLoggerRegistry.get(ExchangedDataCounter.class) : null;
		        if(dataCounter == null || !dataCounter.isThresholdReached()){
		        	// SCHEDULAZIONE LOGGER
		        	ServiceFactory.initialServicesSchedule();
		        	CumulocityMqttServiceFactory.scheduleLoggers(workerList);
		        	OpcuaGatewayServiceFactory.scheduleLoggers();
		        	// Wrapped so that a failure here is only logged. An exception from the two
		        	// factory calls above it instead reaches the outer catch and shuts the logger
		        	// down.
		        	try {
		        		UrbanaIoTServiceFactory.scheduleLoggers(workerList);
		        	} catch (Exception e) {
		        		slf4jLogger.error("Impossibile avviare i servizi UrbanaIoT", e);
		        	}
		        	// SCHEDULAZIONE SCANNER NOTIFICHE
		        	NotificationScannerFactory.scheduleScanners(workerList);
		        	// SCHEDULAZIONE SINCRONIZZAZIONE CARTELLA ONEDRIVE
		        	if(WebLoggerRegistry.get(LicenseInfo.class).getOnedriveServicesCount() != null && 
		        			WebLoggerRegistry.get(LicenseInfo.class).getOnedriveServicesCount()>0 &&
		        			MsGraphPropertiesConfiguration.isPartProgramSyncEnabled()){
		        		// The null check must come before the > 0 test, because unboxing a null
		        		// Integer would throw NullPointerException. The sync first runs after 10 s
		        		// and then 60 s after each run.
		        		scheduler.scheduleWithFixedDelay(new OnedrivePartProgramSync(), 10, 60, TimeUnit.SECONDS);
		        	}
		        	// SCHEDULAZIONE SINCRONIZZAZIONE CARTELLA DROPBOX
		        	if(WebLoggerRegistry.get(LicenseInfo.class).getDropboxServicesCount() != null && 
		        			WebLoggerRegistry.get(LicenseInfo.class).getDropboxServicesCount()>0 &&
		        			DropboxPropertiesConfiguration.isPartProgramsSyncEnabled()){
		        		// Same rule as the OneDrive sync: a non-null, positive license count plus
		        		// the sync flag. It also uses the same 10 s start and 60 s delay.
		        		scheduler.scheduleWithFixedDelay(new DropboxPartProgramSync(), 10, 60, TimeUnit.SECONDS);
		        	}
		        }

				/**
				 * SCHEDULING DEL VERIFICA DEL LIMITE DATA LICENSE (CHECK SCADENZA LICENZA)
				 */
                int licenseCheckDelay = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger-core.properties").getInt("licenseExpCheck.delay");
				// Scheduled only when the license carries an expiration date. The configured value
				// serves as both initial delay and period in minutes; with licenseExpCheck.delay =
				// 60 the first check comes after an hour and then one every hour.
				if(WebLoggerRegistry.get(LicenseInfo.class).getExpirationDate() != null){
					 scheduler.scheduleAtFixedRate(new LicenseExpirationChecker(this),licenseCheckDelay, licenseCheckDelay, TimeUnit.MINUTES);
				}

	    		// START OBSERVATION DEVICES STATUS
	    		DeviceStatus deviceStatus = WebLoggerRegistry.get(DeviceStatus.class);
	    		// CREAZIONE WRITER CHE SCRIVE SU DATABASE LE VARIAZIONI DI STATO DEI DEVICE
	    		writer = new DeviceStatusWriter();
	    		// SCHEDULAZIONE SINCRONIZZAZIONE WRITER CON STATO DEVICE
	    		writer.update(deviceStatus, null);
	    		// update(deviceStatus, null) is called before the writer becomes an observer, so
	    		// it starts from the current device status and then receives only later changes.
	    		deviceStatus.addObserver(writer);
	    		// SCHEDULAZIONE ESEGUZIONE CONTROLLO DISPOSITIVI IN ALLARME OFFLINE
	    		int onlineScanDelay = StartDeviceAlarmObservationTask.getInitialDelay();
	    		// One-shot task, unlike the periodic ones above; its delay in minutes comes from
	    		// getInitialDelay.
	    		scheduler.schedule(new StartDeviceAlarmObservationTask(), onlineScanDelay, TimeUnit.MINUTES);
	    		slf4jLogger.debug("Schedulazione analisi stato OFFLINE dei devices tra {} minuti", onlineScanDelay);
	    		// Avvio Modbus GW se richiesto
	    		if(WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getBoolean("modbusGW.enabled", false)){
	    			// Reached only when the key is present and true; the default when it is absent
	    			// is false.
	    			modbusGW.start();
	    		}
	    		// Avvio servizio Yammer se in licenza e abilitato
	    		try {
	    			// Kept in its own try so that a failure here is logged and startup still
	    			// completes. The observer is attached to AlarmStatus before the service is
	    			// started with it.
	    			if (WebLoggerRegistry.get(LicenseInfo.class).isYammer() &&
	    					(YammerPropertiesConfiguration.isYammerAlarmServiceEnabled() ||
	    							YammerPropertiesConfiguration.isYammerMessageServiceEnabled())) {
	    				slf4jLogger.trace("start Yammer module");
	    				YammerAlarmObserver alarmObserver = new YammerAlarmObserver();
	    				WebLoggerRegistry.get(AlarmStatus.class).addObserver(alarmObserver);
	    				yammerService = new YammerExecutorService();
	    				yammerService.startService(alarmObserver);
	    			}
	    		} catch (Exception e) {
	    			slf4jLogger.error("Impossibile avviare il servizio verso Yammer", e);
	    		}
	        	// STARTED is set only after every scheduling step above has succeeded.
	        	status.setStarted();
	        	System.out.println("WebLogger avviato");
		        slf4jLogger.info("WebLogger avviato");
				// Only stopRequested ends this loop; an interrupt is logged and the loop
				// continues. Because of the 500 ms sleep, the loop can take up to about half a
				// second to notice a stop request.
				while( !stopRequested ){
					try {
						Thread.sleep(500L);
					} catch (InterruptedException e) {
						slf4jLogger.warn("Interruzione dello sleep del WebLogger", e);
					}
				}
				// shutdown() waits for status to leave STOPPING; this is the point where the run
				// thread signals that it has exited.
				status.setStopped();
				System.out.println("Shutdown del WebLogger effettuato con successo");
				slf4jLogger.info("Shutdown del WebLogger effettuato con successo");
	        }else{
	        	status.setStopped();
	        	System.err.println("WebLogger NON avviato perchè la licenza non è valida");
	        	slf4jLogger.error("WebLogger NON avviato perchè la licenza non è valida");
	        }
        }catch(Exception e) {
        	// shutdown() called from here runs on the run thread itself, so its wait loop skips
        	// waiting because runThread equals the current thread.
        	slf4jLogger.error("Errore fatale durante l'esecuzione del WebLogger. Esecuzione WebLogger interrotta.", e);
        	System.err.println("Errore fatale durante l'esecuzione del WebLogger. Esecuzione WebLogger interrotta.");
        	e.printStackTrace();
        	shutdown();
        }
	}
	
	/**
	 * Synchronized, so a second caller blocks until the first has finished and then returns early
	 * on STOPPED. SMFactory.shutdown sits before the status checks and is therefore called on
	 * every invocation, including when the logger is already stopped.
	 */
	public synchronized void shutdown() {
		
		SMFactory.shutdown();
		System.out.println("Richiesto shutdown del WebLogger");
		slf4jLogger.info("Richiesto shutdown del WebLogger");
		if( status.getStatus().equals(WebLoggerStatusEnum.STOPPED) ) {
			System.out.println("WebLogger già arrestato");
			slf4jLogger.info("WebLogger già arrestato");
			return;
		}
		if( status.getStatus().equals(WebLoggerStatusEnum.STOPPING) ) {
			System.out.println("WebLogger già in arresto");
			slf4jLogger.info("WebLogger già arresto");
			return;
		}
		// STOPPING is set before teardown; run() and the wait loop further down both rely on this
		// value.
		status.setStopping();
		
		ISCServiceSchedulator.get().shutdown();
		
    	CumulocityMqttServiceFactory.terminateProcesses();
    	
    	OpcuaGatewayServiceFactory.terminateProcess();
    	
    	try {
    		// From here on, each teardown step is wrapped on its own, so a failure in one still
    		// lets the later steps run.
    		UrbanaIoTServiceFactory.terminateProcesses();
    	} catch (Exception e) {
    	}
    	
    	try {
			WebLoggerRegistry.get(BridgeManager.class).unlinkAllLinkedBridges();
		} catch (Exception e) {
		}
    	
    	try {
	    	// The pollers created in initWebLoggerComponents are passed here. Any exception is
	    	// discarded and the "Pollers Terminati" message is then skipped.
	    	PollerFactory.restartPollers(pollerList);
			System.out.println("Pollers Terminati");
    	}catch(Exception e) {
    		
    	}
    	
    	try {
			// shutdownNow cancels queued tasks and interrupts running ones, returning those that
			// never started, whose count is logged. The loop then polls every 200 ms with no time
			// limit until running tasks end. If scheduler is still null, the resulting
			// NullPointerException is caught below.
			if( !scheduler.isShutdown() ) {
				slf4jLogger.debug("Shutdown dello scheduler");
				List<Runnable> notExecutedTasks = scheduler.shutdownNow();
				slf4jLogger.debug("Esecuzione di {} task cancellata", notExecutedTasks.size());
				while( !scheduler.isTerminated() ) {
					try {
						Thread.sleep(200L);
					} catch (InterruptedException e) {
					}
				}
			}
    	}catch(Exception e) {
    		
    	}
    	try {
    		if (yammerService != null) {
    			yammerService.stopService();
    		}
    	} catch (Exception e) {
    	}
		// Null when run() never reached the device-status step, for example with an invalid
		// license.
		if(writer != null){
			writer.reset();
		}
		try {
			ModemConfigurer.getInstance().stopModem();
		}catch(Exception e) {
			
		}
		slf4jLogger.debug("Shutdown del WebLogger");
		// Set only after services, the scheduler and the pollers have been stopped, so run()
		// leaves its loop last.
		stopRequested = true;
		// Waits with no time limit for run(), when it runs on another live thread, to leave its
		// loop and set STOPPED. The scheduler and pollers have already been stopped by this point.
		Thread mainThread = runThread;
		// The loop ends once status is no longer STOPPING, or when run() never started (null),
		// when the caller is the run thread itself, or when that thread has died.
		while( status.getStatus().equals(WebLoggerStatusEnum.STOPPING) && mainThread != null
				&& mainThread != Thread.currentThread() && mainThread.isAlive() ) {
			try {
				Thread.sleep(200L);
			} catch (InterruptedException e) {
			}
		}
		//SALVATAGGIO DI TUTTI I RECORD ONLINE PRESENTI
        try{
			// Runs after run() has left its loop. A failure is logged at info level with only its
			// message.
			WebLoggerRegistry.get(DeviceOnlineChronometerManager.class).stopAndSaveAllTimers();
		}catch(Exception e){
			slf4jLogger.info(e.getMessage());
		}
		// Null when initWebLoggerComponents failed before creating the gateway.
		if(modbusGW != null){
			modbusGW.stop();
		}
		// Also covers the paths where run() never set STOPPED itself, such as a run thread that
		// was never started.
		status.setStopped();
	}
	
	/**
	 * Unlike Runnable, this interface lets static init methods that throw IOException be listed as
	 * method references in one array.
	 */
	private interface FileConfiguration {
		void init() throws IOException;
	}

	/**
	 * Carica i file di configurazione (conf/*.cfgd) come fa BeforeInitContextActions all'avvio
	 * della web app: in standalone non lo fa nessun altro, e senza la cache caricata i servizi non
	 * partono e un salvataggio riscrive il file con la sola configurazione salvata.
	 */
	private static void initFileConfigurations() {
		// Loaded in array order, starting with Properties. An IOException from one file is logged
		// with its message only, and the loop continues with the rest.
		FileConfiguration[] configurations = { Properties::init, Bridges::init, AWSCFG::init, CUMULOCITYCFG::init,
				IOTCENTRALCFG::init, IOTHUBCFG::init, MONGODBCFG::init, MQTTCFG::init, HONOCFG::init, OPCUACFG::init,
				SQLCFG::init, TEAMVIEWERCFG::init, THINGWORXCFG::init, VODAFONECFG::init, SPLUNKCFG::init };
		for (FileConfiguration configuration : configurations) {
			try {
				configuration.init();
			} catch (IOException e) {
				slf4jLogger.error(e.getMessage());
			}
		}
	}

	/**
	 * Static and synchronized; it blocks the calling thread for the life of the logger. A blank
	 * WEBLOGGER_HOME exits with -1 before any work is done. Normal completion exits with 0 after
	 * the worker thread ends, and any exception exits with -1.
	 */
	public static synchronized void startStandalone(Integer stopPort, String stopKey) {
    	
		WebLogger webLogger = new WebLogger();
		
        try {
        	if( StringUtils.isBlank( System.getProperty("WEBLOGGER_HOME") ) ) {
    	        slf4jLogger.error("Parametro -D{} mancante, impossibile avviare il WebLogger", "WEBLOGGER_HOME");
    	        System.err.println("Parametro -DWEBLOGGER_HOME mancante, impossibile avviare il WebLogger");
    	        // System.exit does not return normally, so nothing below runs when the property is
    	        // missing.
    	        System.exit(-1);
        	}

        	System.out.println("Esecuzione standalone del WebLogger");
        	slf4jLogger.info("Esecuzione standalone del WebLogger");
        	
        	// Built before the components; it receives this instance only after the worker thread
        	// has started.
        	Monitor stopServer = new Monitor(stopPort, stopKey);
        	
        	// AVVIO DEL CONTAINER PER IL WEBLOGGER
        	webLogger.status.setStarting();

        	initFileConfigurations();
        	WebLoggerConfigurer.configureWebLogger();
        	
        	try {
        		// Failures are ignored here. initWebLoggerComponents calls init again and attempts
        		// the redeem-code fallback.
        		LicenseManager.init();
        	} catch (Exception e) {
			}
        	
        	WebLoggerConfigurer.initDataBuffer();
        	
        	// CREAZIONE DEI COMPONENTI DEL WEBLOGGER
        	webLogger.initWebLoggerComponents();
        	
        	// CREAZIONE THREAD PRINCIPALE DEL WEBLOGGER
        	Thread server = new Thread(webLogger, "WebLogger");
        	// A non-daemon thread keeps the JVM alive; join below waits for it.
        	server.setDaemon(false);
        	server.start();
        	
        	stopServer.setProcess(webLogger);
        	
        	// Registered after the thread has started, so the hook always refers to a running
        	// instance.
        	Runtime.getRuntime().addShutdownHook(new WebLoggerShutdownHook(webLogger));
        	
        	server.join();
        	
        	// System.exit runs the shutdown hooks registered above, including the one that
        	// receives this instance.
        	System.exit(0);
        } catch (Exception e) {
        	slf4jLogger.error("Errore durante l'esecuzione del WebLogger", e);
        	System.err.println("Errore durante l'esecuzione del WebLogger");
        	e.printStackTrace();
        	System.exit(-1);
        }
    	
    }
	
	/**
	 * Returns silently unless the status is STOPPED, which allows a restart after a completed
	 * shutdown. Unlike startStandalone, it loads no file configurations and no data buffer itself,
	 * and it returns as soon as the thread starts. A blank WEBLOGGER_HOME throws before the status
	 * changes.
	 */
	public synchronized void startManaged() throws Exception {
		
		if( !status.getStatus().equals(WebLoggerStatusEnum.STOPPED) ) {
			System.out.println("Impossibile avviare il WebLogger perchè non in stato di STOP");
			slf4jLogger.info("Impossibile avviare il WebLogger perchè non in stato di STOP");
			return;
		}
    	
    	if( StringUtils.isBlank(System.getProperty("WEBLOGGER_HOME")) ) {
	        slf4jLogger.error("Parametro -D{} mancante, impossibile avviare il WebLogger", "WEBLOGGER_HOME");
	        System.err.println("Parametro -DWEBLOGGER_HOME mancante, impossibile avviare il WebLogger");
	        throw new Exception("Parametro -DWEBLOGGER_HOME mancante, impossibile avviare il WebLogger");
    	}
    	
    	try {
        	slf4jLogger.info("Esecuzione managed del WebLogger");
        	
        	status.setStarting();
        	// Reset so that a restart after an earlier shutdown does not leave run() exiting its
        	// loop straight away.
        	stopRequested = false;
        	
        	// CREAZIONE DEI COMPONENTI DEL WEBLOGGER
        	initWebLoggerComponents();
        	
        	// CREAZIONE THREAD PRINCIPALE DEL WEBLOGGER
        	System.out.println("Creazione thread principale del WebLogger");
        	Thread server = new Thread(this, "WebLogger");
        	server.setDaemon(false);
        	server.start();
        	
    	} catch (Exception e) {
    		slf4jLogger.error("Errore durante l'avvio del WebLogger", e);
    		System.err.println("Errore durante l'avvio del WebLogger");
    		e.printStackTrace();
    		// Status is STARTING at this point, so shutdown() performs a full teardown instead of
    		// returning early. The original exception is then rethrown.
    		shutdown();
    		throw e;
    	}
    	
    }
	
	/**
	 * Returns the live status object that run() and shutdown() update.
	 */
	public WebLoggerStatus getStatus() {
		return status;
	}
	
	/**
	 * Must complete before run(), which uses the scheduler, workerList and modbusGW created here.
	 * The order is: default ports, modem, scheduler, license, system checks, then registry
	 * components and finally the workers. An exception here stops everything after it, including
	 * creation of the scheduler when it comes from the modem step.
	 */
	private void initWebLoggerComponents() throws Exception {
		
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		
		upgradeVersionOps();
		
		// Creazione dei port handler dei modem
		Modem modem = xcfgService.getModem();
		// The modem starts only when it is configured with a port id. That port must be serial;
		// otherwise IllegalArgumentException aborts initialization.
		if( modem!=null && modem.getPortId()!=null ) {
			Port port = xcfgService.getPort( modem.getPortId() );
			if( !(port instanceof SerialPort) )
				throw new IllegalArgumentException("Sono supportati solamente modem seriali");
			SerialPort serialPort = (SerialPort)port;
			ModemConfigurer.getInstance().startModem(serialPort.getPortName(), serialPort.getBaudRate(), modem.getManufacturer(), modem.getModel(), modem.getPin(), modem.getSmsc());
		}
				
		// Creazione dello scheduler
		scheduler = Executors.newScheduledThreadPool(500);
		WebLoggerRegistry.register(ScheduledExecutorService.class.getName(), scheduler);
		
		// Verifica che la licenza sia valida
		try {
			// If init fails and the REDEEM_CODE environment variable is set, its value is redeemed
			// for a license zip. A non-null file is then installed and init is retried. All
			// failures here are only logged; run() performs the real validity check later.
			LicenseManager.init();
		} catch (Exception e) {
			slf4jLogger.error( e.getMessage() );
			// Controllo se ci sono le variabili d'ambiente per attivare la licenza
			if( System.getenv().containsKey( LicensePropertiesEnum.REDEEM_CODE.name() ) ) {
				try {
					File lic = CloudportalApiCalls.redeemCode( System.getenv().get( LicensePropertiesEnum.REDEEM_CODE.name() ), true );
					if(lic != null) {
						LicenseManager.installNewLicenseFromZip(lic);
						LicenseManager.init();
					}
				} catch (Exception e1) {
					slf4jLogger.error( e1.getMessage() );
				}
			}
			
			
		}
		
		// Verifica del nome del sistema
		SystemUtils.checkSystemName();
				
		// Verifica della versione dell'app
		SystemUtils.checkAppVersion();
		
		// Each register call below stores a fresh instance. On a managed restart these replace the
		// instances from the previous start.
		WebLoggerRegistry.register(new DataBufferUpdater());
		
		WebLoggerRegistry.register(new AlarmManager());
		WebLoggerRegistry.register(new DeviceAlarmManager());
		
		WebLoggerRegistry.register(new EventManager());
		
		WebLoggerRegistry.register(new ModbusWriteQueue());
		WebLoggerRegistry.register(new SiemensWriteQueue());
		WebLoggerRegistry.register(new YammerWriteQueue());
		WebLoggerRegistry.register(new EthernetipWriteQueue());
		WebLoggerRegistry.register(new S7WriteQueue());
		WebLoggerRegistry.register(new FanucWriteQueue());
		WebLoggerRegistry.register(new FocasWriteQueue());
		WebLoggerRegistry.register(new PviWriteQueue());
		WebLoggerRegistry.register(new DummyWriteQueue());
		WebLoggerRegistry.register(new HeidenhainWriteQueue());
		WebLoggerRegistry.register(new Euromap63WriteQueue());
		WebLoggerRegistry.register(new OpcWriteQueue());
		WebLoggerRegistry.register(new IsacWriteQueue());
		WebLoggerRegistry.register(new DaqnaviWriteQueue());
		WebLoggerRegistry.register(new OpcdaWriteQueue());
		WebLoggerRegistry.register(new FinsWriteQueue());
		WebLoggerRegistry.register(new MelsecWriteQueue());
		WebLoggerRegistry.register(new MitsubishidncWriteQueue());
		WebLoggerRegistry.register(new AcousticinsightWriteQueue());
		WebLoggerRegistry.register(new NgcWriteQueue());
		WebLoggerRegistry.register(new NemesisWriteQueue());
		WebLoggerRegistry.register(new MqttWriteQueue());
		WebLoggerRegistry.register(new CodenetWriteQueue());
		WebLoggerRegistry.register(new ComauWriteQueue());
		WebLoggerRegistry.register(new OkumaWriteQueue());
		WebLoggerRegistry.register(new FileWriteQueue());
		WebLoggerRegistry.register(new DBWriteQueue());
		WebLoggerRegistry.register(new NewDBWriteQueue());
		WebLoggerRegistry.register(new SermacWriteQueue());
		WebLoggerRegistry.register(new LasitWriteQueue());
		WebLoggerRegistry.register(new Slm500WriteQueue());
		WebLoggerRegistry.register(new NisseiWriteQueue());
		WebLoggerRegistry.register(new CeiaWriteQueue());
		WebLoggerRegistry.register(new RemsoftWriteQueue());
		WebLoggerRegistry.register(new Irc5WriteQueue());
		WebLoggerRegistry.register(new MeldasWriteQueue());
		WebLoggerRegistry.register(new ZendeskUtility());
		WebLoggerRegistry.register(new UrbanaIoTUtility());
		WebLoggerRegistry.register(new LorawanUtility());
		WebLoggerRegistry.register(new NidaqmxWriteQueue());
		WebLoggerRegistry.register(new IdeconWriteQueue());
		WebLoggerRegistry.register(new CigiemmeWriteQueue());
		WebLoggerRegistry.register(new VirtualVariableWriteQueue());
		WebLoggerRegistry.register(new CliWriteQueue());
		
		// Only created here; it is started in run() and stopped in shutdown().
		modbusGW = new ModbusGateway();
		
		// Creazione dei pollers
		pollerList = PollerFactory.createPollers();
		// Cleared before refilling so that a managed restart does not carry over workers from the
		// previous start. Pollers come first.
		workerList.clear();
		workerList.addAll(pollerList);
		
		// Creazione dei servizi UrbanaIoT e Zendesk (con i limiti della licenza)
		try {
			// UrbanaIoT and Cumulocity MQTT failures are only logged. The OPC UA gateway call
			// further down is not wrapped, so its exception aborts initialization.
			workerList.addAll(UrbanaIoTServiceFactory.createUrbanaIoTServices());
		} catch (Exception e) {
			slf4jLogger.error("Impossibile creare i servizi UrbanaIoT", e);
		}
		try {
			// Zendesk services are created but not added to workerList.
			ZendeskServiceFactory.createZendeskServices();
		} catch (Exception e) {
			slf4jLogger.error("Impossibile creare i servizi Zendesk", e);
		}
		// Creazione dei servizi Cumulocity MQTT e del gateway OPC UA, che run() schedula
		try {
			workerList.addAll(CumulocityMqttServiceFactory.createCumulocityMqttServices());
		} catch (Exception e) {
			slf4jLogger.error("Impossibile creare i servizi Cumulocity MQTT", e);
		}
		OpcuaGatewayServiceFactory.createOpcuaGatewayService();
				
		// Creazione dello scanner notifiche
		workerList.add( NotificationScannerFactory.createNotificationDBScannerRunnable() );
		
	}
	
	/**
	 * Ensures the port list holds a Simulation port and a Loopback port, adding and persisting
	 * each missing one. Each new port takes the current maximum port id plus one. Example: with a
	 * highest id of 4 and both ports missing, the simulation port gets 5; the loopback port reads
	 * getMaxPortId only after that port has been added and persisted.
	 */
	private void upgradeVersionOps(){
		/*
		 * Controllo che siano state aggiunte le porte di simulazione e di loopback
		 * in caso contrario le aggiungo
		 */
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		boolean simulationPortExists = false;
		boolean loopbackPortExists = false;
		
		List<Port> ports = xcfgService.getPorts();
		
		// Two separate scans, each stopping at its first match; any further ports of the same type
		// are left untouched.
		for (Port p : ports) {
			if(p instanceof Simulation){
				simulationPortExists = true;
				break;
			}
		}

		for (Port p : ports) {
			if(p instanceof Loopback){
				loopbackPortExists = true;
				break;
			}
		}
		
		if(!simulationPortExists){

			Simulation port = new Simulation();

			port.setUndeletable(true);
			// Both default ports get the same settings: poll delay 3000, one retry, timeout 3000,
			// undeletable and not hidden.
			port.setPollDelayTime(3000);
			port.setRetries(Byte.valueOf("1"));
			port.setTimeout((short)3000);
			port.setHidden(false);
			port.setPortId(xcfgService.getMaxPortId()+1);
			xcfgService.addPort(port);
			xcfgService.persist();
		}
		
		if(!loopbackPortExists){

			Loopback port = new Loopback();

			port.setUndeletable(true);
			port.setPollDelayTime(3000);
			port.setRetries(Byte.valueOf("1"));
			port.setTimeout((short)3000);
			port.setHidden(false);
			port.setPortId(xcfgService.getMaxPortId()+1);
			xcfgService.addPort(port);
			// Persisted immediately after each addition, so a failure while adding the loopback
			// port still leaves the simulation port saved.
			xcfgService.persist();
		}
		
	}

}

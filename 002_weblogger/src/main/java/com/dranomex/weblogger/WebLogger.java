package com.dranomex.weblogger;

import com.dranomex.weblogger.alarm.device.DeviceAlarmManager;
import com.dranomex.weblogger.alarm.device.StartDeviceAlarmObservationTask;
import com.dranomex.weblogger.alarm.notification.NotificationScannerFactory;
import com.dranomex.weblogger.alarm.system.SysAlarmCodes;
import com.dranomex.weblogger.alarm.system.SysAlarmUtils;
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
import com.dranomex.weblogger.iotcentral.IotCentralServiceFactory;
import com.dranomex.weblogger.logger.AwsServiceFactory;
import com.dranomex.weblogger.logger.CumulocityMqttServiceFactory;
import com.dranomex.weblogger.logger.H2DBCleanerBySize;
import com.dranomex.weblogger.logger.H2DBThreadsFactory;
import com.dranomex.weblogger.logger.HonoServiceFactory;
import com.dranomex.weblogger.logger.IothubServiceFactory;
import com.dranomex.weblogger.logger.MongodbServiceFactory;
import com.dranomex.weblogger.logger.MqttServiceFactory;
import com.dranomex.weblogger.logger.OpcuaGatewayServiceFactory;
import com.dranomex.weblogger.logger.SQLLoggerFactory;
import com.dranomex.weblogger.logger.TeamviewerServiceFactory;
import com.dranomex.weblogger.logger.ThingworxServiceFactory;
import com.dranomex.weblogger.logger.UrbanaIoTServiceFactory;
import com.dranomex.weblogger.logger.VodafoneServiceFactory;
import com.dranomex.weblogger.logger.ZendeskServiceFactory;
import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.lv.exception.InvalidLicenseException;
import com.dranomex.weblogger.lv.exception.LicenseExpiredException;
import com.dranomex.weblogger.lv.exception.NoLicensePresentException;
import com.dranomex.weblogger.mgateway.ModbusGateway;
import com.dranomex.weblogger.modem.ModemConfigurer;
import com.dranomex.weblogger.msgraph.MsGraphPropertiesConfiguration;
import com.dranomex.weblogger.partprogramsync.DropboxPartProgramSync;
import com.dranomex.weblogger.partprogramsync.OnedrivePartProgramSync;
import com.dranomex.weblogger.performancemonitor.PerformanceRegistry;
import com.dranomex.weblogger.poller.Poller;
import com.dranomex.weblogger.poller.PollerFactory;
import com.dranomex.weblogger.protocol.lorawan.protocolcontroller.LorawanUtility;
import com.dranomex.weblogger.schema.xcfg.Loopback;
import com.dranomex.weblogger.schema.xcfg.Modem;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xcfg.SerialPort;
import com.dranomex.weblogger.schema.xcfg.Simulation;
import com.dranomex.weblogger.sitemanager.SMFactory;
import com.dranomex.weblogger.sql.SqlDirectLogger;
import com.dranomex.weblogger.status.AlarmStatus;
import com.dranomex.weblogger.status.DeviceStatus;
import com.dranomex.weblogger.status.WebLoggerStatus;
import com.dranomex.weblogger.urbanaiot.UrbanaIoTUtility;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.virtualvar.VirtualVariableUpdater;
import com.dranomex.weblogger.writer.AcousticinsightWriteQueue;
import com.dranomex.weblogger.writer.CeiaWriteQueue;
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
import com.dranomex.weblogger.writer.YammerWriteQueue;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.yammer.observer.YammerAlarmObserver;
import com.dranomex.weblogger.yammer.service.YammerExecutorService;
import com.dranomex.weblogger.yammer.utils.YammerPropertiesConfiguration;
import com.dranomex.weblogger.zendesk.ZendeskUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Ciclo di vita del WebLogger:
 * 
 * 1. invocazione del metodo run()
 * 2. invocazione del metodo shutdown() per l'arresto
 * 
 *
 */
public class WebLogger implements Runnable {
	
	private static final Logger slf4jLogger = LoggerFactory.getLogger(WebLogger.class);
	/**
	 * Written by shutdown on another thread and read by the run loop; volatile makes the write
	 * visible to that loop.
	 */
	private volatile boolean stopRequested;
	private final WebLoggerStatus status = new WebLoggerStatus();
	private ScheduledExecutorService scheduler;
	private final List<Runnable> workerList = new ArrayList<Runnable>();
	private ModbusGateway modbusGW;
	private YammerExecutorService yammerService;
	/**
	 * Set only by checkLicense, which both start paths call before starting the run thread.
	 * Thread.start makes the value visible to run.
	 */
	private boolean validLicense = false;
	private DeviceStatusWriter writer;
	
	private List<Poller> pollerList;



	@Override
	public void run() {

		// Migrazione spostamento file
		Migrations.movePropertiesOnFile();
		Migrations.moveServicesOnFile();

		// Registered first so other components can find this instance through the registry.
		WebLoggerRegistry.register(WebLogger.class.getName(), this);
		System.out.println("Registrato weblogger");
		
		// Runs on every start, before the license is consulted, whether or not the license is
		// valid.
		VarAlarmsDAO.closeAllActiveAlarms();
				
		// fa partire gli avvisi
		SMFactory.scheduleServices();
		
				
		try {
			// validLicense was set by checkLicense before this thread started. Without it nothing
			// is scheduled and only the status changes.
			if(validLicense){
				
				System.out.println("Esecuzione WebLogger");
				slf4jLogger.info("Esecuzione WebLogger");

				slf4jLogger.info("Inizializzazione scheduler");

				// inizializza il BridgeManager			
				WebLoggerRegistry.register(new BridgeManager());
				// fa partire il monitoraggio del tempo ON/OFF
				WebLoggerRegistry.register(new DeviceOnlineChronometerManager());
				WebLoggerRegistry.register(new BridgesTrafficMonitor());
				// scheduling PollingCycle chronometer data appender
				LowPriorityPollingCycleTimeAppender.init();
				StandardPriorityPollingCycleTimeAppender.init();
				HighPriorityPollingCycleTimeAppender.init();
				// init of the performance registry
				WebLoggerRegistry.register(PerformanceRegistry.class.getName(), new PerformanceRegistry());

				// instaura i link tra i bridge seriali ethernet
				WebLoggerRegistry.get(BridgeManager.class).linkAllEnabledActivatedEthernetBridges();
				
				// Notifications left unsent by a previous run are marked ignored, so they are not
				// sent late.
				slf4jLogger.info("Ignoramento notifiche precedenti");
				// ignora tutte le notifiche pendenti non inviate
				VarAlarmsNotificationsDAO.ignoreAllUnnotified();
				DevAlarmsNotificationsDAO.ignoreAllUnnotified();
				SysAlarmsNotificationsDAO.ignoreAllUnnotified();
				GeneralNotificationsDAO.ignoreAllUnnotified();
				
				// Start H2DB Threads
				H2DBThreadsFactory.scheduleAllH2DBThreads();
				
				// schedula poller per il polling
				PollerFactory.schedulePollers(workerList);
				
				// schedula i logger SQL
				SQLLoggerFactory.scheduleLoggers(workerList);
				
				// schedula i servizi Iothub
				IothubServiceFactory.scheduleLoggers(workerList);

				// schedula i servizi MQTT
				MqttServiceFactory.scheduleLoggers(workerList);
				
				// schedula i servizi Hono
				HonoServiceFactory.scheduleLoggers(workerList);
				
				//schedula i servizio Teamviewer
				TeamviewerServiceFactory.scheduleLoggers(workerList);
				// schedula i servizi IotCentral
				IotCentralServiceFactory.scheduleLoggers(workerList);

				// schedula i servizi Cumulocity MQTT
				CumulocityMqttServiceFactory.scheduleLoggers(workerList);
				
				// schedula i servizi Aws
				AwsServiceFactory.scheduleLoggers(workerList);
				
				//schedula i servizi Thingworx
				ThingworxServiceFactory.scheduleLoggers(workerList);

				//schedula i servizio Vodafone
				VodafoneServiceFactory.scheduleLoggers(workerList);
				
				//schedula i servizio UrbanaIoT
				UrbanaIoTServiceFactory.scheduleLoggers(workerList);

				//schedula i servizio Mongodb
				MongodbServiceFactory.scheduleLoggers(workerList);
				
				//schedula i servizio OpcuaGateway
				OpcuaGatewayServiceFactory.scheduleLoggers();
				
				// schedula lo scanner dei database di notifica
				NotificationScannerFactory.scheduleScanners(workerList);

				// schedula l'updater delle VV
				scheduler.scheduleWithFixedDelay(
						new VirtualVariableUpdater(""), 
						10, 
						15000, 
						TimeUnit.MILLISECONDS);

				//schedula task in esecuzione ogni 500ms con sampleTime fast
				scheduler.scheduleWithFixedDelay(
						new VirtualVariableUpdater("fast"), 
						10, 
						500, 
						TimeUnit.MILLISECONDS);
				
				// schedula un job per la rimozione periodica di record 
				// dal database H2 (se necessario)
				scheduler.schedule(new H2DBCleanerBySize(), 600, TimeUnit.SECONDS);
				// The count is a boxed value: the null check must come first, or the > 0
				// comparison would throw while unboxing.
				if(WebLoggerRegistry.get(LicenseInfo.class).getOnedriveServicesCount()!=null && 
						WebLoggerRegistry.get(LicenseInfo.class).getOnedriveServicesCount()>0 && 
						MsGraphPropertiesConfiguration.isPartProgramSyncEnabled()){
					// Starts 10 s after start-up and repeats 60 s after each run ends, only if the
					// license grants OneDrive services and sync is enabled.
					scheduler.scheduleWithFixedDelay(new OnedrivePartProgramSync(), 10, 60, TimeUnit.SECONDS);
				}
				if(WebLoggerRegistry.get(LicenseInfo.class).getDropboxServicesCount()!=null && 
						WebLoggerRegistry.get(LicenseInfo.class).getDropboxServicesCount()>0 && 
						DropboxPropertiesConfiguration.isPartProgramsSyncEnabled()){
					// Same rule as OneDrive, driven by the Dropbox service count and setting.
					scheduler.scheduleWithFixedDelay(new DropboxPartProgramSync(), 10, 60, TimeUnit.SECONDS);
				}
				
				// Read from weblogger-core.properties and used as both initial delay and period,
				// in minutes.
				int licenseCheckDelay = WebLoggerRegistry
						.get(WebLoggerConfig.class)
						.getConfig("weblogger-core.properties")
						.getInt("licenseExpCheck.delay");
				
				// Only licenses with an expiration date get the periodic checker. Because it runs
				// at a fixed rate, a delay of 60 gives checks at 60, 120, 180 minutes after start.
				if(null!=WebLoggerRegistry.get(LicenseInfo.class).getExpirationDate()){
					scheduler.scheduleAtFixedRate(new LicenseExpirationChecker(this), licenseCheckDelay, licenseCheckDelay, TimeUnit.MINUTES);
				}
				
				// scrittura dello stato iniziale del datalogger su DB
				DeviceStatus deviceStatus = WebLoggerRegistry.get(DeviceStatus.class);
				writer = new DeviceStatusWriter();
				// The initial state is written before the writer is registered as observer, so the
				// database holds a status even if no change ever fires.
				writer.update(deviceStatus, null);
				
				// inizializza il gestore dei cambiamenti di stato
				deviceStatus.addObserver(writer);

				// inizializza lo scanner degli stati di allarme ON/OFF dei device
				int onlineScanDelay = StartDeviceAlarmObservationTask.getInitialDelay();
				// One-shot task; the delay is in minutes.
				scheduler.schedule(new StartDeviceAlarmObservationTask(), onlineScanDelay, TimeUnit.MINUTES);
				slf4jLogger.debug("Schedulazione analisi stato OFFLINE dei devices tra {} minuti", onlineScanDelay);

				// avvia il modulo modbusGW
				boolean modbusGWEnabled = WebLoggerRegistry.get(WebLoggerConfig.class)
						.getConfig("weblogger.properties")
						.getBoolean("modbusGW.enabled", false);
				if (modbusGWEnabled) {
					// modbusGW was built in initWebLoggerComponents. It is started only when
					// modbusGW.enabled is true, which defaults to false.
					modbusGW.start();
				}
				
				if (WebLoggerRegistry.get(LicenseInfo.class).isYammer() && 
						(YammerPropertiesConfiguration.isYammerAlarmServiceEnabled() ||
								YammerPropertiesConfiguration.isYammerMessageServiceEnabled())) {
					// A Yammer start-up failure is logged and does not stop the rest of the
					// WebLogger from starting.
					try{
						slf4jLogger.trace("start Yammer module");
						YammerAlarmObserver alarmObserver = new YammerAlarmObserver();
						WebLoggerRegistry.get(AlarmStatus.class).addObserver(alarmObserver);
						yammerService = new YammerExecutorService();
						yammerService.startService(alarmObserver);
					} catch (Exception e) {					
						slf4jLogger.error("Impossibile avviare il servizio verso Yammer", e);
					}
				}
				
				// tutto OK, è iniziato
				status.setStarted();
				System.out.println("WebLogger avviato");
				slf4jLogger.info("WebLogger avviato");

				//attende (all'infinito) sia richiesta una terminazione
				while(!stopRequested){
					try
					{
						// Polls stopRequested every 500 ms. An interrupt is only logged, so the
						// loop ends only when shutdown sets the flag. After it ends the status
						// becomes STOPPED, which releases the wait at the end of shutdown.
						Thread.sleep(500);
					} catch (InterruptedException e)
					{
						slf4jLogger.warn("Interruzione dello sleep del WebLogger", e);
					}		
				}
				
				// il WebLogger si e' fermato, lo segnala
				status.setStopped();
				System.out.println("Shutdown del WebLogger effettuato con successo");		
				slf4jLogger.info("Shutdown del WebLogger effettuato con successo");
				
			} else {
				// Without a valid license the thread ends at once with status STOPPED, which is
				// the state startManaged requires to start again.
				status.setStopped();
				System.err.println("WebLogger NON avviato perchè la licenza non è valida");		
				slf4jLogger.error("WebLogger NON avviato perchè la licenza non è valida");
			}

		} catch (Exception e)
		{ 
			//non dovrebbe mai accadere: escape su ogni tipo di eccezione
			slf4jLogger.error("Errore fatale durante l'esecuzione del WebLogger. Esecuzione WebLogger interrotta.", e);
			// Any exception from start-up or the wait loop lands here, and shutdown then tears
			// down whatever was started.
			System.err.println("Errore fatale durante l'esecuzione del WebLogger. Esecuzione WebLogger interrotta.");
			e.printStackTrace();
			shutdown();
		}

	}


	/**
	 * Arresta il WebLogger
	 */
	public synchronized void shutdown(){
		// Runs on every call, before the status check, so it runs even when the WebLogger is
		// already stopped or stopping.
		SMFactory.shutdown();
		System.out.println("Richiesto shutdown del WebLogger");
		// synchronized plus the status check make repeat calls no-ops: a later caller sees STOPPED
		// or STOPPING and returns.
		slf4jLogger.info("Richiesto shutdown del WebLogger");
		// Se è già arrestato o in arresto termina
		if(status.getStatus().equals(WebLoggerStatusEnum.STOPPED)){
			System.out.println("WebLogger già arrestato");
			slf4jLogger.info("WebLogger già arrestato");
			return;
		} else if(status.getStatus().equals(WebLoggerStatusEnum.STOPPING)){
			System.out.println("WebLogger già in arresto");
			slf4jLogger.info("WebLogger già arresto");
			return;
		}
		// Stato in fase di arresto
		status.setStopping();
		// The status is STOPPING from here on. Outbound services and SQL loggers are terminated
		// before bridges are unlinked and before the scheduler that runs them is shut down.
		MqttServiceFactory.terminateProcesses();

		HonoServiceFactory.terminateProcesses();

		CumulocityMqttServiceFactory.terminateProcesses();

		IothubServiceFactory.terminateProcesses();

		IotCentralServiceFactory.terminateProcesses();

		AwsServiceFactory.terminateProcesses();

		ThingworxServiceFactory.terminateProcesses();

		VodafoneServiceFactory.terminateProcesses();

		TeamviewerServiceFactory.terminateProcesses();
				
		UrbanaIoTServiceFactory.terminateProcesses();

		MongodbServiceFactory.terminateProcesses();
		
		OpcuaGatewayServiceFactory.terminateProcess();

		SQLLoggerFactory.terminateProcesses();
		
		WebLoggerRegistry.get(BridgeManager.class).unlinkAllLinkedBridges();

		// Uses the pollers created by initWebLoggerComponents.
		PollerFactory.restartPollers(pollerList);

		System.out.println("Pollers Terminati");

		
		// Terminazione dello scheduler
		if(!scheduler.isShutdown()){
			slf4jLogger.debug("Shutdown dello scheduler");
			// shutdownNow interrupts running tasks and drops queued ones; the returned list holds
			// the tasks that never ran.
			List<Runnable> notExecutedTasks = scheduler.shutdownNow();
			slf4jLogger.debug("Esecuzione di {} task cancellata", notExecutedTasks.size());
			
			// attende fino a scheduler terminato
			while(!scheduler.isTerminated()){
				try
				{
					// There is no timeout: shutdown does not continue until every scheduler task
					// has exited, and interrupts are ignored.
					Thread.sleep(200);
				} catch (InterruptedException e)
				{
					// ignora l'eccezione
				}
				
			}
			
		}
		
		if (yammerService != null) {
			yammerService.stopService();
		}
		
		//resetta il writer, se creato
		if (writer != null) {
			// writer exists only if run got past the initial status write.
			writer.reset();
		}

		// spegne il modem eventualmente presente 
		ModemConfigurer.getInstance().stopModem();
			
		slf4jLogger.debug("Shutdown del WebLogger");
		// Set only after the services, scheduler, writer and modem have been stopped, so the run
		// loop cannot report STOPPED while they are still being torn down.
		stopRequested = true;

		// in attesa che sia stoppato
		while(status.getStatus().equals(WebLoggerStatusEnum.STOPPING)){
			try
			{
				// Waits until the run thread leaves its loop and sets STOPPED. Interrupts are
				// swallowed, so this returns only once the status is no longer STOPPING.
				Thread.sleep(200);
			} catch (InterruptedException e)
			{
				// ignora l'eccezione
			}
		}
		
		try {
			// Runs after the status is STOPPED. A failure while saving the timers is only logged
			// and does not prevent the modbusGW stop below.
			WebLoggerRegistry.get(DeviceOnlineChronometerManager.class).stopAndSaveAllTimers();
		} catch (Exception e) {
			slf4jLogger.info(e.getMessage());
		}
		
        // termina il modulo modbusGW
		modbusGW.stop();
	}


	/**
	 * Avvio standalone
	 */
	public static synchronized void startStandalone(Integer stopPort, String stopKey){
		WebLogger webLogger = new WebLogger();
		try {
			// WEBLOGGER_HOME is required; without it the JVM exits with -1 before anything is
			// configured.
			if(StringUtils.isBlank(System.getProperty("WEBLOGGER_HOME"))){
				slf4jLogger.error("Parametro -D{} mancante, impossibile avviare il WebLogger", "WEBLOGGER_HOME");
				System.err.println("Parametro -DWEBLOGGER_HOME mancante, impossibile avviare il WebLogger");
				System.exit(-1);
			}
			System.out.println("Esecuzione standalone del WebLogger");
			slf4jLogger.info("Esecuzione standalone del WebLogger");
			// inizializza il monitor per lo stop
			Monitor stopServer = new Monitor(stopPort, stopKey);
			// si segna in startup
			webLogger.status.setStarting();
			// inizializza le struttura dati
			WebLoggerConfigurer.configureWebLogger();
			// controlla la presenza di una licenza valida
			webLogger.checkLicense();
			// Order matters: configuration first, then the license check, which registers
			// LicenseInfo, then the data buffer and components. All of this happens before the run
			// thread starts, because run uses the scheduler and registry entries they create.
			WebLoggerConfigurer.initDataBuffer();
			// crea i poller e le componenti di base
			webLogger.initWebLoggerComponents();
			// crea un thread con il datalogger
			Thread server = new Thread(webLogger, "WebLogger");
			server.setDaemon(false);
			server.start();
			// avvia il server di stop
			stopServer.setProcess(webLogger);
			Runtime.getRuntime().addShutdownHook(new WebLoggerShutdownHook(webLogger));
			// in attesa della terminazione
			server.join();
			// Reached once run returns. System.exit also runs the shutdown hook registered above.
			System.exit(0);
		} catch (Exception e) {
			slf4jLogger.error("Errore durante l'esecuzione del WebLogger", e);
			System.err.println("Errore durante l'esecuzione del WebLogger");
			e.printStackTrace();
			// Any start-up failure exits the JVM with -1.
			System.exit(-1);
		}		
	}
	
	
	/**
	 * Avvio managed
	 */
	public synchronized void startManaged() throws Exception {
		// Only a STOPPED instance may start; otherwise the call is ignored without error.
		if(!status.getStatus().equals(WebLoggerStatusEnum.STOPPED)){
			System.out.println("Impossibile avviare il WebLogger perchè non in stato di STOP");
			slf4jLogger.info("Impossibile avviare il WebLogger perchè non in stato di STOP");
			return;
		}
		if(StringUtils.isBlank(System.getProperty("WEBLOGGER_HOME"))){
			slf4jLogger.error("Parametro -D{} mancante, impossibile avviare il WebLogger", "WEBLOGGER_HOME");
			System.err.println("Parametro -DWEBLOGGER_HOME mancante, impossibile avviare il WebLogger");
			throw new Exception("Parametro -DWEBLOGGER_HOME mancante, impossibile avviare il WebLogger");
		}
		try {
			slf4jLogger.info("Esecuzione managed del WebLogger");
			status.setStarting();
			checkLicense();
			initWebLoggerComponents();
			// crea un thread con il datalogger			
			System.out.println("Creazione thread principale del WebLogger");
			Thread server = new Thread(this, "WebLogger");
			server.setDaemon(false);
			server.start();
		} catch (Exception e) {
			slf4jLogger.error("Errore durante l'avvio del WebLogger", e);
			System.err.println("Errore durante l'avvio del WebLogger");
			e.printStackTrace();
			// On failure the partly built components are torn down before the exception is
			// rethrown to the caller.
			shutdown();
			throw e;
		}		
	}
	
	public WebLoggerStatus getStatus(){
		return status;
	}
	
	
	private void initWebLoggerComponents() throws Exception {
		
		// Modem, ports and polling configuration are all read from this registered service.
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		
	    // controlla il system name e la versione
	    SystemUtils.checkSystemName();
	    SystemUtils.checkAppVersion();
		
	    //inizializza le modifiche alla versione del WebLogger
	    upgradeVersionOps();

		// controlla se è presente un modem e nel caso fa partire il servizio
		Modem modem = xcfgService.getModem();
		// A modem without a port id is ignored.
		if (modem != null && modem.getPortId() != null) {
			Port port = xcfgService.getPort(modem.getPortId());
			// Only a serial port can host the modem; any other port type aborts initialisation
			// with an exception.
			if (!(port instanceof SerialPort)) {
				throw new IllegalArgumentException("Sono supportati solamente modem seriali");
			}
			SerialPort serialPort = (SerialPort) port;
			ModemConfigurer.getInstance().startModem(serialPort.getPortName(), serialPort.getBaudRate(),
					modem.getManufacturer(), modem.getModel(), modem.getPin(), modem.getSmsc());
		}
		
		// Created here rather than in run because run schedules onto it at once. It is registered
		// so other components get the same pool; 500 is the core thread count.
		scheduler = Executors.newScheduledThreadPool(500);
		WebLoggerRegistry.register(ScheduledExecutorService.class.getName(), scheduler);
						
		// Inizializza il componente per l'aggiornamento del buffer dati
		WebLoggerRegistry.register(new DataBufferUpdater());
		
		// Inizializza alarm manager
		WebLoggerRegistry.register(new AlarmManager());
		
		// Inizializza l'alarm manager per gli allarmi di device
		WebLoggerRegistry.register(new DeviceAlarmManager());
		
		// Inizializza l'event manager
		WebLoggerRegistry.register(new EventManager());
				
		// Inizializza il modulo per la sincronizzazione di dati modbus
		WebLoggerRegistry.register(new ModbusWriteQueue());
		
		// Inizializza il modulo per la sincronizzazione di dati siemens
		WebLoggerRegistry.register(new SiemensWriteQueue());

		// Inizializza il modulo per la sincronizzazione di dati yammer
		// indipendentemente se il servizio sia attivo o no
		WebLoggerRegistry.register(new YammerWriteQueue());
		
		// Inizializza il modulo per la sincronizzazione di dati ethernetip
		WebLoggerRegistry.register(new EthernetipWriteQueue());

		// Inizializza il modulo per la sincronizzazione di dati Siemens S7
		WebLoggerRegistry.register(new S7WriteQueue());
		
		// Inizializza il modulo per la sincronizzazione di dati fanuc
		WebLoggerRegistry.register(new FanucWriteQueue());
		
		// Inizializza il modulo per la sincronizzazione di dati Focas
		WebLoggerRegistry.register(new FocasWriteQueue());

		// Inizializza il modulo per la sincronizzazione di dati pvi
		WebLoggerRegistry.register(new PviWriteQueue());
		
		// Inizializza il modulo per la sincronizzazione di dati dummy
		WebLoggerRegistry.register(new DummyWriteQueue());

		// Inizializza il modulo di scrittura su un controllo Heidenhain
		WebLoggerRegistry.register(new HeidenhainWriteQueue());
		
		// Inizializza il modulo per la sincronizzazione di dati euromap63
		WebLoggerRegistry.register(new Euromap63WriteQueue());

		// Inizializza il modulo per la sincronizzazione di dati opc
		WebLoggerRegistry.register(new OpcWriteQueue());

		// Inizializza il modulo per la sincronizzazione di dati isac
		WebLoggerRegistry.register(new IsacWriteQueue());

		// Inizializza il modulo per la sincronizzazione di dati daqnavi
		WebLoggerRegistry.register(new DaqnaviWriteQueue());

    // Inizializza il modulo per la sincronizzazione di dati opcda
    WebLoggerRegistry.register(new OpcdaWriteQueue());

		// Inizializza il modulo per la sincronizzazione di dati fins
		WebLoggerRegistry.register(new FinsWriteQueue());

		// Inizializza il modulo per la sincronizzazione di dati melsec
		WebLoggerRegistry.register(new MelsecWriteQueue());
		
		// Inizializza il modulo per la sincronizzazione di dati Mitsubishi DNC
		WebLoggerRegistry.register(new MitsubishidncWriteQueue());

		// Inizializza il modulo per la sincronizzazione di dati acousticinsight
		WebLoggerRegistry.register(new AcousticinsightWriteQueue());

		//Inizializza il modulo per la sincronizzazione di dati ngc
		WebLoggerRegistry.register(new NgcWriteQueue());
		
		//Inizializza il modulo per la sincronizzazione di dati nemesis
		WebLoggerRegistry.register(new NemesisWriteQueue());

		//Inizializza il modulo per la sincronizzazione di dati mqtt
		WebLoggerRegistry.register(new MqttWriteQueue());
		
		//Inizializza il modulo per la sincronizzazione di dati codenet
		WebLoggerRegistry.register(new CodenetWriteQueue());

		// Inizializza il modulo per la sincronizzazione di dati comau
		WebLoggerRegistry.register(new ComauWriteQueue());

		//Inizializza il modulo per la sincronizzazione di dati okuma
		WebLoggerRegistry.register(new OkumaWriteQueue());

		//Inizializza il modulo per la sincronizzazione di dati file
		WebLoggerRegistry.register(new FileWriteQueue());

		//Inizializza il modulo per la sincronizzazione di dati DB
		WebLoggerRegistry.register(new DBWriteQueue());

		//Inizializza il modulo per la sincronizzazione di dati DB
		WebLoggerRegistry.register(new NewDBWriteQueue());

		// Inizializza il modulo per la sincronizzazione di dati sermac
		WebLoggerRegistry.register(new SermacWriteQueue());
		
		// Inizializza il modulo per la sincronizzazione di dati lasit
		WebLoggerRegistry.register(new LasitWriteQueue());

		// Inizializza il modulo per la sincronizzazione di dati SLM 500
		WebLoggerRegistry.register(new Slm500WriteQueue());
		
		// Inizializza il modulo per la sincronizzazione dal protocollo Nissei
		WebLoggerRegistry.register(new NisseiWriteQueue());
		
		// Inizializza il modulo per la sincronizzazione dal protocollo Ceia
		WebLoggerRegistry.register(new CeiaWriteQueue());
		
		// Inizializza il modulo per la sincronizzazione dal protocollo RemSoft
		WebLoggerRegistry.register(new RemsoftWriteQueue());
		
		// Inizializza il modulo per la sincronizzazione dal protocollo IRC5
		WebLoggerRegistry.register(new Irc5WriteQueue());
						
		// Inizializza l'utility per Zendesk
		WebLoggerRegistry.register(new ZendeskUtility());
		
		// Inizializza l'utility per UrbanaIoT
		WebLoggerRegistry.register(new UrbanaIoTUtility());
		
		// Inizializza l'utility per Lorawan
		WebLoggerRegistry.register(new LorawanUtility());
		
		//Inizializza il modulo per la sincronizzazione dati NI-DAQmx Device
		WebLoggerRegistry.register(new NidaqmxWriteQueue());
		
	   //Inizializza il modulo per la sincronizzazione dati Idecon
	    WebLoggerRegistry.register(new IdeconWriteQueue());
	    
		// Inizializza il modulo di comunicazione modbusgw
		modbusGW = new ModbusGateway();
		
		// inizializzazione di tutti i polling manager definiti in configurazione
		pollerList = PollerFactory.createPollers();
		// workerList only grows here and is never cleared, so each call appends another full set
		// of workers. The factories in run schedule from this list.
		workerList.addAll(pollerList);
		
		// inizializzazione dei servizi Iothub
		workerList.addAll(IothubServiceFactory.createIothubServices());
		
		// inizializzazione dei servizi MQTT
		workerList.addAll(MqttServiceFactory.createMqttServices());

		// inizializzazione dei servizi Hono
		workerList.addAll(HonoServiceFactory.createHonoServices());
		
		// inizializzazione dei servizi Cumulocity MQTT
		workerList.addAll(CumulocityMqttServiceFactory.createCumulocityMqttServices());
				
		// inizializzazione dei servizi IotCentral
		workerList.addAll(IotCentralServiceFactory.createIotCentralServices());

		// inizializzazione dei servizi Aws
		workerList.addAll(AwsServiceFactory.createAwsServices());
		
		// inizializzazione dei servizi Thingworx
		workerList.addAll(ThingworxServiceFactory.createThingworxServices());

		// inizializzazione dei servizi Vodafone
		workerList.addAll(VodafoneServiceFactory.createVodafoneServices());
		
		//Inizializza il servizio Teamviewer
		workerList.addAll(TeamviewerServiceFactory.createTeamviewerServices());
				
		//Inizializza il servizio UrbanaIot
		workerList.addAll(UrbanaIoTServiceFactory.createUrbanaIoTServices());

		//Inizializza il servizio Mongodb
		workerList.addAll(MongodbServiceFactory.createMongodbServices());

		//Inizializza il servizio OpcuaGateway
		OpcuaGatewayServiceFactory.createOpcuaGatewayService();

		//Inizializza il servizio Zendesk
		ZendeskServiceFactory.createZendeskServices();

		// inizializzazione di tutti i logging manager per il database definiti in configurazione
		List<SqlDirectLogger> sqlLoggers = SQLLoggerFactory.createSqlLoggers();
		// createSqlLoggers may return null; the check avoids a failure in addAll.
		if (sqlLoggers != null) {
			workerList.addAll(sqlLoggers);
		}

		// inizializzazione dello scanner di database di notifiche
		workerList.add(NotificationScannerFactory.createNotificationDBScannerRunnable());
		
	}
	
	/**
	 * Provvede a realizzare le operazioni per la migrazione automatica alla nuova versione
	 * del Weblogger: crea le porte di simulazione e di loopback se mancanti.
	 */
	private void upgradeVersionOps(){

		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		
		boolean simulationPortExists = false;
		boolean loopbackPortExists = false;
		// Two separate scans; one port of each kind is enough to skip creating that kind.
		List<Port> ports = xcfgService.getPorts();
		for (Port p: ports) {
			if (p instanceof Simulation) {
				simulationPortExists = true;
				break;
			}
		}
		
		for (Port p: ports) {
			if (p instanceof Loopback) {
				loopbackPortExists = true;
				break;
			}
		}
		
		// crea una port con i dati di default del simulatore mai cancellabile
		if (!simulationPortExists) {
			Simulation port = new Simulation();
			
			port.setUndeletable(true);
			// Defaults: poll delay 3000, one retry, timeout 3000; the port cannot be deleted and
			// is not hidden.
			port.setPollDelayTime(3000);
			port.setRetries(Byte.valueOf("1"));
			port.setTimeout((short)3000);
			port.setHidden(false);
			port.setPortId(xcfgService.getMaxPortId() + 1);
			xcfgService.addPort(port);
			// Persisted at once, so the new port is saved before any later start-up step runs.
			xcfgService.persist();		
		}
		
		// crea una port con i dati di default del loopback mai cancellabile
		if (!loopbackPortExists) {
			Loopback port = new Loopback();
			
			port.setUndeletable(true);
			port.setPollDelayTime(3000);
			port.setRetries(Byte.valueOf("1"));
			port.setTimeout((short)3000);
			port.setHidden(false);
			// Numbered after the current maximum, so when both ports are missing the loopback
			// follows the simulation port. For example, a max id of 7 gives simulation 8 and
			// loopback 9.
			port.setPortId(xcfgService.getMaxPortId() + 1);
			xcfgService.addPort(port);
			xcfgService.persist();				
		}
		
	}
	
	/**
	 * Loads the license into the registry and sets validLicense. License exceptions are absorbed
	 * here; any other exception reaches the caller.
	 */
	private void checkLicense() {
		slf4jLogger.info("Check iniziale della licenza");
		try {
			// LicenseInfo is registered before validity is checked, so it stays in the registry
			// even when the check then fails. run later reads its service counts and expiration
			// date.
			WebLoggerRegistry.register(LicenseManager.parseLicense(LicenseManager.getLicensePath()));
			LicenseManager.checkValidLicense(LicenseManager.getLicensePath());
			// Reached only if both parsing and the check succeed. Every caught case leaves
			// validLicense false, and start-up goes on until run refuses to start.
			validLicense = true;
			slf4jLogger.info("Licenza valida");		
		} catch (LicenseExpiredException e){
			slf4jLogger.error("La licenza è scaduta, il datalogger non sarà attivato", e);
			// Only expiry raises a system alarm (code 3); an invalid or missing license is just
			// logged.
			SysAlarmUtils.insertAlarm((short) 3, SysAlarmCodes.getDescMessage((short) 3), true);
		} catch (InvalidLicenseException e) {
			slf4jLogger.error("La licenza non è valida, il datalogger non sarà attivato", e);
		} catch (NoLicensePresentException e) {
			slf4jLogger.error("La licenza non è presente, il datalogger non sarà attivato");
		}
	}

}

package com.dranomex.weblogger.web.client.wlintegration;

import com.dranomex.weblogger.constants.SpykeEventOpCodes;
import com.dranomex.weblogger.dao.SpykeEventAuditDAO;

import java.util.Date;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * Facade over WebLoggerSyncController. The async variants run on a Spring executor and only log
 * failures, while the sync variants propagate them.
 */
@Component
public class WebLoggerController {

	private static final Logger logger = LoggerFactory.getLogger(WebLoggerController.class);
	
	@Autowired
	private WebLoggerSyncController wlCtl;
	
	/**
	 * Avvio asincrono del WebLogger
	 * 
	 * @param reloadConfig <code>true</code> se si vuole riconfigurare il WebLogger
	 */
	@Async
	public void asyncStartWeblogger(boolean reloadConfig) {
		logger.debug("Avvio asincrono del WebLogger");
		// An @Async void method has no caller to receive an exception, so everything thrown is
		// logged here instead.
		try {
			wlCtl.internalStart(reloadConfig);
		} catch (Throwable t) {
			logger.error("Errore durante l'avvio del WebLogger", t);
		}
	}
	
	/**
	 * Avvio sincrono del WebLogger
	 * 
	 * @param reloadConfig <code>true</code> se si vuole riconfigurare il WebLogger
	 * @throws Exception eventuali errori
	 */
	public void startWeblogger(boolean reloadConfig) throws Exception {
		logger.debug("Avvio sincrono del WebLogger");
		wlCtl.startWeblogger(reloadConfig);
	}
	
	/**
	 * Restart asincrono del WebLogger
	 */
	@Async
	public void asyncRestartWeblogger() {
		logger.debug("Restart asincrono del WebLogger");
		try {
			wlCtl.internalRestart();
		} catch (Throwable t) {
			logger.error("Errore durante il riavvio del WebLogger", t);
		}
	}
	
	/**
	 * Shutdown sincrono del WebLogger
	 * 
	 * @throws Exception eventuali errori
	 */
	public void shutdownWeblogger() throws Exception {
		logger.debug("Shutdown sincrono del WebLogger");
		wlCtl.shutdownWeblogger();
	}
	
	/**
	 * Shutdown asincrono del WebLogger
	 */
	@Async
	public void asyncShutdownWeblogger() {
		logger.debug("Shutdown asincrono del WebLogger");
		try {
			wlCtl.internalShutdown();
		} catch (Throwable t) {
			logger.error("Errore durante lo shutdown del WebLogger", t);
		}
	}
	
	/**
	 * Restart sincrono del WebLogger
	 * 
	 * @throws Exception eventuali errori
	 */
	public void restartWeblogger() throws Exception {
		logger.debug("Restart sincrono del WebLogger");
		wlCtl.restartWeblogger();
	}
	
	/**
	 * Restart sincrono del Weblogger con la possibilita' di non modificare la configurazione
	 * 
	 * @param reloadConfig <code>true</code> se si vuole riconfigurare il WebLogger
	 * @throws Exception eventuali errori
	 */
	public void restartWeblogger(boolean reloadConfig) throws Exception {
		// Goes straight to the sync controller without logging. With reloadConfig false, the
		// restart keeps the current configuration.
		wlCtl.shutdownWeblogger();
		wlCtl.startWeblogger(reloadConfig);
	}
	
	/**
	 * Recupero dello stato del back-end
	 * 
	 * @return lo stato del back-end
	 */
	public BackEndStatusEnum getBackEndStatus() {
		return wlCtl.getBackEndStatus();
	}

	@PreDestroy
	public void onDestroy() {
		logger.debug("onDestroy");
		// If event 2 were not written before shutdown, the next first start would find the latest
		// startup event newer than the latest shutdown event and raise an irregular-shutdown
		// alarm.
		try {
			/*
			 * Alla distruzione del bean bisogna prima registrare l'evento di spegnimento
			 * e successivamente spegnere il WebLogger.
			 */
			SpykeEventAuditDAO.insertEvent(SpykeEventOpCodes.MAXBOX_SHUTDOWN, new Date());
			shutdownWeblogger();
		} catch (Exception e) {
			// Errors are logged and not rethrown, so bean destruction continues.
			logger.error("Errore durante lo shutdown del weblogger", e);
		}
	}
}

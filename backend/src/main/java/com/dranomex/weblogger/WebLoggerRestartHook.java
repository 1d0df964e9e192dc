/*
 * Restarts the WebLogger on its own thread. run keeps the observers of the current status, shuts
 * the instance down, detaches those observers, and then calls internalStart with configuration
 * reload. internalStart proceeds only when the status is STOPPED: it rebuilds the configuration,
 * registers a fresh WebLogger, and reattaches the kept observers before starting it.
 */
package com.dranomex.weblogger;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;

import java.util.List;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe con il compito di riavviare il WebLogger.
 */
public class WebLoggerRestartHook extends Thread {

	private static final Logger logger = LoggerFactory.getLogger(WebLoggerRestartHook.class);

	private WebLogger webLoggerInstance;
	/**
	 * Set only by run; internalStart iterates over it, so it relies on run having filled it first.
	 */
	private List<Observer> webloggerObservers;

	/**
	 * @param webLoggerInstance
	 *            l'istanza del WebLogger.
	 */
	public WebLoggerRestartHook(final WebLogger webLoggerInstance) {
		this.webLoggerInstance = webLoggerInstance;
	}

	/**
	 * Costruttore che usa l'istanza del WebLogger registrata nel
	 * {@link WebLoggerRegistry}.
	 */
	public WebLoggerRestartHook() {

		webLoggerInstance = WebLoggerRegistry.get(WebLogger.class);
	}

	@Override
	public void run() {

		System.out.println("Pervenuta richiesta di riavvio VM");
		logger.info("Pervenuta richiesta di riavvio VM");
		webloggerObservers = webLoggerInstance.getStatus().getObservers();
		webLoggerInstance.shutdown();
		webLoggerInstance.getStatus().deleteObservers();

		try {
			internalStart(true);
		} catch (final Exception e) {
			// Failures are only logged; the thread then ends without any further restart attempt.
			logger.error(e.getMessage());
			e.printStackTrace();
		}
	}

	void internalStart(final boolean reloadConfig) throws Exception {
		final WebLoggerStatusEnum status = webLoggerInstance.getStatus().getStatus();
		logger.debug("Richiamato internalStart con stato attuale del WebLogger {}", status);
		// If shutdown did not leave the instance STOPPED, nothing is restarted and the method
		// returns quietly.
		if (!status.equals(WebLoggerStatusEnum.STOPPED)) {
			logger.debug("WebLogger già in esecuzione");
			return;
		}
		if (reloadConfig) {
			WebLoggerConfigurer.configureWebLogger();
		}
		webLoggerInstance = new WebLogger();
		WebLoggerRegistry.register(WebLogger.class.getName(), webLoggerInstance);

		for (final Observer o : webloggerObservers) {
			webLoggerInstance.getStatus().addObserver(o);
		}
		webLoggerInstance.startManaged();
	}

}

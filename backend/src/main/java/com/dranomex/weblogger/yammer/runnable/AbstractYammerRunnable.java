package com.dranomex.weblogger.yammer.runnable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * La classe astratta {@link AbstractYammerRunnable} implementa una generica entità eseguibile (Runnable) associata ad 
 * un thread, necessaria per l'esecuzione di operazioni in background. I thread creati a partire da tale classe vengono utilizzati 
 * dal Weblogger per il processamento e l'invio dei dati (relativi ad allarmi e a messaggi) al servizio Yammer 
 * (vedi {@link YammerAlarmSender} e {@link YammerPostPoller}).
 *
 */
public abstract class AbstractYammerRunnable extends Thread implements Runnable {
	
	private final static Logger logger = LoggerFactory.getLogger(AbstractYammerRunnable.class);	

	/**
	 * Each subclass must supply its own background loop. Instances are Threads, so the loop runs
	 * when start() is called.
	 */
	@Override
	/**
	 * 
	 * Il metodo override effettua la definizione del comportamento da eseguire in una generica operazione di "background 
	 * processing" implementata, nella funzione, da un thread derivante da questa classe astratta. L'operazione di background
	 * consiste nella gestione dell'invio dei messaggi al servizio Yammer e dell'aggiornamento delle variabili relative al servizio 
	 * stesso esposte su Weblogger.
	 * 
	 */
	public abstract void run();
}

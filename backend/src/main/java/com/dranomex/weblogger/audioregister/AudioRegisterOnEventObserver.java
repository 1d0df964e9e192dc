/*
 * Creating an instance registers it as an observer of the shared EventStatus as a side effect of
 * construction. Its update method has an empty body, so notifications have no effect.
 */
package com.dranomex.weblogger.audioregister;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.status.EventStatus;

import java.util.Observable;
import java.util.Observer;

/**
 * Si registra come observer dell'EventStatus.
 *
 */
public class AudioRegisterOnEventObserver implements Observer {

	private int eventId;
	
	public AudioRegisterOnEventObserver(int pEventId) {
		eventId = pEventId;
		
		WebLoggerRegistry.get(EventStatus.class).addObserver(this);
	}
	
	@Override
	public void update(Observable o, Object arg) {
	}

	
}

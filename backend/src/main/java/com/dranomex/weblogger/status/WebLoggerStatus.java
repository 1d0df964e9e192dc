package com.dranomex.weblogger.status;

import com.dranomex.weblogger.WebLoggerStatusEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Classe per lo stato della weblogger (fatto a seconda della necessità dell'acquisizione dati)
 *
 */
public class WebLoggerStatus extends Observable {
	
	/**
	 * Volatile, so threads reading getStatus see the latest value without locking.
	 */
	private volatile WebLoggerStatusEnum status;
	
	private List<Observer> observerList;
	
	/**
	 * Costruttore 
	 */
	public WebLoggerStatus() {
		status = WebLoggerStatusEnum.STOPPED;
	}

	/**
	 * Stato della weblogger (fatto a seconda della necessità dell'acquisizione dati).
	 */
	public WebLoggerStatusEnum getStatus() {
		return status;
	}

	
	public void setStopped(){
		setStatus( WebLoggerStatusEnum.STOPPED );
	}
	
	public void setStopping(){
		setStatus( WebLoggerStatusEnum.STOPPING );
	}
	
	public void setStarted() {
		setStatus(WebLoggerStatusEnum.STARTED);
	}
	
	public void setStarting() {
		setStatus(WebLoggerStatusEnum.STARTING );
	}
	
	/**
	 * Observers are notified on every call, even when the status is unchanged.
	 */
	private void setStatus(WebLoggerStatusEnum status){
		this.status = status;
		setChanged();
		notifyObservers();
	}
			/* (non-Javadoc)
			 * @see java.util.Observable#addObserver(java.util.Observer)
			 */
			@Override
			public synchronized void addObserver(Observer o) {
				// Observable does not expose its observers, so this class keeps its own list. The
				// list stays null until the first add.
				super.addObserver(o);
				if( observerList == null )
					observerList = new ArrayList<Observer>();
				observerList.add(o);
			}

			/**
			 * Ritorna la lista degli observer associati.
			 * @return lista degli observer, null se nessuno è stato aggiunto
			 */
	public List<Observer> getObservers(){
		return observerList;
	}

	@Override
	public String toString() {
		return "WebLoggerStatus [status=" + status + "]";
	}
	
	
}

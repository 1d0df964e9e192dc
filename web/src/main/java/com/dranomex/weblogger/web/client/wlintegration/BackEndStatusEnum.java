package com.dranomex.weblogger.web.client.wlintegration;

/**
 * Codes 0 to 4. RECONFIGURING has no WebLogger status counterpart and is set only when a start
 * reloads the configuration.
 */
public enum BackEndStatusEnum {

	/**
	 * Stato in cui il backend e' fermo
	 */
	STOPPED(0),
	
	/**
	 * Stato in cui il backend e' nella funzione di avvio.
	 */
	STARTING(1),
	
	/**
	 * Stato in cui il backend e' avviato.
	 */
	STARTED(2),
	
	/**
	 * Stato in cui il backend e' nella funzione di spegnimento.
	 */
	STOPPING(3),
	
	/**
	 * Stato in cui il backend e' 'spento' ma sta rileggendo i file di configurazione dal file system.
	 */
	RECONFIGURING(4);
	
	private final int code;
	
	BackEndStatusEnum(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}
}

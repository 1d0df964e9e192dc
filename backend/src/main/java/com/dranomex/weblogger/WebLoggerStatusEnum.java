package com.dranomex.weblogger;

/**
 * Enumeration che definisce i valori utilizzabili per definire lo stato del
 * WebLogger.
 */
public enum WebLoggerStatusEnum {
	/**
	 * WebLogger stoppato.
	 */
	STOPPED(0),

	/**
	 * WebLogger in fase di avvio.
	 */
	STARTING(1),

	/**
	 * WebLogger avviato.
	 */
	STARTED(2),

	/**
	 * WebLogger in fase di arresto.
	 */
	STOPPING(3);

	/**
	 * The code is set explicitly, so reordering the constants leaves getCode values 0–3 unchanged.
	 */
	private final int code;

	private WebLoggerStatusEnum(final int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}

package com.dranomex.weblogger.xml.exception;

/**
 * Eccezione lanciata in caso di configurazione xml non coerente con gli altri
 * elementi di configurazione.
 */
public class InvalidXmlConfigException extends RuntimeException {

	/**
	 * Unchecked, so constructors such as ModbusGWMappingDAO's can declare it without forcing
	 * callers to catch it.
	 */
	public InvalidXmlConfigException() {
		super();
	}

	public InvalidXmlConfigException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidXmlConfigException(String message) {
		super(message);
	}

	public InvalidXmlConfigException(Throwable cause) {
		super(cause);
	}
   
}

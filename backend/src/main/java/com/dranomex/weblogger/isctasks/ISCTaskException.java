package com.dranomex.weblogger.isctasks;

/**
 * Generic task exception.
 */
public class ISCTaskException extends Exception {
	
	/**
	 * Thrown from execute. run sets ERROR and the task keeps its schedule.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Default constructor.
	 */
	public ISCTaskException() {
		
		
	}
	/**
	 * Class constructor.
	 * @param message exception message.
	 */
	public ISCTaskException(String message) {
	
		super(message);
	}
	/**
	 * Class constructor.
	 * @param message exception message.
	 * @param cause source throwable.
	 */
	public ISCTaskException(String message, Throwable cause)
	{
		super(message, cause);
	}
	
	
}

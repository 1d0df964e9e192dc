package com.dranomex.weblogger.isctasks;

/**
 * Generic scheduled task routine initialization exception.
 */
public class ISCTaskInitException extends Exception {
	
	/**
	 * Thrown from onStart or initialize. run sets ERROR, and the next run retries, including
	 * onStart if it never completed.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Default constructor.
	 */
	public ISCTaskInitException() {
		
		
	}
	/**
	 * Class constructor.
	 * @param message exception message.
	 */
	public ISCTaskInitException(String message) {
	
		super(message);
	}
	/**
	 * Class constructor.
	 * @param message exception message.
	 * @param cause source throwable.
	 */
	public ISCTaskInitException(String message, Throwable cause)
	{
		super(message, cause);
	}
	
	
}

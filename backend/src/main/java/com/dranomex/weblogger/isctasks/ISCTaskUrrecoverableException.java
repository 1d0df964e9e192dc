package com.dranomex.weblogger.isctasks;

/**
 * Exception used to indicate an unrecoverable task error.
 *
 */
public class ISCTaskUrrecoverableException extends Exception {

	/**
	 * Thrown from onStart or initialize. run sets FATAL_ERROR, then cleans and disposes the task.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Default constructor.
	 */
	public ISCTaskUrrecoverableException() {
		
		
	}
	/**
	 * Class constructor.
	 * @param message exception message.
	 */
	public ISCTaskUrrecoverableException(String message) {
	
		super(message);
	}
	/**
	 * Class constructor.
	 * @param message exception message.
	 * @param cause source throwable.
	 */
	public ISCTaskUrrecoverableException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

/*
 * Immutable status record: all three fields are final and set once by a constructor.
 */
package com.dranomex.weblogger.statusappender;

/**
 * State of a service as kept by StatusAppender: up or not, a message to show and an optional
 * attached object.
 */
public class ServiceStatus {
	
	private final boolean status;
	
	private final String message;
	
	private final Object object;
	
	/**
	 * Short form for statuses without an attached object; getObject then returns null.
	 */
	public ServiceStatus(boolean status, String message) {
		this(status, message, null);
	}
	
	public ServiceStatus(boolean status, String message, Object object) {
		this.status = status;
		this.message = message;
		this.object = object;
	}
	
	public boolean isStatus() {
		return status;
	}
	
	public String getMessage() {
		return message;
	}
	
	public Object getObject() {
		return object;
	}

}

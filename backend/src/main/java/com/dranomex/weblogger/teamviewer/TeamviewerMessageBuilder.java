package com.dranomex.weblogger.teamviewer;

import com.dranomex.weblogger.services.teamviewer.TeamviewerMsgBean;
import java.util.Date;

/**
 * Builder class of the {@link TeamviewerMsgBean}. 
 * 
 */
public class TeamviewerMessageBuilder {
	
	/** Id of the Teamviewer service */
	private Integer serviceId;
	
	/** Topic of the message to be used for match with receivers message listening */
	private String topic;
	
	/** Message content */
    private String message = "";
    
    /** Creation date (default: now) */
    private Date creationDate = new Date();
    
    /** Flag to manage both standard messages and system commands broadcast from server to receivers */
    private boolean isCommand = false;
	
	/**
	 * Private constructor
	 */
	private TeamviewerMessageBuilder() {}
	
	/**
	 * Static call to new instance of builder
	 * @return The builder created
	 */
	public static TeamviewerMessageBuilder builder() {
		// Each call gives a fresh builder with the defaults: empty message, creation date set to
		// now, not a command.
		return new TeamviewerMessageBuilder();
	}

	/**
	 * Setter of service id to message
	 * @param serviceId The service id to set
	 * @return The builder
	 */
	public TeamviewerMessageBuilder setServiceId(int serviceId) {
		this.serviceId = serviceId;
		return this;
	}

	/**
	 * Setter of topic to message
	 * @param topic The topic to set
	 * @return The builder
	 */
	public TeamviewerMessageBuilder setTopic(String topic) {
		this.topic = topic;
		return this;
	}

	/**
	 * Setter of message content
	 * @param message The content to set
	 * @return The builder
	 */
	public TeamviewerMessageBuilder setMessage(String message) {
		this.message = message;
		return this;
	}

	/**
	 * Setter of creation date to message
	 * @param creationDate The creation date to set
	 * @return The builder
	 */
	public TeamviewerMessageBuilder setCreationDate(Date creationDate) {
		// The creation date defaults to when the builder was created, not when build() runs. A
		// null passed here is kept as is.
		this.creationDate = creationDate;
		return this;
	}

	/**
	 * Setter of isCommand flag to message
	 * @param isCommand The isCommand flag to set
	 * @return The builder
	 */
	public TeamviewerMessageBuilder setIsCommand(boolean isCommand) {
		this.isCommand = isCommand;
		return this;
	}
    
	/**
	 * Build the message to get
	 * @return the message bean
	 * @throws Exception when service id or topic are missing
	 */
	public TeamviewerMsgBean build() throws Exception {
		// serviceId is an Integer so that null can mean "never set". Only service id and topic are
		// required; message and creation date fall back to their defaults.
		if(this.serviceId == null || this.topic == null) throw new Exception("Essential info for creating teamviewer message missing");
		else return new TeamviewerMsgBean(this.serviceId.intValue(), this.topic, this.message, this.creationDate, this.isCommand);
	}
		
}

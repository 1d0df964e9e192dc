/*
 * Assembles a TeamviewerMsgBean through chained setters that each return the builder, and only
 * builder() can create one. build needs a service id and a topic and throws otherwise. The message
 * defaults to empty, the creation date to when the builder was made, and the command flag to
 * false.
 */
package com.dranomex.weblogger.services.teamviewer;

import java.util.Date;

public class TeamviewerMessageBuilder {
	
	/**
	 * Boxed so null marks a service id that was never set.
	 */
	private Integer serviceId;
	private String topic;
	private String message = "";
	private Date creationDate = new Date();
	private boolean isCommand = false;
	
	private TeamviewerMessageBuilder() {
		
	}
	public static TeamviewerMessageBuilder builder() {
		return new TeamviewerMessageBuilder();
	}
	public TeamviewerMessageBuilder setServiceId(int serviceId) {
		this.serviceId = serviceId;
		return this;
	}
	public TeamviewerMessageBuilder setTopic(String topic) {
		this.topic = topic;
		return this;
	}
	
	public TeamviewerMessageBuilder setMessage(String message) {
		this.message = message;
		return this;
	}
	
	public TeamviewerMessageBuilder setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
		return this;
	}
	
	public TeamviewerMessageBuilder setIsCommand(boolean isCommand) {
		this.isCommand = isCommand;
		return this;
	}
	
	public TeamviewerMsgBean build() throws Exception {
		if (serviceId!=null && topic!=null) {
			return new TeamviewerMsgBean(serviceId, topic, message, creationDate, isCommand);
		}
		else
			throw new Exception ("Essential info for creating teamviewer message missing");
	}
}

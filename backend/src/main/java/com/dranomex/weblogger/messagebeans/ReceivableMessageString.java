/*
 * Incoming request that names its target devices by string alias instead of numeric id; the other
 * request fields are inherited from ReceivableMessage and filled either by parsing JSON or by the
 * explicit constructors.
 */
package com.dranomex.weblogger.messagebeans;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

public class ReceivableMessageString extends ReceivableMessage {
	
	private List<String> devAliases;

	/**
	 * Gson parses into a temporary instance and each field is copied onto this one, because a
	 * constructor cannot replace itself. Gson does not call this constructor, so there is no
	 * recursion. Malformed JSON ends in JsonSyntaxException.
	 */
	public ReceivableMessageString(String json) throws JsonSyntaxException {
		Gson jsonizer = new Gson();
        ReceivableMessageString message = jsonizer.fromJson(json, ReceivableMessageString.class);
        this.component = message.getComponent();
        this.operation = message.getOperation();
        this.devAliases = message.getDevAliases();
        this.varId = message.getVarId();
        this.startEventId = message.getStartEventId();
        this.endEventId = message.getEndEventId();
        this.startTime = message.getStartTime();
        this.endTime = message.getEndTime();
        this.value = message.getValue();
        this.partProgram = message.getPartProgram();
	}
	
	/**
	 * Same as the next overload except that partProgram stays unset.
	 */
	public ReceivableMessageString(Components component,
			Operations operation, List<String> devAliases, List<Integer> varId,
			Long startEventId, Long endEventId, Long startTime, Long endTime, 
			String value) {
		super();
		this.component = component;
		this.operation = operation;
		this.devAliases = devAliases;
		this.varId = varId;
		this.startEventId = startEventId;
		this.endEventId = endEventId;
		this.startTime = startTime;
		this.endTime = endTime;
		this.value = value;
	}

	public ReceivableMessageString(Components component,
			Operations operation, List<String> devAliases, List<Integer> varId,
			Long startEventId, Long endEventId, Long startTime, Long endTime, 
			String value, PartProgram partprogram) {
		super();
		this.component = component;
		this.operation = operation;
		this.devAliases = devAliases;
		this.varId = varId;
		this.startEventId = startEventId;
		this.endEventId = endEventId;
		this.startTime = startTime;
		this.endTime = endTime;
		this.value = value;
		this.partProgram = partprogram;
	}

	public List<String> getDevAliases() {
		return devAliases;
	}

	public void setDevAliases(List<String> devAliases) {
		this.devAliases = devAliases;
	}

	@Override
	public String toJson() {
		Gson jsonizer = new Gson();
        return jsonizer.toJson(this);
	}

	@Override
	public ReceivableMessage parseMessageFromJson(String json) {
		Gson jsonizer = new Gson();
        return jsonizer.fromJson(json, ReceivableMessageString.class);
	}
}

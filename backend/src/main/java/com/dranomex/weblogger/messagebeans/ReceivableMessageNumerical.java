/*
 * Incoming request that names its target devices by integer id; the other request fields
 * (component, operation, variable ids, event id and time ranges, value, part program) are
 * inherited from ReceivableMessage and filled either by parsing JSON or by the explicit
 * constructors.
 */
package com.dranomex.weblogger.messagebeans;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

public class ReceivableMessageNumerical extends ReceivableMessage {
	
	private List<Integer> devId;

	/**
	 * A constructor cannot replace itself, so Gson parses into a temporary instance and each field
	 * is copied onto this one. Gson never calls a constructor that takes arguments, so this does
	 * not recurse. Malformed JSON ends in JsonSyntaxException.
	 */
	public ReceivableMessageNumerical(String json) throws JsonSyntaxException {
		Gson jsonizer = new Gson();
        ReceivableMessageNumerical message = jsonizer.fromJson(json, ReceivableMessageNumerical.class);
        this.component = message.getComponent();
        this.operation = message.getOperation();
        this.devId = message.getDevId();
        this.varId = message.getVarId();
        this.startEventId = message.getStartEventId();
        this.endEventId = message.getEndEventId();
        this.startTime = message.getStartTime();
        this.endTime = message.getEndTime();
        this.value = message.getValue();
        this.partProgram = message.getPartProgram();
	}
	
	/**
	 * This overload leaves partProgram unset; use the next one to supply it.
	 */
	public ReceivableMessageNumerical(Components component,
			Operations operation, List<Integer> devId, List<Integer> varId,
			Long startEventId, Long endEventId, Long startTime, Long endTime,
			String value) {
		super();
		this.component = component;
		this.operation = operation;
		this.devId = devId;
		this.varId = varId;
		this.startEventId = startEventId;
		this.endEventId = endEventId;
		this.startTime = startTime;
		this.endTime = endTime;
		this.value = value;
	}

	public ReceivableMessageNumerical(Components component,
			Operations operation, List<Integer> devId, List<Integer> varId,
			Long startEventId, Long endEventId, Long startTime, Long endTime,
			String value, PartProgram partProgram) {
		super();
		this.component = component;
		this.operation = operation;
		this.devId = devId;
		this.varId = varId;
		this.startEventId = startEventId;
		this.endEventId = endEventId;
		this.startTime = startTime;
		this.endTime = endTime;
		this.value = value;
		this.partProgram = partProgram;
	}

	public List<Integer> getDevId() {
		return devId;
	}

	public void setDevId(List<Integer> devId) {
		this.devId = devId;
	}

	@Override
	public String toJson() {
		Gson jsonizer = new Gson();
        return jsonizer.toJson(this);
	}

	@Override
	public ReceivableMessage parseMessageFromJson(String json) {
		Gson jsonizer = new Gson();
        return jsonizer.fromJson(json, ReceivableMessageNumerical.class);
	}
}

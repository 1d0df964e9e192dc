/*
 * Stand-in for the maker's remote-communication library (com.dranomex.remotecomm, not available):
 * state of one scheduled service task.
 */

package com.dranomex.remotecomm.mqtt.payloads.beans;

import java.util.Map;

public class ServiceInfoV1 implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private int taskId;
	private String serviceType;
	private String status;
	private long lastRun;
	private long lastRunningTime;
	private long frequencyMillis;
	private long startTime;
	private Map<String, Object> attributes;

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getLastRun() {
		return lastRun;
	}

	public void setLastRun(long lastRun) {
		this.lastRun = lastRun;
	}

	public long getLastRunningTime() {
		return lastRunningTime;
	}

	public void setLastRunningTime(long lastRunningTime) {
		this.lastRunningTime = lastRunningTime;
	}

	public long getFrequencyMillis() {
		return frequencyMillis;
	}

	public void setFrequencyMillis(long frequencyMillis) {
		this.frequencyMillis = frequencyMillis;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	public void setAttributes(Map<String, Object> attributes) {
		this.attributes = attributes;
	}

}

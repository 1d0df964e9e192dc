/*
 * Holds extra per-service sending and telemetry options layered on ServiceConfiguration: a
 * sampling number, flags for saving data, telemetry kinds, streaming-only, alias inclusion and
 * gzip of payloads and commands, a full-send period count, a message queue size, an optional
 * access account name and an instance name. It is a plain mutable holder: every option has a
 * getter and setter, and no setter checks ranges or nulls. Subclasses choose which parent
 * constructor runs, and these field defaults then apply on top.
 */
package com.dranomex.weblogger.serviceconfig;

import java.util.UUID;

public abstract class AdvancedServiceConfiguration extends ServiceConfiguration {

	/**
	 * Field initializers run after the superclass constructor returns, so these defaults hold for
	 * objects built through either constructor.
	 */
	private int samplingNumber = 1;
	private boolean saveData = false;
	private boolean saverTelemetry = false;
	private boolean completeTelemetry = false;
	private boolean jtsTelemetry = false;
	private boolean onlyStreaming = false;
	private boolean includeAlias = false;
	private boolean gzipPayload = false;
	private boolean gzipCommands = false;
	/**
	 * The default is 10. Like the other int options, any value, including zero or negatives, is
	 * stored unchanged.
	 */
	private int periodsForFullSend = 10;
	/**
	 * The default is 100. There is no lower bound, so zero or a negative value passes through to
	 * whatever reads it.
	 */
	private int messageinqueue = 100;

	public int getMessageinqueue() {
		return messageinqueue;
	}

	public void setMessageinqueue(int messageinqueue) {
		this.messageinqueue = messageinqueue;
	}

	/*
	 * Se wallixAccount==null vuol dire che l'accesso al dispositivo è standard
	 * Altrimenti vuol dire che l'accesso al dispositivo passa da Wallix e il valore wallixAccount identifica il nome dell'account Wallix 
	 * da utilizzare per ottenere le credenziali di accesso
	 */
	protected String wallixAccount =null;
	/**
	 * Has no default and stays null until setServiceInstanceName is called.
	 */
	private String serviceInstanceName;

	/**
	 * Through this path only the integer id is set; the parent leaves the service UUID null.
	 */
	public AdvancedServiceConfiguration(int serviceId, ServiceType serviceType) {
		super(serviceId, serviceType);
	}
	/**
	 * Through this path only the UUID is set; the parent leaves the integer service id at 0.
	 */
	public AdvancedServiceConfiguration(UUID serviceUUID, ServiceType serviceType) {
		super(serviceUUID, serviceType);
	}

	public int getSamplingNumber() {
		return samplingNumber;
	}

	public void setSamplingNumber(int samplingNumber) {
		this.samplingNumber = samplingNumber;
	}

	public boolean isSaverTelemetry() {
		return saverTelemetry;
	}

	public void setSaverTelemetry(boolean saverTelemetry) {
		this.saverTelemetry = saverTelemetry;
	}

	public boolean isCompleteTelemetry() {
		return completeTelemetry;
	}

	public void setCompleteTelemetry(boolean completeTelemetry) {
		this.completeTelemetry = completeTelemetry;
	}

	public boolean isJtsTelemetry() {
		return jtsTelemetry;
	}

	public void setJtsTelemetry(boolean jtsTelemetry) {
		this.jtsTelemetry = jtsTelemetry;
	}

	public boolean isOnlyStreaming() {
		return onlyStreaming;
	}

	public void setOnlyStreaming(boolean onlyStreaming) {
		this.onlyStreaming = onlyStreaming;
	}

	public boolean isIncludeAlias() {
		return includeAlias;
	}

	public void setIncludeAlias(boolean includeAlias) {
		this.includeAlias = includeAlias;
	}

	public int getPeriodsForFullSend() {
		return periodsForFullSend;
	}

	public void setPeriodsForFullSend(int periodsForFullSend) {
		this.periodsForFullSend = periodsForFullSend;
	}

	public boolean isGzipPayload() {
		return gzipPayload;
	}

	public void setGzipPayload(boolean gzipPayload) {
		this.gzipPayload = gzipPayload;
	}

	public boolean isGzipCommands() {
		return gzipCommands;
	}

	public void setGzipCommands(boolean gzipCommands) {
		this.gzipCommands = gzipCommands;
	}

	public String getServiceInstanceName() {
		return serviceInstanceName;
	}

	public void setServiceInstanceName(String serviceInstanceName) {
		this.serviceInstanceName = serviceInstanceName;
	}

	public String getWallixAccount() {
		return wallixAccount;
	}

	/**
	 * Passing null puts the configuration back in its initial state for device access.
	 */
	public void setWallixAccount(String wallixAccount) {
		this.wallixAccount = wallixAccount;
	}

	public boolean isSaveData() {
		return saveData;
	}

	public void setSaveData(boolean saveData) {
		this.saveData = saveData;
	}
}

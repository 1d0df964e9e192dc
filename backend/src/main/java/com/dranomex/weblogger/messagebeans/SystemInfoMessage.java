/*
 * A plain reply bean. The no-argument constructor only runs the ASendableMessage constructor, the
 * four strings stay null until their setters run, and nothing here checks or derives a value, so
 * the sender must fill every field itself.
 */
package com.dranomex.weblogger.messagebeans;

/**
 * Outgoing reply to an INFO request: system name (uuid), plant name, hardware model and web
 * application version.
 */
public class SystemInfoMessage extends ASendableMessage {

	private String uuid;
	private String name;
	private String hwModel;
	private String webAppVersion;

	public SystemInfoMessage() {
		super();
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHwModel() {
		return hwModel;
	}

	public void setHwModel(String hwModel) {
		this.hwModel = hwModel;
	}

	public String getWebAppVersion() {
		return webAppVersion;
	}

	public void setWebAppVersion(String webAppVersion) {
		this.webAppVersion = webAppVersion;
	}
}

/*
 * Mutable row of the variable grid: device id, variable name and global id are fixed at
 * construction, while description, namespace index, identifier type, identifier and rights can be
 * changed through setters. OpcuaGroupsModel keys rows by the global id, and OpcuaComparator and
 * the group-close rule use the device id.
 */
package com.dranomex.weblogger.web.client.controller.config.ocpuaGW;

/** Variable data displayed by variable table. */
public class OpcuaGridRowModel {

	private final String deviceId;
	private final String variableName;
	/**
	 * Used as the lookup key in OpcuaGroupsModel, so of two rows with the same value only the
	 * later one is retrievable by id.
	 */
	private final String globaId;
	private String description;
	private int namespaceIndex;
	private String identifierType;
	private String identifier;
	private String rights;

	public OpcuaGridRowModel(String DeviceId, String variableName, String GlobaId, int NamespaceIndex, String IdentifierType, String Identifier, String Description) {
		this.deviceId = DeviceId;
		this.variableName = variableName;
		this.globaId = GlobaId;
		this.namespaceIndex = NamespaceIndex;
		this.identifierType = IdentifierType;
		this.identifier = Identifier;
		this.description = Description;
		// Rights are not a constructor argument; they stay null until setRights is called.
		this.rights = null;
	}

	public void setRights(String rights) {
		this.rights = rights;
	}

	public String getRights() {
		return rights;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getDescription() {
		return description;
	}

	public String getVariableName() {
		return variableName;
	}

	public int getNamespaceIndex() {
		return namespaceIndex;
	}

	public String getIdentifierType() {
		return identifierType;
	}

	public String getGlobaId() {
		return globaId;
	}

	public void setNamespaceIndex(int namespaceIndex) {
		this.namespaceIndex = namespaceIndex;
	}

	public void setIdentifierType(String identifierType) {
		this.identifierType = identifierType;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}

/*
 * Holds a protocol's .config Properties, fixed at construction, plus the Variable class and XSD
 * path that ProtocolDiscoverer sets afterwards, so those two stay null until registration sets
 * them.
 */
package com.dranomex.weblogger.config;

import com.dranomex.weblogger.schema.xmod.Variable;

import java.util.Properties;

/**
 * Properties relative to a protocol
 *
 */
public class ProtocolInfo {
	
	private final Properties properties;
	
	private Class<? extends Variable> protocolVariableClass;
	
	private String xsdPath;

	public ProtocolInfo(Properties properties) {
		this.properties = properties;
	}

	public Properties getProperties() {
		return properties;
	}

	public Class<? extends Variable> getProtocolVariableClass() {
		return protocolVariableClass;
	}

	public void setProtocolVariableClass(Class<? extends Variable> protocolVariableClass) {
		this.protocolVariableClass = protocolVariableClass;
	}

	public String getXsdPath() {
		return xsdPath;
	}

	public void setXsdPath(String xsdPath) {
		this.xsdPath = xsdPath;
	}
}

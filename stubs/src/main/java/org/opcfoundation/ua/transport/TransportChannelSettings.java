/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * what a secure channel needs: endpoint, limits and transport settings.
 */

package org.opcfoundation.ua.transport;

import org.opcfoundation.ua.core.EndpointConfiguration;
import org.opcfoundation.ua.core.EndpointDescription;
import org.opcfoundation.ua.transport.https.HttpsSettings;
import org.opcfoundation.ua.transport.tcp.io.OpcTcpSettings;

public class TransportChannelSettings {

	private EndpointDescription description;
	private EndpointConfiguration configuration;
	private final HttpsSettings httpsSettings = new HttpsSettings();
	private final OpcTcpSettings opctcpSettings = new OpcTcpSettings();

	public EndpointDescription getDescription() {
		return description;
	}

	public void setDescription(EndpointDescription description) {
		this.description = description;
	}

	public EndpointConfiguration getConfiguration() {
		return configuration;
	}

	public void setConfiguration(EndpointConfiguration configuration) {
		this.configuration = configuration;
	}

	public HttpsSettings getHttpsSettings() {
		return httpsSettings;
	}

	public OpcTcpSettings getOpctcpSettings() {
		return opctcpSettings;
	}

	/** takes the values the other settings have */
	public void readFrom(TransportChannelSettings other) {
		if (other.description != null) {
			this.description = other.description;
		}
		if (other.configuration != null) {
			this.configuration = other.configuration;
		}
		httpsSettings.readFrom(other.httpsSettings);
		opctcpSettings.readFrom(other.opctcpSettings);
	}
}

/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * the OPC UA client: discovers endpoints and opens sessions, both through Eclipse Milo.
 */

package org.opcfoundation.ua.application;

import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.EndpointDescription;
import org.opcfoundation.ua.encoding.EncoderContext;
import org.opcfoundation.ua.transport.ChannelService;

public class Client {

	private final Application application;
	private int timeout = 60000;

	public Client(Application application) {
		this.application = application;
	}

	/** request timeout in milliseconds */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getTimeout() {
		return timeout;
	}

	public Application getApplication() {
		return application;
	}

	public EncoderContext getEncoderContext() {
		return application.getEncoderContext();
	}

	public EndpointDescription[] discoverEndpoints(String url) throws ServiceResultException {
		return ChannelService.discover(url);
	}

	/**
	 * A session on the endpoint reached at the URL; it connects when it is activated.
	 */
	public SessionChannel createSessionChannel(String url, EndpointDescription endpoint) throws ServiceResultException {
		// The OPC Foundation stack opens the channel and creates the session here; this stub only
		// fetches endpoints and does not connect until activate.
		return new SessionChannel(this, url, endpoint);
	}
}

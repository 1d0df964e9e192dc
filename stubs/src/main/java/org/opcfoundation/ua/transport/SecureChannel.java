/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * a secure channel to a server.
 */

package org.opcfoundation.ua.transport;

import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.encoding.EncoderContext;

public interface SecureChannel {

	void initialize(String url, TransportChannelSettings settings, EncoderContext context) throws ServiceResultException;

	void open() throws ServiceResultException;

	/** the URL the channel was initialized with */
	String getConnectURL();

	void close();

	void dispose();
}

/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * an opc.tcp channel; open() checks that the server accepts connections, and the services that
 * run on it (ChannelService) go through Eclipse Milo.
 */

package org.opcfoundation.ua.transport.tcp.io;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.eclipse.milo.opcua.stack.core.util.EndpointUtil;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.encoding.EncoderContext;
import org.opcfoundation.ua.transport.SecureChannel;
import org.opcfoundation.ua.transport.TransportChannelSettings;

public class SecureChannelTcp implements SecureChannel {

	private String url;
	private int timeout = 10000;

	@Override
	public void initialize(String url, TransportChannelSettings settings, EncoderContext context) throws ServiceResultException {
		this.url = url;
		if (settings != null && settings.getConfiguration() != null && settings.getConfiguration().getOperationTimeout() != null) {
			this.timeout = settings.getConfiguration().getOperationTimeout();
		}
	}

	@Override
	public void open() throws ServiceResultException {
		if (url == null) {
			throw new ServiceResultException("Channel not initialized");
		}
		// Unlike the OPC Foundation stack, which handshakes and keeps the channel open, this only
		// connects a plain socket and closes it at once.
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(EndpointUtil.getHost(url), EndpointUtil.getPort(url)), timeout);
		} catch (IOException | RuntimeException e) {
			throw new ServiceResultException(e);
		}
	}

	@Override
	public String getConnectURL() {
		return url;
	}

	@Override
	public void close() {
		// nothing stays open
	}

	@Override
	public void dispose() {
		url = null;
	}
}

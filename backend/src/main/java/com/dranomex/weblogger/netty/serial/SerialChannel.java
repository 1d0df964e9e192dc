/*
 * Netty channel over a serial port that holds no state of its own: configuration, bound and
 * connected status and the remote address are all read from the pipeline's sink, which must be a
 * JSSCSerialChannelSink. Local binding is not supported and there is no local address.
 */
package com.dranomex.weblogger.netty.serial;

import com.dranomex.weblogger.netty.serial.jssc.JSSCSerialChannelSink;

import java.net.SocketAddress;

import org.jboss.netty.channel.AbstractChannel;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelConfig;
import org.jboss.netty.channel.ChannelFactory;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelSink;

public class SerialChannel extends AbstractChannel {

	SerialChannel(Channel parent, ChannelFactory factory,
			ChannelPipeline pipeline, ChannelSink sink) {
		super(parent, factory, pipeline, sink);
	}

	@Override
	public ChannelConfig getConfig() {
		// The cast fails with ClassCastException if the pipeline was built with another sink type.
		return ((JSSCSerialChannelSink) getPipeline().getSink()).getConfig();
	}

	@Override
	public boolean isBound() {
		return ((JSSCSerialChannelSink) getPipeline().getSink()).isBound();
	}

	@Override
	public boolean isConnected() {
		return (((JSSCSerialChannelSink) getPipeline().getSink()).isConnected());
	}

	@Override
	public SocketAddress getLocalAddress() {
		return null;
	}

	@Override
	public SocketAddress getRemoteAddress() {
		return ((JSSCSerialChannelSink) getPipeline().getSink()).getRemoteAddress();
	}

	@Override
	public ChannelFuture bind(SocketAddress localAddress) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ChannelFuture unbind() {
		throw new UnsupportedOperationException();
	}

	public void doSetClosed() {
		// Exposes AbstractChannel's protected setClosed so code outside the class hierarchy can
		// mark the channel closed.
		setClosed();
	}

}

/*
 * Builds one SerialChannel per call, each with a new JSSCSerialChannelSink that shares this
 * factory's executor and line settings, so channels never share a port or a read loop.
 */
package com.dranomex.weblogger.netty.serial;

import com.dranomex.weblogger.netty.serial.jssc.JSSCSerialChannelSink;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFactory;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.Channels;

/**
 * Creates serial channels over jssc. Every channel gets its own sink with the factory's line
 * settings; the executor runs the sinks' read loops.
 */
public class SerialChannelFactory implements ChannelFactory {

	private final Executor executor;
	private final SerialChannelConfig config;

	public SerialChannelFactory(Executor executor, SerialChannelConfig config) {
		this.executor = executor;
		this.config = config;
	}

	@Override
	public Channel newChannel(ChannelPipeline pipeline) {
		SerialChannel channel = new SerialChannel(null, this, pipeline, new JSSCSerialChannelSink(executor, config));
		// Fired before returning, so handlers see the open event before the caller can connect the
		// channel with a SerialDeviceAddress.
		Channels.fireChannelOpen(channel);
		return channel;
	}

	@Override
	public void shutdown() {
		// Only an ExecutorService can be stopped; shutdownNow drops queued read loops and tries to
		// stop running ones, while a plain Executor is left as is.
		if (executor instanceof ExecutorService) {
			((ExecutorService) executor).shutdownNow();
		}
	}

	@Override
	public void releaseExternalResources() {
		shutdown();
	}
}

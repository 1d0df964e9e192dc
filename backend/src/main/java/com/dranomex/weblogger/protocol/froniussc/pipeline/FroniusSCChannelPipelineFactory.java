/*
 * Builds one Netty pipeline per channel in the order decoder, encoder, logic handler, so the
 * handler sees decoded FroniusSCResponse objects.
 */
package com.dranomex.weblogger.protocol.froniussc.pipeline;

import org.jboss.netty.channel.ChannelHandler;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;

/**
 * Pipeline of a Fronius SC serial channel: bytes are split into frames and decoded into
 * FroniusSCResponse, requests are encoded into frames, and the logic handler gets the responses.
 */
public class FroniusSCChannelPipelineFactory implements ChannelPipelineFactory {

	/**
	 * The same handler instance goes into every pipeline this factory creates, so it receives the
	 * responses of all channels opened with it.
	 */
	private final ChannelHandler logicHandler;

	public FroniusSCChannelPipelineFactory(ChannelHandler logicHandler) {
		this.logicHandler = logicHandler;
	}

	@Override
	public ChannelPipeline getPipeline() throws Exception {
		// The decoder keeps the bytes of an incomplete frame, so each pipeline gets its own.
		return Channels.pipeline(
				new Decoder(),
				new Encoder(),
				logicHandler);
	}
}

/*
 * Frames each outgoing FroniusSCRequest for the serial line. The request's raw bytes are wrapped
 * between the start-of-packet and end-of-packet bytes. The result is passed down the pipeline with
 * the original write future, so listeners on the caller's write still learn the outcome.
 */
package com.dranomex.weblogger.protocol.froniussc.pipeline;

import com.dranomex.weblogger.protocol.froniussc.constant.Packets;
import com.dranomex.weblogger.protocol.froniussc.request.FroniusSCRequest;
import com.dranomex.weblogger.protocol.util.EncodingUtil;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Encoder extends SimpleChannelHandler {

	private final static Logger logger = LoggerFactory.getLogger(Encoder.class);
	
	@Override
	public void writeRequested(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
		// Every message written through this handler must be a FroniusSCRequest; any other type
		// fails with ClassCastException.
		final FroniusSCRequest request = (FroniusSCRequest) e.getMessage();
		
		final byte[] data = request.getRawData();
		logger.debug("Encoding {}", EncodingUtil.getHexString(data));
		// Capacity is the payload plus the two framing bytes. For example, a 4-byte request is
		// sent as 31h, the 4 bytes, 32h.
		final ChannelBuffer buf = ChannelBuffers.buffer(data.length + 2);
		buf.writeByte(Packets.START_OF_PACKET);
		buf.writeBytes(data);
		buf.writeByte(Packets.END_OF_PACKET);
		
		Channels.write(ctx, e.getFuture(), buf);
	}
}

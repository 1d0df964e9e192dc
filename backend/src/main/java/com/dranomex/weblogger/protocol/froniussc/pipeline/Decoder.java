/*
 * Splits the incoming serial byte stream into frames at each end-of-packet byte. It drops
 * everything up to and including the first start-of-packet byte and turns the rest into a typed
 * response. The Netty base decoder buffers partial input until a delimiter arrives and enforces
 * the Packets.MAX_SIZE frame limit. Frames with fewer than five bytes left after trimming produce
 * no message.
 */
package com.dranomex.weblogger.protocol.froniussc.pipeline;

import com.dranomex.weblogger.protocol.froniussc.constant.Packets;
import com.dranomex.weblogger.protocol.froniussc.response.BroadcastResponse;
import com.dranomex.weblogger.protocol.froniussc.response.CurrentResponse;
import com.dranomex.weblogger.protocol.froniussc.response.FroniusSCResponse;
import com.dranomex.weblogger.protocol.util.EncodingUtil;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.DelimiterBasedFrameDecoder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Decoder extends DelimiterBasedFrameDecoder {

	private static final ChannelBuffer[] FRAME_DELIMITERS = {
		ChannelBuffers.wrappedBuffer(new byte[] { Packets.END_OF_PACKET })
	};
	
	private static final int MAX_FRAME_LENGTH = Packets.MAX_SIZE;
	
	private static final Logger logger = LoggerFactory.getLogger(Decoder.class);
	
	public Decoder() {
		// The true flag strips the 32h delimiter, so each frame handed back by super.decode ends
		// just before it.
		super(MAX_FRAME_LENGTH, true, FRAME_DELIMITERS);
	}
	
	@Override
	protected FroniusSCResponse decode(ChannelHandlerContext ctx, Channel channel,
			ChannelBuffer buffer) throws Exception {
		
		// Returns null while no delimiter has arrived yet, so a partial frame stays accumulated
		// until the rest comes in.
		final ChannelBuffer buf = (ChannelBuffer) super.decode(ctx, channel, buffer);
		if(buf == null) {
			logger.debug("Decode di buffer vuoto");
		
			return null;
		}
		
		byte[] data = buf.array();
		// Falls back to an empty array so that trim and the length check below never see null.
		if(data == null) {
			data = new byte[0];
		}
		
		logger.debug("Decodificato pacchetto: {}", EncodingUtil.getHexString(data));
		
		// Example: a frame 00 31 A1 A2 A3 A4 A5 becomes A1..A5. A frame without 31h becomes empty
		// and is then rejected by the length check.
		data = trim(data);
		
		if(data.length < 5) {
			logger.warn("Ricevuto pacchetto troppo corto: {}", EncodingUtil.getHexString(data));
			
			return null;
		}

		return toResponse(data);
	}

	private FroniusSCResponse toResponse(byte[] rawData) {
		// Tries broadcast first, then current. A packet that matches neither still becomes a
		// generic FroniusSCResponse instead of being dropped.
		if(BroadcastResponse.isBroadcastResponse(rawData)) {
			return new BroadcastResponse(rawData);
		}
		if(CurrentResponse.isCurrentResponse(rawData)) {
			return new CurrentResponse(rawData);
		}
		return new FroniusSCResponse(rawData);
	}
	
	private byte[] trim(byte[] data) {
		final int start = indexOf(data, Packets.START_OF_PACKET);
		if(start < 0) {
			logger.warn("Ricevuto pacchetto senza byte di start: {}", EncodingUtil.getHexString(data));
			
			return new byte[0];
		}
		
		// The length leaves out the start byte and everything before it. If 31h is the last byte,
		// the result is empty.
		byte[] packet = new byte[data.length - start - 1];
		System.arraycopy(data, start + 1, packet, 0, packet.length);
		
		return packet;
	}

	/**
	 * Linear scan that returns the index of the first byte equal to b, or -1.
	 */
	private static int indexOf(byte[] array, byte b) {
		for(int i = 0; i < array.length; ++i) {
			if(array[i] == b) {
				return i;
			}
		}
		
		return -1;
	}
}

/*
 * Feeds Fronius String Control byte streams through the pipeline Decoder and Encoder using Netty
 * embedders, with no channel. One decoder gets two reads with three packets spread across them,
 * which shows that it keeps partial packets between reads and hands out one response object per
 * complete packet. The encoder test compares the whole framed broadcast request byte for byte.
 */
package com.dranomex.weblogger.protocol.froniussc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dranomex.weblogger.protocol.froniussc.pipeline.Decoder;
import com.dranomex.weblogger.protocol.froniussc.pipeline.Encoder;
import com.dranomex.weblogger.protocol.froniussc.request.BroadcastRequest;
import com.dranomex.weblogger.protocol.froniussc.response.BroadcastResponse;
import com.dranomex.weblogger.protocol.froniussc.response.CurrentResponse;

import java.util.Map;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.embedder.DecoderEmbedder;
import org.jboss.netty.handler.codec.embedder.EncoderEmbedder;
import org.junit.jupiter.api.Test;

/**
 * Fronius String Control (serial only, so no poll here): packets 0x31 ... 0x32 with ESC (0x1B)
 * escaping of 0x1B/0x31/0x32; current replies (10 03 63 | id | packet no. | 16-bit currents)
 * fill the string currents packet no. * 4 + field; broadcast replies (03 03 A0) carry the id.
 */
public class FroniusSCProtocolTest {

	/**
	 * Narrows each int to a byte, so literals such as 0xFE can be written unsigned.
	 */
	private static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			b[i] = (byte) values[i];
		}
		return b;
	}

	@Test
	void framesAreSplitUnescapedAndDecoded() {
		// The embedder keeps every decoded object in a queue that poll() drains in arrival order.
		DecoderEmbedder<Object> decoder = new DecoderEmbedder<Object>(new Decoder());
		// noise before the start byte, two escaped bytes, then a second reply split in two reads
		decoder.offer(ChannelBuffers.wrappedBuffer(bytes(0x00, 0x31, 0x10, 0x03, 0x63, 0x02, 0x00, 0x01, 0x2C,
				0x1B, 0x1C, 0x00, 0x05, 0x1B, 0x1B, 0xAA, 0x32, 0x31, 0x10, 0x03, 0x63, 0x02, 0x01, 0x00)));
		// Finishes the second current reply (packet 1: 07 00 08 55 32), then sends a broadcast
		// reply with id 5, then a packet 31 01 32 whose content is only one byte.
		decoder.offer(ChannelBuffers.wrappedBuffer(bytes(0x07, 0x00, 0x08, 0x55, 0x32, 0x31, 0x03, 0x03, 0xA0, 0x05, 0x7E, 0x32,
				0x31, 0x01, 0x32)));

		CurrentResponse first = assertInstanceOf(CurrentResponse.class, decoder.poll());
		assertEquals(2, first.getDeviceId());
		// Packet 0 maps to fields 0 to 2: 01 2C = 300, escaped 1B 1C followed by 00 = 0x3100, and
		// 05 followed by escaped 1B 1B = 0x051B. The single 0xAA before the end byte adds no
		// current.
		assertEquals(Map.of(0, 300, 1, 0x3100, 2, 0x051B), first.getCurrents());
		CurrentResponse second = assertInstanceOf(CurrentResponse.class, decoder.poll());
		// Packet 1 starts at field 1 * 4 = 4: 0x0007 goes to field 4 and 0x0008 to field 5, and
		// the odd 0x55 byte adds nothing.
		assertEquals(Map.of(4, 7, 5, 8), second.getCurrents());
		assertEquals(5, assertInstanceOf(BroadcastResponse.class, decoder.poll()).getDeviceId());
		// a packet shorter than 5 bytes is dropped
		assertNull(decoder.poll());
	}

	@Test
	void requestsAreFramed() {
		EncoderEmbedder<ChannelBuffer> encoder = new EncoderEmbedder<ChannelBuffer>(new Encoder());
		encoder.offer(new BroadcastRequest());
		ChannelBuffer out = encoder.poll();
		byte[] sent = new byte[out.readableBytes()];
		out.readBytes(sent);
		// None of the bytes between the 0x31 start and the 0x32 end is 0x1B, 0x31 or 0x32, so the
		// encoded request has no escapes.
		assertArrayEquals(bytes(0x31, 0x01, 0x00, 0x00, 0x00, 0x01, 0xFE, 0x71, 0x32), sent);
	}
}

/*
 * Feeds one complete byte array to a parser configured from a single packet variable and collects
 * every packet its listener receives. The test checks that exactly one packet is produced and that
 * it carries all six bytes, start and end bytes included.
 */
package com.dranomex.weblogger.protocol.similtext;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranomex.weblogger.protocol.similtext.protocolcontroller.StPacket;
import com.dranomex.weblogger.protocol.similtext.protocolcontroller.StPacketIdPool;
import com.dranomex.weblogger.protocol.similtext.protocolcontroller.StPacketParser;
import com.dranomex.weblogger.protocol.similtext.schema.xmod.StBytePacketVariable;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Similtext packets on the serial line: start byte, length byte at the model's position (the length
 * counts the whole packet), end byte.
 */
public class StPacketParserTest {

	@Test
	void packetWithLengthAtThirdByteIsDelivered() throws Exception {
		StBytePacketVariable v = new StBytePacketVariable();
		v.setPacketStartByte("0x02");
		v.setPacketEndByte("0x03");
		v.setPacketCodeByte("");
		// Position 2 is the third byte of the packet, counting from zero.
		v.setPacketLengthBytePos(2);
		StPacketParser parser = new StPacketParser();
		parser.setIdPool(new StPacketIdPool(List.<Variable>of(v)));
		List<StPacket> received = new ArrayList<StPacket>();
		parser.addListener(received::add);
		// Byte 2 is 0x06, the length of the whole packet from start byte to end byte.
		byte[] packet = { 0x02, 0x10, 0x06, 0x41, 0x42, 0x03 };
		// All six bytes go in with a single call, so the packet must be recognized without waiting
		// for more input.
		parser.consumeAll(packet);
		assertEquals(1, received.size());
		assertArrayEquals(packet, received.get(0).getData());
	}
}

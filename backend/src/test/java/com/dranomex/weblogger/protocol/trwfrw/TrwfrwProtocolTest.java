/*
 * Runs the TRW/FRW protocol on a FakeSerialLine injected into the controller's serialPort field.
 * The fake device answers only commands whose bytes exactly match the hex command of a variable.
 * The first test answers immediately, with a full reply for one command and a short error reply
 * for the other. The second test answers 50 ms after the write, so the reply must be read after
 * the command was sent rather than taken from the write call.
 */
package com.dranomex.weblogger.protocol.trwfrw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.support.FakeSerialLine;
import com.dranomex.weblogger.protocol.trwfrw.schema.xmod.TrwfrwVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.SerialPort;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * TRW/FRW on a serial line: each variable's command is given in hex and sent as those raw bytes;
 * the reply carries a 32-bit little-endian value at bytes 5-8; a reply of five bytes or fewer
 * gives no value.
 */
public class TrwfrwProtocolTest {

	/**
	 * The byte form of the hex command strings the variables carry; the fake device compares each
	 * write with these using Arrays.equals.
	 */
	private static final byte[] READ_COUNTER = { 0x01, 0x03, 0x00, 0x00, 0x00, 0x0A, (byte) 0xC5, (byte) 0xCD };
	private static final byte[] READ_STATE = { 0x01, 0x03, 0x00, 0x10, 0x00, 0x01, (byte) 0x85, (byte) 0xCF };

	private static TrwfrwVariable var(int id, String command, ReturnDataType type) {
		TrwfrwVariable v = ProtocolTestSupport.variable(new TrwfrwVariable(), id, command);
		v.setCommand(command);
		v.setReturnDataType(type);
		return v;
	}

	@Test
	void rawCommandsAndLittleEndianRepliesReachTheVariables() throws Exception {
		SerialPort port = new SerialPort();
		port.setPortId(1);
		port.setPortName("COM7");
		ProtocolController pc = ProtocolTestSupport.controller("trwfrw", port, ProtocolTestSupport.device(231, "trwfrw", null, null), 0);
		// A write that matches neither command gets no reply.
		new FakeSerialLine("COM7", request -> {
			if (Arrays.equals(request, READ_COUNTER)) {
				return new byte[] { 0x01, 0x03, 0x14, 0x00, 0x00, 0x39, 0x30, 0x00, 0x00, 0x7F };
			}
			return Arrays.equals(request, READ_STATE) ? new byte[] { 0x01, (byte) 0x83, 0x02 } : null;
		}).into(pc, "serialPort");
		try {
			// Variables 1 and 2 send the same command and read the same reply, once as NUMERIC
			// (12345) and once as BOOLEAN (true).
			Map<Integer, Object> values = ProtocolTestSupport.poll(pc, var(1, "01030000000AC5CD", ReturnDataType.NUMERIC),
					var(2, "01030000000AC5CD", ReturnDataType.BOOLEAN), var(3, "01030010000185CF", ReturnDataType.NUMERIC));
			assertEquals(new BigDecimal(12345), values.get(1));
			assertEquals(Boolean.TRUE, values.get(2));
			// The short reply still leaves an entry for variable 3, with a null value, so the map
			// has three entries.
			assertEquals(3, values.size());
			assertNull(values.get(3)); // short (error) reply
		} finally {
			pc.shutdown();
		}
	}

	@Test
	void replyThatComesAfterTheCommandIsRead() throws Exception {
		SerialPort port = new SerialPort();
		port.setPortId(1);
		port.setPortName("COM8");
		// Built with 300 where the first test passes 0; the existing comment below ties the 50 ms
		// answer to the model's request delay.
		ProtocolController pc = ProtocolTestSupport.controller("trwfrw", port, ProtocolTestSupport.device(232, "trwfrw", null, null), 300);
		// A one-element array lets the lambda refer to the line that is being created and assigned
		// from it.
		FakeSerialLine[] line = new FakeSerialLine[1];
		// the device answers 50 ms after the command, within the model's request delay
		line[0] = new FakeSerialLine("COM8", request -> {
			// Pushes the reply from a delayed executor thread; push is synchronized with the
			// reads.
			CompletableFuture.runAsync(() -> line[0].push(new byte[] { 0x01, 0x03, 0x14, 0x00, 0x00, 0x39, 0x30, 0x00, 0x00, 0x7F }),
					CompletableFuture.delayedExecutor(50, TimeUnit.MILLISECONDS));
			// Returning null means nothing is readable yet when writeBytes returns.
			return null;
		}).into(pc, "serialPort");
		try {
			assertEquals(new BigDecimal(12345), ProtocolTestSupport.poll(pc, var(1, "01030000000AC5CD", ReturnDataType.NUMERIC)).get(1));
		} finally {
			pc.shutdown();
		}
	}
}

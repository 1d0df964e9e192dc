/*
 * Checks the Fronius Interface handler in both directions without a serial port. Requests built by
 * RequestFactory are encoded by the handler and compared with frames built by the frame helper.
 * Raw reply bytes go first through the handler's response parser and then through its response
 * converter. The helper computes the checksum for expected requests and for the replies under test
 * in the same way, so every valid frame differs from a damaged one only in the byte a test
 * changes.
 */
package com.dranomex.weblogger.protocol.fronius;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranomex.weblogger.protocol.exception.TransportException;
import com.dranomex.weblogger.protocol.fronius.msg.FroniusMessageHandler;
import com.dranomex.weblogger.protocol.fronius.request.RequestFactory;
import com.dranomex.weblogger.protocol.fronius.response.DeviceValueResponse;
import com.dranomex.weblogger.protocol.fronius.response.ErrorResponse;
import com.dranomex.weblogger.protocol.fronius.response.InverterStatusResponse;
import com.dranomex.weblogger.protocol.fronius.request.GetInverterValueRequest;
import com.serotonin.messaging.IncomingResponseMessage;
import com.serotonin.util.queue.ByteQueue;

import org.junit.jupiter.api.Test;

/**
 * Fronius Interface protocol (serial only, so no poll here): frames 80 80 80 | length | device
 * type | id | command | data | checksum (sum of the bytes after the start field, modulo 256);
 * values are (msb, lsb) * 10^exp, the ambient temperature signed; 0x0E replies carry an error.
 */
public class FroniusProtocolTest {

	/**
	 * JUnit Jupiter makes a new test instance for each test method by default, so each test gets
	 * its own handler.
	 */
	private final FroniusMessageHandler handler = new FroniusMessageHandler();

	/**
	 * Puts three 0x80 start bytes in front of the body and appends the sum of the body values
	 * modulo 256. For example, frame(0x00, 0x01, 0x03, 0x10) gives 80 80 80 00 01 03 10 14,
	 * because 0 + 1 + 3 + 16 = 20 = 0x14. The sum uses the int arguments, so 0xF4 counts as 244,
	 * not as the signed byte -12.
	 */
	private static byte[] frame(int... body) {
		byte[] f = new byte[body.length + 4];
		f[0] = f[1] = f[2] = (byte) 0x80;
		int sum = 0;
		for (int i = 0; i < body.length; i++) {
			f[i + 3] = (byte) body[i];
			sum += body[i];
		}
		// The remainder is 0 to 255, and the byte cast turns 128 to 255 into the same bit pattern
		// the wire carries.
		f[f.length - 1] = (byte) (sum % 256);
		return f;
	}

	private static ByteQueue queue(byte[] bytes) {
		ByteQueue q = new ByteQueue();
		q.push(bytes, 0, bytes.length);
		return q;
	}

	/**
	 * Runs both stages and passes a null parser result straight through, so a damaged or short
	 * frame yields null instead of throwing.
	 */
	private Object parse(byte[] bytes) throws Exception {
		IncomingResponseMessage msg = (IncomingResponseMessage) handler.getResponseMessageParser().parseMessage(queue(bytes));
		return msg == null ? null : handler.parseIncomingResponseMessage(msg);
	}

	@Test
	void requestsCarryTheChecksum() throws Exception {
		// Body is length 0, device type 1, id 3 and command 0x10, with checksum 0x14.
		assertArrayEquals(frame(0x00, 0x01, 0x03, 0x10),
				handler.createOutgoingRequestMessage(RequestFactory.createRequest(3, 0x10)).getMessageData());
		// sensor card values go to device type 2, inverter status is command 0x37
		assertArrayEquals(frame(0x00, 0x02, 0x03, 0xE0),
				handler.createOutgoingRequestMessage(RequestFactory.createRequest(3, 0xE0)).getMessageData());
		// The factory takes the command as a plain int, so decimal 55 is the same command as 0x37.
		assertArrayEquals(frame(0x00, 0x01, 0x03, 0x37),
				handler.createOutgoingRequestMessage(RequestFactory.createRequest(3, 55)).getMessageData());
		// A command with no request type behind it is refused by the factory itself.
		assertThrows(RuntimeException.class, () -> RequestFactory.createRequest(3, 0x36));
		// Built directly as an inverter request, the sensor card command fails validation instead
		// of being rerouted to device type 2.
		assertThrows(TransportException.class, () -> new GetInverterValueRequest(3, 0xE0).validate());
	}

	@Test
	void repliesAreDecoded() throws Exception {
		// 0x01F4 * 10^-1 = power 50.0
		assertEquals(50.0, ((DeviceValueResponse) parse(frame(0x03, 0x01, 0x03, 0x10, 0x01, 0xF4, 0xFF))).getValue());
		// energy 0x0102 * 10^3
		assertEquals(258000.0, ((DeviceValueResponse) parse(frame(0x03, 0x01, 0x03, 0x11, 0x01, 0x02, 0x03))).getValue());
		// the ambient temperature is signed: 0xFFF6 = -10
		assertEquals(-10.0, ((DeviceValueResponse) parse(frame(0x03, 0x01, 0x03, 0x31, 0xFF, 0xF6, 0x00))).getValue());
		// exponent 0x0B is an underflow (0), -4 an overflow (no value)
		assertEquals(0, ((DeviceValueResponse) parse(frame(0x03, 0x01, 0x03, 0x10, 0x12, 0x34, 0x0B))).getValue());
		// As a signed byte, 0xFC is -4.
		assertNull(((DeviceValueResponse) parse(frame(0x03, 0x01, 0x03, 0x10, 0x12, 0x34, 0xFC))).getValue());
		assertEquals(1, ((InverterStatusResponse) parse(frame(0x01, 0x01, 0x03, 0x37, 0x01))).getStatus());

		// The data is the failed command 0x10 followed by the code 0x02, which the response
		// reports as offline.
		ErrorResponse timeout = (ErrorResponse) parse(frame(0x02, 0x01, 0x03, 0x0E, 0x10, 0x02));
		assertTrue(timeout.isError() && timeout.isOffline());
		assertEquals(0x10, timeout.getCommandType());
		// Code 0x01 is still an error, but it does not mark the device offline.
		ErrorResponse unknown = (ErrorResponse) parse(frame(0x02, 0x01, 0x03, 0x0E, 0x10, 0x01));
		assertTrue(unknown.isError() && !unknown.isOffline());
	}

	@Test
	void damagedRepliesAreRejected() throws Exception {
		byte[] badChecksum = frame(0x03, 0x01, 0x03, 0x10, 0x01, 0xF4, 0xFF);
		// Adding one to the last byte breaks only the checksum; the rest of the frame stays well
		// formed.
		badChecksum[badChecksum.length - 1]++;
		assertNull(parse(badChecksum));
		byte[] badStart = frame(0x03, 0x01, 0x03, 0x10, 0x01, 0xF4, 0xFF);
		// Clears the second of the three 0x80 start bytes.
		badStart[1] = 0x00;
		assertNull(parse(badStart));
		// fewer than 8 bytes: wait for more
		assertNull(parse(new byte[] { (byte) 0x80, (byte) 0x80, (byte) 0x80, 0x00 }));
	}
}

/*
 * Stand-in for modbus4j 2.x (com.serotonin.modbus4j, not served; modbus4j 3.x moved to other packages):
 * a slave that serves one process image per slave id.
 */

package com.serotonin.modbus4j;

import com.serotonin.messaging.MessagingExceptionHandler;
import com.serotonin.modbus4j.code.RegisterRange;
import com.serotonin.modbus4j.exception.ModbusInitException;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ModbusSlaveSet {

	private static final int ILLEGAL_FUNCTION = 1;
	private static final int ILLEGAL_DATA_ADDRESS = 2;
	private static final int ILLEGAL_DATA_VALUE = 3;
	private static final int GATEWAY_TARGET_FAILED = 0x0B;

	private final Map<Integer, ProcessImage> processImages = new ConcurrentHashMap<>();
	protected MessagingExceptionHandler exceptionHandler = e -> { };

	public void addProcessImage(ProcessImage processImage) {
		processImages.put(processImage.getSlaveId(), processImage);
	}

	public ProcessImage getProcessImage(int slaveId) {
		return processImages.get(slaveId);
	}

	/** the process images; removing through the iterator removes the slave id */
	public Collection<ProcessImage> getProcessImages() {
		return processImages.values();
	}

	public void setExceptionHandler(MessagingExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler != null ? exceptionHandler : e -> { };
	}

	/** serves until stop() */
	public abstract void start() throws ModbusInitException;

	public abstract void stop();

	private static byte[] error(int fn, int code) {
		return new byte[] { (byte) (fn | 0x80), (byte) code };
	}

	private static int u16(byte[] p, int i) {
		return ((p[i] & 0xFF) << 8) | (p[i + 1] & 0xFF);
	}

	/**
	 * Answers a request PDU for the slave id (functions 1-7, 15 and 16).
	 */
	protected byte[] handle(int slaveId, byte[] pdu) {
		int fn = pdu[0] & 0xFF;
		ProcessImage pi = processImages.get(slaveId);
		// When no process image is registered for the slave id, this stub answers with exception
		// code 0x0B, and slave id 0 is treated like any other id. The modbus4j request handler
		// works differently: it sends no answer when no process image exists for the id. It also
		// treats id 0 as a broadcast, applying the request to every process image without
		// answering.
		if (pi == null) {
			return error(fn, GATEWAY_TARGET_FAILED);
		}
		try {
			switch (fn) {
			case 1:
			case 2: {
				int offset = u16(pdu, 1), count = u16(pdu, 3);
				if (count < 1 || count > 2000) {
					return error(fn, ILLEGAL_DATA_VALUE);
				}
				byte[] ans = new byte[2 + (count + 7) / 8];
				ans[0] = (byte) fn;
				ans[1] = (byte) ((count + 7) / 8);
				for (int i = 0; i < count; i++) {
					Boolean b = pi.getBinary(fn == 1 ? RegisterRange.COIL_STATUS : RegisterRange.INPUT_STATUS, offset + i);
					if (b == null) {
						return error(fn, ILLEGAL_DATA_ADDRESS);
					}
					if (b) {
						ans[2 + i / 8] |= 1 << (i % 8);
					}
				}
				return ans;
			}
			case 3:
			case 4: {
				int offset = u16(pdu, 1), count = u16(pdu, 3);
				if (count < 1 || count > 125) {
					return error(fn, ILLEGAL_DATA_VALUE);
				}
				byte[] ans = new byte[2 + count * 2];
				ans[0] = (byte) fn;
				ans[1] = (byte) (count * 2);
				for (int i = 0; i < count; i++) {
					Short s = pi.getRegister(fn == 3 ? RegisterRange.HOLDING_REGISTER : RegisterRange.INPUT_REGISTER, offset + i);
					if (s == null) {
						return error(fn, ILLEGAL_DATA_ADDRESS);
					}
					ans[2 + i * 2] = (byte) (s >> 8);
					ans[3 + i * 2] = (byte) (short) s;
				}
				return ans;
			}
			case 5: {
				int v = u16(pdu, 3);
				if (v != 0xFF00 && v != 0) {
					return error(fn, ILLEGAL_DATA_VALUE);
				}
				return pi.writeCoil(u16(pdu, 1), v == 0xFF00) ? pdu.clone() : error(fn, ILLEGAL_DATA_ADDRESS);
			}
			case 6:
				return pi.writeHoldingRegister(u16(pdu, 1), (short) u16(pdu, 3)) ? pdu.clone() : error(fn, ILLEGAL_DATA_ADDRESS);
			case 7:
				return new byte[] { 7, pi.getExceptionStatus() };
			case 15: {
				int offset = u16(pdu, 1), count = u16(pdu, 3);
				for (int i = 0; i < count; i++) {
					if (!pi.writeCoil(offset + i, ((pdu[6 + i / 8] >> (i % 8)) & 1) == 1)) {
						return error(fn, ILLEGAL_DATA_ADDRESS);
					}
				}
				return new byte[] { 15, pdu[1], pdu[2], pdu[3], pdu[4] };
			}
			case 16: {
				int offset = u16(pdu, 1), count = u16(pdu, 3);
				for (int i = 0; i < count; i++) {
					if (!pi.writeHoldingRegister(offset + i, (short) u16(pdu, 6 + i * 2))) {
						return error(fn, ILLEGAL_DATA_ADDRESS);
					}
				}
				return new byte[] { 16, pdu[1], pdu[2], pdu[3], pdu[4] };
			}
			default:
				return error(fn, ILLEGAL_FUNCTION);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			return error(fn, ILLEGAL_DATA_VALUE);
		}
	}
}

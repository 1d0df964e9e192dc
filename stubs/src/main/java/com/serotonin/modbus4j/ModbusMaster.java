/*
 * Stand-in for modbus4j 2.x (com.serotonin.modbus4j, not served; modbus4j 3.x moved to other packages):
 * a Modbus master: reads and writes values through locators, one by one or in batches, over the
 * transport of the subclass (TCP or serial RTU).
 */

package com.serotonin.modbus4j;

import com.serotonin.modbus4j.code.RegisterRange;
import com.serotonin.modbus4j.exception.ErrorResponseException;
import com.serotonin.modbus4j.exception.ModbusInitException;
import com.serotonin.modbus4j.exception.ModbusTransportException;
import com.serotonin.modbus4j.locator.BaseLocator;
import com.serotonin.modbus4j.locator.BinaryLocator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ModbusMaster {

	private int timeout = 500;
	private int retries = 2;
	private int batchDelay = 0;
	private int maxReadRegisterCount = 125;
	private int maxReadBitCount = 2000;
	protected boolean initialized;

	public abstract void init() throws ModbusInitException;

	public abstract void destroy();

	/**
	 * Sends one request PDU to the slave and returns the answer PDU.
	 */
	protected abstract byte[] exchange(int slaveId, byte[] pdu) throws IOException;

	public boolean isInitialized() {
		return initialized;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getRetries() {
		return retries;
	}

	public void setRetries(int retries) {
		this.retries = retries;
	}

	public void setBatchDelay(int batchDelay) {
		this.batchDelay = batchDelay;
	}

	public void setMaxReadRegisterCount(int maxReadRegisterCount) {
		this.maxReadRegisterCount = maxReadRegisterCount;
	}

	public void setMaxReadBitCount(int maxReadBitCount) {
		this.maxReadBitCount = maxReadBitCount;
	}

	/** request with retries on transport errors; an exception answer becomes ErrorResponseException */
	private byte[] request(int slaveId, byte[] pdu) throws ModbusTransportException, ErrorResponseException {
		if (!initialized) {
			throw new ModbusTransportException("Master not initialized");
		}
		IOException last = null;
		for (int attempt = 0; attempt <= retries; attempt++) {
			if (Thread.currentThread().isInterrupted()) {
				throw new ModbusTransportException(new InterruptedException());
			}
			try {
				byte[] answer = exchange(slaveId, pdu);
				int fn = answer[0] & 0xFF;
				if ((fn & 0x80) != 0) {
					throw new ErrorResponseException(fn & 0x7F, answer.length > 1 ? answer[1] & 0xFF : 0);
				}
				if (fn != (pdu[0] & 0xFF)) {
					throw new IOException("Answer to function " + fn + " instead of " + (pdu[0] & 0xFF));
				}
				return answer;
			} catch (IOException e) {
				last = e;
			}
		}
		throw new ModbusTransportException(last);
	}

	private static byte[] readPdu(int fn, int offset, int count) {
		return new byte[] { (byte) fn, (byte) (offset >> 8), (byte) offset, (byte) (count >> 8), (byte) count };
	}

	/** raw bytes of count registers, or count bits unpacked one per byte for the bit areas */
	private byte[] read(int slaveId, int range, int offset, int count) throws ModbusTransportException, ErrorResponseException {
		byte[] answer = request(slaveId, readPdu(RegisterRange.getReadFunctionCode(range), offset, count));
		int n = answer[1] & 0xFF;
		if (RegisterRange.isBinary(range)) {
			byte[] bits = new byte[count];
			for (int i = 0; i < count && i / 8 < n; i++) {
				bits[i] = (byte) ((answer[2 + i / 8] >> (i % 8)) & 1);
			}
			return bits;
		}
		if (n < count * 2) {
			throw new ModbusTransportException("Short answer: " + n + " bytes for " + count + " registers");
		}
		byte[] data = new byte[count * 2];
		System.arraycopy(answer, 2, data, 0, data.length);
		return data;
	}

	private static Object decode(BaseLocator<?> locator, byte[] data, int from) {
		if (RegisterRange.isBinary(locator.getRange())) {
			return data[from] != 0;
		}
		byte[] part = new byte[locator.getRegisterCount() * 2];
		System.arraycopy(data, from * 2, part, 0, part.length);
		return locator.bytesToValue(part);
	}

	@SuppressWarnings("unchecked")
	public <T> T getValue(BaseLocator<T> locator) throws ModbusTransportException, ErrorResponseException {
		byte[] data = read(locator.getSlaveId(), locator.getRange(), locator.getOffset(), locator.getRegisterCount());
		return (T) decode(locator, data, 0);
	}

	public void setValue(BaseLocator<?> locator, Object value) throws ModbusTransportException, ErrorResponseException {
		int slaveId = locator.getSlaveId();
		int offset = locator.getOffset();
		if (locator.getRange() == RegisterRange.COIL_STATUS) {
			boolean b = value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(value.toString());
			request(slaveId, new byte[] { 5, (byte) (offset >> 8), (byte) offset, (byte) (b ? 0xFF : 0), 0 });
			return;
		}
		if (locator.getRange() != RegisterRange.HOLDING_REGISTER) {
			throw new IllegalArgumentException("Only coils and holding registers can be written");
		}
		byte[] data;
		if (locator instanceof BinaryLocator) {
			boolean b = value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(value.toString());
			byte[] reg = read(slaveId, RegisterRange.HOLDING_REGISTER, offset, 1);
			int r = ((BinaryLocator) locator).applyBit(((reg[0] & 0xFF) << 8) | (reg[1] & 0xFF), b);
			data = new byte[] { (byte) (r >> 8), (byte) r };
		} else {
			data = locator.valueToBytes(value);
		}
		if (data.length == 2) {
			request(slaveId, new byte[] { 6, (byte) (offset >> 8), (byte) offset, data[0], data[1] });
		} else {
			int count = data.length / 2;
			byte[] pdu = new byte[6 + data.length];
			pdu[0] = 16;
			pdu[1] = (byte) (offset >> 8);
			pdu[2] = (byte) offset;
			pdu[3] = (byte) (count >> 8);
			pdu[4] = (byte) count;
			pdu[5] = (byte) data.length;
			System.arraycopy(data, 0, pdu, 6, data.length);
			request(slaveId, pdu);
		}
	}

	/**
	 * Reads all the values of the batch, grouping the locators of the same slave and area into as
	 * few requests as the limits (and the contiguity setting) allow.
	 */
	public <K> BatchResults<K> send(BatchRead<K> batch) throws ModbusTransportException, ErrorResponseException {
		// Any request that fails ends the whole batch with its exception here; the library's
		// BatchRead also offers setErrorsInResults, which stores the failure under the keys as a
		// result instead, and this stub has no such setting.
		Map<String, List<Map.Entry<K, BaseLocator<?>>>> groups = new LinkedHashMap<>();
		for (Map.Entry<K, BaseLocator<?>> e : batch.getLocators().entrySet()) {
			groups.computeIfAbsent(e.getValue().getSlaveId() + "/" + e.getValue().getRange(), k -> new ArrayList<>()).add(e);
		}
		BatchResults<K> results = new BatchResults<>();
		boolean first = true;
		for (List<Map.Entry<K, BaseLocator<?>>> group : groups.values()) {
			group.sort(Comparator.comparingInt(e -> e.getValue().getOffset()));
			int range = group.get(0).getValue().getRange();
			int max = RegisterRange.isBinary(range) ? maxReadBitCount : maxReadRegisterCount;
			int i = 0;
			while (i < group.size()) {
				int start = group.get(i).getValue().getOffset();
				int end = start + group.get(i).getValue().getRegisterCount();
				int j = i + 1;
				while (j < group.size()) {
					BaseLocator<?> next = group.get(j).getValue();
					int nextEnd = Math.max(end, next.getOffset() + next.getRegisterCount());
					if (nextEnd - start > max || (batch.isContiguousRequests() && next.getOffset() > end)) {
						break;
					}
					end = nextEnd;
					j++;
				}
				if (!first && batchDelay > 0) {
					try {
						Thread.sleep(batchDelay);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						throw new ModbusTransportException(e);
					}
				}
				first = false;
				BaseLocator<?> head = group.get(i).getValue();
				byte[] data = read(head.getSlaveId(), range, start, end - start);
				for (int k = i; k < j; k++) {
					BaseLocator<?> l = group.get(k).getValue();
					results.addResult(group.get(k).getKey(), decode(l, data, l.getOffset() - start));
				}
				i = j;
			}
		}
		return results;
	}
}

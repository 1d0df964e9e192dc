/*
 * Stand-in for modbus4j 2.x (com.serotonin.modbus4j, not served; modbus4j 3.x moved to other packages):
 * Modbus RTU master on a serial port.
 */

package com.serotonin.modbus4j.serial.rtu;

import com.serotonin.io.serial.SerialParameters;
import com.serotonin.io.serial.SerialPortException;
import com.serotonin.io.serial.SerialPortProxy;
import com.serotonin.io.serial.SerialUtils;
import com.serotonin.modbus4j.ModbusMaster;
import com.serotonin.modbus4j.ModbusUtils;
import com.serotonin.modbus4j.exception.ModbusInitException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;

public class RtuMaster extends ModbusMaster {

	private final SerialParameters params;
	private SerialPortProxy port;

	public RtuMaster(SerialParameters params) {
		this.params = params;
	}

	@Override
	public void init() throws ModbusInitException {
		try {
			port = SerialUtils.openSerialPort(params);
		} catch (SerialPortException e) {
			throw new ModbusInitException(e);
		}
		initialized = true;
	}

	@Override
	public void destroy() {
		try {
			SerialUtils.close(port);
		} catch (SerialPortException e) {
			// closing anyway
		}
		port = null;
		initialized = false;
	}

	@Override
	protected synchronized byte[] exchange(int slaveId, byte[] pdu) throws IOException {
		InputStream in = port.getInputStream();
		OutputStream out = port.getOutputStream();
		while (in.available() > 0) {
			in.read(new byte[in.available()]);
		}
		out.write(ModbusUtils.rtuFrame(slaveId, pdu));
		out.flush();
		long deadline = System.currentTimeMillis() + getTimeout();
		return ModbusUtils.readRtuAnswer((b, off, len) -> {
			int done = 0;
			while (done < len) {
				if (in.available() > 0) {
					int n = in.read(b, off + done, len - done);
					if (n < 0) {
						throw new IOException("Serial port closed");
					}
					done += n;
				} else if (System.currentTimeMillis() > deadline) {
					throw new SocketTimeoutException("No answer from slave " + slaveId);
				} else {
					try {
						Thread.sleep(2);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						throw new IOException(e);
					}
				}
			}
		});
	}
}

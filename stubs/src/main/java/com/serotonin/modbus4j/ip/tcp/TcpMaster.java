/*
 * Stand-in for modbus4j 2.x (com.serotonin.modbus4j, not served; modbus4j 3.x moved to other packages):
 * Modbus TCP master (MBAP header, or RTU frames when encapsulated). With keepAlive the socket
 * stays open between requests, otherwise each request opens its own.
 */

package com.serotonin.modbus4j.ip.tcp;

import com.serotonin.modbus4j.ModbusMaster;
import com.serotonin.modbus4j.ModbusUtils;
import com.serotonin.modbus4j.exception.ModbusInitException;
import com.serotonin.modbus4j.ip.IpParameters;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TcpMaster extends ModbusMaster {

	private final IpParameters params;
	private final boolean keepAlive;
	private Socket socket;
	private DataInputStream in;
	private OutputStream out;
	private int transactionId;

	public TcpMaster(IpParameters params, boolean keepAlive) {
		this.params = params;
		this.keepAlive = keepAlive;
	}

	@Override
	public void init() throws ModbusInitException {
		if (keepAlive) {
			try {
				open();
			} catch (IOException e) {
				throw new ModbusInitException(e);
			}
		}
		initialized = true;
	}

	@Override
	public void destroy() {
		close();
		initialized = false;
	}

	private void open() throws IOException {
		socket = new Socket();
		socket.connect(new InetSocketAddress(params.getHost(), params.getPort()), getTimeout());
		socket.setSoTimeout(getTimeout());
		in = new DataInputStream(socket.getInputStream());
		out = socket.getOutputStream();
	}

	private void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// closing anyway
			}
			socket = null;
		}
	}

	@Override
	protected synchronized byte[] exchange(int slaveId, byte[] pdu) throws IOException {
		try {
			if (socket == null || socket.isClosed()) {
				open();
			}
			byte[] answer = params.isEncapsulated() ? exchangeRtu(slaveId, pdu) : exchangeMbap(slaveId, pdu);
			if (!keepAlive) {
				close();
			}
			return answer;
		} catch (IOException e) {
			// a broken connection is opened again at the next request
			close();
			throw e;
		}
	}

	private byte[] exchangeMbap(int slaveId, byte[] pdu) throws IOException {
		int tid = transactionId = (transactionId + 1) & 0xFFFF;
		byte[] frame = new byte[7 + pdu.length];
		frame[0] = (byte) (tid >> 8);
		frame[1] = (byte) tid;
		frame[4] = (byte) ((pdu.length + 1) >> 8);
		frame[5] = (byte) (pdu.length + 1);
		frame[6] = (byte) slaveId;
		System.arraycopy(pdu, 0, frame, 7, pdu.length);
		out.write(frame);
		out.flush();
		while (true) {
			byte[] head = new byte[7];
			in.readFully(head);
			int len = ((head[4] & 0xFF) << 8) | (head[5] & 0xFF);
			if (len < 2 || len > 260) {
				throw new IOException("Bad MBAP length " + len);
			}
			byte[] answer = new byte[len - 1];
			in.readFully(answer);
			int rtid = ((head[0] & 0xFF) << 8) | (head[1] & 0xFF);
			if (rtid == tid) {
				return answer;
			}
			// the late answer of an earlier request: skip it
		}
	}

	private byte[] exchangeRtu(int slaveId, byte[] pdu) throws IOException {
		while (in.available() > 0) {
			in.skip(in.available());
		}
		out.write(ModbusUtils.rtuFrame(slaveId, pdu));
		out.flush();
		return ModbusUtils.readRtuAnswer(in::readFully);
	}
}

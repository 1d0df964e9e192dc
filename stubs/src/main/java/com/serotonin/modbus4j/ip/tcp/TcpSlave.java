/*
 * Stand-in for modbus4j 2.x (com.serotonin.modbus4j, not served; modbus4j 3.x moved to other packages):
 * Modbus TCP slave: listens on the port and answers each connection in its own thread (MBAP
 * frames, or RTU frames when encapsulated).
 */

package com.serotonin.modbus4j.ip.tcp;

import com.serotonin.modbus4j.ModbusSlaveSet;
import com.serotonin.modbus4j.ModbusUtils;
import com.serotonin.modbus4j.exception.ModbusInitException;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TcpSlave extends ModbusSlaveSet {

	private final int port;
	private final boolean encapsulated;
	private volatile ServerSocket server;
	private final List<Socket> clients = new CopyOnWriteArrayList<>();

	public TcpSlave(int port, boolean encapsulated) {
		this.port = port;
		this.encapsulated = encapsulated;
	}

	@Override
	public void start() throws ModbusInitException {
		try {
			server = new ServerSocket(port);
		} catch (IOException e) {
			throw new ModbusInitException(e);
		}
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				clients.add(s);
				Thread t = new Thread(() -> serve(s), "modbus-slave-" + port);
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!server.isClosed()) {
					exceptionHandler.receivedException(e);
				}
			}
		}
	}

	@Override
	public void stop() {
		try {
			if (server != null) {
				server.close();
			}
		} catch (IOException e) {
			exceptionHandler.receivedException(e);
		}
		for (Socket s : clients) {
			try {
				s.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
		clients.clear();
	}

	private void serve(Socket s) {
		try (Socket socket = s) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			while (!socket.isClosed()) {
				if (encapsulated) {
					byte[] head = new byte[2];
					in.readFully(head);
					byte[] pdu = readRtuRequest(in, head);
					out.write(ModbusUtils.rtuFrame(head[0] & 0xFF, handle(head[0] & 0xFF, pdu)));
				} else {
					byte[] head = new byte[7];
					in.readFully(head);
					int len = ((head[4] & 0xFF) << 8) | (head[5] & 0xFF);
					if (len < 2 || len > 260) {
						throw new IOException("Bad MBAP length " + len);
					}
					byte[] pdu = new byte[len - 1];
					in.readFully(pdu);
					byte[] ans = handle(head[6] & 0xFF, pdu);
					byte[] frame = new byte[7 + ans.length];
					System.arraycopy(head, 0, frame, 0, 4);
					frame[4] = (byte) ((ans.length + 1) >> 8);
					frame[5] = (byte) (ans.length + 1);
					frame[6] = head[6];
					System.arraycopy(ans, 0, frame, 7, ans.length);
					out.write(frame);
				}
				out.flush();
			}
		} catch (java.io.EOFException e) {
			// the master closed the connection
		} catch (IOException e) {
			if (server != null && !server.isClosed()) {
				exceptionHandler.receivedException(e);
			}
		} finally {
			clients.remove(s);
		}
	}

	/** request PDU of an RTU frame whose slave id and function code are already read */
	private static byte[] readRtuRequest(DataInputStream in, byte[] head) throws IOException {
		int fn = head[1] & 0xFF;
		byte[] rest;
		if (fn == 15 || fn == 16) {
			byte[] fixed = new byte[5];
			in.readFully(fixed);
			byte[] tail = new byte[(fixed[4] & 0xFF) + 2];
			in.readFully(tail);
			rest = new byte[5 + tail.length];
			System.arraycopy(fixed, 0, rest, 0, 5);
			System.arraycopy(tail, 0, rest, 5, tail.length);
		} else if (fn == 7) {
			rest = new byte[2];
			in.readFully(rest);
		} else {
			rest = new byte[6];
			in.readFully(rest);
		}
		byte[] frame = new byte[2 + rest.length];
		System.arraycopy(head, 0, frame, 0, 2);
		System.arraycopy(rest, 0, frame, 2, rest.length);
		int crc = ModbusUtils.crc16(frame, 0, frame.length - 2);
		if ((frame[frame.length - 2] & 0xFF) != (crc & 0xFF) || (frame[frame.length - 1] & 0xFF) != (crc >> 8)) {
			throw new IOException("Bad CRC in the request");
		}
		byte[] pdu = new byte[frame.length - 3];
		System.arraycopy(frame, 1, pdu, 0, pdu.length);
		return pdu;
	}
}

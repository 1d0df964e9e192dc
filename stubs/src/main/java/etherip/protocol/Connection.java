/*
 * Stand-in for EtherNet/IP of ORNL (etherip, org.epics:etherip, not served):
 * TCP connection to the adapter (port 44818) carrying encapsulated requests.
 */

package etherip.protocol;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Connection implements AutoCloseable {

	public static final int PORT = 0xAF12;

	private final Socket socket;
	private final DataInputStream in;
	private final OutputStream out;
	private int session;

	public Connection(String address, int timeoutMillis) throws Exception {
		socket = new Socket();
		socket.connect(new InetSocketAddress(address, PORT), timeoutMillis);
		socket.setSoTimeout(timeoutMillis);
		in = new DataInputStream(socket.getInputStream());
		out = socket.getOutputStream();
	}

	public int getSession() {
		return session;
	}

	public void setSession(int session) {
		this.session = session;
	}

	/** sends a request that gets no answer */
	public synchronized void send(Encapsulation encap) throws Exception {
		ByteBuffer req = ByteBuffer.allocate(encap.getRequestSize()).order(ByteOrder.LITTLE_ENDIAN);
		encap.encode(req);
		out.write(req.array(), 0, req.position());
		out.flush();
	}

	/** sends the request and decodes the answer into it */
	public synchronized void execute(Encapsulation encap) throws Exception {
		ByteBuffer req = ByteBuffer.allocate(encap.getRequestSize()).order(ByteOrder.LITTLE_ENDIAN);
		encap.encode(req);
		out.write(req.array(), 0, req.position());
		out.flush();
		byte[] head = new byte[24];
		in.readFully(head);
		int length = (head[2] & 0xFF) | ((head[3] & 0xFF) << 8);
		byte[] answer = new byte[24 + length];
		System.arraycopy(head, 0, answer, 0, 24);
		in.readFully(answer, 24, length);
		encap.decode(ByteBuffer.wrap(answer).order(ByteOrder.LITTLE_ENDIAN), answer.length);
	}

	@Override
	public void close() throws Exception {
		socket.close();
	}

	@Override
	public String toString() {
		return "Connection(" + socket.getRemoteSocketAddress() + ", session " + session + ")";
	}
}

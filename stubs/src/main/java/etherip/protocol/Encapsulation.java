/*
 * Stand-in for EtherNet/IP of ORNL (etherip, org.epics:etherip, not served):
 * the EtherNet/IP encapsulation: 24-byte header (command, length, session, status, context,
 * options) around the command data.
 */

package etherip.protocol;

import java.nio.ByteBuffer;

public class Encapsulation implements Protocol {

	public enum Command {
		RegisterSession(0x65), UnRegisterSession(0x66), SendRRData(0x6F);

		private final int code;

		Command(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	private final Command command;
	private int session;
	private final Protocol body;

	public Encapsulation(Command command, int session, Protocol body) {
		this.command = command;
		this.session = session;
		this.body = body;
	}

	/** the session handle (the one the server gave, after a RegisterSession) */
	public int getSession() {
		return session;
	}

	@Override
	public int getRequestSize() {
		return 24 + (body != null ? body.getRequestSize() : 0);
	}

	@Override
	public void encode(ByteBuffer buf) throws Exception {
		buf.putShort((short) command.getCode());
		buf.putShort((short) (body != null ? body.getRequestSize() : 0));
		buf.putInt(session);
		buf.putInt(0);
		buf.putLong(0);
		buf.putInt(0);
		if (body != null) {
			body.encode(buf);
		}
	}

	@Override
	public void decode(ByteBuffer buf, int available) throws Exception {
		int cmd = buf.getShort() & 0xFFFF;
		int length = buf.getShort() & 0xFFFF;
		session = buf.getInt();
		int status = buf.getInt();
		buf.getLong();
		buf.getInt();
		if (cmd != command.getCode()) {
			throw new Exception("Answer to command " + cmd + " instead of " + command);
		}
		if (status != 0) {
			throw new Exception(String.format("Encapsulation error 0x%08X", status));
		}
		if (body != null) {
			body.decode(buf, length);
		}
	}

	@Override
	public String toString() {
		return "Encapsulation(" + command + ", session " + session + ")";
	}
}

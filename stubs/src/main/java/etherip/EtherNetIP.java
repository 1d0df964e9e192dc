/*
 * Stand-in for EtherNet/IP of ORNL (etherip, org.epics:etherip, not served):
 * client of a ControlLogix/CompactLogix controller over EtherNet/IP: registers a session and
 * reads and writes tags with unconnected CIP requests routed to the slot of the controller.
 */

package etherip;

import etherip.protocol.Connection;
import etherip.protocol.Encapsulation;
import etherip.protocol.MRChipReadProtocol;
import etherip.protocol.MRChipWriteProtocol;
import etherip.protocol.RegisterSessionProtocol;
import etherip.protocol.SendRRDataProtocol;
import etherip.protocol.UnconnectedSendProtocol;
import etherip.types.CIPData;

public class EtherNetIP implements AutoCloseable {

	private static final int TIMEOUT = 5000;

	private final String address;
	private final int slot;
	private Connection connection;

	public EtherNetIP(String address, int slot) {
		this.address = address;
		this.slot = slot;
	}

	public void connectTcp() throws Exception {
		connection = new Connection(address, TIMEOUT);
		Encapsulation register = new Encapsulation(Encapsulation.Command.RegisterSession, 0, new RegisterSessionProtocol());
		connection.execute(register);
		connection.setSession(register.getSession());
	}

	public Connection getConnection() {
		return connection;
	}

	public CIPData readTag(String tag) throws Exception {
		MRChipReadProtocol read = new MRChipReadProtocol(tag, (short) 1);
		connection.execute(new Encapsulation(Encapsulation.Command.SendRRData, connection.getSession(),
				new SendRRDataProtocol(new UnconnectedSendProtocol(slot, read))));
		return read.getData();
	}

	public void writeTag(String tag, CIPData value) throws Exception {
		connection.execute(new Encapsulation(Encapsulation.Command.SendRRData, connection.getSession(),
				new SendRRDataProtocol(new UnconnectedSendProtocol(slot, new MRChipWriteProtocol(tag, value)))));
	}

	@Override
	public void close() throws Exception {
		if (connection != null) {
			try {
				// the adapter does not answer UnRegisterSession
				connection.send(new Encapsulation(Encapsulation.Command.UnRegisterSession, connection.getSession(), null));
			} finally {
				connection.close();
				connection = null;
			}
		}
	}

	@Override
	public String toString() {
		return "EtherNetIP(" + address + ", slot " + slot + ")";
	}
}

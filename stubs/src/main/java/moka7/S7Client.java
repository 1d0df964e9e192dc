/*
 * Stand-in for Moka7 in its original package "moka7" (not served): the S7 client (connect, read and write PLC areas).
 * It hands on to the same class of the served si.trina:moka7-live (com.sourceforge.snap7.moka7).
 */

package moka7;

public class S7Client extends com.sourceforge.snap7.moka7.S7Client {

	public S7Client() {
		super();
	}

	/**
	 * The callers pass the TCP port before rack and slot; moka7-live takes it last.
	 */
	@Override
	public int ConnectTo(String address, int port, int rack, int slot) {
		return super.ConnectTo(address, rack, slot, port);
	}
}

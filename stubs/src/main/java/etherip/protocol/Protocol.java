/*
 * Stand-in for EtherNet/IP of ORNL (etherip, org.epics:etherip, not served):
 * one layer of a request: writes its part and reads its part of the answer (little-endian).
 */

package etherip.protocol;

import java.nio.ByteBuffer;

public interface Protocol {

	/** bytes this layer (with the layers inside it) writes */
	int getRequestSize();

	void encode(ByteBuffer buf) throws Exception;

	void decode(ByteBuffer buf, int available) throws Exception;
}

/*
 * Stand-in for the Advantech DAQNavi SDK (Automation.BDaq, vendor SDK with native driver, not available):
 * a byte passed by reference.
 */

package Automation.BDaq;

public class ByteByRef {

	public byte value;
}

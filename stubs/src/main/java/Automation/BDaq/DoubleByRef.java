/*
 * Stand-in for the Advantech DAQNavi SDK (Automation.BDaq, vendor SDK with native driver, not available):
 * a double passed by reference.
 */

package Automation.BDaq;

public class DoubleByRef {

	public double value;
}

/*
 * Stand-in for the Advantech DAQNavi SDK (Automation.BDaq, vendor SDK with native driver, not available):
 * digital input/output control.
 */

package Automation.BDaq;

public class InstantDoCtrl extends DaqCtrlBase {

	/**
	 * Both always fail, and data is never filled, unlike the vendor's bit input/output.
	 */
	public ErrorCode ReadBit(int port, int bit, ByteByRef data) {
		return ErrorCode.ErrorDeviceNotExist;
	}

	public ErrorCode WriteBit(int port, int bit, byte data) {
		return ErrorCode.ErrorDeviceNotExist;
	}
}

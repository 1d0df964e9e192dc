/*
 * Stand-in for the Advantech DAQNavi SDK (Automation.BDaq, vendor SDK with native driver, not available):
 * analog input control.
 */

package Automation.BDaq;

public class InstantAiCtrl extends DaqCtrlBase {

	public ErrorCode Read(int channel, DoubleByRef data) {
		// Always fails and leaves data unchanged.
		return ErrorCode.ErrorDeviceNotExist;
	}
}

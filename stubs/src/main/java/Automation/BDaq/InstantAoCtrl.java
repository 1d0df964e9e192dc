/*
 * Stand-in for the Advantech DAQNavi SDK (Automation.BDaq, vendor SDK with native driver, not available):
 * analog output control.
 */

package Automation.BDaq;

public class InstantAoCtrl extends DaqCtrlBase {

	public ErrorCode Write(int channel, double data) {
		// Always fails; nothing is output.
		return ErrorCode.ErrorDeviceNotExist;
	}
}

/*
 * Stand-in for the Advantech DAQNavi SDK (Automation.BDaq, vendor SDK with native driver, not available):
 * common part of the controls: the selected device. Without the vendor driver no device exists,
 * so every operation answers ErrorDeviceNotExist.
 */

package Automation.BDaq;

public abstract class DaqCtrlBase {

	private DeviceInformation selectedDevice;

	public void setSelectedDevice(DeviceInformation device) throws DaqException {
		// Never throws here, whatever device is given; the vendor SDK fails for a device that does
		// not exist.
		this.selectedDevice = device;
	}

	public DeviceInformation getSelectedDevice() {
		return selectedDevice;
	}

	public void Dispose() {
		selectedDevice = null;
	}
}

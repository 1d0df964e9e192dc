/*
 * Stand-in for the Advantech DAQNavi SDK (Automation.BDaq, vendor SDK with native driver, not available):
 * event counter control.
 */

package Automation.BDaq;

public class EventCounterCtrl extends DaqCtrlBase {

	private int channelStart;
	private int channelCount;
	private boolean enabled;

	public void setChannelStart(int channelStart) {
		this.channelStart = channelStart;
	}

	public int getChannelStart() {
		return channelStart;
	}

	public void setChannelCount(int channelCount) {
		this.channelCount = channelCount;
	}

	/** counter channels of the device (none without a device) */
	public int getChannelCount() {
		return channelCount;
	}

	public void setEnabled(boolean enabled) throws DaqException {
		if (enabled && getSelectedDevice() == null) {
			throw new DaqException(ErrorCode.ErrorDeviceNotExist);
		}
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Always fails and leaves buffer untouched; the vendor control fills it with counter values.
	 */
	public ErrorCode Read(int count, int[] buffer) {
		return ErrorCode.ErrorDeviceNotExist;
	}
}

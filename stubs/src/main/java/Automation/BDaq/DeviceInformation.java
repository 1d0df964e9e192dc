/*
 * Stand-in for the Advantech DAQNavi SDK (Automation.BDaq, vendor SDK with native driver, not available):
 * the device to open, by its description.
 */

package Automation.BDaq;

public class DeviceInformation {

	private final String description;

	public DeviceInformation(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}

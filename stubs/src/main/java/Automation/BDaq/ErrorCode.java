/*
 * Stand-in for the Advantech DAQNavi SDK (Automation.BDaq, vendor SDK with native driver, not available):
 * result codes of the DAQ operations.
 */

package Automation.BDaq;

/**
 * Only two of the SDK's many error codes.
 */
public enum ErrorCode {
	Success,
	ErrorDeviceNotExist
}

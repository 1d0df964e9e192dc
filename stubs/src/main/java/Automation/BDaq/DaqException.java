/*
 * Stand-in for the Advantech DAQNavi SDK (Automation.BDaq, vendor SDK with native driver, not available):
 * error of a DAQ operation.
 */

package Automation.BDaq;

public class DaqException extends Exception {

	private static final long serialVersionUID = 1L;

	private final ErrorCode errorCode;

	public DaqException(ErrorCode errorCode) {
		super("DAQ error " + errorCode);
		this.errorCode = errorCode;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}
}

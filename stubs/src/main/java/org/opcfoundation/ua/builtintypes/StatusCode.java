/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * result code of an operation (the two top bits tell good, uncertain or bad).
 */

package org.opcfoundation.ua.builtintypes;

public class StatusCode {

	public static final StatusCode GOOD = new StatusCode(UnsignedInteger.ZERO);

	private final long value;

	public StatusCode(UnsignedInteger value) {
		this.value = value.getValue();
	}

	public StatusCode(long value) {
		this.value = value & 0xFFFFFFFFL;
	}

	public UnsignedInteger getValue() {
		return UnsignedInteger.valueOf(value);
	}

	public boolean isGood() {
		return (value & 0xC0000000L) == 0;
	}

	public boolean isBad() {
		return (value & 0x80000000L) != 0;
	}

	public boolean equalsStatusCode(StatusCode other) {
		return other != null && other.value == value;
	}

	/** the symbolic name of the code when Milo knows it */
	public String getDescription() {
		return org.eclipse.milo.opcua.stack.core.StatusCodes.lookup(value).map(a -> a[0] + ": " + a[1]).orElse(toString());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof StatusCode && ((StatusCode) o).value == value;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(value);
	}

	@Override
	public String toString() {
		return String.format("0x%08X", value) + (isGood() ? " (Good)" : isBad() ? " (Bad)" : " (Uncertain)");
	}
}

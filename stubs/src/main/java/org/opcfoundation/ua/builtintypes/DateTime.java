/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * UTC timestamp (milliseconds since 1970).
 */

package org.opcfoundation.ua.builtintypes;

import java.util.Date;

public class DateTime implements Comparable<DateTime> {

	/**
	 * The stack's DateTime keeps 100-nanosecond ticks, but this one holds only milliseconds, so
	 * finer precision is lost.
	 */
	private final long millis;

	/** now */
	public DateTime() {
		this(System.currentTimeMillis());
	}

	private DateTime(long millis) {
		this.millis = millis;
	}

	public static DateTime fromMillis(long millis) {
		return new DateTime(millis);
	}

	public long getTimeInMillis() {
		return millis;
	}

	public long getMillisUTC() {
		return millis;
	}

	public org.eclipse.milo.opcua.stack.core.types.builtin.DateTime toMilo() {
		return new org.eclipse.milo.opcua.stack.core.types.builtin.DateTime(new Date(millis));
	}

	@Override
	public int compareTo(DateTime o) {
		return Long.compare(millis, o.millis);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DateTime && ((DateTime) o).millis == millis;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(millis);
	}

	@Override
	public String toString() {
		return new Date(millis).toInstant().toString();
	}
}

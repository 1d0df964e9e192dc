/*
 * Immutable holder of the serial line settings that JSSCSerialChannelSink reads when it opens a
 * port; the enums list the allowed stop bit, data bit and parity choices, and the sink's mapping
 * methods turn each one into a jssc value.
 */
package com.dranomex.weblogger.netty.serial;

import org.jboss.netty.channel.DefaultChannelConfig;

/**
 * Line settings of a serial channel: speed, DTR/RTS, stop bits, data bits and parity. Fixed at
 * construction; the generic options (e.g. connectTimeoutMillis) are those of DefaultChannelConfig.
 */
public class SerialChannelConfig extends DefaultChannelConfig {

	public enum Stopbits {
		STOPBITS_1, STOPBITS_2, STOPBITS_1_5
	}

	public enum Databits {
		/**
		 * Each constant carries its bit count, which value() returns and the sink passes straight
		 * to jssc as the data bits argument, e.g. DATABITS_7 gives 7.
		 */
		DATABITS_5(5), DATABITS_6(6), DATABITS_7(7), DATABITS_8(8);

		private final int value;

		Databits(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	public enum Paritybit {
		NONE, ODD, EVEN, MARK, SPACE
	}

	/**
	 * Passed to jssc unchanged; no range check happens here.
	 */
	private final int baudrate;
	private final boolean dtr;
	private final boolean rts;
	private final Stopbits stopbits;
	private final Databits databits;
	private final Paritybit paritybit;

	public SerialChannelConfig(int baudrate, boolean dtr, boolean rts, Stopbits stopbits, Databits databits, Paritybit paritybit) {
		this.baudrate = baudrate;
		this.dtr = dtr;
		this.rts = rts;
		this.stopbits = stopbits;
		this.databits = databits;
		this.paritybit = paritybit;
	}

	public int getBaudrate() {
		return baudrate;
	}

	public boolean isDtr() {
		return dtr;
	}

	public boolean isRts() {
		return rts;
	}

	public Stopbits getStopbits() {
		return stopbits;
	}

	public Databits getDatabits() {
		return databits;
	}

	public Paritybit getParitybit() {
		return paritybit;
	}
}

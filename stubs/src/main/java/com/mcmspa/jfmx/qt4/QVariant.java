/*
 * Stand-in for the MCM jfmx Siemens CNC client (com.mcmspa.jfmx, proprietary, not available):
 * a typed value exchanged with the CNC.
 */

package com.mcmspa.jfmx.qt4;

public class QVariant {

	public enum Type {
		Boolean, Int, Double, String
	}

	private final Type type;
	private final Object value;

	public QVariant(Type type, Object value) {
		this.type = type;
		this.value = value;
	}

	public Type getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}

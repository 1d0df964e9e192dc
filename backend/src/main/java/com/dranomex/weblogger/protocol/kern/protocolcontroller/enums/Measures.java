/*
 * Enumerates the weight units g, oz, kg and lb, each holding its text symbol.
 */
package com.dranomex.weblogger.protocol.kern.protocolcontroller.enums;

public enum Measures {
	G("g"), OZ("oz"), KG("kg"), LB("lb");

	String measure;

	Measures(String measure) {
		this.measure = measure;
	}
}

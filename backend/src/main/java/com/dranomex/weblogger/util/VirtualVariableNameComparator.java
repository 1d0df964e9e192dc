/*
 * Orders Xvvar virtual variables by the natural ordering of their label values; a missing label
 * throws.
 */
package com.dranomex.weblogger.util;

import com.dranomex.weblogger.schema.xvvar.Xvvar;

import java.util.Comparator;

public class VirtualVariableNameComparator implements Comparator<Xvvar> {

	@Override
	public int compare(Xvvar v1, Xvvar v2) {

		return (v1.getLabel().getValue()).compareTo(v2.getLabel().getValue());

	}

}

/*
 * Sorts Integers in ascending natural order, and is Serializable for sorted collections.
 */
package com.dranomex.weblogger.util;

import java.io.Serializable;
import java.util.Comparator;

public class NumericComparator implements Comparator<Integer>, Serializable {

	@Override
	public int compare(Integer o1, Integer o2) {
		return o1.compareTo(o2);
	}

}

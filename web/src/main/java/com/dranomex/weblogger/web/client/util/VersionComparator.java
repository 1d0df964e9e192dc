/*
 * Orders versions by comparing their numeric parts after zero-padding both to the longer length,
 * then ranks a release above a snapshot with the same numbers. For example, 1.2 < 1.2.1, and
 * 1.2-SNAPSHOT < 1.2.
 */
package com.dranomex.weblogger.web.client.util;

import java.util.Comparator;

public class VersionComparator implements Comparator<Version> {

	@Override
	public int compare(Version v1, Version v2) {
		// The same instance compares equal at once; a null argument throws at getParts.
		if (v1 == v2) {
			return 0;
		}
		int[] p1 = v1.getParts();
		int[] p2 = v2.getParts();
		int length = p1.length > p2.length ? p1.length : p2.length;
		int[] pa = v1.getParts(length);
		int[] pb = v2.getParts(length);
		for (int i = 0; i < length; i++) {
			if (pa[i] != pb[i]) {
				return pa[i] < pb[i] ? -1 : 1;
			}
		}
		// The snapshot flags are only consulted when every padded part matches.
		if (!v1.isSnapshot() && v2.isSnapshot()) {
			return 1;
		} else if (v1.isSnapshot() && !v2.isSnapshot()) {
			return -1;
		}
		return 0;
	}

}

/*
 * Converts between comma-separated strings and sets of interlock ids or alarmed global ids, in
 * both directions.
 */
package com.dranomex.weblogger.xml;

import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class CustomAlarmUtil {
	private static final String SEPARATOR = ",";

	/** Splits on ',' returning a set of integers */
	public static Set<Integer> splitInterlockIds(String interlockIds) {
		Set<Integer> ids = Sets.newHashSet();
		// Null, empty or whitespace-only input gives an empty set.
		if (StringUtils.isBlank(interlockIds)) {
			return ids;
		}
		// String.split drops trailing empty pieces, so "1,2," gives {1,2}. An inner empty piece,
		// as in "1,,2", makes Integer.valueOf throw NumberFormatException. Duplicates collapse, so
		// "3, 3" gives {3}.
		String[] splittedIds = interlockIds.split(SEPARATOR);
		for (String id : splittedIds) {
			ids.add(Integer.valueOf(id.trim()));
		}
		return ids;
	}

	public static String parseInterlockIds(Collection<Integer> interlockIds) {
		// The order follows the collection's iteration, so a set from the split methods may come
		// back in a different order.
		return StringUtils.join(interlockIds, SEPARATOR);
	}

	/** Splits on ',' returning a set of strings */
	public static Set<String> splitGlobalIds(String alarmedGlobalIds) {
		Set<String> ids = Sets.newHashSet();
		if (StringUtils.isBlank(alarmedGlobalIds)) {
			return ids;
		}
		// Unlike the integer variant, an inner empty piece is kept, so "a,,b" gives {"a","","b"}.
		String[] splittedIds = alarmedGlobalIds.split(SEPARATOR);
		for (String id : splittedIds) {
			ids.add(id.trim());
		}
		return ids;
	}

	public static String parseGlobalIds(Collection<String> alarmedGlobalIds) {
		return StringUtils.join(alarmedGlobalIds, SEPARATOR);
	}

}

/*
 * Represents a dotted numeric version with an optional SNAPSHOT suffix, parsed from text such as
 * "1.2.3-SNAPSHOT". Ordering, equality and hashing all treat missing trailing parts as zeros, so
 * 1.2 and 1.2.0 are equal and hash alike. A snapshot sorts before the release with the same
 * numbers. All comparisons go through a single shared VersionComparator.
 */
package com.dranomex.weblogger.web.client.util;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Version {

	private static final Logger logger = LoggerFactory.getLogger(Version.class);

	private static final VersionComparator COMPARATOR = new VersionComparator();

	public static Version parse(String stringVersion) {
		if (StringUtils.isBlank(stringVersion)) {
			logger.error("Una stringa vuota non è una versione valida");
			throw new IllegalArgumentException("Una stringa vuota non è una versione valida");
		}
		// Dots and hyphens both act as separators, so "1.2.3-SNAPSHOT" splits into 1, 2, 3 and
		// SNAPSHOT, and the snapshot flag then drops the last token from the numbers.
		String[] stringParts = stringVersion.trim().split("[-\\.]");
		boolean snapshot = isSnapshot(stringParts);
		int numParts = stringParts.length - (snapshot ? 1 : 0);
		// For example, "SNAPSHOT" alone leaves zero numeric parts.
		if (numParts < 1) {
			logger.error("La stringa della versione non contiene numeri: {}", stringVersion);
			throw new IllegalArgumentException("La stringa della versione non contiene numeri: " + stringVersion);
		}
		int[] parts = new int[numParts];
		for (int i = 0; i < numParts; i++) {
			// An empty token, as in "1..2", is rejected here; a non-numeric token makes parseInt
			// throw NumberFormatException.
			if (StringUtils.isBlank(stringParts[i])) {
				logger.error("La stringa della versione non è valida: {}", stringVersion);
				throw new IllegalArgumentException("La stringa della versione non è valida: " + stringVersion);
			}
			parts[i] = Integer.parseInt(stringParts[i]);
		}
		return new Version(parts, snapshot);
	}

	private static boolean isSnapshot(String[] tokens) {
		// The check ignores case, so "1.0-snapshot" also counts as a snapshot.
		String lastPart = tokens[tokens.length - 1];
		return lastPart.equalsIgnoreCase("SNAPSHOT");
	}

	private final int[] parts;
	private final boolean snapshot;
	

	public Version(int[] version, boolean snapshot) {
		// The array is stored as given and returned directly by getParts().
		this.parts = version;
		this.snapshot = snapshot;
	}

	public int[] getParts() {
		return parts;
	}

	public int[] getParts(int length) {
		int[] expanded = new int[length];
		// Pads with zeros up to length, which must be at least parts.length or arraycopy throws.
		System.arraycopy(parts, 0, expanded, 0, parts.length);
		return expanded;
	}

	public boolean isSnapshot() {
		return snapshot;
	}

	public int compareTo(Version v2) {
		return COMPARATOR.compare(this, v2);
	}

	public boolean after(Version v2) {
		return COMPARATOR.compare(this, v2) > 0;
	}

	public boolean before(Version v2) {
		return COMPARATOR.compare(this, v2) < 0;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		int len = parts.length;
		// Trailing zeros are stripped so that versions the comparator finds equal share a hash;
		// for example, 1.2 and 1.2.0 both hash [1,2].
		while (len > 0 && parts[len - 1] == 0) {
			len--;
		}
		result = prime * result + Arrays.hashCode(Arrays.copyOf(parts, len));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		return COMPARATOR.compare(this, (Version) obj) == 0;
	}

	@Override
	public String toString() {
		Integer[] pp = new Integer[parts.length];
		for (int i = 0; i < parts.length; i++) {
			pp[i] = parts[i];
		}
		String numPart = StringUtils.join(pp, ".");
		if (!snapshot) {
			return numPart;
		}
		// toStringNoSnapshot gives the same numbers without this suffix.
		return numPart + "-SNAPSHOT";
	}

	public String  toStringNoSnapshot() {
		Integer[] pp = new Integer[parts.length];
		for (int i = 0; i < parts.length; i++) {
			pp[i] = parts[i];
		}
		return StringUtils.join(pp, ".");
	}
}

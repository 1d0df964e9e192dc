/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * walks the elements of a (multi-dimensional) array in row order.
 */

package org.opcfoundation.ua.utils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MultiDimensionArrayUtils {

	private MultiDimensionArrayUtils() {
	}

	public static class ArrayIterator<T> implements Iterator<T> {

		private final Iterator<Object> it;

		ArrayIterator(List<Object> elements) {
			this.it = elements.iterator();
		}

		@Override
		public boolean hasNext() {
			return it.hasNext();
		}

		@SuppressWarnings("unchecked")
		@Override
		public T next() {
			return (T) it.next();
		}
	}

	public static <T> ArrayIterator<T> arrayIterator(Object array, int[] dims) {
		List<Object> out = new ArrayList<>();
		flatten(array, dims != null ? dims.length : 1, out);
		return new ArrayIterator<>(out);
	}

	private static void flatten(Object a, int depth, List<Object> out) {
		if (a == null || depth == 0 || !a.getClass().isArray()) {
			out.add(a);
			return;
		}
		for (int i = 0; i < Array.getLength(a); i++) {
			flatten(Array.get(a, i), depth - 1, out);
		}
	}
}

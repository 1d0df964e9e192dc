/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * prints the fields of an object.
 */

package org.opcfoundation.ua.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class ObjectUtils {

	private ObjectUtils() {
	}

	/** "name=value" for each instance field of the class and its superclasses */
	public static String printFieldsDeep(Object o) {
		if (o == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("{");
		for (Class<?> c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers())) {
					continue;
				}
				try {
					f.setAccessible(true);
					Object v = f.get(o);
					sb.append(sb.length() > 1 ? ", " : "").append(f.getName()).append('=')
							.append(v != null && v.getClass().isArray() ? java.util.Arrays.deepToString(new Object[] { v }) : String.valueOf(v));
				} catch (ReflectiveOperationException | RuntimeException e) {
					sb.append(sb.length() > 1 ? ", " : "").append(f.getName()).append("=?");
				}
			}
		}
		return sb.append('}').toString();
	}
}

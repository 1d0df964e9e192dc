/*
 * Stand-in for modbus4j 2.x (com.serotonin.modbus4j, not served; modbus4j 3.x moved to other packages):
 * the values of a BatchRead, by key.
 */

package com.serotonin.modbus4j;

import java.util.HashMap;
import java.util.Map;

public class BatchResults<K> {

	private final Map<K, Object> values = new HashMap<>();

	void addResult(K key, Object value) {
		values.put(key, value);
	}

	public Object getValue(K key) {
		return values.get(key);
	}

	@Override
	public String toString() {
		return values.toString();
	}
}

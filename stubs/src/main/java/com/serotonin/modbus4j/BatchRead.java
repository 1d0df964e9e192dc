/*
 * Stand-in for modbus4j 2.x (com.serotonin.modbus4j, not served; modbus4j 3.x moved to other packages):
 * a set of values to read together, each under a key.
 */

package com.serotonin.modbus4j;

import com.serotonin.modbus4j.locator.BaseLocator;

import java.util.LinkedHashMap;
import java.util.Map;

public class BatchRead<K> {

	private final Map<K, BaseLocator<?>> locators = new LinkedHashMap<>();
	private boolean contiguousRequests;

	public void addLocator(K key, BaseLocator<?> locator) {
		locators.put(key, locator);
	}

	/**
	 * true: a request covers only adjacent addresses; false: addresses in between are read too.
	 */
	public void setContiguousRequests(boolean contiguousRequests) {
		this.contiguousRequests = contiguousRequests;
	}

	public boolean isContiguousRequests() {
		return contiguousRequests;
	}

	Map<K, BaseLocator<?>> getLocators() {
		return locators;
	}
}

/*
 * Holds one process-wide map from string keys to shared objects, so components can register once
 * and be fetched elsewhere by key or by class. An object registered without a key is stored under
 * its runtime class name. Class-based lookups use the requested class's name, so they find an
 * object only when that exact class is the one asked for. A missing class lookup logs an error and
 * throws WebLoggerRegistryException, while string lookups return null instead.
 */
package com.dranomex.weblogger.config.registry;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class WebLoggerRegistry {
	private static final Logger logger = LoggerFactory.getLogger(WebLoggerRegistry.class);
	/**
	 * Static, so every caller shares one map; registering again under the same key replaces the
	 * earlier object.
	 */
	private static final Map<String, Object> registry = new HashMap<String, Object>();

	public static synchronized void register(Object obj) {
		register(obj.getClass().getName(), obj);
	}

	public static synchronized void register(String key, Object obj) {
		registry.put(key, obj);
	}

	public static synchronized Object getobjectregistered(String key) {
		Object ret = null;
		if (!StringUtils.isBlank(key) && registry.containsKey(key)) {
			ret = registry.get(key);
		}
		return ret;
	}

	public static void unregister(Class clazz) {
		unregister(clazz.getName());
	}

	public static void unregister(String key) {
		registry.remove(key);
	}

	public static void unregisterAll() {
		registry.clear();
	}

	public static <T> T get(Class<T> clazz) throws WebLoggerRegistryException {
		return get(clazz.getName(), clazz);
	}

	public static Object get(String key) {
		return registry.get(key);
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(String key, Class<T> clazz) throws WebLoggerRegistryException {
		String className = clazz.getName();
		if (registry.containsKey(className)) {
			return (T) registry.get(className);
		}
		logger.error("Oggetto {} non disponibile nel registry", className);
		throw new WebLoggerRegistryException("Oggetto " + className + " non disponibile nel registry");
	}

	public static <T> boolean contains(Class<T> clazz) {
		String className = clazz.getName();
		return registry.containsKey(className);
	}

	public static <T> boolean contains(String key) {
		return registry.containsKey(key);
	}
}

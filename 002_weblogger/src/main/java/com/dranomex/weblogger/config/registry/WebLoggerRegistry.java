/*
 * Keeps one process-wide map from string keys to shared objects, so a service registered once can
 * be fetched anywhere. The typed get and contains look objects up by a class name. get throws
 * WebLoggerRegistryException instead of returning null when nothing is registered there.
 */
package com.dranomex.weblogger.config.registry;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class WebLoggerRegistry {

	private static final Logger logger = LoggerFactory.getLogger(WebLoggerRegistry.class);
	
	private static final Map<String, Object> registry = new HashMap<String, Object>();

	public static synchronized void register(Object obj) {
		// Keys by the runtime class, so a subclass instance is found under the subclass's name,
		// not its parent's.
		register(obj.getClass().getName(), obj);
	}

	public static synchronized void register(String key, Object obj) {
		registry.put(key, obj);
	}
	
	/**
	 * Returns null for a blank key or for one that is not present, and never throws.
	 */
	public static synchronized Object getobjectregistered(String key) {
		Object ret = null;
		if (!StringUtils.isBlank(key) && registry.containsKey(key))
			ret = registry.get(key);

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

	@SuppressWarnings("unchecked")
	public static <T> T get(String key, Class<T> clazz) throws WebLoggerRegistryException {
		String className = clazz.getName();
		
		if (registry.containsKey(className))
			return (T) registry.get(className);
		logger.error("Oggetto {} non disponibile nel registry", className);
		throw new WebLoggerRegistryException("Oggetto " + className + " non disponibile nel registry");
	}

	public static <T> boolean contains(Class<T> clazz) {
		return contains(clazz.getName(), clazz);
	}

	public static <T> boolean contains(String key, Class<T> clazz) {
		String className = clazz.getName();
		
		return registry.containsKey(className);
	}

}

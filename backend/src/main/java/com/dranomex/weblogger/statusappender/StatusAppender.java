/*
 * Keeps one process-wide map from string key to ServiceStatus, reached through getInstance, which
 * creates the instance on its first call. Because getInstance is synchronized, two threads cannot
 * each create an instance. Writers store entries with put, and the three getters each look up an
 * entry and return one of its fields.
 */
package com.dranomex.weblogger.statusappender;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class StatusAppender {
	
	private Map<String, ServiceStatus> statusMap;
	
	private static StatusAppender instance;
	
	private StatusAppender() {
		statusMap = new ConcurrentHashMap<String, ServiceStatus>();
	}
	
	public static synchronized StatusAppender getInstance() {
		if (instance == null) {
			instance = new StatusAppender();
		}
		return instance;
	}
	
	/**
	 * A null key or value is dropped silently, because ConcurrentHashMap would throw on either.
	 */
	public void put(String key, ServiceStatus value) {
		if (key != null && value != null) {
			statusMap.put(key, value);
		}
	}
	
	/**
	 * Returns null, not false, when the key is null or has no entry; getMessage and getObject
	 * follow the same rule.
	 */
	public Boolean getStatus(String key) {
		Boolean stat = null;
		if (key != null) {
			ServiceStatus status = statusMap.get(key);
			if (status != null) {
				stat = status.isStatus();
			}
		}
		return stat;
	}
	
	public String getMessage(String key) {
		String message = null;
		if (key != null) {
			ServiceStatus status = statusMap.get(key);
			if (status != null) {
				message = status.getMessage();
			}
		}
		return message;
	}
	
	public Object getObject(String key) {
		Object obj = null;
		if (key != null) {
			ServiceStatus status = statusMap.get(key);
			if (status != null) {
				obj = status.getObject();
			}
		}
		return obj;
	}


}

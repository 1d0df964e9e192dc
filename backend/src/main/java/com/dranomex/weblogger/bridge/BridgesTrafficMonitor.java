/*
 * Keeps one BridgeTrafficAppender per bridge id, creating it on first request; after clear, the
 * next request builds a new appender that reloads its stored totals.
 */
package com.dranomex.weblogger.bridge;

import java.util.HashMap;
import java.util.Map;

public class BridgesTrafficMonitor {

	private Map<Long, BridgeTrafficAppender> appenders;
	
	public BridgesTrafficMonitor() {
		appenders = new HashMap<Long, BridgeTrafficAppender>();
	}
	
	public BridgeTrafficAppender getBridgeTrafficAppender(long bridgeId) {
		if (!appenders.containsKey(bridgeId)) {
			appenders.put(bridgeId, new BridgeTrafficAppender(bridgeId));
		} 
		return appenders.get(bridgeId);
	}
	
	public void clear() {
		appenders.clear();
	}
	
}

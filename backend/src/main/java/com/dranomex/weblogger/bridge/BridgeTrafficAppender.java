/*
 * Counts the bytes relayed by one bridge, keeping per-session and cumulative receive and transmit
 * totals plus a list of connected hosts. The cumulative totals start from stored properties when
 * the appender is built and are written back once no connected host remains, so they carry across
 * sessions while the session counters start at zero.
 */
package com.dranomex.weblogger.bridge;

import com.dranomex.weblogger.fileconfig.Properties;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BridgeTrafficAppender {

	private static final Logger logger = LoggerFactory.getLogger(BridgeTrafficAppender.class);
	/**
	 * Holds one entry per add call, so a host added twice appears twice and must be removed twice
	 * before the list is empty.
	 */
	private List<String> currentConnectedHosts;
	private long bridgeId;
	private long totalTxTraffic;
	private long totalRxTraffic;
	private long currentSessionRxTraffic;
	private long currentSessionTxTraffic;
	
	public BridgeTrafficAppender(long bridgeId) {
		this.bridgeId = bridgeId;
		currentConnectedHosts = new ArrayList<String>();
		currentSessionRxTraffic = 0;
		currentSessionTxTraffic = 0; 
		// Each total resumes from its stored property when that key exists, otherwise it starts at
		// 0.
		totalTxTraffic = Properties.exists(getTotalTxTrafficPropertyName()) ? Properties.getLongProperty(getTotalTxTrafficPropertyName()) : 0;
		totalRxTraffic = Properties.exists(getTotalRxTrafficPropertyName()) ? Properties.getLongProperty(getTotalRxTrafficPropertyName()) : 0; 
	}
	
	public void appendTxTraffic(long size) {
		currentSessionTxTraffic += size;
		totalTxTraffic += size;
	}
	
	public void appendRxTraffic(long size) {
		currentSessionRxTraffic += size;
		totalRxTraffic += size;
	}
	
	public void addCurrentConnectedHost(String host) {
		currentConnectedHosts.add(host);
	}
	
	/**
	 * Removes one occurrence of the host; when none remain, including when the list was already
	 * empty, the totals are saved.
	 */
	public void removeCurrentConnectedHost(String host) {
		if (currentConnectedHosts.contains(host)) {
			currentConnectedHosts.remove(host);
		}
		if (currentConnectedHosts.isEmpty()) {
			storeTotalTraffic();
		}
	}
	
	public long totalTxTraffic() {
		return totalTxTraffic;
	}
	
	public long totalRxTraffic() {
		return totalRxTraffic;
	}
	
	public long currentSessionRxTraffic() {
		return currentSessionRxTraffic;
	}
	
	public long currentSessionTxTraffic() {
		return currentSessionTxTraffic;
	}
	
	/**
	 * Returns a fresh list with duplicates dropped in first-seen order, so [a, b, a] gives [a, b].
	 */
	public List<String> currentSessionConnectedHosts() {
		List<String> connected = new ArrayList<String>();
		for (String host : currentConnectedHosts) {
			if (!connected.contains(host)) {
				connected.add(host);
			}
		}
		return connected;
	}
	
	/**
	 * Only the session counters and hosts are cleared; the cumulative totals are kept.
	 */
	public void resetCurrentSession() {
		currentSessionTxTraffic = 0;
		currentSessionRxTraffic = 0;
		currentConnectedHosts.clear();
	}
	
	public boolean thereAreConnectedHosts() {
		return !currentConnectedHosts.isEmpty();
	}
	
	public void storeTotalTraffic() {
		try {
			Properties.save(getTotalRxTrafficPropertyName(), totalRxTraffic);
			Properties.save(getTotalTxTrafficPropertyName(), totalTxTraffic);
		} catch (IOException e) {
			logger.error("Error while saving bridge traffic: " + e.getMessage());
		}
	}
	
	
	/**
	 * For bridge 7 this gives BRIDGE_7_TOTAL_TX_TRAFFIC, the same key the constructor loads and
	 * storeTotalTraffic saves.
	 */
	private String getTotalTxTrafficPropertyName() {
		return "BRIDGE_" + bridgeId + "_TOTAL_TX_TRAFFIC";
	}
	
	private String getTotalRxTrafficPropertyName() {
		return "BRIDGE_" + bridgeId + "_TOTAL_RX_TRAFFIC";
	}
	
}

package com.dranomex.weblogger.web.client.pvmodule.constants;

/**
 * Contiene alcune costanti relative alle code
 * utilizzate dall'applicazione.
 *
 */
public class PVMonitorAppQueues {

	/**
	 * Queue and event names must match exactly wherever the performance queue is published to or
	 * subscribed on.
	 */
	public static class Performance {
		public static final String QUEUE_NAME = "performanceQueue";
		public static final String ON_GRAPH_UPDATE_EVENT = "onGraphUpdateEvent";
		public static final String ON_LIST_UPDATE_EVENT = "onListUpdateEvent";
	}

}

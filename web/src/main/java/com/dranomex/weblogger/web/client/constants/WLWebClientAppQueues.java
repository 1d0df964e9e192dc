/*
 * Pairs each queue name with one event name inside its own nested class, so code that publishes
 * and code that subscribes share the same strings.
 */
package com.dranomex.weblogger.web.client.constants;

public class WLWebClientAppQueues {
    public static class Home {
	public static final String QUEUE_NAME = "homeQueue";
	public static final String ON_CUSTOMIZATION_UPDATE_EVENT = "onCustomizationUpdateEvent";
    }

    public static class WebLogger {
	public static final String QUEUE_NAME = "webloggerQueue";
	/**
	 * The event text differs from the constant's name, so search for both when tracing it.
	 */
	public static final String ON_BACKEND_STATUS_CHANGED_EVENT = "onWebLoggerStatusChangedEvent";
    }

    public static class Template {
	public static final String QUEUE_NAME = "templateQueue";
	public static final String ON_TEMPLATE_UPDATE_EVENT = "onTemplateUpdateEvent";
    }
}

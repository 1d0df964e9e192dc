/*
 * Stand-in for the PTC ThingWorx Edge Java SDK (com.thingworx, vendor download, not available):
 * the edge client that binds virtual things to the platform. The platform protocol is not
 * available: the client starts, never connects (isConnected() stays false) and keeps its things.
 * waitForConnection waits out its timeout and gives false, as a client that cannot reach its
 * platform does.
 */

package com.thingworx.communications.client;

import com.thingworx.communications.client.things.VirtualThing;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConnectedThingClient {

	private final ClientConfigurator config;
	private final Map<String, VirtualThing> things = new ConcurrentHashMap<>();
	private volatile boolean shutdown;

	public ConnectedThingClient(ClientConfigurator config) throws Exception {
		this.config = config;
	}

	public ClientConfigurator getConfig() {
		return config;
	}

	public void start() throws Exception {
		shutdown = false;
	}

	public void shutdown() throws Exception {
		shutdown = true;
		things.clear();
	}

	public boolean isShutdown() {
		return shutdown;
	}

	public boolean isConnected() {
		return false;
	}

	/** waits for the connection: none is ever made, so false once the timeout has passed */
	public boolean waitForConnection(int timeoutMillis) {
		try {
			Thread.sleep(timeoutMillis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return false;
	}

	public void disconnect() throws Exception {
		// never connected
	}

	public void bindThing(VirtualThing thing) throws Exception {
		things.put(thing.getName(), thing);
	}

	public void unbindAllThings() throws Exception {
		things.clear();
	}

	public Map<String, VirtualThing> getThings() {
		return things;
	}
}

/*
 * Stand-in for SMSLib 3.5 (org.smslib, not served):
 * the service that starts the gateways (GSM modems) and sends the messages through them.
 */

package org.smslib;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Service {

	public enum ServiceStatus {
		STARTING, STARTED, STOPPING, STOPPED
	}

	/** settings of the service */
	public static class Settings {
		/** milliseconds to wait for a modem answer */
		public int SERIAL_TIMEOUT = 30000;
	}

	private static final Service INSTANCE = new Service();

	public final Settings S = new Settings();

	private final List<AGateway> gateways = new CopyOnWriteArrayList<>();
	private final QueueManager queueManager = new QueueManager();
	private volatile ServiceStatus status = ServiceStatus.STOPPED;

	private Service() {
	}

	public static Service getInstance() {
		return INSTANCE;
	}

	public void addGateway(AGateway gateway) {
		gateways.add(gateway);
	}

	public boolean removeGateway(AGateway gateway) {
		return gateways.remove(gateway);
	}

	public Collection<AGateway> getGateways() {
		return gateways;
	}

	public ServiceStatus getServiceStatus() {
		return status;
	}

	public QueueManager getQueueManager() {
		return queueManager;
	}

	public synchronized void startService() throws GatewayException {
		status = ServiceStatus.STARTING;
		try {
			for (AGateway g : gateways) {
				g.startGateway(S.SERIAL_TIMEOUT);
			}
			status = ServiceStatus.STARTED;
		} catch (GatewayException | RuntimeException e) {
			for (AGateway g : gateways) {
				g.stopGateway();
			}
			status = ServiceStatus.STOPPED;
			throw e;
		}
	}

	public synchronized void stopService() {
		status = ServiceStatus.STOPPING;
		for (AGateway g : gateways) {
			g.stopGateway();
		}
		status = ServiceStatus.STOPPED;
	}

	/**
	 * Sends each message through the first outbound gateway that accepts it.
	 *
	 * @return how many were sent
	 */
	public int sendMessages(Collection<OutboundMessage> messages) {
		int sent = 0;
		if (status != ServiceStatus.STARTED) {
			return 0;
		}
		for (OutboundMessage m : messages) {
			for (AGateway g : gateways) {
				if (!g.isOutbound()) {
					continue;
				}
				try {
					if (g.sendMessage(m)) {
						sent++;
						break;
					}
				} catch (GatewayException e) {
					// try the next gateway
				}
			}
		}
		return sent;
	}
}

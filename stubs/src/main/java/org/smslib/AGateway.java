/*
 * Stand-in for SMSLib 3.5 (org.smslib, not served):
 * a gateway that sends messages.
 */

package org.smslib;

public abstract class AGateway {

	private final String gatewayId;
	private boolean inbound;
	private boolean outbound;

	protected AGateway(String gatewayId) {
		this.gatewayId = gatewayId;
	}

	public String getGatewayId() {
		return gatewayId;
	}

	public void setInbound(boolean inbound) {
		this.inbound = inbound;
	}

	public boolean isInbound() {
		return inbound;
	}

	public void setOutbound(boolean outbound) {
		this.outbound = outbound;
	}

	public boolean isOutbound() {
		return outbound;
	}

	protected abstract void startGateway(int timeout) throws GatewayException;

	protected abstract void stopGateway();

	protected abstract boolean sendMessage(OutboundMessage message) throws GatewayException;
}

/*
 * Contract for boolean event states reacting to trigger, detrigger and quality loss.
 */
package com.dranomex.weblogger.event.bool;

public interface EventState {
	public void trigger(BooleanEventContext eventManager);
	public void detrigger(BooleanEventContext eventManager);
	public void qualityLoss(BooleanEventContext eventManager);
}

/*
 * Reacts to the three outcomes of AlarmContext.calculate: on, off, quality loss.
 */
package com.dranomex.weblogger.alarm.xvar.state;

public interface AlarmState {
	public void alarm(AlarmContext context);
	public void dealarm(AlarmContext context);
	public void qualityLoss(AlarmContext context);
}

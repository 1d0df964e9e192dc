/*
 * Selector values for the cumulated energy request, sent in data0 to pick the period; the value 2
 * is not defined here.
 */
package com.dranomex.weblogger.protocol.powerone.bean.cumulatedenergy;

public class EnergyType {

	public static final int DAILY_ENERGY = 0;
	public static final int WEEKLY_ENERGY = 1;
	public static final int MONTHLY_ENERGY = 3;
	public static final int YEARLY_ENERGY = 4;
	public static final int TOTAL_LIFETIME_ENERGY = 5;
	public static final int FROM_LAST_RESET_ENERGY = 6;
	
}

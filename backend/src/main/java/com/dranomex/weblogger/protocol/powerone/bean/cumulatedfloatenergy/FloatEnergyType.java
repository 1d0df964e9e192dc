/*
 * Selector values for the float cumulated energy request, placed in data0; their numbering differs
 * from EnergyType, so the two sets must not be mixed.
 */
package com.dranomex.weblogger.protocol.powerone.bean.cumulatedfloatenergy;

public class FloatEnergyType {

	public static final int DAILY_ENERGY = 1;
	public static final int WEEKLY_ENERGY = 2;
	public static final int MONTHLY_ENERGY = 3;
	public static final int YEARLY_ENERGY = 4;
	public static final int TOTAL_LIFETIME_ENERGY = 6;
	public static final int PARTIAL = 7;
	
}

package com.dranomex.weblogger.web.client.mmodule.controller.base;

import java.util.Date;

/**
 * This class contains a set of utility methods that are used to convert energy to power values. This is useful when you have two energy values that you need to deduce
 * the power. That is, on a collection of points where you need to show the power recorded at every instant of the collection.
 */
public final class DifferentialConverter {
	
	private DifferentialConverter() {}
	
	/**
	 * This method computes the average power increment, between two energy values.
	 * <p>
	 * This method takes on input a {@link Differential} object that contains the energy values recorded at two time instants.
	 * <p>
	 * The average power increment is computed between the energy values using the time distance between the recorded values.
	 * 
	 * @param d The differential object.
	 * @return The average power increment in kW.
	 */
	public static double toPowerkW(Differential d) {
		// d must be non-null and so must both of its dates, since the private overload calls
		// getTime() on them.
		return toPowerkW(d.getValue(), d.getD1(), d.getD2());
	}
	
	private static double toPowerkW(double energy, Date d1, Date d2) {
		// A zero or negative interval returns 0 instead of dividing by zero or yielding negative
		// power.
		if(d2.getTime() - d1.getTime() <= 0) {
			return 0;
		}
		// value / milliseconds converted in hours : gives the value / hour : kWh / h = kW
		return energy / (d2.getTime() - d1.getTime()) * 1000 * 60 * 60;
	}
	
	/**
	 * This method computes the average energy increment, between two energy values.
	 * <p>
	 * This method takes on input a {@link Differential} object that contains the energy values recorded at two time instants.
	 * <p>
	 * The average energy increment is computed between the energy values expressed in kWh and converted to Wh. This method
	 * doesn't take in account the time difference between the two values
	 * @param d The differential object.
	 * @return The energy increment in Wh.
	 */
	public static double toEnergyWh(Differential d) {
		return toEnergyWh(d.getValue());
	}

	private static double toEnergyWh(double energykW) {
		// Example: 1.5 becomes 1500 Wh; the time span is ignored.
		return energykW * 1000;
	}
}

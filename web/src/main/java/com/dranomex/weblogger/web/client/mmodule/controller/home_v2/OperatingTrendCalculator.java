/*
 * Compares the latest operating cycle with the average cycle, using the differentials of the
 * provider's operating variable; getTrend is its only entry point.
 */
package com.dranomex.weblogger.web.client.mmodule.controller.home_v2;

import com.dranomex.weblogger.web.client.mmodule.controller.base.Differential;
import com.dranomex.weblogger.web.client.mmodule.controller.base.SnapshotVariable;

import java.sql.SQLException;

public class OperatingTrendCalculator {
	private final OperatingDataProvider dataProvider;
	public OperatingTrendCalculator(OperatingDataProvider dataProvider) {
		super();
		this.dataProvider = dataProvider;
	}
	
	/**
	 * Calcola il trend dell'ultimo ciclo rispetto alla media dei cicli presenti
	 * @return il trend dell'ultimo ciclo
	 * @throws SQLException
	 */
	public Double getTrend() throws SQLException {
		SnapshotVariable opVariable = dataProvider.getOperatingSnapshotVariable();
		Differential lastCycle = dataProvider.getLastDifferential(opVariable);
		// With no last cycle there is nothing to compare, so null is returned instead of a number.
		if (lastCycle == null) {
			return null;
		}
		DataProvider.DifferentialStat stat = dataProvider.cumulateDifferentials(opVariable);
		if (stat.getIntervalCount() <=0 || stat.getValue() <=0) {
			return null;
		}
		// A zero count or total would make the mean zero or meaningless, which is why the check
		// above comes first; e.g. total 100 over 4 intervals gives mean 25, and a last cycle of 30
		// gives (30-25)/25 = 0.2, a 20% rise.
		double mean = stat.getValue() / stat.getIntervalCount();
		double last = lastCycle.getValue();
		//(Ultimo - media) / media
		return (last-mean)/mean;
	}
}

package com.dranomex.weblogger.web.client.mmodule.controller.home;

import com.dranomex.weblogger.dao.bean.EventSnapshotData;
import com.dranomex.weblogger.web.client.mmodule.controller.base.Differential;
import com.dranomex.weblogger.web.client.mmodule.controller.base.SnapshotVariable;
import com.dranomex.weblogger.xml.LogDataHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Elaboratore di energia in base allo snapshot dei valori di un evento
 */
public class EnergyDifferentialCalculator {

	/**
	 * Max differenza in millisecondi tra timestamp al fine di dover ritenere uguali due ts.
	 */
	private static final int CYCLE_TIMESTAMP_TOLERANCE_MILLIS = 50;

	public static final String STAT_PERIOD = "statp";

	/**
	 * Key used by getLastCycleEnergy, so its narrow window gets its own cache slot and does not
	 * replace data cached under other period keys.
	 */
	public static final String SHORT_PERIOD = "shortp";

	/**
	 * Chiave che identifica un simbolo grandezza/periodo per il quale si desidera recuperare i dati energetici
	 */
	private static class CacheId {

		/**
		 * Both fields feed equals and hashCode; changing them after the key is in the cache makes
		 * its entry unreachable.
		 */
		private SnapshotVariable snapshotVariable;
		private String period;

		public SnapshotVariable getSnapshotVariable() {
			return snapshotVariable;
		}

		public void setSnapshotVariable(SnapshotVariable snapshotVariable) {
			this.snapshotVariable = snapshotVariable;
		}

		public String getPeriod() {
			return period;
		}

		public void setPeriod(String period) {
			this.period = period;
		}

		public CacheId(SnapshotVariable snapshotVariable, String period) {
			this.snapshotVariable = snapshotVariable;
			this.period = period;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((period == null) ? 0 : period.hashCode());
			result = prime * result + ((snapshotVariable == null) ? 0 : snapshotVariable.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			CacheId other = (CacheId) obj;
			if (period == null) {
				if (other.period != null) {
					return false;
				}
			} else if (!period.equals(other.period)) {
				return false;
			}
			if (snapshotVariable == null) {
				if (other.snapshotVariable != null) {
					return false;
				}
			} else if (!snapshotVariable.equals(other.snapshotVariable)) {
				return false;
			}
			return true;
		}

		@Override
		public String toString() {
			return "CacheId [snapshotVariable=" + snapshotVariable + ", period=" + period + "]";
		}
	}

	/**
	 * Dati di un periodo di dati energetici associati ad un simbolo grandezza-periodo
	 */
	private static class CacheData {

		private Date startDate;
		private Date endDate;
		private List<Differential> edd;

		public Date getStartDate() {
			return startDate;
		}

		public void setStartDate(Date startDate) {
			this.startDate = startDate;
		}

		public Date getEndDate() {
			return endDate;
		}

		public void setEndDate(Date endDate) {
			this.endDate = endDate;
		}

		public List<Differential> getEdd() {
			return edd;
		}

		public void setEdd(List<Differential> edd) {
			this.edd = edd;
		}

		public CacheData(Date startDate, Date endDate, List<Differential> edd) {
			this.startDate = startDate;
			this.endDate = endDate;
			this.edd = edd;
		}

		/**
		 * Exact millisecond match on both bounds; a window shifted by 1 ms is a cache miss. The
		 * stored dates must be non-null.
		 */
		public boolean sameDates(Date startDate, Date endDate) {
			return this.startDate.equals(startDate) && this.endDate.equals(endDate);
		}

	}

	/**
	 * Sum of the cycle energies found in a window, together with the number of cycles summed.
	 */
	public static class EnergyStat {

		private final double value;
		private final int intervalCount;

		public EnergyStat(double value, int intervalCount) {
			this.value = value;
			this.intervalCount = intervalCount;
		}

		public double getValue() {
			return value;
		}

		public int getIntervalCount() {
			return intervalCount;
		}
	}

	/**
	 * Shared by every caller and keeps only the last window read for each variable/period pair; a
	 * new window replaces the old entry.
	 */
	private static Map<CacheId, CacheData> cache = new HashMap<CacheId, CacheData>();
	private static EnergyDifferentialCalculator instance = new EnergyDifferentialCalculator();

	public static EnergyDifferentialCalculator getInstance() {
		return instance;
	}

	private static final Logger logger = LoggerFactory.getLogger(EnergyDifferentialCalculator.class);

	private EnergyDifferentialCalculator() {
	}

	/**
	 * Returns the cached list only when both dates match the stored ones exactly. Otherwise it
	 * queries, recomputes and replaces the entry. The returned list is the same instance held in
	 * the cache.
	 */
	public List<Differential> getEnergyDifferential(String period, SnapshotVariable variable, Date startDate, Date endDate)
			throws SQLException {

		// check cache
		CacheId id = new CacheId(variable, period);
		if (cache.containsKey(id)) {
			CacheData data = cache.get(id);
			if (data.sameDates(startDate, endDate)) {
				return data.getEdd();
			}
		}

		// read data

		logger.debug("Prelevo dati dal db per {}, sul periodo {}", variable, period);
		List<EventSnapshotData> datas = LogDataHelper.getEventSnapshotData(variable.getGlobalId(), startDate, endDate, variable.getEventId(),
				variable.getEventNumericValue());

		// process data
		List<Differential> edd = calcEnergyDifferential(datas);

		// insert in cache
		CacheData data = new CacheData(startDate, endDate, edd);
		cache.put(id, data);

		return edd;

	}

	/**
	 * Freshness is measured from the end of the last cached cycle, not from when it was read.
	 * Example: with a threshold of 60000 ms, a cycle ending 30 s ago returns the cache. One ending
	 * 90 s ago queries the last queryPeriodMillis up to now. Because "now" differs on each call,
	 * that query always misses the date-based cache.
	 */
	public List<Differential> getEnergyDifferential(String period, SnapshotVariable variable, long returnCacheIfYoungerThanMillis,
			long queryPeriodMillis) throws SQLException {

		// Recupero i dati in memoria
		List<Differential> edd = getCachedEnergyDifferential(period, variable);
		boolean empty = edd == null || edd.isEmpty();

		// Devo querare la datamart?
		boolean requery = empty;
		Date now = new Date();
		if (!empty) {
			Differential lastEd = edd.get(edd.size() - 1);
			// The comparison is >=, so a threshold of 0 always requeries.
			if (now.getTime() - lastEd.getD2().getTime() >= returnCacheIfYoungerThanMillis) {
				requery = true;
			}
		}

		if (!requery) {
			return edd;
		} else {
			Date startDate = new Date(now.getTime() - queryPeriodMillis);
			return getEnergyDifferential(period, variable, startDate, now);
		}

	}

	/**
	 * Never returns null: a missing entry gives a new empty list.
	 */
	public List<Differential> getCachedEnergyDifferential(String period, SnapshotVariable variable) throws SQLException {

		CacheId id = new CacheId(variable, period);
		if (cache.containsKey(id)) {
			CacheData data = cache.get(id);
			return data.getEdd();
		} else {
			return new ArrayList<Differential>();
		}
	}

	/**
	 * Algoritmo: isolo dai dati le coppie inizio ciclo / fine ciclo<br>
	 * Calcolo le energie (differenze dei valori) a blocchi a due a due
	 */
	private List<Differential> calcEnergyDifferential(List<EventSnapshotData> datas) {

		// Example with states ON ON OFF OFF ON OFF ON at indices 0..6 gives the pairs (1,2) and
		// (4,5). The first ON of a run and the repeated OFF are skipped. The trailing ON has no
		// OFF after it and is dropped.
		List<Differential> edd = new ArrayList<Differential>();

		// estraggo i dati di inizio ciclo e fine ciclo
		List<EventSnapshotData> cleanDatas = new ArrayList<EventSnapshotData>(datas.size());
		// Starting at -1 makes the first search begin at index 0.
		for (int i = -1; i < datas.size();) {

			// Estraggo il prossimo stato ON (con controllo bordo)
			i = searchNextOn(datas, i + 1);
			if (i < 0) {
				break;
			}
			cleanDatas.add(datas.get(i));

			// Estraggo il prossimo stato OFF (con controllo bordo)
			i = searchNextLastOff(datas, i + 1);
			if (i < 0) {
				// Se arrivo senza aver trovato uno stato OFF finale correggo i dati
				cleanDatas.remove(cleanDatas.size() - 1);
				break;
			}
			cleanDatas.add(datas.get(i));
		}

		// calcolo i differenziali
		for (int i = 0; i < cleanDatas.size(); i += 2) {
			EventSnapshotData s1 = cleanDatas.get(i);
			EventSnapshotData s2 = cleanDatas.get(i + 1);
			// A cycle's energy is the counter value at its OFF minus the value at its ON. d1 and
			// d2 are those two timestamps.
			double deltaEnergy = s2.getLogData().getNumericValue() - s1.getLogData().getNumericValue();
			Date d1 = s1.getLogData().getLogTimestampUTC();
			Date d2 = s2.getLogData().getLogTimestampUTC();
			edd.add(new Differential(deltaEnergy, d1, d2));
		}

		return edd;

	}

	/**
	 * Cerco il primo OFF partendo dall'indice 'index'<br>
	 * Quindi ritorno l'indice del primo OFF se presente, oppure -1
	 */
	private static int searchNextLastOff(List<EventSnapshotData> datas, int index) {
		for (; index < datas.size(); index++) {
			if (!datas.get(index).isEventState()) {
				return index;
			}
		}
		return -1;
	}

	/**
	 * Cerco l'ultimo ON seguito da OFF partendo dall'indice 'index'<br>
	 * Quindi ritorno l'indice dell'ultimo ON se presente, oppure -1<br>
	 * Se nessun OFF segue gli ON ritorna l'indice dell'ultimo ON trovato
	 */
	private static int searchNextOn(List<EventSnapshotData> datas, int index) {

		int lastOn = -1;
		for (; index < datas.size(); index++) {
			if (datas.get(index).isEventState()) {
				lastOn = index;
			} else if (lastOn >= 0) {
				return lastOn;
			}
		}
		return lastOn;
	}

	/**
	 * Returns null when nothing is cached for the pair, or when no cycle was found.
	 */
	public Differential getLastCachedEnergyDifferential(String period, SnapshotVariable variable) throws SQLException {
		List<Differential> edd = getCachedEnergyDifferential(period, variable);
		if (edd != null && !edd.isEmpty()) {
			return edd.get(edd.size() - 1);
		} else {
			return null;
		}
	}

	/**
	 * Example: a cycle from 10:00:00.000 to 10:05:00.000 is queried over 09:59:59.950 to
	 * 10:05:00.050. This lets samples whose timestamps drift slightly still match. Repeating the
	 * call with the same cycle hits the SHORT_PERIOD cache. The count can be 0 or above 1,
	 * depending on how many full cycles fall in the widened window.
	 */
	public EnergyStat getLastCycleEnergy(Differential lastCycle, SnapshotVariable variable) throws SQLException {

		if (lastCycle == null) {
			return new EnergyStat(0, 0);
		}

		// calcolo il periodo da ricercare: 50ms prima e dopo l'effettivo periodo
		Calendar c = Calendar.getInstance();
		c.setTime(lastCycle.getD1());
		c.add(Calendar.MILLISECOND, -CYCLE_TIMESTAMP_TOLERANCE_MILLIS);
		Date startDate = c.getTime();
		c.setTime(lastCycle.getD2());
		c.add(Calendar.MILLISECOND, CYCLE_TIMESTAMP_TOLERANCE_MILLIS);
		Date endDate = c.getTime();

		// Uso il periodo breve
		String period = SHORT_PERIOD;

		List<Differential> edd = getInstance().getEnergyDifferential(period, variable, startDate, endDate);

		// sommo!
		double total = 0;
		for (Differential ed : edd) {
			total += ed.getValue();
		}
		return new EnergyStat(total, edd.size());
	}
}

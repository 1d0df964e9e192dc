/*
 * Builds daily fiscal-energy report records (UtfReport) for each fiscal energy variable, using the
 * user's meter self-reading and the logged counter values. When a variable's four offsets are
 * still null, doJob(globalId) first derives offsets from the self-reading and stores that reading
 * as the base report. It then reads the date of the last stored report and writes one report for
 * each following day up to yesterday's bound. Each daily report holds the plant total (logged
 * counter plus offset) and, for bands F1, F2 and F3, the counter rise within the band's time
 * intervals added to the previous day's totals. All state lives in the repositories, so days must
 * be written in date order.
 */
package com.dranomex.weblogger.web.client.pvmodule.job;

import com.dranomex.weblogger.dao.LogDataDAO;
import com.dranomex.weblogger.model.entity.EnergyReadings;
import com.dranomex.weblogger.model.entity.LogData;
import com.dranomex.weblogger.model.entity.UtfDailyIntervals;
import com.dranomex.weblogger.model.entity.UtfReport;
import com.dranomex.weblogger.web.client.pvmodule.util.UTFJobUtil;
import com.dranomex.weblogger.web.client.repository.EnergyReadingsRepository;
import com.dranomex.weblogger.web.client.repository.HolidaysRepository;
import com.dranomex.weblogger.web.client.repository.UTFReportRepository;
import com.dranomex.weblogger.web.client.service.UtfDailyIntervalsService;
import com.dranomex.weblogger.web.client.util.DateUtils;
import com.dranomex.weblogger.web.client.util.holidays.HolidaysChecker;
import com.dranomex.weblogger.web.client.virtualvars.VirtualVariableUtils;
import com.dranomex.weblogger.xml.LogDataHelper;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring component whose collaborators are field-injected, so it must be obtained from the
 * container rather than built with new.
 */
@Component
public class UTFJob {

	private static final Logger logger = LoggerFactory.getLogger(UTFJob.class);
	
	/**
	 * Band codes passed to the intervals service to pick the daily time intervals of each tariff
	 * band.
	 */
	private static final String FASCIA_F1 = "F1";
	private static final String FASCIA_F2 = "F2";
	private static final String FASCIA_F3 = "F3";
	public static final String UTFJOB_READING_DATE_FORMAT = "dd/MM/yyyy";
	
	@Autowired
	private UTFReportRepository utfReportRepository;
	@Autowired
	private HolidaysRepository holidaysService;
	@Autowired
	private UtfDailyIntervalsService utfIntervalsService;
	@Autowired
	private UTFJobUtil utfJobUtil;
	@Autowired
	private HolidaysChecker holidaysChecker;
	@Autowired
	private EnergyReadingsRepository energyReadingsRepository;
	
	/**
	 * Runs every fiscal energy variable in turn; doJob(String) catches its own exceptions, so a
	 * failure on one variable does not stop the others.
	 */
	public void doJob() {
		logger.info("Esecuzione calcoli per il report UTF");

		for (String globalId : VirtualVariableUtils.getFiscalEnergyGlobalIds()) {
			doJob(globalId);
		}
	}
	
	public void doJob(String globalId) {
		try {
			// There is nothing to report unless band readings or total readings exist for this
			// variable.
			if (!utfJobUtil.fasceReadingsPresents(globalId) && !utfJobUtil.totalReadingsPresents(globalId)) {
				return;
			}
			
			/* Controlli configurazione e dati presenti */
			boolean fiscalEnergyConfigured = UTFJobUtil.isFiscalEnergyConfigured(globalId);
			
			// Controllo configurazioni fatte / registrazione dati
			if (!fiscalEnergyConfigured) {
				logger.info("La variabile {} non è stata configurata, letta o registrata, impossibile calcolare il report UTF", globalId);
				return;
			}
			
			/* Primo calcolo: controllo data di compilazione ultimo report */
			logger.debug("Ricerca data di compilazione ultimo report UTF");
			
			// lettura per il calcolo dell'ultimo intervallo 
			EnergyReadings reading = energyReadingsRepository.findOne(globalId);
			
			// All four offsets null marks a variable that was never initialised; once calcOffsets
			// stores an offset, later runs skip this block. writeUserReadingReport must run before
			// the last-report lookup below, because on the first run the self-reading record is
			// the only report there is.
			if (reading.getLf1Offset() == null && reading.getLf2Offset() == null && 
					reading.getLf3Offset() == null && reading.getLtotOffset() == null) {
				// Dati non ancora calcolati, calcoliamo i valori di apertura (offset) e
				// le letture del contatore fiscale al giorno della lettura dell'utente
				calcOffsets(reading);
				// Scrittura lettura dell'utente nel db
				writeUserReadingReport(reading);
			}				
			
			// Ultimo report creato
			Date lastCreatedReportDate = DateUtils.floorByDay(utfReportRepository.findOne(utfReportRepository.findLastReportId(globalId)).getReportDate());
			
			Date lastDayToCreateReport = DateUtils.getYesterday();
			
			Calendar currentDateToReport = GregorianCalendar.getInstance();
			currentDateToReport.setTime(lastCreatedReportDate);
			
			// Adds a day before each write, so the last reported day is not rewritten. With the
			// last report on the 10th and a bound of midnight on the 13th, it writes the 11th,
			// 12th and 13th, then stops because the 13th is not before the bound.
			while(currentDateToReport.getTime().before(lastDayToCreateReport)) {
				currentDateToReport.add(Calendar.DATE, 1);
				
				writeDailyUTFReport(reading, currentDateToReport);
			}

			logger.info("Termine esecuzione calcoli per il report UTF");
			
		} catch (Exception e) {
			// Any failure, including those calcOffsets rethrows, ends this variable's run; reports
			// already saved for earlier days remain, and the next run starts again from the last
			// report found.
			logger.error("Errore durante il calcolo del report UTF", e);
		}
	}

	/**
	 * Links the user's self-reading to the logged counter. Total offset is the user reading minus
	 * the counter's last value at or before the end of the reading day: a meter reading of 50000
	 * against a counter value of 1200 gives 48800, so a later logged 1350 is reported as 50150.
	 * For the bands, the readings themselves are stored as offsets.
	 */
	private void calcOffsets(EnergyReadings reading) throws Exception {
		logger.info(	"Calcolo offset tra la lettura MaxEye e le letture del contatore fiscale; data ultima autolettura: {}", 
				reading.getLdate());
		
		String globalId = reading.getGlobalId();
		
		boolean modified = false;
		if (reading.getLtot() != null) {
			// Lettura contatore fiscale
			Date date = DateUtils.endOfDay(reading.getLdate());
			LogData countisValue = getFiscalEnergyAtOrJustBefore(globalId, date);
			
			// Without a counter value up to the reading day no offset can be derived, so the whole
			// variable is aborted.
			if (countisValue == null || countisValue.getValue() == null) {
				logger.error("La variabile {} non è stata registrata, impossibile continuare la creazione del report UTF",
						globalId);
				throw new IllegalArgumentException("La variabile " + globalId + 
						" non è stata registrata, impossibile continuare la creazione del report UTF");
			}
			
			double offsetTot = reading.getLtot() - ((Number)countisValue.getValue()).doubleValue();
			reading.setLtotOffset(offsetTot);
	
			modified = true;
		}
		
		// F2 and F3 are read without null checks, so a reading with F1 set is expected to carry F2
		// and F3 as well; otherwise a NullPointerException aborts the run.
		if (reading.getLf1() != null) {
			reading.setLf1Offset(reading.getLf1().doubleValue());

			reading.setLf2Offset(reading.getLf2().doubleValue());

			reading.setLf3Offset(reading.getLf3().doubleValue());
			modified = true;
		}

		// Saves only when an offset was set; if neither the total nor F1 was read, the offsets
		// stay null and the next run enters calcOffsets again.
		if (modified) {
			logger.debug("Salvataggio modifiche al record delle autoletture per la variabile {}", reading.getGlobalId());
			try {
				energyReadingsRepository.save(reading);		
			} catch (Exception e) {
				logger.error("Errore durante il salvataggio delle modifiche", e);
				// Rethrown so that doJob stops before writing the starting report or any daily
				// report on top of offsets that were not saved.
				throw e;
			}
		}
	}
	
	/**
	 * Counter value strictly before the date (LT); the next two helpers return the value at or
	 * before (LE) and at or after (GE) the date.
	 */
	private LogData getFiscalEnergyJustBefore(String globalId, Date date) throws SQLException {
		return LogDataHelper.findNearestTo(globalId, LogDataDAO.NearestType.LT, date);
	}
	
	private LogData getFiscalEnergyAtOrJustBefore(String globalId, Date date) throws SQLException {
		return LogDataHelper.findNearestTo(globalId, LogDataDAO.NearestType.LE, date);
	}
	
	private LogData getFiscalEnergyAtOrJustAfter(String globalId, Date date) throws SQLException {
		return LogDataHelper.findNearestTo(globalId, LogDataDAO.NearestType.GE, date);
	}

	/**
	 * Stores the self-reading as the report for its own date, giving the starting F totals that
	 * daily deltas accumulate onto and the date the daily loop starts after.
	 */
	private void writeUserReadingReport(EnergyReadings reading) {
		Date readingDate = reading.getLdate();
		logger.info("Primo calcolo del report UTF, memorizzazione letture fornite dall'utente al giorno {}", 
				DateUtils.toDateString(readingDate, 3));
		
		List<UtfReport> oldDatas = utfReportRepository.findByGlobalIdAndReportDate(reading.getGlobalId(), readingDate);
		
		// Deleting earlier records for the same date first keeps a single starting record if
		// initialisation runs again.
		if (oldDatas != null && !oldDatas.isEmpty()) {
			logger.debug("Eliminazione record precedente per il report utf del giorno {}", readingDate);
			utfReportRepository.delete(oldDatas);
		}

		//Prepara il record per la scrittura
		UtfReport dbData = new UtfReport();
		dbData.setGlobalId(reading.getGlobalId());
		dbData.setReportDate(readingDate);
		dbData.setReadingDate(readingDate);
		dbData.setPlantTotal(reading.getLtot());
		
		dbData.setF1Total(reading.getLf1() == null ? null : reading.getLf1().doubleValue());
		dbData.setF2Total(reading.getLf2() == null ? null : reading.getLf2().doubleValue());
		dbData.setF3Total(reading.getLf3() == null ? null : reading.getLf3().doubleValue());
		
		utfReportRepository.save(dbData);
	}
	
	/**
	 * Builds and saves one day's report. The holiday flag selects which band intervals apply. The
	 * plant total is written only when a total offset exists, and band values only when F1 was
	 * read; fields that are not computed stay unset on the saved record.
	 */
	private void writeDailyUTFReport(EnergyReadings reading, Calendar dateToReport) throws SQLException {
		logger.info("Calcolo del report UTF per il giorno {}", DateUtils.toDateString(dateToReport.getTime(), 3));
		
		// Calendario con festività
		boolean holiday = !holidaysService.findByHolidayDate(dateToReport.getTime()).isEmpty()
				|| holidaysChecker.isHoliday(dateToReport.getTime());

		//Crea e popola la vista del report
		UtfReport dbData = new UtfReport();
		dbData.setGlobalId(reading.getGlobalId());
		dbData.setReportDate(dateToReport.getTime());
		// Every daily record carries the date of the self-reading it is based on.
		dbData.setReadingDate(reading.getLdate());

		if (reading.getLtotOffset() != null) {
			// Produzione totale del giorno
			BigDecimal produzioneGiornaliera = getDailyTotal(reading, dateToReport, holiday);
			// Imposta il dato nella vista del report
			dbData.setPlantTotal(produzioneGiornaliera == null ? null : produzioneGiornaliera.doubleValue());
		} else {
			logger.debug("La lettura totale del contatore fiscale non è stata impostata, il calcolo corrispondente non verrà effettuato");
		}
		
		if (reading.getLf1() != null) {
			// Produzioni giornaliere separate per le fasce F1-F2-F3 del giorno
			BigDecimal deltaF1 = getFasciaDailyDelta(reading, dateToReport, holiday, FASCIA_F1);
			//Imposta il dato nella vista del report
			dbData.setF1Delta(deltaF1 == null ? null : deltaF1.doubleValue());
			
			BigDecimal deltaF2 = getFasciaDailyDelta(reading, dateToReport, holiday, FASCIA_F2);
			//Imposta il dato nella vista del report
			dbData.setF2Delta(deltaF2 == null ? null : deltaF2.doubleValue());
			
			BigDecimal deltaF3 = getFasciaDailyDelta(reading, dateToReport, holiday, FASCIA_F3);
			//Imposta il dato nella vista del report
			dbData.setF3Delta(deltaF3 == null ? null : deltaF3.doubleValue());
			
			// Dati totali F1-F2-F3
			Calendar previousDay = GregorianCalendar.getInstance();
			// Working on a copy leaves dateToReport, the running date of the loop in doJob,
			// untouched.
			previousDay.setTime(dateToReport.getTime());
			previousDay.add(Calendar.DAY_OF_YEAR, -1);
			// Needs the previous day's report at exactly that date; the loop in doJob saves days
			// in order, so it is written before this day is computed. An empty result makes get(0)
			// throw, which ends this variable's run.
			UtfReport previousReport = utfReportRepository.findByGlobalIdAndReportDate(reading.getGlobalId(), previousDay.getTime()).get(0);
			
			if (deltaF1 != null) {
				// Totals are cumulative. For example, a previous F1 total of 1000 plus a delta of
				// 12.5 gives 1012.5. A missing previous total counts as 0. A null delta keeps the
				// previous total.
				dbData.setF1Total((previousReport.getF1Total() != null ? previousReport.getF1Total() : 0d) + deltaF1.doubleValue());
			} else {
				dbData.setF1Total(previousReport.getF1Total());
			}
			if (deltaF2 != null) {	
				dbData.setF2Total((previousReport.getF2Total() != null ? previousReport.getF2Total() : 0d) + deltaF2.doubleValue());
			} else {
				dbData.setF2Total(previousReport.getF2Total());
			}
			if (deltaF3 != null) {
				dbData.setF3Total((previousReport.getF3Total() != null ? previousReport.getF3Total() : 0d) + deltaF3.doubleValue());
			} else {
				dbData.setF3Total(previousReport.getF3Total());
			}
		} else {
			logger.debug("Le letture F1 F2 F3 del contatore fiscale non sono state impostate, il calcolo corrispondente non verrà effettuato");
		}
		
		//Salva il dato
		utfReportRepository.save(dbData);
		
	}

	/*
	 * Produzione della fascia oraria espressa nell'intervallo di tempo
	 */
	private BigDecimal getFasciaDailyDelta(EnergyReadings reading, Calendar reportDate, boolean holiday, String fascia) throws SQLException {
		// Sums, over each interval of the band for the day, the counter rise from the last value
		// before the interval start to the last value at or before its end. For example, intervals
		// 08:00-13:00 and 14:00-19:00 with counter values 1000.0/1005.0 and 1005.5/1012.5 give 5.0
		// + 7.0 = 12.0. A band with no intervals gives 0.
		BigDecimal fasciaTotal = new BigDecimal("0");
		// Lettura intervalli della fascia
		List<UtfDailyIntervals> intervals = utfIntervalsService.getIntervalliFascia(fascia, reportDate, holiday);
		
		// Produzione fascia oraria di ogni intervallo
		for (UtfDailyIntervals interval : intervals) {
			logger.debug("Fascia oraria {}: {} - {}", new Object[] {fascia, DateUtils.toTimeString(interval.getIntervalTimeStart(),2), DateUtils.toTimeString(interval.getIntervalTimeEnd(), 2)});
			
			java.sql.Date startDateInterval = mixDate(reportDate, interval.getIntervalTimeStart());
			java.sql.Date endDateInterval = mixDate(reportDate, interval.getIntervalTimeEnd());
			
			// letture countis massimo e minimo nell'intervallo di calcolo
			LogData min = getFiscalEnergyJustBefore(reading.getGlobalId(), startDateInterval);
			LogData max = getFiscalEnergyAtOrJustBefore(reading.getGlobalId(), endDateInterval);

			// One interval without an end value voids the whole band and discards the partial sums
			// already made; the caller then carries the previous total forward.
			if (max == null) {
				logger.warn("Nessun dato disponibile per la fascia {} {}-{} del giorno {}, dati non calcolati", 
						new Object[] {
								fascia,
								DateUtils.toTimeString(startDateInterval, 2),
								DateUtils.toTimeString(endDateInterval, 2),
								DateUtils.toDateString(reportDate.getTime(), 2)
						});
				// Se il dato del contatore fiscale del fine intervallo non è disponibile
				// non è possibile calcolare il report completo della fascia
				return null;
			}
			
			// With no value before the interval start, the first value at or after the start is
			// used instead.
			if (min == null) {
				min = getFiscalEnergyAtOrJustAfter(reading.getGlobalId(), startDateInterval);
			}

			// BigDecimal.valueOf converts through the double's shortest decimal string, so 0.3
			// minus 0.1 gives exactly 0.2 rather than the double result 0.19999999999999998.
			BigDecimal minValue = BigDecimal.valueOf(((Number)min.getValue()).doubleValue());
			BigDecimal maxValue = BigDecimal.valueOf(((Number)max.getValue()).doubleValue());
			BigDecimal fasciaPartial = maxValue.subtract(minValue);
			fasciaTotal = fasciaTotal.add(fasciaPartial);
			logger.debug("Minimo={}; massimo={}; produzione fascia={}", minValue, maxValue, fasciaPartial);			
		}
		logger.debug("Produzione totale fascia={}", fasciaTotal);
		return fasciaTotal;
	}

	/**
	 * Returns the fiscal plant reading at the end of the day, not a daily difference: the last
	 * counter value at or before the end of the day plus the total offset.
	 */
	private BigDecimal getDailyTotal(EnergyReadings reading, Calendar reportDate, boolean holiday) throws SQLException {
		java.sql.Date startDateInterval = new java.sql.Date(DateUtils.floorByDay(reportDate.getTime()).getTime());
		java.sql.Date endDateInterval = new java.sql.Date(DateUtils.endOfDay(reportDate.getTime()).getTime());
		
		// letture countis massimo e minimo
		LogData min = getFiscalEnergyJustBefore(reading.getGlobalId(), startDateInterval);
		LogData max = getFiscalEnergyAtOrJustBefore(reading.getGlobalId(), endDateInterval);
		
		// With no counter value up to the end of the day, the plant total is left unset on the
		// record.
		if (max == null) {
			logger.warn("Nessun dato disponibile per l'intero giorno {}, dati non calcolati", 
					DateUtils.toDateString(reportDate.getTime(),2)	);
			
			return null;
		}
		
		// somma del massimo rilevato con l'offset dell'autolettura
		BigDecimal maxValue = BigDecimal.valueOf(((Number)max.getValue()).doubleValue());
		
		BigDecimal total = maxValue.add(BigDecimal.valueOf(reading.getLtotOffset()));
		
		// The start-of-day value is looked up only for the debug log and does not affect the
		// returned total.
		if (logger.isDebugEnabled()) {
			if (min == null) {
				min = getFiscalEnergyAtOrJustAfter(reading.getGlobalId(), startDateInterval);
			}

			double minValue = ((Number)min.getValue()).doubleValue();
			logger.debug("Lettura countis: minimo={}; massimo={}; valore fiscale={}", minValue, maxValue, total);
		}

		
		return total;
	}
	
	/**
	 * Costruisce una data g/m/aa hh:mm:ss.ms dalla data (parte g/m/aa utilizzata), e l'ora (parte hh:mm:ss.ms utilizzata)
	 * @param dmyCal calendario da cui prendere giorno, mese e anno
	 * @param hms data da cui prendere ore, minuti, secondi e millisecondi
	 * @return la data risultante
	 */
	private java.sql.Date mixDate(Calendar dmyCal, Date hms) {
		// mixCal starts from the current instant and has its time fields overwritten from hms and
		// its day, month and year from dmyCal. Calendar.set is resolved only when getTimeInMillis
		// recomputes, so setting day 31 before the month does not roll over. For example, 15 March
		// with 08:30 gives 15 March 08:30:00.000 in the default time zone.
		Calendar hmsCal = GregorianCalendar.getInstance();
		hmsCal.setTime(hms);
		
		Calendar mixCal = GregorianCalendar.getInstance();
		mixCal.set(Calendar.HOUR_OF_DAY, hmsCal.get(Calendar.HOUR_OF_DAY));
		mixCal.set(Calendar.MINUTE, hmsCal.get(Calendar.MINUTE));
		mixCal.set(Calendar.SECOND, hmsCal.get(Calendar.SECOND));
		mixCal.set(Calendar.MILLISECOND, hmsCal.get(Calendar.MILLISECOND));
		
		mixCal.set(Calendar.DATE, dmyCal.get(Calendar.DATE));
		mixCal.set(Calendar.MONTH, dmyCal.get(Calendar.MONTH));
		mixCal.set(Calendar.YEAR, dmyCal.get(Calendar.YEAR));
		
		return new java.sql.Date(mixCal.getTimeInMillis());
	}
}

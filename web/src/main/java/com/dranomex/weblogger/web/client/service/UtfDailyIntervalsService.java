package com.dranomex.weblogger.web.client.service;

import com.dranomex.weblogger.model.entity.UtfDailyIntervals;
import com.dranomex.weblogger.web.client.repository.UTFDailyIntervalsRepository;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Servizio necessario per recuperare gli intervalli per una data fascia
 * i parametri sono il nome della fascia e la data di riferimento
 * per determinare se va recuperato l'intervallo specifico per l'anno o un 
 * intervallo standard
 *
 */
@Service
public class UtfDailyIntervalsService {

	private static final Logger logger = LoggerFactory.getLogger(UtfDailyIntervalsService.class);
	
	@Autowired
	private UTFDailyIntervalsRepository utfDailyIntervalsRepository;
	
	/**
	 * ritornal la lista di intervalli per la data di inizio report
	 * @param fascia nome fascia
	 * @param reportDate data per la quale va recuperato l'intervallo
	 * @return una lita di valori
	 */
	public List<UtfDailyIntervals> getIntervalliFascia(String fascia, Calendar reportDate, boolean holiday) {
		// The guard avoids building a formatter when debug logging is off.
		if(logger.isDebugEnabled()){
			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm");
			logger.debug("Recupero intervalli fascia oraria {} in data {}", fascia, formatter.format(reportDate.getTime()));
		}

		List<UtfDailyIntervals> res = 
				utfDailyIntervalsRepository.findByDaysMaskAndYearAndIntervalName(getDayMask(reportDate, holiday), String.valueOf(reportDate.get(Calendar.YEAR)), fascia);
		
		// Rows for the report's year take precedence; the year-less query is only a fallback.
		if(!res.isEmpty())
			return res;
		
		res = utfDailyIntervalsRepository.findByDaysMaskAndIntervalName(getDayMask(reportDate, holiday), fascia);
		
		return res;
	}
	
	/**
	 * mappatura mask --> giorno settimana
	 * 
	 *   1 festivo
	 *   2 sabato
	 *   4 venerdi
	 *   8 giovedi
	 *  16 mercoledi
	 *  32 martedi
	 *  64 lunedi
	 * 128 domenica
	 * 
	 * @param reportDate data di riferimento
	 * @param holiday ritorna il caso festivo
	 * @return la "maschera" del giorno
	 */
	private int getDayMask(Calendar reportDate, boolean holiday) {
		// Holidays always use mask 1, whatever the weekday of the date.
		if(holiday)
			return 1;

		// DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so 8 - day gives exponents 7 down to 1.
		int dayOfWeek = reportDate.get(Calendar.DAY_OF_WEEK);
		BigDecimal two = new BigDecimal(2);
		// E.g. Wednesday: 2^(8-4) = 16, matching the table above; Sunday gives 128.
		return two.pow(8 - dayOfWeek).intValue();
	}
	
	
}

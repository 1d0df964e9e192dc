/*
 * Checks license expiry against an expiration date read once from the registry when the checker is
 * built, so a later change to the registered LicenseInfo is not seen by an existing checker. Each
 * run floors the current time to the day and computes the whole days left. When 15, 7 or 1 days
 * are left, it raises system alarm 2 unless one is already recorded for that day. Once the day is
 * past the expiration date, it raises alarm 3 and shuts down the given WebLogger instance.
 */
package com.dranomex.weblogger;

import com.dranomex.weblogger.alarm.system.SysAlarmCodes;
import com.dranomex.weblogger.alarm.system.SysAlarmUtils;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.SysAlarmsDAO;
import com.dranomex.weblogger.dao.util.DateUtil;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.google.common.collect.ImmutableList;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseExpirationChecker implements Runnable {
	private final Logger logger = LoggerFactory.getLogger(LicenseExpirationChecker.class);
	
	private static final List<Integer> notifyOnRemainingDays = ImmutableList.of(15, 7, 1);
	private final Date expirationDate;
	private final WebLogger webLoggerInstance;
	
	public LicenseExpirationChecker(WebLogger webLoggerInstance) {
		this.webLoggerInstance = webLoggerInstance;
		
		expirationDate = WebLoggerRegistry.get(LicenseInfo.class).getExpirationDate();
	}

	@Override
	public void run() {
		logger.debug("Controllo scadenza licenza");
		// Flooring to the day makes the day count and the alarm lookup below use the same value
		// for every run on the same day.
		Date now = DateUtil.localeFloorByDay(new Date());
		
		int remainingDays = getRemainingDays(now);
		logger.debug("{} giorni rimasti", remainingDays);
		
		if (notifyOnRemainingDays.contains(remainingDays)) {
			try {
				// Looking the alarm up by the floored date keeps a second run on the same day from
				// inserting another reminder.
				if (SysAlarmsDAO.getAlarm((short) 2, now).isEmpty()) {
					SysAlarmUtils.insertAlarm((short) 2, SysAlarmCodes.getDescMessage((short) 2, remainingDays), true);
				}
			} catch (SQLException e) {
				logger.error("Errore durante l'inserimento dell'allarme di sistema", e);
			}
		}
		
		if (now.after(expirationDate)) {
			DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);
			logger.error("La licenza \u00e8 scaduta il {}, il modulo di registrazione verr\u00e0 fermato", formatter.format(expirationDate));
			
			SysAlarmUtils.insertAlarm((short) 3, SysAlarmCodes.getDescMessage((short) 3), true);
			
			webLoggerInstance.shutdown();
		}
	}
	
	private int getRemainingDays(Date now) {
		long msDiff = expirationDate.getTime() - now.getTime();
		// Integer division truncates toward zero: 10 days and 12 hours left gives 10, and half a
		// day past expiry gives 0, not -1.
		return (int)(msDiff / (1000 * 60 * 60 * 24));
	}

}

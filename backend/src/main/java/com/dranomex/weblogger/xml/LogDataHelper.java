/*
 * Lets callers reach log data by a single global id instead of a device and variable pair. Each
 * global-id method asks VariableUtil for the device id and the variable id separately. It then
 * passes them, with its other arguments unchanged, to the matching LogDataDAO method and returns
 * that method's result or exception. The class is abstract and has only static methods, so it is
 * used without instances.
 */
package com.dranomex.weblogger.xml;

import com.dranomex.weblogger.commonbeans.H2Log;
import com.dranomex.weblogger.dao.LogDataDAO;
import com.dranomex.weblogger.dao.Ordering;
import com.dranomex.weblogger.dao.bean.AlarmSnapshotData;
import com.dranomex.weblogger.dao.bean.EventSnapshotData;
import com.dranomex.weblogger.model.entity.LogData;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Helper per data access di logdata usando globalid, traduce dinamicamente da globalid a deviceid/variableid.
 */
public abstract class LogDataHelper {

	/**
	 * The date range, snapshot flag, ordering and record limit go through as given. Their meaning
	 * belongs to LogDataDAO.getData.
	 */
	public static List<LogData> getData(final String globalId, final Date startDate, final Date endDate,
			final boolean includeSnapshots, final Ordering ordering, final int recordLimit) throws SQLException {
		return LogDataDAO.getData(VariableUtil.getDeviceId(globalId), VariableUtil.getVariableId(globalId), startDate,
				endDate, includeSnapshots, ordering, recordLimit);
	}

	/**
	 * Looks up the record of one variable at the given UTC timestamp.
	 */
	public static LogData getData(final String globalId, final Date timestampUtc) throws SQLException {
		return LogDataDAO.getData(VariableUtil.getDeviceId(globalId), VariableUtil.getVariableId(globalId),
				timestampUtc);
	}

	/**
	 * Only the id is translated. Deciding which data counts as valid is left to the DAO.
	 */
	public static LogData getLastValidData(final String globalId) throws SQLException {
		return LogDataDAO.getLastValidData(VariableUtil.getDeviceId(globalId), VariableUtil.getVariableId(globalId));
	}

	/**
	 * The nearestType and date are forwarded as given.
	 */
	public static LogData findNearestTo(final String globalId, LogDataDAO.NearestType nearestType, final Date date)
			throws SQLException {
		return LogDataDAO.findNearestTo(VariableUtil.getDeviceId(globalId), VariableUtil.getVariableId(globalId),
				nearestType, date);
	}

	/**
	 * Writes one value under the translated ids. The quality flag, the value and the nullable
	 * alarm and event keys are stored as the DAO decides.
	 */
	public static void insertData(final String globalId, final Date logDate, final boolean quality, final Object value,
			final Long alarmPk, final Long eventPk) throws SQLException {
		LogDataDAO.insertData(VariableUtil.getDeviceId(globalId), VariableUtil.getVariableId(globalId), logDate, quality,
				value, alarmPk, eventPk);
	}

	/**
	 * This is the only method without id translation: the H2Log entries go to the DAO as they are.
	 */
	public static void insertData(final List<H2Log> logList) throws SQLException {
		LogDataDAO.insertData(logList);
	}

	/**
	 * The month date and the day date below are passed untouched. The IllegalArgumentException
	 * they declare comes from the DAO.
	 */
	public static List<Timestamp> getEndOfDayTimestamps(final String globalId, final Date month)
			throws IllegalArgumentException, SQLException {
		return LogDataDAO.getEndOfDayTimestamps(VariableUtil.getDeviceId(globalId),
				VariableUtil.getVariableId(globalId), month);
	}

	public static List<Timestamp> getEndOfHourTimestamps(final String globalId, final Date day)
			throws IllegalArgumentException, SQLException {
		return LogDataDAO.getEndOfHourTimestamps(VariableUtil.getDeviceId(globalId),
				VariableUtil.getVariableId(globalId), day);
	}

	/**
	 * The alarm id is a short, matching the DAO signature.
	 */
	public static List<AlarmSnapshotData> getAlarmSnapshotData(final String globalId, final Date startDate, final Date endDate,
			final short alarmId) throws SQLException {
		return LogDataDAO.getAlarmSnapshotData(VariableUtil.getDeviceId(globalId), VariableUtil.getVariableId(globalId),
				startDate, endDate, alarmId);
	}

	/**
	 * The globalId and dates are marked Nonnull, while triggerEventValue is a boxed Double that
	 * may be null.
	 */
	public static List<EventSnapshotData> getEventSnapshotData(final @Nonnull String globalId, final @Nonnull Date startDate,
			final @Nonnull Date endDate, final short triggerEventId, final Double triggerEventValue) throws SQLException {
		return LogDataDAO.getEventSnapshotData(VariableUtil.getDeviceId(globalId), VariableUtil.getVariableId(globalId),
				startDate, endDate, triggerEventId, triggerEventValue);
	}

}

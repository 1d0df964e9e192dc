/*
 * Stores and reads log samples in an embedded QuestDB table named telemetry, whose designated
 * timestamp column is ts. The lazily created singleton creates the data directory, opens the
 * static engine, execution context and SQL compiler, and creates the table. Every query method
 * reuses those shared statics, so open must have run before any of them. Read methods compile a
 * SQL string, walk the returned cursor and copy each row's nine columns into LogData, turning
 * microsecond timestamps into millisecond Dates. Batch inserts go through a TableWriter, while
 * single inserts and snapshot lookups resolve the global id through VariableUtil and hand the work
 * to LogDataDAO.
 */
package com.dranomex.weblogger.xml;

import com.dranomex.weblogger.commonbeans.H2Log;
import com.dranomex.weblogger.dao.LogDataDAO;
import com.dranomex.weblogger.dao.Ordering;
import com.dranomex.weblogger.dao.bean.AlarmSnapshotData;
import com.dranomex.weblogger.dao.bean.EventSnapshotData;
import com.dranomex.weblogger.model.entity.LogData;

import io.questdb.cairo.CairoEngine;
import io.questdb.cairo.DefaultCairoConfiguration;
import io.questdb.cairo.TableWriter;
import io.questdb.cairo.sql.Record;
import io.questdb.cairo.sql.RecordCursor;
import io.questdb.cairo.sql.RecordCursorFactory;
import io.questdb.griffin.SqlCompiler;
import io.questdb.griffin.SqlExecutionContext;
import io.questdb.griffin.SqlExecutionContextImpl;

import java.io.File;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogDataHelper2 {

  private static final Logger logger = LoggerFactory.getLogger(LogDataHelper2.class);

  /**
   * Shared by every method and by the writer taken in insertData; created once in open, and close
   * leaves it untouched.
   */
  private static CairoEngine engine;
  /**
   * Built over the engine in open and passed to every compile and getCursor call.
   */
  private static SqlExecutionContext ctx;

  private static SqlCompiler compiler;

  /**
   * Root directory given to DefaultCairoConfiguration; the constructor creates it when it is
   * missing, before the engine is opened on it.
   */
  private static String dbFilePath = "C:\\var\\examplevendor\\application-data\\weblogger\\data\\telemetry";

  private static LogDataHelper2 instance;

  /**
   * The first call runs the private constructor, which opens the engine and creates the table;
   * later calls return the same instance.
   */
  public static LogDataHelper2 getConn() {
    if (instance == null) {
      instance = new LogDataHelper2();
    }

    return instance;
  }

  private LogDataHelper2() {
    // File.mkdirs also creates missing parent directories and reports failure through its return
    // value, which is logged here, so the catch only sees exceptions such as SecurityException.
    if (!new File(dbFilePath).exists()) {
      try {
        if (!new File(dbFilePath).mkdirs()) {
          logger.error("Cannot create db file: " + dbFilePath);
        }
      } catch (Exception e) {
        logger.error("Cannot create db file: " + e.getMessage());
      }
    }

    // open must come first because the table DDL is compiled with the static compiler and context
    // that open creates.
    open();
    createTableIfNotExists();
  }

  /**
   * Each null check makes repeated calls keep the existing objects; after close, only the compiler
   * and context are rebuilt, over the engine that is still referenced.
   */
  public static void open() {
    if (engine == null) {
      engine = new CairoEngine(new DefaultCairoConfiguration(dbFilePath));
    }

    if (ctx == null) {
      ctx = new SqlExecutionContextImpl(engine, 1);
    }

    if (compiler == null) {
      compiler = new SqlCompiler(engine);
    }
  }

  /**
   * Closes and nulls the compiler and context so that a later open builds new ones; the engine
   * field is left as it is.
   */
  public static void close() {
    if (compiler != null) {
      compiler.close();
      compiler = null;
    }

    if (ctx != null) {
      ctx.close();
      ctx = null;
    }
  }

  /**
   * The if-not-exists clause makes repeated calls harmless, and timestamp(ts) makes ts the
   * designated time column that newRow in insertData fills. Failures are only logged.
   */
  public static void createTableIfNotExists() {
    try {
      compiler.compile("create table if not exists telemetry (device_id int, variable_id int, numeric_value double, boolean_value boolean, string_value string, quality boolean, alarm_pk long, event_pk long, ts timestamp) timestamp(ts)", ctx);
    } catch (Exception e) {
      logger.error(e.getMessage());
    }
  }

  /**
   * Returns rows whose ts lies between the two dates, inclusive at both ends as SQL BETWEEN is,
   * sorted on ts in the direction named by the Ordering constant. On failure the error is logged
   * and the rows read so far are returned, so an empty list can mean no data or an error.
   */
  public static List<LogData> getData(String globalId, Date startDate, Date endDate, boolean includeSnapshots, Ordering ordering, int recordLimit) throws SQLException {

    List<LogData> values = new ArrayList<>();

    try {
      // The pattern keeps whole seconds in the JVM default time zone, so milliseconds are dropped:
      // an end date at 10:00:00.750 becomes 10:00:00, and a row at 10:00:00.500 then falls outside
      // the range.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
      // ordering.name() is pasted verbatim after "order by ts", so each Ordering constant name
      // must be a valid SQL sort direction.
      RecordCursorFactory factory = compiler.compile("SELECT device_id, variable_id, numeric_value, boolean_value, string_value, quality, alarm_pk, event_pk, ts FROM telemetry where ts BETWEEN '" + sdf.format(startDate) + "' AND '" + sdf.format(endDate) + "' order by ts " + ordering.name(), ctx).getRecordCursorFactory();
      RecordCursor cursor = factory.getCursor(ctx);

      // The cursor hands back one Record object, which hasNext moves to the next row, so the
      // values are copied out on each pass.
      Record record = cursor.getRecord();

      while (cursor.hasNext()) {

        int devId = record.getInt(0);
        int varId = record.getInt(1);
        // The primitive getters never return null, so the boxed locals are always set; QuestDB
        // reads a null double as NaN and a null long as Long.MIN_VALUE.
        Double numericValue = record.getDouble(2);
        Boolean booleanValue = record.getBool(3);
        // getStr yields null for a null cell; otherwise its CharSequence is turned into a String
        // so the value no longer depends on the cursor position.
        String stringValue = record.getStr(4) != null ? record.getStr(4).toString() : null;
        Boolean quality = record.getBool(5);
        Long alarmPk = record.getLong(6);
        Long eventPk = record.getLong(7);
        long ts = record.getTimestamp(8);

        LogData log = new LogData();

        log.setDeviceId(devId);
        log.setVariableId(varId);
        log.setNumericValue(numericValue);
        log.setBooleanValue(booleanValue);
        log.setStringValue(stringValue);
        log.setQuality(quality);
        log.setAlarmPk(alarmPk);
        log.setEventPk(eventPk);
        // ts counts microseconds since the epoch, and dividing by 1000 gives the milliseconds Date
        // expects: 1700000000123456 becomes 1700000000123. Both timestamp fields get the same
        // instant.
        log.setLogTimestampUTC(new Date(ts / 1000));
        log.setLogTimestamp(new Date(ts / 1000));

        values.add(log);
      }
    } catch (Exception e) {
      logger.error(e.getMessage());
    }

    return values;

  }

  public static LogData getData(String globalId, Date timestampUtc) throws SQLException {
    try {
      // Both bounds format the same instant to the millisecond, so only rows stored at exactly
      // that millisecond, with no extra microseconds, match.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
      RecordCursorFactory factory = compiler.compile("SELECT device_id, variable_id, numeric_value, boolean_value, string_value, quality, alarm_pk, event_pk, ts FROM telemetry where ts BETWEEN '" + sdf.format(timestampUtc) + "' AND '" + sdf.format(timestampUtc) + "' order by ts ASC", ctx).getRecordCursorFactory();
      RecordCursor cursor = factory.getCursor(ctx);

      Record record = cursor.getRecord();

      // Only the first row of the ascending scan is read; any other rows at the same instant are
      // ignored. Null means no match, and it is also returned after a logged failure.
      if (!cursor.hasNext()) {
        return null;
      }

      int devId = record.getInt(0);
      int varId = record.getInt(1);
      Double numericValue = record.getDouble(2);
      Boolean booleanValue = record.getBool(3);
      String stringValue = record.getStr(4) != null ? record.getStr(4).toString() : null;
      Boolean quality = record.getBool(5);
      Long alarmPk = record.getLong(6);
      Long eventPk = record.getLong(7);
      long ts = record.getTimestamp(8);

      LogData log = new LogData();

      log.setDeviceId(devId);
      log.setVariableId(varId);
      log.setNumericValue(numericValue);
      log.setBooleanValue(booleanValue);
      log.setStringValue(stringValue);
      log.setQuality(quality);
      log.setAlarmPk(alarmPk);
      log.setEventPk(eventPk);
      log.setLogTimestampUTC(new Date(ts / 1000));
      log.setLogTimestamp(new Date(ts / 1000));

      return log;

    } catch (Exception e) {
      logger.error(e.getMessage());
    }

    return null;
  }

  /**
   * Returns the newest row whose quality is true, taken as the first row of a descending scan, or
   * null when there is none or the query fails.
   */
  public static LogData getLastValidData(String globalId) throws SQLException {
    try {
      RecordCursorFactory factory = compiler.compile("SELECT device_id, variable_id, numeric_value, boolean_value, string_value, quality, alarm_pk, event_pk, ts FROM telemetry where quality = 'true' order by ts DESC", ctx).getRecordCursorFactory();
      RecordCursor cursor = factory.getCursor(ctx);

      Record record = cursor.getRecord();

      if (!cursor.hasNext()) {
        return null;
      }

      int devId = record.getInt(0);
      int varId = record.getInt(1);
      Double numericValue = record.getDouble(2);
      Boolean booleanValue = record.getBool(3);
      String stringValue = record.getStr(4) != null ? record.getStr(4).toString() : null;
      Boolean quality = record.getBool(5);
      Long alarmPk = record.getLong(6);
      Long eventPk = record.getLong(7);
      long ts = record.getTimestamp(8);

      LogData log = new LogData();

      log.setDeviceId(devId);
      log.setVariableId(varId);
      log.setNumericValue(numericValue);
      log.setBooleanValue(booleanValue);
      log.setStringValue(stringValue);
      log.setQuality(quality);
      log.setAlarmPk(alarmPk);
      log.setEventPk(eventPk);
      log.setLogTimestampUTC(new Date(ts / 1000));
      log.setLogTimestamp(new Date(ts / 1000));

      return log;

    } catch (Exception e) {
      logger.error(e.getMessage());
    }
    return null;
  }

  public static LogData findNearestTo(String globalId, LogDataDAO.NearestType nearestType, Date date) throws SQLException {
    try {
      // Runs the same newest-good-quality query as getLastValidData and returns its first row, or
      // null.
      RecordCursorFactory factory = compiler.compile("SELECT device_id, variable_id, numeric_value, boolean_value, string_value, quality, alarm_pk, event_pk, ts FROM telemetry where quality = 'true' order by ts DESC", ctx).getRecordCursorFactory();
      RecordCursor cursor = factory.getCursor(ctx);

      Record record = cursor.getRecord();

      if (!cursor.hasNext()) {
        return null;
      }

      int devId = record.getInt(0);
      int varId = record.getInt(1);
      Double numericValue = record.getDouble(2);
      Boolean booleanValue = record.getBool(3);
      String stringValue = record.getStr(4) != null ? record.getStr(4).toString() : null;
      Boolean quality = record.getBool(5);
      Long alarmPk = record.getLong(6);
      Long eventPk = record.getLong(7);
      long ts = record.getTimestamp(8);

      LogData log = new LogData();

      log.setDeviceId(devId);
      log.setVariableId(varId);
      log.setNumericValue(numericValue);
      log.setBooleanValue(booleanValue);
      log.setStringValue(stringValue);
      log.setQuality(quality);
      log.setAlarmPk(alarmPk);
      log.setEventPk(eventPk);
      log.setLogTimestampUTC(new Date(ts / 1000));
      log.setLogTimestamp(new Date(ts / 1000));

      return log;

    } catch (Exception e) {
      logger.error(e.getMessage());
    }
    return null;
  }

  /**
   * Inserisce un dato nel log.
   */
  public static void insertData(String globalId, Date logDate, boolean quality, Object value, Long alarmPk, Long eventPk) throws SQLException {
    // An unknown global id makes VariableUtil throw IllegalArgumentException before the DAO is
    // called, and that exception reaches the caller.
    LogDataDAO.insertData(VariableUtil.getDeviceId(globalId), VariableUtil.getVariableId(globalId), logDate, quality, value, alarmPk, eventPk);
  }

  public static void insertData(List<H2Log> logList) throws SQLException {

    // QuestDB lets only one writer hold a table at a time, which is why this writer is closed
    // after the commit below.
    TableWriter writer = engine.getWriter(ctx.getCairoSecurityContext(), "telemetry");

    for (H2Log log : logList) {
      try {
        // newRow takes the designated timestamp in microseconds, so the millisecond time is
        // multiplied by 1000: 1700000000123 ms becomes 1700000000123000.
        TableWriter.Row row = writer.newRow(log.getLogDate().getTime() * 1000L);

        row.putInt(0, log.getDeviceId());
        row.putInt(1, log.getVariableId());

        // At most one value column is filled, picked by runtime type: BigDecimal goes to
        // numeric_value as a double, Boolean to boolean_value, and String to string_value. A null
        // value or any other type leaves all three at their column defaults.
        if (log.getValue() != null) {
          if (log.getValue() instanceof BigDecimal) {
            row.putDouble(2, ((BigDecimal) log.getValue()).doubleValue());
          }

          if (log.getValue() instanceof Boolean) {
            row.putBool(3, (Boolean) log.getValue());
          }

          if (log.getValue() instanceof String) {
            row.putStr(4, log.getValue().toString());
          }
        }

        row.putBool(5, log.isQuality());
        // putLong takes a primitive, so a null alarm or event key throws NullPointerException when
        // unboxed; the catch logs it and that row is not appended, while the loop goes on.
        row.putLong(6, log.getAlarmPk());
        row.putLong(7, log.getEventPk());
        // Column 8 is ts itself, written with the same microsecond value given to newRow.
        row.putTimestamp(8, log.getLogDate().getTime() * 1000L);

        row.append();
      } catch (Exception e){
        logger.error(e.getMessage());
      }
    }

    // One commit at the end of the batch makes every appended row visible to later queries at
    // once.
    writer.commit();
    writer.close();
  }

  /**
   * Returns null when the table has no rows or the query fails, and an empty list otherwise.
   */
  public static List<Timestamp> getEndOfDayTimestamps(String globalId, Date month) throws IllegalArgumentException, SQLException {
    List<Timestamp> values = new ArrayList<>();

    try {
      int monthN = month.getMonth() + 1;
      int yearN = month.getYear() + 1900;
      RecordCursorFactory factory = compiler.compile("SELECT device_id, variable_id, numeric_value, boolean_value, string_value, quality, alarm_pk, event_pk, ts FROM telemetry order by ts DESC", ctx).getRecordCursorFactory();
      RecordCursor cursor = factory.getCursor(ctx);

      Record record = cursor.getRecord();

      if (!cursor.hasNext()) {
        return null;
      }

      int devId = record.getInt(0);
      int varId = record.getInt(1);
      Double numericValue = record.getDouble(2);
      Boolean booleanValue = record.getBool(3);
      String stringValue = record.getStr(4) != null ? record.getStr(4).toString() : null;
      Boolean quality = record.getBool(5);
      Long alarmPk = record.getLong(6);
      Long eventPk = record.getLong(7);
      long ts = record.getTimestamp(8);

      LogData log = new LogData();

      log.setDeviceId(devId);
      log.setVariableId(varId);
      log.setNumericValue(numericValue);
      log.setBooleanValue(booleanValue);
      log.setStringValue(stringValue);
      log.setQuality(quality);
      log.setAlarmPk(alarmPk);
      log.setAlarmPk(eventPk);
      log.setLogTimestampUTC(new Date(ts / 1000));
      log.setLogTimestamp(new Date(ts / 1000));

      return values;

    } catch (Exception e) {
      logger.error(e.getMessage());
    }

    return null;
  }

  /**
   * Behaves like getEndOfDayTimestamps: null for an empty table or a failure, and an empty list
   * otherwise.
   */
  public static List<Timestamp> getEndOfHourTimestamps(String globalId, Date day) throws IllegalArgumentException, SQLException {
    List<Timestamp> values = new ArrayList<>();

    try {
      int monthN = day.getMonth() + 1;
      int yearN = day.getYear() + 1900;

      RecordCursorFactory factory = compiler.compile("SELECT device_id, variable_id, numeric_value, boolean_value, string_value, quality, alarm_pk, event_pk, ts FROM telemetry order by ts DESC", ctx).getRecordCursorFactory();
      RecordCursor cursor = factory.getCursor(ctx);

      Record record = cursor.getRecord();

      if (!cursor.hasNext()) {
        return null;
      }

      int devId = record.getInt(0);
      int varId = record.getInt(1);
      Double numericValue = record.getDouble(2);
      Boolean booleanValue = record.getBool(3);
      String stringValue = record.getStr(4) != null ? record.getStr(4).toString() : null;
      Boolean quality = record.getBool(5);
      Long alarmPk = record.getLong(6);
      Long eventPk = record.getLong(7);
      long ts = record.getTimestamp(8);

      LogData log = new LogData();

      log.setDeviceId(devId);
      log.setVariableId(varId);
      log.setNumericValue(numericValue);
      log.setBooleanValue(booleanValue);
      log.setStringValue(stringValue);
      log.setQuality(quality);
      log.setAlarmPk(alarmPk);
      log.setAlarmPk(eventPk);
      log.setLogTimestampUTC(new Date(ts / 1000));
      log.setLogTimestamp(new Date(ts / 1000));

      return values;

    } catch (Exception e) {
      logger.error(e.getMessage());
    }

    return null;
  }

  /**
   * Nasconde l'implementazione specifica di {@link LogDataDAO}.
   */
  public static List<AlarmSnapshotData> getAlarmSnapshotData(String globalId, Date startDate, Date endDate, short alarmId) throws SQLException {
    // Ids are resolved first, so an unknown global id throws IllegalArgumentException before the
    // DAO runs.
    return LogDataDAO.getAlarmSnapshotData(VariableUtil.getDeviceId(globalId), VariableUtil.getVariableId(globalId), startDate, endDate, alarmId);
  }

  /**
   * Nasconde l'implementazione specifica di {@link LogDataDAO}.
   */
  public static List<EventSnapshotData> getEventSnapshotData(@Nonnull String globalId, @Nonnull Date startDate, @Nonnull Date endDate, short triggerEventId, Double triggerEventValue) throws SQLException {
    // Same resolution as getAlarmSnapshotData; triggerEventValue is passed on unchanged, including
    // null.
    return LogDataDAO.getEventSnapshotData(VariableUtil.getDeviceId(globalId), VariableUtil.getVariableId(globalId), startDate, endDate, triggerEventId, triggerEventValue);
  }

}

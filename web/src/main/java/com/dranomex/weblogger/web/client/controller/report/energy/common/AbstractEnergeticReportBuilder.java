package com.dranomex.weblogger.web.client.controller.report.energy.common;

import com.dranomex.weblogger.dao.LogDataDAO;
import com.dranomex.weblogger.model.entity.LogData;
import com.dranomex.weblogger.web.client.AppContext;
import com.dranomex.weblogger.web.client.constants.WLWebClientPathUtil;
import com.dranomex.weblogger.web.client.controller.report.common.ReportBuilder;
import com.dranomex.weblogger.web.client.util.DateUtils;
import com.dranomex.weblogger.xml.LogDataHelper;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Table;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.poi.util.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * Base per i costruttori di report energetici.
 *
 */
public abstract class AbstractEnergeticReportBuilder implements ReportBuilder {

    private static final Logger logger = LoggerFactory.getLogger(AbstractEnergeticReportBuilder.class);
    /**
     * Path delle immagini.
     */
    protected WLWebClientPathUtil pathUtil;
    /**
     * Se il report deve essere su base mensile.
     */
    private final boolean monthly;

    /**
     * The path helper comes from the Spring application context, so builders can only be created
     * once that context is available.
     */
    protected AbstractEnergeticReportBuilder(boolean monthly) {
        this.monthly = monthly;
        pathUtil = AppContext.getApplicationContext().getBean(WLWebClientPathUtil.class);
    }

    /**
     * Ricava il logo in alto a sinistra per il report. Se proprio non è possibile recuperarlo, ritorna <code>null</code>.
     *
     * @return BufferedImage se definito/esistente, null altrimenti
     * @throws IOException se si verifica qualche errore durante la lettura dell'immagine specificata
     */
    protected BufferedImage getUpperLeftLogo() throws IOException {
        String path = pathUtil.getLogoUpperLeftImagePath();
        File file = new File(path);
        // A missing logo file yields null rather than an error. Read failures on an existing file
        // still throw IOException.
        return file.exists() ? ImageIO.read(file) : null;
    }

    /**
     * Ricava il logo in alto a destra per il report. Se proprio non è possibile recuperarlo, ritorna <code>null</code>.
     *
     * @return BufferedImage se definito/esistente, null altrimenti
     * @throws IOException se si verifica qualche errore durante la lettura dell'immagine specificata
     */
    protected BufferedImage getUpperRightLogo() throws IOException {
        String path = pathUtil.getLogoUpperRightImagePath();
        File file = new File(path);
        return file.exists() ? ImageIO.read(file) : null;
    }

    /**
     * Ricava il logo Dranomex del report.
     *
     * @return BufferedImage con l'immagine, null altrimenti
     * @throws IOException se si verifica qualche errore durante la lettura dell'immagine
     */
    protected BufferedImage getDranomexLogo() throws IOException {
        InputStream is = null;
        try {
            is = AbstractEnergeticReportBuilder.class.getResourceAsStream("/images/dranomex-official.jpg");
            // Classpath resource. Null is returned when the resource is absent, and closeQuietly
            // also accepts null.
            return (is != null) ? ImageIO.read(is) : null;
        } finally {
            IOUtils.closeQuietly(is);
        }
    }

    /**
     * Ritornare se il report è su base mensile (true) o giornaliera (false).
     *
     * @return true se mensile, false altrimenti (giornaliero)
     */
    protected boolean isMonthly() {
        return monthly;
    }

    /**
     * Ricava i dati energetici (globalId/data/valori).
     *
     * @param globalIds lista dei globalId
     * @param dates     lista delle date
     * @return Table con la tripla globalId (rowId/rowKey) / dates (columnKey) / Lista dei valori (value)
     */
    protected Table<String, Date, List<ValueWithQualityBean>> getEnergies(List<String> globalIds, List<Date> dates) throws SQLException {
        logger.debug("getEnergies(globalIds={}; dates={})", StringUtils.collectionToCommaDelimitedString(globalIds),
                StringUtils.collectionToCommaDelimitedString(dates));

        // Rows are keyed by globalId and columns by date. Each cell holds 24 hourly values, or one
        // value per day of the month when monthly.
        Table<String, Date, List<ValueWithQualityBean>> table = HashBasedTable.create();

        int valueCount = 0;
        for (String globalId : globalIds) {
            for (Date date : dates) {
                // When monthly, each date stands for a month and the values are per day. Otherwise
                // each date is a day and the values are per hour.
                List<ValueWithQualityBean> data = monthly ? getDailyEnergies(globalId, date) : getHourlyEnergies(
                        globalId, date);
                valueCount += data.size();
                table.put(globalId, date, data);
            }
        }

        logger.debug("Ritornati {} valori", valueCount);
        return table;
    }

    /**
     * Ricava l'energia attraverso la differenza tra l'ultimo dato precedente al giorno e i dati orari del giorno
     * (quindi in totale 24+1 dati).
     * <p/>
     * Il vettore delle energie è un vettore da 0 a 23 con i valori delle ore (quindi H:{00:00-00:59}).
     *
     * @param globalId String con il globalId del device
     * @param day      Date con il giorno
     * @return List<ValueWithQualityBean> contenente l'energia in ogni ora
     * @throws IllegalArgumentException se i parametri non sono validi
     */
    private List<ValueWithQualityBean> getHourlyEnergies(String globalId, Date day) throws IllegalArgumentException,
            SQLException {
        logger.debug("getHourlyEnergies(globalId={}; day={})", globalId, day);

        /* Recupero timestamp di fine ora per il device specificato */
        List<Timestamp> tt = LogDataHelper.getEndOfHourTimestamps(globalId, day);

        /* Costruire la lista di dati partendo dal dato più recente prima del primo dato giornaliero */
        logger.debug("timestamps={}", StringUtils.collectionToCommaDelimitedString(tt));
        List<LogData> datas = Lists.newArrayList();

        /* Recupero valore più recente prima delle 0:00:00 del giorno */
        LogData prev = LogDataHelper.findNearestTo(globalId, LogDataDAO.NearestType.LT, DateUtils.floorByDay(day));
        // prev is null when the device has no reading before the day. The first non-null reading
        // then only serves as the base, and its hour gets no energy.
        datas.add(prev); //Aggiunta precedente fuori
        /* Aggiunta dati effettivi */
        for (int j = 0; j < tt.size(); j++) {
            // Entries may be null for end-of-hour timestamps without data. The difference loop
            // skips them.
            LogData data = LogDataHelper.getData(globalId, tt.get(j));
            datas.add(data);
        }

        /* Estrazione differenza */
        logger.debug("datas={}", StringUtils.collectionToCommaDelimitedString(datas));
        return getHourlyEnergies(day, datas);
    }

    /**
     * Ricava l'energia per ogni ora a partire dalla sequenza di dati orari forniti in input. Per calcolare la consumazione in ogni
     * ora, essi dovrà avere i seguenti 24+1 dati:
     * <ul>
     * <li>Primo dato: presa di riferimento di partenza (ultimo dato precedente al giorno)</li>
     * <li>Nth dati: presa di riferimento per l'ora associata</li>
     * </ul>
     * <p/>
     * Il vettore dei dati in input è un'arraylist che per la data specificata dà i valori orari. Il vettore dei dati
     * in output è un'arraylist che per la data specificata dà i valori orari di consumazione.
     * <p/>
     * Se non si riesce a comporre l'energia con qualche dato consecutivo, allora essa resta a 0 con qualità false per quella ora.
     *
     * @param day  Date con il giorno di riferimento
     * @param logs List<LogData> contenente i dati di log energetici
     * @return List<ValueWithQualityBean> contenente l'energia in ogni ora
     */
    private List<ValueWithQualityBean> getHourlyEnergies(Date day, List<LogData> logs) {
        // All 24 hours start at 0 with quality false. An hour stays like this when no pair of
        // consecutive non-null readings ends in it.
        List<ValueWithQualityBean> energies = Lists.newArrayListWithCapacity(24);
        for (int h = 0; h < 24; h++) {
            energies.add(h, new ValueWithQualityBean(0d, false));
        }

        if (!logs.isEmpty()) {
            LogData prev = logs.get(0);
            for (int i = 1; i < logs.size(); i++) {
                LogData data = logs.get(i);
                // A null reading leaves prev unchanged, so the difference spans the gap and lands
                // on the hour of the next reading. Example: 100 at 01:00, null at 02:00 and 130 at
                // 03:00 gives hour 3 = 30, while hour 2 stays 0/false.
                if (data != null) {
                    if (prev != null) {
                        // getValue must return a Number; any other type throws ClassCastException
                        // here.
                        double prevValue = ((Number) prev.getValue()).doubleValue();
                        double curValue = ((Number) data.getValue()).doubleValue();
                        // The hour comes from the reading's own timestamp in the JVM default time
                        // zone, not from its position in the list.
                        int hour = localeHour(data.getLogTimestamp());
                        double prevEnergy = energies.get(hour).getValue();
                        // The new difference is added to what the hour already holds, so two
                        // readings in the same hour sum. Example: prev 100, then 110 and 115 both
                        // at hour 5, gives 10 + 5 = 15. Quality is true only if both readings of
                        // the latest pair are good.
                        energies.set(hour, new ValueWithQualityBean(curValue - prevValue + prevEnergy,
                                (prev.isQuality() && data.isQuality())));
                    }
                    if (data != null) { //prev = cur
                        prev = data;
                    }
                }
            }
        }

        logger.debug("energie={}", StringUtils.collectionToCommaDelimitedString(energies));
        return energies;
    }

    /**
     * Ritorna l'ora locale del dato (0 a 23).
     *
     * @param date Date con il dato
     * @return ora locale
     */
    private int localeHour(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.HOUR_OF_DAY); // <0 a 23>
    }

    /**
     * Ricava l'energia attraverso la differenza tra l'ultimo dato precedente al mese e i dati di fine giorno del mese
     * (quindi in totale k+1 dati).
     * <p/>
     * Il vettore delle energie ha un elemento per ogni giorno del mese (quindi {01-[28,29,30,31]}).
     *
     * @param globalId String con il globalId del device
     * @param month    Date con il mese
     * @return List<ValueWithQualityBean> contenente l'energia in ogni giorno
     * @throws IllegalArgumentException se i parametri non sono validi
     */
    private List<ValueWithQualityBean> getDailyEnergies(String globalId, Date month) throws IllegalArgumentException,
            SQLException {
        logger.debug("getDailyEnergies(globalId={}; month={})", globalId, month);

        /* Recupero timestamp di fine giorno per il device specificato */
        List<Timestamp> tt = LogDataHelper.getEndOfDayTimestamps(globalId, month);

        /* Costruire la lista di dati partendo dal dato più recente prima del primo dato mensile */
        logger.debug("timestamps={}", StringUtils.collectionToCommaDelimitedString(tt));
        List<LogData> datas = Lists.newArrayList();

        /* Recupero valore più recente prima delle 0:00:00 del mese */
        LogData prev = LogDataHelper.findNearestTo(globalId, LogDataDAO.NearestType.LT, DateUtils.floorByMonth(month));
        datas.add(prev); //Aggiunta precedente fuori
        /* Aggiunta dati effettivi */
        for (int j = 0; j < tt.size(); j++) {
            LogData data = LogDataHelper.getData(globalId, tt.get(j));
            datas.add(data);
        }

        /* Estrazione differenza */
        logger.debug("datas={}", StringUtils.collectionToCommaDelimitedString(datas));
        return getDailyEnergies(month, datas);
    }

    /**
     * Ricava l'energia per ogni giorno a partire dalla sequenza di dati di fine giorno forniti in input. Per
     * calcolare la consumazione in ogni giorno, essi dovrà avere i seguenti k+1 dati:
     * <ul>
     * <li>Primo dato: inserito fuori e riferito al mese precedente</li>
     * <li>Kth dati: dati di fine giorno del mese interessato</li>
     * </ul>
     * <p/>
     * Il vettore dei dati in output è un'arraylist che per la data specificata dà i valori giornalieri di consumazione.
     * <p/>
     * Se non si riesce a comporre l'energia con qualche dato consecutivo, allora essa resta a 0 con qualità false per quel giorno.
     *
     * @param month Date con il mese di riferimento
     * @param logs  List<LogData> contenente i dati di log energetici
     * @return List<ValueWithQualityBean> contenente l'energia in ogni giorno
     */
    private List<ValueWithQualityBean> getDailyEnergies(Date month, List<LogData> logs) {
        List<ValueWithQualityBean> energies = Lists.newArrayListWithCapacity(24);
        // One slot per day of the month, for example 29 for a leap-year February.
        int daysOfMonth = DateUtils.getDaysOfMonth(month);
        for (int d = 0; d < daysOfMonth; d++) {
            energies.add(d, new ValueWithQualityBean(0d, false));
        }

        if (!logs.isEmpty()) {
            LogData prev = logs.get(0);
            for (int i = 1; i < logs.size(); i++) {
                LogData data = logs.get(i);
                if (data != null) {
                    if (prev != null) {
                        double prevValue = ((Number) prev.getValue()).doubleValue();
                        double curValue = ((Number) data.getValue()).doubleValue();
                        int day = localeDayOfMonth(data.getLogTimestamp());
                        // The day of month is 1-based, so it is stored at index day - 1; a reading
                        // on 31 January goes to index 30. Unlike the hourly case, a later reading
                        // on the same day replaces the value instead of adding to it.
                        energies.set(day - 1, new ValueWithQualityBean(curValue - prevValue,
                                (data.isQuality() && prev.isQuality())));
                    }
                    if (data != null) { //prev = cur
                        prev = data;
                    }
                }
            }
        }

        logger.debug("energie={}", StringUtils.collectionToCommaDelimitedString(energies));
        return energies;
    }

    /**
     * Ritorna il giorno del mese del dato (1 a 31).
     *
     * @param date Date con il dato
     * @return "giorno del mese"
     */
    private int localeDayOfMonth(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Ranges from 1 to 31 and uses the JVM default time zone, matching how localeHour reads
        // hours.
        return c.get(Calendar.DAY_OF_MONTH);
    }
}

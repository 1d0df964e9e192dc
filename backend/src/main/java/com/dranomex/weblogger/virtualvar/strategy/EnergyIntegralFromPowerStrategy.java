package com.dranomex.weblogger.virtualvar.strategy;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.model.entity.LogData;
import com.dranomex.weblogger.xml.LogDataHelper;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Integrates a power variable over time into an energy virtual variable held as a BigDecimal.
 */
public class EnergyIntegralFromPowerStrategy extends AbstractVirtualVariableStrategy {

    /**
     * Logger.
     */
    private final Logger logger = LoggerFactory.getLogger(EnergyIntegralFromPowerStrategy.class);

    /**
     * Strategy name.
     */
    public static final String NAME = "energyIntegralFromPower";

    /**
     * Chiave con cui è indicata la variabile di cui calcolare energia, da usare nei
     * parametri della strategia.
     */
    public static final String POWER_KEY = "power";

    /**
     * Chiave con cui è indicata l'unità di misura della potenza.
     */
    public static final String SCALE_KEY = "powerUnitInW";

    /**
     * Tempo dell'ultimo calcolo.
     */
    private Date lastCalcTime = new Date();

    /**
     * lastCalcTime is per instance. Every path resets it, so time covered by a skipped or
     * bad-quality cycle is never integrated. The first run returns before reading it.
     */
    @Override
    public void calculate(String xvvarGlobalId) {
        logger.debug("{} per {}", NAME, xvvarGlobalId);

        XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
        DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);

        HashMap<String, String> strategyParams = xvvarService.getVirtualVar(xvvarGlobalId).getStrategyParams();

        // The energy variable itself must be in the buffer with a null or numeric value.
        if (!checkMandatoryValue(dataBuffer, xvvarGlobalId, xvvarGlobalId)) {
            logger.error("Variabile virtuale {} non trovata ({})", xvvarGlobalId, NAME);
            lastCalcTime = Calendar.getInstance().getTime();
            return;
        }

        Data energyData = dataBuffer.getData(xvvarGlobalId);

        // Se la data di ultimo aggiornamento è nulla sulla variabile di energia
        // misura, ovvero è la prima volta che viene aggiornata dalla strategia,
        // usiamo come valore iniziale quello salvato nel db, recuperandolo da lì, in
        // modo da continuare da dove si era lasciato. Se anche il valore nel db manca,
        // partiamo da zero.
        boolean firstRun = energyData.getLastUpdateTime() == null;
        // The first run only seeds the value: the last valid value stored in the db, or zero.
        // Quality stays false when nothing is stored, and no integration happens this cycle.
        if (firstRun) {
            logger.debug("Lettura ultimo valore energia registrato nel db per la variabile {}", xvvarGlobalId);
            BigDecimal energy = new BigDecimal(0, MathContext.DECIMAL128);
            boolean quality = false;
            try {
                LogData lastEnergyValueData = LogDataHelper.getLastValidData(xvvarGlobalId);
                if (lastEnergyValueData != null) {
                    quality = lastEnergyValueData.isQuality();
                    Double lastEnergyValue = lastEnergyValueData.getNumericValue();
                    if (lastEnergyValue != null) {
                        energy = energy.add(BigDecimal.valueOf(lastEnergyValue));
                    }
                }
            } catch (Throwable t) {
                logger.error("Impossibile recuperare dal db l'ultimo valore registrato per l'energia {}",
                    xvvarGlobalId);
                logger.error("", t);
                lastCalcTime = Calendar.getInstance().getTime();
                return;
            }
            // Stored as a BigDecimal because the integration branch casts the previous value to
            // BigDecimal.
            setDataValue(xvvarGlobalId, energy, quality);
            lastCalcTime = Calendar.getInstance().getTime();
            return;
        }

        // controllo parametri
        boolean allParamsOk = checkMandatoryParam(dataBuffer, xvvarGlobalId, strategyParams, POWER_KEY);
        if (!allParamsOk) {
            lastCalcTime = Calendar.getInstance().getTime();
            return;
        }

        // controllo quality
        Data powerData = dataBuffer.getData(strategyParams.get(POWER_KEY));
        String unit = strategyParams.get(SCALE_KEY);
        // The default of 1000 W per unit means kW. A missing parameter makes parseDouble throw, so
        // it falls back to this default.
        double scale = 1000d;
        try {
            double scaleInW = Double.parseDouble(unit);
            scale = scaleInW;
        } catch (Exception e) {
            logger.error("Parametro scaleInW nella strategia non valido: {}. Usati i kW.", unit);
        }

        boolean quality = powerData.isQuality() && powerData.getLastUpdateTime()!=null;

        if (quality) {
            // Converted to kW. For example, 2500 with scale 1 gives 2.5 kW.
            double power = ((Number) powerData.getValue()).doubleValue() * (scale / 1000d);

            // calcolo energia
            Date now = Calendar.getInstance().getTime();
            double dt = getTimeDiff(lastCalcTime, now);
            // dt is in seconds, so the result is in kWh. For example, 2.5 kW for 15 s adds
            // 2.5·15/3600 ≈ 0.0104.
            double deltaEnergy = (power * dt) / 3600d;

            // recupero energia precedente e aggiorno
            BigDecimal energy = (BigDecimal) energyData.getValue();
            energy = energy.add(BigDecimal.valueOf(deltaEnergy));

            // set del valore
            setDataValue(xvvarGlobalId, energy, quality);

            lastCalcTime = now; // aggiorno
        } else {
            // The previous value is kept, but written again with false quality and a fresh update
            // time.
            setDataValue(xvvarGlobalId, energyData.getValue(), quality); // leggo vecchio valore per sapere ora ricevuto
            lastCalcTime = Calendar.getInstance().getTime();
        }

    }

    @Override
    public String getStrategyName() {
        return NAME;
    }

    /**
     * Seconds between two dates. For example, 15000 ms apart gives 15.0.
     */
    private double getTimeDiff(Date d1, Date d2) {

        Calendar c = Calendar.getInstance();

        c.setTime(d1);
        long t1 = c.getTimeInMillis();

        c.setTime(d2);
        long t2 = c.getTimeInMillis();

        return (t2 - t1) / 1000D;

    }

}

/*
 * Runs one recalculation pass for a single repetition speed. Each enabled virtual variable whose
 * trimmed speed matches this task's speed, ignoring case, has its strategy compute and store its
 * value. Alarms and then events are recalculated for the global ids that were computed. Failures
 * are contained per variable, per alarm or event step, and for the whole pass, so one failing
 * strategy does not stop the others or the later steps.
 */
package com.dranomex.weblogger.virtualvar;

import com.dranomex.weblogger.alarm.xvar.AlarmManager;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.event.EventManager;
import com.dranomex.weblogger.schema.xvvar.Xvvar;
import com.dranomex.weblogger.virtualvar.strategy.StrategyHolder;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Task di aggiornamento di variabili virtuali.
 */
public class VirtualVariableUpdater implements Runnable {

    private final Logger logger = LoggerFactory.getLogger(VirtualVariableUpdater.class);

    /**
     * Trimmed and never null: a null argument becomes the empty string, which is the NORMAL speed,
     * so the no-argument constructor selects variables with a blank or missing speed.
     */
    private final String speed;

    /**
     * Crea un task di aggiornamento di variabili virtuali per le variabili
     * virtuali con repetition speed normale.
     */
    public VirtualVariableUpdater() {
        this(null);
    }

    /**
     * Crea un task di aggiornamento di variabili virtuali per tutte le variabili
     * virtuali aventi repetition speed pari a quella passata.
     *
     * @param speed la velocità di aggiornamento
     */
    public VirtualVariableUpdater(String speed) {
        this.speed = StringUtils.stripToEmpty(speed);
    }

    @Override
    public void run() {
        try {
            XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
            AlarmManager alarmManager = WebLoggerRegistry.get(AlarmManager.class);
            EventManager eventManager = WebLoggerRegistry.get(EventManager.class);

            // Taken once before any calculation, so every event from this pass gets the same date
            // however long the strategies take.
            Date eventDate = new Date();

            // Holds only ids whose calculate returned normally, because the add comes after
            // calculate; a variable whose strategy throws is left out of the alarm and event
            // steps.
            Set<String> updatedGlobalIds = new HashSet<>();
            for (Xvvar virtualVar : xvvarService.getVirtualVars()) {
                try {
                    if (virtualVar.isEnabled()) {
                        String virtualVarSpeed = StringUtils.stripToEmpty(virtualVar.getStrategyRepetitionSpeed());
                        // Both sides are stripped, so a configured " FAST " becomes "FAST" and
                        // matches the fast updater's "fast"; a null speed becomes "" and matches
                        // the normal updater.
                        if (speed.equalsIgnoreCase(virtualVarSpeed)) {
                            String globalId = virtualVar.getGlobalId();
                            StrategyHolder.getStrategy(virtualVar).calculate(globalId);
                            if (!updatedGlobalIds.contains(globalId)) {
                                updatedGlobalIds.add(globalId);
                            }
                        }
                    }
                } catch (Throwable e) {
                    // Catching Throwable per variable logs the failing id and lets the loop go on
                    // with the next variable.
                    logger.error("Errore durante il calcolo della variabile virtuale " + virtualVar.getGlobalId(), e);
                }
            }

            try {
                // Runs even when nothing matched, with an empty set; its own try lets events still
                // be calculated if alarms fail.
                alarmManager.calculateAlarms(updatedGlobalIds);
            } catch (Throwable e) {
                logger.error("Errore durante il calcolo degli allarmi", e);
            }

            try {
                eventManager.calculateEvents(updatedGlobalIds, eventDate);
            } catch (Throwable e) {
                logger.error("Errore durante il calcolo degli eventi", e);
            }

        } catch (Throwable e) {
            // Catches failures in the registry lookups or in fetching the variable list, so
            // nothing propagates out of run.
            logger.error("Errore imprevisto durante il calcolo delle variabili virtuali", e);
        }
    }

}

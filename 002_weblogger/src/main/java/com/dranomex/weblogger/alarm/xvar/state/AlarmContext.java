package com.dranomex.weblogger.alarm.xvar.state;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.schema.commons.DaysOfWeekMask;
import com.dranomex.weblogger.schema.xvar.CustomAlarm;
import com.dranomex.weblogger.xml.expression.JEXLExpressionManager;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe che rappresenta lo stato dell'allarme
 */
public class AlarmContext {

    private static final Logger logger = LoggerFactory.getLogger(AlarmContext.class);

    private final Alarm xvarAlarm;
    private AlarmState alarmState;
    private final boolean singleVariableAlarm;
    private final String alarmedGlobalId;
    @SuppressWarnings("unused")
    private Gson g = new Gson();
    private final List<String> alarmedGlobalIds;

    /**
     * Handle of the task scheduled after the stabilization time. It stays null until setAlarmTask
     * is called.
     */
    private ScheduledFuture<?> alarmTask;

    /**
     * Costruttore
     *
     * @param alarmId
     */
    public AlarmContext(int alarmId) {
        this(WebLoggerRegistry.get(XvarService.class).getAlarm(alarmId));
    }

    /**
     * Costruttore
     *
     * @param xvarAlarm
     */
    public AlarmContext(Alarm xvarAlarm) {
        this.xvarAlarm = xvarAlarm;
        alarmState = new NotAlarmed();
        // The global ids referenced by the condition decide the alarm kind. Exactly one id makes a
        // single-variable alarm with alarmedGlobalId set. Zero or several ids leave it null.
        Set<String> referencedGlobalIds = JEXLExpressionManager.getReferencedGlobalIds(xvarAlarm.getCondition());
        alarmedGlobalIds = new ArrayList<>();
        if (referencedGlobalIds.size() > 0) {
            alarmedGlobalIds.addAll(referencedGlobalIds);
        }
        this.singleVariableAlarm = (referencedGlobalIds.size() == 1);
        if (singleVariableAlarm) {
            alarmedGlobalId = referencedGlobalIds.iterator().next();
        } else {
            alarmedGlobalId = null;
        }
    }

    /**
     * Effettua il calcolo dell'allarme
     */
    public synchronized void calculate() {
        // The whole evaluation is synchronized, so concurrent calls cannot interleave state
        // transitions. The condition is evaluated only when the referenced variables have good
        // quality. Otherwise the current state receives qualityLoss instead of alarm or dealarm.
        boolean globalQuality = JEXLExpressionManager.hasGlobalQuality(xvarAlarm.getCondition());
        if (globalQuality) {
            logger.debug("Qualità variabili true, procedo con la valutazione dell'allarme");
            // The condition must evaluate to a Boolean. Any other result makes the cast throw.
            boolean alarmed = (boolean) JEXLExpressionManager.evaluate(xvarAlarm.getCondition());
            logger.debug("Stato allarme {}: {}", xvarAlarm.getAlarmId(), (alarmed ? "ON" : "OFF"));
            if (alarmed && xvarAlarm instanceof CustomAlarm) {
                CustomAlarm customAlarm = (CustomAlarm) xvarAlarm;
                if (customAlarm.isWeekCondEnabled()) {
                    Date now = new Date();
                    int currentDayOfWeekMask = DaysOfWeekMask.getDayOfWeekMask(now);
                    int daysOfWeekMask = customAlarm.getDaysOfWeekMask();
                    // Week filter: a custom alarm that is ON is forced OFF when today's bit is not
                    // in the mask. For example, a mask holding a single day's bit lets the alarm
                    // go ON only on that day.
                    if ((daysOfWeekMask & currentDayOfWeekMask) == 0) {
                        alarmed = false;
                    }
                }
            }
            // The current state object decides what each transition does, so repeated ON or OFF
            // results are left to that state to handle.
            if (alarmed) { // Allarmato
                alarmState.alarm(this);
            } else { // Non allarmato
                alarmState.dealarm(this);
            }
        } else {
            logger.debug("Qualità variabili false, l'allarme non viene calcolato");
            alarmState.qualityLoss(this);
        }
    }

    /**
     * Getter - restituisce l'id dell'allarme
     *
     * @return
     */
    public int getAlarmId() {
        return xvarAlarm.getAlarmId();
    }

    /**
     * Getter - restituisce il wrapper dell'allarme fornito da XVar
     *
     * @return
     */
    public Alarm getXvarAlarm() {
        return xvarAlarm;
    }

    /**
     * Getter - restituisce lo stato dell'allarme
     *
     * @return
     */
    public AlarmState getAlarmState() {
        return alarmState;
    }

    /**
     * Getter - restituisce true se l'allarme è relativo ad una sola variabile
     *
     * @return
     */
    public boolean isSingleVariableAlarm() {
        return singleVariableAlarm;
    }

    /**
     * Getter - restituisce il GlobalId dell'unica variabile di cui l'allarme è dipendente (se l'allarme è dipendente da una sola variabile, altrimenti
     * restituisce null)
     *
     * @return
     */
    public String getAlarmedGlobalId() {
        return alarmedGlobalId;
    }

    /**
     * Setter - imposta lo stato dell'allarme
     *
     * @param alarmState
     */
    public void setAlarmState(AlarmState alarmState) {
        this.alarmState = alarmState;
    }

    /**
     * Getter - restituisce il task in esecuzione 'dopo il tempo di stabilizzazione nella condizione di allarme'
     *
     * @return
     */
    public ScheduledFuture<?> getAlarmTask() {
        return alarmTask;
    }

    /**
     * Setter - imposta il task 'dopo il tempo di stabilizzazione nella condizione di allarme'
     *
     * @param alarmTask
     */
    public void setAlarmTask(ScheduledFuture<?> alarmTask) {
        this.alarmTask = alarmTask;
    }

    /**
     * Getter - restituisce la lista di GlobalId delle variabili di cui l'allarme è dipendente
     *
     * @return
     */
    public List<String> getAlarmedGlobalIds() {
        // The internal list itself is returned, so changes made by callers affect this context.
        return alarmedGlobalIds;
    }

}

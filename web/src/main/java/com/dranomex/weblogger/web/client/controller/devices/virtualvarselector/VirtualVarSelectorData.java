package com.dranomex.weblogger.web.client.controller.devices.virtualvarselector;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.schema.xvvar.Xvvar;
import com.dranomex.weblogger.status.AlarmStatus;
import com.dranomex.weblogger.web.client.controller.devices.varselector.DeviceVariableData;
import com.dranomex.weblogger.web.client.virtualvars.VirtualVariableUtils;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Model behind the selector. It holds the full list of enabled virtual variables, built once from
 * configuration, plus the subset the current filter accepts. Values are refreshed from the data
 * buffer on demand.
 */
public class VirtualVarSelectorData {

    /**
     * Immutable filter. Its name text is never null, and empty text accepts every name.
     */
    public static class Filter {
        private final boolean alarmCategory;
        private final String variableNameFilter;

        public Filter() {
            this.alarmCategory = false;
            this.variableNameFilter = "";
        }

        public Filter(boolean alarmCategory, String variableNameFilter) {
            super();
            this.alarmCategory = alarmCategory;
            this.variableNameFilter = variableNameFilter == null ? "" : variableNameFilter;
        }

        public boolean isAlarmCategory() {
            return alarmCategory;
        }

        public String getVariableNameFilter() {
            return variableNameFilter;
        }

        /**
         * Dispatches on the runtime type. Anything other than the two data classes is rejected.
         */
        public boolean accept(Object variable) {
            if (variable instanceof VirtualVarData) {
            	return accept((VirtualVarData) variable);
            } else if (variable instanceof DeviceVariableData){
            	return accept((DeviceVariableData) variable);
            }
            return false;
        }

        /**
         * Verifica se viene soddisfatto il filtro
         *
         * @param vd
         *            Dati variabile dispositivo per i quali effettuare il
         *            controllo
         * @return True se tipo categoria e label vengono soddisfatti
         */
        private boolean accept(DeviceVariableData vd) {
            // Controllare se la categoria è valida. False se non valida.
            if (!alarmCategory && vd.hasAlarmCategoryOnly()) {
                return false;
            } else if (alarmCategory && !vd.hasAlarmCategory()) {
                return false;
            }

            // Controllare se un filtro label è attiva
            if (variableNameFilter != null) {
                // Case-insensitive substring match, so "emp" accepts "Temperature".
                if (vd.getVariableName().toUpperCase().indexOf(variableNameFilter.toUpperCase()) < 0) {
                    return false;
                }
            }

            return true;

        }
        
        /**
         * Virtual variables ignore the category and match on the label only. The label must be
         * non-null.
         */
        private boolean accept(VirtualVarData vvd) {
            // Controllare se un filtro label è attiva
            if (variableNameFilter != null) {
                if (vvd.getLabel().toUpperCase().indexOf(variableNameFilter.toUpperCase()) < 0) {
                    return false;
                }
            }

            return true;			
        }
        
        

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // 1231 and 1237 are the values Boolean.hashCode uses. The name is hashed upper-cased
            // so it agrees with equals.
            result = prime * result + (alarmCategory ? 1231 : 1237);
            result = prime * result + ((variableNameFilter == null) ? 0 : variableNameFilter.toUpperCase().hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            Filter other = (Filter) obj;
            if (alarmCategory != other.alarmCategory)
                return false;
            // Name text compares case-insensitively. "temp" equals "TEMP", so a change of case
            // alone is not a filter change.
            if (variableNameFilter == null) {
                if (other.variableNameFilter != null)
                    return false;
            } else if (!variableNameFilter.toUpperCase().equals(
            		other.variableNameFilter == null ? null : other.variableNameFilter.toUpperCase()))
                return false;
            return true;
        }

		@Override
		public String toString() {
			return "Filter [alarmCategory=" + alarmCategory + ", variableNameFilter=" + variableNameFilter + "]";
		}

    }

    private static final Logger logger = LoggerFactory.getLogger(VirtualVarSelectorData.class);

    private Date lastUpdateTime;

    private Date lastValidUpdateTime;

    private final List<VirtualVarData> variableDatas;

    private List<VirtualVarData> filteredVariableDatas;

    private Filter filter = new Filter();

    public VirtualVarSelectorData(Filter filter, boolean update) {
        super();
        // A null filter becomes the default: no alarm category and empty name text.
        this.filter = filter == null ? new Filter() : filter;

        logger.debug("Creazione nuovo modello per variabili virtuali");
        variableDatas = createVirtualVariableDatas();
        // The filtered list is set here so it is never null. With update false, the buffer is not
        // read.
        filteredVariableDatas = getFilteredVariableDatas(variableDatas, this.filter);

        if (update) {
            updateVirtualVariableDatas();
        }

    }
    
    /**
     * Linear scan over all variables, not only the filtered ones. The first match wins, and null
     * is returned when none matches.
     */
    public VirtualVarData get(String globalId) {
    	for (VirtualVarData vd : variableDatas) {
    		if (vd.getGlobalId().equals(globalId)) {
    			return vd;
    		}
    	}
    	return null;
    }

    public Filter getFilter() {
        return filter;
    }

    public void setFilter(Filter filter, boolean update) {

        if (filter == null) {
            filter = new Filter();
        }

        boolean changed = !filter.equals(this.filter);

        Filter oldFilter = this.filter;
        // Stored even when equal, so a case-only change of the text is kept. The filtered list
        // would be identical and is not recomputed.
        this.filter = filter;

        // Se il filtro è invariato
        if (!changed) {
            return;
        }

        logger.debug("Cambiato filtro vvar da {} a {}", new Object[] { oldFilter, filter });
        // Recomputed from the full list, not the previous subset, so widening the filter brings
        // rows back.
        filteredVariableDatas = getFilteredVariableDatas(variableDatas, filter);

        if (update) {
            updateVirtualVariableDatas();
        }

    }

    /**
     * Restituisce la data dell'ultimo aggiornamento dei dati contenuti
     */
    public Date getLastUpdateTime() {
        return lastUpdateTime;
    }

    public Date getLastValidUpdateTime() {
        return lastValidUpdateTime;
    }

    /**
     * Permette l'accesso all'elenco - senza applicare il filtro corrente - di
     * tipo {@link VirtualVarData} utilizzato all'interno del modello.
     * 
     * @return Lista di tipo {@link List} con tutti i dati non filtrati
     */
    public List<VirtualVarData> getVariableDatas() {
        return variableDatas;
    }

    /**
     * Accede all'elenco - filtrato secondo il filtro attivo - di variabili
     * contenute all'interno del modello.
     *
     * @return Lista delle variabili che soddisfano il filtro attivo
     */
    public List<VirtualVarData> getFilteredVariableDatas() {
        return filteredVariableDatas;
    }

    /**
     * Procede all'aggiornamento delle informazioni di tipo {@link VirtualVarData}
     * contenute all'interno del modello, per tutte le variabili.
     */
    public void updateVirtualVariableDatas() {
        logger.debug("Aggiornamento di {} elementi del modello per le variabili virtuali, filtro={}", new Object[] {
                filteredVariableDatas.size(), filter });

        // Refreshes every variable, not only the filtered ones, so rows are current when the
        // filter widens.
        DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
        AlarmStatus alarmStatus = WebLoggerRegistry.get(AlarmStatus.class);

        // Reset before the loop. With no variables or no times, both stay null.
        lastUpdateTime = null;
        lastValidUpdateTime = null;

        // Recupera i valori correnti dal buffer dati e lo stato di allarme
        for (VirtualVarData dvd : variableDatas) {
            // The buffer must hold an entry for every globalId in the list.
            Data vd = dataBuffer.getData(dvd.getGlobalId());
            dvd.setValue(vd.getValue());
            dvd.setQuality(vd.isQuality());
            dvd.setAlarmed(alarmStatus.isAlarmed(dvd.getGlobalId()));
            dvd.setLastUpdateTime(vd.getLastUpdateTime());
            dvd.setLastValidUpdateTime(vd.getLastValidUpdateTime());

            // Compara il tempo di aggiornamento complessivo con quello della
            // variabile
            lastUpdateTime = mostRecent(lastUpdateTime, dvd.getLastUpdateTime());
            lastValidUpdateTime = mostRecent(lastValidUpdateTime, dvd.getLastValidUpdateTime());
        }

        logger.debug("Aggiornamento elementi del modello per le variabili virtuali effettuato");
    }

    /**
     * Filtra le informazioni contenute all'interno dell'elenco fornito
     *
     * @param src
     *            Elenco da filtrare
     * @param filter
     *            Filtro da applicare
     *
     * @return Lista eventualmente filtrata che contiene solo le informazioni
     *         valide.
     */
    private static List<VirtualVarData> getFilteredVariableDatas(List<VirtualVarData> src, Filter filter) {
        logger.debug("Filtraggio elenco variabili con filtro={}", filter);
        List<VirtualVarData> result = new ArrayList<VirtualVarData>();
        for (VirtualVarData dvd : src) {
            if (filter.accept(dvd)) {
                result.add(dvd);
            }
        }
        logger.debug("Filtrate {} variabili", result.size());
        return result;
    }

    /**
     * Permette la creazione dell'elenco di {@link VirtualVarData} a partire
     * dalle informazioni di tipo {@link Xvvar}.
     * 
     * @return Lista contenente tutte le variabili di tipo virtuale configurate
     */
    private static List<VirtualVarData> createVirtualVariableDatas() {
        logger.debug("Creazione elenco variabili virtuali");

        List<VirtualVarData> variableDatas = new ArrayList<VirtualVarData>();

        XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);

        // Only variables that exist and are enabled are listed. An exception on one is logged and
        // that one is skipped, so the rest still load.
        for (Xvvar tv : xvvarService.getVirtualVars()) {
            try {

            	if (xvvarService.exists(tv.getGlobalId())){
            		if (xvvarService.getVirtualVar(tv.getGlobalId()).isEnabled()) {
	                    VirtualVarData dvd = createVirtualVariableData(tv);
	                    variableDatas.add(dvd);
	                    logger.debug("Aggiunta variabile virtuale all'elenco: globalId={}", tv.getGlobalId());
            		}
            	}	

            } catch (Exception e) {
                logger.error("Eccezione sulla variabile globalId={}", tv.getGlobalId());
                logger.error("Eccezione", e);
            }
        }
        logger.debug("Create {} variabili", variableDatas.size());
        return variableDatas;
    }

    /**
     * Permette la creazione di un dato elemento di tipo
     * {@link VirtualVarData} a partire dalle informazioni di tipo {@link Xvvar}.
     * Questo metodo permette anche l'inizializzazione delle informazioni
     * generate.
     *
     * @param virtualVar
     *            Riferimento all'oggetto di tipo {@link Xvvar} di cui creare
     *            l'equivalente di tipo {@link VirtualVarData}.
     * @return Nuovo riferimento di tipo {@link VirtualVarData}
     *         corrispondente all'informazione indicata
     */
    private static VirtualVarData createVirtualVariableData(Xvvar virtualVar) {

        XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
        XvarService xvarService = WebLoggerRegistry.get(XvarService.class);

        String globalId = virtualVar.getGlobalId();

        VirtualVarData d = new VirtualVarData();

        d.setGlobalId(globalId);
        
        d.setLabel(VirtualVariableUtils.getLabel(globalId));
        d.setDescription(VirtualVariableUtils.getDescription(globalId));
        
        d.setEngUnit(virtualVar.getEngUnit());
        d.setReturnDataType(virtualVar.getReturnDataType());
        if (xvvarService.exists(globalId)){
        	Xvvar tvar = xvvarService.getVirtualVar(globalId);
        	d.setMinimum(tvar.getMinimum());
        	d.setMaximum(tvar.getMaximum());
        }

        // Verifica se ci sono allarmi configurati
        Set<Integer> alarmIds = xvarService.getConfiguredAlarms(globalId);
        // An empty set of alarm ids leaves both alarm flags false.
        d.setAlarmsConfigured(!alarmIds.isEmpty());
        // Verifica se c'e' almeno un allarme attivo
        boolean alarmsEnabled = false;
        for (Integer alarmId : alarmIds) {
            // Stops at the first enabled alarm, so the order of the ids does not matter.
            if (xvarService.getAlarm(alarmId).isEnabled()) {
                alarmsEnabled = true;
                break;
            }
        }
        d.setAlarmsEnabled(alarmsEnabled);

        d.setLoggingEnabled(virtualVar.getDbLogging().isEnabled());

        return d;
    }

    /**
     * Verifica quale condizioni sia più recente tra due date fornite.
     *
     * @param a
     *            Prima data da verificare
     * @param b
     *            Seconda data da verificare
     * @return Riferimento più recente delle due date. Se una delle due date è
     *         null, tornerà l'altra data (sia che sia valorizzata o meno).
     */
    private static Date mostRecent(Date a, Date b) {
        // Null counts as older than any date. mostRecent(null, 10:00) is 10:00, and
        // mostRecent(10:05, 10:00) is 10:05. Equal dates return b.
        if (a == null) {
            return b;
        } else if (b == null) {
            return a;
        } else {
            return a.after(b) ? a : b;
        }
    }

}

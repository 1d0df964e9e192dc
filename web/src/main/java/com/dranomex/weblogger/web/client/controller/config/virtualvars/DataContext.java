package com.dranomex.weblogger.web.client.controller.config.virtualvars;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.VarAlarmsDAO;
import com.dranomex.weblogger.dao.VarAlarmsNotificationsDAO;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xvvar.Xvvar;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.util.filter.EngUnitDataFilter;
import com.dranomex.weblogger.web.client.util.filter.GlobalIdDataFilter;
import com.dranomex.weblogger.web.client.util.filter.ReturnDataTypeFilter;
import com.dranomex.weblogger.web.client.util.filter.VariableFilter;
import com.dranomex.weblogger.web.client.virtualvars.VirtualVariableUtils;
import com.dranomex.weblogger.xml.VariableUtil;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;

/**
 * Contiene le logiche applicative
 */
public class DataContext {

    private static final Logger logger = LoggerFactory.getLogger(DataContext.class);

    private static final List<String> HOME_PAGE_GLOBAL_IDS = Arrays.asList(
            "G_TV6",
            "G_TV4",
            "G_TV5",
            "G_TV30"
    );

    /**
     * Loaded once with the class. isUserDefinedVariable and update both exclude this list and
     * HOME_PAGE_GLOBAL_IDS, and must stay in step.
     */
    private static final List<String> ALL_REPORT_GLOBAL_IDS = VirtualVariableUtils.getFiscalEnergyGlobalIds();

    /**
     * Static, so every DataContext shares it and each update() replaces it.
     */
    private static List<String> reportGlobalIds = new ArrayList<String>();

    private final List<String> userGlobalIds = new ArrayList<String>();

    /* fa instance + update */
    public DataContext() {
        // Filling the lists here means getters return data as soon as the object exists.
        update();
    }

    public List<String> getReportGlobalIds() {
        return reportGlobalIds;
    }

    public List<String> getUserGlobalIds() {
        return userGlobalIds;
    }

    /**
     * Indica se una variabile appartiene alle variabili definite dall'utente.
     *
     * @param globalId globalId da controllare
     * @return true sse la variabile è stato creata dall'utente.
     */
    public boolean isUserDefinedVariable(String globalId) {
        return !HOME_PAGE_GLOBAL_IDS.contains(globalId) && !ALL_REPORT_GLOBAL_IDS.contains(globalId);
    }

    /**
     * Aggiorna i dati
     */
    public void update() {
        reportGlobalIds = VirtualVariableUtils.getFiscalEnergyGlobalIds();

        // Cleared and refilled in place, so a list obtained from getUserGlobalIds sees the new
        // contents.
        userGlobalIds.clear();
        userGlobalIds.addAll(WebLoggerRegistry.get(XvvarService.class).getGlobalIds(false));
        userGlobalIds.removeAll(HOME_PAGE_GLOBAL_IDS);
        userGlobalIds.removeAll(ALL_REPORT_GLOBAL_IDS);
    }

    /**
     * Controlla se ci sono modifiche da applicare facendo un "confronto insiemistico" tra le globalIds della variabile
     * e quelle selezionate.
     *
     * @param globalId globalId della variabile da controllare
     * @param selectedVariables nuove variabili settate per la variabile globalId
     * @return true sse ci sono modifiche da applicare.
     */
    public boolean checkModifications(String globalId, Set<String> selectedVariables) {
        // Equal sizes plus an empty one-way difference means equal sets. For example, {A,B}
        // against {A,C} has the same size but leaves {B}, so it returns true. {A,B} against {B,A}
        // leaves nothing, so it returns false.
        Set<String> referencedGlobalIds = WebLoggerRegistry.get(XvvarService.class).getReferencedGlobalIds(globalId);
        if (selectedVariables.size() != referencedGlobalIds.size()) {
            return true;
        }

        final Set<String> difference = new HashSet<String>();
        difference.addAll(selectedVariables);
        difference.removeAll(referencedGlobalIds);

        return !difference.isEmpty();
    }

    /**
     * Imposta le nuove globalIds alla variabile virtuale selezionata.
     *
     * @param modifiableXvvarService
     * @param globalId globalId della variabile
     * @param selectedVariables nuove variabili sostitutive della variabile
     * @return true se la selezione o il nome sono cambiati
     */
    public boolean modify(XvvarService modifiableXvvarService, String globalId, Set<String> selectedVariables, String name, String condition) {
        logger.debug("Ricevuto evento di selezione variabili");

        boolean modified = false;
        // modified becomes true when the references or the label change. A changed condition alone
        // does not set it.
        modified |= checkModifications(globalId, selectedVariables);

        /* creo una nuova lista di riferimento perché selectedVariables già in uso per fare il confronto insiemistico */
        List<String> referencedGlobalIds = new ArrayList<String>();
        referencedGlobalIds.addAll(selectedVariables);

        modifiableXvvarService.setReferencedGlobalIds(globalId, referencedGlobalIds);

        // An empty selection disables both the variable and its DB logging. In modify, the block
        // below is then skipped, so type, unit and totalizer keep their previous values.
        final boolean mustEnable = !referencedGlobalIds.isEmpty();

        /* abilito solo se è stata selezionata qualcosa */
        modifiableXvvarService.enableGlobalId(globalId, !referencedGlobalIds.isEmpty());

        Xvvar xvvar = modifiableXvvarService.getVirtualVar(globalId);
        xvvar.getDbLogging().setEnabled(mustEnable);

        // name must be non-null, since equals is called on it.
        modified |= !name.equals(xvvar.getLabel().getValue());
        xvvar.getLabel().setValue(name);
        xvvar.setCondition(condition);

        if (!referencedGlobalIds.isEmpty()) {
            // Every "$" is removed before lookups, wherever it appears, so "X$1" is looked up as
            // "X1". Only the first reference decides return type and unit. The others affect only
            // the totalizer.
            final String firstRefGlobalId = referencedGlobalIds.get(0).contains("$") ? referencedGlobalIds.get(0).replace("$", "") : referencedGlobalIds.get(0);

            final ReturnDataType returnDataType = getReturnDataType(firstRefGlobalId, ReturnDataType.STRING);
            xvvar.setReturnDataType(returnDataType);
            xvvar.setStrategy("expression");

            xvvar.setEngUnit(VariableUtil.getEngUnit(firstRefGlobalId));
            xvvar.setTotalizer(calculateTotalizer(referencedGlobalIds));
        }

        return modified;
    }

    /**
     * Aggiunge una nuova variabile virtuale
     *
     * @param modifiableXvvarService
     * @param selectedVariables
     * @param name
     * @return globalId della nuova variabile
     * @throws Exception
     */
    public String add(XvvarService modifiableXvvarService, Set<String> selectedVariables, String name, VariableRow newXvvar) throws Exception {
        // The numeric id is generated first and the global id is derived from it. Both are needed
        // by addGlobalId.
        final int newVariableId = XvvarGlobalIdGenerator.generateNextVariableId();
        final String newGlobalId = XvvarGlobalIdGenerator.convertToGlobalId(newVariableId);
        Xvvar xvvar = modifiableXvvarService.addGlobalId(newGlobalId, newVariableId);

        /* creo una nuova lista di riferimento perché selectedVariables già in uso per fare il confronto insiemistico */
        List<String> referencedGlobalIds = new ArrayList<String>();
        referencedGlobalIds.addAll(selectedVariables);

        modifiableXvvarService.setReferencedGlobalIds(newGlobalId, referencedGlobalIds);

        final boolean mustEnable = !referencedGlobalIds.isEmpty();

        /* abilito solo se è stata selezionata qualcosa */
        modifiableXvvarService.enableGlobalId(newGlobalId, !referencedGlobalIds.isEmpty());

        xvvar.getDbLogging().setEnabled(mustEnable);
        xvvar.getLabel().setValue(name);

        // With nothing selected, the new variable is a STRING with no unit. No strategy, speed or
        // condition is set in that case.
        if (referencedGlobalIds.isEmpty()) {
            xvvar.setReturnDataType(ReturnDataType.STRING);
            xvvar.setEngUnit(null);
        } else {
            final String firstRefGlobalId = referencedGlobalIds.get(0).contains("$") ? referencedGlobalIds.get(0).replace("$", "") : referencedGlobalIds.get(0);

            final ReturnDataType returnDataType = getReturnDataType(firstRefGlobalId, ReturnDataType.STRING);
            xvvar.setReturnDataType(returnDataType);
            xvvar.setStrategy("expression");
            // The repetition speed is only set here, at creation. modify leaves it as stored.
            xvvar.setStrategyRepetitionSpeed("fast");

            xvvar.setEngUnit(VariableUtil.getEngUnit(firstRefGlobalId));
            xvvar.setTotalizer(calculateTotalizer(referencedGlobalIds));
            xvvar.setCondition(newXvvar.getCondition());
        }

        return newGlobalId;
    }

    /**
     * Calcola il totalizzatore.
     *
     * Il totalizzatore è true solo se tutte le variabili referenziate sono totalizzatori.
     *
     * @param referencedGlobalIds lista di globalIds sulla quale calcolare il totalizzatore.
     * @return il totalizzatore.
     */
    private boolean calculateTotalizer(List<String> referencedGlobalIds) {
        // Starts true, so a single non-totalizer makes the result false: [true, true, false] gives
        // false. An empty list would give true, but both callers only pass non-empty lists.
        boolean totalizer = true;
        for (String globalId : referencedGlobalIds) {
            totalizer &= VariableUtil.isTotalizer(globalId.contains("$") ? globalId.replace("$", "") : globalId);
        }

        return totalizer;
    }

    /**
     * Legge la strategia dal datatype.
     *
     * @param returnDataType tipo di variabile
     * @return "sum" numerico o "or" se lo stato è boolean o stringa vuota se non si riesce a ricavare un tipo.
     */
    private String getStrategy(ReturnDataType returnDataType) {
        switch (returnDataType) {
            case NUMERIC:
                return "sum";
            case BOOLEAN:
                return "or";
            default:
                return "";
        }
    }

    /**
     * Ritorna il tipo di dato della varibile globalId.
     *
     * @param globalId
     * @param defaultReturnDataType
     * @return
     */
    private ReturnDataType getReturnDataType(String globalId, ReturnDataType defaultReturnDataType) {
        XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);

        // Virtual variables are checked first, and any other id is asked of XvarService. A null
        // type in either case falls back to the given default.
        if (xvvarService.isVirtualVar(globalId)) {
            Xvvar xvvar = xvvarService.getVirtualVar(globalId);
            ReturnDataType returnDataType = xvvar.getReturnDataType();
            return returnDataType == null ? defaultReturnDataType : returnDataType;
        }

        /* altrimenti controllo se la variabile è semplice */
        XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
        ReturnDataType returnDataType = xvarService.getReturnDataType(globalId);
        return returnDataType == null ? defaultReturnDataType : returnDataType;
    }

    /**
     * Ritorna i parametri per la popup di modifica variabile.
     *
     * @param row
     * @param closeNotifier
     * @return
     */
    public Map<String, Object> getModifyPopupArgs(VariableRow row, PopupCloseNotifier closeNotifier) {
        XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
        String globalId = row.getXvvarGlobalId();

        boolean userDefinedVariable = isUserDefinedVariable(globalId);
        Map<String, Object> args = new HashMap<String, Object>();

        final String label = VirtualVariableUtils.getLabel(globalId);
        args.put("title", label);
        args.put("varGlobalId", globalId);

        // A user-defined variable with a blank description gets a text built from its label.
        // Otherwise the stored description is passed as is.
        if (userDefinedVariable) {
            final String desc = VirtualVariableUtils.getDescription(globalId);

            /* ricavo una descrizione custom per l'utente */
            args.put("description", StringUtils.isBlank(desc) ? Labels.getLabel("config.xvvar.popup.userDefDesc", new Object[]{label}) : VirtualVariableUtils.getDescription(globalId));
        } else {
            args.put("description", VirtualVariableUtils.getDescription(globalId));
        }

        args.put("selectedVariables", xvvarService.getReferencedGlobalIds(globalId));
        Xvvar virtualVar = xvvarService.getVirtualVar(globalId);

        List<VariableFilter> filters = new ArrayList<VariableFilter>();
        filters.add(new GlobalIdDataFilter(globalId, false));

        // Built-in variables always get unit and type filters. User variables get them only once
        // they reference something, so an empty user variable may pick any source. The first pick
        // then fixes its unit and type.
        if (!userDefinedVariable || !xvvarService.getReferencedGlobalIds(globalId).isEmpty()) {

            filters.add(new EngUnitDataFilter(virtualVar.getEngUnit()));

            filters.add(new ReturnDataTypeFilter(virtualVar.getReturnDataType()));
        }

        args.put("filters", filters);
        // Automatic filtering is on only for user-defined variables.
        args.put("autoFilter", userDefinedVariable);
        args.put("varNameEditorVisible", true);
        args.put("popupCloseNotifier", closeNotifier);
        return args;
    }

    /**
     * Ritorna i parametri per la popup di calibrazione variabile.
     *
     * @param row
     * @param calibratePopupCloseNotifier
     * @return
     */
    public Map<String, Object> getCalibrationPopupArgs(VariableRow row, PopupCloseNotifier calibratePopupCloseNotifier) {
        Map<String, Object> args = new HashMap<String, Object>();

        args.put("vvarGlobalId", row.getXvvarGlobalId());
        args.put("popupCloseNotifier", calibratePopupCloseNotifier);

        return args;
    }

    /**
     * Costruisce dei parametri usati per filtrare le variabili adatte all'utilizzo per creare una nuova variabile virtuale.
     *
     * @param closeNotifier
     * @return
     */
    public Map<String, Object> getAddPopupArgs(PopupCloseNotifier closeNotifier) {
        Map<String, Object> args = new HashMap<String, Object>();

        args.put("title", Labels.getLabel("config.xvvar.popup.newTitle"));
        args.put("description", Labels.getLabel("config.xvvar.popup.newDesc"));

        List<VariableFilter> filters = new ArrayList<VariableFilter>();

        // New virtual variables may only reference NUMERIC or BOOLEAN sources.
        filters.add(new ReturnDataTypeFilter(ReturnDataType.NUMERIC, ReturnDataType.BOOLEAN));

        args.put("filters", filters);
        args.put("autoFilter", true);
        args.put("varNameEditorVisible", true);
        args.put("popupCloseNotifier", closeNotifier);

        return args;
    }

    public void applyModifications(XvvarService modifiedXvvarService) throws Exception {
        applyModifications(modifiedXvvarService, null);
    }

    public void applyModifications(XvvarService modifiedXvvarService, String removedGlobalId) throws Exception {
        logger.debug("Persisto le modifiche al file xvvar");
        // Persisting comes first, so if it throws, no alarm rows are deleted.
        modifiedXvvarService.persist();

        // A null or blank id means add or modify, so nothing is removed from the database.
        if (!StringUtils.isBlank(removedGlobalId)) {
            /* se era stata eliminata una variabile, cancello gli allarmi e le relative notifiche */
            logger.debug("Ripulisco il db dal globalId {} eliminato", removedGlobalId);
            final Set<String> removedGlobalIds = Sets.newHashSet(removedGlobalId);
            final Set<Long> deviceAlarmPKs = VarAlarmsDAO.getAlarmPKsByGlobalIds(removedGlobalIds);
            // Notifications are deleted before the alarm rows whose keys selected them.
            VarAlarmsNotificationsDAO.deleteWhereAlarmPKIn(deviceAlarmPKs);
            VarAlarmsDAO.deleteWhereAlarmPKIn(deviceAlarmPKs);
        }
    }
}

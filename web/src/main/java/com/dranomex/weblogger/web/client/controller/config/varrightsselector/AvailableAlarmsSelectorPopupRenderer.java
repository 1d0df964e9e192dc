package com.dranomex.weblogger.web.client.controller.config.varrightsselector;

import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.web.client.controller.config.varselector.VariableSelectorPopupRenderer;
import com.dranomex.weblogger.web.client.controller.config.varselector.data.VariableSelectorRow;

import java.util.HashMap;
import java.util.List;

import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Row;

/**
 * Adds alarm checkboxes to each variable row, wiring them to the AuthorizationSet, the dirty
 * listener and the header checkboxes.
 */
public class AvailableAlarmsSelectorPopupRenderer extends
        VariableSelectorPopupRenderer {

    private HashMap<String, List<CustomCheckboxGlobalId>> checkboxMap; // struttura che terrà tutte le checkbox
    private AuthorizationSet set; // set di autorizzazioni
    private EventListener dirty; // dirtyListener originale che viene creato nel chiamante
    private HashMap<String, Checkbox> checkboxVar; // checkbox dell'intestazione della tabella
    String protocol;

    public AvailableAlarmsSelectorPopupRenderer(
            AuthorizationSet authorizationSet, EventListener dirtyListener,
            HashMap<String, Checkbox> checkboxVariable) {

        this.set = authorizationSet;
        this.dirty = dirtyListener;
        this.checkboxVar = checkboxVariable;

        // The map is built here and exposed through getCheckboxList. The controller holds the same
        // reference.
        checkboxMap = new HashMap<String, List<CustomCheckboxGlobalId>>();
        // Creo la struttura
        AvailableAlarmsUtil.creaStrutturaCheckbox(checkboxMap);
    }

    @Override
    protected void renderVariable(Row row, VariableSelectorRow rowData) {

        AvailableAlarmsUtil.rowRenderer(row, rowData.getDescription(),
                rowData.getGlobalId(), set, dirty, checkboxMap, checkboxVar);

        // Aggiorno la row con i parametri del rowData dopo aver creato le checkbox.
        updateRow(row, rowData, true);

    }

    /**
     * Selecting a row does nothing here; the checkboxes carry the state.
     */
    @Override
    public void selected(VariableSelectorRow variable) {
    }

    /**
     * @return struttura che contiene TUTTE le checkbox
     */
    public HashMap<String, List<CustomCheckboxGlobalId>> getCheckboxList() {
        return checkboxMap;
    }

}

/*
 * Drives a popup that edits one AuthorizationSet for a service, with one grid of variables and one
 * of virtual variables, each row carrying per-permission checkboxes. Seven header checkboxes per
 * grid toggle a whole column at once. The caller passes the set and a service type as execution
 * arguments. doAfterCompose stores them, setRenderer hands the set and a dirty listener to the row
 * renderers, and each header handler writes its changes into the set's lists before the set is
 * returned on close. Filter boxes rebuild a grid's model from the typed text, and both models are
 * sorted by global id.
 */
package com.dranomex.weblogger.web.client.controller.config.varrightsselector;

import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.web.client.controller.config.varselector.VariableSelectorPopupController;
import com.dranomex.weblogger.web.client.controller.config.varselector.data.ModelBuilder;
import com.dranomex.weblogger.web.client.controller.config.varselector.data.VariableSelectorModel;
import com.dranomex.weblogger.web.client.controller.config.varselector.data.VariableSelectorRow;
import com.dranomex.weblogger.web.client.controller.config.varselector.data.VirtualVariableSelectorModel;
import com.dranomex.weblogger.web.client.controller.config.varselector.data.VirtualVariableSelectorRow;
import com.dranomex.weblogger.web.client.macro.simplefilter.SimpleFilterComponent;
import com.dranomex.weblogger.web.client.macro.simplefilter.event.SimpleFilterChangeEvent;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Checkbox;

/**
 * Finestra per la selezione delle variabili. Per la selezione delle variabili da attivare.
 * 
 */
@Controller
@ZkController(name = "varRightsSelectorPopupCtl")
public class VariableRightsSelectorPopupControllerTelemetry extends VariableSelectorPopupController {

    private static final Logger logger = LoggerFactory.getLogger(VariableRightsSelectorPopupControllerTelemetry.class);

    /**
     * Set di autorizzazioni
     */
    private AuthorizationSet set;

    /**
     * Shared with both renderers and called by showDirtyListenerEvent; its only effect is to
     * enable the inherited save button.
     */
    private EventListener dirtyListener;

    /**
     * Row renderers for the two grids, created in setRenderer; each one supplies the per-column
     * checkbox map of its grid.
     */
    private VariableRightsSelectorPopupRendererTelemetry renderVar;
    private VirtualVariableSelectorPopupRendererTelemetry renderVVar;

    /**
     * Per-column lists of row checkboxes paired with their global ids, keyed by names such as
     * "isActualReadableList". They are taken from the renderers in setRenderer, so they stay null
     * until it runs, and the header handlers read them.
     */
    private HashMap<String, List<CustomCheckboxGlobalId>> checkboxMapVar;
    private HashMap<String, List<CustomCheckboxGlobalId>> checkboxMapVVar;

    /**
     * Header checkbox maps for the variable and virtual variable grids, handed to
     * creaStrutturaHeader, to the matching renderer and to checkIfAllSelected.
     */
    private HashMap<String, Checkbox> checkboxVar = new HashMap<String, Checkbox>();
    private HashMap<String, Checkbox> checkboxVVar = new HashMap<String, Checkbox>();

    /**
     * Header checkboxes with the Var suffix belong to the variable grid and pair with
     * checkboxMapVar and checkboxVar.
     */
    @ZkComponent
    private Checkbox checkActualVar;
    @ZkComponent
    private Checkbox checkMinVar;
    @ZkComponent
    private Checkbox checkMaxVar;
    @ZkComponent
    private Checkbox checkAvgVar;
    @ZkComponent
    private Checkbox checkStdDevVar;
    @ZkComponent
    private Checkbox checkWriteVar;
    @ZkComponent
    private Checkbox checkAlarmVar;

    /**
     * Header checkboxes without the suffix belong to the virtual variable grid and pair with
     * checkboxMapVVar and checkboxVVar.
     */
    @ZkComponent
    private Checkbox checkActual;
    @ZkComponent
    private Checkbox checkMin;
    @ZkComponent
    private Checkbox checkMax;
    @ZkComponent
    private Checkbox checkAvg;
    @ZkComponent
    private Checkbox checkStdDev;
    @ZkComponent
    private Checkbox checkWrite;
    @ZkComponent
    private Checkbox checkAlarm;

    /**
     * Filter boxes of the two grids; updateGridModel and updateVirtualGridModel clear them before
     * a full rebuild.
     */
    @ZkComponent
    private SimpleFilterComponent simpleFilter;
    @ZkComponent
    private SimpleFilterComponent simpleFilterVVar;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        logger.debug("doAfterCompose: recupero gli argomenti passati dal chiamante dopo la super ");

        dirtyListener = new EventListener() {
            @Override
            public void onEvent(Event event) throws Exception {
                saveButton.setDisabled(false);
            }
        };

        // The caller must supply "serviceType" and "authorizationSet" in the execution arguments.
        // Both, together with dirtyListener, are set before super.doAfterCompose, so they are
        // ready for setRenderer, which passes set and dirtyListener to the renderers.
        @SuppressWarnings("rawtypes") // Requires the rawtypes from external library
        final Map args = Executions.getCurrent().getArg();

        ServiceType serviceType = (ServiceType) args.get("serviceType");
        set = (AuthorizationSet) args.get("authorizationSet");

        super.doAfterCompose(comp);

        // The title fills the "cloud.service.rights" label with serviceType.toString() as its only
        // argument.
        lblTitle.setValue(Labels.getLabel("cloud.service.rights",
                new Object[] { serviceType.toString() }));

        // Both grids take their seven header checkboxes in the same order: actual, min, max,
        // average, standard deviation, write, alarm.
        VariableAndVirtualVariablesUtil.creaStrutturaHeader(checkboxVar, checkActualVar, checkMinVar,
                checkMaxVar, checkAvgVar, checkStdDevVar, checkWriteVar, checkAlarmVar);
        VariableAndVirtualVariablesUtil.creaStrutturaHeader(checkboxVVar, checkActual, checkMin, checkMax, checkAvg,
                checkStdDev, checkWrite, checkAlarm);
    }

    @Override
    protected void addOtherReturnParamsIntoPopupCloseNotifier(Map<String, Object> returnParams) {
        // The set received in the arguments goes back under the same key, carrying the changes
        // made by the header handlers.
        returnParams.put("authorizationSet", set);
    }

    @Override
    protected void setRenderer() {
        logger.debug("Imposto il renderer personalizzato dopo la super");
        // The superclass renderer setup runs first; the two grids then get the telemetry
        // renderers, and the fields point to the checkbox maps those renderers return.
        super.setRenderer();

        renderVar = new VariableRightsSelectorPopupRendererTelemetry(set, dirtyListener, checkboxVar);
        renderVVar = new VirtualVariableSelectorPopupRendererTelemetry(set, dirtyListener, checkboxVVar);
        this.varSelectorGrid.setRowRenderer(renderVar);
        this.vvarSelectorGrid.setRowRenderer(renderVVar);
        this.checkboxMapVar = renderVar.getCheckboxList();
        this.checkboxMapVVar = renderVVar.getCheckboxList();
    }

    @Override
    protected void updateGridModel() {

        // Clearing the filter box makes a full rebuild start unfiltered, and checkboxMapVar is
        // prepared before the grid is refilled.
        simpleFilter.setFilter(null);
        VariableAndVirtualVariablesUtil.creaStrutturaCheckbox(checkboxMapVar);
        super.updateGridModel();
        // renderAll renders every row, not only the visible ones, so checkIfAllSelected compares
        // the complete row checkboxes with the headers in checkboxVar.
        varSelectorGrid.renderAll();
        VariableAndVirtualVariablesUtil.checkIfAllSelected(checkboxMapVar, checkboxVar);
    }

    @Override
    protected void updateVirtualGridModel() {

        // Same sequence as updateGridModel, applied to the virtual variable grid, its filter box
        // and its maps.
        simpleFilterVVar.setFilter(null);
        VariableAndVirtualVariablesUtil.creaStrutturaCheckbox(checkboxMapVVar);
        super.updateVirtualGridModel();
        vvarSelectorGrid.renderAll();
        VariableAndVirtualVariablesUtil.checkIfAllSelected(checkboxMapVVar, checkboxVVar);
    }

    /**
     * Applies the header state to every enabled row checkbox in the "actual" column of the
     * variable grid; disabled rows keep their state and are not written to the set. Each changed
     * row's global id goes through insertIntoOrRemoveFromList twice: once for the actual-value
     * list, and once for the readables list, where the set is also passed. Example: with three
     * rows and the middle one disabled, ticking the header updates rows one and three and both
     * lists for those two only.
     */
    @ZkEvent(id = "checkActualVar", event = "onCheck")
    public void onCheckActualVar() {
        this.showDirtyListenerEvent();
        List<CustomCheckboxGlobalId> list = checkboxMapVar.get("isActualReadableList");
        for (CustomCheckboxGlobalId checkbox : list) {
            if (!checkbox.getCheckbox().isDisabled()) {
                checkbox.getCheckbox().setChecked(checkActualVar.isChecked());
                VariableAndVirtualVariablesUtil.insertIntoOrRemoveFromList(checkbox.getGlobalId(), checkbox.getCheckbox(),
                        set.getCustomStudiesActualValueEnabledList(), null);
                VariableAndVirtualVariablesUtil.insertIntoOrRemoveFromList(checkbox.getGlobalId(), checkbox.getCheckbox(),
                        set.getReadablesList(), set);
            }
        }
    }

    /**
     * Same pattern as onCheckActualVar, using the "isMinReadableList" column, the min-value list
     * and the readables list.
     */
    @ZkEvent(id = "checkMinVar", event = "onCheck")
    public void onCheckMinVar() {
        this.showDirtyListenerEvent();
        List<CustomCheckboxGlobalId> list = checkboxMapVar.get("isMinReadableList");
        for (CustomCheckboxGlobalId checkbox : list) {
            if (!checkbox.getCheckbox().isDisabled()) {
                checkbox.getCheckbox().setChecked(checkMinVar.isChecked());
                VariableAndVirtualVariablesUtil.insertIntoOrRemoveFromList(checkbox.getGlobalId(), checkbox.getCheckbox(),
                        set.getCustomStudiesMinValueEnabledList(), null);
                VariableAndVirtualVariablesUtil.insertIntoOrRemoveFromList(checkbox.getGlobalId(), checkbox.getCheckbox(),
                        set.getReadablesList(), set);
            }
        }
    }

    /**
     * Same pattern for the "isMaxReadableList" column, updating the max-value list and the
     * readables list.
     */
    @ZkEvent(id = "checkMaxVar", event = "onCheck")
    public void onCheckMaxVar() {
        this.showDirtyListenerEvent();
        List<CustomCheckboxGlobalId> list = checkboxMapVar.get("isMaxReadableList");
        for (CustomCheckboxGlobalId checkbox : list) {
            if (!checkbox.getCheckbox().isDisabled()) {
                checkbox.getCheckbox().setChecked(checkMaxVar.isChecked());
                VariableAndVirtualVariablesUtil.insertIntoOrRemoveFromList(checkbox.getGlobalId(), checkbox.getCheckbox(),
                        set.getCustomStudiesMaxValueEnabledList(), null);
                VariableAndVirtualVariablesUtil.insertIntoOrRemoveFromList(checkbox.getGlobalId(), checkbox.getCheckbox(),
                        set.getReadablesList(), set);
            }
        }
    }

    /**
     * Same pattern for the "isAverageReadableList" column, updating the average-value list and the
     * readables list.
     */
    @ZkEvent(id = "checkAvgVar", event = "onCheck")
    public void onCheckAvgVar() {
        this.showDirtyListenerEvent();
        List<CustomCheckboxGlobalId> list = checkboxMapVar.get("isAverageReadableList");
        for (CustomCheckboxGlobalId checkbox : list) {
            if (!checkbox.getCheckbox().isDisabled()) {
                checkbox.getCheckbox().setChecked(checkAvgVar.isChecked());
                VariableAndVirtualVariablesUtil.insertIntoOrRemoveFromList(checkbox.getGlobalId(), checkbox.getCheckbox(),
                        set.getCustomStudiesAverageValueEnabledList(), null);
                VariableAndVirtualVariablesUtil.insertIntoOrRemoveFromList(checkbox.getGlobalId(), checkbox.getCheckbox(),
                        set.getReadablesList(), set);
            }
        }
    }

    /**
     * Same pattern for the "isStdDevReadableList" column, updating the standard-deviation list and
     * the readables list.
     */
    @ZkEvent(id = "checkStdDevVar", event = "onCheck")
    public void onCheckStdDevVar() {
        this.showDirtyListenerEvent();
        List<CustomCheckboxGlobalId> list = checkboxMapVar.get("isStdDevReadableList");
        for (CustomCheckboxGlobalId checkbox : list) {
            if (!checkbox.getCheckbox().isDisabled()) {
                checkbox.getCheckbox().setChecked(checkStdDevVar.isChecked());
                VariableAndVirtualVariablesUtil.insertIntoOrRemoveFromList(checkbox.getGlobalId(), checkbox.getCheckbox(),
                        set.getCustomStudiesStdDevValueEnabledList(), null);
                VariableAndVirtualVariablesUtil.insertIntoOrRemoveFromList(checkbox.getGlobalId(), checkbox.getCheckbox(),
                        set.getReadablesList(), set);
            }
        }
    }

    /**
     * The write column touches only the writables list and passes null instead of the set, so the
     * readables list is left as it is.
     */
    @ZkEvent(id = "checkWriteVar", event = "onCheck")
    public void onCheckWriteVar() {
        this.showDirtyListenerEvent();
        List<CustomCheckboxGlobalId> list = checkboxMapVar.get("isWritableList");
        for (CustomCheckboxGlobalId checkbox : list) {
            if (!checkbox.getCheckbox().isDisabled()) {
                checkbox.getCheckbox().setChecked(checkWriteVar.isChecked());
                VariableAndVirtualVariablesUtil.insertIntoOrRemoveFromList(checkbox.getGlobalId(), checkbox.getCheckbox(),
                        set.getWritablesList(), null);
            }
        }
    }

    /**
     * The alarm column touches only the alarmables list, again passing null instead of the set.
     */
    @ZkEvent(id = "checkAlarmVar", event = "onCheck")
    public void onCheckAlarmVar() {
        this.showDirtyListenerEvent();
        List<CustomCheckboxGlobalId> list = checkboxMapVar.get("isAlarmableList");
        for (CustomCheckboxGlobalId checkbox : list) {
            if (!checkbox.getCheckbox().isDisabled()) {
                checkbox.getCheckbox().setChecked(checkAlarmVar.isChecked());
                VariableAndVirtualVariablesUtil.insertIntoOrRemoveFromList(checkbox.getGlobalId(), checkbox.getCheckbox(),
                        set.getAlarmablesList(), null);
            }
        }
    }

    /**
     * Virtual-grid counterpart of onCheckActualVar. Rows come from checkboxMapVVar and the state
     * from checkActual, but it writes to the same lists of the one set, so both grids feed the
     * same authorization lists.
     */
    @ZkEvent(id = "checkActual", event = "onCheck")
    public void onCheckActual() {
        this.showDirtyListenerEvent();
        List<CustomCheckboxGlobalId> list = checkboxMapVVar.get("isActualReadableList");
        for (CustomCheckboxGlobalId checkbox : list) {
            if (!checkbox.getCheckbox().isDisabled()) {
                checkbox.getCheckbox().setChecked(checkActual.isChecked());
                VariableAndVirtualVariablesUtil.insertIntoOrRemoveFromList(checkbox.getGlobalId(), checkbox.getCheckbox(),
                        set.getCustomStudiesActualValueEnabledList(), null);
                VariableAndVirtualVariablesUtil.insertIntoOrRemoveFromList(checkbox.getGlobalId(), checkbox.getCheckbox(),
                        set.getReadablesList(), set);
            }
        }

    }

    /**
     * Virtual-grid min column, updating the min-value list and the readables list.
     */
    @ZkEvent(id = "checkMin", event = "onCheck")
    public void onCheckMin() {
        this.showDirtyListenerEvent();
        List<CustomCheckboxGlobalId> list = checkboxMapVVar.get("isMinReadableList");
        for (CustomCheckboxGlobalId checkbox : list) {
            if (!checkbox.getCheckbox().isDisabled()) {
                checkbox.getCheckbox().setChecked(checkMin.isChecked());
                VariableAndVirtualVariablesUtil.insertIntoOrRemoveFromList(checkbox.getGlobalId(), checkbox.getCheckbox(),
                        set.getCustomStudiesMinValueEnabledList(), null);
                VariableAndVirtualVariablesUtil.insertIntoOrRemoveFromList(checkbox.getGlobalId(), checkbox.getCheckbox(),
                        set.getReadablesList(), set);
            }
        }
    }

    /**
     * Virtual-grid max column, updating the max-value list and the readables list.
     */
    @ZkEvent(id = "checkMax", event = "onCheck")
    public void onCheckMax() {
        this.showDirtyListenerEvent();
        List<CustomCheckboxGlobalId> list = checkboxMapVVar.get("isMaxReadableList");
        for (CustomCheckboxGlobalId checkbox : list) {
            if (!checkbox.getCheckbox().isDisabled()) {
                checkbox.getCheckbox().setChecked(checkMax.isChecked());
                VariableAndVirtualVariablesUtil.insertIntoOrRemoveFromList(checkbox.getGlobalId(), checkbox.getCheckbox(),
                        set.getCustomStudiesMaxValueEnabledList(), null);
                VariableAndVirtualVariablesUtil.insertIntoOrRemoveFromList(checkbox.getGlobalId(), checkbox.getCheckbox(),
                        set.getReadablesList(), set);
            }
        }
    }

    /**
     * Virtual-grid average column, updating the average-value list and the readables list.
     */
    @ZkEvent(id = "checkAvg", event = "onCheck")
    public void onCheckAvg() {
        this.showDirtyListenerEvent();
        List<CustomCheckboxGlobalId> list = checkboxMapVVar.get("isAverageReadableList");
        for (CustomCheckboxGlobalId checkbox : list) {
            if (!checkbox.getCheckbox().isDisabled()) {
                checkbox.getCheckbox().setChecked(checkAvg.isChecked());
                VariableAndVirtualVariablesUtil.insertIntoOrRemoveFromList(checkbox.getGlobalId(), checkbox.getCheckbox(),
                        set.getCustomStudiesAverageValueEnabledList(), null);
                VariableAndVirtualVariablesUtil.insertIntoOrRemoveFromList(checkbox.getGlobalId(), checkbox.getCheckbox(),
                        set.getReadablesList(), set);
            }
        }
    }

    /**
     * Virtual-grid standard-deviation column, updating its list and the readables list.
     */
    @ZkEvent(id = "checkStdDev", event = "onCheck")
    public void onCheckStdDev() {
        this.showDirtyListenerEvent();
        List<CustomCheckboxGlobalId> list = checkboxMapVVar.get("isStdDevReadableList");
        for (CustomCheckboxGlobalId checkbox : list) {
            if (!checkbox.getCheckbox().isDisabled()) {
                checkbox.getCheckbox().setChecked(checkStdDev.isChecked());
                VariableAndVirtualVariablesUtil.insertIntoOrRemoveFromList(checkbox.getGlobalId(), checkbox.getCheckbox(),
                        set.getCustomStudiesStdDevValueEnabledList(), null);
                VariableAndVirtualVariablesUtil.insertIntoOrRemoveFromList(checkbox.getGlobalId(), checkbox.getCheckbox(),
                        set.getReadablesList(), set);
            }
        }
    }

    /**
     * Virtual-grid write column, touching only the writables list.
     */
    @ZkEvent(id = "checkWrite", event = "onCheck")
    public void onCheckWrite() {
        this.showDirtyListenerEvent();
        List<CustomCheckboxGlobalId> list = checkboxMapVVar.get("isWritableList");
        for (CustomCheckboxGlobalId checkbox : list) {
            if (!checkbox.getCheckbox().isDisabled()) {
                checkbox.getCheckbox().setChecked(checkWrite.isChecked());
                VariableAndVirtualVariablesUtil.insertIntoOrRemoveFromList(checkbox.getGlobalId(), checkbox.getCheckbox(),
                        set.getWritablesList(), null);
            }
        }
    }

    /**
     * Virtual-grid alarm column, touching only the alarmables list.
     */
    @ZkEvent(id = "checkAlarm", event = "onCheck")
    public void onCheckAlarm() {
        this.showDirtyListenerEvent();
        List<CustomCheckboxGlobalId> list = checkboxMapVVar.get("isAlarmableList");
        for (CustomCheckboxGlobalId checkbox : list) {
            if (!checkbox.getCheckbox().isDisabled()) {
                checkbox.getCheckbox().setChecked(checkAlarm.isChecked());
                VariableAndVirtualVariablesUtil.insertIntoOrRemoveFromList(checkbox.getGlobalId(), checkbox.getCheckbox(),
                        set.getAlarmablesList(), null);
            }
        }
    }

    /**
     * Invokes the listener directly with a synthetic "onCheck" event, so the save button is
     * enabled at once. Any exception is logged and swallowed, so the calling handler still goes
     * through its rows.
     */
    private void showDirtyListenerEvent() {
        try {
            dirtyListener.onEvent(new Event("onCheck"));
        } catch (Exception e) {
            logger.error("Errore sul dirty listener");
            e.printStackTrace();
        }
    }

    // ****************************************************************
    // ****************************************************************
    // ************** GESTIONE DEL SIMPLE FILTER
    // ****************************************************************
    // ****************************************************************
    private String filterText = null;

    /**
     * Filtro la tabella delle variabili.
     * 
     * @param event
     */
    @ZkEvent(id = "simpleFilter", event = "onSimpleFilterChange")
    public void onChangeFilter(SimpleFilterChangeEvent event) {
        // filterText holds the typed text only while the superclass rebuild runs and is reset
        // afterwards, so a model built at any other time, such as through updateGridModel, gets
        // null. The text is trimmed and lower-cased, so "  Pump " becomes "pump". A null filter
        // leaves filterText null, which gives an unfiltered model.
        logger.debug("Aggiorno il model tramite onChangeFilter");
        if (event.getFilter() != null) {
            filterText = StringUtils.trim(event.getFilter()).toLowerCase();
        }
        // Calls the superclass version directly and skips this class's override, which would clear
        // the filter box, prepare checkboxMapVar and render every row.
        super.updateGridModel();
        filterText = null;
    }

    /**
     * Filtro la tabella delle variabili virtuali.
     * 
     * @param event
     */
    @ZkEvent(id = "simpleFilterVVar", event = "onSimpleFilterChange")
    public void onChangeFilterVVar(SimpleFilterChangeEvent event) {
        // Same handling as onChangeFilter, but it rebuilds the virtual variable grid through the
        // superclass method and leaves its override out.
        logger.debug("Aggiorno il model tramite onChangeFilterVVar");
        if (event.getFilter() != null) {
            filterText = StringUtils.trim(event.getFilter()).toLowerCase();
        }
        super.updateVirtualGridModel();
        filterText = null;
    }

    /**
     * Genera il model per la grid delle variabili virtuali
     * 
     * @return VirtualVariableSelectorModel
     */
    @Override
    protected VirtualVariableSelectorModel getVVarSelectorModel() {
        // Built from the inherited filters, the current and original selections, and filterText,
        // then sorted by global id every time the model is created.
        VirtualVariableSelectorModel createVirtualVariableSelectorModel = ModelBuilder
                .createVirtualVariableSelectorModel(this.variableFilters,
                        this.currentlySelectedVariables,
                        this.originallySelectedVariables,
                        filterText);

        // se il model varia, allora riapplico il comparator per il sorting
        createVirtualVariableSelectorModel.sort(new RowComparatorTest());

        return createVirtualVariableSelectorModel;
    }

    /**
     * Genera il model per la grid delle variabili
     * 
     * @return VariableSelectorModel
     */
    @Override
    protected VariableSelectorModel getVarSelectorModel() {

        // Also restricted to the inherited selected device and block; the sort passes false and 1
        // through to the model together with the global-id comparator.
        VariableSelectorModel createVariableSelectorModel = ModelBuilder
                .createVariableSelectorModel(this.selectedDeviceId,
                        this.selectedBlockName, this.variableFilters,
                        this.currentlySelectedVariables,
                        this.originallySelectedVariables,
                        filterText);

        // se il model varia, allora riapplico il comparator per il sorting
        createVariableSelectorModel.sort(new RowComparatorTest(), false, 1);

        return createVariableSelectorModel;
    }

    /**
     * Classe privata
     * per implementare la funzione del comparator
     * 
     */
    private static class RowComparatorTest implements Comparator<Object> {
        /**
         * Rows are compared by global id through compareTwoGlobalId. The first branch is chosen by
         * o1's type and the second by o2's, and each branch casts the other argument to the same
         * row type. If neither branch matches, both ids stay empty.
         */
        @Override
        public int compare(Object o1, Object o2) {
            String globalid1 = "";
            String globalid2 = "";

            if (o1 instanceof VariableSelectorRow) {
                VariableSelectorRow r1 = (VariableSelectorRow) o1;
                VariableSelectorRow r2 = (VariableSelectorRow) o2;
                globalid1 = r1.getGlobalId();
                globalid2 = r2.getGlobalId();
            } else if (o2 instanceof VirtualVariableSelectorRow) {
                VirtualVariableSelectorRow r1 = (VirtualVariableSelectorRow) o1;
                VirtualVariableSelectorRow r2 = (VirtualVariableSelectorRow) o2;
                globalid1 = r1.getGlobalId();
                globalid2 = r2.getGlobalId();
            }

            return VariableAndVirtualVariablesUtil.compareTwoGlobalId(globalid1, globalid2);
        }
    }

}

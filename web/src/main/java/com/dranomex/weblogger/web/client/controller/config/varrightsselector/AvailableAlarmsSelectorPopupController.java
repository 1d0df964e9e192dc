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
import org.zkoss.zul.Row;

/**
 * Variable selector popup whose rows carry alarm checkboxes bound to the AuthorizationSet passed
 * by the caller. The same set is handed back when the popup closes.
 */
@Controller
@ZkController(name = "availablealarmsSelectorPopupCtl")
public class AvailableAlarmsSelectorPopupController extends VariableSelectorPopupController {

    private static final Logger logger = LoggerFactory.getLogger(AvailableAlarmsSelectorPopupController.class);

    private AuthorizationSet set;
    private EventListener dirtyListener;

    private AvailableAlarmsSelectorPopupRenderer renderVar; // renderer per la griglia delle variabili
    private VirtualVariableSelectorPopupRendererTelemetry renderVVar; // renderer per la griglia delle variabili virtuali

    /**
     * Keyed by checkbox column. "isAlarmableList" holds the row checkboxes of the variable grid
     * (checkboxMapVar) or of the virtual variable grid (checkboxMapVVar), filled by the renderers.
     */
    private HashMap<String, List<CustomCheckboxGlobalId>> checkboxMapVar; // struttura con le checkbox delle righe
    private HashMap<String, List<CustomCheckboxGlobalId>> checkboxMapVVar;

    private HashMap<String, Checkbox> checkboxVar = new HashMap<String, Checkbox>(); // checkbox dell'intestazione
    private HashMap<String, Checkbox> checkboxVVar = new HashMap<String, Checkbox>();

    @ZkComponent
    private Checkbox checkAlarmVar;

    @ZkComponent
    private SimpleFilterComponent simpleFilter;

    @ZkComponent
    private SimpleFilterComponent simpleFilterVVar;

    @Override
    public void doAfterCompose(Component comp) throws Exception {

        logger.debug("doAfterCompose: recupero gli argomenti passati dal chiamante dopo la super ");

        // Listener che abilita il bottone di salvataggio
        dirtyListener = new EventListener() {

            @Override
            public void onEvent(Event event) throws Exception {
                saveButton.setDisabled(false);
            }
        };

        Map args = Executions.getCurrent().getArg();
        // The title line below throws if the "serviceType" argument is missing.
        ServiceType serviceType = (ServiceType) args.get("serviceType");
        // retrieve the authorizationSet from the arguments
        set = (AuthorizationSet) args.get("authorizationSet");

        super.doAfterCompose(comp);

        lblTitle.setValue(Labels
                .getLabel("cloud.service.rights",
                        new Object[]{serviceType.toString()}));

        AvailableAlarmsUtil.creaStrutturaHeader(checkboxVar, checkAlarmVar);

    }

    /**
     * I parametri restituiti dalla finestra popup.
     */
    @Override
    protected void addOtherReturnParamsIntoPopupCloseNotifier(Map<String, Object> returnParams) {
        // The same set instance the caller passed, already changed by every checkbox edit.
        returnParams.put("authorizationSet", set);
    }

    @Override
    protected void setRenderer() {
        logger.debug("Imposto il renderer personalizzato dopo la super");
        super.setRenderer();

        // Istanzio il renderer personalizzato
        renderVar = new AvailableAlarmsSelectorPopupRenderer(set, dirtyListener, checkboxVar);
        varSelectorGrid.setRowRenderer(renderVar);

        // Inizializzo la struttura dati che conterrà le checkbox
        checkboxMapVar = renderVar.getCheckboxList();

        // The virtual variable grid gets the same alarm checkbox per row, kept in its own map.
        renderVVar = new VirtualVariableSelectorPopupRendererTelemetry(set, dirtyListener, checkboxVVar) {
            @Override
            public void render(Row row, Object data) throws Exception {
                final VirtualVariableSelectorRow rowData = (VirtualVariableSelectorRow) data;
                AvailableAlarmsUtil.rowRenderer(row, rowData.getDescription(), rowData.getGlobalId(), set, dirtyListener, checkboxMapVVar, checkboxVVar);
                updateRow(row, rowData, true);
            }
        };
        vvarSelectorGrid.setRowRenderer(renderVVar);
        checkboxMapVVar = renderVVar.getCheckboxList();
        // The virtual variable grid has no header checkbox on the page; this one only holds the
        // all-checked state of its rows.
        AvailableAlarmsUtil.creaStrutturaHeader(checkboxVVar, new Checkbox());
    }

    @Override
    protected void updateGridModel() {
        simpleFilter.setFilter(null);

        // creo una nuovo strutture in cui salvo le checkbox quando vado a fare
        // un
        // nuovo aggiornamento. Dopo ogni aggiornamento del model devono
        // corrispondere con le nuove
        // righe della grigia.
        AvailableAlarmsUtil.creaStrutturaCheckbox(checkboxMapVar);

        super.updateGridModel();
        // Rendering every row makes sure all row checkboxes exist before checkIfAllSelected
        // inspects them.
        varSelectorGrid.renderAll();

        // Compruebo si están todos los checkbox seleccionados.
        AvailableAlarmsUtil.checkIfAllSelected(checkboxMapVar, checkboxVar);
    }

    @Override
    protected void updateVirtualGridModel() {
        simpleFilterVVar.setFilter(null);

        AvailableAlarmsUtil.creaStrutturaCheckbox(checkboxMapVVar);

        super.updateVirtualGridModel();
        vvarSelectorGrid.renderAll();

        AvailableAlarmsUtil.checkIfAllSelected(checkboxMapVVar, checkboxVVar);
    }

    @ZkEvent(id = "checkAlarmVar", event = "onCheck")
    public void onCheckAlarmVar() {
        showDirtyListenerEvent();
        // Only checkboxes of the rows rendered for the current model are in this list.
        List<CustomCheckboxGlobalId> list = checkboxMapVar.get("isAlarmableList");
        for (CustomCheckboxGlobalId checkbox : list) {
            // Non considero le checkbox disabilitate
            if (!checkbox.getCheckbox().isDisabled()) {
                checkbox.getCheckbox().setChecked(checkAlarmVar.isChecked());
                // Each enabled checkbox's new state is applied to the set's alarmables list.
                AvailableAlarmsUtil.insertIntoOrRemoveFromList(
                        checkbox.getGlobalId(),
                        checkbox.getCheckbox(),
                        set.getAlarmablesList(), null);
            }
        }
    }

    /**
     * Enables the save button. A failure is logged and otherwise ignored.
     */
    private void showDirtyListenerEvent() {
        try {
            dirtyListener.onEvent(new Event("onCheck"));
        } catch (Exception e) {
            logger.error("Errore sul dirty listener");
            e.printStackTrace();
        }
    }

    // Testo del filtro usato durante la costruzione dei model
    private String filterText = null;

    @ZkEvent(id = "simpleFilter", event = "onSimpleFilterChange")
    public void onChangeFilter(SimpleFilterChangeEvent event) {
        logger.debug("Aggiorno il model tramite onChangeFilter");

        // A null filter leaves filterText null, so the model is built unfiltered.
        if (event.getFilter() != null) {

            filterText = StringUtils.trim(event.getFilter()).toLowerCase();
        }
        // Calls the parent directly, so the filter box is not cleared; the checkbox map is
        // reset so it holds only the rows of the new model. filterText is read while the model
        // is built, then reset so later rebuilds are unfiltered.
        AvailableAlarmsUtil.creaStrutturaCheckbox(checkboxMapVar);
        super.updateGridModel();
        varSelectorGrid.renderAll();
        // Posso rimettere a null il filter appena e' stato fatto
        // l'aggiornamento del model
        filterText = null;
    }

    @ZkEvent(id = "simpleFilterVVar", event = "onSimpleFilterChange")
    public void onChangeFilterVVar(SimpleFilterChangeEvent event) {
        logger.debug("Aggiorno il model tramite onChangeFilterVVar");
        if (event.getFilter() != null) {
            filterText = StringUtils.trim(event.getFilter()).toLowerCase();
        }
        // Same as onChangeFilter for the virtual variable grid, sharing the same filterText field.
        super.updateVirtualGridModel();
        // Posso rimettere a null il filter appena e' stato fatto
        // l'aggiornamento del model
        filterText = null;
    }

    @Override
    protected VirtualVariableSelectorModel getVVarSelectorModel() {
        VirtualVariableSelectorModel createVirtualVariableSelectorModel = ModelBuilder
                .createVirtualVariableSelectorModel(variableFilters,
                        currentlySelectedVariables,
                        originallySelectedVariables, filterText);
        // Modifico il comparatore
        createVirtualVariableSelectorModel.sort(new RowComparatorTest());
        return createVirtualVariableSelectorModel;
    }

    @Override
    protected VariableSelectorModel getVarSelectorModel() {
        VariableSelectorModel createVariableSelectorModel = ModelBuilder
                .createVariableSelectorModel(selectedDeviceId,
                        selectedBlockName, variableFilters,
                        currentlySelectedVariables,
                        originallySelectedVariables, filterText);
        // Modifico il comparatore
        createVariableSelectorModel.sort(new RowComparatorTest(), false, 1);
        return createVariableSelectorModel;
    }

    /*
     * Comparatore che ordina le righe per globalid
     */
    private static class RowComparatorTest implements Comparator<Object> {

        @Override
        public int compare(final Object o1, final Object o2) {
            String globalid1 = "";
            String globalid2 = "";
            if (o1 instanceof VariableSelectorRow) {
                final VariableSelectorRow r1 = (VariableSelectorRow) o1;
                final VariableSelectorRow r2 = (VariableSelectorRow) o2;
                globalid1 = r1.getGlobalId();
                globalid2 = r2.getGlobalId();
            } else if (o1 instanceof VirtualVariableSelectorRow) {
                final VirtualVariableSelectorRow r1 = (VirtualVariableSelectorRow) o1;
                final VirtualVariableSelectorRow r2 = (VirtualVariableSelectorRow) o2;
                globalid1 = r1.getGlobalId();
                globalid2 = r2.getGlobalId();
            }
            return AvailableAlarmsUtil.compareTwoGlobalId(globalid1, globalid2);
        }
    }

}

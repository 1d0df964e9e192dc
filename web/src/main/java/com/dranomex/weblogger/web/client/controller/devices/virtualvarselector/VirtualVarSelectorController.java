/*
 * ZK composer driving the virtual variable selector grid. On compose it builds a
 * VirtualVarSelectorData with the default filter and loads a label-sorted model. Later, the update
 * event syncs checked flags from a set of globalIds, the check event toggles a single row, and
 * filter text from the simple filter component rebuilds the model only when the filter actually
 * differs. Each refresh pulls current values into the shared VirtualVarData objects and pushes
 * them row by row through the renderer, which also holds the selection listeners.
 */
package com.dranomex.weblogger.web.client.controller.devices.virtualvarselector;

import com.dranomex.weblogger.web.client.controller.devices.virtualvarselector.VirtualVarSelectorData.Filter;
import com.dranomex.weblogger.web.client.macro.simplefilter.SimpleFilterComponent;
import com.dranomex.weblogger.web.client.macro.simplefilter.event.SimpleFilterChangeEvent;
import com.dranomex.weblogger.web.client.util.DateUtils;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkModel;
import cz.datalite.zk.composer.DLComposer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Borderlayout;
import org.zkoss.zul.Column;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;

@Controller
@ZkController(name = "virtualVarSelectorCtl")
public class VirtualVarSelectorController extends DLComposer {

    private static final Logger logger = LoggerFactory.getLogger(VirtualVarSelectorController.class);

    /**
     * Created together with the controller, so listener registration does not depend on compose
     * having run.
     */
    @ZkModel
    private final VirtualVarSelectorRenderer renderer = new VirtualVarSelectorRenderer();

    @ZkComponent
    private Label vvlblDetailTitleName;

    @ZkComponent
    private Label vvlblDetailTitleTime;

    @ZkComponent
    private Grid vvdetailGrid;

    @ZkComponent
    private Borderlayout vvdetailArea;

    @ZkComponent
    private SimpleFilterComponent simpleFilter;

    @ZkComponent
    private Column variableColumn;

    /**
     * Filter last applied; compared with each new filter to decide whether the grid model must be
     * rebuilt. It starts equal to the default filter that data is built with.
     */
    private VirtualVarSelectorData.Filter currentFilter = new VirtualVarSelectorData.Filter();

    private VirtualVarSelectorData data;


    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        logger.debug("doAfterCompose");

        // Passing false skips the first value refresh, so values and times stay unset and the time
        // label shows the empty-cell text until the first update event.
        data = new VirtualVarSelectorData(null, false);

        logger.debug("Inizializzazione modello lista dettaglio variabili virtuali");
        vvdetailGrid.setModel(createModel());

        // Aggiorna titoli
        updateDetailLabels();

        // Refresh area
        vvdetailArea.invalidate();

    }

    /**
     * Gestisce l'aggiornamento dell'interfaccia
     *
     * @param event
     *            Evento con i globalId delle variabili selezionate
     */
    @ZkEvent(event = "onUpdateVirtualVariableSelector")
    public void update(UpdateXvvarSelectorEvent event) {
        Set<String> selectedGlobalIds = event.getData();
        // Every variable, including rows hidden by the filter, is checked exactly when its
        // globalId is in the set; an empty set unchecks all.
        for (VirtualVarData vvd : data.getVariableDatas()) {
        	String globalId = vvd.getGlobalId();
        	vvd.setChecked(selectedGlobalIds.contains(globalId));
        }
        // Reapplying the same filter keeps the existing model and only refreshes values and rows.
        update(currentFilter);
    }

    @ZkEvent(event = "onCheckVirtualVariableEvent")
    public void checkVariable(CheckVirtualVarEvent event) {
        VirtualVarData vvd = data.get(event.getGlobalId());
        // Only this row is re-rendered; values are not refreshed here.
        vvd.setChecked(event.isCheck());
        renderer.updateData(vvdetailGrid, vvd);
    }

    /**
     * Aggiornare dati
     *
     * @param newFilter
     *            Filtro da applicare
     */
    private void update(Filter newFilter) {

        // A null filter counts as the default filter, as it does in VirtualVarSelectorData.
        if (newFilter == null) {
            newFilter = new Filter();
        }

        logger.debug("Aggiornamento dati per le variabili virtuali con filtro={}", newFilter);

        // Aggiorna modello
        boolean changeFilter = !newFilter.equals(currentFilter);
        // changeFilter has to be computed before currentFilter is replaced; with false, setFilter
        // refilters only on change and leaves the value refresh to the next call.
        data.setFilter(newFilter, false);
        // Refreshes all variables, not only the filtered ones, so hidden rows also hold current
        // values and the overall update time covers every variable.
        data.updateVirtualVariableDatas();

        currentFilter = newFilter;

        // Aggiornare titolo riepilogativo
        updateDetailLabels();

        // CorreggerezebraStrips
        vvdetailGrid.setOddRowSclass(getGridOddRowSClass());

        // Ricarica la lista se necessario
        boolean rebuildDetailModel = changeFilter;
        // Filter text compares case-insensitively, so typing "Temp" after "TEMP" keeps the
        // existing model.
        if (rebuildDetailModel) {
            vvdetailGrid.setModel(createModel());
        }

        // Aggiorna griglia
        for (VirtualVarData dvd : data.getFilteredVariableDatas()) {
            // Each filtered row is re-rendered from the freshly read data, whether or not the
            // model was rebuilt.
            renderer.updateData(vvdetailGrid, dvd);
        }
    }

    /**
     * Creare {@link ListModelList} necessario per visualizzare le variabili
     * virtuali filtrate, ordinate per label.
     *
     * @return Modello della griglia di dettaglio
     */
    private ListModelList createModel() {

        List<VirtualVarData> vvdd = data.getFilteredVariableDatas();
        // Ordina e crea finale modello
        List<VirtualVarData> sorted = new ArrayList<VirtualVarData>();
        // Sorting a copy leaves the filtered list held by the data object in its original order.
        sorted.addAll(vvdd);

        Collections.sort(sorted, new Comparator<VirtualVarData>() {
            @Override
            public int compare(VirtualVarData o1, VirtualVarData o2) {
                // Case-sensitive String order, so "Zeta" sorts before "alpha" because 'Z' comes
                // before 'a'.
                return o1.getLabel().compareTo(o2.getLabel());
            }
        });

        return new ListModelList(sorted);
    }

    /**
     * Aggiorna etichette
     */
    private void updateDetailLabels() {

        logger.debug("Aggiornamento labels nel dettaglio variabili/allarmi dei dispositivi");

        // Ultimo aggiornamento
        String lastUpdateTime = getLastUpdateTimeLabel();
        vvlblDetailTitleTime.setValue(lastUpdateTime);
    }

    private String getLastUpdateTimeLabel() {
        Date d = data.getLastUpdateTime();
        // Falls back to the emptyCellValue label when no variable has an update time, as before
        // any refresh.
        String time = d == null ? Labels.getLabel("emptyCellValue") : DateUtils.toDateTimeString(d, 3, 2);
        String labelFormatter = Labels.getLabel("devices.vvdetail.title.timeFormat");
        // The timeFormat label is a String.format pattern that receives the time text as its
        // single argument.
        return String.format(labelFormatter, time);
    }

    private String getGridOddRowSClass() {
        // The grid attribute must exist, since toString is called on it; filters built in this
        // controller keep the category false, so variablesOddRowSClass is used.
        return vvdetailGrid.getAttribute(data.getFilter().isAlarmCategory() ? "alarmsOddRowSClass"
                : "variablesOddRowSClass").toString();
    }

    @ZkEvent(id = "simpleFilter", event = "onSimpleFilterChange")
    public void onChangeFilter(SimpleFilterChangeEvent event) {
        logger.debug("Aggiorno filtraggio");
        // A null text stays null after trim and the Filter constructor turns it into an empty
        // string, which matches every label; " pump " becomes "pump".
        String filterText = StringUtils.trim(event.getFilter());
        // Keeps the current category; only the name text changes.
        Filter filter = new Filter(currentFilter.isAlarmCategory(), filterText);
        update(filter);
    }


    public void addVariableSelectionListener(IVirtualVarSelectionListener l) {
        // The controller keeps no listener list of its own; both add and remove go straight to the
        // renderer.
        renderer.addVariableSelectionListener(l);
    }

    public void removeVariableSelectionListener(IVirtualVarSelectionListener l) {
        renderer.removeVariableSelectionListener(l);
    }

}

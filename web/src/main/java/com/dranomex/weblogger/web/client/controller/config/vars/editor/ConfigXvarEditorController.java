/*
 * Drives the variable editor panel: it wires a row renderer, a device caption bar and a select-all
 * checkbox to a grid, then fills the grid from a model built for the chosen device, block and
 * filter. A full update event replaces the services, device and dependencies and rebuilds the
 * model. A light update only refreshes the caption and the values of the rows already shown. Row
 * edits reach the renderer's change listener: reading-enable changes go through
 * EnableReadingStrategy, and every other change simply marks the editor dirty. Dirty marks are
 * then forwarded to each registered listener.
 */
package com.dranomex.weblogger.web.client.controller.config.vars.editor;

import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.web.client.controller.config.vars.data.VariableDependencies;
import com.dranomex.weblogger.web.client.controller.config.vars.data.VariableEditorGroupsModel;
import com.dranomex.weblogger.web.client.controller.config.vars.data.VariableEditorModelBuilder;
import com.dranomex.weblogger.web.client.controller.config.vars.data.VariableEditorRowModel;
import com.dranomex.weblogger.web.client.macro.simplefilter.SimpleFilterComponent;
import com.dranomex.weblogger.web.client.macro.simplefilter.event.SimpleFilterChangeEvent;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Borderlayout;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Image;
import org.zkoss.zul.Label;

/**
 * Controllore per l'editor delle variabili.
 *
 */
@Controller
@ZkController(name = "configXvarEditorCtl")
public class ConfigXvarEditorController extends DLComposer {

	private static final long serialVersionUID = 4081186315046831836L;

	private static final Logger logger = LoggerFactory.getLogger(ConfigXvarEditorController.class);

    /**
     * Listeners notified by setDirty; addDirtyListener keeps nulls and duplicates out of this
     * list.
     */
    private final Collection<XvarEditorDirtyListener> ll = new ArrayList<XvarEditorDirtyListener>();

    /** Modello corrente da mostrare nell'editor delle variabili */
    private VariableEditorGroupsModel model;

    /**
     * The six caption labels are handed to DeviceCaptionBar in doAfterCompose and are not used
     * directly afterwards.
     */
    @ZkComponent private Label lblDetailTitleName;
    @ZkComponent private Label lblDetailTitleDevice;
    @ZkComponent private Label lblDetailTitleModel;
    @ZkComponent private Label lblDetailTitleTime;
    @ZkComponent private Label lblDetailTitleLastValidTime;
    @ZkComponent private Label lblDetailTitleStatus;

    /** Helper per gestire i componenti delle etichette del caption bar */
    private DeviceCaptionBar captionBar;

    /** Componente grid relative all'editor delle variabili */
    @ZkComponent
    private Grid varEditorGrid;

    /**
     * Its current text is read on each full update, and its change event triggers onFilterChange.
     */
    @ZkComponent
    private SimpleFilterComponent simpleFilter;

    /** Layout generale che contiene dettagli elenco e controlli */
    @ZkComponent
    private Borderlayout detailArea;

    /** Renderizzatore per le righe dell'editor variabili */
    private final VariableEditorRenderer renderer = new VariableEditorRenderer();

    /**
     * Checked on compose and given to the renderer and, through the listener, to the strategy;
     * update clears it when any row has reading disabled.
     */
    @ZkComponent
    private Checkbox checkAllVar;

    /**
     * Passed to the renderer through addSelectAllLogs.
     */
    @ZkComponent
    private Image loggingEnabled;
    /**
     * Servizio di accesso al catalogo delle variabili. Gestisce anche un log delle operazioni effettuate dall'utente per
     * rendere possibile l'undo delle variazioni.
     */
    private XvarService writableXvarService;

    /**
     * Taken from the last full update event and passed to the model builder.
     */
    private AuthorizationsService writableAuthorizationsService;

    /** Identificatore del dispositivo correntemente selezionato */
    private int deviceId = -1;

    /** Gestore dipendenze tra variabili */
    private VariableDependencies variableDependencies;

    /**
     * updateRow re-renders one row from the current model; setDirty forwards to this controller's
     * listeners.
     */
    private final EnableReadingStrategy enableReadingStrategy = new EnableReadingStrategy() {

		@Override
		public void updateRow(String globalId) {
            // Before the first full update there is no model, so the row refresh is skipped.
            if (model != null) {
                renderer.updateRow(varEditorGrid, model.getData(globalId));
            }
		}

		@Override
		public void setDirty() {
			ConfigXvarEditorController.this.setDirty();
		}
    };

    /**
     * Installed on the renderer in doAfterCompose, so the grid's checkboxes report their changes
     * here.
     */
    private final VariableEditorChangeListener variableEditorChangeListener = new VariableEditorChangeListener() {

        @Override
        public void onReadingEnableChanged(VariableEditorRowModel rowData, HashMap<String, UtilityClass> alreadycreated,
                Checkbox selectall) {
            // Fields are read at call time, so the service and dependencies from the latest full
            // update are used.
            enableReadingStrategy.onChanged(rowData, variableDependencies, writableXvarService, alreadycreated,
                    selectall);
        }

        @Override
        public void onAlarmEnableChanged(VariableEditorRowModel rowData) {
            setDirty();
        }

        @Override
        public void onLoggingEnableChanged(VariableEditorRowModel rowData) {
            setDirty();
        }

        @Override
        public void onVarChanged(VariableEditorRowModel rowData) {
            setDirty();
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        logger.debug("doAfterCompose");
        // Passing the service here is not enough, because a full update replaces it; update passes
        // it to the renderer again before each model rebuild.
        renderer.addwritableXvarService(writableXvarService);

        renderer.addChangeListener(variableEditorChangeListener);
        // Rows are rendered from the model that update later sets on the grid.
        varEditorGrid.setRowRenderer(renderer);
        captionBar = new DeviceCaptionBar(
                lblDetailTitleName,
                lblDetailTitleDevice,
                lblDetailTitleModel,
                lblDetailTitleTime,
                lblDetailTitleLastValidTime,
                lblDetailTitleStatus);
        // Starts checked; update may clear it once rows are known.
        checkAllVar.setChecked(true);
        renderer.addselectall(checkAllVar);
        renderer.addSelectAllLogs(loggingEnabled);

    }

    /**
     * Aggiorna i valori del modello di dati dell'editor delle variabili ed eventualmente i valori mostrati
     * nell'interfaccia grafica.
     * @param refreshUI
     */
    private void updateValues(boolean refreshUI) {
        model.updateValues();

        if (refreshUI) {
            // Only cell values are refreshed, so the model, filter, block and reading selection
            // stay as they are.
            for (VariableEditorRowModel rowData : model.getData()) {
                renderer.updateRowValue(varEditorGrid, rowData);
            }
        }
    }

    @ZkEvent(event = "onUpdateVariableEditor")
    public void onUpdateVariableEditorEvent(UpdateVariableEditorEvent event) {

        logger.debug("Ricevuta richiesta di aggiornamento editor variabili");

        // The light path keeps the model and services. It returns while no device has been chosen,
        // that is while deviceId is still the initial -1 or negative.
        if (event.isLightUpdate()) {
            if (deviceId < 0) {
                return;
            }

            captionBar.update(varEditorGrid, deviceId);
            updateValues(true);
        } else {
            // A full update takes everything from the event, rebuilds with the filter text
            // currently in simpleFilter, and invalidates the whole detail area.
            writableXvarService = event.getWritableXvarService();
            writableAuthorizationsService = event.getAuthorizationService();
            deviceId = event.getDeviceId();
            variableDependencies = event.getVariableDependencies();

            captionBar.update(varEditorGrid, deviceId);
            update(event.getBlockName(), simpleFilter.getFilter(), true);
        }
    }

    @ZkEvent(id = "simpleFilter", event = "onSimpleFilterChange")
    public void onFilterChange(SimpleFilterChangeEvent event) {
        // Keeps the device and services from the last full update, passes the block name as null,
        // and invalidates only the grid.
        update(null, event.getData(), false);
    }

    /**
     * Aggiorna i dati contenuti nella grid in base al dispositivo corrente, al blocco e al filtro.
     *
     * @param blockName
     *            Nome del blocco
     * @param filter
     *            Filtro di ricerca
     * @param invalidateArea
     *            Indica se invalidare o meno tutta l'area o soltanto la grid.
     */
    private void update(String blockName, String filter, boolean invalidateArea) {
        logger.debug("Aggiornamento dati nella grid");

        // Whitespace-only filters become null, so "  " trims to "" and then null, while "abc "
        // becomes "abc".
        if (filter != null) {
            filter = filter.trim();
            if (filter.isEmpty()) {
                filter = null;
            }
        }

        logger.debug("Aggiornamento editor variabili con deviceId={}, blocco={}, filtro={}", deviceId, blockName, filter);

        // Each call builds a new model, and nothing from the previous model's rows is carried
        // over.
        model = VariableEditorModelBuilder.create(writableXvarService, filter, deviceId, blockName,
                writableAuthorizationsService);
        renderer.addwritableXvarService(writableXvarService);
        // Collects the global id of every item the service returns for the device; the renderer
        // receives this list below.
        List<String> globalidlist = new ArrayList<String>();
        for (Item item : writableXvarService.getItems(deviceId, false)) {
            final String globalId = item.getXvarElement().getGlobalId();
            globalidlist.add(globalId);
        }
        // Values are loaded without a per-row refresh, because setting the model below re-renders
        // the grid anyway.
        updateValues(false);
        // This only unchecks the box; when every row is enabled it is left as it was.
        for (VariableEditorRowModel row : model.getData()) {
            if (!row.isReadingEnabled()) {
                checkAllVar.setChecked(false);
            }
        }
        // The renderer gets the id list and is reset before setModel, so the new model's rows
        // render against this state.
        renderer.addlistglobalid(globalidlist);
        renderer.clearstructure();
        varEditorGrid.setModel(model);

        // A full update redraws the caption and the grid together; a filter change redraws just
        // the grid.
        if (invalidateArea) {
            detailArea.invalidate();
        } else {
            varEditorGrid.invalidate();
        }
    }

    /**
     * Indica che l'editor e' stato sporcato
     */
    private void setDirty()
    {
        // Listeners are notified in the order they were added.
        for (XvarEditorDirtyListener l : ll)
        {
            l.onSetDirty();
        }
    }

    /**
     * Aggiunge un listener di eventi di tipo dirty
     *
     * @param l
     */
    public void addDirtyListener(XvarEditorDirtyListener l)
    {
        // Null and already-registered listeners (by equals) are ignored.
        if (l != null && !ll.contains(l)) {
            ll.add(l);
        }
    }

    /**
     * Rimuove un listener di eventi di tipo dirty
     *
     * @param l
     */
    public void removeDirtyListener(XvarEditorDirtyListener l)
    {
        // Removing an absent or null listener leaves the list unchanged.
        ll.remove(l);
    }
}

package com.dranomex.weblogger.web.client.controller.devices.varselector;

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
import org.zkoss.zul.Tab;

/**
 * Controller per il pannello di selezione variabili di uno specifico device.
 */
@Controller
@ZkController(name = "variableSelectorCtl")
public class VariableSelectorController extends DLComposer {

    private static final Logger logger = LoggerFactory.getLogger(VariableSelectorController.class);
    /** model della lista dei dettagli del device */
    private DeviceDetailModel deviceDetailModel;

    /** renderer lista dettaglio device */
    @ZkModel
    private final VariableSelectorRenderer deviceDetailRenderer = new VariableSelectorRenderer(false);
    /** renderer lista banner delle variabili */
    @ZkModel
    private final VariableSelectorRenderer deviceBannerRenderer = new VariableSelectorRenderer(true);
    /** lbl in alto a sinistra con il nome della categoria del device */
    @ZkComponent
    private Label lblDetailTitleName;
    /** lbl in alto a sinistra con il nome del device */
    @ZkComponent
    private Label lblDetailTitleDevice;
    @ZkComponent
    private Label lblDetailTitleModel;
    @ZkComponent
    private Label lblDetailTitleTime;
    @ZkComponent
    private Label lblDetailTitleLastValidTime;
    @ZkComponent
    private Label lblDetailTitleStatus;
    /** componente con la lista dei dettagli del device */
    @ZkComponent
    private Grid detailGrid;
    /** componente con la lista delle variabili del banner */
    @ZkComponent
    private Grid bannerGrid;
    /** linguetta che mostra le variabili in allarme */
    @ZkComponent
    private Tab tabShowAlarms;

    /** Area con il dettaglio delle variab del device */
    @ZkComponent
    private Borderlayout detailArea;

    /** componente di filtraggio semplice */
    @ZkComponent
    private SimpleFilterComponent simpleFilter;

    /** colonna in testa alla lista delle variabili */
    @ZkComponent
    private Column variableColumn;
    /** colonna in testa alla lista delle variabili del banner */
    @ZkComponent
    private Column bannerVariableColumn;

    /** dati per il dettaglio della variabile */
    private VariableSelectorData deviceData;
    /** filtro impostato sui dati correnti */
    private VariableSelectorData.Filter currentDeviceDataFilter = new VariableSelectorData.Filter();
    /** valore dell'id del device correntemente associato alla grid */
    private int currentDeviceId = -1;

    @Override
    public void doAfterCompose(final Component comp) throws Exception {
        super.doAfterCompose(comp);
        logger.debug("doAfterCompose");

        logger.debug("Inizializzazione modello lista dettaglio device");
        // At compose time no device is selected, so this creates an empty model and the labels
        // show the "select" state.
        this.detailGrid.setModel((deviceDetailModel = createModel()));
        updateDetailLabels();
        this.detailArea.invalidate();
    }

    @ZkEvent(event = "onUpdateVariableSelector")
    public void update(UpdateVariableSelectorEvent event) {
        int deviceId = event.getDeviceId();
        // A negative device id in the event means "keep the current device": the view is refreshed
        // with the current device and the current filter.
        update(deviceId < 0 ? currentDeviceId : deviceId, currentDeviceDataFilter);
        // Group open/closed state is set only after update(), because update() may have replaced
        // the model and reset the groups. It is changed only when the event names an explicit
        // device.
        if (deviceId >= 0) {
            if (event.getBlockName() != null && !event.getBlockName().trim().isEmpty()) {
                String blockName = event.getBlockName().trim();
                // Only groups whose trimmed block name matches the requested one, ignoring case,
                // stay open. All other groups are closed.
                for (int g = 0; g < deviceDetailModel.getGroupCount(); g++) {
                    DeviceVariableData groupData = (DeviceVariableData) deviceDetailModel.getGroup(g);
                    deviceDetailModel.setClose(g, !groupData.getBlockName().trim().equalsIgnoreCase(blockName));
                }
            }
            else {
                for (int g = 0; g < deviceDetailModel.getGroupCount(); g++) {
                    deviceDetailModel.setClose(g, false);
                }
            }
        }
        // Selected variables are only ever set to checked here, never cleared. This runs last, so
        // it also applies to a model rebuilt by update().
        Set<String> selectedVariables = event.getSelectedVariables();
        if (selectedVariables != null) {
            for (String globalId : selectedVariables) {
                deviceDetailModel.setChecked(globalId, true);
            }
        }
    }

    @ZkEvent(event = "onCheckVariableEvent")
    public void checkVariable(CheckVariableEvent event) {
        if (deviceDetailModel != null) {
            deviceDetailModel.setChecked(event.getGlobalId(), event.isCheck());
        }
    }

    /**
     * Aggiorna la struttura dati relativa al device da impostare. Aggiorna anche i dati sull'interfaccia.
     * <p>
     * Eventualmente usa un nuovo filtro.
     *
     * @param deviceId
     *            id del device di cui deve essere impostato il dettaglio
     * @param newFilter
     *            filtro sui dati. Se è null viene usato un filtro di default
     */
    private void update(int deviceId, VariableSelectorData.Filter newFilter) {
        // A null filter is replaced with a default one so that the equals() comparison and the
        // stored filter are never null.
        if (newFilter == null) {
            newFilter = new VariableSelectorData.Filter();
        }
        logger.debug("Aggiornamento dati per il deviceId={} con filtro={}", deviceId, newFilter);

        // A device change and a filter change both rebuild the detail model. Refreshing the same
        // device with an equal filter keeps the model, so open groups and checks survive.
        boolean changeDevice = deviceId != currentDeviceId;
        boolean changeFilter = !newFilter.equals(currentDeviceDataFilter);

        // ricostruisco i dati per il nuovo device o aggiornamento i dati in base al filtro
        if (changeDevice) {
            // New data is built only when the device changes. A negative id clears it, and with it
            // the banner, the model and the labels.
            if (deviceId >= 0) {
                deviceData = new VariableSelectorData(deviceId, newFilter, true);
            }
            else {
                deviceData = null;
            }
        }
        else if (deviceData != null) {
            deviceData.setFilter(newFilter, false);
            deviceData.updateVariableDatas();
        }
        // These are stored before the UI is refreshed, because the next call compares against
        // them.
        currentDeviceId = deviceId;
        currentDeviceDataFilter = newFilter;

        // aggiornamento dati mostrati nella lista banner
        DeviceBannerModel deviceBannerModel = (deviceData != null ? new DeviceBannerModel(deviceData.getBannerVariableDatas()) : new DeviceBannerModel());
        // The banner is re-sorted on every refresh using the column's current direction, so the
        // user's sort order is kept.
        deviceBannerModel.sort(bannerVariableColumn.getSortAscending(), true);
        bannerGrid.setModel(deviceBannerModel);
        // The banner is hidden when it has no rows, including when no device is selected.
        bannerGrid.setVisible(deviceBannerModel.getSize() > 0);

        // aggiornamenti deep sulla lista dei dettagli
        updateDetailLabels();
        detailGrid.setOddRowSclass(getGridOddRowSClass());
        // If nothing changed, the model is kept and only the rows are updated below.
        boolean rebuildDetailModel = changeDevice || changeFilter;
        if (rebuildDetailModel) {
            // ricostruisco il modello del dettaglio
            this.deviceDetailModel = createModel();
            this.detailGrid.setModel(deviceDetailModel);

            // ...se necessario interfaccia per la nuova lista
            if (changeDevice) {
                this.detailArea.invalidate();
            }
            else {
                this.detailGrid.invalidate();
            }
        }

        // poi agisco al livello delle raw list
        if (deviceData != null) {
            List<DeviceVariableData> dvdd;
            // Closed blocks are read after any rebuild, so a freshly built model supplies its own
            // group state. Names are trimmed and upper-cased, and the comparison below must
            // normalise them the same way.
            List<String> closedBlocks = getClosedBlocks();
            dvdd = deviceData.getFilteredVariableDatas();
            for (DeviceVariableData dvd : dvdd) {
                // aggiornamento dati dei soli blocchi aperti
                if (!closedBlocks.contains(dvd.getBlockName().trim().toUpperCase())) {
                    // Rows of closed blocks are not refreshed.
                    deviceDetailRenderer.updateData(this.detailGrid, dvd);
                }
            }
        }
    }

    /**
     * @return modello della lista delle variabili del dispositivo
     */
    private DeviceDetailModel createModel() {
        // When no device is selected the model is empty, and the grid shows the "select" message.
        if (deviceData == null) {
            return new DeviceDetailModel();
        }

        List<DeviceVariableData> dvdd = deviceData.getFilteredVariableDatas();
        return new DeviceDetailModel(dvdd);
    }

    /**
     * Calcola la lista dei blocchi chiusi correntemente nella detailList.
     *
     * @return nomi dei blocchi chiusi, in maiuscolo
     */
    private List<String> getClosedBlocks() {
        // With no model yet the list is empty, so every block counts as open.
        List<String> closedBlocks = new ArrayList<>();
        if (this.deviceDetailModel == null) {
            return closedBlocks;
        }
        for (int g = 0; g < deviceDetailModel.getGroupCount(); g++) {
            if (deviceDetailModel.isClose(g)) {
                DeviceVariableData dvd = (DeviceVariableData) deviceDetailModel.getGroup(g);
                closedBlocks.add(dvd.getBlockName().trim().toUpperCase());
            }
        }
        return closedBlocks;
    }

    /* =====================================================================
     * DETTAGLIO
     * ===================================================================== */
    /**
     * Aggiorna i vari label che compongono il box di dettaglio del dispositivo.
     */
    private void updateDetailLabels() {
        logger.debug("Aggiornamento labels nel dettaglio variabili/allarmi dei dispositivi");

        boolean noInstalledDevices = false;

        // messaggio da visualizzare nel centro della lista. Dipende dalla presenza di dispositivi installati
        String detailEmptyMessage = "";
        if (!noInstalledDevices) {
            // The empty-grid text is the "select" message when no device is selected, and the
            // "empty" message when the selected device has no rows for the current filter.
            detailEmptyMessage = Labels.getLabel((deviceData == null ? "devices.detail.selectMessage" : "devices.detail.emptyMessage"));
        }
        detailGrid.setEmptyMessage(detailEmptyMessage);

        // se non è selezionato alcun device ho altre label
        if (deviceData == null) {
            this.lblDetailTitleName.setValue(Labels.getLabel((noInstalledDevices ? "devices.detail.title.noDevice" : "devices.detail.title.selectMessage")));
            this.lblDetailTitleModel.setValue("");
            this.lblDetailTitleTime.setValue("");
            this.lblDetailTitleLastValidTime.setValue("");
            this.lblDetailTitleLastValidTime.setVisible(false);
            this.lblDetailTitleStatus.setValue("");
            this.tabShowAlarms.setLabel(Labels.getLabel("devices.detail.showAlarms"));
            this.tabShowAlarms.setSclass("");
            return;
        }

        // valori per le labels
        String category = deviceData.getDeviceCategory().trim();
        String name = deviceData.getDeviceName().trim();
        String model = deviceData.getDeviceModel();
        String status = getStatusLabel();
        String statusSclass = getStatusSclass();
        String lastUpdateTime = getLastUpdateTimeLabel();
        String lastValidUpdateTime = getLastValidUpdateTimeLabel();
        String alarmsLabel = getAlarmsTabLabel();
        String alarmsSclass = getAlarmsTabSClass();

        // assegnamento alle labels
        this.lblDetailTitleName.setValue(category);
        this.lblDetailTitleDevice.setValue(name);
        this.lblDetailTitleModel.setValue(Labels.getLabel("devices.detail.title.model") + ": " + model);
        this.lblDetailTitleTime.setValue(lastUpdateTime);
        // The last-valid time is shown when it differs from the last read time or when either date
        // is missing.
        this.lblDetailTitleLastValidTime.setVisible(shouldShowLastValidUpdateTime());
        this.lblDetailTitleLastValidTime.setValue(lastValidUpdateTime);
        this.lblDetailTitleStatus.setValue(status);
        this.lblDetailTitleStatus.setSclass(statusSclass);
        this.tabShowAlarms.setLabel(alarmsLabel);
        this.tabShowAlarms.setSclass(alarmsSclass);
    }

    @ZkEvent(id = "tabShowVariables")
    public void onShowVariables() {
        // costruzione di un nuovo filtro in base alla scelta attuale..
        VariableSelectorData.Filter filter = new VariableSelectorData.Filter(false, currentDeviceDataFilter.getVariableNameFilter());
        update(currentDeviceId, filter);
    }

    @ZkEvent(id = "tabShowAlarms")
    public void onShowAlarms() {
        // costruzione di un nuovo filtro in base alla scelta attuale..
        VariableSelectorData.Filter filter = new VariableSelectorData.Filter(true, currentDeviceDataFilter.getVariableNameFilter());
        update(currentDeviceId, filter);
    }

    /**
     * @return testo di notifica dei tempi di lettura
     */
    private String getLastUpdateTimeLabel() {
        Date d = (deviceData != null ? deviceData.getLastUpdateTime() : null);
        // A missing date shows the "emptyCellValue" text inside the same format.
        String time = (d == null ? Labels.getLabel("emptyCellValue") : DateUtils.toDateTimeString(d, 3, 2));
        String labelFormatter = Labels.getLabel("devices.detail.title.timeFormat");
        return String.format(labelFormatter, time);
    }

    /**
     * @return testo di notifica dei tempi validi
     */
    private String getLastValidUpdateTimeLabel() {
        Date d = (deviceData != null ? deviceData.getLastValidUpdateTime() : null);
        String time = (d == null ? Labels.getLabel("emptyCellValue") : DateUtils.toDateTimeString(d, 3, 2));
        String labelFormatter = Labels.getLabel("devices.detail.title.lastValidTimeFormat");
        return String.format(labelFormatter, time);
    }

    private boolean shouldShowLastValidUpdateTime() {
        if (deviceData == null) {
            return false;
        }
        Date lastUpdate = deviceData.getLastUpdateTime();
        Date lastValidUpdate = deviceData.getLastValidUpdateTime();
        // If either date is missing, the label is shown, with the placeholder text for the missing
        // one.
        if (lastValidUpdate == null || lastUpdate == null) {
            return true;
        }
        return !(lastValidUpdate.equals(lastUpdate));
    }

    private String getStatusLabel() {
        return Labels.getLabel((deviceData != null && deviceData.isOnline() ? "devices.detail.deviceStatusOn" : "devices.detail.deviceStatusOff"));
    }

    private String getStatusSclass() {
        // Style class names are read from attributes declared on the label, not written in code.
        return this.lblDetailTitleStatus.getAttribute((deviceData != null && deviceData.isOnline() ? "statusOnSClass" : "statusOffSClass")).toString();
    }

    private String getAlarmsTabLabel() {
        // The tab text is the "baseLabel" attribute plus the active alarm count in parentheses.
        // For example, base "Alarms" with 3 active alarms gives "Alarms (3)". A count of 0 or
        // less, or no device, shows the base text alone.
        String baseLabel = this.tabShowAlarms.getAttribute("baseLabel").toString();
        int activeAlarmCount = (deviceData == null ? 0 : deviceData.getActiveAlarmVariableCount());
        if (activeAlarmCount <= 0) {
            return baseLabel;
        }

        return baseLabel + " (" + activeAlarmCount + ")";
    }

    private String getAlarmsTabSClass() {
        int activeAlarmCount = (deviceData == null ? 0 : deviceData.getActiveAlarmVariableCount());
        return this.tabShowAlarms.getAttribute((activeAlarmCount <= 0 ? "noAlarmsSClass" : "hasAlarmsSClass")).toString();
    }

    private String getGridOddRowSClass() {
        // Odd rows get the alarm style only when a device is selected and the filter is in alarm
        // mode.
        return this.detailGrid.getAttribute(deviceData != null && deviceData.getFilter().isAlarmCategory() ? "alarmsOddRowSClass" : "variablesOddRowSClass").toString();
    }

    /* =====================================================================
     * GESTIONE FILTRI
     * ===================================================================== */
    @ZkEvent(id = "simpleFilter", event = "onSimpleFilterChange")
    public void onChangeFilter(SimpleFilterChangeEvent event) {
        logger.debug("Aggiorno filtraggio");
        // The trim is null-safe, so a null filter text stays null. The current alarm or variable
        // category is kept.
        String filterText = StringUtils.trim(event.getFilter());
        VariableSelectorData.Filter filter = new VariableSelectorData.Filter(currentDeviceDataFilter.isAlarmCategory(), filterText);
        update(currentDeviceId, filter);
    }

    public void addVariableSelectionListener(IVariableSelectionListener listener) {
        // Listeners are registered only on the detail renderer, not on the banner renderer.
        this.deviceDetailRenderer.addVariableSelectionListener(listener);
    }

    public void removeVariableSelectionListener(IVariableSelectionListener listener) {
        this.deviceDetailRenderer.removeVariableSelectionListener(listener);
    }
}

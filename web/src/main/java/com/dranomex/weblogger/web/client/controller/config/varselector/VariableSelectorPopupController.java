/*
 * A ZK popup controller that lets the user choose variables from a device tree and from a grid of
 * device variables or virtual variables, then hands the chosen global ids back to the invoker
 * through a PopupCloseNotifier. doAfterCompose reads the invocation arguments (title, filters,
 * preselected ids, selection limits, name editor, auto-filter) and seeds the tree with the
 * preselection. Tree selection events rebuild one of two grid models and show its panel. Row
 * callbacks and tree removals keep currentlySelectedVariables, the tree and the shared
 * variableFilters list in step, while a timer refreshes the visible rows. Save validates before
 * notifying and detaching.
 */
package com.dranomex.weblogger.web.client.controller.config.varselector;

import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.controller.config.vars.editor.DeviceCaptionBar;
import com.dranomex.weblogger.web.client.controller.config.varselector.data.ModelBuilder;
import com.dranomex.weblogger.web.client.controller.config.varselector.data.VariableSelectorModel;
import com.dranomex.weblogger.web.client.controller.config.varselector.data.VariableSelectorRow;
import com.dranomex.weblogger.web.client.controller.config.varselector.data.VirtualVariableSelectorModel;
import com.dranomex.weblogger.web.client.controller.config.varselector.data.VirtualVariableSelectorRow;
import com.dranomex.weblogger.web.client.controller.config.virtualvars.XvvarUtils;
import com.dranomex.weblogger.web.client.macro.devicetree.DeviceTreeComponent;
import com.dranomex.weblogger.web.client.macro.devicetree.event.DeviceTreeRemoveVariableEvent;
import com.dranomex.weblogger.web.client.macro.devicetree.event.DeviceTreeSelectionEvent;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.ui.TimerUtil;
import com.dranomex.weblogger.web.client.util.filter.EngUnitDataFilter;
import com.dranomex.weblogger.web.client.util.filter.ReturnDataTypeFilter;
import com.dranomex.weblogger.web.client.util.filter.VariableFilter;
import com.dranomex.weblogger.web.client.virtualvars.VirtualVariableUtils;
import com.dranomex.weblogger.xml.VariableUtil;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkEvents;
import cz.datalite.zk.composer.DLComposer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Panel;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Timer;
import org.zkoss.zul.Window;

@Controller
@ZkController(name = "varSelectorPopupCtl")
public class VariableSelectorPopupController extends DLComposer {

    private static final Logger logger = LoggerFactory.getLogger(VariableSelectorPopupController.class);
    /**
     * Grid of device or block variables; its rows are drawn by varRenderer and its model is
     * rebuilt by updateGridModel on every device or block selection.
     */
    @ZkComponent
    protected Grid varSelectorGrid;
    /**
     * Grid of virtual variables, drawn by vvarRenderer and rebuilt by updateVirtualGridModel.
     */
    @ZkComponent
    protected Grid vvarSelectorGrid;
    @ZkComponent
    protected Label lblTitle;
    /**
     * Mirrors the selection: every id added to or removed from currentlySelectedVariables by the
     * handlers below is also added to or removed from the tree.
     */
    @ZkComponent
    private DeviceTreeComponent deviceTree;
    @ZkComponent
    private Panel variablePanel;
    @ZkComponent
    private Panel virtualVariablePanel;
    /**
     * Shown until the first tree selection; both activate methods hide it when they switch a panel
     * on.
     */
    @ZkComponent
    private Grid emptyMessageGrid;
    /**
     * Enabled by setDirty on the first change of selection or name.
     */
    @ZkComponent
    protected Button saveButton;
    @ZkComponent
    protected Button cancelButton;
    
    @ZkComponent
    private Window variableSelectorWindow;
    
    @Autowired
    private TimerUtil timerUtil;
    /**
     * Initialised through timerUtil in doAfterCompose; its onTimer events go to
     * reloadDataTimerListener.
     */
    @ZkComponent
    private Timer reloadDataTimer;
    
    
    @ZkComponent
    private Component workspace;
    
    
    // Attributi relativi alla parte di editing del nome della variabile
    @ZkComponent
    private Textbox txtVarName;
    /**
     * Container of txtVarName; made visible only when editName is true.
     */
    @ZkComponent
    private Component varNameEditor;
    /**
     * Only Boolean.TRUE under VAR_NAME_EDITOR_VISIBLE turns this on; a missing or non-Boolean
     * value leaves it false.
     */
    private boolean editName = false;
    /**
     * Id of the virtual variable being edited; when not null, onSave rejects selections that would
     * make it refer to itself through a loop.
     */
    private String globalId;
    /**
     * Name first shown in the editor; onSave lets the user keep it even if XvvarUtils.isUsed
     * reports it as taken.
     */
    private String originalName;
    
    /**
     * -1 means no device has been chosen yet; the timer listener skips the caption bar while it is
     * negative.
     */
    protected int selectedDeviceId = -1;
    protected String selectedBlockName;
    // lista delle variabili correntemente selezionate (override a runtime) 
    protected final Set<String> currentlySelectedVariables = new HashSet<>();
    // lista delle variabili correntemente selezionate (così come alla
    // costruzione della popup)
    protected final Set<String> originallySelectedVariables = new HashSet<>();
    
    /**
     * These six labels are handed to deviceCaptionBar, which fills them for the selected device.
     */
    @ZkComponent
    private Label lblDetailTitleName;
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

    private DeviceCaptionBar deviceCaptionBar;
    /**
     * Null until the first DEVICE or BLOCK selection, so updateRows and the tree removal listener
     * test it before use.
     */
    protected VariableSelectorModel varSelectorModel;
    private VirtualVariableSelectorModel vvarSelectorModel;
    /**
     * Bounds checked only in onSave; with the defaults any count from 0 upward passes.
     */
    private int maxSelectionCount = Integer.MAX_VALUE;
    private int minSelectionCount = 0;
    /**
     * Latches to true; nothing resets it, so setDirty touches the button only once.
     */
    private boolean dirty;
    private boolean autoFilter;

    // permette di notificare all'invoker il risultato dell'operazione
    protected PopupCloseNotifier popupCloseNotifier;
    /**
     * Shared by both models through ModelBuilder; holds caller filters from FILTER_LIST plus, with
     * autoFilter, one EngUnitDataFilter and one ReturnDataTypeFilter taken from the first selected
     * variable.
     */
    protected final List<VariableFilter> variableFilters = new ArrayList<>();

    /**
     * Callback for device variable rows: a tick adds the id to the set and the tree, an untick
     * removes it from both, and either way the popup becomes dirty.
     */
    private final VariableSelectorPopupRenderer varRenderer = new VariableSelectorPopupRenderer() {

        @Override
        public void selected(VariableSelectorRow rowData) {
            logger.debug("{} variabile {}", rowData.isSelected() ? "Selezionata" : "Deselezionata", rowData.getGlobalId());
            // The contains test stops a row that is already selected from being added to the tree
            // again or seeding the auto-filters a second time.
            if (rowData.isSelected() && !currentlySelectedVariables.contains(rowData.getGlobalId())) {
                currentlySelectedVariables.add(rowData.getGlobalId());
                deviceTree.addVariable(rowData.getGlobalId());
                // Con il filtro automatico attivo, la prima variabile 
                // selezionata determina l'unità di misura e il tipo di 
                // ritorno ammessi
                if (autoFilter && currentlySelectedVariables.size() == 1) {
                    logger.debug("Unica variabile al momento selezionata, aggiorno il model filtrando per unità di misura ({}) e tipo di ritorno {}",
                            rowData.getEngUnit(),
                            rowData.getReturnDataType());
                    variableFilters.add(new EngUnitDataFilter(rowData.getEngUnit()));
                    variableFilters.add(new ReturnDataTypeFilter(rowData.getReturnDataType()));
                    updateGridModel();
                }
            } else if (!rowData.isSelected()) {
                currentlySelectedVariables.remove(rowData.getGlobalId());
                deviceTree.removeVariable(rowData.getGlobalId());
                // Acts only when this untick emptied the set, lifting the filters seeded by the
                // first selection.
                removeAutoFilters();
            }
            // Runs even when a selected row was already in the set.
            setDirty();
        }
    };

    /**
     * Same selection logic for virtual variable rows, except that seeding the auto-filters
     * rebuilds only the virtual grid model.
     */
    private final VirtualVariableSelectorPopupRenderer vvarRenderer = new VirtualVariableSelectorPopupRenderer() {

        @Override
        public void selected(VirtualVariableSelectorRow rowData) {
            logger.debug("{} variabile {}", rowData.isSelected() ? "Selezionata" : "Deselezionata", rowData.getGlobalId());
            if (rowData.isSelected() && !currentlySelectedVariables.contains(rowData.getGlobalId())) {
                currentlySelectedVariables.add(rowData.getGlobalId());
                deviceTree.addVariable(rowData.getGlobalId());
                // Con il filtro automatico attivo, la prima variabile 
                // selezionata determina l'unità di misura e il tipo di 
                // ritorno ammessi
                if (autoFilter && currentlySelectedVariables.size() == 1) {
                    logger.debug("Unica variabile al momento selezionata, aggiorno il model filtrando per unità di misura ({}) e tipo di ritorno {}",
                            rowData.getEngUnit(),
                            rowData.getReturnDataType());
                    variableFilters.add(new EngUnitDataFilter(rowData.getEngUnit()));
                    variableFilters.add(new ReturnDataTypeFilter(rowData.getReturnDataType()));
                    updateVirtualGridModel();
                }
            } else if (!rowData.isSelected()) {
                currentlySelectedVariables.remove(rowData.getGlobalId());
                deviceTree.removeVariable(rowData.getGlobalId());
                removeAutoFilters();
            }
            setDirty();
        }
    };

    // *****************************************************************************
    // listeners
    // *****************************************************************************
    private final EventListener reloadDataTimerListener = new EventListener() {

        // Refreshes the tree, the caption bar only while the device panel is visible and a device
        // is chosen, then the rows of whichever panel is visible with their values.
        @Override
        public void onEvent(Event evt) throws Exception {
            logger.debug("Ricevuto evento aggiornamento da timer");
            deviceTree.update();
            if (variablePanel.isVisible() && selectedDeviceId >= 0) {
                deviceCaptionBar.update(varSelectorGrid, selectedDeviceId);
            }
            updateRows(true);
        }
    };

    /**
     * Handles a variable removed from the tree itself: the renderer callbacks are not involved, so
     * this listener unticks the matching row in each visible grid and lifts the auto-filters if
     * nothing stays selected.
     */
    private final EventListener deviceTreeRemoveVariableListener = new EventListener() {
        // gestisce l'evento onDeviceTreeRemoveVariable
        @Override
        public void onEvent(Event event) throws Exception {
            DeviceTreeRemoveVariableEvent removeEvent = (DeviceTreeRemoveVariableEvent) event;
            String globalId = removeEvent.getGlobalId();
            logger.debug("Rimozione variabile {} dall'albero", globalId);
            currentlySelectedVariables.remove(globalId);
            if (variablePanel.isVisible() && varSelectorModel != null) {
                VariableSelectorRow rowData = varSelectorModel.getData(globalId);
                if (rowData != null) {
                    rowData.setSelected(false);
                    // Passing false redraws the row's selection state without asking the renderer
                    // to refresh its values.
                    varRenderer.updateRow(varSelectorGrid, rowData, false);
                }
            }
            if (virtualVariablePanel.isVisible() && vvarSelectorModel != null) {
                VirtualVariableSelectorRow rowData = vvarSelectorModel.getData(globalId);
                if (rowData != null) {
                    rowData.setSelected(false);
                    vvarRenderer.updateRow(vvarSelectorGrid, rowData, false);
                }
            }
            removeAutoFilters();
            setDirty();
        }
    };

    /**
     * Order matters here: the preselected ids must be in currentlySelectedVariables before the
     * auto-filter block picks the first of them, and the renderers are set before the timer starts
     * producing refreshes.
     */
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        logger.debug("doAfterCompose");
        // Raw argument map of the popup invocation; a missing key yields null, and a null TITLE or
        // DESCRIPTION is passed to the window and label as is.
        Map args = Executions.getCurrent().getArg();
        
        popupCloseNotifier = (PopupCloseNotifier) args.get(VariableSelectorPopupConstants.POPUP_CLOSE_NOTIFIER);
        deviceCaptionBar = new DeviceCaptionBar(
                lblDetailTitleName, lblDetailTitleDevice, lblDetailTitleModel,
                lblDetailTitleTime, lblDetailTitleLastValidTime, lblDetailTitleStatus);
        variableSelectorWindow.setTitle((String) args.get(VariableSelectorPopupConstants.TITLE));
        lblTitle.setValue((String) args.get(VariableSelectorPopupConstants.DESCRIPTION));
        if (args.containsKey(VariableSelectorPopupConstants.HIDE_VIRTUAL_VARS)) {
            deviceTree.setHideVirtualVariables((Boolean) args.get(VariableSelectorPopupConstants.HIDE_VIRTUAL_VARS));
        }
        // FILTER_LIST may hold either a List of VariableFilter or a single VariableFilter; any
        // other type fails the cast with a ClassCastException.
        if (args.containsKey(VariableSelectorPopupConstants.FILTER_LIST)) {
            Object filters = args.get(VariableSelectorPopupConstants.FILTER_LIST);
            if (filters instanceof List) {
                for (Object filter : (List<?>) filters) {
                    variableFilters.add((VariableFilter) filter);
                }
            } else {
                variableFilters.add((VariableFilter) filters);
            }
        }
        
        // Editor del nome della variabile virtuale
        this.globalId = (String) args.get(VariableSelectorPopupConstants.VAR_GLOBAL_ID);
        
        editName = Boolean.TRUE.equals(args.get(VariableSelectorPopupConstants.VAR_NAME_EDITOR_VISIBLE));
        if (editName) {
            if (args.containsKey(VariableSelectorPopupConstants.VAR_DESCRIPTION)) {
                originalName = (String) args.get(VariableSelectorPopupConstants.VAR_DESCRIPTION);
            } else {
                // Without VAR_DESCRIPTION the name comes from the virtual variable's label; a
                // blank globalId gives null, which the textbox shows as an empty string.
                originalName = StringUtils.isBlank(globalId) ? null : VirtualVariableUtils.getLabel(globalId);
            }
            txtVarName.setText(originalName == null ? "" : originalName);
        }
        varNameEditor.setVisible(editName);
        
        
        deviceTree.addEventListener("onDeviceTreeRemoveVariable", deviceTreeRemoveVariableListener);
        // The preselection is copied into both sets: originallySelectedVariables stays fixed,
        // while currentlySelectedVariables follows the user, and both go to ModelBuilder.
        Collection<String> argSelectedVariables = (Collection<String>) args.get(VariableSelectorPopupConstants.PRESELECTED_VARS);
        if (argSelectedVariables != null) {
            this.originallySelectedVariables.addAll(argSelectedVariables);
        }
        currentlySelectedVariables.addAll(originallySelectedVariables);
        logger.debug("La variabile virtuale ha {} variabili già referenziate", currentlySelectedVariables.size());
        for (String globalId : currentlySelectedVariables) {
            deviceTree.addVariable(globalId);
        }
        // imposto dei limiti sul numero minimo e/o massimo di variabili 
        // selezionabili (l'utente potrà salvare il popup solo se il numero di 
        // elementi correntemente selezionati è compreso tra i due limiti)
        if (args.containsKey(VariableSelectorPopupConstants.MAX_SELECTION_COUNT)) {
            // The value must be an Integer; the cast unboxes it, so a present key with a null
            // value throws NullPointerException.
            maxSelectionCount = (int) args.get(VariableSelectorPopupConstants.MAX_SELECTION_COUNT);
        }
        if (args.containsKey(VariableSelectorPopupConstants.MIN_SELECTION_COUNT)) {
            minSelectionCount = (int) args.get(VariableSelectorPopupConstants.MIN_SELECTION_COUNT);
        }
        if (args.containsKey(VariableSelectorPopupConstants.AUTO_FILTER)) {
            // The value must be a Boolean; auto-filtering is off when the key is absent.
            autoFilter = (boolean) args.get(VariableSelectorPopupConstants.AUTO_FILTER);
            // se sono state pre-selezionate delle variabili, filtriamo per
            // unità di misura e tipo di ritorno della prima di esse
            if (autoFilter && !currentlySelectedVariables.isEmpty()) {
                // The set is a HashSet, whose iteration order is undefined, so with several
                // preselected ids of different units it is not fixed which one sets the filter.
                String firstGlobalId = currentlySelectedVariables.iterator().next();
                variableFilters.add(new EngUnitDataFilter(VariableUtil.getEngUnit(firstGlobalId)));
                variableFilters.add(new ReturnDataTypeFilter(VariableUtil.getReturnDataType(firstGlobalId)));
            }
        }
        // messaggio diverso se l'albero è vuoto
        emptyMessageGrid.setEmptyMessage(Labels.getLabel(deviceTree.isEmpty()
                ? "config.xvvar.blank.emptyMessage"
                : "config.xvvar.blank.selectMessage"));
        
        // Overridable, so a subclass can install other renderers before the timer starts.
        setRenderer();
        timerUtil.initTimer(reloadDataTimer);
        reloadDataTimer.addEventListener("onTimer", reloadDataTimerListener);
    }

    protected void setRenderer() {
        varSelectorGrid.setRowRenderer(varRenderer);
        vvarSelectorGrid.setRowRenderer(vvarRenderer);
    }
    

    /**
     * Refreshes only the visible panel and returns early if its model has not been built yet;
     * updateValues is passed on to each row redraw.
     */
    private void updateRows(boolean updateValues) {
        if (variablePanel.isVisible()) {
            if (varSelectorModel == null) return;
            varSelectorModel.updateValues();
            for (VariableSelectorRow rowData : varSelectorModel.getData()) {
                varRenderer.updateRow(varSelectorGrid, rowData, updateValues);
            }
        } else if (virtualVariablePanel.isVisible()) {
            if (vvarSelectorModel == null) return;
            vvarSelectorModel.updateValues();
            for (VirtualVariableSelectorRow rowData : vvarSelectorModel.getData()) {
                vvarRenderer.updateRow(vvarSelectorGrid, rowData, updateValues);
            }
        }
    }

    /**
     * VIRTUAL_VAR_CATEGORY shows the virtual grid; DEVICE and BLOCK store the device id and block
     * name that getVarSelectorModel reads, then show the device grid. Other types return before
     * the tree refresh.
     */
    @ZkEvent(id = "deviceTree", event = "onDeviceTreeDeviceSelect")
    public void onDeviceTreeSelectEvent(DeviceTreeSelectionEvent event) {
        logger.debug("Ricevuto evento di selezione dal tree: {}", event.getSelectionType().name());
        switch (event.getSelectionType()) {
            case VIRTUAL_VAR_CATEGORY:
                logger.debug("Selezione delle variabili virtuali da parte dell'utente");
                updateVirtualGridModel();
                activateVirtualVariableSelector();
                break;
            case DEVICE:
            case BLOCK:
                this.selectedDeviceId = event.getDeviceId();
                this.selectedBlockName = event.getBlockName();
                logger.debug("Selezione del device {} da parte dell'utente", selectedDeviceId);
                // The caption bar is refreshed for the new device before the grid model is
                // rebuilt.
                deviceCaptionBar.update(varSelectorGrid, selectedDeviceId);
                updateGridModel();
                activateVariableSelector();
                break;
            default:
                return;
        }
        deviceTree.update();
    }

    /**
     * Swaps panel visibility only when the device panel is hidden; the invalidate runs on every
     * call so the panel is redrawn with the new model.
     */
    private void activateVariableSelector() {
        if (!variablePanel.isVisible()) {
            emptyMessageGrid.setVisible(false);
            virtualVariablePanel.setVisible(false);
            variablePanel.setVisible(true);
            // queste inizializzazioni sono necessarie una prima volta
            variablePanel.setVflex("true");
        }
        // e questa a tutte le attivazioni
        variablePanel.invalidate();
    }

    /**
     * Same as activateVariableSelector, for the virtual variable panel.
     */
    private void activateVirtualVariableSelector() {
        if (!virtualVariablePanel.isVisible()) {
            emptyMessageGrid.setVisible(false);
            variablePanel.setVisible(false);
            virtualVariablePanel.setVisible(true);
            // queste inizializzazioni sono necessarie una prima volta
            virtualVariablePanel.setVflex("true");
        }
        // e questa a tutte le attivazioni
        virtualVariablePanel.invalidate();
    }
    
    /**
     * Max is checked first. Example with min 1 and max 3: four selections show the max message,
     * zero show the min message, and either way the method returns false.
     */
    private boolean checkSelectionCountLimits() {
        final int selectionCount = currentlySelectedVariables.size();
        if (selectionCount > maxSelectionCount){
            logger.debug("Selezionate troppe variabili: count={}, max={}", selectionCount, maxSelectionCount);
            MessageBoxUtil.showInfo("varselector.limit.max", new Object[]{selectionCount, maxSelectionCount});
            return false;
        }
        if (selectionCount < minSelectionCount){
            logger.debug("Selezionate troppo poche variabili: count={}, min={}", selectionCount, minSelectionCount);
            MessageBoxUtil.showInfo("varselector.limit.min", new Object[]{selectionCount, minSelectionCount});
            return false;
        }
        return true;
    }

    /**
     * Builds a new model on each call from the current device, block, filters and both sets, and
     * loads values before setModel so the first render already shows them.
     */
    protected void updateGridModel() {
        logger.debug("Aggiornamento model grid variabili");
        varSelectorModel = getVarSelectorModel();
        varSelectorModel.updateValues();
        varSelectorGrid.setModel(varSelectorModel);
    }
    
    /**
     * Overridable hook that builds the model; the trailing argument is passed as null.
     */
    protected VariableSelectorModel getVarSelectorModel() {
        return ModelBuilder.createVariableSelectorModel(
                this.selectedDeviceId,
                this.selectedBlockName,
                this.variableFilters,
                this.currentlySelectedVariables,
                this.originallySelectedVariables,
                null);
    }

    /**
     * Virtual counterpart of updateGridModel, with no device or block argument.
     */
    protected void updateVirtualGridModel() {
        logger.debug("Aggiornamento model grid variabili virtuali");
        vvarSelectorModel = getVVarSelectorModel();
        vvarSelectorModel.updateValues();
        vvarSelectorGrid.setModel(vvarSelectorModel);
    }
    
    protected VirtualVariableSelectorModel getVVarSelectorModel() {
        return ModelBuilder.createVirtualVariableSelectorModel(
                this.variableFilters,
                this.currentlySelectedVariables,
                this.originallySelectedVariables,
                null);
    }

    /**
     * Any typing in the name box enables save.
     */
    @ZkEvents(events = {@ZkEvent(id = "txtVarName", event = "onChanging"), @ZkEvent(id = "txtVarName", event = "onChange")})
    public void onNameModify(Event event) {
        setDirty();
    }

    /**
     * Fired by the save button or by the window's onOK; the checks run as name, circular
     * reference, count limits, and each failure shows a message and leaves the popup open.
     */
    @ZkEvents(events = {@ZkEvent(id = "saveButton"), @ZkEvent(event = "onOK")})
    public void onSave() {
        logger.debug("onSave");
        Map<String, Object> returnParams = new HashMap<>();
        // Controllo stringa inserita dall'utente se editName e' true
        if (editName) {
            // The text is cleaned before the blank and uniqueness checks, so the returned name is
            // the cleaned one.
            String name = XvvarUtils.clean(txtVarName.getText());
            
            if (XvvarUtils.isBlank(name)) {
                // Controllo che il nome inserito non sia vuoto
                MessageBoxUtil.showError("config.xvvar.popup.errMsg.noName");
                return;
            } else if (!name.equals(originalName) && XvvarUtils.isUsed(name)) {
                // Controllo che il nome inserito non sia ancora utilizzato (a meno che non sia quello originale)
                MessageBoxUtil.showError("config.xvvar.popup.errMsg.existingName");
                return;
            }

            // Returned only when the name editor is shown.
            returnParams.put(VariableSelectorPopupConstants.RESULT_VAR_NAME, name);
        }
        
        if (globalId != null) {
            // A non-null result holds the ids that would form a cycle back to globalId; globalId
            // is removed so the message lists only the other variables, one label per line.
            Collection<String> loop = XvvarUtils.getCircularLoopIfAny(globalId, currentlySelectedVariables);
            if (loop != null) {
                loop.remove(globalId);
                MessageBoxUtil.showError("config.xvvar.popup.circularLoop", 
                        new Object[]{StringUtils.join(VirtualVariableUtils.getLabels(loop), "\n")}
                );
                return;
            }
        }

        // Runs after the name and loop checks, so those errors are reported first.
        if (!checkSelectionCountLimits()) {
            return;
        }
        
        // OK e' stato premuto e non ci sono anomalie nei dati immessi
        returnParams.put(VariableSelectorPopupConstants.RESULT_SELECTED_VARS, currentlySelectedVariables);
        
        // Lets subclasses add entries before the map reaches the invoker; the map holds the
        // controller's own selection set, not a copy.
        addOtherReturnParamsIntoPopupCloseNotifier(returnParams);
        
        // Notifies the invoker before detach closes the popup.
        popupCloseNotifier.onOkPressed(returnParams);
        self.detach();
    }
    
    /**
     * Empty here; a hook for subclasses.
     */
    protected void addOtherReturnParamsIntoPopupCloseNotifier(Map<String, Object> returnParams) {      
    }

    @ZkEvents(events = {@ZkEvent(id = "cancelButton"), @ZkEvent(event = "onCancel")})
    public void onCancel() {
        logger.debug("onCancel");
        // esegue la cancel
        popupCloseNotifier.onCancelPressed();
        self.detach();
    }

    private void setDirty() {
        if (dirty) {
            return;
        }
        dirty = true;
        saveButton.setDisabled(false);
    }

    /**
     * Acts only when autoFilter is on and nothing is selected; it drops every filter of the two
     * auto-filter classes, including any of those classes passed in FILTER_LIST, then rebuilds
     * both models, the hidden one included.
     */
    private void removeAutoFilters() {
        if (autoFilter && currentlySelectedVariables.isEmpty()) {
            logger.debug("Nessuna variabile selezionata, rimuovo il filtro del model");
            for (Iterator<VariableFilter> it = variableFilters.iterator(); it.hasNext();) {
                VariableFilter filter = it.next();
                if (filter instanceof EngUnitDataFilter || filter instanceof ReturnDataTypeFilter) {
                    it.remove();
                }
            }
            // ricostruisce i model senza i filtri automatici
            updateGridModel();
            updateVirtualGridModel();
        }
    }
}

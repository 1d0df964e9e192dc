package com.dranomex.weblogger.web.client.controller.config.varrightsselector;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xmod.FileFolder;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.api.XmodFolderUtils;
import com.dranomex.weblogger.web.client.controller.config.general.restapi.RestUser;
import com.dranomex.weblogger.web.client.controller.config.vars.editor.DeviceCaptionBar;
import com.dranomex.weblogger.web.client.controller.config.varselector.VariableSelectorPopupRenderer;
import com.dranomex.weblogger.web.client.controller.config.varselector.VirtualVariableSelectorPopupRenderer;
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
import com.dranomex.weblogger.xml.xcfg.XcfgService;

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
import org.zkoss.zul.Include;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Timer;
import org.zkoss.zul.Window;

/**
 * Controller della finestra popup per la configurazione dei diritti sui part
 * program dei device.
 */
@Controller
@ZkController(name = "partProgramsSelectorPopupCtl")
public class PartProgramsSelectorPopupController extends DLComposer {

	private static final Logger logger = LoggerFactory
			.getLogger(PartProgramsSelectorPopupController.class);

	@ZkComponent
	protected Label lblTitle;

	@ZkComponent
	private DeviceTreeComponent deviceTree;

	@ZkComponent
	private Grid emptyMessageGrid;

	@ZkComponent
	protected Button saveButton;

	@ZkComponent
	protected Button cancelButton;

	@ZkComponent
	private Window partprogramsSelectorWindow;

	@Autowired
	private TimerUtil timerUtil;

	@ZkComponent
	private Timer reloadDataTimer;

	@ZkComponent
	private Component workspace;

	@ZkComponent
	private Textbox txtVarName;

	@ZkComponent
	private Component varNameEditor;

	private boolean editName = false;

	private String globalId;

	// L'ID del device attualmente in selezione
	protected int selectedDeviceId = -1;

	protected String selectedBlockName;

	// La lista delle variabili attualmente selezionate, utilizzare cloni!
	protected final Set<String> currentlySelectedVariables = new HashSet<String>();

	// La lista delle variabili iniziali (quando si apre il selettore),
	// utilizzare cloni!
	protected final Set<String> originallySelectedVariables = new HashSet<String>();

	// Il nome originale della variabile virtuale prima di iniziare a modificarlo
	private String originalName;

	// Comodo per la gestione del titolo della griglia
	private DeviceCaptionBar deviceCaptionBar;
	private Component comp = null;

	@ZkComponent
	private Include panelpprograms;

	@ZkComponent
	private Label lblDetailTitleName;

	@ZkComponent
	private Label lblDetailTitleDevice;

	@ZkComponent
	private Label lblDetailTitleModel;

	@ZkComponent
	private Label lblDetailTitleStatus;

	@ZkComponent
	private Label lblDetailTitleTime;

	@ZkComponent
	private Label lblDetailTitleLastValidTime;

	// Limiti inferiori e superiori sull'utilizzo del selettore
	private int maxSelectionCount = Integer.MAX_VALUE;
	private int minSelectionCount = 0;

	// Uno sporco marcatore per i cambiamenti effettuati
	private boolean dirty;

	// Abilita l'autofilter (opzione settata esternamente)
	private boolean autoFilter;

	// Notificatore della chiusura del popup, passato come parametro
	protected PopupCloseNotifier popupCloseNotifier;

	// I filtri che mostrano le variabili disponibili per il binder
	protected final List<VariableFilter> variableFilters = new ArrayList<VariableFilter>();
	private AuthorizationSet authorizationSet;
	private RestUser user;
	private AuthorizationSet clone;

	// Il renderer per la gestione degli eventi
	private final VariableSelectorPopupRenderer varRenderer = new VariableSelectorPopupRenderer() {

		@Override
		public void selected(final VariableSelectorRow rowData) {
			logger.debug("{} variabile {}",
					(rowData.isSelected() ? "Selezionata" : "Deselezionata"),
					rowData.getGlobalId());
			// The contains check keeps a row that is already selected from being added to the tree
			// again. It also stops the filters from being reapplied. Unlike the virtual renderer,
			// no grid refresh follows the filter change here.
			if (rowData.isSelected()
					&& !currentlySelectedVariables.contains(rowData
							.getGlobalId())) {
				currentlySelectedVariables.add(rowData.getGlobalId());
				deviceTree.addVariable(rowData.getGlobalId());
				// Se è abilitato l'autofiltro ed è la prima variabile da aggiungere, si applica il filtro all'autofilter.
				if (autoFilter && currentlySelectedVariables.size() == 1) {
					logger.debug(
							"Unica variabile al momento selezionata, aggiorno il model filtrando per unità di misura ({}) e tipo di ritorno {}",
							rowData.getEngUnit(), rowData.getReturnDataType());
					variableFilters
							.add(new EngUnitDataFilter(rowData.getEngUnit()));
					variableFilters.add(new ReturnDataTypeFilter(rowData
							.getReturnDataType()));
				}
			} else if (!rowData.isSelected()) {
				currentlySelectedVariables.remove(rowData.getGlobalId());
				deviceTree.removeVariable(rowData.getGlobalId());
				removeAutoFilters();
			}
			setDirty();
		}
	};

	private final VirtualVariableSelectorPopupRenderer vvarRenderer = new VirtualVariableSelectorPopupRenderer() {

		@Override
		public void selected(final VirtualVariableSelectorRow rowData) {
			logger.debug("{} variabile {}",
					(rowData.isSelected() ? "Selezionata" : "Deselezionata"),
					rowData.getGlobalId());
			// The contains check keeps a row that is already selected from being added to the tree
			// again. It also stops the filters from being reapplied.
			if (rowData.isSelected()
					&& !currentlySelectedVariables.contains(rowData
							.getGlobalId())) {
				currentlySelectedVariables.add(rowData.getGlobalId());
				deviceTree.addVariable(rowData.getGlobalId());
				// Se è abilitato l'autofiltro ed è la prima variabile da aggiungere, si applica il filtro all'autofilter.
				if (autoFilter && currentlySelectedVariables.size() == 1) {
					logger.debug(
							"Unica variabile al momento selezionata, aggiorno il model filtrando per unità di misura ({}) e tipo di ritorno {}",
							rowData.getEngUnit(), rowData.getReturnDataType());
					variableFilters
							.add(new EngUnitDataFilter(rowData.getEngUnit()));
					variableFilters.add(new ReturnDataTypeFilter(rowData
							.getReturnDataType()));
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

	// Listener dell'evento utilizzato dal timer per far aggiornare l'albero dei device
	private final EventListener reloadDataTimerListener = new EventListener() {

		/**
		 * Evento scaturito dal timer. Utilizzato per aggiornare l'albero.
		 */
		@Override
		public void onEvent(Event evt) throws Exception {
			logger.debug("Ricevuto evento aggiornamento da timer");
			deviceTree.update();
		}
	};

	// Listener dell'evento utilizzato nel caso in cui l'utente rimuova una variabile dall'albero
	private final EventListener deviceTreeRemoveVariableListener = new EventListener() {

		/**
		 * Evento scaturito dall'albero dei device nel caso in cui l'utente
		 * rimuova una variabile.
		 */
		@Override
		public void onEvent(Event event) throws Exception {
			final DeviceTreeRemoveVariableEvent removeEvent = ((DeviceTreeRemoveVariableEvent) event);
			final String globalId = removeEvent.getGlobalId();
			logger.debug("Rimozione variabile {} dall'albero", globalId);
			// Only the local set, the auto filters and the dirty flag are updated. No
			// deviceTree.removeVariable call is made here, unlike the renderers.
			currentlySelectedVariables.remove(globalId);
			removeAutoFilters();
			setDirty();
		}
	};

	/**
	 * Inizializza il controllo con l'arrivo di parametri.
	 */
	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		super.doAfterCompose(comp);
		logger.debug("doAfterCompose");
		// Leggo i parametri e sistemo i contenuti della finestra
		final Map args = Executions.getCurrent().getArg();
		// Recupero il popup manager che chiama
		popupCloseNotifier = (PopupCloseNotifier) args
				.get("popupCloseNotifier");
		
		authorizationSet = (AuthorizationSet) args
				.get("authorizationSet");
		
		user = (RestUser) args
				.get("serviceRestApi");
		
		// The copy is made before anything else reads the set. The included rights pages and
		// onSave only ever receive this copy, so onCancel leaves the caller's AuthorizationSet
		// unchanged.
		clone = cloneAuthorizationSet(authorizationSet);

		// Imposto titolo e descrizione della finestra
		partprogramsSelectorWindow.setTitle((String) args.get("title"));
		lblTitle.setValue((String) args.get("description"));
		// Parametro opzionale
		if (args.containsKey("hideVirtualVariables")) {
			deviceTree.setHideVirtualVariables((Boolean) args
					.get("hideVirtualVariables"));
		}
		// Aggiungo i filtri passati come parametro (singolo filtro o lista)
		if (args.containsKey("filters")) {
			final Object filters = args.get("filters");
			// Filtri multipli
			if (filters instanceof List) {
				// "filters" may hold one VariableFilter or a List of them. Each element is cast,
				// so any other type fails here.
				for (final Object filter : (List) filters) {
					variableFilters.add((VariableFilter) filter);
				}
			} else {
				variableFilters.add((VariableFilter) filters);
			}
		}

		// Controlla se va editato il nome o meno
		this.globalId = (String) args.get("varGlobalId");
		// A missing or null argument counts as false, so the name editor stays hidden.
		editName = Boolean.TRUE.equals(args.get("varNameEditorVisible"));
		if (editName) {
			if (args.containsKey("varDescription")) {
				// An explicit description wins over the label derived from the global id. A blank
				// id leaves originalName null, and the textbox then shows an empty string.
				originalName = (String) args.get("varDescription");
			} else {
				originalName = StringUtils.isBlank(globalId) ? null
						: VirtualVariableUtils.getLabel(globalId);
			}
			txtVarName.setText(originalName == null ? "" : originalName);
		}
		varNameEditor.setVisible(editName);

		deviceTree.addEventListener("onDeviceTreeRemoveVariable",
				deviceTreeRemoveVariableListener);

		// Aggiungo le variabili già selezionate
		final Collection argSelectedVariables = (Collection) args
				.get("selectedVariables");
		// A missing "selectedVariables" argument leaves both sets empty. The current set starts as
		// a copy of the original, so the two can later be compared.
		if (argSelectedVariables != null) {
			originallySelectedVariables.addAll(argSelectedVariables);
		}
		currentlySelectedVariables.addAll(originallySelectedVariables);
		logger.debug(
				"La variabile virtuale ha {} variabili già referenziate",
				currentlySelectedVariables.size());
		for (final String globalId : currentlySelectedVariables) {
			deviceTree.addVariable(globalId);
		}
		// Limiti sul numero di variabili selezionabili

		if (args.containsKey("maxSelectionCount")) {
			maxSelectionCount = (Integer) args.get("maxSelectionCount");
		}
		if (args.containsKey("minSelectionCount")) {
			minSelectionCount = (Integer) args.get("minSelectionCount");
		}
		// L'opzione dell'autofiltro prende in considerazione la prima variabile preselezionata
		if (args.containsKey("autoFilter")) {
			autoFilter = (Boolean) args.get("autoFilter");
			if (autoFilter && !currentlySelectedVariables.isEmpty()) {
				// The "first" preselected variable comes from a HashSet iterator, whose order is
				// not defined. When several variables are preselected, which one drives the unit
				// and return-type filters is arbitrary.
				final String firstGlobalId = currentlySelectedVariables
						.iterator().next();
				variableFilters.add(new EngUnitDataFilter(VariableUtil
						.getEngUnit(firstGlobalId)));
				variableFilters.add(new ReturnDataTypeFilter(VariableUtil
						.getReturnDataType(firstGlobalId)));
			}
		}

		// Setto il messaggio nel caso in cui il tree sia vuoto o serva che l'utente scelga un device
		emptyMessageGrid
				.setEmptyMessage(Labels
						.getLabel(deviceTree.isEmpty() ? "config.xvvar.blank.emptyMessage"
								: "config.xvvar.blank.selectMessage"));
		// Avvio il timer di aggiornamento dell'albero
		timerUtil.initTimer(reloadDataTimer);
		reloadDataTimer.addEventListener("onTimer",
				reloadDataTimerListener);
		// comp is stored last. It is used only later, from the selection handler through
		// ppRightsManager.
		this.comp = comp;
	}
	
	/**
	 * Returns null for a null set. Otherwise it builds a new set whose lists are new, but the
	 * elements are the same objects as in the source. Adding or removing entries on the copy
	 * leaves the caller's lists alone, while changing a shared element shows through both sets.
	 */
	protected AuthorizationSet cloneAuthorizationSet(AuthorizationSet set){
		if(set != null){
			AuthorizationSet clone = new AuthorizationSet();
			clone.setAuthorizationSetId(set.getAuthorizationSetId());
			clone.setServiceType(set.getServiceType());
			clone.getReadablesList().addAll(set.getReadablesList());
			clone.getWritablesList().addAll(set.getWritablesList());
			clone.getAlarmablesList().addAll(set.getAlarmablesList());
			clone.getCustomAlarmsList().addAll(set.getCustomAlarmsList());
			clone.getEventsList().addAll(set.getEventsList());
			
			clone.getCustomStudiesActualValueEnabledList().addAll(set.getCustomStudiesActualValueEnabledList());
			clone.getCustomStudiesMinValueEnabledList().addAll(set.getCustomStudiesMinValueEnabledList());
			clone.getCustomStudiesMaxValueEnabledList().addAll(set.getCustomStudiesMaxValueEnabledList());
			clone.getCustomStudiesAverageValueEnabledList().addAll(set.getCustomStudiesAverageValueEnabledList());
			clone.getCustomStudiesStdDevValueEnabledList().addAll(set.getCustomStudiesStdDevValueEnabledList());
			
			clone.getReadablesPprogramsList().addAll(set.getReadablesPprogramsList());
			clone.getWritablesPprogramsList().addAll(set.getWritablesPprogramsList());
			return clone;
		}
		return null;
	}

	/**
	 * Evento scaturito dall'albero dei device nel caso in cui l'utente abbia
	 * selezionato un device
	 */
	@ZkEvent(id = "deviceTree", event = "onDeviceTreeDeviceSelect")
	public void onDeviceTreeSelectEvent(final DeviceTreeSelectionEvent event) {
		logger.debug("Ricevuto evento di selezione dal tree: {}", event.getSelectionType().name());
		// La stessa operazione di aggiornamento della lista è effettuata nel
		// caso in cui si selezioni un device o un blocco
		switch (event.getSelectionType()) {
		// A virtual variable category, a device and a block all reload the page the same way.
		// Other selection types are ignored.
		case VIRTUAL_VAR_CATEGORY:
		case DEVICE:
		case BLOCK:
			// Recupero le informazioni sul nuovo device selezionato
			selectedDeviceId = event.getDeviceId();
			selectedBlockName = event.getBlockName();
			// Aggiorna il model di riferimento della griglia
			logger.debug("Selezione del device {} da parte dell'utente",
					selectedDeviceId);
			updateGridModel(selectedDeviceId);
			// Aggiorna l'albero nel caso in cui si abbia cambiato filtro
			deviceTree.update();
			break;
		default:
			break;
		}
	}

	/**
	 * Controlla se il numero di variabili selezionate è compreso nei limiti
	 * impostati.
	 */
	private boolean checkSelectionCountLimits() {
		final int selectionCount = currentlySelectedVariables.size();

		// Non devo aver più di maxSelectionCount valori
		if (selectionCount > maxSelectionCount) {
			logger.debug(
					"Selezionate troppe variabili: count={}, max={}",
					selectionCount, maxSelectionCount);
			MessageBoxUtil.showInfo("varselector.limit.max",
					new Object[] { selectionCount, maxSelectionCount });
			return false;
		}

		// Non devo aver meno di minSelectionCount valori
		if (selectionCount < minSelectionCount) {
			logger.debug(
					"Selezionate troppo poche variabili: count={}, min={}",
					selectionCount, minSelectionCount);
			MessageBoxUtil.showInfo("varselector.limit.min",
					new Object[] { selectionCount, minSelectionCount });
			return false;
		}

		return true;
	}

	/**
	 * Carica, per il device selezionato, la pagina di configurazione dei
	 * diritti sui part program in base al gestore o al protocollo del device.
	 */
	protected void updateGridModel(int selectedDeviceId) {
		logger.debug("Aggiornamento model grid variabili");
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		List<Device> deviceList = xcfgService.getDevices();
		for (Device dev : deviceList) {
			// This runs for every device in the list, not only the selected one. Only the device
			// whose id equals selectedDeviceId changes the page. With the initial id of -1 and no
			// device having that id, nothing loads.
			List<FileFolder> filesFolders = XmodFolderUtils.getFilesFolders(xcfgService.getDeviceXmodKey(dev.getDeviceId()));
			String protocol = dev.getProtocol();
			if (dev.getDeviceId() == selectedDeviceId) {
				// The device's own part program manager type is used only when the manager, its
				// type and the port are all present. Otherwise the device protocol is used as the
				// page key, and only when a port exists. With no port the error is shown and
				// nothing loads.
				if(dev.getPartProgramManager() == null || dev.getPartProgramManager().getType() == null || dev.getPortId() == null){
					if (dev.getPortId() != null) {
						// OPC and ISAC devices can use the protocol as the key only when the
						// device has at least one file folder. With none, the error is shown and
						// the device is skipped. Other protocols go straight to ppRightsManager.
						if (((protocol.equalsIgnoreCase("opc") || protocol.equalsIgnoreCase("isac")) && filesFolders != null && filesFolders.size() > 0)) {
							
						} else if (protocol.equalsIgnoreCase("opc") || protocol.equalsIgnoreCase("isac")) {
							// Device OPC/ISAC senza cartelle di part program
							MessageBoxUtil.showError("cloud.service.error.ppmanager");
							continue;							
						}
						boolean result = ppRightsManager(dev, comp, protocol);
						if (result) {
							deviceCaptionBar = new DeviceCaptionBar(lblDetailTitleName, lblDetailTitleDevice,
									lblDetailTitleModel, lblDetailTitleTime, lblDetailTitleLastValidTime,
									lblDetailTitleStatus);
							deviceCaptionBar.update(null, selectedDeviceId);
						}
					}else{
						MessageBoxUtil.showError("cloud.service.error.ppmanager");						
					}
				}else{
					// The manager type is lowercased here to match the lowercase case labels in
					// ppRightsManager. The protocol in the other branch is passed as it stands.
					boolean result = ppRightsManager(dev, comp, dev.getPartProgramManager().getType().toLowerCase());
					if (result) {
						deviceCaptionBar = new DeviceCaptionBar(lblDetailTitleName, lblDetailTitleDevice,
								lblDetailTitleModel, lblDetailTitleTime, lblDetailTitleLastValidTime,
								lblDetailTitleStatus);
						deviceCaptionBar.update(null, selectedDeviceId);
					}
				}
			}
		}
	}

	/**
	 * Ritorna il model per la griglia. Lascio alle classi di terzi di
	 * sovraccaricarla se serve fare modifiche al model prima di passarlo al
	 * renderer.
	 */
	protected VariableSelectorModel getVarSelectorModel() {
		// The last argument is passed as null. Subclasses may override this to adjust the model
		// before it reaches the renderer.
		return ModelBuilder.createVariableSelectorModel(selectedDeviceId,
				selectedBlockName, variableFilters, currentlySelectedVariables,
				originallySelectedVariables, null);
	}

	/**
	 * This only logs. It is protected so a subclass can override it to rebuild the virtual grid
	 * when the filters change.
	 */
	protected void updateVirtualGridModel() {
		logger.debug("Aggiornamento model grid variabili virtuali");
	}

	/**
	 * Ritorna il model per la griglia. Lascio alle classi di terzi di
	 * sovraccaricarla se serve fare modifiche al model prima di passarlo al
	 * renderer.
	 */
	protected VirtualVariableSelectorModel getVVarSelectorModel() {
		return ModelBuilder.createVirtualVariableSelectorModel(variableFilters,
				currentlySelectedVariables, originallySelectedVariables,
				null);
	}

	/**
	 * Ridefinizione del nome
	 */
	@ZkEvents(events = { @ZkEvent(id = "txtVarName", event = "onChanging"),
			@ZkEvent(id = "txtVarName", event = "onChange") })
	public void onNameModify(final Event event) {
		setDirty();
	}

	/**
	 * Gestisce l'evento scaturito dalla pressione del pulsante "Ok".
	 */
	@ZkEvents(events = { @ZkEvent(id = "saveButton"), @ZkEvent(event = "onOK") })
	public void onSave() {
		logger.debug("onSave");
		// Costruisco i parametri di ritorno della finestra popup
		final Map<String, Object> returnParams = new HashMap<String, Object>();
		// Aggiungo il nome
		if (editName) {
			final String name = XvvarUtils.clean(txtVarName.getText());
			if (XvvarUtils.isBlank(name)) {
				MessageBoxUtil.showError("config.xvvar.popup.errMsg.noName");
				return;
			}
			// Keeping the original name is allowed. Only a changed name is checked against the
			// names already in use.
			if (!name.equals(originalName) && XvvarUtils.isUsed(name)) {
				MessageBoxUtil
						.showError("config.xvvar.popup.errMsg.existingName");
				return;
			}
			returnParams.put("resultVarName", name);
		}
		// Se necessario controllo circular loop
		if (globalId != null) {
			final Collection<String> loop = XvvarUtils.getCircularLoopIfAny(
					globalId, currentlySelectedVariables);
			if (loop != null) {
				// Elimino l'elemento corrente dalla lista
				loop.remove(globalId);
				MessageBoxUtil
						.showError(
								"config.xvvar.popup.circularLoop",
								new Object[] { StringUtils.join(
										VirtualVariableUtils.getLabels(loop),
										"\n") });
				return;
			}
		}
		// Controllo che i limiti sul bind delle variabili siano rispettati
		if (!checkSelectionCountLimits()) {
			return;
		}
		// Success!
		returnParams.put("authorizationSet",
				clone);
		// Viene passato il riferimento alla lista, non una copia
		returnParams.put("resultSelectedVariables",
				currentlySelectedVariables);
		// In caso di dati ancora da processare...
		addOtherReturnParamsIntoPopupCloseNotifier(returnParams);
		// Notifica la conferma al chiamante
		popupCloseNotifier.onOkPressed(returnParams);
		// Chiudo la finestra
		self.detach();
	}

	/**
	 * Gestisce l'evento scaturito dalla pressione del pulsante "Annulla".
	 */
	@ZkEvents(events = { @ZkEvent(id = "cancelButton"), @ZkEvent(event = "onCancel") })
	public void onCancel() {
		logger.debug("onCancel");
		// Notifica l'annullamento al chiamante
		popupCloseNotifier.onCancelPressed();
		// Chiudo la finestra
		self.detach();
	}
	
	/**
	 * This is empty here. Subclasses can add entries to the map before it goes to onOkPressed.
	 */
	protected void addOtherReturnParamsIntoPopupCloseNotifier(
			final Map<String, Object> returnParams) {
		// Per sovrapposizione da parte degli eredi

	}

	/**
	 * Marca la presenza di modifiche e abilita il pulsante di salvataggio
	 */
	private void setDirty() {
		// Only the first change enables the save button. Later calls return at once, and nothing
		// here disables it again.
		if (dirty) {
			return;
		}
		dirty = true;
		saveButton.setDisabled(false);
	}

	/**
	 * Rimuove l'autofiltro nel caso in cui sia stato impostato, ma non ci sia alcuna variabile attualmente selezionata
	 */
	private void removeAutoFilters() {
		// This does nothing while at least one variable is still selected or autoFilter is off. It
		// removes every EngUnitDataFilter and ReturnDataTypeFilter in the list, including any
		// passed in through the "filters" argument.
		if (autoFilter && currentlySelectedVariables.isEmpty()) {
			logger.debug("Nessuna variabile selezionata, rimuovo il filtro del model");
			// Rimuovo i filtri automatici (EngUnitDataFilter e ReturnDataTypeFilter)
			final Iterator<VariableFilter> it = variableFilters.iterator();
			while (it.hasNext()) {
				final VariableFilter filter = it.next();
				if (filter instanceof EngUnitDataFilter
						|| filter instanceof ReturnDataTypeFilter) {
					it.remove();
				}
			}
			// Aggiorna il tutto
			updateVirtualGridModel();
		}
	}
	
	public boolean ppRightsManager(Device dev, Component comp, String partProgramManagerType){
		// Carica la pagina di configurazione dei diritti in base al tipo di gestore
		switch (partProgramManagerType) {
		case "focas":
			// The attributes are set before setSrc so they are already on the Include when the
			// page is loaded. The page gets the device, the cloned set and the save button.
			panelpprograms.setAttribute("focasPartProgramConfig", dev);
			panelpprograms.setAttribute("authorizationSet", clone);
			panelpprograms.setAttribute("SAVE_BUTTON", saveButton);
			panelpprograms.setSrc("/custompages/focasrightsPartProgramsConfig.zul");
			break;
		case "fanuc":
			panelpprograms.setAttribute("fanucPartProgramConfig", dev);
			panelpprograms.setAttribute("authorizationSet", clone);
			panelpprograms.setAttribute("SAVE_BUTTON", saveButton);
			panelpprograms.setSrc("/custompages/fanucrightsPartProgramsConfig.zul");
			break;
		case "heidenhain":
			panelpprograms.setAttribute("heidenhainPartProgramConfig", dev);
			panelpprograms.setAttribute("authorizationSet", clone);
			panelpprograms.setAttribute("SAVE_BUTTON", saveButton);
			panelpprograms.setSrc("/custompages/heindenahainrightsPartProgramsConfig.zul");
			break;
		case "heidenhaindnc":
			panelpprograms.setAttribute("heidenhaindncPartProgramConfig", dev);
			panelpprograms.setAttribute("authorizationSet", clone);
			panelpprograms.setAttribute("SAVE_BUTTON", saveButton);
			panelpprograms.setSrc("/custompages/heindenahaindncrightsPartProgramsConfig.zul");
			break;
		case "siemens":
		case "siemens_micro":
			panelpprograms.setAttribute("siemensPartProgramConfig", dev);
			panelpprograms.setAttribute("authorizationSet", clone);
			panelpprograms.setAttribute("SAVE_BUTTON", saveButton);
			panelpprograms.setSrc("/custompages/siemensrightsPartProgramsConfig.zul");
			break;
		case "meldas":
			panelpprograms.setAttribute("meldasPartProgramConfig", dev);
			panelpprograms.setAttribute("authorizationSet", clone);
			panelpprograms.setAttribute("SAVE_BUTTON", saveButton);
			panelpprograms.setSrc("/custompages/meldasrightsPartProgramsConfig.zul");
			break;
		case "netfolder":
			panelpprograms.setAttribute("netfolderPartProgramConfig", dev);
			panelpprograms.setAttribute("authorizationSet", clone);
			panelpprograms.setAttribute("SAVE_BUTTON", saveButton);
			panelpprograms.setSrc("/custompages/netfolderrightsPartProgramsConfig.zul");
			break;
		case "mitsubishidnc":
			panelpprograms.setAttribute("mitsubishidncPartProgramConfig", dev);
			panelpprograms.setAttribute("authorizationSet", clone);
			panelpprograms.setAttribute("SAVE_BUTTON", saveButton);
			panelpprograms.setSrc("/custompages/mitsubishidncrightsPartProgramsConfig.zul");
			break;
		case "isac":
			panelpprograms.setAttribute("isacPartProgramConfig", dev);
			panelpprograms.setAttribute("authorizationSet", clone);
			panelpprograms.setAttribute("SAVE_BUTTON", saveButton);
			panelpprograms.setSrc("/custompages/isacrightsPartProgramsConfig.zul");
			break;
		case "opc":
			panelpprograms.setAttribute("opcuaPartProgramConfig", dev);
			panelpprograms.setAttribute("authorizationSet", clone);
			panelpprograms.setAttribute("SAVE_BUTTON", saveButton);
			panelpprograms.setSrc("/custompages/opcuarightsPartProgramsConfig.zul");
			break;
		case "sftp":
			panelpprograms.setAttribute("sftpPartProgramConfig", dev);
			panelpprograms.setAttribute("authorizationSet", clone);
			panelpprograms.setAttribute("SAVE_BUTTON", saveButton);
			panelpprograms.setSrc("/custompages/sftprightsPartProgramsConfig.zul");
			break;
		case "ftp":
			panelpprograms.setAttribute("ftpPartProgramConfig", dev);
			panelpprograms.setAttribute("authorizationSet", clone);
			panelpprograms.setAttribute("SAVE_BUTTON", saveButton);
			panelpprograms.setSrc("/custompages/ftprightsPartProgramsConfig.zul");
			break;
		case "irc5":
			panelpprograms.setAttribute("irc5PartProgramConfig", dev);
			panelpprograms.setAttribute("authorizationSet", clone);
			panelpprograms.setAttribute("SAVE_BUTTON", saveButton);
			panelpprograms.setSrc("/custompages/irc5rightsPartProgramsConfig.zul");
			break;
		default:
			MessageBoxUtil.showError("cloud.service.error.ppmanager");
			return false;
		}
		return true;
	}
}

/*
 * Drives the devices page: a device tree beside a single include-based workspace that swaps
 * between blank, variable selector, virtual variable selector, chart and stat pages. The
 * controller keeps the selected device id, a virtual-category flag and two sets of selected global
 * ids. The selector listeners and the tree's remove event keep those sets, the tree and the open
 * selector page in step, and each change ends in updateButtons. Pages are driven by sending ZK
 * events to the root component found inside the include. A timer periodically re-sends the
 * selections to the open selector and refreshes the tree.
 */
package com.dranomex.weblogger.web.client.controller.devices;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.xmod.Device;
import com.dranomex.weblogger.web.client.controller.devices.chart.AddVariableEvent;
import com.dranomex.weblogger.web.client.controller.devices.chart.RemoveVariableEvent;
import com.dranomex.weblogger.web.client.controller.devices.varselector.CheckVariableEvent;
import com.dranomex.weblogger.web.client.controller.devices.varselector.CheckedVariableEvent;
import com.dranomex.weblogger.web.client.controller.devices.varselector.DeviceVariableData;
import com.dranomex.weblogger.web.client.controller.devices.varselector.IVariableSelectionListener;
import com.dranomex.weblogger.web.client.controller.devices.varselector.UpdateVariableSelectorEvent;
import com.dranomex.weblogger.web.client.controller.devices.varselector.VariableSelectorController;
import com.dranomex.weblogger.web.client.controller.devices.virtualvarselector.CheckVirtualVarEvent;
import com.dranomex.weblogger.web.client.controller.devices.virtualvarselector.CheckedVirtualVarEvent;
import com.dranomex.weblogger.web.client.controller.devices.virtualvarselector.IVirtualVarSelectionListener;
import com.dranomex.weblogger.web.client.controller.devices.virtualvarselector.UpdateXvvarSelectorEvent;
import com.dranomex.weblogger.web.client.controller.devices.virtualvarselector.VirtualVarData;
import com.dranomex.weblogger.web.client.controller.devices.virtualvarselector.VirtualVarSelectorController;
import com.dranomex.weblogger.web.client.macro.devicetree.DeviceTreeComponent;
import com.dranomex.weblogger.web.client.macro.devicetree.event.DeviceTreeRemoveVariableEvent;
import com.dranomex.weblogger.web.client.macro.devicetree.event.DeviceTreeSelectionEvent;
import com.dranomex.weblogger.web.client.ui.TimerUtil;
import com.dranomex.weblogger.web.client.util.license.LicenseValidations;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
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
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Include;
import org.zkoss.zul.Timer;
import org.zkoss.zul.Toolbarbutton;
import org.zkoss.zul.Window;

@Controller
@ZkController(name = "devicesCtl")
public class DevicesController extends DLComposer {

	// Valore della serializzazione
	private static final long						serialVersionUID	= 504370061502318609L;
	// Logger di classe
	private static final Logger						logger				= LoggerFactory.getLogger(DevicesController.class);
	// Spring
	@Autowired
	private TimerUtil								timerUtil;
	/**
	 * A non-blank validation message makes doAfterCompose open the license page as a modal popup.
	 */
	@Autowired
	private LicenseValidations						licenseValidations;
	// Timers
	@ZkComponent
	private Timer									reloadDataTimer;
	// Alberatura dei devices
	@ZkComponent
	private DeviceTreeComponent						deviceTree;
	// Workspace dove caricare le pagine
	@ZkComponent
	private Include									workspaceInclude;
	// Pulsanti
	@ZkComponent
	private Toolbarbutton							selectVar;
	@ZkComponent
	private Toolbarbutton							graphVar;
	@ZkComponent
	private Toolbarbutton							statBlock;
	/**
	 * Null until doAfterCompose, where an anonymous subclass is created whose activate also calls
	 * updateButtons, so each page switch refreshes the toolbar.
	 */
	private Workspace								workspace;
	// Indice del device selezionato o -1 se nessuno è selezionato
	private int										selectedDeviceId	= -1;
	// true se la variabile selezionata è una virtuale
	private boolean									selectedVirtVar		= false;
	// Id globali delle variabili selezionate
	private final Set<String>						selectedVariables	= new HashSet<String>();
	// Id globali delle variabili virtuali selezionate
	private final Set<String>						selectedVirtualVariables	= new HashSet<String>();
	/**
	 * Listener per la selezione di una variabile nel device di variabile
	 */
	private final IVariableSelectionListener		variableSelectionListener		= new IVariableSelectionListener()
	{
		@Override
		public void selectedVariable(CheckedVariableEvent event)
		{
			// Info sulla variabile selezionata
			DeviceVariableData dvd = event.getData();
			String globalId = dvd.getGlobalId();
	
			// Acts only when the checkbox state and the set disagree, so a repeated event for an
			// id already added or already removed changes neither the set nor the tree; the
			// buttons are refreshed either way.
			if (dvd.isChecked() && !selectedVariables.contains(globalId))
			{
				// Aggiungo variabile
				selectedVariables.add(globalId);
				deviceTree.addVariable(globalId);
			}
			else if (!dvd.isChecked() && selectedVariables.contains(globalId))
			{
				// Tolgo la variabile
				selectedVariables.remove(globalId);
				deviceTree.removeVariable(globalId);
			}
	
			updateButtons();
		}
	};
	/**
	 * Listener per la selezione di una variabile virtuale nel device di variabile virtuale
	 */
	private final IVirtualVarSelectionListener		virtualVariableSelectionListener		= new IVirtualVarSelectionListener()
	{
		@Override
		public void selectedVariable(CheckedVirtualVarEvent event)
		{
			// Info sulla variabile selezionata
			VirtualVarData tvd = event.getData();
			String globalId = tvd.getGlobalId();
	
			// Same scheme as the real-variable listener but on selectedVirtualVariables; both sets
			// feed the same tree.
			if (tvd.isChecked() && !selectedVirtualVariables.contains(globalId))
			{
				// Aggiungo variabile
				selectedVirtualVariables.add(globalId);
				deviceTree.addVariable(globalId);
			}
			else if (!tvd.isChecked() && selectedVirtualVariables.contains(globalId))
			{
				// Tolgo la variabile
				selectedVirtualVariables.remove(globalId);
				deviceTree.removeVariable(globalId);
			}
	
			updateButtons();
		}
	};
	/**
	 * Listener per la rimozione di una variabile nel sommario, si propaga lo stato di deselezione al variable selector
	 */
	private final EventListener						deviceTreeRemoveVariableListener	= new EventListener()
	{
		@Override
		public void onEvent(Event event) throws Exception
		{
			DeviceTreeRemoveVariableEvent re = (DeviceTreeRemoveVariableEvent) event;
			String globalId = re.getGlobalId();
			// The id is checked against both sets independently; for each set that held it, the
			// matching selector page is unchecked and the chart, if shown, drops it. An id in
			// neither set only refreshes the buttons.
			if (selectedVariables.contains(globalId))
			{
				selectedVariables.remove(globalId);
				checkSelectorVariable(globalId, false);
				removeChartVariable(globalId);
			}
			if (selectedVirtualVariables.contains(globalId))
			{
				selectedVirtualVariables.remove(globalId);
				checkSelectorVirtualVariable(globalId, false);
				removeChartVariable(globalId);
			}
			updateButtons();
		}
	};

	/**
	 * Abilita o disabilita i pulsanti relativamente a quello che il workspace sta visualizzando
	 */
	private void updateButtons()
	{
		// Disabled while either selector page is already showing.
		selectVar.setDisabled(workspace.isVariableSelectorPageActive() || workspace.isTemplateVariableSelectorPageActive());

		int selectedCount = selectedVariables.size() + selectedVirtualVariables.size();
		// Needs at least one id across both sets and is disabled while the chart is open; for
		// example 2 real and 0 virtual ids give a count of 2 and enable it on any other page.
		graphVar.setDisabled(workspace.isChartPageActive() || selectedCount <= 0);
		
		// abilita pulsante stat solo per device di tipo VibroSens
		if (selectedDeviceId >= 0 && !workspace.isStatPageActive()){
			boolean disabled = true;
			XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
			// The model is looked up through the xcfg key and the xmod service on every refresh,
			// and only an exact, case-sensitive match enables the button.
			XmodKey  xmodKey = xcfgService.getDeviceXmodKey(selectedDeviceId);
			XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
			Device device = xmodService.getDevice(xmodKey);
			if ("VibroSens".equals(device.getDescription().getModel()))
			{
				disabled = false;
			}
			statBlock.setDisabled(disabled);
		}
		else
		{
			statBlock.setDisabled(true);
		}
		
	}

	/**
	 * Rimuove la variabile dal grafico (se presente)
	 * @param globalId
	 */
	protected void removeChartVariable(String globalId)
	{
		// Nothing is sent unless the chart page is the one in the include and its root component
		// exists; removals while another page is shown are simply dropped.
		if (!workspace.isChartPageActive())
		{
			return;
		}
		Component workspacePage = workspace.getChartPage();
		if (workspacePage == null)
		{
			return;
		}
		List<String> globalIds = new ArrayList<String>();
		globalIds.add(globalId);
		RemoveVariableEvent event = new RemoveVariableEvent(workspacePage, globalIds);
		Events.sendEvent(event);
	}
	
	/**
	 * Forza la variabile globalId ad essere selezionata o deselezionata nel variable selector
	 * @param globalId
	 * @param check
	 */
	protected void checkSelectorVariable(String globalId, boolean check){
		// Same guard as removeChartVariable, for the real variable selector page.
		if (!workspace.isVariableSelectorPageActive())
		{
			return;
		}
		Component workspacePage = workspace.getVariableSelectorPage();
		if (workspacePage == null)
		{
			return;
		}
		CheckVariableEvent event = new CheckVariableEvent(workspacePage, globalId, check);
		Events.sendEvent(event);
	}
	
	/**
	 * Forza la variabile virtuale globalId ad essere selezionata o deselezionata nel variable selector
	 * @param globalId
	 * @param check
	 */
	protected void checkSelectorVirtualVariable(String globalId, boolean check){
		// Same guard, for the virtual variable selector page.
		if (!workspace.isTemplateVariableSelectorPageActive())
		{
			return;
		}
		Component workspacePage = workspace.getTemplateVariableSelectorPage();
		if (workspacePage == null)
		{
			return;
		}
		CheckVirtualVarEvent event = new CheckVirtualVarEvent(workspacePage, globalId, check);
		Events.sendEvent(event);
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
		super.doAfterCompose(comp);
		logger.debug("doAfterCompose");
		// Built first because updateButtons and every handler below read it.
		workspace = new Workspace(workspaceInclude)
		{
			@Override
			protected void activate(String pageZul)
			{
				super.activate(pageZul);
				updateButtons();
			}
		};
		timerUtil.initTimer(reloadDataTimer);
		// Each tick re-sends the selections to whichever selector page is open, passing -1 and no
		// block rather than selectedDeviceId, and refreshes the tree; each update returns early
		// when its page is not shown.
		reloadDataTimer.addEventListener("onTimer", new EventListener()
		{
			public void onEvent(Event evt) throws Exception
			{
				updateVariableSelector(-1, null);
				updateTemplateVariableSelector();
				deviceTree.update();
			}
		});
		Component blankPage = workspace.getBlankPage();
		if (blankPage != null)
		{
			// getFellow, unlike getFellowIfAny, throws if the blank page has no emptyMessageGrid;
			// an empty tree gets the empty message, otherwise the prompt to select.
			Grid emptyMessageGrid = (Grid) blankPage.getFellow("emptyMessageGrid");
			emptyMessageGrid.setEmptyMessage(Labels.getLabel(deviceTree.isEmpty() ? "devices.blank.emptyMessage" : "devices.blank.selectMessage"));
		}
		else
		{
			logger.error("La pagina iniziale non è la blank page");
		}

		deviceTree.addEventListener("onDeviceTreeRemoveVariable", deviceTreeRemoveVariableListener);
		deviceTree.update();
		
		// aprire la pagina di licenza se la validazione fallisce
		if (!StringUtils.isBlank(licenseValidations.getLicenseValidationMsg())) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("popupMode", true);
			// The popup receives popupMode=true through the creation args and is shown modal over
			// the page.
			Window window = (Window) Executions.getCurrent().createComponents("/config/informations/license/configLicense.zul", null, args);
			window.doModal();
		}
		
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		// se c'è un solo dispositivo, lo apre subito senza richiedere
		// l'apertura manuale
		if (xcfgService.getDevices() != null && xcfgService.getDevices().size() == 1) {
			this.openDevice(xcfgService.getDevices().get(0).getDeviceId(), null);
		}
	}

	@ZkEvent(id = "deviceTree", event = "onDeviceTreeDeviceSelect")
	public void onDeviceTreeSelectEvent(DeviceTreeSelectionEvent dtse)
	{
		logger.debug("Ricevuto evento di selezione dal sommario, tipo {}, device {}, block {}", dtse.getSelectionType(), dtse.getDeviceId(), dtse.getBlockName());
		switch (dtse.getSelectionType())
		{
			// Clears the device id so the stat and selectVar buttons fall back to the virtual
			// branch; the page is switched only from the blank or real selector page, so from the
			// chart or stat page it stays and the selector update returns early.
			case VIRTUAL_VAR_CATEGORY:
				selectedDeviceId = -1;
				selectedVirtVar = true;
				if (workspace.isBlankPageActive() || workspace.isVariableSelectorPageActive())
				{
					workspace.activateTemplateVariableSelectorPage();
				}
				deviceTree.update();
				updateTemplateVariableSelector();
				break;
			// DEVICE and BLOCK both go through openDevice; a DEVICE selection may carry no block
			// name.
			case DEVICE:
			case BLOCK:
				openDevice(dtse.getDeviceId(), dtse.getBlockName());
				break;
			// Any other selection type throws, so a new enum value must be handled here.
			default:
				throw new IllegalStateException("Il tipo di selezione non è valido");
		}
		updateButtons();
	}
	
	public void openDevice(Integer deviceId, String blockName) {
		// A null deviceId throws on unboxing into the int field. Like the virtual branch, the real
		// selector is activated only from the blank or virtual selector page. No updateButtons
		// call here: the tree handler calls it afterwards, otherwise only a page switch through
		// the overriding activate refreshes the buttons.
		selectedDeviceId = deviceId;
		selectedVirtVar = false;
		if (workspace.isBlankPageActive() || workspace.isTemplateVariableSelectorPageActive())
		{
			workspace.activateVariableSelectorPage();
		}
		deviceTree.update();
		updateVariableSelector(selectedDeviceId, blockName);
	}

	/**
	 * Aggiorna il variable selector settando l'id del device e le variabili selezionate
	 * @param deviceId
	 * @param blockName
	 */
	private void updateVariableSelector(int deviceId, String blockName)
	{
		// Nothing is sent unless the real selector page is in the include and its root exists.
		if (!workspace.isVariableSelectorPageActive())
		{
			return;
		}
		Component workspacePage = workspace.getVariableSelectorPage();
		if (workspacePage == null)
		{
			return;
		}
		VariableSelectorController ctl = (VariableSelectorController) workspacePage.getAttribute("controller");
		if (ctl != null)
		{
			// Removing before adding keeps the listener registered once, even though this runs on
			// every timer tick and selection; if the page root has no controller attribute, the
			// update event is still sent.
			ctl.removeVariableSelectionListener(variableSelectionListener);
			ctl.addVariableSelectionListener(variableSelectionListener);
		}
		// The page receives the device, the block and the current set of selected ids to re-check.
		UpdateVariableSelectorEvent event = new UpdateVariableSelectorEvent(workspacePage, deviceId, blockName, selectedVariables);
		Events.sendEvent(event);
	}
	
	/**
	 * Aggiorna il selettore delle variabili virtuali
	 */
	private void updateTemplateVariableSelector()
	{
		logger.debug("Aggiornamento selettore variabili virtuali");
		if (!workspace.isTemplateVariableSelectorPageActive())
		{
			logger.debug("Pagina selettore variabili virtuali non attiva");
			return;
		}
		Component workspacePage = workspace.getTemplateVariableSelectorPage();
		if (workspacePage == null)
		{
			logger.error("Pagina selettore variabili virtuali non trovata");
			return;
		}
		VirtualVarSelectorController ctl = (VirtualVarSelectorController) workspacePage.getAttribute("controller");
		if (ctl != null)
		{
			// Same remove-then-add as the real selector, so timer ticks do not stack listeners.
			ctl.removeVariableSelectionListener(virtualVariableSelectionListener);
			ctl.addVariableSelectionListener(virtualVariableSelectionListener);
		}
		UpdateXvvarSelectorEvent event = new UpdateXvvarSelectorEvent(workspacePage, selectedVirtualVariables);
		Events.sendEvent(event);
	}
	
	@ZkEvent(id = "statBlock")
	public void onStatBlock(Event event)
	{
		logger.debug("onStatBlock");
		// Switching page runs updateButtons, which now disables the stat button because the stat
		// page is active.
		workspace.activateStatBlockPage();
		Component workspacePage = workspace.getStatBlockPage();
		if (workspacePage == null)
		{
			logger.error("Impossibile caricare la pagina delle stat");
			return;
		}
		
		// Ids 10 through 10+2047 = 2057 inclusive, 2048 ids in all, matching the list's initial
		// capacity; each is combined with selectedDeviceId and the whole batch goes to the stat
		// page in one event.
		final int FIRST_ID = 10;
		final int LAST_ID = 10+2047;
		
		// recupera le variabili lette
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		// recupero la lista delle variabili del device
		xvarService.getXmodVariables(selectedDeviceId);

		List<String> globalIds = new ArrayList<String>(2048);
		// inserisco gli id globali
		for (int id=FIRST_ID; id<=LAST_ID; id++) {
			globalIds.add(GlobalIdUtil.createGlobalId(selectedDeviceId, id));
		}
		AddVariableEvent ave = new AddVariableEvent(workspacePage, globalIds);
		Events.sendEvent(ave);
	}

	@ZkEvent(id = "graphVar")
	public void onChart(Event event)
	{
		logger.debug("onChart");
		// The chart page gets every selected real id followed by every virtual id; as both are
		// HashSets, the order within each group is not fixed.
		workspace.activateChartPage();
		Component workspacePage = workspace.getChartPage();
		if (workspacePage == null)
		{
			logger.error("Impossibile caricare la pagina del grafico");
			return;
		}
		List<String> globalIds = new ArrayList<String>();
		globalIds.addAll(selectedVariables);
		globalIds.addAll(selectedVirtualVariables);
		AddVariableEvent ave = new AddVariableEvent(workspacePage, globalIds);
		Events.sendEvent(ave);
	}

	@ZkEvent(id = "selectVar")
	public void onSelectVariableButton(Event event)
	{
		logger.debug("onSelectVariableButton");
		// Reopens the selector matching the last tree selection: a device id takes precedence,
		// then the virtual flag, otherwise the blank page.
		if (selectedDeviceId >= 0)
		{
			workspace.activateVariableSelectorPage();
			updateVariableSelector(selectedDeviceId, null);
		}
		else if (selectedVirtVar)
		{
			workspace.activateTemplateVariableSelectorPage();
			updateTemplateVariableSelector();
		}
		else
		{
			workspace.activateBlankPage();
		}
	}
}

/*
 * Wraps a ZK tree of device categories, devices, blocks and variables, showing a message grid
 * instead when there is nothing to list. afterCompose builds a DeviceTreeModel, attaches it with
 * an anonymous renderer, and chooses whether the tree or the grid is visible. Tree selections
 * become DeviceTreeSelectionEvent objects passed to the component's own onDeviceTreeDeviceSelect
 * listeners. Adding or removing variables changes the model and then refreshes labels through
 * updateTree. The hideVirtualVariables flag decides how every model is built, so it must be set
 * before afterCompose to shape the first tree.
 */
package com.dranomex.weblogger.web.client.macro.devicetree;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.web.client.macro.devicetree.data.DeviceBlockData;
import com.dranomex.weblogger.web.client.macro.devicetree.data.DeviceCategoryData;
import com.dranomex.weblogger.web.client.macro.devicetree.data.DeviceData;
import com.dranomex.weblogger.web.client.macro.devicetree.data.VariableData;
import com.dranomex.weblogger.web.client.macro.devicetree.data.VirtualVariableCategoryData;
import com.dranomex.weblogger.web.client.macro.devicetree.event.DeviceTreeRemoveVariableEvent;
import com.dranomex.weblogger.web.client.macro.devicetree.event.DeviceTreeSelectionEvent;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.HtmlMacroComponent;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zk.ui.event.SelectEvent;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Tree;
import org.zkoss.zul.Treeitem;

/**
 * Il componente che contiene il device tree.
 * Al suo interno gestisce la renderizzazione, il reload, la gestione delle actions, ...
 */
public class DeviceTreeComponent extends HtmlMacroComponent
{
	private static final Logger logger = LoggerFactory.getLogger(DeviceTreeComponent.class);

	/**
	 * Filled by the macro's wiring during super.afterCompose, which matches fellow ids; until then
	 * it is null.
	 */
	private Tree dt_deviceTree;
	private Grid dt_emptyMessageGrid;
	
	/** modello */
	private DeviceTreeModel model;
	
	/** Fieldo per nascondere le virtual variables */
	private boolean hideVirtualVariables;
	
	/** Renderer */
	private final DeviceTreeRenderer renderer = new DeviceTreeRenderer() {
		
		// Called by the renderer when a variable is removed from the tree. The model is updated
		// first, then a fresh DeviceTreeRemoveVariableEvent with a null target goes to each
		// onDeviceTreeRemoveVariable listener.
		@Override
		public void onRemoveVariable(String globalId) throws Exception {
			logger.debug("Ricevuto evento rimozione variabile lanciato dal renderer");
			removeVariable(globalId);
			// in questo caso intercetta l'evento e lo rilancia con la tipica DeviceTreeRemoveVariableEvent
			final Iterator<?> listeners = getListenerIterator("onDeviceTreeRemoveVariable");
			while (listeners.hasNext()) {
				final DeviceTreeRemoveVariableEvent event = new DeviceTreeRemoveVariableEvent(null, globalId);
				final EventListener listener = (EventListener)listeners.next();
				listener.onEvent(event);
			}
		}
	};
	
	@Override
	public void afterCompose()
	{
		super.afterCompose();
		logger.debug("afterCompose");
		
		// Without the wired tree there is nothing to bind the model to, so no model is built and
		// isEmpty keeps reporting true.
		if (dt_deviceTree == null)
		{
			logger.error("Wiring fallito");
			return;
		}
		
		// Uses the flag set beforehand through setHideVirtualVariables, replacing any model that
		// setter already built.
		model = DeviceTreeModel.create(hideVirtualVariables);
		dt_deviceTree.setModel(model);
		
		dt_deviceTree.setItemRenderer(renderer);
		
		final boolean empty = isEmpty();	
		// Exactly one of the message grid and the tree is visible at a time.
		dt_emptyMessageGrid.setVisible(empty);
		dt_deviceTree.setVisible(!empty);
	}
	
	public boolean isShowDeviceStatus() {
		return renderer.isShowDeviceStatus();
	}
	
	public void setShowDeviceStatus(boolean showDeviceStatus) {
		// Only stored in the renderer; nothing is redrawn here, so it affects what the renderer
		// draws afterwards.
		renderer.setShowDeviceStatus(showDeviceStatus);
	}
	
	public boolean isHideVirtualVariables() {
		return hideVirtualVariables;
	}
	
	public void setHideVirtualVariables(boolean hideVirtualVariables) {
		this.hideVirtualVariables = hideVirtualVariables;
		// Before afterCompose the tree is not wired yet, so resetModel only builds the model, and
		// afterCompose builds it again.
		resetModel();
	}

	public void onSelect$dt_deviceTree(final ForwardEvent forwardEvent) throws Exception {
		// The select event reaches this handler forwarded, so the real SelectEvent and the clicked
		// item come from its origin.
		final SelectEvent selectEvent = (SelectEvent)forwardEvent.getOrigin();
		final Treeitem selectedItem = (Treeitem)selectEvent.getReference();
		final Object selectedData = DeviceTreeRenderer.getData(selectedItem);

		logger.debug("Selezionata voce nell'albero: {}", selectedData);
		
		DeviceTreeSelectionEvent dtse = null;
		if (selectedData instanceof VirtualVariableCategoryData) {
			// seleziona la categoria delle variabili virtuali
			selectItem(selectedData);
			
			// lancia evento di selezione
			dtse = DeviceTreeSelectionEvent.createVirtualVarCategorySelection(getParent());
			
		} else if (selectedData instanceof DeviceData) {
			// seleziona il singolo dispositivo
			selectItem(selectedData);
			
			// lancia evento di selezione
			final int deviceId = ((DeviceData)selectedData).getDeviceId();
			dtse = DeviceTreeSelectionEvent.createDeviceSelection(getParent(), deviceId);
			
		} else if (selectedData instanceof DeviceBlockData) {
			final DeviceBlockData dbd = (DeviceBlockData)selectedData;
			// A block highlights its owning device, while the event still carries the block name.
			selectItem(dbd.getDeviceData());
			
			// lancia evento di selezione
			final int deviceId = dbd.getDeviceData().getDeviceId();
			dtse = DeviceTreeSelectionEvent.createBlockSelection(getParent(), deviceId, dbd.getBlockName());
		}
		
		// Other nodes, such as categories or variables, change no highlight and send no event.
		if (dtse != null) {
			final Iterator<?> listeners = getListenerIterator("onDeviceTreeDeviceSelect");
			while (listeners.hasNext()) {
				final EventListener listener = (EventListener)listeners.next();
				listener.onEvent(dtse);
			}
		}
	}

	/**
	 * Aggiorna la renderizzazione dell'albero
	 */
	public void update() {
		updateTree();
	}
	
	/**
	 * Determina se l'albero e' vuoto
	 */
	public boolean isEmpty() {
		// A null model, before afterCompose, counts as empty.
		return (model == null || model.isEmpty());
	}

	/**
	 * Aggiunge una variabile nel modello
	 */
	public void addVariable(String globalId) {
		// Takes the XvarService from the registry; the other overload lets a caller pass one
		// directly.
		addVariable(globalId, WebLoggerRegistry.get(XvarService.class));
	}
	
	/**
	 * Aggiunge una variabile nel modello
	 */
	public void addVariable(String globalId, XvarService xvarService) {
		logger.debug("Inserimento variabile {}", globalId);
		
		if (model == null) {
			logger.error("Modello non ancora impostato");
			return;
		}
		
		final VariableData vd = VariableData.create(globalId, xvarService);
		
    	// Stays null unless the device is found below; in that case no position is set here.
    	Integer index=null;
		
		// variabile senza blocco: la posizione segue blocchi e variabili gia' presenti nel dispositivo
		if(vd.getBlockName()==null || vd.getBlockName().trim().isEmpty()){
			// A variable without a block goes after everything its device already lists: a device
			// with 2 blocks and 3 variables gives position 5.
			final List<DeviceCategoryData> deviceCategoryDatas=model.getDeviceCategoryDatas();
			for(final DeviceCategoryData deviceCategoryData:deviceCategoryDatas){
				if(vd.getCategory().equals(deviceCategoryData.getCategory())){
					DeviceData child=null;
					
					for (int idx=0; idx<deviceCategoryData.getDeviceDatas().size(); idx++){
						// Devices are matched by id, walking the category's children through the
						// model.
						final DeviceData childitr = (DeviceData)model.getChild(deviceCategoryData, idx);
						if(childitr.getDeviceId()==vd.getDeviceId()){
							child=childitr;
							break;
						}						
					}
					// If no device in the category has that id, the position is left unset.
					if(child!=null){
						index=child.getBlockDatas().size()+child.getVariableDatas().size();
						vd.setPosition(index);
					}
				}
			}
		}
		
		// Aggiunge la variabile al suo posto
		model.addVariableData(vd);
		
		// aggiorna il contenuto dell'albero
		dt_deviceTree.renderItemByNode(vd);
		// Refreshes category, device and block labels and device images so they match the changed
		// model.
		updateTree();
	}
	
	/**
	 * Rimuove variabile dal modello
	 */
	public void removeVariable(String globalId) {
		logger.debug("Rimozione variabile {}", globalId);

		if (model == null) {
			logger.error("Modello non ancora impostato");
			return;
		}
		
		// Removal goes through the model by global id only; updateTree then refreshes the labels.
		model.removeVariableData(globalId);
		
		updateTree();
	}
	
	/**
	 * Needs a non-null model; addVariable and removeVariable check for one before calling, update
	 * does not.
	 */
	private void updateTree() {
		logger.debug("Device Tree Update");
		
		final VirtualVariableCategoryData vvarData = model.getVirtualVariableCategoryData();
		// The model may have no virtual variable category, in which case its label is skipped.
		if(vvarData!=null){
			renderer.updateVirtualVariableCategoryLabel(dt_deviceTree, vvarData);
		}
		
		final List<DeviceCategoryData> categories = model.getDeviceCategoryDatas();
		for (final DeviceCategoryData dcd : categories) {
			// aggiorna la renderizzazione dei device e dei block
			renderer.updateCategoryLabel(dt_deviceTree, dcd);
			for (final DeviceData dd : dcd.getDeviceDatas()) {
				renderer.updateDeviceLabel(dt_deviceTree, dd);
				renderer.updateDeviceImages(dt_deviceTree, dd);
				for (final DeviceBlockData dbd : dd.getBlockDatas()) {
					renderer.updateBlockLabel(dt_deviceTree, dd, dbd);
				}
			}
		}
	}
	
	private void selectItem(final Object sel) {
		logger.debug("Selezione della riga: {}", sel);
		// The renderer keeps the selected object; every device and the virtual category are then
		// redrawn so the earlier highlight is cleared.
		renderer.setSelected(sel);

		for (final DeviceCategoryData dcd : model.getDeviceCategoryDatas()) {
			for (final DeviceData dd : dcd.getDeviceDatas()) {
				renderer.updateSelection(dt_deviceTree, dd);
			}
		}
		
		final VirtualVariableCategoryData vvarData = model.getVirtualVariableCategoryData();
		if(vvarData!=null)
			renderer.updateSelection(dt_deviceTree, vvarData);
	}
	
	private void resetModel() {
		// Builds a new model from the current flag, and binds it only once the tree has been
		// wired.
		model = DeviceTreeModel.create(hideVirtualVariables);
		if (dt_deviceTree != null)
			dt_deviceTree.setModel(model);
	}
}

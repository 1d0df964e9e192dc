package com.dranomex.weblogger.web.client.macro.devicetree;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.status.DeviceStatus;
import com.dranomex.weblogger.web.client.macro.devicetree.data.DeviceBlockData;
import com.dranomex.weblogger.web.client.macro.devicetree.data.DeviceCategoryData;
import com.dranomex.weblogger.web.client.macro.devicetree.data.DeviceData;
import com.dranomex.weblogger.web.client.macro.devicetree.data.VariableData;
import com.dranomex.weblogger.web.client.macro.devicetree.data.VirtualVariableCategoryData;

import org.apache.groovy.parser.antlr4.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Image;
import org.zkoss.zul.Label;
import org.zkoss.zul.Tree;
import org.zkoss.zul.Treecell;
import org.zkoss.zul.Treeitem;
import org.zkoss.zul.TreeitemRenderer;
import org.zkoss.zul.Treerow;

class DeviceTreeRenderer implements TreeitemRenderer {

	private static final Logger logger = LoggerFactory.getLogger(DeviceTreeRenderer.class);
	
	// Attributo contenente i dati
	private static final String DATA_ATTRIBUTE = "_data_";
	
	private static final String IMAGE_STATUS_ON = "/images/online.png";
	private static final String IMAGE_STATUS_OFF = "/images/offline.png";
	private static final String IMAGE_STATUS_UNLINKED = "/images/link_break_16.png";
	private static final String IMAGE_WARNING = "/images/warning.png";
	private static final String IMAGE_NO_QUALITY = "/images/no_quality.png";
	private static final String IMAGE_REMOVE_VARIABLE = "/images/delete_circle.png";
	
	private static final String CATEGORY_SCLASS = "tabDevice_summary_category";
	private static final String DEVICE_SCLASS = "tabDevice_summary_device";
	private static final String VARIABLE_SCLASS = "tabDevice_summary_variable";
	private static final String NODE_WITH_VARIABLES_SCLASS = "tabDevice_summary_nodeWithVariables";
	private static final String SELD_SCLASS = "tabDevice_summary_seld";
	
	private boolean showDeviceStatus = true;
	
	/** Dato attualmente selezionato nell'albero */
	private Object selected;
	
	public boolean isShowDeviceStatus() {
		return showDeviceStatus;
	}

	public void setShowDeviceStatus(boolean showDeviceStatus) {
		this.showDeviceStatus = showDeviceStatus;
	}
	
	/**
	 * Does nothing here. The remove image's click handler calls it with the variable's global id,
	 * so any action comes from an override.
	 */
	public void onRemoveVariable(String globalId) throws Exception {}
	
	@Override
	public void render(Treeitem treeItem, Object data) throws Exception {
		// Pulisco la memoria prima di visualizzare il nuovo dato
		treeItem.getChildren().clear();
		setData(treeItem, data);
		Treerow row = new Treerow();
		if (data instanceof VirtualVariableCategoryData) {
			final VirtualVariableCategoryData vvcd = (VirtualVariableCategoryData)data;
			renderVirtualVariableCategory(row, vvcd);
		} else if (data instanceof DeviceCategoryData) {
			final DeviceCategoryData dcd = (DeviceCategoryData)data;
			renderCategory(row, dcd);
			// Category nodes are always rendered expanded.
			treeItem.setOpen(true);
		} else if (data instanceof DeviceData) {
			final DeviceData dd = (DeviceData)data;
			renderDevice(row, dd);
		} else if (data instanceof DeviceBlockData) {
			final DeviceBlockData dbd = (DeviceBlockData)data;
			renderBlock(row, dbd);
		} else if (data instanceof VariableData) {
			final VariableData vd = (VariableData)data;
			renderVariable(row, vd);
		}
		// Each row gets exactly two cells: a label and a second cell for status, the remove
		// button, or nothing.
		treeItem.appendChild(row);
	}

	private void renderVariable(Treerow row, VariableData data) {
		// Nome della variabile
		Treecell tc = new Treecell();
		Label lbl = new Label(data.getName());
		tc.appendChild(lbl);
		tc.setSclass(VARIABLE_SCLASS);
		row.appendChild(tc);
		// Bottone per la rimozione della variabile
		tc = new Treecell();
		final Image remove = new Image(IMAGE_REMOVE_VARIABLE);
		remove.setTooltiptext(Labels.getLabel("deviceTree.removeVariable.tooltip"));
		remove.addEventListener("onClick", new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				// The listener captures data, so the id passed is the one of the variable this row
				// was rendered for.
				onRemoveVariable(data.getGlobalId());
			}
		});
 		remove.setStyle("cursor: pointer");
		tc.appendChild(remove);
		row.appendChild(tc);
		row.setSclass(VARIABLE_SCLASS);
	}

	private void renderVirtualVariableCategory(Treerow row, VirtualVariableCategoryData data) {
		Treecell tc = new Treecell();
		Label lbl = new Label();
		// The id lets updateVirtualVariableCategoryLabel(Tree, ...) find this label later without
		// re-rendering. Ids come from the label text, so it must be unique in the tree's ID space.
		lbl.setId(getVirtualVariableCategoryLabelId(data.getLabel()));
		tc.appendChild(lbl);
		tc.setStyle("cursor: pointer");
		row.appendChild(tc);
		// Aggiornamento dell'etichetta del nodo:
		updateVirtualVariableCategoryLabel(lbl, data);
		// Empty second cell that keeps the two-cell layout.
		tc = new Treecell(); // Per la status bar nessuna immagine di default
		row.appendChild(tc);
		row.setId(getVirtualVariableCategoryRowId(data.getLabel()));
		updateSelection(row, data);
	}
	
	private void updateVirtualVariableCategoryLabel(Label lbl, VirtualVariableCategoryData data) {
		String catLabel = data.getLabel();
		int varCount = data.getVariableCount();
		lbl.setValue(catLabel);
		String sclass = CATEGORY_SCLASS; 
		if (varCount > 0) {
			// The extra style class marks nodes that currently hold at least one variable.
			sclass += " " + NODE_WITH_VARIABLES_SCLASS;
		}
		lbl.setSclass(sclass);
	}

    /**
     * Modifica l'etichetta della categoria delle variabili virtuali all'interno dell'albero tree
     * @param tree l'albero
     * @param data il dato da modificare
     */
	public void updateVirtualVariableCategoryLabel(Tree tree, VirtualVariableCategoryData data) {
		// getFellowIfAny returns null when the node was never rendered, so the update is then
		// skipped.
		Label lblTVar = (Label)tree.getFellowIfAny(getVirtualVariableCategoryLabelId(data.getLabel()));
		if (lblTVar != null) {
			updateVirtualVariableCategoryLabel(lblTVar, data);
		}
	}

	private void renderCategory(Treerow row, DeviceCategoryData data) {
		Treecell tc = new Treecell();
		Label lbl = new Label();
		// The id is derived from the category name, so category names must be distinct to give
		// distinct fellow ids.
		lbl.setId(getCategoryLabelId(data.getCategory()));
		tc.appendChild(lbl);
	    row.appendChild(tc);
	    // Aggiornamento dell'etichetta del nodo:
	    updateCategoryLabel(lbl, data);
	    tc = new Treecell(); // Per la status bar nessuna immagine di default
	    row.appendChild(tc);
	}

	private void updateCategoryLabel(Label lbl, DeviceCategoryData data) {
		String catLabel = data.getCategory();
		int varCount = data.getVariableCount();
		lbl.setValue(catLabel);
		String sclass = CATEGORY_SCLASS; 
		if (varCount > 0) {
			sclass += " " + NODE_WITH_VARIABLES_SCLASS;
		}
		lbl.setSclass(sclass);
	}

    /**
     * Modifica l'etichetta della categoria di dispositivo all'interno dell'albero tree
     * @param tree l'albero
     * @param data il dato da modificare
     */
	public void updateCategoryLabel(Tree tree, DeviceCategoryData data) {
		Label lblCat = (Label)tree.getFellowIfAny(getCategoryLabelId(data.getCategory()));
		if (lblCat != null) {
			updateCategoryLabel(lblCat, data);
		}
	}

	private void renderDevice(Treerow row, DeviceData data){
		Treecell tc = new Treecell();
		Label lbl = new Label();
		lbl.setId(getDeviceLabelId(data.getDeviceId()));
		tc.appendChild(lbl);
		tc.setStyle("cursor: pointer");
		row.appendChild(tc);
		// Aggiornamento dell'etichetta del nodo:
		updateDeviceLabel(lbl, data);
		tc = new Treecell();
		// The status cell has an id so updateDeviceImages can rebuild it in place. The order is
		// alarm icon, then the no-quality icon, then the status icon.
		tc.setId(getStatusCellId(data.getDeviceId()));
		// Cerco se il dispositivo ha allarmi presenti:
		final DeviceStatus deviceStatus = WebLoggerRegistry.get(DeviceStatus.class);
		if (deviceStatus.isAlarmed(data.getDeviceId())) {
			logger.debug("Allarmi presenti sul device {}", data.getDeviceId());
			tc.appendChild(createAlarmsImage(data.getDeviceId()));
		}
		// The no-quality icon is shown only for online devices whose global quality is false.
		if (data.isOnLine() && !deviceStatus.isGlobalQuality(data.getDeviceId())) {
			logger.debug("Il device {} ha errori in lettura", data.getDeviceId());
			tc.appendChild(createNoQualityImage(data.getDeviceId()));
		}
		// Disegna lo stato del dispositivo:
		if (showDeviceStatus) {
			Image img = createStatusImage(data);
			tc.appendChild(img);
		}
	    row.appendChild(tc);
	    row.setId(getDeviceRowId(data.getDeviceId()));
	    updateSelection(row, data);	    
	}
	
	private void updateDeviceLabel(Label lbl, DeviceData data) {
		String deviceLabel = data.getSummaryLabel();
		int varCount = data.getVariableCount();
		lbl.setValue(deviceLabel);
		String sclass = DEVICE_SCLASS;
		if (varCount > 0) {
			sclass += " " + NODE_WITH_VARIABLES_SCLASS;
		}
		lbl.setSclass(sclass);
	}

    /**
     * Modifica l'etichetta del dispositivo all'interno dell'albero tree
     * @param tree l'albero
     * @param data il dato da modificare
     */
	public void updateDeviceLabel(Tree tree, DeviceData data) {
		Label lblDev = (Label)tree.getFellowIfAny(getDeviceLabelId(data.getDeviceId()));
		if (lblDev != null) {
			updateDeviceLabel(lblDev, data);
		}
	}

	private void renderBlock(Treerow row, DeviceBlockData data) {
		Treecell tc = new Treecell();
		Label lbl = new Label();
		lbl.setId(getBlockLabelId(data.getDeviceData().getDeviceId(), data.getBlockName()));
		tc.appendChild(lbl);
		tc.setStyle("cursor: pointer");
		row.appendChild(tc);
		// Aggiornamento dell'etichetta del nodo:
		updateBlockLabel(lbl, data);
		tc = new Treecell();
	    row.appendChild(tc);
	}
	
	private void updateBlockLabel(Label lbl, DeviceBlockData data) {
		String blockLabel = data.getBlockName();
		int varCount = data.getVariableCount();
		lbl.setValue(blockLabel);
		// Unlike categories and devices, blocks have no base style class; without variables the
		// class is empty.
		lbl.setSclass(varCount > 0 ? NODE_WITH_VARIABLES_SCLASS : "");
	}
	
    /**
     * Modifica l'etichetta del blocco dispositivo all'interno dell'albero tree
     * @param tree l'albero
     * @param dd il dispositivo del blocco
     * @param dbd il blocco da modificare
     */
	public void updateBlockLabel(Tree tree, DeviceData dd, DeviceBlockData dbd) {
		Label lblBlock = (Label) tree.getFellowIfAny(
				getBlockLabelId(dd.getDeviceId(), dbd.getBlockName()));
		if (lblBlock != null) {
			updateBlockLabel(lblBlock, dbd);
		}	
	}
	
	/**
	 * Ritorna il dato correlato al treeitem
	 * @param ti il treeitem
	 * @return il dato correlato al treeitem
	 */
	public static Object getData(Treeitem ti) {
		// Returns whatever render stored, which is one of the node types handled in render.
		return ti.getAttribute(DATA_ATTRIBUTE);
	}

	/**
	 * Imposta il dato correlato al treeitem
	 * @param ti il treeitem
	 * @param data il dato correlato al treeitem
	 */
	public static void setData(Treeitem ti, Object data) {
		ti.setAttribute(DATA_ATTRIBUTE, data);
	}
	
	/*
	 * Ritorna l'immagine di stato corretta per il device
	 * @param data il dato
	 */
	private static Image createStatusImage(DeviceData data) {
		// The dummy protocol always shows as online, ahead of the unlinked and online checks.
		// Otherwise unlinked wins over online, and offline is the fallback.
		if (data.getXmodKey() != null
				&& "dummy".equalsIgnoreCase(data.getXmodKey().getProtocol())) {
			final Image status = new Image(IMAGE_STATUS_ON);
			status.setTooltiptext(Labels.getLabel("deviceTree.statusOn.tooltip"));
			return status;
		} 
		if (data.isUnlinked()) {
			final Image status = new Image(IMAGE_STATUS_UNLINKED);
			status.setTooltiptext(Labels.getLabel("deviceTree.statusUnlinked.tooltip"));
			return status;
		}
		if (data.isOnLine()) {
			final Image status = new Image(IMAGE_STATUS_ON);
			status.setTooltiptext(Labels.getLabel("deviceTree.statusOn.tooltip"));
			return status;
		}
		final Image status = new Image(IMAGE_STATUS_OFF);
		status.setTooltiptext(Labels.getLabel("deviceTree.statusOff.tooltip"));
		return status;
	}

	/*
	 * Crea l'immagine di allarme per il device
	 * @param deviceId l'id del device allarmato
	 */
	private static Image createAlarmsImage(int deviceId) {
		final Image warn = new Image(IMAGE_WARNING);
		warn.setTooltiptext(Labels.getLabel("deviceTree.alarms.tooltip"));
		return warn;
	}	
	
	/*
	 * Crea l'immagine di warning per la qualita' del device
	 * @param deviceId l'id del device allarmato
	 */
	private static Image createNoQualityImage(int deviceId) {
		final Image warn = new Image(IMAGE_NO_QUALITY);
		warn.setTooltiptext(Labels.getLabel("deviceTree.quality.tooltip"));
		return warn;
	}	
	
	/*
	 * Generatore di identificatori per lo stato dei device
	 * @param deviceId l'id del device
	 * @return la stringa che identifica univocamente la cella di status
	 */
	private static String getStatusCellId(int deviceId) {
		return "statusCell"+deviceId;
	}

	/*
	 * Generatore di identificatori per le categorie dei device
	 * 
	 * @param category categoria del device
	 * @return la stringa che identifica univocamente la categoria
	 */
	private static String getCategoryLabelId(String category) {
		return "cat_" + category;
	}
	
	/*
	 * Generatore di identificatori per le categorie d variabili virtuali
	 * @param category categoria del device
	 * @return la stringa che identifica univocamente la categoria
	 */
	private static String getVirtualVariableCategoryLabelId(String category) {
		return "vvcatl_" + category;
	}

	/*
	 * Generatore di identificatori per le righe delle categorie di variabili virtuali
	 * @param category categoria del device
	 * @return la stringa che identifica univocamente la categoria
	 */
	private static String getVirtualVariableCategoryRowId(String category) {
		return "vvcat_" + category;
	}
	
	/*
	 * Generatore di identificatori per i device
	 * @param deviceId l'id del device
	 * @return la stringa che identifica univocamente il device
	 */
	private static String getDeviceLabelId(int deviceId) {
		return "dev_" + deviceId;
	}

	/*
	 * Generatore di identificatori per le righe corrispondenti ai device
	 * @param deviceId l'id del device
	 * @return la stringa che identifica univocamente il device
	 */
	private static String getDeviceRowId(int deviceId) {
		return "devRow_" + deviceId;
	}
	
	/*
	 * Generatore di identificatori per i blocchi device
	 * @param deviceId l'id del device
	 * @param blockName il nome del blocco
	 * @return la stringa che identifica univocamente il blocco
	 */
	private static String getBlockLabelId(int deviceId, String blockName) {
		// A blank or null block name becomes "NoBlock". For example, device 12 with block "A"
		// gives "block_12A", and with no name gives "block_12NoBlock".
		return "block_" + deviceId 
				+ (!StringUtils.isEmpty(blockName) ? blockName : "NoBlock" );
	}
	
    /**
     * Modifica lo sfondo in evidenza sul dispositivo
     * @param tree l'albero
     * @param data il dato del dispositivo
     */
	public void updateSelection(Tree tree, DeviceData data) {
		Treerow row = (Treerow)tree.getFellowIfAny(getDeviceRowId(data.getDeviceId()));
		if (row != null) {
			updateSelection(row, data);
		}
	}
	
	/**
	 * Modifica lo sfondo in evidenza sulla categoria delle virtuali selezionata
	 * @param tree albero
	 * @param data dato della categoria di variabili virtuali
	 */
	public void updateSelection(Tree tree, VirtualVariableCategoryData data) {
        Treerow row = (Treerow)tree.getFellowIfAny(getVirtualVariableCategoryRowId(data.getLabel()));
        if (row != null) {
        	updateSelection(row, data);
        }
    }
	
	private void updateSelection(Treerow row, Object data) {
		boolean isSel = false;
		if (data instanceof DeviceData) {
			// Devices match the selection by device id, not by object identity, so a reloaded
			// DeviceData still shows as selected.
			isSel = selected != null && selected instanceof DeviceData && 
					((DeviceData)selected).getDeviceId() == ((DeviceData)data).getDeviceId();			
		} else if (data instanceof VirtualVariableCategoryData) {
			// Any virtual variable category counts as selected when the selection is one.
			isSel = selected != null && selected instanceof VirtualVariableCategoryData;
		}
		String sclass = row.getSclass();
		if (sclass == null) {
			// A row with no style class is treated as an empty string so indexOf and concatenation
			// work.
			sclass = "";
		}
		int index = sclass.indexOf(SELD_SCLASS);
		if (isSel) {
			if (index < 0) {
				sclass = sclass.trim() + " " + SELD_SCLASS;
			}
		} else {
			if (index >= 0) {
				// The selection class is cut out of the string. Trimming afterwards removes the
				// spare space, so "foo tabDevice_summary_seld" becomes "foo".
				sclass = sclass.substring(0, index) + sclass.substring(index + SELD_SCLASS.length());
			}
		}
		row.setSclass(sclass.trim());
	}

    /**
     * Setta il dato attualmente selezionato in modo da fare risaltare
     * dato il dispositivo nell'albero.
     * @param sel il dato selezionato da fare risaltare
     */
	public void setSelected(Object sel) {
		// Only stored here; rows change their highlight on the next render or updateSelection
		// call.
		this.selected = sel;
	}
	
	/**
	 * Aggiorna le immagini di stato di un dispositivo
	 * @param tree l'albero
	 * @param data il dato del dispositivo
	 */
	public void updateDeviceImages(Tree tree, DeviceData data) {
		Treecell status = (Treecell)tree.getFellowIfAny(getStatusCellId(data.getDeviceId()));
		if (status != null) {
			// The cell is cleared and refilled in the same order as renderDevice, so both must
			// change together.
			status.getChildren().clear();
			final DeviceStatus deviceStatus = WebLoggerRegistry.get(DeviceStatus.class);
			// Cerco se il dispositivo ha allarmi presenti:
			if (deviceStatus.isAlarmed(data.getDeviceId())) {
				logger.debug("Allarmi presenti sul device {}", data.getDeviceId());
				status.appendChild(createAlarmsImage(data.getDeviceId()));
			}
			if (data.isOnLine() && !deviceStatus.isGlobalQuality(data.getDeviceId())) {
				logger.debug("Il device {} ha errori in lettura", data.getDeviceId());
				status.appendChild(createNoQualityImage(data.getDeviceId()));
			}
			// Disegna lo stato del dispositivo:
			if (showDeviceStatus) {
				status.appendChild(createStatusImage(data));
			}
		}
	}
	
}

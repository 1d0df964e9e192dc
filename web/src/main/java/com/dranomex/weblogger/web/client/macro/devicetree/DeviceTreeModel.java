package com.dranomex.weblogger.web.client.macro.devicetree;

import com.dranomex.weblogger.web.client.macro.devicetree.data.DeviceBlockData;
import com.dranomex.weblogger.web.client.macro.devicetree.data.DeviceCategoryData;
import com.dranomex.weblogger.web.client.macro.devicetree.data.DeviceData;
import com.dranomex.weblogger.web.client.macro.devicetree.data.DeviceTreeDataProvider;
import com.dranomex.weblogger.web.client.macro.devicetree.data.VariableData;
import com.dranomex.weblogger.web.client.macro.devicetree.data.VirtualVariableCategoryData;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zul.AbstractTreeModel;
import org.zkoss.zul.event.TreeDataEvent;

/**
 * Modello che rappresenta l'albero dei dispositivi.
 *
 */
class DeviceTreeModel extends AbstractTreeModel {

	/**
	 * Nothing in this class writes a serialized form; the value only satisfies Serializable, which
	 * the base model implements.
	 */
	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(DeviceTreeModel.class);
	
	private final VirtualVariableCategoryData vvarData;
	private final List<DeviceCategoryData> categoryDatas;
	private final boolean hideVirtualVariables;
	
	/**
	 * Private marker type for the root node. getChild and getChildCount recognise the root only by
	 * this type, so no data object can be mistaken for it.
	 */
	private static class TreeRoot {}
	
	/**
	 * vvarData must be non-null because it is read at once. isEmpty accepts a null categoryDatas,
	 * but the tree methods and the search methods iterate it, so they need a non-null list.
	 */
	private DeviceTreeModel(VirtualVariableCategoryData vvarData, List<DeviceCategoryData> categoryDatas, boolean hideVirtualVariables) {
		super(new TreeRoot());
		this.hideVirtualVariables = hideVirtualVariables;
		logger.debug("Creato modello con {} variabili virtuali e {} categorie di devices", vvarData.getVariableCount(), (categoryDatas == null ? 0 : categoryDatas.size()));
		this.vvarData = vvarData;
		this.categoryDatas = categoryDatas;
	}

	/**
	 * Ricerca la variabile con l'id globale indicato e la rimuove dal modello..
	 * @param globalId l'id univoco della variabile da rimuovere.
	 */
	public void removeVariableData(String globalId) {
		logger.debug("Rimozione variabile {} dal modello", globalId);
		// Cerco nelle variabili virtuali:
    	removeVirtualVariableData(globalId);
    	// Cerco nelle variabili dei device:
		for(DeviceCategoryData dcd: categoryDatas) {
    		for(DeviceData dd: dcd.getDeviceDatas()) {
    			for(VariableData vd: dd.getVariableDatas()) {
    				if (vd.getGlobalId().equals(globalId)) {
    					// The search stops at the first device-level or block-level match. A
    					// global id found among the virtual variables is still searched for among
    					// the devices.
    					removeDeviceVariableData(dd, dd.getVariableDatas(), vd);
    					return;
    				}
    			}
    			for(DeviceBlockData dbd: dd.getBlockDatas()) {
        			for(VariableData vd: dbd.getVariableDatas()) {
        				if (vd.getGlobalId().equals(globalId)) {
        					removeDeviceVariableData(dbd, dbd.getVariableDatas(), vd);
        					return;
        				}
        			}
        		}
    		}
    	}
	}

    private void removeVirtualVariableData(String globalId) {
    	logger.debug("Rimozione variabile {} da quelle virtuali ", globalId);
    	// When virtual variables are hidden, their node is not a child of the root. The list is
    	// left untouched and no event is fired for a node the tree does not show.
    	if (hideVirtualVariables) {
    		logger.debug("Elenco variabili virtuali vuoto");
    		return;
    	}
    	List<VariableData> variableDatas = vvarData.getVariableDatas();
        // Cerco la variabile da rimuovere:
    	for (int index = 0; index < variableDatas.size(); index ++) {
    		VariableData vd = variableDatas.get(index);
    		if (vd.getGlobalId().equals(globalId)) {
    			// Removing by index keeps the position to report in the remove event. Only the
    			// first matching id is removed.
    			variableDatas.remove(index);
    			// Effettuo l'aggiornamento del model:
    			fireRemoveEvents(vvarData.getVariableDatas(), index, vvarData);
    			return;
    		}
    	}
    	logger.debug("Variabile virtuale non trovata nel modello");
    }
    
	/**
	 * Rimuove la variabile e aggiorna le posizioni al modello
	 * @param parentNode il nodo padre
	 * @param vdd l'elenco delle variabili
	 * @param vd la variabile da rimuovere
	 */
	private void removeDeviceVariableData(Object parentNode, List<VariableData> vdd, VariableData vd) {
		logger.debug("Rimozione variabile di device dal modello vddSize=" + vdd.size());
	    // If vd is not in the list, remove returns false and neither positions nor events change.
	    int index = vdd.indexOf(vd);
        if (vdd.remove(vd)) {
    		// Aggiorno le posizioni delle variabili successive a quella rimossa
    		for (int i = index; i < vdd.size(); i++) {
				final VariableData variableData = vdd.get(i);
				if (variableData != null && variableData.getPosition() != null) {
					variableData.setPosition(variableData.getPosition() - 1);
				}
			}
    		// Effettuo l'aggiornamento del model:
        	if (vd.getPosition() != null) {
        		// The event uses the removed variable's own position when it has one, otherwise
        		// its former list index.
        		index = vd.getPosition();
        	}
			fireRemoveEvents(vdd, index, parentNode);
        }
	}
	
	/**
	 * Lancia gli eventi del modello per la cancellazione di un dato
	 * @param vdd l'elenco delle variabili
	 * @param index l'indice da cancellare
	 * @param parentNode il nodo genitore
	 */
	private void fireRemoveEvents(List<VariableData> vdd, int index, Object parentNode) {
		logger.debug("Lancio evento di rimozione variabile di device dal modello index=" + index + " vvdsize=" + vdd.size());
		this.fireEvent(parentNode, 
				index,  										// from
				index,  										// to
				TreeDataEvent.INTERVAL_REMOVED);				
		// An emptied list makes its parent a leaf (see isLeaf). The parent is removed and re-added
		// at its index in the grandparent so the tree draws it again without children. superParent
		// stays null for any other parent type.
		if (vdd.isEmpty()) {
			// La lista e' vuota: aggiorno il nodo genitore
			Object superParent = null;
			if (parentNode instanceof DeviceBlockData) {
				superParent = ((DeviceBlockData)parentNode).getDeviceData();
			} else if (parentNode instanceof DeviceData) {
				superParent = ((DeviceData)parentNode).getDeviceCategoryData();
			} else if (parentNode instanceof VirtualVariableCategoryData) {
				superParent = getRoot();
			}
			int pos = this.getIndexOfChild(superParent, parentNode);
			this.fireEvent(superParent,	pos, pos, TreeDataEvent.INTERVAL_REMOVED);
			this.fireEvent(superParent,	pos, pos, TreeDataEvent.INTERVAL_ADDED);
		} else if (index == vdd.size()) {
			// Ho rimosso l'ultimo dato: aggiorno il precedente
			int prev = index - 1;
			this.fireEvent(parentNode, prev, prev, TreeDataEvent.INTERVAL_REMOVED);
			this.fireEvent(parentNode, prev, prev, TreeDataEvent.INTERVAL_ADDED);
		}
	}

	/**
	 * Crea il modello dell'albero
	 * @param hideVirtualVariables se il modello non deve mostrare le variabili virtuali
	 * @return il modello dell'albero
	 */
	public static DeviceTreeModel create(boolean hideVirtualVariables) {
		logger.debug("Creazione sommario dispositivi installati");
		List<DeviceCategoryData> deviceCategoryDatas = DeviceTreeDataProvider.getCategoryData();
		logger.debug("Trovate {} categorie di dispositivi", deviceCategoryDatas.size());
		for(DeviceCategoryData deviceCategoryData: deviceCategoryDatas) {
			// Devices and then blocks are appended to the lists returned by the getters. Variables
			// are not loaded here; they arrive through addVariableData.
			deviceCategoryData.getDeviceDatas().addAll(DeviceTreeDataProvider.getDeviceData(deviceCategoryData));
		    for(DeviceData deviceData: deviceCategoryData.getDeviceDatas()) {
		    	deviceData.getBlockDatas().addAll(DeviceTreeDataProvider.getDeviceBlockData(deviceData));
		    }
		}
		return new DeviceTreeModel(new VirtualVariableCategoryData(), deviceCategoryDatas, hideVirtualVariables);
	}
	
	/**
	 * Verifica se il modello e' vuoto.
	 * @return true se il modello e' vuoto.
	 */
	public boolean isEmpty() {
		// Virtual variables count here even when they are hidden from the tree.
		return vvarData.getVariableCount() == 0 &&
			(categoryDatas == null || categoryDatas.isEmpty());
	}
	
	@Override
	public boolean isLeaf(Object node) {
		// A node is a leaf exactly when it has no children, so an empty category, device or block
		// shows as a leaf.
		return getChildCount(node) <= 0;
	}
	
	@Override
	public Object getChild(Object parent, int index) {
		if (parent instanceof TreeRoot) {
			if (!hideVirtualVariables) {
				// When virtual variables are shown, they take child 0 and categories shift by one.
				// For example, with 3 categories and index 2 this returns categoryDatas.get(1).
				return (index == 0 ? vvarData : categoryDatas.get(index - 1));
			} else {
				return categoryDatas.get(index);
			}
		} else if (parent instanceof VirtualVariableCategoryData) {
			return ((VirtualVariableCategoryData)parent).getVariableDatas().get(index);
		} else if (parent instanceof DeviceCategoryData) {
			return ((DeviceCategoryData)parent).getDeviceDatas().get(index);
		} else if (parent instanceof DeviceData) {
			final DeviceData dd = (DeviceData)parent;
			final int blockCount = dd.getBlockDatas().size();
			// Children of a device are its blocks first, then its own variables. For example, with
			// 2 blocks, index 3 is variable 1.
			return index < blockCount ? dd.getBlockDatas().get(index) : dd.getVariableDatas().get(index-blockCount);
		} else if (parent instanceof DeviceBlockData) {
			return ((DeviceBlockData)parent).getVariableDatas().get(index);
		} else {
			return null;
		}
	}
	
	@Override
	public int getChildCount(Object parent) {
		if (parent instanceof TreeRoot) {
			// Must stay consistent with the root branch of getChild: one extra child when virtual
			// variables are shown.
			return categoryDatas.size() + (hideVirtualVariables ? 0 : 1);
		} else if (parent instanceof VirtualVariableCategoryData) {
			return ((VirtualVariableCategoryData)parent).getVariableDatas().size();
		} else if (parent instanceof DeviceCategoryData) {
			return ((DeviceCategoryData)parent).getDeviceDatas().size();
		} else if (parent instanceof DeviceData) {
			final DeviceData dd = (DeviceData)parent;
			// Blocks plus device-level variables, in the same order getChild uses.
			return dd.getBlockDatas().size() + dd.getVariableDatas().size();
		} else if (parent instanceof DeviceBlockData) {
			return ((DeviceBlockData)parent).getVariableDatas().size();
		} else {
			return 0;
		}
	}

    /**
     * Aggiunge la variabile al modello nella giusta posizione, notificando i Listeners.
     * @param data i dati della variabile da aggiungere al modello.
     */
	public void addVariableData(VariableData data) {
		logger.debug("Inserimento variabile {} nel modello", data.getGlobalId());
		if (data.isVirtualVariable()) {
			// Una variabile virtuale:
			if (!vvarData.getVariableDatas().contains(data)) {
	    		addVariableData(vvarData, vvarData.getVariableDatas(), data);
	    	}
		} else {
			// Altrimenti mi recupero il device:
			for (int c = 0; c < categoryDatas.size(); c++) {
				DeviceCategoryData dcd = categoryDatas.get(c);
				// Category names match after trimming and ignoring case. Device ids are compared
				// as ints.
				if (dcd.getCategory().trim().equalsIgnoreCase(data.getCategory().trim())) {
					// E' la categoria corretta, cerco il device corretto:
					for (int d = 0; d < dcd.getDeviceDatas().size(); d++) {
						DeviceData dd = dcd.getDeviceDatas().get(d);
						if (dd.getDeviceId() == data.getDeviceId()) {
							// A null or blank block name means the variable belongs to the device
							// itself.
							if (data.getBlockName() == null || data.getBlockName().trim().isEmpty()) {
								// Il dato deve essere aggiunto al device
								addVariableData(dd, dd.getVariableDatas(), data);
								return;
							} else {
								// Deve essere aggiunto al blocco:
								for (int b = 0; b < dd.getBlockDatas().size(); b++) {
									DeviceBlockData dbd = dd.getBlockDatas().get(b);
									// Block names also match trimmed and case-insensitively. If no
									// category, device or block matches, nothing is added and no
									// event fires.
									if (dbd.getBlockName().trim().equalsIgnoreCase(data.getBlockName().trim())) {
										// Il dato deve essere aggiunto al blocco
										addVariableData(dbd, dbd.getVariableDatas(), data);
										return;
									}
								}
							}
						}
					}
				}
			}
		}	
	}
	
	public void addVariableData(Object parentNode, List<VariableData> vdd, VariableData vd) {
		logger.debug("Aggiunta variabile al modello e notifica dei listeners vdd.size()=" + vdd.size());
		// The variable is always appended at the end of the list. The event index is the
		// variable's own position if set, otherwise the new last index: a list of 3 becomes 4 and
		// reports index 3.
		vdd.add(vd);
		Integer index = vdd.size() - 1;
    	if (vd.getPosition() != null) {
    		index = vd.getPosition();
    	}
    	this.fireEvent(parentNode,
				index,  						// from
				index,  						// to
				TreeDataEvent.INTERVAL_ADDED);
	}

	public VirtualVariableCategoryData getVirtualVariableCategoryData() {
		return vvarData;
	}

	public List<DeviceCategoryData> getDeviceCategoryDatas() {
		return categoryDatas;
	}

}

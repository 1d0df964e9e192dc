/*
 * Lazily serves a part-program folder tree to a ZK Tree. A hidden sentinel root has one child, the
 * PPMetadata folder passed in. Each folder's children are fetched from the CNC through
 * FocasPPManager the first time any query method asks about that node. Fetched children are cached
 * in a multimap keyed by the node's path, so isLeaf, getChild, getChildCount and getIndexOfChild
 * all read the same list, in the same order, for a given node.
 */
package com.dranomex.weblogger.web.client.controller.custompages.focas;

import com.dranomex.weblogger.protocol.focas.protocolcontroller.FocasPPManager;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.util.PPMetadata;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.util.ArrayList;
import java.util.List;

import org.jvnet.jaxb2_commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zul.TreeModel;
import org.zkoss.zul.event.TreeDataListener;

public class FocasMemTreeModel implements TreeModel {

	private static final Logger logger = LoggerFactory.getLogger(FocasMemTreeModel.class);

	/**
	 * Sentinel returned by getRoot and compared by identity; it is never a PPMetadata, so each
	 * query method checks for it before casting.
	 */
	private final Object TREE_ROOT = new Object();

	private FocasPPManager focasManager;

	private PPMetadata root;

	/** multimap, żeby jeden węzeł miał wiele dzieci */
	private final ListMultimap<String, PPMetadata> data = ArrayListMultimap.create();

	public FocasMemTreeModel(Device dev, PPMetadata root) {
		this.root = root;
		try {
			String protocol = dev.getProtocol();
			// as the tab controller: a FOCAS part-program manager counts whatever the protocol
			if (protocol.equalsIgnoreCase("focas") || (dev.getPartProgramManager() != null && "focas".equalsIgnoreCase(dev.getPartProgramManager().getType()))) {
				// Left null if neither check matches or the device lookup throws; listing then
				// fails inside createNode's catch and the folder shows no children.
				focasManager = new FocasPPManager(dev.getDeviceId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createNode(String path){
		List<PPMetadata> children = new ArrayList<PPMetadata>();
		try {
			// Only paths ending in "/" or "\" are listed, so a folder path stored without a
			// trailing separator yields no children.
			if(isFolder(path))
				children = focasManager.listDirectory(path);
		} catch (Exception e) {
			logger.error("Errore durante la creazione del nodo {}", path);
		}
		// When nothing is added, no key is stored, and ensureNode lists the same path again on the
		// next query.
		if(children != null){
			for (PPMetadata child : children){
				data.put(path,child);
			}
		}
	}

	private void ensureNode(String node){
		if(!data.containsKey(node))
			createNode(node);
	}

	public boolean isLeaf(Object node) {
		if (node == TREE_ROOT){ return false; }

		ensureNode(((PPMetadata)node).getPath());

		return ((PPMetadata)node).isFile();

	}

	public Object getChild(Object parent, int index) {
		if (parent == TREE_ROOT){ return root; }

		ensureNode(((PPMetadata)parent).getPath());
		// The index must be below getChildCount for the same parent, or the list lookup throws.
		return data.get(((PPMetadata)parent).getPath()).get(index);
	}

	public int getChildCount(Object parent) {

		if (parent == TREE_ROOT){ return 1; }

		ensureNode(((PPMetadata)parent).getPath());

		return data.get(((PPMetadata)parent).getPath()).size();
	}

	public int getIndexOfChild(Object parent, Object child) {
		// the tree root has a single child, at index 0
		if (parent == TREE_ROOT){ return 0; }

		ensureNode(((PPMetadata)parent).getPath());

		return data.get(((PPMetadata)parent).getPath()).indexOf(child);
	}

	public Object getRoot() {
		return TREE_ROOT;
	}

	public void addTreeDataListener(TreeDataListener l) {
	}

	public void removeTreeDataListener(TreeDataListener l) {
	}

	public int[] getPath(Object parent, Object lastNode) {
		return null;
	}

	private boolean isFolder(String path){

		if(!StringUtils.isEmpty(path)){
			if(path.endsWith("/") || path.endsWith("\\"))
				return true;
			else
				return false;
		}else{
			return false;
		}
	}
}

/*
 * Builds a ZK tree model over a Meldas part program directory, filling in children only when the
 * tree asks for them. A private sentinel object is the tree root, and its single child is the
 * PPMetadata passed to the constructor. Every query about any other node first calls ensureNode,
 * which lists that node's path through MeldasPPManager and caches the children in a multimap keyed
 * by the parent path. Only paths ending in a slash or backslash are listed. Listener registration
 * and getPath do nothing.
 */
package com.dranomex.weblogger.web.client.controller.custompages.meldas;

import com.dranomex.weblogger.protocol.meldas.protocolcontroller.MeldasPPManager;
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

public class MeldasMemTreeModel implements TreeModel {
	private static final Logger logger = LoggerFactory.getLogger(MeldasMemTreeModel.class);
	/**
	 * Identity sentinel returned by getRoot; every query method compares against it with == before
	 * casting its argument to PPMetadata.
	 */
	private final Object TREE_ROOT = new Object();
	private MeldasPPManager meldasManager;
	private PPMetadata root;
	/**
	 * Children in listing order under their parent's path; getChild and getIndexOfChild depend on
	 * these list positions.
	 */
	private final ListMultimap<String, PPMetadata> data = ArrayListMultimap.create();

	public MeldasMemTreeModel(PPMetadata root, Integer devId) {
		this.root = root;
		this.meldasManager = new MeldasPPManager(devId);
	}

	/**
	 * A failed listing is logged and leaves children empty, so no key is stored and the path is
	 * listed again on the next query.
	 */
	private void createNode(String path) {
		    List<PPMetadata> children = new ArrayList<PPMetadata>();
		    try {
		        if(isFolder(path)) {
		        	children = meldasManager.listDirectory(path); 
		        }
		    }
		    catch(Exception e) {
		    	logger.error("Errore durante la creazione del nodo {}", path);
		    }
		    if(children != null) {
		    	for(PPMetadata child: children){
			        data.put(path, child);
			    }   		
		    }
		            
	}

	/**
	 * Empty folders and files never get a key, so every later query on them calls createNode
	 * again.
	 */
	private void ensureNode(String node) {
		if (!data.containsKey(node))
			createNode(node);
	}

	/**
	 * Lists the node's own path before answering, although the answer comes only from isFile.
	 */
	public boolean isLeaf(Object node) {
		if (node == TREE_ROOT)
			return false;
		else {
			ensureNode(((PPMetadata) node).getPath());
			return ((PPMetadata) node).isFile();

		}

	}

	/**
	 * index must be below getChildCount for the same parent, or the list lookup throws.
	 */
	public Object getChild(Object parent, int index) {
		if (parent == TREE_ROOT)
			return root;
		else {
			ensureNode(((PPMetadata) parent).getPath());
			return data.get(((PPMetadata) parent).getPath()).get(index);

		}

	}

	public int getChildCount(Object parent) {
		if (parent == TREE_ROOT)
			return 1;
		else {
			ensureNode(((PPMetadata) parent).getPath());
			return data.get(((PPMetadata) parent).getPath()).size();

		}

	}

	public int getIndexOfChild(Object parent, Object child) {
		if (parent == TREE_ROOT)
			return 0;
		else {
			ensureNode(((PPMetadata) parent).getPath());
			return data.get(((PPMetadata) parent).getPath()).indexOf(child);

		}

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
	
	/**
	 * For example, "DIR\" or "DIR/" counts as a folder, while "DIR\FILE", an empty string or null
	 * does not.
	 */
	private boolean isFolder(String path) {
		if(!StringUtils.isEmpty(path) && (path.endsWith("/") || path.endsWith("\\")))
		  return true;
		else 
		  return false;
	}

}

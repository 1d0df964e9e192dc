/*
 * Lazily exposes a remote IRC5 directory as a ZK tree: a private sentinel stands above one visible
 * root folder, and each folder's children are fetched through the manager the first time the tree
 * asks about that folder. Listings are cached in a multimap keyed by folder path, so isLeaf,
 * getChild, getChildCount and getIndexOfChild all call ensureNode before reading it. A path only
 * counts as a folder when it ends in a slash or backslash; anything else yields no children.
 * Listener registration and getPath do nothing.
 */
package com.dranomex.weblogger.web.client.controller.custompages.irc5;

import com.dranomex.weblogger.protocol.irc5.protocolcontroller.Irc5PPManager;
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

public class Irc5MemTreeModel implements TreeModel {
	private static final Logger logger = LoggerFactory.getLogger(Irc5MemTreeModel.class);
	
	/**
	 * Sentinel root returned by getRoot; it is compared by identity and always has exactly the one
	 * child held in root.
	 */
	private final Object TREE_ROOT = new Object();
	private Irc5PPManager irc5Manager;
	private PPMetadata root;
	/**
	 * Maps each folder path to its listed children in listing order; the indexes passed to
	 * getChild refer to this order.
	 */
	private final ListMultimap<String, PPMetadata> data = ArrayListMultimap.create();
	
	public Irc5MemTreeModel(Device dev, PPMetadata root) {
		this.root = root;
		try {
			// The manager is created only for devices whose protocol is irc5; otherwise it stays
			// null, and later listing calls throw inside createNode's try and leave folders empty.
			if(dev.getProtocol().equalsIgnoreCase("irc5"))
				irc5Manager = new Irc5PPManager(dev.getDeviceId());
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}
	
	private void createNode(final String path) {
		List<PPMetadata> children = new ArrayList<PPMetadata>();
		try {
			// A path such as "/HOME/" is listed, while "/HOME", an empty path or a null path is
			// not.
			if(isFolder(path))
				children = irc5Manager.listDirectory(path);
		} catch (Exception e) {
			logger.error("Errore durante la creazione del nodo {}", path);
		}
		// An empty or failed listing stores nothing, so containsKey stays false and the listing is
		// attempted again on the next query for that path.
		if (children != null)
			for (final PPMetadata child : children) {
				data.put(path, child);
			}
	}
	
	private void ensureNode(final String node) {
		if(!data.containsKey(node))
			createNode(node);
	}
	
	@Override
	public boolean isLeaf(Object node) {
		if(node == TREE_ROOT)
			return false;
		
		ensureNode(((PPMetadata)node).getPath());
		// la foglia è da considerarsi il PPProgram, dunque tutto ciò che non ne fa parte è una cartella sul RobotManager
		return ((PPMetadata)node).isFile();
	}

	@Override
	public Object getChild(Object parent, int index) {
		if(parent == TREE_ROOT)
			return root;
		
		ensureNode(((PPMetadata)parent).getPath());
		return data.get(((PPMetadata)parent).getPath()).get(index);
	}

	@Override
	public int getChildCount(Object parent) {
		if(parent == TREE_ROOT)
			return 1;
		
		ensureNode(((PPMetadata)parent).getPath());
		return data.get(((PPMetadata)parent).getPath()).size();
	}

	@Override
	public void addTreeDataListener(TreeDataListener l) {
		
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		if(parent == TREE_ROOT)
			return 0;
		
		ensureNode(((PPMetadata)parent).getPath());
		// Uses equals on PPMetadata; a child not in the cached list gives -1.
		return data.get(((PPMetadata)parent).getPath()).indexOf(child);
		
	}

	@Override
	public Object getRoot() {
		return TREE_ROOT;
	}

	@Override
	public void removeTreeDataListener(TreeDataListener l) {
		
	}

	@Override
	public int[] getPath(Object parent, Object lastNode) {
		return null;
	}

	private boolean isFolder(String path) {
		if(!StringUtils.isEmpty(path))
			if(path.endsWith("/")|| path.endsWith("\\"))
				return true;
		
		return false;
	};
	
}

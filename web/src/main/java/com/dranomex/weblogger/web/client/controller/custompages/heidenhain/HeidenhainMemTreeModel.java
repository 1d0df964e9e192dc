/*
 * Lazily builds a ZK tree model over a Heidenhain device's file system. A private dummy root
 * object always has exactly one child, the PPMetadata passed in. Any other node's children are
 * read through listDirectory the first time the tree asks about that node, then cached in a
 * multimap keyed by the node's path. isLeaf, getChild, getChildCount and getIndexOfChild each call
 * ensureNode before reading the cache, so whichever of them the tree calls first triggers the
 * fetch.
 */
package com.dranomex.weblogger.web.client.controller.custompages.heidenhain;

import com.dranomex.weblogger.protocol.heidenhain.request.HeidenhainPPManager;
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

/**
 * Classe che rappresenta il modello dell'albero del File System della macchina
 * Heidenhain
 * 
 */
public class HeidenhainMemTreeModel implements TreeModel {

	// logger
	private static final Logger logger = LoggerFactory.getLogger(HeidenhainMemTreeModel.class);

	// folder root dummy
	private final Object TREE_ROOT = new Object();

	// organized as a table of key-value pairs
	private final ListMultimap<String, PPMetadata> data;

	/**
	 * The single child of TREE_ROOT; its path is the first one listed when the tree expands.
	 */
	private PPMetadata root;
	/**
	 * The HeidenhainPPManager to manage the tree
	 */
	private HeidenhainPPManager heidenhainManager;

	public HeidenhainMemTreeModel(PPMetadata root, HeidenhainPPManager man) {
		// The cache starts empty and only createNode adds entries to it.
		this.data = ArrayListMultimap.create();
		this.root = root;
		this.heidenhainManager = man;
	}

	/**
	 * Costruisce la struttura dati
	 * 
	 * @param path
	 */
	private void createNode(String path) {
		// Starts as an empty list, so if the listing throws, nothing is cached for this path.
		List<PPMetadata> children = new ArrayList<PPMetadata>();
		try {
			// connect is called only for paths that isFolder accepts, meaning paths ending in "/";
			// other paths go straight to listDirectory.
			if (this.isFolder(path)){
				this.heidenhainManager.connect();
			}
			children = heidenhainManager.listDirectory(path);
		} catch (Exception e) {
			// The exception is swallowed and logged without its stack trace; the caller sees an
			// empty child list.
			logger.error("Errore durante la creazione del nodo {}", path);
		}

		// Guards against listDirectory returning null, which is then treated like an empty
		// directory.
		if (children != null) {
			for (PPMetadata child : children) {
				data.put(path, child);
			}
		}
	}

	private void ensureNode(String node) {
		// A Guava multimap reports containsKey as false for a key with no values, so empty or
		// failed listings are fetched again on every later query.
		if (!data.containsKey(node)) {
			createNode(node);
		}
	}

	@Override
	public boolean isLeaf(Object node) {
		
		// le foglie sono i files
		if (node == TREE_ROOT) {
			return false;
		}

		// The node's children are fetched and cached before answering, although the answer itself
		// comes only from isFile.
		ensureNode(((PPMetadata) node).getPath());
		return ((PPMetadata) node).isFile();
	}

	@Override
	public Object getChild(Object parent, int index) {
		if (parent == TREE_ROOT) {
			// The index is ignored because the dummy root's only child is root.
			return root;
		}

		ensureNode(((PPMetadata) parent).getPath());
		// For a missing key, get returns an empty list, so an index past the cached children
		// throws IndexOutOfBoundsException.
		return data.get(((PPMetadata) parent).getPath()).get(index);
	}

	@Override
	public int getChildCount(Object parent) {
		if (parent == TREE_ROOT) {
			// Always 1, which matches getChild and getIndexOfChild for the dummy root.
			return 1;
		}

		ensureNode(((PPMetadata) parent).getPath());
		return data.get(((PPMetadata) parent).getPath()).size();
	}
	
	

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		if (parent == TREE_ROOT) {
			// the dummy root has a single child at index 0
			return 0;
		}

		ensureNode(((PPMetadata) parent).getPath());
		// Uses PPMetadata equality and returns -1 when the child is not among the cached entries.
		return data.get(((PPMetadata) parent).getPath()).indexOf(child);
	}

	@Override
	public Object getRoot() {
		return TREE_ROOT;
	}

	@Override
	public void addTreeDataListener(TreeDataListener l) {
	}

	@Override
	public void removeTreeDataListener(TreeDataListener l) {
	}

	@Override
	public int[] getPath(Object parent, Object lastNode) {
		return null;
	}

	private boolean isFolder(String path) {
		// For example "a/b/" gives true and "a/b" gives false; null or empty paths give false.
		if (!StringUtils.isEmpty(path) && path.endsWith("/")) {
			return true;
		}
		return false;
	}

}

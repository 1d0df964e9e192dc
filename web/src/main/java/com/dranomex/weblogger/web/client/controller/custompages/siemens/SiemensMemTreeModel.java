/*
 * Lazily exposes a Siemens control's program directories to a ZK tree. An identity-compared
 * sentinel acts as the tree root and has exactly one child, the PPMetadata root passed in. Any
 * other node's children are fetched through SiemensPPManager.listDirectory the first time the tree
 * asks about that node. They are then cached in a multimap keyed by path. Only paths ending in "/"
 * are listed, and nothing here clears the cache, so a new model is needed to see remote changes.
 */
package com.dranomex.weblogger.web.client.controller.custompages.siemens;

import com.dranomex.weblogger.protocol.siemens.requests.SiemensPPManager;
import com.dranomex.weblogger.util.FsFile;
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

public class SiemensMemTreeModel implements TreeModel{

	private static final Logger logger = LoggerFactory.getLogger(SiemensMemTreeModel.class);
	/**
	 * The tree asks for this object's children, so the passed PPMetadata root becomes the top
	 * visible node.
	 */
	private final Object TREE_ROOT = new Object();
	private SiemensPPManager siemensManager;
	private PPMetadata root;
	/**
	 * Maps a path to its listed children. A key exists only after at least one child has been
	 * stored under it.
	 */
	private final ListMultimap<String, PPMetadata> data = ArrayListMultimap.create();

	public SiemensMemTreeModel(PPMetadata root, SiemensPPManager man){
		this.root = root;
		this.siemensManager = man;
	}
	
	private void createNode(String path)
	{
		List<PPMetadata> children = new ArrayList<PPMetadata>(); 
		try {
			if(isFolder(path))
				children = siemensManager.listDirectory(path);
		} catch (Exception e) {
			logger.error("Errore durante la creazione del nodo {}", path);
		}
		// An empty or failed listing stores nothing, so the path stays absent and ensureNode
		// retries the listing on every later call.
		if(children!=null)
			for(PPMetadata child : children)
				data.put(path, child);
	}
	
	private void ensureNode(final String node)
	{
		if(!data.containsKey(node))
			createNode(node);
	}
	
	
	@Override
	public boolean isLeaf(Object node) {
		if(node==TREE_ROOT)
			return false;
	
		ensureNode(((PPMetadata)node).getPath());
		
		// Leaf status comes only from the FsFile type. The ensureNode call just fills the cache
		// for this path.
		return node instanceof FsFile;
	}

	@Override
	public Object getChild(Object parent, int index) {
		if(parent == TREE_ROOT)
			return root;
		ensureNode(((PPMetadata)parent).getPath());
		
		// The index is not checked here; an index out of range throws IndexOutOfBoundsException
		// from the list.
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
	public void addTreeDataListener(TreeDataListener listener) {
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		if(parent == TREE_ROOT)
			return 0;
		ensureNode(((PPMetadata)parent).getPath());
		// Uses PPMetadata equality. It returns -1 if the child is not among the cached children.
		return data.get(((PPMetadata)parent).getPath()).indexOf(child);
	}

	@Override
	public int[] getPath(Object parent, Object lastNode) {
		return null;
	}

	@Override
	public Object getRoot() {
		return TREE_ROOT;
	}

	@Override
	public void removeTreeDataListener(TreeDataListener listener) {
	}
	
	// metodi di supporto ad altri metodi
	
	private boolean isFolder(String path)
	{
		// For example, "a/b/" counts as a folder while "a/b" does not, and neither does a null or
		// empty path.
		if(!StringUtils.isEmpty(path) && path.endsWith("/"))
			return true;
		return false;
	}

}

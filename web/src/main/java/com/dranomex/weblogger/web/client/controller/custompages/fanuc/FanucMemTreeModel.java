package com.dranomex.weblogger.web.client.controller.custompages.fanuc;

import com.dranomex.weblogger.protocol.fanuc.request.FanucPPManager;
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
 * Tree over the device file system. A hidden sentinel root has the chosen folder as its only
 * child. Each folder's children are fetched from the device when first asked for, then cached by
 * path.
 */
public class FanucMemTreeModel implements TreeModel {

	private static final Logger logger = LoggerFactory.getLogger(FanucMemTreeModel.class);
	/**
	 * Sentinel compared by identity only. It never reaches the data-map lookups.
	 */
	private final Object TREE_ROOT = new Object();
	private FanucPPManager fanucManager;

	/**
	 * Nodo radice dell'albero.
	 */
	private PPMetadata root;

	/**
	 * Mapper utilizzato per memorizzare la struttura dei files/directory del
	 * file system relativamente al nodo scelto come radice dell'albero.
	 */
	private final ListMultimap<String, PPMetadata> data = ArrayListMultimap.create();

	public FanucMemTreeModel(PPMetadata root, Integer devId) {
		super();
		this.root = root;
		fanucManager = new FanucPPManager(devId);
	}

	/**
	 * Crea il nodo leggendo il contenuto della directory indicata, se il
	 * percorso rappresenta una directory.
	 * 
	 * @param pathFile
	 */
	private void createNode(String pathFile) {

		// Files, paths not ending in "/", and failed listings all leave this list empty. Nothing
		// is then stored, because a multimap keeps no key without values, so such a path is
		// queried again on every call.
		List<PPMetadata> listDirectory = new ArrayList<PPMetadata>();
		try {
			if (isFolder(pathFile))
				listDirectory = fanucManager.listDirectory(pathFile);
		} catch (Exception e) {
			logger.error("Errore durante la creazione del nodo {}", pathFile);
		}

		// effettua il caching dei file/folders contenuti nella directory
		if (listDirectory != null) {
			for (PPMetadata ppmatadata : listDirectory) {
				data.put(pathFile, ppmatadata);
			}
		}
	}

	/**
	 * Richiede l'elaborazione di creazione di un nodo, se il nodo non era stato
	 * scaricato.
	 * 
	 * @param node
	 *            Percorso del nodo.
	 */
	private void ensureNode(String node) {
		if (!data.containsKey(node)) {
			createNode(node);
		}
	}
 
	public Object getChild(Object parent, int index) {
		if (parent == TREE_ROOT) {
			return root;
		}
		ensureNode(((PPMetadata) parent).getPath());
		// The index is the position in the cached listing, which keeps the order returned by
		// listDirectory.
		return data.get(((PPMetadata) parent).getPath()).get(index);
	}

	public int getChildCount(Object parent) {
		if (parent == TREE_ROOT) {
			// The sentinel always has exactly one child, the chosen root.
			return 1;
		}
		ensureNode(((PPMetadata) parent).getPath());
		return data.get(((PPMetadata) parent).getPath()).size();
	}

	public int[] getPath(Object parent, Object lastNode) {
		return null;
	}

	public Object getRoot() {
		return TREE_ROOT;
	}
	
	public int getIndexOfChild(Object parent, Object child) {
		if (parent == TREE_ROOT) {
			return 0;
		}
		ensureNode(((PPMetadata) parent).getPath());
		// Returns -1 when the child is not in the cached listing of this parent.
		return data.get(((PPMetadata) parent).getPath()).indexOf(child);
	}

	public boolean isLeaf(Object node) {
		if (node == TREE_ROOT) {
			return false;
		} else {
			ensureNode(((PPMetadata) node).getPath());
		}
		// Only files are leaves. An empty folder is still shown as expandable.
		return ((PPMetadata) node).isFile();
	}

	public void addTreeDataListener(TreeDataListener l) {

	}

	public void removeTreeDataListener(TreeDataListener l) {

	}

	/**
	 * A path counts as a folder only when it ends with "/", as in "//CNC_MEM/USER/". An empty path
	 * counts as a file.
	 */
	private boolean isFolder(String pathFile) {
		if ((StringUtils.isEmpty(pathFile)) || (!pathFile.endsWith("/"))) return false;
		return true;
	}
}

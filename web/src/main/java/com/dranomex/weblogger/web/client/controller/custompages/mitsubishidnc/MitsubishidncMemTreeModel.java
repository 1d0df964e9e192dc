package com.dranomex.weblogger.web.client.controller.custompages.mitsubishidnc;

import com.dranomex.weblogger.protocol.mitsubishidnc.protocolcontroller.MitsubishidncPPManager;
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
 * Lazily loaded ZK tree model over part-program directories. A synthetic TREE_ROOT sits above the
 * given root PPMetadata, so the root folder itself shows as one visible node.
 */
public class MitsubishidncMemTreeModel implements TreeModel
{
	private static final Logger logger = LoggerFactory.getLogger(MitsubishidncMemTreeModel.class); 

	/** Object reprezentujuci koren stromu. */
	private final Object TREE_ROOT = new Object();
	private MitsubishidncPPManager mitsubishidncPPManager;
	/** Koren stromu. */
	private PPMetadata root;
	/** Data stromu - <path, data>. */
	private final ListMultimap<String, PPMetadata> data = ArrayListMultimap.create();
	
	/**
	 * Konstruktor.
	 *
	 * par root koren stromu
	 * par man manazer part programov
	 */
	public MitsubishidncMemTreeModel(PPMetadata root, MitsubishidncPPManager man) {
		super();
		this.root = root;
		this.mitsubishidncPPManager = man;
	}
	
	/**
	 * Vytvori node stromu.
	 *
	 * par path cesta k uzlu
	 */
	private void createNode(String path) {
		// Starts empty, so a non-folder path or a failed listing yields no children. An empty or
		// failed listing stores no entry, so that path is listed again on the next call.
		List<PPMetadata> children = new ArrayList<PPMetadata>();
		try
		{	
			// Only folder paths connect to the manager and query it.
			if(isFolder(path))
			{
				mitsubishidncPPManager.connect();
				children= mitsubishidncPPManager.listDirectory(path);
			}
		} catch (Exception e)
		{
			// The exception itself is not logged, and the node is left without children.
			logger.error("Errore durante la creazione del nodo {}", path);
		}
		if (children != null) {
			for (PPMetadata child : children) {
				data.put(path, child);
			}
		}
	}

	/**
	 * Vytvori node, ak este nejestvuje.
	 *
	 * par node cesta k uzlu
	 */
	private void ensureNode(String node) {
		if (!data.containsKey(node)) {
			createNode(node);
		}
	}

	/**
	 * Vracia, ci je node list stromu (subor).
	 *
	 * par node aktualny objekt
	 * return True - node je subor
	 */
	@Override
	public boolean isLeaf(Object node) {
		// The synthetic root is never a leaf, so the tree can expand it to show the configured
		// root.
		if (node == TREE_ROOT)
			return false;
		ensureNode(((PPMetadata) node).getPath());
		return ((PPMetadata) node).isFile();
	}

	/**
	 * Vracia nody na danej urovni.
	 *
	 * par parent aktualny objekt
	 * par index index objektu
	 * return Nody na danej urovni.
	 */
	@Override
	public Object getChild(Object parent, int index) {
		// The synthetic root has exactly one child, the configured root folder, at index 0.
		if (parent == TREE_ROOT) {
			return root;
		}
		ensureNode(((PPMetadata) parent).getPath());
		// index must be below getChildCount for the same parent, or List.get throws.
		return data.get(((PPMetadata) parent).getPath()).get(index);
	}

	/**
	 * Vracia pocet nodov na danej urovni.
	 *
	 * par parent aktualny objekt
	 * return Pocet nodov na danej urovni.
	 */
	@Override
	public int getChildCount(Object parent) {
		if (parent == TREE_ROOT) {
			return 1;
		}
		ensureNode(((PPMetadata) parent).getPath());
		return data.get(((PPMetadata) parent).getPath()).size();
	}

	/**
	 * Vrati index daneho objektu, ak je v aktualnom nadobjekte.
	 *
	 * par parent aktualny objekt
	 * par child ocakavany objekt
	 * return Index daneho objektu na aktualnej urovni.
	 */
	@Override
	public int getIndexOfChild(Object parent, Object child) {
		if (parent == TREE_ROOT) {
			return 0;
		}
		ensureNode(((PPMetadata) parent).getPath());
		// Relies on PPMetadata equality and returns -1 when the child is not cached under this
		// parent.
		return data.get(((PPMetadata) parent).getPath()).indexOf(child);
	}

	/**
	 * Vracia koren stormu.
	 *
	 * return Koren stromu.
	 */
	@Override
	public Object getRoot() {
		return TREE_ROOT;
	}

	/**
	 * Prida posluchaca zmien v strome.
	 *
	 * par l
	 */
	@Override
	public void addTreeDataListener(TreeDataListener l) {
		// ignore
	}

	/**
	 * Odstrani posluchaca zmien v strome.
	 *
	 * par l
	 */
	@Override
	public void removeTreeDataListener(TreeDataListener l) {
		// ignore
	}

	@Override
	public int[] getPath(Object parent, Object lastNode) {
		return null;
	}
	
	/**
	 * A path is a folder only if it is non-empty and ends in "/" or "\\". For example, "PRG/" is a
	 * folder and "PRG/O100" is not.
	 */
	private boolean isFolder(String path)
	{
		if(!StringUtils.isEmpty(path))
		{
			if(path.endsWith("\\") || path.endsWith("/"))
				return true;
		}
		return false;
	}

}

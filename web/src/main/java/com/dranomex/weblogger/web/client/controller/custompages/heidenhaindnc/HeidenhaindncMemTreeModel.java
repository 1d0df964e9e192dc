/*
 * Shows a device's part-program folders in a ZK tree, reading each directory from the device only
 * when the tree first asks about it. The tree's top object is a private sentinel whose single
 * child is the PPMetadata given to the constructor; every other node is a PPMetadata, and a node's
 * children are cached in a multimap under its path. Each of isLeaf, getChild, getChildCount and
 * getIndexOfChild calls ensureNode before reading the map, so the listing happens on first access.
 * The listener methods do nothing and getPath returns null.
 */
package com.dranomex.weblogger.web.client.controller.custompages.heidenhaindnc;

import com.dranomex.weblogger.protocol.heidenhaindnc.protocolcontroller.HeidenhaindncPPManager;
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

public class HeidenhaindncMemTreeModel implements TreeModel {
    private static final Logger logger = LoggerFactory.getLogger(HeidenhaindncMemTreeModel.class);

    /**
     * Sentinel compared by identity only; ZK receives it from getRoot, and it never appears as a
     * data element, so the given root is the only visible top-level node.
     */
    private final Object TREE_ROOT = new Object();
    // manager used to read the directory contents
    private HeidenhaindncPPManager heidenhainManager;

    /**
     * Sole child of TREE_ROOT; its path is the first one listed through the manager.
     */
    private PPMetadata root;
    // map of data
    private final ListMultimap<String, PPMetadata> data = ArrayListMultimap.create();

    /**
     * Metodo costruttore
     * 
     * @param root
     *            root
     * @param man
     *            manager necessario al recupero delle informazioni sui files
     */
    public HeidenhaindncMemTreeModel(PPMetadata root, HeidenhaindncPPManager man) {
    	this.root = root;
        this.heidenhainManager = man;
    }

    /**
     * Crea un nodo con tutti i suoi figli
     * @param path
     */
    private void createNode(final String path) {
        // Starts empty, so a path that is not a folder or a failed listing adds nothing; a null
        // result from listDirectory is skipped as well.
        List<PPMetadata> children = new ArrayList<PPMetadata>();
        try {
            if (isFolder(path)) {
                children = heidenhainManager.listDirectory(path);
            }
        } catch (Exception e) {
            // Only the path is logged, not the exception; if listDirectory threw, children is
            // still the empty list.
            logger.error("Errore durante la creazione del nodo {}", path);
        }
        if (children != null) {
            for (PPMetadata child : children) {
                data.put(path, child);
            }
        }
    }

    /**
     * Lazy population of nodes (called upon first access to the node)
     * @param node
     */
    private void ensureNode(final String node) {
        // A key exists only after at least one child was stored, so a file, an empty folder or a
        // failed folder is tried again on every access.
        if (!data.containsKey(node)) {
            createNode(node);
        }
    }

    @Override
    public boolean isLeaf(final Object node) {

        // Identity check: the sentinel is never a leaf, whatever its equals would say.
        if (node == TREE_ROOT) {
            return false;
        } else {
            ensureNode(((PPMetadata) node).getPath());
            // Leaf status comes from isFile, not from the child count; ensureNode here fills the
            // cache before ZK asks for children.
            return ((PPMetadata) node).isFile();
        }
    }

    @Override
    public Object getChild(final Object parent, final int index) {

        if (parent == TREE_ROOT) {
            // The index is ignored because the sentinel has exactly one child.
            return root;
        } else {
            ensureNode(((PPMetadata) parent).getPath());
            // index must be below getChildCount for this parent, or the list get throws
            // IndexOutOfBoundsException.
            return data.get(((PPMetadata) parent).getPath()).get(index);
        }
    }

    @Override
    public int getChildCount(final Object parent) {

        if (parent == TREE_ROOT) {
            return 1;
        } else {
            ensureNode(((PPMetadata) parent).getPath());
            // Guava returns an empty list for an absent key, so an unlisted or empty folder
            // reports 0.
            return data.get(((PPMetadata) parent).getPath()).size();
        }
    }

    @Override
    public int getIndexOfChild(final Object parent, final Object child) {

        if (parent == TREE_ROOT) {
            // The only child of the sentinel is at index 0, so the child argument is not examined.
            return 0;
        } else {
            ensureNode(((PPMetadata) parent).getPath());
            // Matches with PPMetadata.equals; -1 when the child is not among the cached entries.
            return data.get(((PPMetadata) parent).getPath()).indexOf(child);
        }
    }

    @Override
    public Object getRoot() {
        return TREE_ROOT;
    }

    @Override
    public void addTreeDataListener(final TreeDataListener l) {
        // not supported
    }

    @Override
    public void removeTreeDataListener(final TreeDataListener l) {
        // not supported
    }

    @Override
    public int[] getPath(final Object parent, final Object lastNode) {
        // not supported
        return null;
    }

    /**
     * A path is a folder only when it ends with a slash or backslash: "/prog/" is listed,
     * "/prog/a.h" is not, and a path StringUtils.isEmpty accepts is never a folder.
     */
    private boolean isFolder(final String path) {
        if (!StringUtils.isEmpty(path) && (path.endsWith("/") || path.endsWith("\\"))) {
            return true;
        } else {
            return false;
        }
    }
    
}

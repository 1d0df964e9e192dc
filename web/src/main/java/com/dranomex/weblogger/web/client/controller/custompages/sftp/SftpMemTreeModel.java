/*
 * Builds the SFTP folder tree lazily. An invisible sentinel root has exactly one child, the
 * selected folder. Each deeper node's children are fetched from SftpPPManager.listDirectory the
 * first time a model method asks about that node. The result is then cached in a multimap keyed by
 * the node's path. Only paths ending in a slash or backslash are listed, and a failed listing is
 * logged, leaving the node childless.
 */
package com.dranomex.weblogger.web.client.controller.custompages.sftp;

import com.dranomex.weblogger.protocol.file.protocolcontroller.SftpPPManager;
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

public class SftpMemTreeModel implements TreeModel {
    private static final Logger logger = LoggerFactory.getLogger(SftpMemTreeModel.class);

    //The root tree element
    private final Object TREE_ROOT = new Object();

    private SftpPPManager sftpPPManager;

    /**
     * The selected folder, returned as the only child of TREE_ROOT.
     */
    private PPMetadata root;

    /**
     * Listing cache: each key is a folder path and its values are that folder's entries in listing
     * order. A path with no key has not yet produced any entries.
     */
    private final ListMultimap<String, PPMetadata> data = ArrayListMultimap.create();

    public SftpMemTreeModel(
    		PPMetadata root,
    		SftpPPManager man) {
    	this.root = root;
 	this.sftpPPManager = man;
    }

    /**
     * Lists the path only when isFolder accepts it. An exception is logged and the node is left
     * empty rather than breaking tree rendering.
     */
    private void createNode(String path) {
        logger.error("createNode path="+path);

    	List<PPMetadata> children = new ArrayList<>();
        try {
            logger.error("createNode isFolder(path)="+isFolder(path));
            if (isFolder(path)) {
                logger.error("ftpPPManager.listDirectory(path)...");
                children = sftpPPManager.listDirectory(path);
                logger.error("ftpPPManager.listDirectory(path) OK");
            }
        } catch (Exception e) {
            logger.error("Errore durante la creazione del nodo {}", path);
        }
        logger.error("childrenSize="+children.size());

        if (children != null) {
            for (PPMetadata child : children) {
                data.put(path, child);
            }
        }
    }

    /**
     * getChild, getChildCount, getIndexOfChild and isLeaf call this before reading data, so the
     * listing is loaded on first access.
     */
    private void ensureNode(String node) {
        if (!data.containsKey(node)) {
            createNode(node);
        }
    }

    @Override
    public void addTreeDataListener(TreeDataListener l) {
    }

    @Override
    public Object getChild(Object parent, int index) {
        if (parent == TREE_ROOT)
            return root;

        ensureNode(((PPMetadata)parent).getPath());
        // The index must be below getChildCount for the same parent. Guava returns an empty list
        // for an unknown key, so any index fails there.
        return data.get(((PPMetadata)parent).getPath()).get(index);
    }

    @Override
    public int getChildCount(Object parent) {
        if (parent == TREE_ROOT)
            return 1;

        ensureNode(((PPMetadata)parent).getPath());
        return data.get(((PPMetadata)parent).getPath()).size();
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        // TREE_ROOT has only one child, root, at index 0.
        if (parent == TREE_ROOT)
            return 0;

        ensureNode(((PPMetadata)parent).getPath());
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
    public boolean isLeaf(Object node) {
        if (node == TREE_ROOT)
            return false;

        ensureNode(((PPMetadata) node).getPath());
        return ((PPMetadata) node).isFile();
    }

    @Override
    public void removeTreeDataListener(TreeDataListener l) {
    }

    /**
     * Examples: "/nc/" and "C:\nc\" return true, while "/nc/a.txt", an empty string and null
     * return false.
     */
    private boolean isFolder(String path) {
    	if (StringUtils.isEmpty(path)
    			|| (!path.endsWith("\\") && !path.endsWith("/"))) 
    		return false;
    	else
    		return true;
    }
}

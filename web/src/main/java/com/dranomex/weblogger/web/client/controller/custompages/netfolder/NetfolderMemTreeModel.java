/*
 * Shows a netfolder directory as a lazily loaded ZK tree. A private sentinel object is the root,
 * and its one child is the PPMetadata passed in. Every other node is a PPMetadata. The first time
 * the tree asks about a node, its children are fetched through NetFolderPPManager and then cached
 * by path. No data listeners are kept, so a changed folder appears only when a new model is built.
 */
package com.dranomex.weblogger.web.client.controller.custompages.netfolder;

import com.dranomex.weblogger.protocol.siemens.requests.NetFolderPPManager;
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

public class NetfolderMemTreeModel implements TreeModel{
	
	private static final Logger logger = LoggerFactory.getLogger(NetfolderMemTreeModel.class);
    /**
     * Sentinel compared by identity; callers reach it only through getRoot.
     */
    private final Object TREE_ROOT = new Object();
    private NetFolderPPManager netfolderManager;
    private PPMetadata root;
    /**
     * Maps a parent path to its listed children, in listing order. A folder that lists nothing
     * leaves no key, so its listing is requested again on the next query.
     */
    private final ListMultimap<String, PPMetadata> data = ArrayListMultimap.create();

	public NetfolderMemTreeModel( PPMetadata root, Integer devId) {
		super();
        this.root = root; 
		try {
			this.netfolderManager = new NetFolderPPManager(devId);
		} catch (Exception e) {
			// If construction fails, the manager stays null. Later listings then fail inside
			// createNode's catch, and every folder shows as empty.
			e.printStackTrace();
		}
    }
    
    private void createNode( String path) {
    	List<PPMetadata> children = new ArrayList<PPMetadata>();
    	try {
    		// Only paths ending in a separator are listed, so a root whose path lacks one shows no
    		// children.
    		if(isFolder(path))
    			children = netfolderManager.listDirectory(path);
    	}catch(Exception e) {
    		logger.error("Errore durante la creazione del nodo {}",path);
    	}
    	if(children != null)
    		for (PPMetadata child : children) {
    			data.put(path, child);
    		}
    }
    
    private void ensureNode(String node) {
        if (!data.containsKey(node)) {
            createNode(node);
        }
    }

	@Override
	public boolean isLeaf(Object node) {
		if( node == TREE_ROOT)
            return false;

        // Loads the children before answering, so a folder is listed when the tree first checks
        // whether it can expand.
        ensureNode(((PPMetadata) node).getPath());
        return ((PPMetadata) node).isFile();
	}

	@Override
	public Object getChild(Object parent, int index) {
		if( parent == TREE_ROOT )
            return root;
        ensureNode(((PPMetadata) parent).getPath());
        // Indexes into the cached list; an index past its end throws.
        return data.get(((PPMetadata) parent).getPath()).get(index);
	}

	@Override
	public int getChildCount(Object parent) {
		if(parent == TREE_ROOT)
            return 1;
        ensureNode(((PPMetadata) parent).getPath());
        return data.get(((PPMetadata)  parent).getPath()).size();
	}

	@Override
	public void addTreeDataListener(TreeDataListener l) {
		
	}

	@Override
	public void removeTreeDataListener(TreeDataListener l) {
		
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		if( parent == TREE_ROOT )
            return 0;
        ensureNode(((PPMetadata) parent).getPath());
        // Returns -1 when the child is not in the parent's cached list.
        return data.get(((PPMetadata) parent).getPath()).indexOf(child);
	}

	@Override
	public Object getRoot() {
		return TREE_ROOT;
	}

	@Override
	public int[] getPath(Object parent, Object lastNode) {
		return null;
	}
	
	private boolean isFolder(String path) {
		// Example: "progs/" and "C:\progs\" count as folders; "progs/a.mpf" and an empty path do
		// not.
		if(!StringUtils.isEmpty(path) && (path.endsWith("/") || path.endsWith("\\")))
			return true;
		else
			return false;
	}

}

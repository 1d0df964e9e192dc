/*
 * A lazily loaded ZK tree of folders for editing access rights. It works like
 * NetfolderMemTreeModel but keeps only subfolders. Each listed folder becomes a PPRightMetadata
 * whose read and write flags depend on whether its translated path is in the AuthorizationSet
 * lists. Listings go into two caller-owned maps, which NetfolderRightsPartProgramsControllerConfig
 * also hands to RightsTreeItemRenderer. data maps a parent path to its child folders, allmetadata
 * maps a folder path to its own metadata, and getTrees snapshots data.
 */
package com.dranomex.weblogger.web.client.controller.custompages.netfolder;

import com.dranomex.weblogger.partprogrammanager.IPPManager;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.util.PPMetadata;
import com.dranomex.weblogger.util.PPRightMetadata;
import com.google.common.collect.ListMultimap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jvnet.jaxb2_commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zul.TreeModel;
import org.zkoss.zul.event.TreeDataListener;

public class RightsMemTreeModel implements TreeModel{

	private static final Logger logger = LoggerFactory.getLogger(RightsMemTreeModel.class);
    private final Object TREE_ROOT = new Object();
    private IPPManager ppManager;
	private PPRightMetadata root;
    /**
     * Owned by the caller and shared with the renderer. A parent with no subfolders leaves no key,
     * so it is listed again on each query.
     */
    private ListMultimap<String, PPRightMetadata> data = null;
    /**
     * Lets any loaded folder be found by its own path instead of through its parent.
     */
    private HashMap<String, PPRightMetadata> allmetadata = null;
    private AuthorizationSet set;
	
	public RightsMemTreeModel(PPRightMetadata root,HashMap<String, PPRightMetadata> allmetadata, ListMultimap<String, PPRightMetadata> data,AuthorizationSet set, IPPManager ppManager ) {
		super();
        this.root = root; 
        this.set = set;
        this.data=data;
        this.allmetadata=allmetadata;
		try {
			this.ppManager =  ppManager;
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    private void createNode( String path) {
    	List<PPMetadata> children = new ArrayList<PPMetadata>();
    	
    	try {
    		if(isFolder(path))
				children = ppManager.listDirectory(path);
    	}catch(Exception e) {
    		logger.error("Errore durante la creazione del nodo {}",path);
    	}
    	
    	if(children != null)
    		for (PPMetadata child : children) {
    			// Files are skipped, so the tree shows folders only.
    			if(child.isFolder()) { //for the right we don't take the files
	    			// Flags are looked up per child by translated path. Example: a folder whose
	    			// translated path is in both lists starts readable and writable.
	    			PPRightMetadata metadata = new PPRightMetadata(child.getName(), child.getPath(),child.getDescription(),child.isFile(),set.getReadablesPprogramsList().contains(ppManager.translateToFakePath(child.getPath())), set.getWritablesPprogramsList().contains(ppManager.translateToFakePath(child.getPath())));
	    			data.put(path, metadata );
	    			// A path seen again overwrites its earlier entry.
	    			allmetadata.put(child.getPath(), metadata);
    			}
    		}
    }
    
    /**
     * The lists are copies, but their elements are the same objects the model holds. Only parents
     * whose listing held at least one folder appear as keys.
     */
    public HashMap<String,ArrayList<PPRightMetadata>> getTrees(){
    	HashMap<String,ArrayList<PPRightMetadata>> trees = new HashMap<String,ArrayList<PPRightMetadata>>();
    	for (String key : data.keySet()) {
    		trees.put(key, new ArrayList<PPRightMetadata>(data.get(key)));
    	}
    	return trees;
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

        ensureNode(((PPRightMetadata) node).getPath());
        return ((PPRightMetadata) node).isFile();
	}

	@Override
	public Object getChild(Object parent, int index) {
		if( parent == TREE_ROOT )
            return root;
        ensureNode(((PPRightMetadata) parent).getPath());
        // Children come from the shared map in insertion order; an out-of-range index throws.
        return data.get(((PPRightMetadata) parent).getPath()).get(index);
	}

	@Override
	public int getChildCount(Object parent) {
		if(parent == TREE_ROOT)
            return 1;
        ensureNode(((PPRightMetadata) parent).getPath());
        return data.get(((PPRightMetadata)  parent).getPath()).size();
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
        ensureNode(((PPRightMetadata) parent).getPath());
        return data.get(((PPRightMetadata) parent).getPath()).indexOf(child);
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
		// Same separator test as NetfolderMemTreeModel: a path must end in "/" or "\" to be
		// listed.
		if(!StringUtils.isEmpty(path) && (path.endsWith("/") || path.endsWith("\\")))
			return true;
		else
			return false;
	}

}

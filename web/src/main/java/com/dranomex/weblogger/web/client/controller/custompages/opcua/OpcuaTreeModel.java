package com.dranomex.weblogger.web.client.controller.custompages.opcua;

import com.dranomex.weblogger.util.PPMetadata;

import java.util.ArrayList;
import java.util.List;

import org.zkoss.zul.TreeModel;
import org.zkoss.zul.event.TreeDataListener;

/**
 * The TreeModel used to configure the OPC UA part program tree
 * 
 */
public class OpcuaTreeModel implements TreeModel{

	//The root tree element
    private Object TREE_ROOT = new Object();
    
    /**
     * A flat list. The selected folder sits at index 0, and its files follow as siblings rather
     * than as children.
     */
    private final List<PPMetadata> data = new ArrayList<PPMetadata>();

    /**
     * 
     * @param root the first {@link PPMetadata} to be shown as root. It Represents the selected path
     * @param listFiles the list of files contained within the selected path. One TreeItem is created for each element of this list
     */
    public OpcuaTreeModel(
    		PPMetadata root,
    		List<PPMetadata> listFiles) {
  
    	data.add(0, root);
    	data.addAll(listFiles);
    }
    
    @Override
    public void addTreeDataListener(TreeDataListener l) {
    }

    @Override
    public Object getChild(Object parent, int index) {
        // The parent is ignored, so every element is a direct child of TREE_ROOT.
        return data.get(index);
    }

    @Override
    public int getChildCount(Object parent) {
        return data.size();
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        return data.indexOf(child);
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
    	// Only TREE_ROOT may be expanded. Because getChild and getChildCount ignore the parent,
    	// any other node would otherwise list the whole set again.
    	return node != TREE_ROOT;
		
    }

    @Override
    public void removeTreeDataListener(TreeDataListener l) {
        
    }
}

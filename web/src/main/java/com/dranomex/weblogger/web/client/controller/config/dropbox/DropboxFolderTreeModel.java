package com.dranomex.weblogger.web.client.controller.config.dropbox;

import com.dranomex.weblogger.dropbox.DropboxFiles;
import com.dranomex.weblogger.dropbox.DropboxService;
import com.dropbox.core.DbxException;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zul.TreeModel;
import org.zkoss.zul.event.TreeDataListener;

/**
 * Lazy tree of Dropbox folders. A node's children are fetched from Dropbox the first time the node
 * is asked for and kept afterwards. Listeners are ignored, so the tree never announces changes.
 */
public class DropboxFolderTreeModel implements TreeModel {
    private static final Logger logger = LoggerFactory.getLogger(DropboxFolderTreeModel.class);
    
    /**
     * Sentinel compared by identity. Its one child is the path "", which is listed like any other
     * folder.
     */
    private final Object TREE_ROOT = new Object();
    
    /**
     * Struttura dati albero. Contiene come chiave il il path completo della 
     * cartella genitore e come valori i path completi delle cartelle children.
     */
    private final ListMultimap<String,String> data = ArrayListMultimap.create();
    
    private final DropboxService service;

    public DropboxFolderTreeModel(DropboxService service) {
        this.service = service;
    }
    
    /**
     * Crea un nodo specificato con id uguale al path completo della cartella, 
     * con tutti le cartelle al primo livello in {@link #data}.
     * 
     * @param node Id del nodo (path completo cartella genitore)
     */
    private void createNode(String node) {
        List<String> children;
        
        try {
            children = service.getFolders(node);
        } catch(DbxException e) {
            // The node is left without children, so it looks like a leaf until a later call
            // fetches it again.
            logger.error("Errore durante la creazione del nodo {}", node);
            children = new ArrayList<>();
        }
        
        for( String child : children ) {
            // Children are stored as full paths, so each one can be passed back to getFolders as a
            // node id.
            data.put(node, DropboxFiles.getPath(node, child));
        }
    }
    
    /**
     * Assicura che un nodo sia stato creato in {@link #data}. Se il nodo non
     * è presente lo crea ed i suoi figli, altrimenti non fa nulla.
     * 
     * @param node path completo cartella genitore (id del nodo)
     */
    private void ensureNode(String node) {
        // ArrayListMultimap holds no key without values. A folder with no subfolders, or one whose
        // listing failed, is fetched again on every call.
        if( !data.containsKey(node) ) {
            createNode(node);
        }
    }

    @Override
    public boolean isLeaf(Object node) {
        if( node == TREE_ROOT) {
            return false;
        }

        ensureNode((String)node);
        return data.get((String)node).isEmpty();
    }

    @Override
    public Object getChild(Object parent, int index) {
        if( parent == TREE_ROOT ) {
            return "";
        }

        ensureNode((String)parent);
        return data.get((String)parent).get(index);
    }

    @Override
    public int getChildCount(Object parent) {
        if( parent == TREE_ROOT ) {
            return 1;
        }
        
        ensureNode((String)parent);
        return data.get((String)parent).size();
    }

    @Override
    public void addTreeDataListener(TreeDataListener l) {
        // Ignorato
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        if( parent == TREE_ROOT ) {
            return 1;
        }
        
        ensureNode((String)parent);
        List<String> children = data.get((String)parent);
        return children.indexOf(child);
    }

    @Override
    public Object getRoot() {
        return TREE_ROOT;
    }

    @Override
    public void removeTreeDataListener(TreeDataListener l) {
        // Ignorato
    }

    @Override
    public int[] getPath(Object parent, Object lastNode) {
        return null;
    }
}

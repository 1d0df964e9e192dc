/*
 * Serves a ZK tree lazily from FTP directory listings. A private sentinel object is the tree root,
 * and the given PPMetadata is its only child; below that, every node is a PPMetadata whose path
 * keys a multimap of cached children. Each tree query first calls ensureNode. That asks the FTP
 * manager to list a path only when the path has no cached children and ends with a slash or
 * backslash.
 */
package com.dranomex.weblogger.web.client.controller.custompages.ftp;

import com.dranomex.weblogger.protocol.siemens.requests.FtpPPManager;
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

public class FtpMemTreeModel implements TreeModel {

    private static final Logger logger = LoggerFactory.getLogger(FtpMemTreeModel.class);

	private final Object TREE_ROOT = new Object();

	private FtpPPManager ftpPPManager;

    private PPMetadata root;

    /**
     * Children per parent path, in listing order. A path whose listing was empty or failed gets no
     * key here, so it is listed again on every later query.
     */
    private final ListMultimap<String, PPMetadata> data = ArrayListMultimap.create();

    public FtpMemTreeModel(PPMetadata root, FtpPPManager man) {
        this.root = root;
		this.ftpPPManager = man;
    }

    /**
     * Any exception from the listing is logged and leaves the list empty, so nothing is cached for
     * that path.
     */
    private void createNode(String path)  {
		logger.error("createNode path=" + path);
		List<PPMetadata> children = new ArrayList<PPMetadata>();
        try {
			logger.error("createNode isFolder(path)=" + isFolder(path));
            if (isFolder(path)) {
				logger.error("ftpPPManager.listDirectory(path)...");
                children = ftpPPManager.listDirectory(path);
				logger.error("ftpPPManager.listDirectory(path) OK");
            }
        } catch (Exception e) {
            logger.error("Errore durante la creazione del nodo {}", path);
        }

		logger.error("childrenSize=" + children.size());

		if (children != null) {
			for (PPMetadata child : children) {
				data.put(path, child);
			}
		}
    }

    private void ensureNode(String node) {
        if (!data.containsKey(node)) {
            createNode(node);
        }
    }

    /**
     * Calling ensureNode here means that rendering a node already fetches its listing, before the
     * node is expanded.
     */
    @Override public boolean isLeaf(Object node) {
        if (node == TREE_ROOT) {
            return false;
        }
        ensureNode(((PPMetadata) node).getPath());
        return ((PPMetadata) node).isFile();
    }

    /**
     * For the sentinel, the given root is returned whatever the index. Otherwise the index points
     * into the cached list for the parent's path.
     */
    @Override public Object getChild(Object parent, int index) {
        if (parent == TREE_ROOT) {
            return root;
        }

        ensureNode(((PPMetadata) parent).getPath());

        return data.get(((PPMetadata) parent).getPath()).get(index);
    }

    @Override public int getChildCount(Object parent) {
        if (parent == TREE_ROOT) {
            return 1;
        }

        ensureNode(((PPMetadata) parent).getPath());

        return data.get(((PPMetadata) parent).getPath()).size();
    }

    @Override public int getIndexOfChild(Object parent, Object child) {
        if (parent == TREE_ROOT) {
            return 0;
        }

        ensureNode(((PPMetadata) parent).getPath());

        return data.get(((PPMetadata) parent).getPath()).indexOf(child);
    }

    @Override public Object getRoot() {
        return TREE_ROOT;
    }


    // here we should implement listeners
    @Override public void addTreeDataListener(TreeDataListener l) {
    }

    @Override public void removeTreeDataListener(TreeDataListener l) {
    }

	@Override
	public int[] getPath(Object parent, Object lastNode) {
		return null;
	}


	/**
	 * For example, "/nc/prog/" and "C:\nc\" count as folders, while "/nc/prog/a.mpf" and an empty
	 * string do not.
	 */
	private boolean isFolder(String path){
		if(!StringUtils.isEmpty(path) && (path.endsWith("\\")||path.endsWith("/"))){
			return true;
		}else{
			return false;
		}
	}

}

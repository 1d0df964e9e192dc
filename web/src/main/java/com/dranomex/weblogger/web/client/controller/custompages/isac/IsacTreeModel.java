/*
 * Presents a flat listing as a two-level tree. A private sentinel object is the root, and every
 * stored entry is its child, starting with the folder itself at index 0.
 */
package com.dranomex.weblogger.web.client.controller.custompages.isac;

import com.dranomex.weblogger.util.PPMetadata;

import java.util.ArrayList;
import java.util.List;

import org.zkoss.zul.TreeModel;
import org.zkoss.zul.event.TreeDataListener;

public class IsacTreeModel implements TreeModel {

	private Object TREE_ROOT = new Object();
	private final List<PPMetadata> data = new ArrayList<PPMetadata>();


	public IsacTreeModel(PPMetadata root, List<PPMetadata> listFiles)
	{
		super();
		data.add(0, root);
		data.addAll(listFiles);
	}

	@Override
	public boolean isLeaf(Object node) {
		return node != TREE_ROOT;
	}

	@Override
	public Object getChild(Object parent, int index) {
		// Only the sentinel is a non-leaf, so getChild and getChildCount ignore the parent and
		// always index the full list.
		return data.get(index);
	}

	@Override
	public int getChildCount(Object parent) {
		return data.size();
	}

	/**
	 * Listeners are ignored because the list never changes after construction; the controllers
	 * build a new model for each selection.
	 */
	@Override
	public void addTreeDataListener(TreeDataListener l) {
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		return data.indexOf(child);
	}

	@Override
	public Object getRoot() {
		return TREE_ROOT;
	}

	@Override
	public void removeTreeDataListener(TreeDataListener l) {
	}
	@Override
	public int[] getPath(Object parent, Object lastNode)
	{
		return null;
	}
}

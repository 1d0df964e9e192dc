/*
 * Orders variable editor rows first by block name, which also decides group membership, and then
 * by description within a block.
 */
package com.dranomex.weblogger.web.client.controller.config.vars.data;

import com.dranomex.weblogger.web.client.ui.util.XmodDeviceBlockNameComparator;

import org.zkoss.zul.GroupComparator;

class VariableEditorGroupComparator implements GroupComparator {

	private final XmodDeviceBlockNameComparator blockNameComparator = new XmodDeviceBlockNameComparator();

	@Override
	public int compare(final Object o1, final Object o2) {
		final int ord = compareGroup(o1, o2);
		if (ord != 0) {
			return ord;
		}
		final VariableEditorRowModel r1 = (VariableEditorRowModel) o1;
		final VariableEditorRowModel r2 = (VariableEditorRowModel) o2;

		final String n1 = r1.getDescription();
		final String n2 = r2.getDescription();
		// Descriptions compare ignoring case, with nulls first: a null description sorts before
		// "Pressure", and two nulls are equal.
		if (n1 == null) {
			return n2 == null ? 0 : -1;
		}
		if (n2 == null) {
			return 1;
		}
		return n1.compareToIgnoreCase(n2);
	}

	/**
	 * Rows whose block names compare equal here fall into the same group.
	 */
	@Override
	public int compareGroup(final Object o1, final Object o2) {
		final VariableEditorRowModel r1 = (VariableEditorRowModel) o1;
		final VariableEditorRowModel r2 = (VariableEditorRowModel) o2;
		return blockNameComparator.compare(r1.getBlockName(), r2.getBlockName());
	}

}

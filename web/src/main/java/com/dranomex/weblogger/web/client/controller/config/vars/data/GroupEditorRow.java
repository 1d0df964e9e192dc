/*
 * Carries the block name used as the head row of one group of variable rows in the editor.
 */
package com.dranomex.weblogger.web.client.controller.config.vars.data;

public class GroupEditorRow {

	private final String blockName;

	public GroupEditorRow(final String blockName) {
		this.blockName = blockName;
	}

	public String getBlockName() {
		return blockName;
	}

}

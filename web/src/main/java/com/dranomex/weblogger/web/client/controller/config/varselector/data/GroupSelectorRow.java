/*
 * Holds the block name shown as the label of one group header row in the variable selector.
 */
package com.dranomex.weblogger.web.client.controller.config.varselector.data;

public class GroupSelectorRow {

    private final String blockName;

    public GroupSelectorRow(String blockName) {
        this.blockName = blockName;
    }

    public String getBlockName() {
        return blockName;
    }

}

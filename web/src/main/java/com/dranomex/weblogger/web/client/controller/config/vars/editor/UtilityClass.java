/*
 * Pairs a UI component with the row model it belongs to. EnableReadingStrategy iterates a map of
 * these pairs and casts each component to Checkbox to decide whether the select-all box stays
 * checked.
 */
package com.dranomex.weblogger.web.client.controller.config.vars.editor;

import com.dranomex.weblogger.web.client.controller.config.vars.data.VariableEditorRowModel;

import org.zkoss.zk.ui.Component;

public class UtilityClass {
    public Component component;
    public VariableEditorRowModel row;

    public UtilityClass(Component component, VariableEditorRowModel row) {
        this.component = component;
        this.row = row;

    }

    public void setComponent(Component c) {
        this.component = c;
    }

    public Component getComponent() {
        return component;
    }

    public void setRow(VariableEditorRowModel r) {
        this.row = r;
    }

    public VariableEditorRowModel getRow() {
        return row;
    }
}

/*
 * Declares one no-argument callback, onSetDirty, for implementers to receive a dirty notification.
 */
package com.dranomex.weblogger.web.client.controller.config.vars.editor;

public interface XvarEditorDirtyListener {

	public void onSetDirty();

}

/*
 * Selection callback registered through the selector controller, which delegates registration to
 * its renderer.
 */
package com.dranomex.weblogger.web.client.controller.devices.virtualvarselector;

public interface IVirtualVarSelectionListener {
    void selectedVariable(CheckedVirtualVarEvent event);
}

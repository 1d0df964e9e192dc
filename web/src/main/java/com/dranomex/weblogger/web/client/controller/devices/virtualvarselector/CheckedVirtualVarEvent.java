/*
 * Holder that passes one VirtualVarData to IVirtualVarSelectionListener callbacks; the reference
 * is stored as given.
 */
package com.dranomex.weblogger.web.client.controller.devices.virtualvarselector;

public class CheckedVirtualVarEvent {
    private final VirtualVarData data;

    public CheckedVirtualVarEvent(VirtualVarData vd) {
        this.data = vd;
    }

    public VirtualVarData getData() {
        return data;
    }
}

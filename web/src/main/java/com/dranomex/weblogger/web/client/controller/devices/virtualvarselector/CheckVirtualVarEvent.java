/*
 * ZK event named onCheckVirtualVariableEvent whose event data is a variable's globalId, paired
 * with the checked state; the selector controller handles it by ticking or unticking that one row.
 */
package com.dranomex.weblogger.web.client.controller.devices.virtualvarselector;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;

public class CheckVirtualVarEvent extends Event {

    public static final String NAME = "onCheckVirtualVariableEvent";

    private final boolean check;

    public CheckVirtualVarEvent(Component target, String globalId, boolean check) {
        super(NAME, target, globalId);
        this.check = check;
    }

    public String getGlobalId() {
        // The cast relies on the constructor passing the globalId String as the event data.
        return (String) getData();
    }

    public boolean isCheck() {
        return check;
    }
}

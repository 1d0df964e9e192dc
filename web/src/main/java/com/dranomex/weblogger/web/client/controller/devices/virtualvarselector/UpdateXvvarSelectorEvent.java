/*
 * ZK event named onUpdateVirtualVariableSelector whose data is the set of globalIds that should
 * appear checked.
 */
package com.dranomex.weblogger.web.client.controller.devices.virtualvarselector;

import java.util.Set;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;

public class UpdateXvvarSelectorEvent extends Event {

    public static final String NAME = "onUpdateVirtualVariableSelector";

    public UpdateXvvarSelectorEvent(Component target, Set<String> selectedVariables) {
        super(NAME, target, selectedVariables);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Set<String> getData() {
        // The unchecked cast relies on the constructor storing a Set<String> as the event data.
        return (Set<String>) super.getData();
    }
}

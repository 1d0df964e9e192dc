/*
 * A ZK event named onXmodCatalogSelection whose data is the selected XmodData; it keeps the
 * catalog component that raised it apart from the target component it is sent to.
 */
package com.dranomex.weblogger.web.client.macro.xmodcatalog.event;

import com.dranomex.weblogger.model.entity.XmodData;
import com.dranomex.weblogger.web.client.macro.xmodcatalog.XmodCatalogComponent;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;

public class XmodCatalogSelectionEvent extends Event {
	
	public static final String NAME = "onXmodCatalogSelection";
	
	private XmodCatalogComponent source;
	
	public XmodCatalogSelectionEvent(Component target, XmodCatalogComponent source, XmodData data) {
		super(NAME, target, data);
		this.source = source;
	}
	
	public XmodCatalogComponent getSource() {
		return source;
	}

	@Override
	public XmodData getData() {
		// The cast holds because the constructor stores only an XmodData as the event data.
		return (XmodData) super.getData();
	}
	
	public XmodData getSelection() {
		return getData();
	}
}

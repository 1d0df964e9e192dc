/*
 * Renders each CounterItem as a list item that shows the item's label and holds its global id as
 * value, so a selection yields the id.
 */
package com.dranomex.weblogger.web.client.pvmodule.controller.config.utf;

import org.zkoss.zul.Listitem;
import org.zkoss.zul.ListitemRenderer;

/**
 * Renderer della combo di selezione del contatore fiscale.
 * 
 */
public class CounterItemRenderer implements ListitemRenderer {

	public void render(Listitem item, Object obj) throws Exception {
		CounterItem data = (CounterItem) obj;
		item.setLabel(data.getLabel());
		item.setValue(data.getGlobalId());
	}
	
}

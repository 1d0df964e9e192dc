/*
 * Renders each LicenseCounterListboxItemData as a listbox row with two cells, the label and then
 * the count. Any other model element type makes the cast fail.
 */
package com.dranomex.weblogger.web.client.controller.config.license;

import org.zkoss.zul.Listcell;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.ListitemRenderer;

public class LicenseCounterRenderer implements ListitemRenderer {

	@Override
	public void render(Listitem item, Object data) throws Exception {
		LicenseCounterListboxItemData bean = (LicenseCounterListboxItemData) data;
		
		Listcell c0 = new Listcell(bean.getServiceLabel());
		c0.setParent(item);
		
		Listcell c1 = new Listcell(bean.getValue());
		c1.setParent(item);
	}

}

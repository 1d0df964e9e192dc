/*
 * Renders each LicenseInfoListboxItemData as three cells: the label, the licensed value and the
 * current value. Rows marked over-licensed get an inline red background so that usage beyond the
 * license stands out.
 */
package com.dranomex.weblogger.web.client.controller.config.license;

import org.zkoss.zul.Listcell;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.ListitemRenderer;

public class LicenseInfoRenderer implements ListitemRenderer {

	@Override
	public void render(Listitem item, Object data) throws Exception {
		LicenseInfoListboxItemData licenseInfo = (LicenseInfoListboxItemData) data;
		
		Listcell c0 = new Listcell(licenseInfo.getLabel());
		c0.setParent(item);
		
		Listcell c1 = new Listcell(licenseInfo.getLicenseValue());
		c1.setParent(item);

		Listcell c2 = new Listcell(licenseInfo.getCurrentValue());
		c2.setParent(item);
		
		if(licenseInfo.isOverLicensed()) {
			item.setStyle("background: red");
		}
	}

}

/*
 * Renders xmod catalog rows in a list box. Each row gets cells for supplier, model, release and
 * device version, plus a manuals button component. The XmodData is stored as an item attribute so
 * that getData can recover it when a row is selected.
 */
package com.dranomex.weblogger.web.client.macro.xmodcatalog;

import com.dranomex.weblogger.model.entity.XmodData;
import com.dranomex.weblogger.web.client.XmodManualsUIUtil;

import org.zkoss.zul.Listcell;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.ListitemRenderer;

class XmodCatalogListRenderer implements ListitemRenderer {
	private static final String DATA_ATTRIBUTE = "_data_";

	public void render(Listitem item, Object data) throws Exception {
		final XmodData xmodData = (XmodData) data;
		item.setAttribute(DATA_ATTRIBUTE, xmodData);

		new Listcell(xmodData.getSupplier()).setParent(item);
		new Listcell(xmodData.getModel()).setParent(item);
		// Joins major and minor with a dot; for example, 2 and 5 give "2.5".
		new Listcell(String.valueOf(xmodData.getReleaseMajor() + "." + xmodData.getReleaseMinor())).setParent(item);
		new Listcell(xmodData.getDeviceVersion()).setParent(item);
		XmodManualsUIUtil.createManualsButtons(xmodData.getXmodId().longValue()).setParent(item);
	}
	
	public XmodData getData(Listitem item) {
		return (XmodData) item.getAttribute(DATA_ATTRIBUTE);
	}
}

/*
 * Fills a ZK list row for each GenericVariable with five cells, the last two being disabled
 * checkboxes that reflect the read and write rights the AuthorizationsService reports for one
 * authorization set. That set is fetched once when the renderer is built, so rights changed
 * afterwards show only in a newly created renderer.
 */
package com.dranomex.weblogger.web.client.controller.config.iothubService;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.util.GenericVariable;
import com.dranomex.weblogger.web.client.ui.util.UIUtils;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;

import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.ListitemRenderer;

/**
 * Renders one variable per list row, showing its device description, block id and description,
 * then whether it is readable and writable.
 */
public class IothubReadableVariablesRenderer implements ListitemRenderer{

	private AuthorizationsService authService;

	private AuthorizationSet set;

	public IothubReadableVariablesRenderer() {
		authService = WebLoggerRegistry.get(AuthorizationsService.class);
		// The set for id -1 is reused for every rendered row; if the lookup returns null, both
		// checkboxes stay unchecked.
		set = authService.getAuthorizationSet(-1);
	}

	public void render(Listitem listitem, Object data) throws Exception {
		// Data of any other type leaves the row without cells.
		if(data instanceof GenericVariable) {
			GenericVariable var = (GenericVariable) data;
			Checkbox readable = new Checkbox();
			Checkbox writable = new Checkbox();
			// Disabled so the boxes only display rights and cannot be toggled from the list.
			readable.setDisabled(true);
			writable.setDisabled(true);
			if(set != null) {
				if(authService.isReadableVariable(set, var.getGlobalId())) {
					readable.setChecked(true);
				}
				if(authService.isWritableVariable(set, var.getGlobalId())) {
					writable.setChecked(true);
				}
			}

			listitem.appendChild(UIUtils.wrapInListcell(new Label(var.getDeviceDescription())));
			listitem.appendChild(UIUtils.wrapInListcell(new Label(var.getBlockId())));
			listitem.appendChild(UIUtils.wrapInListcell(new Label(var.getDescription().getValue())));
			listitem.appendChild(UIUtils.wrapInListcell(readable));
			listitem.appendChild(UIUtils.wrapInListcell(writable));
		}
	}

}

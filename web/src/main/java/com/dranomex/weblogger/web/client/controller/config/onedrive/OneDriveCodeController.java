/*
 * Takes the authorization code from the code page's request parameters and keeps it in
 * MsGraphAuthorizationCodeHolder, but only when the returned state matches the last one issued.
 */
package com.dranomex.weblogger.web.client.controller.config.onedrive;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.composer.DLComposer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;

@Controller
@ZkController(name = "onedriveCodeCtl")
public class OneDriveCodeController extends DLComposer {
	private static final Logger logger = LoggerFactory.getLogger(OneDriveCodeController.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		String code = Executions.getCurrent().getParameter("code");
		// only the code of the authorization this application asked for (the state it sent)
		if (MsGraphAuthorizationCodeHolder.isState(Executions.getCurrent().getParameter("state"))) {
			// OneDriveController's timer polls the holder and exchanges this code for tokens.
			MsGraphAuthorizationCodeHolder.setCode(code);
		}
	}
}

/*
 * Points the page's embedded frame at the H2 web console on localhost, using the port held in the
 * static field of H2ServerConsoleStarter.
 */
package com.dranomex.weblogger.web.client.controller.config;

import com.dranomex.weblogger.web.client.db.H2ServerConsoleStarter;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.composer.DLComposer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.api.Iframe;

@Controller
@ZkController(name = "h2ConsoleCtl")
public class H2ConsoleController extends DLComposer {

	private static final long serialVersionUID = -3738980657539543821L;

	@ZkComponent
	Iframe iframe;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The address is built once, at compose time, so a later change of the port does not reach
		// a page that is already open.
		iframe.setSrc("http://localhost:" + H2ServerConsoleStarter.port);
	}
}

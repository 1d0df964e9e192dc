/*
 * ZK controller registered as yammerCodeCtl. It only runs the base DLComposer composition and
 * holds no components, event handlers or state besides its logger.
 */
package com.dranomex.weblogger.web.client.controller.config.yammer.controller;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.composer.DLComposer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;

@Controller
@ZkController(name = "yammerCodeCtl")
public class YammerCodeController extends DLComposer {
	private final static Logger logger = LoggerFactory.getLogger(YammerCodeController.class);

	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		super.doAfterCompose(comp);
	}
}

/*
 * Points an iframe at the address passed in the "REMOTE_ADDRESS" execution argument; that argument
 * must be present, or startsWith fails on null.
 */
package com.dranomex.weblogger.web.client.controller.remoteassistance;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.composer.DLComposer;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Iframe;

@Controller
@ZkController(name="remoteAssistanceCtl")
public class RemotePopupController extends DLComposer {

	
	private final static Logger logger = LoggerFactory
			.getLogger(RemotePopupController.class);

	@ZkComponent
	private Iframe iframe;
	
	@SuppressWarnings("unchecked")
	@Override
	  public void doAfterCompose(Component comp) throws Exception {
	    super.doAfterCompose(comp);
	    
	    Map<String, Object> args = (Map<String, Object>) execution.getArg();
	    final String remoteAddress = (String)args.get("REMOTE_ADDRESS");
	    
	    this.iframe.setSrc(remoteAddress.startsWith("http://") ? remoteAddress : "http://" + remoteAddress);
	 }	
}

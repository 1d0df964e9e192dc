/*
 * Gives PopupCloseNotifier default callbacks that only log their own name at debug level, so
 * subclasses such as the anonymous one in IASynopticController override just the callbacks they
 * need.
 */
package com.dranomex.weblogger.web.client;

import com.dranomex.weblogger.web.client.controller.config.LogosTitleController;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adapter per la classe PopupCloseNotifier
 */
public abstract class PopupCloseNotifierAdapter implements PopupCloseNotifier {

	private final static Logger logger = LoggerFactory.getLogger(LogosTitleController.class);
	
	
	@Override
	public void onOkPressed() {
		logger.debug("onOkPressed");
	}


	/**
	 * Does not forward to onOkPressed(), so overriding only the no-argument version has no effect
	 * when a popup calls this overload.
	 */
	@Override
	public void onOkPressed(Map<String, Object> returnParams) {
		logger.debug("onOkPressed(Map<String, Object>)");
	}

	
	@Override
	public void onCancelPressed() {
		logger.debug("onCancelPressed");
	}

	@Override
	public void onDeletePressed() {
		logger.debug("onDeletePressed");
		
	}
}

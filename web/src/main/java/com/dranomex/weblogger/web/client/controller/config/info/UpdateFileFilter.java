/*
 * Accepts only file names that start with "weblogger-" and end with ".war", so
 * "weblogger-2.1.0.war" passes and "app.war" does not. The directory-and-name form rejects
 * everything.
 */
package com.dranomex.weblogger.web.client.controller.config.info;

import java.io.File;

import org.apache.commons.io.filefilter.IOFileFilter;

public class UpdateFileFilter implements IOFileFilter {
	@Override
	public boolean accept(File file) {
		final String name = file.getName();
		
		//File corretto?
		if(!name.endsWith(".war")){
			return false;
		}
		
		if(!name.startsWith("weblogger-")){
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean accept(File dir, String name) {
		return false;
	}
}

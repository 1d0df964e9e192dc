/*
 * Matches by file name alone, so a directory with a matching name is also accepted.
 */
package com.dranomex.weblogger.web.client.controller.config.info;

import java.io.File;

import org.apache.commons.io.filefilter.IOFileFilter;

/**
 * Accetta il programma di aggiornamento (upgrader) presente nella cartella degli aggiornamenti:
 * un file .jar il cui nome inizia con "upgrader".
 */
public class UpgraderFileFilter implements IOFileFilter {
	@Override
	public boolean accept(File file) {
		final String name = file.getName();
		
		// Extension is checked first, then prefix; "Upgrader.jar" and "upgrader.JAR" are both
		// rejected.
		if(!name.endsWith(UpgradeInfo.UPGRADER_EXTENSION)){
			return false;
		}
		
		if(!name.startsWith(UpgradeInfo.UPGRADER_PREFIX)){
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean accept(File dir, String name) {
		// Always false; only the one-argument form can accept a file.
		return false;
	}
}

/*
 * Wraps one File; getName and toString both return its last name part.
 */
package com.dranomex.weblogger.web.client.controller.config.info;

import java.io.File;

/**
 * Programma di aggiornamento (upgrader) presente nella cartella degli aggiornamenti.
 * La listbox senza renderer ne mostra il nome del file (toString).
 */
public class UpgradeInfo {
	/**
	 * Prefix and extension used by UpgraderFileFilter, so "upgrader-setup.jar" matches; both
	 * checks are case-sensitive.
	 */
	public static final String UPGRADER_PREFIX = "upgrader";
	public static final String UPGRADER_EXTENSION = ".jar";
	
	private final File file;
	
	public UpgradeInfo(File file) {
		this.file = file;
	}
	
	public File getFile() {
		return file;
	}
	
	public String getName() {
		return file.getName();
	}
	
	@Override
	public String toString() {
		return file.getName();
	}
}

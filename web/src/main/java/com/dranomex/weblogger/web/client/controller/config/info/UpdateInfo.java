/*
 * Reads a package version from its file name, taking the text between "weblogger-" and the first
 * ".war"; for example, "weblogger-2.1.0.war" gives "2.1.0". It then compares that version with the
 * running one. The name must have that shape, as UpdateFileFilter ensures, or the substring call
 * throws.
 */
package com.dranomex.weblogger.web.client.controller.config.info;

import com.dranomex.weblogger.web.client.util.Version;

import java.io.File;

public class UpdateInfo {
	public static final String ZIP_EXTENSION = ".war";
	
	private final File file;
	private final Version version;
	private final boolean canUpdate;
	private final boolean actual;
	private String description;
	
	public UpdateInfo(File file, String currentVersion) {
		this.file = file;
		//Versione dall'oggetto
		String filename = file.getName();
		//Parte centrale
		String stringVersion = filename.substring("weblogger-".length(), filename.indexOf(ZIP_EXTENSION));
		
		this.version = Version.parse(stringVersion);
		// canUpdate is set only for a newer version and actual only for an equal one; an older
		// package leaves both false.
		this.canUpdate = version.compareTo(Version.parse(currentVersion)) > 0;
		this.actual = version.compareTo(Version.parse(currentVersion)) == 0;
	}
	
	public boolean isCanUpdate() {
		return canUpdate;
	}
	
	public String getDescription(){
		return description;
	}
	
	public File getFile() {
		return file;
	}
	
	public Version getVersion() {
		return version;
	}
	
	public boolean isActual() {
		return actual;
	}
}

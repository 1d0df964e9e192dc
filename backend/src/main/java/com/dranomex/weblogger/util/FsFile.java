/*
 * Concrete FsElement for a plain file; the constructor passes every argument unchanged to
 * FsElement.
 */
package com.dranomex.weblogger.util;

import java.io.File;
import java.util.Date;

public class FsFile extends FsElement {

	public FsFile(String name, String absolutePath, int size, boolean folder, String description, Date lastModified, File file) {
		super(name, absolutePath, size, folder, description, lastModified, file);
	}

}

/*
 * FsElement that also carries a list of child FsElement entries. The list stays null until setList
 * is called, and it is stored and returned as the same reference.
 */
package com.dranomex.weblogger.util;

import java.io.File;
import java.util.Date;
import java.util.List;

public class FsFolder extends FsElement {
		
		private List<FsElement> list;

		public FsFolder(String name, String absolutePath, int size, boolean folder, String description, Date lastModified, File file) {
			super(name, absolutePath, size, folder, description, lastModified, file);
		}

		public List<FsElement> getList() {
			return list;
		}

		public void setList(List<FsElement> list) {
			this.list = list;
		}
	
}

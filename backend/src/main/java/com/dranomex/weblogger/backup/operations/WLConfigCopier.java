/*
 * Copies the directory named by the WEBLOGGER_HOME system property into destDir recursively. Every
 * regular file is copied, while directories named cert, data, backup, update, logs or
 * xmod_documents are skipped with all their contents.
 */
package com.dranomex.weblogger.backup.operations;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFileFilter;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Copia la configurazione di weblogger su una directory di destinazione specificata al momento della richiesta di copia
 *
 */
public abstract class WLConfigCopier {

	private static final Logger logger = LoggerFactory.getLogger(WLConfigCopier.class);
	private static final String[] excludedDirs = { "cert", "data", "backup", "update", "logs", "xmod_documents" };

	public static void copy(File destDir) throws IOException {
		logger.debug("Copia configurazione WebLogger");

		String homeDir = System.getProperty("WEBLOGGER_HOME");
		FileUtils.copyDirectory(new File(homeDir), destDir, createFileFilter());
	}

	/**
	 * The first excluded name is ANDed with directoryFileFilter, and each later one ANDs another
	 * name exclusion onto it. The final OR with FileFileFilter.FILE lets every regular file
	 * through. A file called logs is copied, while a directory called logs is not.
	 */
	private static FileFilter createFileFilter() {
		IOFileFilter dirFilter = null;

		for (String excludedDir : excludedDirs) {
			if (dirFilter == null) {
				dirFilter = FileFilterUtils.and(FileFilterUtils.directoryFileFilter(), FileFilterUtils.notFileFilter(FileFilterUtils.nameFileFilter(excludedDir)));
			} else {
				IOFileFilter newFilter = FileFilterUtils.and(FileFilterUtils.notFileFilter(FileFilterUtils.nameFileFilter(excludedDir)));
				dirFilter = FileFilterUtils.and(newFilter, dirFilter);
			}
		}

		return FileFilterUtils.or(FileFileFilter.FILE, dirFilter);
	}	
}

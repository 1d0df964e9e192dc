/*
 * Keeps simulator data files in a "Simulator Sources" folder under the WEBLOGGER_HOME system
 * property, where files can be added by moving them in, looked up, removed or listed. Every method
 * that touches the folder first calls checkFolder. That call creates the folder and moves over any
 * files left in a "Simulator Sources" folder relative to the working directory. Name matching is
 * case-insensitive throughout.
 */
package com.dranomex.weblogger.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimulatorSourcesManager {

	protected static final Logger logger = LoggerFactory.getLogger(SimulatorSourcesManager.class);
	
	private static File OLDsimulatorSourcesFolder = new File("Simulator Sources");
	private static File simulatorSourcesFolder = new File(System.getProperty("WEBLOGGER_HOME"), "Simulator Sources");
	
	private static void checkFolder () {
		if (!simulatorSourcesFolder.exists()) {
			// mkdir creates only the last level, so WEBLOGGER_HOME itself must already exist for
			// the folder to be made.
			simulatorSourcesFolder.mkdir();
		}
		
		// COPIA EVENTUALI FILE DALLA VECCHIA CARTELLA "./Simulator Sources"
		if (OLDsimulatorSourcesFolder.exists()) {
			try {
				// The old folder is copied first and deleted after; an IO or argument error is
				// logged and the caller carries on.
				FileUtils.copyDirectory(OLDsimulatorSourcesFolder, simulatorSourcesFolder);
				FileUtils.deleteDirectory(OLDsimulatorSourcesFolder);
			} catch (IOException | IllegalArgumentException e) {
				logger.error(e.getMessage());
			}
		}
	}
	
	public static boolean  addNewSourceFile (File f) {
		checkFolder();
		
		if (f != null) {
			for (File file : simulatorSourcesFolder.listFiles()) {
				// A name already present in any case returns false without moving, e.g. Data.DAT
				// blocks data.dat.
				if (file.getName().equalsIgnoreCase(f.getName())) {
					return false;
				}
			}			
			try {
				FileUtils.moveFileToDirectory(f, simulatorSourcesFolder, false);
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		} else {
			return false;
		}
	}
	
	public static String  getSourceFileName (String supplier, String model, int major, int minor) {
		// For example, sup, mod, 2, 5 give sup_mod_2_5_simulatorData.dat.
		return supplier + "_" + model + "_" + major + "_" + minor + "_simulatorData.dat";
	}
	
	public static File  getSourceFile (String sourceFileName) {
		checkFolder();
		
		if (!StringUtils.isEmpty(sourceFileName)) {
			for (File file : simulatorSourcesFolder.listFiles()) {
				if (file.getName().equalsIgnoreCase(sourceFileName)) {
					return file;
				}
			}
		}
		return null;
	}

	public static boolean  removeSourceFile (String sourceFileName) {
		checkFolder();
		
		if (!StringUtils.isEmpty(sourceFileName)) {
			for (File file : simulatorSourcesFolder.listFiles()) {
				if (file.getName().equalsIgnoreCase(sourceFileName)) {
					// deleteQuietly hides failures, so true means only that a matching name was
					// found.
					FileUtils.deleteQuietly(file);
					return true;
				}
			}
		}
		return false;
	}

	public static List<File>  getSourceFiles () {
		checkFolder();
		
        if (simulatorSourcesFolder != null && simulatorSourcesFolder.isDirectory()) {
        	// Arrays.asList gives a fixed-size list; adding or removing throws
        	// UnsupportedOperationException.
        	return Arrays.asList(simulatorSourcesFolder.listFiles());
        }
        return new ArrayList<File>();
    }
}

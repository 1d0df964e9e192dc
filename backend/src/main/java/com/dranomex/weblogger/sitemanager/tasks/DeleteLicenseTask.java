/*
 * Deletes the license file at the path that LicenseManager reports, if it exists, and tells the
 * caller through the Boolean result whether there was a file to delete.
 */
package com.dranomex.weblogger.sitemanager.tasks;

import com.dranomex.weblogger.lv.LicenseManager;

import java.io.File;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Elimina la licenza installata; restituisce false se la licenza non esiste.
 */
public class DeleteLicenseTask implements Callable<Boolean> {
	private final static Logger logger = LoggerFactory.getLogger(DeleteLicenseTask.class);

	@Override
	public Boolean call() throws Exception {
		return deleteLicenseIfExists();
	}
	
	/**
	 * Returns true whenever the file existed when checked, and false otherwise.
	 */
	private boolean deleteLicenseIfExists(){
		File licFile = new File(LicenseManager.getLicensePath());
		if(licFile != null && licFile.exists()){
			licFile.delete();
			return true;
		}else{
			logger.warn("License deleted");
			return false;
		}
	}
	
	
}

/*
 * Passes a license file, fixed at construction, to LicenseManager when the task runs.
 */
package com.dranomex.weblogger.sitemanager.tasks;

import com.dranomex.weblogger.lv.LicenseManager;

import java.io.File;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstallLicenseTask implements Callable<Boolean>{
	private final static Logger logger = LoggerFactory.getLogger(InstallLicenseTask.class);
	private File licenseFile;
	
	public InstallLicenseTask(File licenseFile) {
		this.licenseFile = licenseFile;
	}
	
	@Override
	public Boolean call() throws Exception {
		// Any exception from the install leaves call; on a normal return the result is always
		// true.
		LicenseManager.installNewLicense(licenseFile);
		return true;
	}
	

}

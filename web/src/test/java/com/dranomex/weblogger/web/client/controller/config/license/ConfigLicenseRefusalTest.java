/*
 * Checks that an uploaded file that is not a licence is refused. LicenseValidations must return a
 * non-blank message for it, and that message is what keeps the popup from offering OK. The home
 * then holds no license.lic, and LicenseManager reports no valid licence.
 */
package com.dranomex.weblogger.web.client.controller.config.license;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.web.client.WebTestHome;
import com.dranomex.weblogger.web.client.util.license.LicenseValidations;

/**
 * The licence page takes a licence file only when LicenseValidations finds no fault in it
 * (ConfigLicenseController.openLicenseDetailWindow: no message, an OK button that installs). A file
 * that is no licence gets a message, so the popup offers no OK and the home keeps no licence.
 */
class ConfigLicenseRefusalTest {

	/**
	 * The home created for this class; the test checks that no license.lic appears in it.
	 */
	private static Path home;

	@BeforeAll
	static void setUp() throws Exception {
		home = WebTestHome.setUp(ConfigLicenseRefusalTest.class);
	}

	@Test
	void uploadedFileThatIsNoLicenceIsRefused() throws Exception {
		File upload = Files.createTempFile("lic", "upload").toFile();
		// Plain text that cannot be read as a licence.
		Files.write(upload.toPath(), "not a licence".getBytes(StandardCharsets.UTF_8));

		// Only the validation runs. A non-blank message must come back, and it is also printed if
		// the assertion fails.
		String message = new LicenseValidations().getLicenseValidationMsg(upload.getPath());

		assertTrue(StringUtils.isNotBlank(message), message);
		assertFalse(home.resolve("license.lic").toFile().exists());
		// Nothing was installed, so LicenseManager still reports no valid licence.
		assertFalse(LicenseManager.isValidLicensed());
	}
}

package com.dranomex.weblogger.lv;

import com.dranomex.remotecomm.costants.ImageVersion;
import com.dranomex.remotecomm.costants.LicenseItemsEnum;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.lv.constants.LicensePropertiesEnum;
import com.dranomex.weblogger.lv.exception.InvalidLicenseException;
import com.dranomex.weblogger.lv.exception.LicenseExpiredException;
import com.dranomex.weblogger.lv.exception.NoLicensePresentException;
import com.dranomex.weblogger.lv.validator.MaxAlarmsValidator;
import com.dranomex.weblogger.lv.validator.MaxComPortsValidator;
import com.dranomex.weblogger.lv.validator.MaxDevicesValidator;
import com.dranomex.weblogger.lv.validator.MaxVariablesValidator;
import com.dranomex.weblogger.lv.validator.ModbusGWValidator;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;
import com.license4j.HardwareID;
import com.license4j.License;
import com.license4j.LicenseText;
import com.license4j.LicenseValidator;
import com.license4j.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import oshi.SystemInfo;

public abstract class LicenseManager {
	private static final Logger logger = LoggerFactory.getLogger(LicenseManager.class);

	private static String serial = null;
	private static List<String> validSerialNumbers = new ArrayList<String>();
	private static final String homeDir;
	private static final String PUBLIC_KEY = "30819f300d06092a864886f70d010101050003818d003081893032301006072a8648ce3d02002EC311215SHA512withECDSA106052b81040006031e00042331"
			+ "3e11eb14187e971b50399ee1825f58e9a78e0ed2bbd60705d98aG0281810083aceb9a72c1d5e24082faf73ff85889421059cf7ad2070b06e9165a8f2587ccd150e5737"
			+ "038f8306ce12c280a2bdcff8e574c7c61ce63ac8e562e0684991e84797527a404d9b5b6bdbeffbbb0bead6f8086c260ff29c864a2fbb84c8cb813d903RSA4102413SHA5"
			+ "12withRSA64660cba2c5e370518e59c3a3bd30c7f33e4a0d57cf3c34c7309e0bc975265f10203010001";

	// Hardware IDs that are tried in turn when validating the license
	static {
		// The order here is the order checkValidLicense tries them. Computing these creates the
		// marker file under WEBLOGGER_HOME/data as a side effect.
		validSerialNumbers.add(calculateAntiTamperNewSerial());
		validSerialNumbers.add(calculateSerialForDocker());
		validSerialNumbers.add(calculateWithOldMethod());

		// If the property is unset, string concatenation makes the licence path
		// "null/license.lic".
		homeDir = System.getProperty("WEBLOGGER_HOME");
	}

	public static LicenseInfo parseLicense(String filePath) throws InvalidLicenseException, NoLicensePresentException {
		return LicensePropertyParser.parseLicense(getLicense(filePath));
	}

	public static String getLicensePath() {
		return homeDir + File.separator + "license.lic";
	}

	public static boolean isSoftwareLicensed() {
		try {
			checkValidLicense(getLicensePath());
			return true;
		} catch (Exception e) {
			logger.error(e.getMessage());

			return false;
		}
	}

	/**
	 * Returns null when the key is absent or the value is empty. "0" or "false" (any case) gives
	 * false, and any other value gives true, e.g. "yes" gives true.
	 */
	public static Boolean getBooleanLicenseFeature(String licenseItemKey) {

		Map<String, String> licenseItems = WebLoggerRegistry.get(LicenseInfo.class).getLicenseItems();
		if (licenseItems.containsKey(licenseItemKey)) {
			String value = licenseItems.get(licenseItemKey);
			if (!StringUtils.isEmpty(value)) {
				if (value.equals("0") || value.equalsIgnoreCase(Boolean.FALSE.toString())) {
					return false;
				}

				return true;
			}
		}

		return null;
	}

	/**
	 * Returns null when the key is absent or the value is not an integer, e.g. "12a".
	 */
	public static Integer getIntegerLicenseFeature(String licenseItemKey) {
		Map<String, String> licenseItems = WebLoggerRegistry.get(LicenseInfo.class).getLicenseItems();
		if (licenseItems.containsKey(licenseItemKey)) {
			String value = licenseItems.get(licenseItemKey);
			try {
				return Integer.parseInt(value);
			} catch (Exception e) {
				return null;
			}
		}

		return null;
	}

	public static String getStringLicenseFeature(String licenseItemKey) {

		Map<String, String> licenseItems = WebLoggerRegistry.get(LicenseInfo.class).getLicenseItems();
		if (licenseItems.containsKey(licenseItemKey)) {
			String value = licenseItems.get(licenseItemKey);
			if (!StringUtils.isEmpty(value)) {
				return value;
			}
		}

		return null;
	}

	/**
	 * IoT Edge takes priority. IS_OS_UNIX covers any Unix-like OS, not only Linux. A container on
	 * a non-Unix OS is reported as DOCKER_WIN.
	 */
	public static ImageVersion getImageVersion() {

		boolean isOsLinux = SystemUtils.IS_OS_UNIX;
		boolean isOsWin = SystemUtils.IS_OS_WINDOWS;
		boolean isDocker = isDocker();
		boolean isIoTEdge = isIoTEdge();

		if (isIoTEdge) {
			return ImageVersion.IOT_EDGE;
		}

		if (isDocker) {
			if (isOsLinux) {
				return ImageVersion.DOCKER_LINUX;
			} else {
				return ImageVersion.DOCKER_WIN;
			}
		} else {
			if (isOsLinux) {
				return ImageVersion.OS_UNIX;
			} else if (isOsWin) {
				return ImageVersion.OS_WINDOWS;
			}
		}

		return ImageVersion.UNKNOW;
	}

	public static boolean isIoTEdge() {
		return false;
	}

	/**
	 * Runs the full licence validation on every call.
	 */
	public static String getLicenseVersion() {
		return isSoftwareLicensed() ? LicenseManager.getStringLicenseFeature(LicenseItemsEnum.PRODUCT_CODE.name()) : null;
	}

	public static LicenseText getLicense(String filePath) throws InvalidLicenseException, NoLicensePresentException {
		logger.debug("Parsing file di licenza {}", filePath);
		checkLicensePresent(filePath);
		try {
			return new LicenseText(com.license4j.util.FileUtils.readFile(filePath), PUBLIC_KEY);
		} catch (Throwable t) {
			logger.error("Errore durante il parsing del file di licenza", t);
			// Any Throwable, including Errors, is wrapped as code 2.
			throw new InvalidLicenseException("Errore durante il parsing del file di licenza", t, 2);
		}
	}

	public static void checkFloatingLicense(String filePath) throws Exception {

		logger.debug("Validazione licenza");
		checkLicensePresent(filePath);
		logger.debug("Esecuzione controlli interni di License4J");
		// This validates without a hardware ID and only checks the floating flag; the validation
		// status is not tested. A missing or unreadable feature counts as not floating.
		License license = LicenseValidator.validate(com.license4j.util.FileUtils.readFile(filePath), PUBLIC_KEY, null, null, "3", null, null);

		if (license != null && license.getLicenseText() != null) {
			Boolean floating = null;
			try {
				floating = Boolean.valueOf(license.getLicenseText().getCustomSignedFeature(LicensePropertiesEnum.FLOATING_LICENSE.name()));
			} catch (Exception e) {

			}
			if (floating != null && floating) {
				throw new InvalidLicenseException("La licenza è flottante, non può essere aggiunta al gateway", 98);
			}
		}
	}

	public static boolean isDocker() {
		// An IS_DOCKER value of "true" (any case) wins. Otherwise the check falls back to the
		// container user on Windows or to /.dockerenv on Unix.
		if (!StringUtils.isEmpty(System.getenv("IS_DOCKER")) && (Boolean.valueOf(System.getenv("IS_DOCKER")))) {
			return true;
		}
		if (SystemUtils.IS_OS_WINDOWS) {
			String user = System.getenv("USERNAME");
			return !StringUtils.isEmpty(user) && user.equals("ContainerAdministrator");
		} else if (SystemUtils.IS_OS_UNIX) {
			return new File("/.dockerenv").exists();
		}

		return false;
	}

	public static boolean isFloatingLicense() {
		if (isSoftwareLicensed()) {
			try {
				checkLicensePresent(getLicensePath());

				logger.debug("Esecuzione controlli interni di License4J");
				// This runs only after a full validation has passed. Any error here reports the
				// licence as not floating.
				License license = LicenseValidator.validate(com.license4j.util.FileUtils.readFile(getLicensePath()), PUBLIC_KEY, null, null, "3", null, null);

				if (license == null || license.getLicenseText() == null) {
					return false;
				}
				Boolean floating = null;
				try {
					floating = Boolean.valueOf(license.getLicenseText().getCustomSignedFeature(LicensePropertiesEnum.FLOATING_LICENSE.name()));
				} catch (Exception e) {

				}
				if (floating != null && floating) {
					return true;
				}
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	/**
	 * Tries each candidate hardware ID in validSerialNumbers order, and the first one that passes
	 * wins. An InvalidLicenseException records the cause and moves to the next ID. An IOException
	 * stops the loop, so the thrown exception may carry no cause.
	 */
	public static void checkValidLicense(String tempLicFilePath) throws NoLicensePresentException, InvalidLicenseException {
		checkLicensePresent(tempLicFilePath);

		boolean valid = false;
		Exception ex = null;
		License license = null;
		for (String validCode : validSerialNumbers) {
			try {
				license = LicenseValidator.validateWithCustomHardwareID(com.license4j.util.FileUtils.readFile(tempLicFilePath), PUBLIC_KEY, null, null, "3", validCode,
						null, null);
				testStatusCode(license);
				valid = true;
				break;
			} catch (InvalidLicenseException e) {
				logger.error("Validazione licenza fallita", e);
				ex = e;
			} catch (IOException e) {
				logger.error("Impossibile leggere il file di licenza", e);
				break;
			}
		}
		if (!valid) {
			throw new InvalidLicenseException("Validazione licenza fallita", ex, 2);
		}

		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);

		// Eseguo dei controlli sui contenuti della licenza
		logger.debug("Esecuzione controlli specifici Dranomex");
		// The non-short-circuit &= runs every validator even after one fails. Any failure gives
		// code 8.
		boolean customValidation = MaxAlarmsValidator.validate(license.getLicenseText(), xcfgService, xvarService, xvvarService);
		customValidation &= MaxComPortsValidator.validate(license.getLicenseText(), xcfgService);
		customValidation &= MaxDevicesValidator.validate(license.getLicenseText(), xcfgService);
		customValidation &= MaxVariablesValidator.validate(license.getLicenseText(), xcfgService, xvarService);
		customValidation &= ModbusGWValidator.validate(license.getLicenseText());
		if (!customValidation) {
			throw new InvalidLicenseException("Fallita la validazione estesa della licenza", 8);
		}
	}

	/**
	 * A licensed install reports the machine ID stored in the parsed licence. Otherwise the ID is
	 * computed fresh.
	 */
	public static String getHardwareID() {
		if (isSoftwareLicensed()) {

			return WebLoggerRegistry.get(LicenseInfo.class).getMachineId();
		} else if (isDocker()) {
			return calculateSerialForDocker();
		} else
			return calculateAntiTamperNewSerial();
	}

	/**
	 * Also stores the result in the static field serial. It falls back from the HDD serial to the
	 * volume serial to the host name, and may still return null.
	 */
	private static String calculateWithOldMethod() {
		serial = HardwareID.getHardwareIDFromHDDSerial();
		if (serial == null) {
			serial = HardwareID.getHardwareIDFromVolumeSerialNumber();
		}
		if (serial == null) {
			serial = HardwareID.getHardwareIDFromHostName();
		}
		return serial;
	}

	// Serial built from the machine hardware UUID and the identity of a marker file
	private static String calculateAntiTamperNewSerial() {
		// The ID depends on this file's identity: its inode on Unix, or its creation time in
		// milliseconds on Windows. Recreating the file changes the ID. If creation or the
		// attribute read fails, partialUUID stays empty.
		File antiTamperFileCheck = new File(System.getProperty("WEBLOGGER_HOME") + File.separator + "data", "shutdownCheck.dat");
		if (!antiTamperFileCheck.exists()) {
			try {
				antiTamperFileCheck.createNewFile();
			} catch (IOException e) {
				logger.error(e.getMessage());
			}
		}
		String initDigit = "";
		// The prefix digit marks the OS: 1 for Unix-like, 2 for Windows, 4 for anything else. The
		// result is always 1 digit plus a 36-character UUID, 37 characters in all.
		if (SystemUtils.IS_OS_UNIX) {
			initDigit = "1";
		} else if (SystemUtils.IS_OS_WINDOWS) {
			initDigit = "2";
		} else {
			initDigit = "4";
		}

		String partialUUID = "";
		try {
			if (SystemUtils.IS_OS_UNIX) {
				partialUUID = Files.getAttribute(antiTamperFileCheck.toPath(), "unix:ino").toString();
			} else if (SystemUtils.IS_OS_WINDOWS) {
				BasicFileAttributes attr;
				attr = Files.readAttributes(antiTamperFileCheck.toPath(), BasicFileAttributes.class);
				partialUUID = String.valueOf(attr.creationTime().toMillis());
			}
		} catch (IOException e) {
			logger.error(e.getMessage());
		}

		SystemInfo si = new SystemInfo();

		// nameUUIDFromBytes is a deterministic name-based UUID, so the same hardware UUID and file
		// identity always give the same ID. getBytes uses the platform default charset.
		return initDigit + UUID.nameUUIDFromBytes((si.getHardware().getComputerSystem().getHardwareUUID() + partialUUID).getBytes()).toString();
	}

	// Serial built only from the identity of a marker file, without hardware data
	private static String calculateSerialForDocker() {
		File antiTamperFileCheck = new File(System.getProperty("WEBLOGGER_HOME") + File.separator + "data", "shutdownCheck.dat");
		if (!antiTamperFileCheck.exists()) {
			try {
				antiTamperFileCheck.createNewFile();
			} catch (IOException e) {
				logger.error(e.getMessage());
			}
		}
		String initDigit = "";
		if (SystemUtils.IS_OS_UNIX) {
			initDigit = "1";
		} else if (SystemUtils.IS_OS_WINDOWS) {
			initDigit = "2";
		} else {
			initDigit = "4";
		}

		String partialUUID = "";
		try {
			if (SystemUtils.IS_OS_UNIX) {
				partialUUID = Files.getAttribute(antiTamperFileCheck.toPath(), "unix:ino").toString();
			} else if (SystemUtils.IS_OS_WINDOWS) {
				BasicFileAttributes attr;
				attr = Files.readAttributes(antiTamperFileCheck.toPath(), BasicFileAttributes.class);
				partialUUID = String.valueOf(attr.creationTime().toMillis());
			}
		} catch (IOException e) {
			logger.error(e.getMessage());
		}

		// Uses no hardware data. On an OS that is neither Unix-like nor Windows, the UUID comes
		// from an empty input.
		return initDigit + UUID.nameUUIDFromBytes((partialUUID).getBytes()).toString();
	}

	/**
	 * Copies the file without validating it. The temporary file is deleted even if the copy fails.
	 */
	public static void installNewLicense(File licTemp) throws IOException {
		logger.debug("Sovrascrittura della vecchia licenza con la nuova");
		FileOutputStream fos = null;
		FileInputStream fis = null;
		File destinationFile = null;
		try {
			fis = new FileInputStream(licTemp);
			destinationFile = new File(LicenseManager.getLicensePath());
			fos = new FileOutputStream(destinationFile);
			IOUtils.copy(fis, fos);
		} finally {
			IOUtils.closeQuietly(fos);
			IOUtils.closeQuietly(fis);
			org.apache.commons.io.FileUtils.deleteQuietly(licTemp);
		}
	}

	public static void installNewLicenseFromZip(File zipFile) throws Exception {
		File licTemp = unZipLicense(zipFile);

		// Validation happens before the current licence is overwritten.
		LicenseManager.checkValidLicense(licTemp.getAbsolutePath());

		FileOutputStream fos = null;
		FileInputStream fis = null;
		File destinationFile = null;
		try {
			fis = new FileInputStream(licTemp);
			destinationFile = new File(LicenseManager.getLicensePath());
			fos = new FileOutputStream(destinationFile);
			IOUtils.copy(fis, fos);
		} finally {
			IOUtils.closeQuietly(fos);
			IOUtils.closeQuietly(fis);
			org.apache.commons.io.FileUtils.deleteQuietly(licTemp);
		}

	}

	/**
	 * Extracts the first entry named exactly "license.lic" into license.lic in the working
	 * directory. Returns null when no such entry exists or an error occurs.
	 */
	private static File unZipLicense(File zipFile) {
		byte[] buffer = new byte[1024];

		try {

			ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));

			ZipEntry ze = zis.getNextEntry();

			while (ze != null) {

				String fileName = ze.getName();
				if (fileName.equals("license.lic")) {
					File newFile = new File("license.lic");

					FileOutputStream fos = new FileOutputStream(newFile);

					int len;
					while ((len = zis.read(buffer)) > 0) {
						fos.write(buffer, 0, len);
					}

					fos.close();
					return newFile;
				}
				ze = zis.getNextEntry();
			}

			zis.closeEntry();
			zis.close();

		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return null;
	}

	public static boolean deleteLicense() {
		File licFile = new File(getLicensePath());
		// Returns true whenever a file existed at the licence path.
		if (licFile != null && licFile.exists()) {
			licFile.delete();
			logger.warn("Licenza cancellata");
			return true;
		}
		return false;
	}

	private static void checkLicensePresent(String filePath) throws NoLicensePresentException {
		if (!(new File(filePath)).exists()) {
			throw new NoLicensePresentException("File di licenza non presente");
		}
	}

	/**
	 * Maps each validation status to an exception code from 2 to 7. An expired licence uses
	 * LicenseExpiredException, and any other status gives code 99.
	 */
	private static void testStatusCode(License license) throws InvalidLicenseException {

		switch (license.getValidationStatus()) {
		case LICENSE_VALID:
			return;
		case LICENSE_EXPIRED:
			throw new LicenseExpiredException("Licenza scaduta");
		case LICENSE_INVALID:
			throw new InvalidLicenseException("Licenza non valida", 2);
		case INCORRECT_SYSTEM_TIME:
			throw new InvalidLicenseException("Orario di sistema manomesso", 3);
		case MISMATCH_PRODUCT_ID:
			throw new InvalidLicenseException("La licenza non è valida per questo ID", 4);
		case MISMATCH_PRODUCT_EDITION:
			throw new InvalidLicenseException("La licenza non è valida per questa edizione", 5);
		case MISMATCH_PRODUCT_VERSION:
			throw new InvalidLicenseException("La licenza non è valida per questa versione di prodotto", 6);
		case MISMATCH_HARDWARE_ID:
			throw new InvalidLicenseException("La licenza non è valida su questo hardware", 7);
		default:
			throw new InvalidLicenseException("Unknown status code", 99);
		}

	}

}

/*
 * Loads, checks and installs a License4J license kept as license.lic in the WEBLOGGER_HOME
 * directory, and exposes its signed items to the rest of the application. When the class loads,
 * three candidate hardware IDs are computed. init() registers the parsed LicenseInfo in
 * WebLoggerRegistry, runs validate() against those IDs and the application's limit validators, and
 * only then sets the static validity flag. Several getters return null or false until init() has
 * succeeded. For a subscription license, init() also registers an ExchangedDataCounter and fails
 * once its monthly threshold is reached.
 */
package com.dranomex.weblogger.lv;

import com.dranomex.remotecomm.costants.ImageVersion;
import com.dranomex.remotecomm.costants.LicenseItemsEnum;
import com.dranomex.weblogger.alarm.system.SysAlarmCodes;
import com.dranomex.weblogger.alarm.system.SysAlarmUtils;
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
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

import oshi.SystemInfo;

/**
 * Holds only static state and static methods, so callers use it through the class name.
 */
public abstract class LicenseManager {

	private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(LicenseManager.class);

	/**
	 * Verification key passed to every License4J parse and validate call in this class.
	 */
	private final static String PUBLIC_KEY = "30819f300d06092a864886f70d010101050003818d003081893032301006072a8648ce3d02002EC311215SHA512withECDSA106052b81040006031e000423313e11eb14187e971b50399ee1825f58e9a78e0ed2bbd60705d98aG0281810083aceb9a72c1d5e24082faf73ff85889421059cf7ad2070b06e9165a8f2587ccd150e5737038f8306ce12c280a2bdcff8e574c7c61ce63ac8e562e0684991e84797527a404d9b5b6bdbeffbbb0bead6f8086c260ff29c864a2fbb84c8cb813d903RSA4102413SHA512withRSA64660cba2c5e370518e59c3a3bd30c7f33e4a0d57cf3c34c7309e0bc975265f10203010001";

	/**
	 * Written only by calculateWithOldMethod, which leaves the last value it found here.
	 */
	private static String serial = null;

	/**
	 * Candidate hardware IDs, in the order validate() tries them against the license.
	 */
	private static List<String> validSerialNumbers = new ArrayList<>();
	/**
	 * Cleared at the start of init() and set only after validate() passes; a later call to init()
	 * that fails leaves it false.
	 */
	private static boolean isValidLicense = false;

	/**
	 * Read once when the class loads, so the WEBLOGGER_HOME property must already be set by then.
	 */
	private final static String homeDir;

	static {
		// These calls also create data/shutdownCheck.dat under WEBLOGGER_HOME if it is missing,
		// because the first two IDs depend on that file's attributes.
		validSerialNumbers.add(calculateAntiTamperNewSerial());
		validSerialNumbers.add(calculateSerialForDocker());
		validSerialNumbers.add(calculateWithOldMethod());

		homeDir = System.getProperty("WEBLOGGER_HOME");
	}

	/**
	 * Checks the signature through getLicense(), then hands the verified text to
	 * LicensePropertyParser to build the LicenseInfo bean.
	 */
	public static LicenseInfo parseLicense(String filePath) throws InvalidLicenseException, NoLicensePresentException {
		return LicensePropertyParser.parseLicense(getLicense(filePath));
	}

	public static String getLicensePath(){
		return homeDir + File.separator + "license.lic";
	}

	public static boolean isValidLicensed() {
		return isValidLicense;
	}

	/**
	 * Needs a LicenseInfo already registered. Returns null when the key is absent or its value is
	 * empty. Returns false for "0" or "false" in any case, and true for any other text; for
	 * example "2" or "yes" both give true.
	 */
	public static Boolean getBooleanLicenseFeature(String licenseItemKey) {
        Map<String, String> licenseItems = WebLoggerRegistry.get(LicenseInfo.class).getLicenseItems();

        if (licenseItems.containsKey(licenseItemKey)) {
            String value = licenseItems.get(licenseItemKey);

            if (StringUtils.isEmpty(value)) {
                return null;
            }

            return !(value.equals("0") || value.equalsIgnoreCase(Boolean.FALSE.toString()));
        } else {
            return null;
        }
    }

    /**
     * Returns null when the key is absent or the value does not parse. A null value makes parseInt
     * throw, which is caught, so "12" gives 12 while "12a" or null gives null.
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
        } else {
            return null;
        }
    }

	/**
	 * Returns an empty value as null, so callers see the same result as for a missing key.
	 */
	public static String getStringLicenseFeature(String licenseItemKey) {
		Map<String, String> licenseItems = WebLoggerRegistry.get(LicenseInfo.class).getLicenseItems();

		if (licenseItems.containsKey(licenseItemKey)) {
			String value = licenseItems.get(licenseItemKey);

			return !StringUtils.isEmpty(value) ? value : null;
		} else {
			return null;
		}
	}

	/**
	 * IoT Edge takes precedence over Docker, and Docker over a plain OS. Inside Docker any
	 * non-Unix OS is reported as DOCKER_WIN; outside Docker an OS that is neither Unix nor Windows
	 * gives UNKNOW.
	 */
	public static ImageVersion getImageVersion() {
   		boolean isOsLinux = SystemUtils.IS_OS_UNIX;
       	boolean isOsWin = SystemUtils.IS_OS_WINDOWS;
       	boolean isDocker = isDocker();
       	boolean isIoTEdge = isIoTEdge();

       	if (isIoTEdge) {
       		return ImageVersion.IOT_EDGE;
       	} else if (isDocker) {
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
           	} else {
               return ImageVersion.UNKNOW;
           	}
       }
   	}

	public static boolean isIoTEdge() {
		return false;
	}

	/**
	 * Yields the PRODUCT_CODE item only after init() has validated the license.
	 */
	public static String getLicenseVersion() {
		return isValidLicensed() ? getStringLicenseFeature(LicenseItemsEnum.PRODUCT_CODE.name()) : null;
	}

	/**
	 * The presence check comes first, so a missing file raises NoLicensePresentException rather
	 * than being wrapped. Any Throwable from reading or signature parsing becomes an
	 * InvalidLicenseException with code 2.
	 */
	public static LicenseText getLicense(String filePath) throws InvalidLicenseException, NoLicensePresentException {
		logger.debug("Parsing file di licenza {}", filePath);

		checkLicensePresent(filePath);

		try {
			return new LicenseText(FileUtils.readFile(filePath), PUBLIC_KEY);
		} catch (Throwable t) {
			logger.error("Errore durante il parsing del file di licenza", t);

			throw new InvalidLicenseException("Errore durante il parsing del file di licenza", t, 2);
		}
	}

	/**
	 * Rejects a license whose signed FLOATING_LICENSE feature is true, with code 98. It returns
	 * silently when License4J yields no license or no text.
	 */
	public static void checkFloatingLicense(String filePath) throws Exception {

		logger.debug("Validazione licenza");

		checkLicensePresent(filePath);

		License license = null;

		logger.debug("Esecuzione controlli interni di License4J");

		// CHECK LICENSE INTERNALS
		license = LicenseValidator.validate(FileUtils.readFile(filePath), PUBLIC_KEY, null, null,
				"3", null, null);

		if (license == null || license.getLicenseText() == null)
			return;



		Boolean floating = null;
		try{
			// Boolean.valueOf gives false for null or any text other than "true". A missing
			// feature therefore counts as non-floating, and an exception here leaves floating
			// null, which also passes.
			floating = Boolean.valueOf(license.getLicenseText().getCustomSignedFeature(LicensePropertiesEnum.FLOATING_LICENSE.name()));
		}catch(Exception e){}


		if (floating != null && floating.booleanValue())
			throw new InvalidLicenseException("La licenza è flottante, non può essere aggiunta al gateway", 98);
	}


	/**
	 * IS_DOCKER set to "true" in any case settles it. Any other value falls through to the OS
	 * checks: Windows looks for the ContainerAdministrator user and Unix looks for /.dockerenv.
	 * For example, IS_DOCKER=false on Unix with /.dockerenv present still returns true.
	 */
	public static boolean isDocker() {
		if (!StringUtils.isEmpty(System.getenv("IS_DOCKER"))) {
			Boolean val = Boolean.valueOf(System.getenv("IS_DOCKER"));
			if (val) {
				return true;
			}
		}
		if (SystemUtils.IS_OS_WINDOWS) {
			String user = System.getenv("USERNAME");
			if (!StringUtils.isEmpty(user)) {
				return user.equals("ContainerAdministrator");
			} else {
				return false;
			}
		}
		else if (SystemUtils.IS_OS_UNIX) {
			File dockerenv = new File("/.dockerenv");
			return dockerenv.exists();
		}
		else {
			return false;
		}

	}

	/**
	 * Reads the installed license file again instead of using the registered LicenseInfo. Any
	 * failure, including a missing file, gives false.
	 */
	public static boolean isFloatingLicense() {
		if (!isValidLicensed())
			return false;

		try {
			checkLicensePresent(getLicensePath());

			License license = null;

			logger.debug("Esecuzione controlli interni di License4J");

			// CHECK LICENSE INTERNALS
			license = LicenseValidator.validate(FileUtils.readFile(getLicensePath()), PUBLIC_KEY, null, null,
					"3", null, null);

			if (license == null || license.getLicenseText() == null)
				return false;

			Boolean floating = null;
			try {
				floating = Boolean.valueOf(
						license.getLicenseText().getCustomSignedFeature(LicensePropertiesEnum.FLOATING_LICENSE.name()));
			} catch (Exception e) {
			}

			if (floating == null || !floating)
				return false;
			else
				return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * A license counts as a subscription exactly when its LicenseInfo carries a max monthly
	 * message count.
	 */
	public static boolean isSubscriptionLicense() {
		if (!isValidLicensed())
			return false;

		try {
			return WebLoggerRegistry.get(LicenseInfo.class).getMaxMonthlyMessages() != null;
		} catch (Exception e1) {
			logger.error(e1.getMessage());
			return false;
		}
	}

	/**
	 * Returns null before validation or when the lookup throws, for example because no LicenseInfo
	 * is registered.
	 */
	public static Integer getMaxMessagesThresholdForSubscriptionLicense() {
		Integer maxThreshold = null;

		if (!isValidLicensed()) {
			return maxThreshold;
		}

		try {
			maxThreshold = WebLoggerRegistry.get(LicenseInfo.class).getMaxMonthlyMessages();
		} catch (Exception e1) {
			logger.error("No threshold found in license");
		}

		return maxThreshold;
	}

	/**
	 * Follows the same null rules as the threshold getter above.
	 */
	public static Date getLicenseExpirationDate() {
		Date expiration = null;

		if (!isValidLicensed()) {
			return expiration;
		}

		try {
			expiration = WebLoggerRegistry.get(LicenseInfo.class).getExpirationDate();
		} catch (Exception e1) {
			logger.error("Expiration date not found for subscription license");
		}

		return expiration;
	}
	
	public static void init() throws Exception {
		// Cleared first, so any exception below leaves the manager reporting no valid license.
		isValidLicense = false;
		
		checkLicensePresent(getLicensePath());
		// The LicenseInfo is registered before validate() runs, so the feature getters can read it
		// even when validation later throws.
		WebLoggerRegistry.register(LicenseManager.parseLicense(LicenseManager.getLicensePath()));
		validate(getLicensePath());
		
		// Must be set before isSubscriptionLicense(), which returns false while the flag is off. A
		// threshold exception thrown below therefore leaves the flag true.
		isValidLicense = true;
		if (isSubscriptionLicense()){
			ExchangedDataCounter counter = new ExchangedDataCounter();
			WebLoggerRegistry.register(counter);	
			
			if (counter.isThresholdReached()){
				throw new Exception("This subscription license has reached the maximum monthly threshold");
			}
		}
	}

	/**
	 * Tries each candidate hardware ID in turn and stops at the first one whose status passes
	 * testStatusCode(). ex keeps the last failure for the log and as the cause. The limit
	 * validators need XcfgService, XvarService and XvvarService in the registry.
	 */
	public static void validate(String tempLicFilePath) throws Exception {
		boolean isLicenseValid = false;
		Exception ex = null;

		License license = null;
		//Prima controllo la validita' rispetto al codice antimanumissione
		for (String validCode : validSerialNumbers) {
			try {
				license = LicenseValidator.validateWithCustomHardwareID(FileUtils.readFile(tempLicFilePath), PUBLIC_KEY,
						null, null, "3", validCode, null, null);

				testStatusCode(license);
				
				isLicenseValid = true;
				// Cleared so that an earlier candidate's failure is not carried past a success.
				ex = null;
				break;

			} catch (Exception e) {
				ex = e;
			}
		}
		
		if (!isLicenseValid) {
			// Records a system alarm with code 3 and its stored description before throwing with
			// code 2.
			SysAlarmUtils.insertAlarm((short) 3, SysAlarmCodes.getDescMessage((short) 3), true);
			logger.error("Validazione licenza fallita", ex);

			throw new InvalidLicenseException("Validazione licenza fallita", ex, 2);
		}
		

		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);

		logger.debug("Esecuzione controlli specifici Dranomex");

		// Uses the License from the successful loop pass, which is always set here because
		// reaching this point needs isLicenseValid.
		boolean customValidation = MaxAlarmsValidator.validate(license.getLicenseText(), xcfgService, xvarService,
				xvvarService);
		// The &= operator does not short-circuit, so every validator runs even after an earlier
		// one returns false.
		customValidation &= MaxComPortsValidator.validate(license.getLicenseText(), xcfgService);
		customValidation &= MaxDevicesValidator.validate(license.getLicenseText(), xcfgService);
		customValidation &= MaxVariablesValidator.validate(license.getLicenseText(), xcfgService, xvarService);

		if (!customValidation) {
			throw new InvalidLicenseException("Fallita la validazione estesa della licenza", 8);
		}
	}
	
	/**
	 * When licensed, returns the machine ID recorded in the license. Otherwise it returns the
	 * Docker or anti-tamper ID for this host; the old-method ID is never returned here.
	 */
	public static String getHardwareID(){
		if (isValidLicensed())
			return WebLoggerRegistry.get(LicenseInfo.class).getMachineId();
		else if (isDocker())
			return  calculateSerialForDocker();
		else
			return calculateAntiTamperNewSerial();
		
	}

	/**
	 * Falls back from HDD serial to volume serial to host name, trying each only when the previous
	 * one returned null.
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

	/**
	 * Builds a prefix digit (1 Unix, 2 Windows, 4 other) plus a name-based UUID of the hardware
	 * UUID joined with the marker file's inode on Unix or its creation time in milliseconds on
	 * Windows. Recreating the file changes the ID. For example, a Unix host with inode 1234 gives
	 * "1" plus nameUUIDFromBytes(hardwareUUID + "1234"), 37 characters in all.
	 */
	private static String calculateAntiTamperNewSerial() {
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

		// Stays empty on other systems or when the attribute read fails, leaving only the hardware
		// UUID in the hash.
		String partialUUID = "";
		try {
			if (SystemUtils.IS_OS_UNIX) {
				partialUUID = Files.getAttribute(antiTamperFileCheck.toPath(), "unix:ino").toString();
			} else if (SystemUtils.IS_OS_WINDOWS) {
				BasicFileAttributes attr = Files.readAttributes(antiTamperFileCheck.toPath(), BasicFileAttributes.class);
				partialUUID = String.valueOf(attr.creationTime().toMillis());
			}
		} catch (IOException e) {
			logger.error(e.getMessage());
		}

		SystemInfo si = new SystemInfo();

		return initDigit + UUID.nameUUIDFromBytes((si.getHardware().getComputerSystem().getHardwareUUID() + partialUUID).getBytes()).toString();
	}

	/**
	 * Uses the same prefix and marker file as the anti-tamper ID but leaves out the hardware UUID.
	 * The result depends only on the file, for example "1" plus nameUUIDFromBytes("1234") for
	 * inode 1234.
	 */
	private static String calculateSerialForDocker(){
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
				BasicFileAttributes attr = Files.readAttributes(antiTamperFileCheck.toPath(), BasicFileAttributes.class);
				partialUUID = String.valueOf(attr.creationTime().toMillis());
			}
		} catch (IOException e) {
			logger.error(e.getMessage());
		}

		return initDigit + UUID.nameUUIDFromBytes(partialUUID.getBytes()).toString();
	}

	/**
	 * Overwrites license.lic without validating the new content. The temporary file is deleted in
	 * the finally block even when the copy fails.
	 */
	public static void installNewLicense(File licTemp) throws IOException {
		logger.debug("Sovrascrittura della vecchia licenza con la nuova");
		FileOutputStream fos = null;
		FileInputStream fis = null;
		File destinationFile = null;

		try {
			fis = new FileInputStream(licTemp);

			destinationFile = new File(getLicensePath());
			fos = new FileOutputStream(destinationFile);

			// scrivo la licenza
			IOUtils.copy(fis, fos);
		} finally {
			IOUtils.closeQuietly(fos);
			IOUtils.closeQuietly(fis);

			org.apache.commons.io.FileUtils.deleteQuietly(licTemp);
		}
	}

	/**
	 * The installed license is replaced only after validate() accepts the extracted file; if
	 * validate() throws, the copy below never starts.
	 */
	public static void installNewLicenseFromZip(File zipFile) throws Exception {
		File licTemp = unZipLicense(zipFile);
		validate(licTemp.getAbsolutePath());

		FileOutputStream fos = null;
		FileInputStream fis = null;
		File destinationFile = null;

		try {
			fis = new FileInputStream(licTemp);

			destinationFile = new File(getLicensePath());
			fos = new FileOutputStream(destinationFile);

			// scrivo la licenza
			IOUtils.copy(fis, fos);
		} finally {
			IOUtils.closeQuietly(fos);
			IOUtils.closeQuietly(fis);

			org.apache.commons.io.FileUtils.deleteQuietly(licTemp);
		}
	}

	/**
	 * Scans the archive for the first entry named exactly license.lic and writes it to license.lic
	 * in the working directory. It returns null when no such entry exists or any error occurs.
	 */
	private static File unZipLicense(File zipFile) {


		// The entry is copied in chunks of up to 1024 bytes until read returns no more data.
		byte[] buffer = new byte[1024];
		try{

			ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
    		ZipEntry ze = zis.getNextEntry();

    		while(ze!=null){
    			String fileName = ze.getName();
        		if (fileName.equals("license.lic")){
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
		}catch(Exception e){
			logger.error(e.getMessage());
		}

		return null;


	}

	/**
	 * Returns true whenever the file existed before the delete call, and false when there was
	 * nothing to remove.
	 */
	public static boolean deleteLicense(){
		File licFile = new File(getLicensePath());

		if (licFile != null && licFile.exists()){
			licFile.delete();

			logger.warn("Licenza cancellata");

			return true;
		}else{
			return false;
		}
	}

	/**
	 * Checks only that the path exists; readability and content are left to the License4J calls.
	 */
	private static void checkLicensePresent(String filePath) throws NoLicensePresentException {
		if (!(new File(filePath).exists())) {
			throw new NoLicensePresentException("File di licenza non presente");
		}
	}

	/**
	 * Maps each License4J status to an exception code: 2 invalid, 3 system time, 4 product ID, 5
	 * edition, 6 version, 7 hardware, 99 anything else; an expired license gets
	 * LicenseExpiredException. Inside validate() any of these just moves on to the next candidate
	 * ID.
	 */
	private static void testStatusCode(License license) throws InvalidLicenseException {
		switch (license.getValidationStatus()) {
		case LICENSE_VALID:
			break;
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

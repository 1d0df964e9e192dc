/*
 * Turns a signed license object from the license4j library into a LicenseInfo bean. parseLicense
 * creates the bean from the license's hardware ID, then copies in the full map of custom signed
 * features and the expiry date. It then looks up each known feature by the property name that
 * LicensePropertiesEnum gives for it. Boolean features go through getBooleanFeature and numeric
 * limits through getIntegerFeature, so a missing boolean reads as false while a missing number
 * stays null. Nothing is kept between calls, and each call returns a new bean.
 */
package com.dranomex.weblogger.lv;

import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.lv.constants.LicensePropertiesEnum;
import com.license4j.LicenseText;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Declared abstract and holding only static members, so it is used through its static methods
 * rather than as an instance.
 */
public abstract class LicensePropertyParser {
	
	private static final Logger logger = LoggerFactory.getLogger(LicensePropertyParser.class);

	/**
	 * Fills the bean in one pass and returns it. A single malformed numeric feature makes
	 * Integer.parseInt throw, so the call ends with a NumberFormatException and no partly filled
	 * bean reaches the caller.
	 */
	public static LicenseInfo parseLicense(LicenseText license) {
		logger.debug("Caricamento proprietà del file di licenza");
		LicenseInfo info = new LicenseInfo(license.getLicenseHardwareID());
		// The raw feature map is stored as well as the typed fields below, so callers can still
		// read features that have no dedicated field. It replaces the empty map that the
		// LicenseInfo constructor creates.
		info.setLicenseItems(license.getCustomSignedFeatures());
		info.setExpirationDate(license.getLicenseExpireDate());

		// Each line reads one feature by the name held in the enum constant, so renaming an entry
		// there changes which signed property is read here.
		info.setModbusGW(getBooleanFeature(license, LicensePropertiesEnum.MODBUS_GATEWAY.getLicenseDataPropertyName()));
		info.setOpcuaGW(getBooleanFeature(license, LicensePropertiesEnum.OPCUA_GATEWAY.getLicenseDataPropertyName()));
		info.setAlarmCount(getIntegerFeature(license, LicensePropertiesEnum.ALARM_COUNT.getLicenseDataPropertyName()));
		info.setComPortCount(getIntegerFeature(license, LicensePropertiesEnum.COM_PORT_COUNT.getLicenseDataPropertyName()));
		info.setDeviceCount(getIntegerFeature(license, LicensePropertiesEnum.DEVICE_COUNT.getLicenseDataPropertyName()));
		info.setLogDaysCount(getIntegerFeature(license, LicensePropertiesEnum.LOG_DAYS_COUNT.getLicenseDataPropertyName()));
		info.setVariableCount(getIntegerFeature(license, LicensePropertiesEnum.VARIABLE_COUNT.getLicenseDataPropertyName()));
		info.setSynopticCount(getIntegerFeature(license, LicensePropertiesEnum.IA_SYNOPTIC_COUNT.getLicenseDataPropertyName()));
		info.setModbusWrite(getBooleanFeature(license, LicensePropertiesEnum.MODBUS_WRITE.getLicenseDataPropertyName()));
		info.setLockedCatalog(getBooleanFeature(license, LicensePropertiesEnum.LOCKED_CATALOG.getLicenseDataPropertyName()));
		info.setRestAPI(getBooleanFeature(license, LicensePropertiesEnum.REST_API.getLicenseDataPropertyName()));
		info.setRestAPIWrite(getBooleanFeature(license, LicensePropertiesEnum.REST_API_WRITE.getLicenseDataPropertyName()));
		info.setEnergyPack(getBooleanFeature(license, LicensePropertiesEnum.ENERGY_PACK.getLicenseDataPropertyName()));
		info.setMachinePack(getBooleanFeature(license, LicensePropertiesEnum.MACHINE_PACK.getLicenseDataPropertyName()));
		info.setNavyPack(getBooleanFeature(license, LicensePropertiesEnum.NAVY_PACK.getLicenseDataPropertyName()));
		info.setSqlServicesCount(getIntegerFeature(license, LicensePropertiesEnum.SQL_SERVICES_COUNT.getLicenseDataPropertyName()));
		info.setYammer(getBooleanFeature(license, LicensePropertiesEnum.YAMMER.getLicenseDataPropertyName()));
		info.setMqttBrokersCount(getIntegerFeature(license, LicensePropertiesEnum.MQTT_BROKERS_COUNT.getLicenseDataPropertyName()));
		info.setHonoServicesCount(getIntegerFeature(license, LicensePropertiesEnum.HONO_SERVICES_COUNT.getLicenseDataPropertyName()));
		info.setHonoleoServicesCount(getIntegerFeature(license, LicensePropertiesEnum.HONO_LEO_SERVICES_COUNT.getLicenseDataPropertyName()));
		info.setAwsServicesCount(getIntegerFeature(license, LicensePropertiesEnum.AWS_SERVICES_COUNT.getLicenseDataPropertyName()));
		info.setIothubsCount(getIntegerFeature(license, LicensePropertiesEnum.IOTHUBS_COUNT.getLicenseDataPropertyName()));
		info.setDropboxServicesCount(getIntegerFeature(license, LicensePropertiesEnum.DROPBOX_SERVICES_COUNT.getLicenseDataPropertyName()));
		info.setOnedriveServicesCount(getIntegerFeature(license, LicensePropertiesEnum.ONEDRIVE_SERVICES_COUNT.getLicenseDataPropertyName()));
		info.setBridgesCount(getIntegerFeature(license, LicensePropertiesEnum.BRIDGES_COUNT.getLicenseDataPropertyName()));
		info.setThingworxCount(getIntegerFeature(license, LicensePropertiesEnum.THINGWORX_COUNT.getLicenseDataPropertyName()));
		info.setVodafoneInventCount(getIntegerFeature(license, LicensePropertiesEnum.VODAFONE_COUNT.getLicenseDataPropertyName()));
		info.setCumulocityCount(getIntegerFeature(license, LicensePropertiesEnum.CUMULOCITY_COUNT.getLicenseDataPropertyName()));
		info.setIotcentralCount(getIntegerFeature(license, LicensePropertiesEnum.IOTCENTRAL_COUNT.getLicenseDataPropertyName()));
		info.setTeamviewerCount(getIntegerFeature(license, LicensePropertiesEnum.TEAMVIEWER_COUNT.getLicenseDataPropertyName()));
		info.setZendeskServicesCount(getIntegerFeature(license, LicensePropertiesEnum.ZENDESK_SERVICES_COUNT.getLicenseDataPropertyName()));
		info.setUrbanaIoTServicesCount(getIntegerFeature(license, LicensePropertiesEnum.URBANAIOT_SERVICES_COUNT.getLicenseDataPropertyName()));
		info.setMongodbServicesCount(getIntegerFeature(license, LicensePropertiesEnum.MONGODB_SERVICES_COUNT.getLicenseDataPropertyName()));
		return info;
	}

	/**
	 * Boolean.parseBoolean yields true only for the text "true" in any letter case. Null, "yes",
	 * "1" or any other text give false, so an absent feature means the option is off.
	 */
	private static boolean getBooleanFeature(LicenseText license, String feature) {
		String featureValue = license.getCustomSignedFeature(feature);
		return Boolean.parseBoolean(featureValue);
	}
	
	/**
	 * Returns null rather than 0 when the lookup yields null, so callers can tell an absent limit
	 * from a limit of zero. "25" becomes 25 and "-3" becomes -3. "25 ", "abc" or a number beyond
	 * the int range make parseInt throw NumberFormatException.
	 */
	private static Integer getIntegerFeature(LicenseText license, String feature) {
		String featureValue = license.getCustomSignedFeature(feature);
		if (featureValue == null) {
			return null;
		}
		return Integer.parseInt(featureValue);
	}
}

/*
 * Maps each license feature to the key under which its value is stored in the license data. The
 * validators pass getLicenseDataPropertyName() to LicenseText.getCustomSignedFeature, so the
 * string decides which key is read, not the constant name. Renaming a constant leaves lookups
 * unchanged, but editing a string changes which license value every caller of that constant
 * receives.
 */
package com.dranomex.weblogger.lv.constants;

public enum LicensePropertiesEnum {

	DEV_SN("devSn"),
	EXPIRE_DATE("expireDate"),
	ENERGY_PACK("energyPack"),
	ENERGY_PACK_COUNT("energyPackCount"),
	MODBUS_GATEWAY("modbusGW"),
	MODBUS_GATEWAY_COUNT("modbusGWCount"),
	OPCUA_GATEWAY("opcuaGW"),
	OPCUA_GATEWAY_COUNT("opcuaGWCount"),
	VARIABLE_COUNT("variableCount"),
	DEVICE_COUNT("deviceCount"),
	ALARM_COUNT("alarmCount"),
	LOG_DAYS_COUNT ("logDaysCount"),
	COM_PORT_COUNT("comPortCount"),
	IA_SYNOPTIC_COUNT("synopticCount"),
	MODBUS_WRITE("modbusWrite"),
	MODBUS_WRITE_COUNT("modbusWriteCount"),
	LOCKED_CATALOG("lockedCatalog"),
	LOCKED_CATALOG_COUNT("lockedCatalogCount"),
	REST_API("restAPI"),
	REST_API_COUNT("restAPICount"),
	REST_API_WRITE("restAPIWrite"),
	MACHINE_PACK("machinePack"),
	MACHINE_PACK_COUNT("machinePackCount"),
	SQL_SERVICES_COUNT("sqlServicesCount"),
	MQTT_BROKERS_COUNT("mqttBrokersCount"),
	HONO_SERVICES_COUNT("honoServicesCount"),
	HONO_LEO_SERVICES_COUNT("honoleoServicesCount"),
	AWS_SERVICES_COUNT("awsServicesCount"),
	ZENDESK_SERVICES_COUNT ("zendeskServicesCount"),
	URBANAIOT_SERVICES_COUNT("urbanaiotServicesCount"),
	IOTHUBS_COUNT("iothubsCount"),
	DROPBOX_SERVICES_COUNT("dropboxServicesCount"),
	ONEDRIVE_SERVICES_COUNT("onedriveServicesCount"),
	YAMMER("yammer"),
	WALLIX("wallix"),
	WALLIX_COUNT("wallixCount"),
	NAVY_PACK("navyPack"),
	NAVY_PACK_COUNT("navyPackCount"),
	FLOATING_LICENSE("floatingLicense"),
	BRIDGES_COUNT("bridgesCount"),
	THINGWORX_COUNT("thingworxCount"),
	VODAFONE_COUNT("vodafoneInventCount"),
	CUMULOCITY_COUNT("cumulocityCount"),
	TEAMVIEWER_COUNT("teamviewerCount"),
	TENANT("tenant"),
	PRODUCT_CODE("productcode"),
	IOTCENTRAL_COUNT("iotcentralCount"),
	MONGODB_SERVICES_COUNT("mongodbServicesCount"),
	SUBSCRIPTION_LICENSE_THRESHOLD("subscriptionLicenseThreshold"),
	/**
	 * This key is written in upper case with an underscore, unlike the camel-case keys above, and
	 * is passed on exactly as written.
	 */
	REDEEM_CODE("REDEEM_CODE");

    /**
     * The key text is set once by the constructor and is the only state each constant carries.
     */
    private final String licenseDataPropertyName;

    private LicensePropertiesEnum(String property) {
        licenseDataPropertyName = property;
    }

    /**
     * Returns the key text that callers hand to the license to read this feature.
     */
    public String getLicenseDataPropertyName() {
        return licenseDataPropertyName;
    }


}

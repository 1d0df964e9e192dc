/*
 * Turns a license read through license4j into a LicenseInfo bean. parseLicense copies the hardware
 * ID, the expiration date and the whole map of custom signed features. It then looks up each known
 * feature by the property name its enum constant gives and converts it through one of two helpers.
 * A missing boolean feature becomes false, but a missing integer feature stays null, so callers
 * can tell an absent limit from a zero one.
 */
package com.dranomex.weblogger.lv;

import static com.dranomex.weblogger.lv.constants.LicensePropertiesEnum.*;

import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.license4j.LicenseText;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe utilizzata per il caricamento delle informazioni della licenza
 */
public abstract class LicensePropertyParser {


    private static final Logger logger = LoggerFactory.getLogger(LicensePropertyParser.class);

    /**
     * The license must be non-null, because its hardware ID is read first. A feature that parseInt
     * rejects throws NumberFormatException out of this method, so no partly filled LicenseInfo is
     * returned.
     */
    public static LicenseInfo parseLicense(LicenseText license) {
        logger.debug("Caricamento proprietà del file di licenza");
        LicenseInfo info = new LicenseInfo(license.getLicenseHardwareID());
        // Replaces the empty HashMap the constructor created with the raw feature map. Features
        // that have no typed setter below can still be read through getLicenseItems.
        info.setLicenseItems(license.getCustomSignedFeatures());
        info.setExpirationDate(license.getLicenseExpireDate());
        info.setModbusGW(getBooleanFeature(license, MODBUS_GATEWAY.getLicenseDataPropertyName()));
        info.setOpcuaGW(getBooleanFeature(license, OPCUA_GATEWAY.getLicenseDataPropertyName()));
        info.setAlarmCount(getIntegerFeature(license, ALARM_COUNT.getLicenseDataPropertyName()));
        info.setComPortCount(getIntegerFeature(license, COM_PORT_COUNT.getLicenseDataPropertyName()));
        info.setDeviceCount(getIntegerFeature(license, DEVICE_COUNT.getLicenseDataPropertyName()));
        info.setLogDaysCount(getIntegerFeature(license, LOG_DAYS_COUNT.getLicenseDataPropertyName()));
        info.setVariableCount(getIntegerFeature(license, VARIABLE_COUNT.getLicenseDataPropertyName()));
        // The property key and the setter name differ here, so look up the enum constant before
        // renaming either.
        info.setSynopticCount(getIntegerFeature(license, IA_SYNOPTIC_COUNT.getLicenseDataPropertyName()));
        info.setModbusWrite(getBooleanFeature(license, MODBUS_WRITE.getLicenseDataPropertyName()));
        info.setLockedCatalog(getBooleanFeature(license, LOCKED_CATALOG.getLicenseDataPropertyName()));
        info.setRestAPI(getBooleanFeature(license, REST_API.getLicenseDataPropertyName()));
        info.setRestAPIWrite(getBooleanFeature(license, REST_API_WRITE.getLicenseDataPropertyName()));
        info.setEnergyPack(getBooleanFeature(license, ENERGY_PACK.getLicenseDataPropertyName()));
        info.setMachinePack(getBooleanFeature(license, MACHINE_PACK.getLicenseDataPropertyName()));
        info.setNavyPack(getBooleanFeature(license, NAVY_PACK.getLicenseDataPropertyName()));
        info.setSqlServicesCount(getIntegerFeature(license, SQL_SERVICES_COUNT.getLicenseDataPropertyName()));
        info.setYammer(getBooleanFeature(license, YAMMER.getLicenseDataPropertyName()));
        info.setMqttBrokersCount(getIntegerFeature(license, MQTT_BROKERS_COUNT.getLicenseDataPropertyName()));
        info.setHonoServicesCount(getIntegerFeature(license, HONO_SERVICES_COUNT.getLicenseDataPropertyName()));
        info.setHonoleoServicesCount(getIntegerFeature(license, HONO_LEO_SERVICES_COUNT.getLicenseDataPropertyName()));
        info.setAwsServicesCount(getIntegerFeature(license, AWS_SERVICES_COUNT.getLicenseDataPropertyName()));
        info.setIothubsCount(getIntegerFeature(license, IOTHUBS_COUNT.getLicenseDataPropertyName()));
        info.setDropboxServicesCount(getIntegerFeature(license, DROPBOX_SERVICES_COUNT.getLicenseDataPropertyName()));
        info.setOnedriveServicesCount(
                getIntegerFeature(license, ONEDRIVE_SERVICES_COUNT.getLicenseDataPropertyName()));
        info.setBridgesCount(getIntegerFeature(license, BRIDGES_COUNT.getLicenseDataPropertyName()));
        info.setThingworxCount(getIntegerFeature(license, THINGWORX_COUNT.getLicenseDataPropertyName()));
        // This is another case where the enum constant name differs from the bean field it fills.
        info.setVodafoneInventCount(getIntegerFeature(license, VODAFONE_COUNT.getLicenseDataPropertyName()));
        info.setCumulocityCount(getIntegerFeature(license, CUMULOCITY_COUNT.getLicenseDataPropertyName()));
        info.setIotcentralCount(getIntegerFeature(license, IOTCENTRAL_COUNT.getLicenseDataPropertyName()));
        info.setTeamviewerCount(getIntegerFeature(license, TEAMVIEWER_COUNT.getLicenseDataPropertyName()));
        info.setZendeskServicesCount(getIntegerFeature(license, ZENDESK_SERVICES_COUNT.getLicenseDataPropertyName()));
        info.setUrbanaIoTServicesCount(getIntegerFeature(license, URBANAIOT_SERVICES_COUNT.getLicenseDataPropertyName()));
        info.setMongodbServicesCount(getIntegerFeature(license, MONGODB_SERVICES_COUNT.getLicenseDataPropertyName()));
        // The subscription threshold key feeds maxMonthlyMessages, so the monthly message cap is
        // read from that property.
        info.setMaxMonthlyMessages(getIntegerFeature(license,SUBSCRIPTION_LICENSE_THRESHOLD.getLicenseDataPropertyName()));
        return info;
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case. A missing feature
     * (null), "yes" and "1" all become false, so an absent flag means the feature is disabled.
     */
    private static boolean getBooleanFeature(LicenseText license, String feature) {
        String featureValue = license.getCustomSignedFeature(feature);
        return Boolean.parseBoolean(featureValue);
    }

    private static Integer getIntegerFeature(LicenseText license, String feature) {
        String featureValue = license.getCustomSignedFeature(feature);
        // This check is needed because Integer.parseInt(null) throws NumberFormatException. An
        // absent feature becomes null rather than 0.
        if (featureValue == null) {
            return null;
        }
        // For example, "25" gives 25, while "25 " or "abc" throws NumberFormatException.
        return Integer.parseInt(featureValue);
    }


}

/*
 * Serializable holder for the decoded terms of a license: the machine identifier it is bound to,
 * its expiry date, on/off options, numeric limits and the raw map of signed feature strings.
 * LicensePropertyParser.parseLicense creates one per license and fills it through the setters, and
 * other code reads it through the getters. The machine identifier is fixed at construction, while
 * every other field can be changed afterwards by anyone holding the instance. No method checks
 * that fields agree with each other, for example a write flag set without its base flag.
 */
package com.dranomex.weblogger.lv.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LicenseInfo implements Serializable {

	/**
	 * Fixed identifier for Java serialization. Keeping it unchanged lets instances written before
	 * a field was added still be read, with the new field taking its default.
	 */
	private static final long serialVersionUID = -2585846690489799260L;

	/**
	 * Final and set only by the constructor. In LicensePropertyParser it is the hardware ID taken
	 * from the license.
	 */
	private final String machineId;
	/**
	 * Stored and returned by reference, so changing the Date object from outside changes the
	 * expiry this bean reports.
	 */
	private Date expirationDate;
	
	/**
	 * Primitive flags default to false, which matches what getBooleanFeature returns when a
	 * feature is absent.
	 */
	private boolean opcuaGW;
	private boolean modbusGW;
	
	private boolean modbusWrite;
	private boolean lockedCatalog;
	private boolean restAPI;
	private boolean restAPIWrite;
	private boolean energyPack;
	private boolean machinePack;
	private boolean yammer;
	private boolean navyPack;
	/**
	 * LicensePropertyParser.parseLicense sets none of these three flags, so after parsing they
	 * stay false unless a setter is called.
	 */
	private boolean sqlserver;
	private boolean mysql;
	private boolean wall4IoT;
	
	/**
	 * Boxed so that null can mean the license carries no such limit, while zero means an explicit
	 * limit of zero. Callers comparing these values must check for null first, or unboxing throws
	 * a NullPointerException.
	 */
	private Integer logDaysCount;
	private Integer synopticCount;
	private Integer comPortCount;
	private Integer deviceCount;
	private Integer variableCount;
	private Integer alarmCount;
	
	private Integer mqttBrokersCount;
	private Integer awsServicesCount;
	private Integer iothubsCount;
	private Integer dropboxServicesCount;
	private Integer onedriveServicesCount;
	private Integer sqlServicesCount;
	private Integer bridgesCount;
	
	private Integer thingworxCount;
	private Integer vodafoneInventCount;
	private Integer cumulocityCount;
	private Integer iotcentralCount;
	private Integer teamviewerCount;
	private Integer zendeskServicesCount;
	private Integer urbanaIoTServicesCount;
	private Integer mongodbServicesCount;
	private Integer honoServicesCount;
	private Integer honoleoServicesCount;
	/**
	 * Like sqlserver, mysql and wall4IoT, tenant and productcode are not filled by parseLicense
	 * and stay null until their setters are used.
	 */
	private String tenant;
	
	private String productcode;

	/**
	 * Starts as an empty HashMap so getLicenseItems does not return null on a fresh bean.
	 * setLicenseItems can still replace it with null or with another map.
	 */
	private Map<String, String> licenseItems;

	/**
	 * Only the machine identifier is required, and all other fields keep their defaults until set.
	 */
	public LicenseInfo(String machineId) {
		this.machineId = machineId;
		this.licenseItems = new HashMap<>();
	}
	
	public String getMachineId() {
		return machineId;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	/**
	 * Accepts null, which getExpirationDate then returns as is.
	 */
	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public boolean isModbusGW() {
		return modbusGW;
	}

	public void setModbusGW(boolean modbusGW) {
		this.modbusGW = modbusGW;
	}

	public boolean isOpcuaGW() {
		return opcuaGW;
	}

	public void setOpcuaGW(boolean opcuaGW) {
		this.opcuaGW = opcuaGW;
	}

	public boolean isModbusWrite() {
		return modbusWrite;
	}

	public void setModbusWrite(boolean modbusWrite) {
		this.modbusWrite = modbusWrite;
	}

	public boolean isLockedCatalog() {
		return lockedCatalog;
	}

	public void setLockedCatalog(boolean lockedCatalog) {
		this.lockedCatalog = lockedCatalog;
	}

	public boolean isRestAPI() {
		return restAPI;
	}

	public void setRestAPI(boolean restAPI) {
		this.restAPI = restAPI;
	}

	public boolean isRestAPIWrite() {
		return restAPIWrite;
	}

	public void setRestAPIWrite(boolean restAPIWrite) {
		this.restAPIWrite = restAPIWrite;
	}

	public Integer getLogDaysCount() {
		return logDaysCount;
	}

	/**
	 * Accepts null, which records that the limit is absent rather than zero.
	 */
	public void setLogDaysCount(Integer logDaysCount) {
		this.logDaysCount = logDaysCount;
	}

	public Integer getSynopticCount() {
		return synopticCount;
	}

	public void setSynopticCount(Integer synopticCount) {
		this.synopticCount = synopticCount;
	}

	public Integer getComPortCount() {
		return comPortCount;
	}

	public void setComPortCount(Integer comPortCount) {
		this.comPortCount = comPortCount;
	}

	public Integer getDeviceCount() {
		return deviceCount;
	}

	public void setDeviceCount(Integer deviceCount) {
		this.deviceCount = deviceCount;
	}

	public Integer getVariableCount() {
		return variableCount;
	}

	public void setVariableCount(Integer variableCount) {
		this.variableCount = variableCount;
	}

	public Integer getAlarmCount() {
		return alarmCount;
	}

	public void setAlarmCount(Integer alarmCount) {
		this.alarmCount = alarmCount;
	}

	public boolean isEnergyPack() {
		return energyPack;
	}

	public void setEnergyPack(boolean energyPack) {
		this.energyPack = energyPack;
	}

	public boolean isMachinePack() {
		return machinePack;
	}

	public void setMachinePack(boolean machinePack) {
		this.machinePack = machinePack;
	}

	public boolean isYammer() {
		return yammer;
	}

	public void setYammer(boolean yammer) {
		this.yammer = yammer;
	}

	public boolean isNavyPack() {
		return navyPack;
	}

	public void setNavyPack(boolean navyPack) {
		this.navyPack = navyPack;
	}

	public Integer getMqttBrokersCount() {
		return mqttBrokersCount;
	}

	/**
	 * These accessors read and write the field directly with no range check, so a negative or null
	 * count is kept exactly as given.
	 */
	public void setMqttBrokersCount(Integer mqttBrokersCount) {
		this.mqttBrokersCount = mqttBrokersCount;
	}

	public Integer getAwsServicesCount() {
		return awsServicesCount;
	}

	public void setAwsServicesCount(Integer awsServicesCount) {
		this.awsServicesCount = awsServicesCount;
	}

	public Integer getIothubsCount() {
		return iothubsCount;
	}

	public void setIothubsCount(Integer iothubsCount) {
		this.iothubsCount = iothubsCount;
	}

	public Integer getDropboxServicesCount() {
		return dropboxServicesCount;
	}

	public void setDropboxServicesCount(Integer dropboxServicesCount) {
		this.dropboxServicesCount = dropboxServicesCount;
	}

	public Integer getUrbanaIoTServicesCount() {
		return urbanaIoTServicesCount;
	}

	public void setUrbanaIoTServicesCount(Integer urbanaIoTServicesCount) {
		this.urbanaIoTServicesCount = urbanaIoTServicesCount;
	}
	
	public Integer getOnedriveServicesCount() {
		return onedriveServicesCount;
	}

	public void setOnedriveServicesCount(Integer onedriveServicesCount) {
		this.onedriveServicesCount = onedriveServicesCount;
	}

	public Integer getSqlServicesCount() {
		return sqlServicesCount;
	}

	public void setSqlServicesCount(Integer sqlServicesCount) {
		this.sqlServicesCount = sqlServicesCount;
	}

	public Integer getMongodbServicesCount() {
		return mongodbServicesCount;
	}
	
	public void setMongodbServicesCount(Integer mongodbServicesCount) {
		this.mongodbServicesCount = mongodbServicesCount;
	}


	public boolean isSqlserver() {
		return sqlserver;
	}

	public void setSqlserver(boolean sqlserver) {
		this.sqlserver = sqlserver;
	}

	public boolean isMysql() {
		return mysql;
	}

	public void setMysql(boolean mysql) {
		this.mysql = mysql;
	}

	public boolean isWall4IoT() {
		return wall4IoT;
	}

	public void setWall4IoT(boolean wall4IoT) {
		this.wall4IoT = wall4IoT;
	}

	public Integer getBridgesCount() {
		return bridgesCount;
	}

	public void setBridgesCount(Integer bridgesCount) {
		this.bridgesCount = bridgesCount;
	}

	/**
	 * Returns the stored map itself, not a copy, so changes made by the caller show up in this
	 * bean and in its toString.
	 */
	public Map<String, String> getLicenseItems() {
		return licenseItems;
	}

	/**
	 * Keeps the given map by reference. After parseLicense this is the map obtained from the
	 * license library.
	 */
	public void setLicenseItems(Map<String, String> licenseItems) {
		this.licenseItems = licenseItems;
	}

	public Integer getThingworxCount() {
		return thingworxCount;
	}

	public void setThingworxCount(Integer thingworxCount) {
		this.thingworxCount = thingworxCount;
	}

	public Integer getVodafoneInventCount() {
		return vodafoneInventCount;
	}
	
	public void setVodafoneInventCount(Integer vodafoneInventCount) {
		this.vodafoneInventCount = vodafoneInventCount;
	}

	public Integer getCumulocityCount() {
		return cumulocityCount;
	}

	public Integer getIotcentralCount() {
		return iotcentralCount;
	}

	public void setCumulocityCount(Integer cumulocityCount) {
		this.cumulocityCount = cumulocityCount;
	}

	public void setIotcentralCount(Integer iotcentralCount) {
		this.iotcentralCount = iotcentralCount;
	}

	public Integer getTeamviewerCount() {
		return teamviewerCount;
	}
	
	public void setTeamviewerCount(Integer teamviewerCount) {
		this.teamviewerCount = teamviewerCount;
	}

	public Integer getZendeskServicesCount() {
		return zendeskServicesCount;
	}

	public void setZendeskServicesCount(Integer zendeskServicesCount) {
		this.zendeskServicesCount = zendeskServicesCount;
	}

	public Integer getHonoServicesCount() {
		return honoServicesCount;
	}

	public void setHonoServicesCount(Integer honoServicesCount) {
		this.honoServicesCount = honoServicesCount;
	}

	public Integer getHonoleoServicesCount() {
		return honoleoServicesCount;
	}

	public void setHonoleoServicesCount(Integer honoleoServicesCount) {
		this.honoleoServicesCount = honoleoServicesCount;
	}

	public String getTenant() {
		return tenant;
	}

	public void setTenant(String tenant) {
		this.tenant = tenant;
	}

	public String getProductcode() {
		return productcode;
	}

	public void setProductcode(String productcode) {
		this.productcode = productcode;
	}

	/**
	 * Lists every field, including the flags and strings that parseLicense leaves at their
	 * defaults and the whole licenseItems map, so a logged bean shows exactly what was read. Null
	 * limits print as "null".
	 */
	@Override
	public String toString() {
		return "LicenseInfo [machineId=" + machineId + ", expirationDate=" + expirationDate + ", opcuaGW=" + opcuaGW
				+ ", modbusGW=" + modbusGW + ", modbusWrite=" + modbusWrite + ", lockedCatalog=" + lockedCatalog
				+ ", restAPI=" + restAPI + ", restAPIWrite=" + restAPIWrite + ", energyPack=" + energyPack
				+ ", machinePack=" + machinePack + ", yammer=" + yammer + ", navyPack=" + navyPack + ", sqlserver="
				+ sqlserver + ", mysql=" + mysql + ", wall4IoT=" + wall4IoT + ", logDaysCount=" + logDaysCount
				+ ", synopticCount=" + synopticCount + ", comPortCount=" + comPortCount + ", deviceCount=" + deviceCount
				+ ", variableCount=" + variableCount + ", alarmCount=" + alarmCount + ", mqttBrokersCount="
				+ mqttBrokersCount + ", awsServicesCount=" + awsServicesCount + ", iothubsCount=" + iothubsCount
				+ ", dropboxServicesCount=" + dropboxServicesCount + ", onedriveServicesCount=" + onedriveServicesCount
				+ ", sqlServicesCount=" + sqlServicesCount + ", bridgesCount=" + bridgesCount
				+ ", thingworxCount=" + thingworxCount + ", vodafoneInventCount=" + vodafoneInventCount + ", cumulocityCount=" + cumulocityCount + ", iotcentralCount=" + iotcentralCount
				+ ", teamviewerCount=" + teamviewerCount + ", zendeskServicesCount=" + zendeskServicesCount
				+ ", urbanaIoTServicesCount=" + urbanaIoTServicesCount + ", mongodbServicesCount=" + mongodbServicesCount + ", honoServicesCount="
				+ honoServicesCount + ", honoleoServicesCount=" + honoleoServicesCount + ", tenant=" + tenant
				+ ", productcode=" + productcode + ", licenseItems=" + licenseItems + "]";
	}

}

/*
 * Builds a JSON-ready snapshot of the license from a LicenseInfo. The constructor copies each
 * limit and feature flag out of the license and adds the count of variables actually read, which
 * MaxVariablesValidator works out from the XcfgService and XvarService held in WebLoggerRegistry.
 * The hardware id and the current time are stamped on every bean. When no license is given, only
 * the licensed flag, the hardware id and the time are set, and every other field stays null.
 * Jackson writes the fields under their @JsonProperty names in the order fixed by
 * @JsonPropertyOrder, and the getters and setters only read or overwrite single fields.
 */
package com.dranomex.weblogger.web.client.api.bean;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.lv.validator.MaxVariablesValidator;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Date;

/**
 * Fixes the key order of the JSON object so device id, license state and local time come first and
 * tenant and product code near the end; a new field must be listed here as well as annotated, or
 * Jackson places it after the listed ones.
 */
@JsonPropertyOrder({ "devSn", "licensed", "localTime", "deviceCount", "variableCount", "synopticCount", "expirationDate", "logDaysCount", "iothubServicesCount", "sqlServicesCount", "dropboxServicesCount", "onedriveServicesCount", "awsServicesCount", "zendeskServicesCount", "bridgesCount", "thingworxCount", "vodafoneInventCount", "cumulocityCount", "iotcentralCount", "teamviewerCount", "modbusGWEnabled", "modbusWriteEnabled", "restAPIEnabled", "restAPIWriteEnabled", "energyPackEnabled", "machinePackEnabled", "navyPackEnabled", "actualUsedVariables", "tenant", "productcode", "iotcentralCount"})
public class LicenseBean {
	
	@JsonProperty("thingworxCount")
	private Integer thingworxCount;
	
	@JsonProperty("vodafoneInventCount")
	private Integer vodafoneInventCount;
	
	@JsonProperty("cumulocityCount")
	private Integer cumulocityCount;
	
	@JsonProperty("iotcentralCount")
	private Integer iotcentralCount;
	
	@JsonProperty("teamviewerCount")
	private Integer teamviewerCount;
	
	@JsonProperty("awsServicesCount")
	private Integer awsServicesCount;
	
	@JsonProperty("zendeskServicesCount")
	private Integer zendeskServicesCount;
	
	@JsonProperty("bridgesCount")
	private Integer bridgesCount;
	
	// Filled from LicenseManager.getHardwareID() when the bean is built, before the constructor
	// body runs, so it is set whether or not a license exists.
	@JsonProperty("devSn")
	private String devSn = LicenseManager.getHardwareID();
	
	// Primitive, so it always serializes as true or false; the constructor sets it true exactly
	// when a LicenseInfo is passed, without looking at the expiration date or any other content of
	// that license.
	@JsonProperty("licensed")
	private boolean licensed;
	
	@JsonProperty("deviceCount")
	private Integer deviceCount;
	
	@JsonProperty("variableCount")
	private Integer variableCount;
	
	@JsonProperty("synopticCount")
	private Integer synopticCount;
	
	@JsonProperty("expirationDate")
	private Date expirationDate;
	
	@JsonProperty("logDaysCount")
	private Integer logDaysCount;
	
	@JsonProperty("iothubServicesCount")
	private Integer iothubServicesCount;
	
	@JsonProperty("sqlServicesCount")
	private Integer sqlServicesCount;
	
	@JsonProperty("dropboxServicesCount")
	private Integer dropboxServicesCount;
	
	@JsonProperty("onedriveServicesCount")
	private Integer onedriveServicesCount;
	
	@JsonProperty("modbusGWEnabled")
	private Boolean modbusGWEnabled;
	
	@JsonProperty("modbusWriteEnabled")
	private Boolean modbusWriteEnabled;
	
	@JsonProperty("restAPIEnabled")
	private Boolean restAPIEnabled;
	
	@JsonProperty("restAPIWriteEnabled")
	private Boolean restAPIWriteEnabled;
	
	@JsonProperty("energyPackEnabled")
	private Boolean energyPackEnabled;
	
	@JsonProperty("machinePackEnabled")
	private Boolean machinePackEnabled;
	
	@JsonProperty("navyPackEnabled")
	private Boolean navyPackEnabled;
	
	// Unlike the other counts this does not come from the license: it is counted from the
	// configuration and variable services at construction time, which lets a client set it beside
	// the licensed variableCount.
	@JsonProperty("actualUsedVariables")
	private Integer actualUsedVariables;
	
	// Captured once when the bean is created, so it records when the snapshot was taken, not when
	// it is serialized.
	@JsonProperty("localTime")
	private Date localTime = new Date();
	
	@JsonProperty("tenant")
	private String tenant;
	
	@JsonProperty("productcode")
	private String productcode;

	// A null info yields an unlicensed bean; any other value is copied field by field, and since
	// the license getters are called directly their values, nulls included, pass through
	// unchanged.
	public LicenseBean(LicenseInfo info) {
		if (info != null) {
			// The registry lookups happen only in this branch, so building an unlicensed bean
			// never touches XcfgService or XvarService; the casts expect the registry to hold each
			// service under its own class.
			XcfgService xcfgService = (XcfgService) WebLoggerRegistry.get(XcfgService.class);
			XvarService xvarService = (XvarService) WebLoggerRegistry.get(XvarService.class);
			this.licensed = true;
			this.deviceCount = info.getDeviceCount();
			this.variableCount = info.getVariableCount();
			this.synopticCount = info.getSynopticCount();
			this.expirationDate = info.getExpirationDate();
			this.logDaysCount = info.getLogDaysCount();
			this.iothubServicesCount = info.getIothubsCount();
			this.sqlServicesCount = info.getSqlServicesCount();
			this.dropboxServicesCount = info.getDropboxServicesCount();
			this.onedriveServicesCount = info.getOnedriveServicesCount();
			// Feature flags go into Boolean fields rather than primitives, so they can be left
			// null when no license is given.
			this.modbusGWEnabled = info.isModbusGW();
			this.modbusWriteEnabled = info.isModbusWrite();
			this.restAPIEnabled = info.isRestAPI();
			this.restAPIWriteEnabled = info.isRestAPIWrite();
			this.energyPackEnabled = info.isEnergyPack();
			this.machinePackEnabled = info.isMachinePack();
			this.navyPackEnabled = info.isNavyPack();
			this.awsServicesCount = info.getAwsServicesCount();
			this.zendeskServicesCount = info.getZendeskServicesCount();
			this.bridgesCount = info.getBridgesCount();
			this.thingworxCount = info.getThingworxCount();
			this.vodafoneInventCount = info.getVodafoneInventCount();
			this.cumulocityCount = info.getCumulocityCount();
			this.teamviewerCount = info.getTeamviewerCount();
			this.iotcentralCount = info.getIotcentralCount();
			// Computed rather than copied: MaxVariablesValidator totals the read variables from
			// the two services fetched above, so the value reflects the configuration at the
			// moment the bean is built.
			this.actualUsedVariables = MaxVariablesValidator.getTotalReadVariables(xcfgService, xvarService);
			this.tenant = info.getTenant();
			this.productcode = info.getProductcode();
		}
		else {
			// Only licensed is assigned here; counts, flags, dates, tenant, product code and
			// actualUsedVariables stay null, while devSn and localTime keep their initializer
			// values.
			this.licensed = false;
		}
	}
	
	public String getDevSn() {
		return devSn;
	}
	public void setDevSn(String devSn) {
		this.devSn = devSn;
	}
	// Reports whether a LicenseInfo was supplied at construction, unless setLicensed has changed
	// it since.
	public boolean isLicensed() {
		return licensed;
	}
	public void setLicensed(boolean licensed) {
		this.licensed = licensed;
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
	public Integer getSynopticCount() {
		return synopticCount;
	}
	public void setSynopticCount(Integer synopticCount) {
		this.synopticCount = synopticCount;
	}
	public Date getExpirationDate() {
		return expirationDate;
	}
	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}
	public Integer getLogDaysCount() {
		return logDaysCount;
	}
	public void setLogDaysCount(Integer logDaysCount) {
		this.logDaysCount = logDaysCount;
	}
	public Integer getIothubServicesCount() {
		return iothubServicesCount;
	}
	public void setIothubServicesCount(Integer iothubServicesCount) {
		this.iothubServicesCount = iothubServicesCount;
	}
	public Integer getSqlServicesCount() {
		return sqlServicesCount;
	}
	public void setSqlServicesCount(Integer sqlServicesCount) {
		this.sqlServicesCount = sqlServicesCount;
	}

	public Integer getDropboxServicesCount() {
		return dropboxServicesCount;
	}

	public void setDropboxServicesCount(Integer dropboxServicesCount) {
		this.dropboxServicesCount = dropboxServicesCount;
	}

	public Integer getOnedriveServicesCount() {
		return onedriveServicesCount;
	}

	public void setOnedriveServicesCount(Integer onedriveServicesCount) {
		this.onedriveServicesCount = onedriveServicesCount;
	}

	public Boolean getModbusGWEnabled() {
		return modbusGWEnabled;
	}

	public void setModbusGWEnabled(Boolean modbusGWEnabled) {
		this.modbusGWEnabled = modbusGWEnabled;
	}

	public Boolean getModbusWriteEnabled() {
		return modbusWriteEnabled;
	}

	public void setModbusWriteEnabled(Boolean modbusWriteEnabled) {
		this.modbusWriteEnabled = modbusWriteEnabled;
	}

	public Boolean getRestAPIEnabled() {
		return restAPIEnabled;
	}

	public void setRestAPIEnabled(Boolean restAPIEnabled) {
		this.restAPIEnabled = restAPIEnabled;
	}

	public Boolean getRestAPIWriteEnabled() {
		return restAPIWriteEnabled;
	}

	public void setRestAPIWriteEnabled(Boolean restAPIWriteEnabled) {
		this.restAPIWriteEnabled = restAPIWriteEnabled;
	}

	public Boolean getEnergyPackEnabled() {
		return energyPackEnabled;
	}

	public void setEnergyPackEnabled(Boolean energyPackEnabled) {
		this.energyPackEnabled = energyPackEnabled;
	}

	public Boolean getMachinePackEnabled() {
		return machinePackEnabled;
	}

	public void setMachinePackEnabled(Boolean machinePackEnabled) {
		this.machinePackEnabled = machinePackEnabled;
	}

	public Boolean getNavyPackEnabled() {
		return navyPackEnabled;
	}

	public void setNavyPackEnabled(Boolean navyPackEnabled) {
		this.navyPackEnabled = navyPackEnabled;
	}

	// Returns the count computed at construction, or null for an unlicensed bean unless a value
	// was set afterwards.
	public Integer getActualUsedVariables() {
		return actualUsedVariables;
	}

	public Integer getAwsServicesCount() {
		return awsServicesCount;
	}

	public Integer getZendeskServicesCount() {
		return zendeskServicesCount;
	}

	public Integer getBridgesCount() {
		return bridgesCount;
	}

	public Integer getCumulocityCount() {
		return cumulocityCount;
	}
	
	public Integer getIotcentralCount() {
		return iotcentralCount;
	}

	public Integer getTeamviewerCount() {
		return teamviewerCount;
	}
	
	public void setTeamviewerCount(Integer teamviewerCount) {
		this.teamviewerCount = teamviewerCount;
	}

	public Integer getThingworxCount() {
		return thingworxCount;
	}

	public Integer getVodafoneInventCount() {
		return vodafoneInventCount;
	}

	// Overrides the computed count; nothing ties it back to the services, so a later value can
	// differ from what MaxVariablesValidator would return.
	public void setActualUsedVariables(Integer actualUsedVariables) {
		this.actualUsedVariables = actualUsedVariables;
	}

	public void setAwsServicesCount(Integer awsServicesCount) {
		this.awsServicesCount = awsServicesCount;
	}

	public void setZendeskServicesCount(Integer zendeskServicesCount) {
		this.zendeskServicesCount = zendeskServicesCount;
	}

	public void setBridgesCount(Integer bridgesCount) {
		this.bridgesCount = bridgesCount;
	}

	public void setCumulocityCount(Integer cumulocityCount) {
		this.cumulocityCount = cumulocityCount;
	}

	public void setIotcentralCount(Integer iotcentralCount) {
		this.iotcentralCount = iotcentralCount;
	}

	public void setThingworxCount(Integer thingworxCount) {
		this.thingworxCount = thingworxCount;
	}

	public void setVodafoneInventCount(Integer vodafoneInventCount) {
		this.vodafoneInventCount = vodafoneInventCount;
	}

	// Null when the bean was built without a license, as is the product code below.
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
	
	
}

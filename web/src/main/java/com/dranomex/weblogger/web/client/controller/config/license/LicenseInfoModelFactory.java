/*
 * Builds the rows of the license detail table by parsing the license file and pairing each
 * licensed limit or feature with what the current configuration uses. Current values come from
 * registry services and from static counters on the validators. Each addItem overload formats one
 * kind of value (text, number, flag or date) and decides whether usage exceeds the license. A null
 * path, a missing file or a failed parse gives an empty model instead of an error. In the
 * one-argument createModel, any exception raised while fetching the services is wrapped in
 * LicenseException.
 */
package com.dranomex.weblogger.web.client.controller.config.license;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.lv.exception.InvalidLicenseException;
import com.dranomex.weblogger.lv.exception.LicenseException;
import com.dranomex.weblogger.lv.exception.NoLicensePresentException;
import com.dranomex.weblogger.lv.validator.MaxAlarmsValidator;
import com.dranomex.weblogger.lv.validator.MaxAwsServicesValidator;
import com.dranomex.weblogger.lv.validator.MaxComPortsValidator;
import com.dranomex.weblogger.lv.validator.MaxDevicesValidator;
import com.dranomex.weblogger.lv.validator.MaxHonoValidator;
import com.dranomex.weblogger.lv.validator.MaxIotHubValidator;
import com.dranomex.weblogger.lv.validator.MaxMongodbServicesValidator;
import com.dranomex.weblogger.lv.validator.MaxMqttBrokersValidator;
import com.dranomex.weblogger.lv.validator.MaxSqlServicesValidator;
import com.dranomex.weblogger.lv.validator.MaxThingworxValidator;
import com.dranomex.weblogger.lv.validator.MaxVariablesValidator;
import com.dranomex.weblogger.lv.validator.MaxVodafoneValidator;
import com.dranomex.weblogger.lv.validator.MaxZendeskServicesValidator;
import com.dranomex.weblogger.services.iotcentral.MaxIotCentralValidator;
import com.dranomex.weblogger.web.client.AppContext;
import com.dranomex.weblogger.web.client.jaxb.XMLDAOFactory;
import com.dranomex.weblogger.web.client.schema.dao.IASynopticDAO;
import com.dranomex.weblogger.web.client.ui.util.UIUtils;
import com.dranomex.weblogger.web.client.util.DateUtils;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xlog.XlogService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.zkoss.util.resource.Labels;
import org.zkoss.zul.ListModel;
import org.zkoss.zul.ListModelList;

@Component
public class LicenseInfoModelFactory {

	/**
	 * Injected by Spring and used only when the six-argument createModel receives a null
	 * synopticDAO.
	 */
	@Autowired
	protected XMLDAOFactory xmlDAOFactory;
	
	/**
	 * Read once from the WEBLOGGER_HOME system property at construction, and null if that property
	 * is unset.
	 */
	private final String homeDir;
	
	public LicenseInfoModelFactory() {
		homeDir = System.getProperty("WEBLOGGER_HOME");
	}
	
	
	/**
	 * Fetches every dependency itself and passes null for the log service. Any exception raised
	 * while collecting the dependencies or building the model is rethrown as LicenseException.
	 */
	public ListModel createModel(String licenseFilePath) throws LicenseException {
		try {
			return createModel(licenseFilePath, WebLoggerRegistry.get(XcfgService.class),
					WebLoggerRegistry.get(XvarService.class), WebLoggerRegistry.get(XvvarService.class), null,
					((XMLDAOFactory) AppContext.getApplicationContext().getBean(XMLDAOFactory.class))
					.newIASynopticDAO());			
		} catch (Exception e) {
			throw new LicenseException(e);
		}
	}
	
	/**
	 * Null arguments are replaced by registry services, or by a DAO from the injected factory, so
	 * callers may pass only the dependencies they want to replace.
	 */
	public ListModel createModel(String licenseFilePath, XcfgService xcfgService, XvarService xvarService, XvvarService xvvarService, XlogService xlogService, IASynopticDAO synopticDAO) {
		if(xcfgService == null) {
			xcfgService = WebLoggerRegistry.get(XcfgService.class);
		}
		if(xvarService == null) {
			xvarService = WebLoggerRegistry.get(XvarService.class);
		}
		if(xvvarService == null) {
			xvvarService = WebLoggerRegistry.get(XvvarService.class);
		}
		if(synopticDAO == null) {
			synopticDAO = xmlDAOFactory.newIASynopticDAO();
		}
		
		List<LicenseInfoListboxItemData> datas = Lists.newArrayList();
		
		if (licenseFilePath != null) {
			// A missing file gives an empty model rather than an exception.
			if (new File(licenseFilePath).exists()) {
				LicenseInfo info;
				try {
					info = LicenseManager.parseLicense(licenseFilePath);
					addLicenseItem(xcfgService, xvarService, xvvarService,
							synopticDAO, datas, info);
				} catch (LicenseException e) {
					// licenza non valida: non si lanciano eccezioni, si restituisce il modello raccolto
				}
			}
		} 
		
		return new ListModelList(datas);
	}
	
	private void addLicenseItem(XcfgService xcfgService,
			XvarService xvarService, XvvarService xvvarService,
			IASynopticDAO synopticDAO, List<LicenseInfoListboxItemData> datas,
			LicenseInfo info) {
		// The licensed expiration date is compared with the current time, so the row is flagged
		// once now is after that date.
		addItem(datas, "config.license.info.expirationDate",
				info.getExpirationDate(), new Date());
		// Each count row pairs the license limit with the validator's count of configured items.
		// If the license returns a null limit, the row is skipped entirely.
		addItem(
				datas,
				"config.license.info.deviceCount",
				info.getDeviceCount(),
				MaxDevicesValidator
						.calculateTotalConnectedDevices(xcfgService));
		
		addItem(
				datas,
				"config.license.info.variableCount",
				info.getVariableCount(),
				MaxVariablesValidator.getTotalReadVariables(xcfgService,
						xvarService));
		
		addItem(
				datas,
				"config.license.info.alarmCount",
				info.getAlarmCount(),
				MaxAlarmsValidator.getTotalEnabledAlarms(xcfgService,
						xvarService, xvvarService));
		
		addItem(datas, "config.license.info.comPortCount",
				info.getComPortCount(),
				MaxComPortsValidator.getTotalConfiguredPorts(xcfgService));
		
		addItem(datas, "config.license.info.synopticCount",
				info.getSynopticCount(), synopticDAO.getNumSynoptics());

		// Parses the license again from getLicensePath, which may be a different file from
		// licenseFilePath. If that parse fails, only this row is left out and the rows after it
		// are still added.
		try {
			addItem(datas, "config.license.info.logDaysCount", info.getLogDaysCount(),
					LicenseManager.parseLicense(getLicensePath()).getLogDaysCount());
		} catch (InvalidLicenseException | NoLicensePresentException e1) {
			e1.printStackTrace();
		}

		// The current value comes from modbusGW.enabled in weblogger.properties, with false as the
		// default. The row is flagged when the setting is on but the license does not allow the
		// feature.
		addItem(
				datas,
				"config.license.info.modbusGWEnabled",
				info.isModbusGW(),
				WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties")
						.getBoolean("modbusGW.enabled", false));
		
		// Feature rows with a null current value show only the licensed yes or no and are never
		// flagged.
		addItem(datas, "config.license.info.modbusWriteEnabled",
				info.isModbusWrite(), null);
		addItem(datas, "config.license.info.opcuaGWEnabled",
				info.isModbusGW(), null);
		
		addItem(datas, "config.license.info.lockedCatalog", info.isLockedCatalog(),
				null);
		
		addItem(datas, "config.license.info.energyPack", info.isEnergyPack(),
				null);
		addItem(datas, "config.license.info.machinePack", info.isMachinePack(),
				null);
		addItem(datas, "config.license.info.navyPack", info.isNavyPack(),
				null);
		
		addItem(datas, "config.license.info.restAPI", info.isRestAPI(),
				null);
		addItem(datas, "config.license.info.restAPIWrite", info.isRestAPIWrite(),
				null);
		
		// Service counts come from static getActiveServices calls evaluated once, when the model
		// is built. The table does not refresh on its own.
		addItem(datas, "config.license.info.sqlCount", info.getSqlServicesCount(), 
				MaxSqlServicesValidator.getActiveServices());

		addItem(datas, "config.license.info.brokersMqttCount", info.getMqttBrokersCount(),
				MaxMqttBrokersValidator.getActiveServices());		
		
		addItem(datas, "config.license.info.honoServicesCount", info.getHonoServicesCount(), 
				MaxHonoValidator.getActiveServices());
		
		addItem(datas, "config.license.info.honoleoServicesCount", info.getHonoleoServicesCount(), 
				MaxHonoValidator.getActiveServices());
		
		addItem(datas, "config.license.info.thingworxCount", info.getThingworxCount(), 
				MaxThingworxValidator.getActiveServices());
		
		addItem(datas, "config.license.info.vodafoneCount", info.getVodafoneInventCount(), 
				MaxVodafoneValidator.getActiveServices());
		
		addItem(datas, "config.license.info.awsServicesCount", info.getAwsServicesCount(), 
				MaxAwsServicesValidator.getActiveServices());
		
		addItem(datas, "config.license.info.zendeskServicesCount", info.getZendeskServicesCount(), 
				MaxZendeskServicesValidator.getActiveServices());
		
		addItem(datas, "config.license.info.iothubsCount", info.getIothubsCount(), 
				MaxIotHubValidator.getActiveServices());		

		addItem(datas, "config.license.info.iotcentralCount", info.getIotcentralCount(), 
				MaxIotCentralValidator.getActiveServices());	

		addItem(datas, "config.license.info.teamviewerCount", info.getTeamviewerCount(), 
				MaxThingworxValidator.getActiveServices());

		addItem(datas, "config.license.info.mongodbServicesCount", info.getMongodbServicesCount(), 
				MaxMongodbServicesValidator.getActiveServices());
	}
	
	
	/**
	 * Text values are shown as given and are never flagged as over-licensed.
	 */
	private void addItem(List<LicenseInfoListboxItemData> datas, String labelKey, String licenseFeatureValue, String currentValue) {
		if(licenseFeatureValue != null) {
			datas.add(new LicenseInfoListboxItemData(Labels.getLabel(labelKey), licenseFeatureValue,
					currentValue));
		}
	}
	
	/**
	 * Numbers are formatted with the default UI formatter. A row is flagged only when usage is
	 * strictly greater than the limit. For example, a limit of 10 with 12 in use is flagged, while
	 * 10 in use is not.
	 */
	private void addItem(List<LicenseInfoListboxItemData> datas, String labelKey, Integer licenseFeatureValue, Integer currentValue) {
		if(licenseFeatureValue != null) {
			LicenseInfoListboxItemData data = new LicenseInfoListboxItemData(Labels.getLabel(labelKey),
					licenseFeatureValue != null ? UIUtils.getDefaultUIFormatter().format(licenseFeatureValue) : null,
					currentValue != null ? UIUtils.getDefaultUIFormatter().format(currentValue) : null);
			data.setOverLicensed(currentValue != null && currentValue > licenseFeatureValue);
			datas.add(data);
		}
	}
	
	/**
	 * Shows a localized yes or no. A row is flagged only when the current value is true and the
	 * license value is false. For example, license false with current true is flagged, but license
	 * true with current false is not.
	 */
	private void addItem(List<LicenseInfoListboxItemData> datas, String labelKey, Boolean licenseFeatureValue, Boolean currentValue) {
		if(licenseFeatureValue != null) {
			LicenseInfoListboxItemData data = new LicenseInfoListboxItemData(Labels.getLabel(labelKey),
					Boolean.TRUE.equals(licenseFeatureValue) ? Labels.getLabel("yes") : Labels.getLabel("no") ,
					currentValue != null ? ( Boolean.TRUE.equals(currentValue) ? Labels.getLabel("yes") : Labels.getLabel("no")) : null);
			data.setOverLicensed(currentValue != null && currentValue.equals(Boolean.TRUE) && licenseFeatureValue.equals(Boolean.FALSE));
			datas.add(data);
		}
	}
	
	/**
	 * Both dates are formatted through DateUtils.toDateString. The row is flagged when the current
	 * date is strictly after the licensed date.
	 */
	private void addItem(List<LicenseInfoListboxItemData> datas, String labelKey, Date licenseFeatureValue, Date currentValue) {
		if(licenseFeatureValue != null) {
			LicenseInfoListboxItemData data = new LicenseInfoListboxItemData(Labels.getLabel(labelKey),
					DateUtils.toDateString(licenseFeatureValue, 3),
					currentValue != null ? DateUtils.toDateString(currentValue, 3) : null);
			data.setOverLicensed(currentValue != null && currentValue.after(licenseFeatureValue));
			datas.add(data);
		}
	}
	
	
	/**
	 * Joins the home directory and license.lic with the platform separator. For example, a home of
	 * /opt/wl gives /opt/wl/license.lic.
	 */
	public String getLicensePath() {
		String filePath = homeDir + File.separator + "license.lic";
		return filePath;
	}

}

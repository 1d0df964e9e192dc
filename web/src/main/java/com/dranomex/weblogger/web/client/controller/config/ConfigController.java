/*
 * Exposes yes/no flags for the configuration page, read by the view through ZK model binding, plus
 * an admin-role check delegated to UserUtils. Most licence flags require
 * LicenseManager.isValidLicensed() and then a feature flag or a positive counter from the
 * LicenseInfo held in WebLoggerRegistry. Any exception in a check is swallowed and reported as
 * false. There are exceptions to this pattern: installDivVisible is a constant, the Zendesk flag
 * reads only its counter, and the SQL flag falls back to database flags when the first check
 * throws.
 */
package com.dranomex.weblogger.web.client.controller.config;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.web.client.controller.config.general.usermanager.UserUtils;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkModel;
import cz.datalite.zk.composer.DLComposer;

import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;

/**
 * Il controller della sezione di configurazione.
 *
 */
@Controller
@ZkController(name = "configCtl")
public class ConfigController extends DLComposer {

	private static final long serialVersionUID = -2429244981393443953L;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Runs after the parent composer has wired the component, and clears ZK's cached labels so
		// they are reloaded on next access when this section is built.
		Labels.reset();
	}
	
	@ZkModel
	public boolean energyPackLicensed(){
		// The && short-circuits, so LicenseInfo is fetched only when the licence is valid. An
		// exception from either call makes the feature read as not licensed instead of breaking
		// page composition.
		try{
			return LicenseManager.isValidLicensed() && WebLoggerRegistry.get(LicenseInfo.class).isEnergyPack();
		} catch(Exception e){
			return false;
		}
	}
	
	@ZkModel
	public boolean navyPackLicensed(){
		try{
			return LicenseManager.isValidLicensed() && WebLoggerRegistry.get(LicenseInfo.class).isNavyPack();
		} catch(Exception e){
			return false;
		}
	}
	
	@ZkModel
	public boolean modbusGWLicensed(){
		try{
			return LicenseManager.isValidLicensed() && WebLoggerRegistry.get(LicenseInfo.class).isModbusGW();
		} catch(Exception e){
			return false;
		}
	}
	
	@ZkModel
	public boolean opcuaGWLicensed(){
		try{
			return LicenseManager.isValidLicensed() && WebLoggerRegistry.get(LicenseInfo.class).isOpcuaGW();
		} catch(Exception e){
			return false;
		}
	}
	
	@ZkModel
	public boolean installDivVisible(){
		// Constant, with no licence or role dependency.
		return true;
	}

	@ZkModel
	public boolean hasWall4IoTLicensed(){
		try{
			return LicenseManager.isValidLicensed() && WebLoggerRegistry.get(LicenseInfo.class).isWall4IoT();
		} catch(Exception e){
			return false;
		}
	}
	
	@ZkModel
	public boolean hasMqttBrokersLicensed(){
		try{
			// Counter-based features are on only for a count above zero, so a count of 0 hides the
			// feature even with a valid licence.
			return LicenseManager.isValidLicensed() && WebLoggerRegistry.get(LicenseInfo.class).getMqttBrokersCount() > 0;
		} catch(Exception e){
			return false;
		}
	}
	
	@ZkModel
	public boolean hasAwsServicesLicensed(){
		try{
			return LicenseManager.isValidLicensed() && WebLoggerRegistry.get(LicenseInfo.class).getAwsServicesCount() > 0;
		} catch(Exception e){
			return false;
		}
	}
	
	@ZkModel
	public boolean hasZendeskServicesLicensed(){
		try{
			// Depends only on the Zendesk counter. LicenseManager.isValidLicensed() is not
			// consulted here.
			return WebLoggerRegistry.get(LicenseInfo.class).getZendeskServicesCount() > 0;
		} catch(Exception e){
			return false;
		}
	}

	@ZkModel
	public boolean hasRestApiLicensed(){
		try{
			return LicenseManager.isValidLicensed() && WebLoggerRegistry.get(LicenseInfo.class).isRestAPI();
		} catch(Exception e){
			return false;
		}
	}
	
	@ZkModel
	public boolean hasIotHubsLicensed(){
		try{
			return LicenseManager.isValidLicensed() && WebLoggerRegistry.get(LicenseInfo.class).getIothubsCount() > 0;
		} catch(Exception e){
			return false;
		}
	}
	
	@ZkModel
	public boolean hasThingworkLicensed(){
		try{
			return LicenseManager.isValidLicensed() && WebLoggerRegistry.get(LicenseInfo.class).getThingworxCount() > 0;
		} catch(Exception e){
			return false;
		}
	}
	
	@ZkModel
	public boolean hasTeamViewerLicensed() {
		try {
			return LicenseManager.isValidLicensed()
					&& WebLoggerRegistry.get(LicenseInfo.class).getTeamviewerCount() > 0;
		} catch (Exception e) {
			return false;
		}
	}
	
	@ZkModel
	public boolean hasVodafoneLicensed() {
		try {
			return LicenseManager.isValidLicensed()
					&& WebLoggerRegistry.get(LicenseInfo.class).getVodafoneInventCount() > 0;
		} catch (Exception e) {
			return false;
		}
	}
	
	@ZkModel
	public boolean hasIotcentralLicensed() {
		try {
			return LicenseManager.isValidLicensed()
					&& WebLoggerRegistry.get(LicenseInfo.class).getIotcentralCount() > 0;
		} catch (Exception e) {
			return false;
		}
	}
	
	
	@ZkModel
	public boolean hasSqlServicesLicensed() {
		try {
			// Primary rule: a valid licence and at least one SQL service. If this returns false
			// without throwing, the fallback below is not used.
			return LicenseManager.isValidLicensed()
					&& WebLoggerRegistry.get(LicenseInfo.class).getSqlServicesCount() > 0;
		} catch (Exception e) {
			try{
		// Reached only when the primary check throws, and it ignores licence validity. For
		// example, if getSqlServicesCount throws while isMysql is true, the result is true. A
		// second exception yields false.
		return WebLoggerRegistry.get(LicenseInfo.class).isSqlserver() || WebLoggerRegistry.get(LicenseInfo.class).isMysql();
			}catch(Exception e1){
				return false;
				}	
		}
   
	}

	@ZkModel
	public boolean hasDropboxAccountsLicensed() {
		try {
			return LicenseManager.isValidLicensed()
					&& WebLoggerRegistry.get(LicenseInfo.class).getDropboxServicesCount() > 0;
		} catch (Exception e) {
			return false;
		}
	}

	@ZkModel
	public boolean hasOnedriveAccountsLicensed() {
		try {
			return LicenseManager.isValidLicensed()
					&& WebLoggerRegistry.get(LicenseInfo.class).getOnedriveServicesCount() > 0;
		} catch (Exception e) {
			return false;
		}
	}
	
	@ZkModel
	public boolean hasCumulocityLicensed(){
		try{
			return LicenseManager.isValidLicensed() && WebLoggerRegistry.get(LicenseInfo.class).getCumulocityCount()>0;
		}catch(Exception e){
			return false;
		}
	}

	@ZkModel
	public boolean hasBridgesLicensed(){
		try{
			return LicenseManager.isValidLicensed() && WebLoggerRegistry.get(LicenseInfo.class).getBridgesCount()>0;
		}catch(Exception e){
			return false;
		}
	}
	
	@ZkModel
	public boolean hasMongodbServicesLicensed() {
		try {
			return LicenseManager.isValidLicensed()
					&& WebLoggerRegistry.get(LicenseInfo.class).getMongodbServicesCount() > 0;
		} catch (Exception e) {
			return false;
		}
	}
	
	@ZkModel
	public boolean hasHonoServicesLicensed(){
		try{
			return LicenseManager.isValidLicensed() && WebLoggerRegistry.get(LicenseInfo.class).getHonoServicesCount() > 0;
		}catch(Exception e){
			return false;
		}
	}
	
	@ZkModel
	public boolean hasHonoleoServicesLicensed(){
		try{
			return LicenseManager.isValidLicensed() && WebLoggerRegistry.get(LicenseInfo.class).getHonoleoServicesCount() > 0;
		}catch(Exception e){
			return false;
		}
	}
	
	@ZkModel
	public Boolean hasAdminRole() {
		// Returns the boxed result of UserUtils.hasAdminRole unchanged.
		return UserUtils.hasAdminRole();
	}

}

/*
 * Static factories that build each XML configuration service from a fixed file under the conf
 * directory named by the WEBLOGGER_HOME system property. Each method creates a DAO for its file
 * path and wraps it in the matching service. Nothing is cached, so every call returns new objects.
 * The xcfg and xvar services also receive the XmodService, which is read from WebLoggerRegistry at
 * each call. Any InvalidXmlConfigException from building a DAO or service goes to the caller.
 */
package com.dranomex.weblogger.xml;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.xml.exception.InvalidXmlConfigException;
import com.dranomex.weblogger.xml.mgateway.ModbusGWMappingDAO;
import com.dranomex.weblogger.xml.mgateway.ModbusGWMappingService;
import com.dranomex.weblogger.xml.permissions.AuthorizationsDAO;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.dranomex.weblogger.xml.xcfg.XcfgDAO;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xlog.XlogDAO;
import com.dranomex.weblogger.xml.xlog.XlogService;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xntf.XntfDAO;
import com.dranomex.weblogger.xml.xntf.XntfService;
import com.dranomex.weblogger.xml.xvar.XvarDAO;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarDAO;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import java.io.File;

public class XMLServiceFactory
{
	public static XcfgService newXcfgService() throws InvalidXmlConfigException{
		
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		
		// For example, with WEBLOGGER_HOME set to /opt/wl on Unix, the path is
		// /opt/wl/conf/weblogger.xcfg; if the property is unset, string concatenation gives
		// null/conf/weblogger.xcfg.
		String xcfgFilePath = System.getProperty("WEBLOGGER_HOME") + File.separator + "conf" + File.separator + "weblogger.xcfg";
		
		return new XcfgService(xmodService, new XcfgDAO(xcfgFilePath));
	}
	
	public static XvarService newXvarService() throws InvalidXmlConfigException{
		
		// Builds a fresh XcfgService on each call; pass an existing one to the overload below to
		// share it.
		return newXvarService(newXcfgService());
	}
	
	public static XvarService newXvarService(XcfgService xcfgService) throws InvalidXmlConfigException{
		
		// The given xcfgService is used as is, so one settings service can back several
		// XvarService instances.
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		
		String xvarFilePath = System.getProperty("WEBLOGGER_HOME") + File.separator + "conf" + File.separator + "weblogger.xvar";
		
		return new XvarService(xmodService, xcfgService, new XvarDAO(xvarFilePath));
	}
	
	public static AuthorizationsService newPermissionsService() throws InvalidXmlConfigException{
		
		String xvarFilePath = System.getProperty("WEBLOGGER_HOME") + File.separator + "conf" + File.separator + "weblogger.xvar";
		
		String authorizationsFilePath = System.getProperty("WEBLOGGER_HOME") + File.separator + "conf" + File.separator + "weblogger.auth";
		
		// Builds the same kind of service, on the same weblogger.auth file, as newAuthService.
		return new AuthorizationsService(new AuthorizationsDAO(authorizationsFilePath));
	}
	
	public static XntfService newXntfService() throws InvalidXmlConfigException {
		
		String xntfFilePath = System.getProperty("WEBLOGGER_HOME") + File.separator + "conf" + File.separator + "weblogger.xntf";
		
		return new XntfService(new XntfDAO(xntfFilePath));
	}
	
	public static AuthorizationsService newAuthService() throws InvalidXmlConfigException {
		
		String authFilePath = System.getProperty("WEBLOGGER_HOME") + File.separator + "conf" + File.separator + "weblogger.auth";
		
		return new AuthorizationsService(new AuthorizationsDAO(authFilePath));
	}
	
	public static XlogService newXlogService() throws InvalidXmlConfigException {
		
		String xlogFilePath = System.getProperty("WEBLOGGER_HOME") + File.separator + "conf" + File.separator + "weblogger.xlog";
		
		return new XlogService(new XlogDAO(xlogFilePath));
	}
	
	public static ModbusGWMappingService newMGatewayMappingService() throws InvalidXmlConfigException {
		
		// Unlike the other files here, the gateway mapping uses a .xml file name in the same conf
		// directory.
		String mappingFilePath = System.getProperty("WEBLOGGER_HOME") + File.separator + "conf" + File.separator + "modbusGwMapping.xml";
		
		return new ModbusGWMappingService(new ModbusGWMappingDAO(mappingFilePath));
	}
	
	public static XvvarService newXvvarService() throws InvalidXmlConfigException{
		
		String xvvarFilePath = System.getProperty("WEBLOGGER_HOME") + File.separator + "conf" + File.separator + "weblogger.xvvar";
		
		return new XvvarService(new XvvarDAO(xvvarFilePath));
	}
}

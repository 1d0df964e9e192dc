/*
 * Decides which tabs and buttons the client UI shows, and picks the session locale before the page
 * is built. doBeforeCompose sets English as the session locale, but only when the session has no
 * preferred locale yet and the JVM user language is "en". doAfterCompose then hides the logout
 * button for anonymous users. The static visibility checks read license flags, configured
 * variables or a properties bean, and fall back to false on any exception, so a failed lookup
 * hides a tab rather than breaking the page.
 */
package com.dranomex.weblogger.web.client;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.web.client.jaxb.XMLDAOFactory;
import com.dranomex.weblogger.web.client.schema.dao.IASynopticDAO;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.composer.DLComposer;

import java.io.IOException;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.zkoss.util.Locales;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Page;
import org.zkoss.zk.ui.metainfo.ComponentInfo;
import org.zkoss.zk.ui.util.Clients;

@Controller
@ZkController(name = "tabCtl")
public class TabController extends DLComposer {
	/** The logger. */
    private static final Logger logger = LoggerFactory.getLogger(TabController.class);
    
    @Autowired
    private XMLDAOFactory xmlDaoFactory;
    
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        if(SecurityUtils.isAnonymous())
            self.getFellow("logoutButton").setVisible(false);
    }
    
    @Override
    public ComponentInfo doBeforeCompose(Page page, Component parent,
    		ComponentInfo compInfo) {
    	// Stores the current execution's session in the inherited session field so the locale
    	// checks below can use it.
    	session = Executions.getCurrent().getSession();

    	// Only fills an empty preference, so a locale already chosen in this session is never
    	// overwritten; any language other than "en" leaves the defaults untouched.
    	if (session != null && session
    			.getAttribute("org.zkoss.web.preferred.locale") == null) {
        	String lang = System.getProperty("user.language");

        	if (lang != null && lang.toLowerCase().equals("en")) {
        		session.setAttribute("org.zkoss.web.preferred.locale",
        				Locales.getLocale(lang));

        		try {
					// If the messages cannot be reloaded, the error is printed and ignored, and
					// the locale below is still applied.
					Clients.reloadMessages(Locales.getLocale(lang));
				} catch (IOException e) {
					// non riesco a inizializzare le risorse (che saranno in default)
					e.printStackTrace();
				}

        		// Setting the thread-local locale makes labels resolved later in this same request
        		// use English, not only later requests that read the session attribute.
        		Locales.setThreadLocal(Locales.getLocale(lang));
        	}
    	}

    	return super.doBeforeCompose(page, parent, compInfo);
    }
    
    /**
     * Instance wrapper that delegates to the static check below.
     */
    public boolean synVisible() { return isSynVisible(); }
    
    public static boolean isSynVisible() {
    	try {
    		XMLDAOFactory daoFactory = AppContext.getApplicationContext().getBean(XMLDAOFactory.class);
	    	IASynopticDAO synDao = daoFactory.newIASynopticDAO();
    		// Any nonzero count counts as visible; a factory or DAO failure is logged and gives
    		// false.
    		return synDao.getNumSynoptics() != 0;
    	} catch(Exception e) {
    		logger.error("", e);
    	}
    	
    	return false;
    }

    public boolean pvHomeVisible() { return isPvHomeVisible(); }

    public static boolean isPvHomeVisible() {
    	try {
            XvvarService xvvarService = (XvvarService) WebLoggerRegistry.get(XvvarService.class);
            boolean energyPack = ((LicenseInfo) WebLoggerRegistry.get(LicenseInfo.class)).isEnergyPack();
            // All three conditions must hold: an energy pack license, an existing G_TV6, and at
            // least one of G_TV6, G_TV4, G_TV5 or G_TV30 enabled. For example, with the license,
            // G_TV6 present but disabled and G_TV4 enabled, the result is true.
            return energyPack &&
            		xvvarService.exists("G_TV6") &&
            		(xvvarService.isEnabled("G_TV6") ||
            		 xvvarService.isEnabled("G_TV4") ||
            		 xvvarService.isEnabled("G_TV5") ||
            		 xvvarService.isEnabled("G_TV30"));
        } catch (Exception e) {
            logger.error("", e);
        }

        return false;
    }

    /**
     * Looks up the named bean on every call rather than caching it.
     */
    private static PropertiesConfiguration getProp() {
    	return AppContext.getApplicationContext().getBean("wlWebclientUserProperties",
				PropertiesConfiguration.class);
    }

    /**
     * The license is checked first, so the properties are read only when licensed; a missing
     * "mhome.hide" key defaults to false, which means visible.
     */
    public static boolean isMachinePackVisible() {
    	if (!isMachinePackLicensed()) {
    		return false;
    	} else {
    		return !getProp().getBoolean("mhome.hide", false);
    	}
    }

    /**
     * Same rule as above, using the "mhomev2.hide" key.
     */
    public static boolean isMachinePackV2Visible() {
    	if (!isMachinePackLicensed()) {
    		return false;
    	} else {
    		return !getProp().getBoolean("mhomev2.hide", false);
    	}
    }

    /**
     * Unlike the other checks, a failure here is not logged, only turned into false.
     */
    public static boolean isMachinePackLicensed() {
    	try {
        	return ((LicenseInfo) WebLoggerRegistry.get(LicenseInfo.class)).isMachinePack();
    	} catch(Exception e) {
    		return false;
    	}
    }

    public boolean navyPackLicensed() {
    	try {
        	return ((LicenseInfo) WebLoggerRegistry.get(LicenseInfo.class)).isNavyPack();
    	} catch(Exception e) {
    		return false;
    	}
    }

    /**
     * Chooses the menu label key from the machine pack license, so an unlicensed or failing lookup
     * gives "menu.devices".
     */
    public String devicesTabLabel() {
    	boolean machinePack = isMachinePackLicensed();

    	return Labels.getLabel(machinePack ? "menu.devicesMachine" : "menu.devices");
    }
}

package com.dranomex.weblogger.web.client.controller.report.common;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.lv.bean.LicenseInfo;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.composer.DLComposer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;

/**
 * Controller dei report.
 *
 */
@Controller
@ZkController(name = "reportsCtl")
public class ReportsController extends DLComposer {

	private static final Logger logger = LoggerFactory.getLogger(ReportsController.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
	}

	/**
	 * Ritorna se la funzionalità di pacchetto energetico è stata concessa
	 * con la licenza.
	 *
	 * @return true se la feature di pacchetto energetico è disponibile con la licenza corrente, false altrimenti
	 */
	public boolean energyPackLicensed() {
		// Any exception while reading the license, including a null license object, yields false,
		// so an unreadable license hides the energy-pack features instead of failing the page.
		try {
			LicenseInfo info = WebLoggerRegistry.get(LicenseInfo.class);
			return info.isEnergyPack();
		} catch (Exception e) {
			return false;
		}
	}

}

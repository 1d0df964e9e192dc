/*
 * Sets up the license detail view. It builds the license rows from the configured license path
 * through LicenseInfoModelFactory, hides the listbox when there are no rows, and shows the
 * validation message. The cloud hint and link are shown only when that message is not empty.
 */
package com.dranomex.weblogger.web.client.controller.config.license;

import com.dranomex.weblogger.web.client.constants.WLWebClientPathUtil;
import com.dranomex.weblogger.web.client.util.license.LicenseValidations;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.composer.DLComposer;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.A;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModel;
import org.zkoss.zul.Listbox;

@Controller
@ZkController(name = "licenseDetailCtl")
public class LicenseDetailController extends DLComposer {

	@Autowired
	private WLWebClientPathUtil pathUtil;

	@Autowired
	private LicenseInfoModelFactory licenseInfoModelFactory;
	
	@Autowired
	private LicenseValidations licenseValidations;

	@ZkComponent
	Listbox licenseInfoBox;
	
	@ZkComponent
	Label errorMsg;

	@ZkComponent
	Label goToCloudMsg;

	@ZkComponent
	A cloudLink;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// createModel may throw LicenseException, which propagates out of doAfterCompose before
		// any widget is set.
		ListModel model = licenseInfoModelFactory.createModel(pathUtil.getLicensePath());
		licenseInfoBox.setModel(model);

		// Se non ci sono informazioni di licenza nascondiamo la listbox
		if (model.getSize() == 0) {
			licenseInfoBox.setVisible(false);
		} else {
			licenseInfoBox.setVisible(true);
		}

		String errMsg = licenseValidations.getLicenseValidationMsg();
		errorMsg.setValue(errMsg);
		// StringUtils.isEmpty treats null and "" the same way, so either one hides both the hint
		// and the link.
		goToCloudMsg.setVisible(!StringUtils.isEmpty(errMsg));
		cloudLink.setVisible(!StringUtils.isEmpty(errMsg));
	}
}

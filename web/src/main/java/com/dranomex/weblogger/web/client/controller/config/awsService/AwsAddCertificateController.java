/*
 * Runs a popup dialog that collects four AWS credential values: secret key, access key, account id
 * and region. The fields are pre-filled from the arguments passed when the window was created.
 * Saving hands the values back through the caller's PopupCloseNotifier under the same keys it
 * reads them from. Save requires all four fields to be non-blank. Cancel only notifies the caller.
 * Both buttons detach the window once they have notified.
 */
package com.dranomex.weblogger.web.client.controller.config.awsService;

import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Controller
@ZkController(name = "awsAddCertificateControllerCtl")
public class AwsAddCertificateController extends DLComposer {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(AwsAddCertificateController.class);

    @ZkComponent
    private Textbox secretKeyTextbox;

    @ZkComponent
    private Textbox accessKeyTextbox;
    
    @ZkComponent
    private Textbox accountIdTextbox;
    
    @ZkComponent
    private Window awsAddCertificateWindow;

    @ZkComponent
    private Combobox regionCombobox;

    /**
     * Taken from the creation arguments in doAfterCompose. Both button handlers call it without a
     * null check, so the caller must always pass it.
     */
    private PopupCloseNotifier popupCloseNotifier;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        Map args = Executions.getCurrent().getArg();
        this.popupCloseNotifier = (PopupCloseNotifier) args.get("popupCloseNotifier");
        // The region starts empty so that a new entry shows no preset value; it is overwritten
        // below only when RegionString was passed.
        this.regionCombobox.setValue("");

        // impostazione combobox in caso di update
        String secretKeyString = (String) args.get("SecretKeyString");
        String accessKeyString = (String) args.get("AccessKeyString");
        String regionString = (String) args.get("RegionString");
        String accountIdString = (String) args.get("awsAccountId");

        // Each value is copied only when its key is present and non-null, so a missing key leaves
        // that box as it was composed.
        if (secretKeyString != null) {
        	secretKeyTextbox.setValue(secretKeyString);
        }
        if (accessKeyString != null) {
        	accessKeyTextbox.setValue(accessKeyString);
        }
        if (regionString != null) {
            this.regionCombobox.setValue(regionString);
        }
        if (accountIdString != null) {
        	accountIdTextbox.setValue(accountIdString);
        }
        
        logger.debug("doAfterCompose");
    }

    @ZkEvent(id = "cancelButton", event = "onClick")
    public void onCancel(Event event) throws Exception {
        logger.debug("onCancel");
        this.popupCloseNotifier.onCancelPressed();
        this.awsAddCertificateWindow.detach();
    }

    @ZkEvent(id = "saveButton", event = "onClick")
    public void onSave(Event event) throws Exception {
        logger.debug("onSave saveButton");
        Map<String, Object> args = new HashMap<String, Object>();
        // The notifier goes back in the result map too, so the receiver gets the same object it
        // supplied.
        args.put("popupCloseNotifier", this.popupCloseNotifier);

        // All four fields are required, and isBlank treats a whitespace-only value such as "  " as
        // empty. On failure the window stays open and nothing reaches the notifier.
        if (StringUtils.isBlank(regionCombobox.getValue())
        		|| StringUtils.isBlank(accountIdTextbox.getValue())
        		|| StringUtils.isBlank(secretKeyTextbox.getValue())
        		|| StringUtils.isBlank(accessKeyTextbox.getValue())) {
            MessageBoxUtil.showError("aws.error.credentialsempty");
        } else {
        	args.put("SecretKeyString", secretKeyTextbox.getValue());
        	args.put("AccessKeyString", accessKeyTextbox.getValue());
        	args.put("awsAccountId", accountIdTextbox.getValue());
        	args.put("RegionString", regionCombobox.getValue());
            // The caller is notified before the window is detached, so it can still read the
            // values while the popup exists.
            this.popupCloseNotifier.onOkPressed(args);
            this.awsAddCertificateWindow.detach();
        }
    }
}

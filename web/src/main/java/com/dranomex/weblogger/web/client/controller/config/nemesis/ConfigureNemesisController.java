/*
 * A popup that edits FTP settings: user, password, host, port and shared folder. doAfterCompose
 * copies the opener's arguments into fields and the form, using "" for missing strings and null
 * for a missing port. onSave returns whatever the widgets hold under the same keys through the
 * notifier, so the keys read and written must stay matched. testConnection opens a throwaway
 * FTPClient with the form's host and port and logs in only when both credentials are filled. It
 * shows the result in a message box and calls disconnectFtpClient on every path.
 */
package com.dranomex.weblogger.web.client.controller.config.nemesis;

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
import org.apache.commons.net.ftp.FTPClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Button;
import org.zkoss.zul.Spinner;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Controller
@ZkController(name = "configuresnmpurlCtl")
public class ConfigureNemesisController extends DLComposer {

    private static final long serialVersionUID = 7804893320837849916L;
    private static final Logger logger = LoggerFactory.getLogger(ConfigureNemesisController.class);

    @ZkComponent
    private Button cancelButton;

    @ZkComponent
    private Button saveButton;

    @ZkComponent
    private Button testConnection;

    @ZkComponent
    private Textbox userTextbox;

    @ZkComponent
    private Textbox passTextbox;

    @ZkComponent
    private Textbox hostTextbox;

    @ZkComponent
    private Textbox folderTextbox;

    @ZkComponent
    private Spinner portSpinner;

    @ZkComponent
    private Window configureNemesisWindow;

    private PopupCloseNotifier popupCloseNotifier;

    /**
     * Written only in doAfterCompose. The save and test handlers read the widgets directly, so
     * these fields keep the values the dialog was opened with.
     */
    private String user;
    private String pass;
    private String folder;
    private String host;
    private Integer port;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        Map args = Executions.getCurrent().getArg();
        popupCloseNotifier = (PopupCloseNotifier) args.get("popupCloseNotifier");

        user = args.get("username") != null ? (String) args.get("username") : "";
        pass = args.get("password") != null ? (String) args.get("password") : "";
        host = args.get("ip") != null ? (String) args.get("ip") : "";
        // The cast means the opener must pass the port as an Integer, because another type fails
        // with ClassCastException. A null leaves the spinner empty.
        port = args.get("ftpPort") != null ? (Integer) args.get("ftpPort") : null;
        folder = args.get("sharedFolder") != null ? (String) args.get("sharedFolder") : "";

        userTextbox.setValue(user);
        passTextbox.setValue(pass);
        hostTextbox.setValue(host);
        portSpinner.setValue(port);
        folderTextbox.setValue(folder);
    }

    @ZkEvent(id = "cancelButton", event = "onClick")
    public void onCancel(Event event) throws Exception {
        logger.debug("Annullamento richiesto");
        configureNemesisWindow.detach();
    }

    @ZkEvent(id = "saveButton", event = "onClick")
    public void onSave(Event event) throws Exception {
        Map<String, Object> returnMap = new HashMap<>();
        returnMap.put("username", userTextbox.getValue());
        returnMap.put("password", passTextbox.getValue());
        returnMap.put("ip", hostTextbox.getValue());
        // An empty spinner yields null here, and that null is passed back to the caller unchanged.
        returnMap.put("ftpPort", portSpinner.getValue());
        returnMap.put("sharedFolder", folderTextbox.getValue());
        popupCloseNotifier.onOkPressed(returnMap);
        configureNemesisWindow.detach();
    }

    @ZkEvent(id = "testConnection", event = "onClick")
    public void testConnection(Event event) throws Exception {
        // A new client per click, so one test never reuses a connection from an earlier one.
        FTPClient ftpClient = new FTPClient();
        try {
            // Sets a socket timeout of 10 * 1000 = 10000 ms for the sockets the client opens, so
            // an unresponsive server fails after about ten seconds instead of blocking the UI
            // thread.
            ftpClient.setDefaultTimeout(10 * 1000);
            // With the spinner empty, the null Integer is unboxed to int and throws
            // NullPointerException. The catch below shows that as a connection error.
            ftpClient.connect(hostTextbox.getValue(), portSpinner.getValue());

            // If either credential is empty, only reachability is tested, and a server that
            // accepts the connection counts as success.
            if (StringUtils.isNotEmpty(userTextbox.getValue()) && StringUtils.isNotEmpty(passTextbox.getValue())) {
                // login returns false for rejected credentials rather than throwing. This branch
                // therefore shows its own message and disconnects before returning early.
                if (!ftpClient.login(userTextbox.getValue(),passTextbox.getValue())) {
                    MessageBoxUtil.showErrorString(Labels.getLabel("aws.service.connectionerror") + ": Username or Password error");
                    disconnectFtpClient(ftpClient);
                    return;
                } 
            }
            disconnectFtpClient(ftpClient);
            MessageBoxUtil.showInfo("aws.service.connectionOk");
        } catch (Exception ex) {
            // The exception message is appended to the translated connection-error label, so the
            // user sees the network failure text directly.
            MessageBoxUtil.showErrorString(Labels.getLabel("aws.service.connectionerror") + ": " + ex.getMessage());
            logger.error(ex.getMessage());
            disconnectFtpClient(ftpClient);
        }

    }

    /**
     * Logout and disconnect run only while the control connection is open, which makes this call
     * harmless after a failed connect. Errors are logged and swallowed so cleanup never replaces
     * the message already shown.
     */
    private void disconnectFtpClient(FTPClient ftpClient) {
        try {
            if (ftpClient.isConnected()) {
                ftpClient.logout();
                ftpClient.disconnect();
            }
        } catch (Exception et) {
            logger.error(et.getMessage());
        }
    }

}

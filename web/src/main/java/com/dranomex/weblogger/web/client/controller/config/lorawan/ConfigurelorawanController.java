/*
 * Controller for a ZK popup that shows a LoRaWAN endpoint URL and token and lets the user edit an
 * IP and a device EUI. doAfterCompose reads the popup arguments, fills the widgets and builds the
 * endpoint from the Jetty start.ini found under the JETTY_HOME system property. onSave hands the
 * edited values back through the caller's PopupCloseNotifier, and both buttons close the popup by
 * detaching its window.
 */
package com.dranomex.weblogger.web.client.controller.config.lorawan;

import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Button;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Controller
@ZkController(name = "configurelorawanCtl")
public class ConfigurelorawanController extends DLComposer {

    private static final Logger logger = LoggerFactory.getLogger(ConfigurelorawanController.class);

    private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();

    @ZkComponent
    private Button cancelButton;
    @ZkComponent
    private Button saveButton;
    @ZkComponent
    private Textbox devEUITextbox;
    @ZkComponent
    private Textbox ipTextbox;
    @ZkComponent
    private Label endpointlabel;
    @ZkComponent
    private Label tokenLabel;
    @ZkComponent
    private Window configurelorawanWindow;
    private PopupCloseNotifier popupCloseNotifier;
    private String devEUI;
    private String token;
    private String ip;
    
    /**
     * Popup arguments are read when the controller is constructed, so it must be created inside a
     * ZK execution whose arg map holds popupCloseNotifier and, optionally, token, ip and path.
     */
    Map args = Executions.getCurrent().getArg();

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        
        this.popupCloseNotifier = (PopupCloseNotifier) args.get("popupCloseNotifier");
        
        // Missing token and ip become empty strings, so the widget setters below never receive
        // null.
        this.token = (String) (args.get("token") != null ? args.get("token") : ""); 
        this.ip = (String) (args.get("ip") != null ? args.get("ip") : "");
        this.ipTextbox.setValue(this.ip);
        
        if(StringUtils.isEmpty(token)) {
            this.tokenLabel.setValue("");
        } else {
            this.tokenLabel.setValue(this.token);
        }
        
        String jettyHome = System.getProperty("JETTY_HOME");
        // With JETTY_HOME unset the concatenation yields a relative path starting with "null",
        // which leads to the plain HTTP default below unless a file exists there.
        String startIniPath = jettyHome + File.separator + "start.ini";

        List<String> alllines = null;
        Path path = Paths.get(startIniPath);
        // A Jetty without start.ini (modules in start.d, or an embedded start) counts as plain
        // HTTP on the default port.
        alllines = Files.exists(path) ? Files.readAllLines(path) : new ArrayList<String>();

        String protocol = "http";
        int port = 0;

        // readAllLines strips line terminators, so lines are compared without them
        if (alllines.contains("--module=https")) { // jetty supports https
            // 443 holds unless an uncommented line containing jetty.https.port parses. For
            // example, "jetty.https.port=8443" gives 8443, while "jetty.https.port = 8443" splits
            // to " 8443", fails parseInt and falls back to 443. A later matching line overrides an
            // earlier one.
            port = 443;
            for (String line : alllines) {
                protocol = "https";

                if (!line.contains("#") && line.contains("jetty.https.port")) {
                    try {
                        port = Integer.parseInt(line.split("=")[1]);
                    } catch (Exception e) {
                        port = 443;
                    }
                }
            }

        } else {
            // Without the https module the same scan looks for jetty.http.port with an 8080
            // default. With no start.ini the list is empty, the loop never runs, and protocol
            // stays http.
            port = 8080;
            for (String line : alllines) {
                protocol = "http";

                if (!line.contains("#") && line.contains("jetty.http.port")) {
                    try {
                        port = Integer.parseInt(line.split("=")[1]);
                    } catch (Exception e) {
                        port = 8080;
                    }
                }
            }

        }

        StringBuilder endpoint = new StringBuilder(protocol)
                .append("://")
                .append(InetAddress.getLocalHost().getHostAddress())
                .append(":")
                .append(port)
                .append("/api/v2/lorawan/sendjson");
        this.endpointlabel.setValue(endpoint.toString());
        
        this.devEUI = (String) (args.get("path") != null ? args.get("path") : "");
        this.devEUITextbox.setValue(this.devEUI);
    }

    /**
     * Closes without calling the notifier, so the caller receives nothing.
     */
    @ZkEvent(id = "cancelButton", event = "onClick")
    public void onCancel(Event event) throws Exception {
        logger.debug("Annullamento richiesto");
        this.configurelorawanWindow.detach();
    }

    @ZkEvent(id = "saveButton", event = "onClick")
    public void onSave(Event event) throws Exception {
        Map<String, Object> returnMap = new HashMap<>();
        returnMap.put("ip", this.ipTextbox.getValue());
        // The devEUI textbox value goes back under the "path" key, the one it came in with.
        returnMap.put("path", this.devEUITextbox.getValue());
        // The token is display-only and is not returned. A missing popupCloseNotifier argument
        // makes this call throw NullPointerException before detach, so the window stays open.
        this.popupCloseNotifier.onOkPressed(returnMap);
        this.configurelorawanWindow.detach();
    }

}

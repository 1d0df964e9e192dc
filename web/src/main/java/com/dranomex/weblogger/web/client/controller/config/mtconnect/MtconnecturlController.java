/*
 * Fetches an MTConnect agent's configuration from the URL typed by the user and offers it to the
 * browser as a zip download. Pressing the get-config button calls getConfigXml twice, once for
 * "/probe" and once for "/current". Each call writes the agent's response to a file under a fixed
 * relative name and returns null for a failed or non-XML reply. Only when both files exist are
 * they zipped into mtConfig.zip with ZIP_PASSWORD, downloaded, and the window closed. Otherwise an
 * error box is shown and the window stays open so the URL can be corrected.
 */
package com.dranomex.weblogger.web.client.controller.config.mtconnect;

import com.dranomex.weblogger.util.UrlUtils;
import com.dranomex.weblogger.util.ZipUtils;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Button;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Controller
@ZkController(name = "mtconnecturlCtl")
public class MtconnecturlController extends DLComposer {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(MtconnecturlController.class);
    private static final String interrogationRequest = "/probe";
    private static final String pollingRequest = "/current";
    private static final String ZIP_PASSWORD = "ZIP_PASSWORD_PLACEHOLDER";

    @ZkComponent
    private Button closeButton;

    @ZkComponent
    private Button getConfigButton;

    @ZkComponent
    private Textbox urlTextbox;

    @ZkComponent
    private Window mtconnecturlWindow;


    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
    }

    @ZkEvent(id = "closeButton", event = "onClick")
    public void onClose(Event event) throws Exception {
        mtconnecturlWindow.detach();
    }

    @ZkEvent(id = "getConfigButton", event = "onClick")
    public void onGetConfig(Event event) throws Exception {

        try {
            // Both requests always run, even when the first returns null. The null check below
            // decides the outcome for both together.
            File mtConfig = getConfigXml(interrogationRequest, "config.xml");
            File mtSample = getConfigXml(pollingRequest, "pollingSample.xml");

            if (mtConfig != null && mtSample != null) {
                // The two fixed file names become the zip entries. Arrays.asList is copied into an
                // ArrayList because zipFiles takes an ArrayList.
                File zipFile = ZipUtils.zipFiles(new ArrayList<File>(Arrays.asList(mtConfig, mtSample)), "mtConfig.zip", ZIP_PASSWORD);
                Filedownload.save(zipFile, null);
                MessageBoxUtil.showInfo("mtconnect.downloadSuccess");
                mtconnecturlWindow.detach();
            } else {
                MessageBoxUtil.showError("mtconnect.cantDownloadConfig");
            }

        } catch (Exception e) {
            // getConfigXml already catches its own errors, so this catch handles failures from
            // zipping, the download or the message box.
            logger.error("Impossibile creare lo zip file per la configurazione mtConnect: " + e.getMessage());
            MessageBoxUtil.showError("mtconnect.cantDownloadConfig");
        }
    }

    // Downloads the agent response into a local file; returns null if it is not an XML document
    private File getConfigXml(String request, String fileName) {

        try {
            boolean isXml = false;

            // The scheme is added first, then at most one trailing slash is removed. A value
            // ending in "//" still keeps one slash before the request path.
            String url = UrlUtils.addHttpOrHttpsToUrl(urlTextbox.getValue());
            url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
            URL mtConnectAgentURL = new URL(url + request);

            // A relative path resolves against the server process's working directory, and each
            // call overwrites any earlier file with the same name.
            File file = new File(fileName);
            FileWriter fw = new FileWriter(file);
            BufferedWriter bw = new BufferedWriter(fw);
            BufferedReader in = new BufferedReader(new InputStreamReader(mtConnectAgentURL.openStream()));
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                // A reply counts as XML only if some line contains this exact UTF-8 declaration.
                // Any other header, such as single quotes or lowercase "utf-8", makes the method
                // return null even though the body was written.
                if (inputLine.contains("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")) {
                    isXml = true;
                }

                // readLine strips line terminators, so newLine writes the platform separator after
                // every line.
                bw.write(inputLine);
                bw.newLine();
            }
            in.close();
            bw.close();

            if (!isXml) {
                return null;
            }

            return file;

        } catch (Exception e) {
            // Any failure to build the URL, connect, read or write ends here and yields null,
            // which onGetConfig reports as the cannot-download error.
            logger.error("Impossibile creare il file per la configurazione mtConnect: " + e.getMessage());
        }

        return null;
    }


}

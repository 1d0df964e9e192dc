/*
 * Shows a generated report in a popup and lets the user save it, email it or upload it to Dropbox.
 * The report's filename, contentType, data bytes and emailSubject arrive as creation arguments.
 * doAfterCompose stores them in a field that every handler reads, so it must run before any
 * handler. Emailing opens a recipient popup whose OK callback calls sendReport. Uploading checks
 * the Dropbox state, then opens a folder-browse popup whose OK callback does the upload.
 */
package com.dranomex.weblogger.web.client.controller.report.common;

import com.dranomex.weblogger.dropbox.DropboxFiles;
import com.dranomex.weblogger.dropbox.DropboxPropertiesConfiguration;
import com.dranomex.weblogger.dropbox.DropboxService;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.PopupCloseNotifierAdapter;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.util.NotificationUtils;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkEvents;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.media.AMedia;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.Button;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Iframe;
import org.zkoss.zul.Window;

@Controller
@ZkController(name = "reportPopupCtl")
public class ReportPopupController extends ReportControllerBase {

    private static final Logger logger = LoggerFactory.getLogger(ReportPopupController.class);
    @ZkComponent
    private Iframe reportFrame;
    @ZkComponent
    private Button dbxButton;
    @ZkComponent
    private Hbox reportMsg;

    /**
     * Creation arguments of this popup, captured once in doAfterCompose; the handlers read the
     * report's bytes, name, type and subject from here and assume it is non-null.
     */
    private Map args;
    /**
     * Set only for the PDF content type and stays null for any other type.
     */
    private AMedia media;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        logger.debug("doAfterCompose");

        // Returns the argument map that the opener passed to Executions.createComponents when it
        // created this popup.
        args = Executions.getCurrent().getArg();
        String filename = (String) args.get("filename");
        String contentType = (String) args.get("contentType");

        // Only PDF and xlsx get special handling; for any other content type both branches are
        // skipped and the iframe and message box keep their composed state.
        if ("application/pdf".equals(contentType)) {
            logger.debug("Anteprima pdf");
            byte[] data = (byte[]) args.get("data");
            media = new AMedia(filename, null, contentType, data);
            reportFrame.setContent(media);
        }
        // An xlsx file is not shown inline, so the preview frame is hidden and the reportMsg box
        // is shown in its place.
        if ("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(contentType)) {
            logger.debug("Icona xlsx");
            reportFrame.setVisible(false);
            reportMsg.setVisible(true);
        }

        String appKey = DropboxPropertiesConfiguration.getAppKey();
        String appSecret = DropboxPropertiesConfiguration.getAppSecret();
        String token = DropboxPropertiesConfiguration.getToken();
        // A service built from the configured key, secret and token decides the button's initial
        // state, so the Dropbox button is clickable only when the service reports that it is
        // authorized.
        DropboxService dbxService = new DropboxService(appKey, appSecret, token);
        dbxButton.setDisabled(!dbxService.isAuthorized());
    }

    @ZkEvents(events = {
        @ZkEvent(id = "saveButton")
    })
    public void onSave() {
        logger.debug("onSave");

        byte[] data = (byte[]) args.get("data");
        String fileName = (String) args.get("filename");
        String contentType = (String) args.get("contentType");

        // Hands the stored bytes, name and type to the inherited downloadReport.
        downloadReport(data, fileName, contentType);
    }

    @ZkEvents(events = {
        @ZkEvent(id = "sendButton")
    })
    public void onSend() {
        logger.debug("onSend");

        // When mail notification is not configured, the user gets a warning and the recipient
        // popup is never opened.
        if (!NotificationUtils.areGeneralMailNotificationEnabled()) {
            logger.debug("I parametri di notifica non sono stati configurati, impossibile inviare il report {} via mail", args.get("filename"));
            MessageBoxUtil.showWarning("reports.errMsg.noMailServerConfigured");
            return;
        }

        /* Recupero destinatari */
        logger.debug("Invio report per e-mail");
        // This local map shadows the args field and carries only the notifier, which is why the
        // error log below uses this.args to reach the report filename.
        Map<String, Object> args = new HashMap<String, Object>();
        // SelectReportRecipientController reads the notifier under this key and calls onOkPressed
        // with the entered text under RECIPIENTS. That callback sends the report.
        args.put(SelectReportRecipientController.POPUP_CLOSE_NOTIFIER, new PopupCloseNotifierAdapter() {
            @Override
            public void onOkPressed(Map<String, Object> recipientsReturnParams) {
                ReportPopupController.this.sendReport((String) recipientsReturnParams.get(SelectReportRecipientController.RECIPIENTS));
            }
        });
        Window window = (Window) Executions.createComponents(
                "/reports/selectReportRecipientPopup.zul", null, args);
        try {
            // If opening the modal fails, the error is only logged; unlike the Dropbox path, no
            // message box is shown here.
            window.doModal();
        } catch (Exception e) {
            logger.error("Errore durante l'apertura della finestra modale della scelta destinatari report {}", this.args.get("filename"), e);
        }
    }

    /**
     * Runs from the recipient popup's OK callback. The recipients string is passed through as
     * typed, without splitting, together with the subject taken from the creation arguments.
     */
    private void sendReport(String recipients) {
        String emailSubject = (String) args.get("emailSubject");
        byte[] data = (byte[]) args.get("data");
        String fileName = (String) args.get("filename");
        String contentType = (String) args.get("contentType");

        sendReport(data, fileName, contentType, recipients, emailSubject);
    }

    @ZkEvents(events = {
        @ZkEvent(id = "cancelButton"),
        @ZkEvent(event = "onCancel")
    })
    public void onCancel() {
        logger.debug("onCancel");
        // Detaching removes the popup. The cancel button and the window's onCancel event both end
        // here.
        self.detach();
    }

    @ZkEvents(events = {
        @ZkEvent(id = "dbxButton")
    })
    public void onSendToDropbox() {
        logger.debug("onSendToDropbox");

        String appKey = DropboxPropertiesConfiguration.getAppKey();
        String appSecret = DropboxPropertiesConfiguration.getAppSecret();
        String token = DropboxPropertiesConfiguration.getToken();
        // The service is rebuilt from configuration on each click rather than kept from
        // doAfterCompose, so the state check uses the current settings.
        DropboxService service = new DropboxService(appKey, appSecret, token);

        try {
            // Only OK continues to folder selection, and each listed failure state shows its own
            // error key. There is no default branch, so a state not listed does nothing. An
            // exception thrown by getState goes to the generic error below.
            DropboxService.State state = service.getState();
            String filename = (String) args.get("filename");
            switch (state) {
                case NO_AUTH:
                    logger.warn("Nessun account Dropbox collegato, impossibile inviare il file {}", filename);
                    MessageBoxUtil.showError("dropbox.sendNoAuth");
                    break;
                case INVALID_TOKEN:
                    logger.warn("Token non valida o scaduta durante l'invio del file {}", filename);
                    MessageBoxUtil.showError("dropbox.sendInvalidToken");
                    break;
                case DROPBOX_UNREACHABLE:
                    logger.warn("Dropbox non raggiungibile durante l'invio del file {}", filename);
                    MessageBoxUtil.showError("dropbox.sendUnreachable");
                    break;
                case OK:
                    browseDropboxFolderAndUpload(service);
                    break;
                case ERROR:
                    logger.error("Errore durante l'invio a Dropbox del file {}", filename);
                    MessageBoxUtil.showError("dropbox.sendError");
            }
        } catch (Exception e) { /* Errore da getState */
            logger.error("Errore durante la determinazione dello stato di Dropbox", e);
            MessageBoxUtil.showError("errMsg.genericError");
        }
    }

    /**
     * Opens the folder browser; the upload itself happens later, inside the OK callback, which
     * uses the final service captured from the caller.
     */
    private void browseDropboxFolderAndUpload(final DropboxService service) {
        logger.debug("Browsing cartelle Dropbox");
        PopupCloseNotifier browseFolderPopupCloseNotifier = new PopupCloseNotifierAdapter() {
            @Override
            public void onOkPressed(Map<String, Object> returnParams) {
                super.onOkPressed(returnParams);
                try {
                    /* Path complessivo del file nella cartella scelta */
                    String folder = (String) returnParams.get("selectedFolder");
                    String name = (String) ReportPopupController.this.args.get("filename");
                    // Builds the destination path from the folder chosen in the popup and the
                    // report's filename.
                    String filePath = DropboxFiles.getPath(folder, name);

                    /* Costruzione stream e invio */
                    byte[] data = (byte[]) ReportPopupController.this.args.get("data");
                    ByteArrayInputStream is = new ByteArrayInputStream(data);

                    // Uploads the in-memory bytes, with their length as the size. The path
                    // returned by the upload is shown in the success message, and any exception in
                    // this block shows the generic error.
                    String uploadedFilePath = service.uploadFile(filePath, is, data.length);
                    MessageBoxUtil.showInfo("dropbox.sendOk", new Object[]{uploadedFilePath});
                } catch (Exception e) {
                    logger.error("Errore durante l'upload su Dropbox");
                    MessageBoxUtil.showError("errMsg.genericError");
                }

            }
        };
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("popupCloseNotifier", browseFolderPopupCloseNotifier);
        // The configured token travels to the browse popup together with the notifier.
        args.put("token", DropboxPropertiesConfiguration.getToken());
        Window window = (Window) Executions.createComponents(
                "/config/cloud/dropboxBrowseFolderPopup.zul", null, args);
        try {
            // If the folder popup fails to open, the error is logged and a generic error is shown.
            window.doModal();
        } catch (Exception e) {
            logger.error("Errore durante l'apertura della finestra modale di selezione cartella Dropbox", e);
            MessageBoxUtil.showError("errMsg.genericError");
        }
    }
}

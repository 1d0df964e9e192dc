package com.dranomex.weblogger.web.client.controller.config.xmod;

import com.dranomex.weblogger.constants.XmodDocumentsConstants;
import com.dranomex.weblogger.crypto.KeyStoreLoader;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.constants.WLWebClientPathUtil;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.util.UploadUtils;
import com.dranomex.weblogger.web.client.wlintegration.BackEndStatusEnum;
import com.dranomex.weblogger.web.client.wlintegration.WebLoggerController;
import com.dranomex.weblogger.xml.xmod.XmodCatalogHandler;
import com.dranomex.weblogger.xml.xmod.XmodParseService;
import com.dranomex.weblogger.xml.xmod.XmodZipExtractor;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkEvents;
import cz.datalite.zk.composer.DLComposer;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.zkoss.util.media.Media;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Button;
import org.zkoss.zul.Label;

/**
 * Controller per l'importazione in configurazione di uno xmod.
 *
 */
@Controller
@ZkController(name = "addXmodCtl")
public class AddXmodController extends DLComposer {

    private static final Logger logger = LoggerFactory.getLogger(AddXmodController.class);
    public static final String POPUP_CLOSE_NOTIFIER = "popupCloseNotifier";
    /**
     * Il file xmod caricato dall'utente
     */
    private File deviceFile;
    /**
     * Il documento manuale utente di uno xmod caricato
     */
    private File userManualFile;
    /**
     * Il documento guida all'installazione di uno xmod caricato
     */
    private File installGuideFile;
    /**
     * Il file di configurazione qportbridge di uno xmod caricato
     */
    private File bridgesConfigFile;
    /**
     * Serve per determinare se il file caricato e' un xmod o un file .zip
     */
    private String originalFileName;
    @Autowired
    private WebLoggerController wlCtl;
    @Autowired
    private WLWebClientPathUtil pathUtil;
    /**
     * Il children notification per vari eventi (schiacciare dei bottoni) della
     * popup
     */
    private PopupCloseNotifier popupCloseNotifier;

    @Override
    public void doAfterCompose(final Component comp) throws Exception {
        super.doAfterCompose(comp);
        logger.debug("doAfterCompose");
        // The parent must open this popup with a notifier under the POPUP_CLOSE_NOTIFIER key;
        // onUndo and onRestartWL call it unconditionally.
        this.popupCloseNotifier = (PopupCloseNotifier) this.execution.getArg().get(POPUP_CLOSE_NOTIFIER);
    }

    /* INSERT OPERATION */
    @ZkEvents(events = {
        @ZkEvent(id = "insertButton"),
        @ZkEvent(event = "onOK")
    })
    public void onInsert() {
        if (((Button) self.getFellow("insertButton")).isDisabled()) {
            return;
        }
        // The insert button is enabled only after an upload has parsed, so deviceFile is set here.
        logger.debug("Riavvio per importare il file {} nel catalogo", this.deviceFile.getName());
        // The busy message is shown first and the restart is posted as an echo event. This lets
        // the client render the overlay before the long shutdown and import run in a later
        // request.
        Clients.showBusy(Labels.getLabel("weblogger.stopping"));
        Events.echoEvent("onRestartWL", this.self, null);
    }

    /* UNDO OPERATION */
    @ZkEvents(events = {
        @ZkEvent(id = "cancelButton"),
        @ZkEvent(event = "onCancel")
    })
    public void onUndo(Event event) {
        logger.debug("Annullamento richiesto");
        // deleteQuietly ignores null and never throws, so files that were never uploaded are
        // simply skipped. Cancelling removes uploads that were never imported.
        FileUtils.deleteQuietly(this.deviceFile);
        FileUtils.deleteQuietly(this.userManualFile);
        FileUtils.deleteQuietly(this.installGuideFile);
        FileUtils.deleteQuietly(this.bridgesConfigFile);
        this.popupCloseNotifier.onCancelPressed();
        self.detach();
    }

    /* UPLOAD FILE */
    /**
     * Gestisce l'operazione di upload di un file xmod in autonomia da quelli
     * contenuti nel device: file xmod o un file zip.
     *
     * @param event l'evento di upload
     */
    @ZkEvent(id = "uploadDeviceFileButton", event = "onUpload")
    public void onUploadDeviceFile(final UploadEvent event) {
        // The extension check shows its own error, so a wrong type just returns and leaves the
        // previous state untouched.
        if (!this.checkUploadedFileExtension(event.getMedia(), "xmod", "zip")) {
            return;
        }
        // The previous upload is discarded and the buttons are disabled before parsing. If parsing
        // fails, insert stays disabled and nothing stale can be imported.
        FileUtils.deleteQuietly(this.deviceFile);
        this.bridgesConfigFile = null;
        ((Label) this.self.getFellow("uploadedDeviceFileName")).setValue(Labels
                .getLabel("config.xmodCatalog.noFileUploaded"));
        ((Button) self.getFellow("insertButton")).setDisabled(true);
        ((Button) self.getFellow("uploadUserManualButton")).setDisabled(true);
        ((Button) self.getFellow("uploadInstallGuideButton")).setDisabled(true);
        try {
            final File uploadedFile = this.uploadFile(event);
            this.originalFileName = event.getMedia().getName();
            XmodParseService xmodParser = new XmodParseService(KeyStoreLoader.getInstance().getTrustStore(), KeyStoreLoader.getInstance().getCommonKey());
            // The user manual and install guide can be attached only to a bare xmod, never to a
            // zip.
            if (FilenameUtils.getExtension(this.originalFileName).equalsIgnoreCase("xmod")) {
                logger.debug("Parsing del file xmod");
                xmodParser.parse(uploadedFile, true);
                ((Button) self.getFellow("uploadUserManualButton")).setDisabled(false);
                ((Button) self.getFellow("uploadInstallGuideButton")).setDisabled(false);
            } else {
                if (FilenameUtils.getExtension(this.originalFileName).equalsIgnoreCase("zip")) {
                    logger.debug("Parsing del file xmod nel documento zip");
                    XmodZipExtractor extractor = new XmodZipExtractor(uploadedFile);
                    try {
                        // The extracted contents are cleaned in the finally block, even when
                        // parsing throws. The bridges file reference is taken before clean.
                        xmodParser.parse(extractor.getDeviceFile(), true);
                        this.bridgesConfigFile = extractor.getBridgesPortsFile();
                    } finally {
                        extractor.clean();
                    }
                } else {
                    logger.error("Tipo di file da importare sconosciuto");
                }
            }
            // deviceFile is recorded only after parsing succeeds; any exception skips this and
            // leaves insert disabled.
            this.deviceFile = uploadedFile;
            ((Label) this.self.getFellow("uploadedDeviceFileName")).setValue(this.originalFileName);
            ((Button) self.getFellow("insertButton")).setDisabled(false);
        } catch (final IOException e) {
            logger.error("Fallito upload file", e);
            MessageBoxUtil.showError("config.xmodCatalog.errMsg.upload");
        } catch (Exception e) {
            logger.error("Fallita importazione file xmod", e);
            MessageBoxUtil.showError("config.xmodCatalog.errMsg.upload");
        }
    }

    /**
     * Gestisce l'operazione di upload del documento manuale utente relativo a
     * uno xmod
     *
     * @param event l'evento di upload
     */
    @ZkEvent(id = "uploadUserManualButton", event = "onUpload")
    public void onUploadUserManualFile(final UploadEvent event) {
        // Only pdf is accepted. A new manual replaces and deletes the previous one.
        if (!this.checkUploadedFileExtension(event.getMedia(), "pdf")) {
            return;
        }
        FileUtils.deleteQuietly(this.userManualFile);
        ((Label) this.self.getFellow("uploadedUserManualName")).setValue(Labels
                .getLabel("config.xmodCatalog.noFileUploaded"));
        try {
            final String originalFileName = event.getMedia().getName();
            final File uploadedFile = this.uploadFile(event);
            this.userManualFile = uploadedFile;
            ((Label) this.self.getFellow("uploadedUserManualName")).setValue(originalFileName);
        } catch (final IOException e) {
            logger.error("Fallito upload file", e);
            MessageBoxUtil.showError("config.xmodCatalog.errMsg.upload");
        }
    }

    /**
     * Gestisce l'operazione di upload del documento guida all'installazione
     * relativo a uno xmod
     *
     * @param event l'evento di upload
     */
    @ZkEvent(id = "uploadInstallGuideButton", event = "onUpload")
    public void onUploadInstallGuideFile(final UploadEvent event) {
        if (!this.checkUploadedFileExtension(event.getMedia(), "pdf")) {
            return;
        }
        // Same pattern as the user manual: the old guide is deleted before the new one is stored.
        FileUtils.deleteQuietly(this.installGuideFile);
        ((Label) this.self.getFellow("uploadedInstallGuideName")).setValue(Labels
                .getLabel("config.xmodCatalog.noFileUploaded"));
        try {
            final String originalFileName = event.getMedia().getName();
            final File uploadedFile = this.uploadFile(event);
            this.installGuideFile = uploadedFile;
            ((Label) this.self.getFellow("uploadedInstallGuideName")).setValue(originalFileName);
        } catch (final IOException e) {
            logger.error("Fallito upload file", e);
            MessageBoxUtil.showError("config.xmodCatalog.errMsg.upload");
        }
    }

    /**
     * Carica il file specificato nell'evento di upload
     *
     * @param uploadEvent un evento di upload
     * @return il file caricato
     * @throws IOException se il file non può essere caricato nel server
     */
    private File uploadFile(final UploadEvent uploadEvent) throws IOException {
        // Returns null when there is no media. The callers have already read the media name, so
        // they assume it is present.
        if (uploadEvent == null || uploadEvent.getMedia() == null) {
            return null;
        }
        final Media media = uploadEvent.getMedia();
        logger.debug("Upload file {}", media.getName());
        // carica il file sotto la cartella "catalog"
        final File inputFile = UploadUtils.upload(media, "catalog");
        return inputFile;
    }

    /**
     * Ritorna se un file caricato ha l'estensione più idonea alla sua funzione
     *
     * @param media il file caricato
     * @param validExtensions elenco di estensioni degne nel sistema **senza**
     * '.', ad esempio "xmod"
     * @return true se il file è valido in termini di estensione; false altrimenti
     */
    private boolean checkUploadedFileExtension(final Media media, final String... validExtensions) {
        logger.debug("Controllo estensione del file");
        /* estensione del file caricato */
        final String fileExtension = FilenameUtils.getExtension(media.getName());
        for (final String validExtension : validExtensions) {
            if (fileExtension.equalsIgnoreCase(validExtension)) {
                return true;
            }
        }
        logger.error("File di tipo non valido: {}", media.getName());
        MessageBoxUtil.showError("config.xmodCatalog.errMsg.upload");
        return false;
    }

    /**
     * Importa il file xmod o zip nel catalogo del weblogger e i documenti
     * correlati nel caso si importa un xmod
     *
     * @param event l'evento di riavvio
     */
    @ZkEvent(event = "onRestartWL")
    public void onRestartWL(final Event event) {
        logger.debug("Riavvio WebLogger");
        try {
            // The import runs only with the WebLogger stopped. Any failure here still reaches the
            // finally block, which restarts it.
            this.wlCtl.shutdownWeblogger();
            logger.debug("WebLogger fermato");
            logger.debug("Importazione del file xmod e degli eventuali documenti");
            final XmodCatalogHandler xmodImporter = new XmodCatalogHandler(KeyStoreLoader.getInstance().getTrustStore(), KeyStoreLoader.getInstance().getCommonKey());
            // The branch depends on the original name, because the stored upload file may be named
            // differently.
            if (FilenameUtils.getExtension(this.originalFileName).equalsIgnoreCase("xmod")) {
                // codici dei documenti: 1 manuale utente, 2 guida all'installazione, 3 configurazione bridge
                Map<Short, File> docs = new HashMap<Short, File>();
                if (this.userManualFile != null) {
                    docs.put(XmodDocumentsConstants.USER_MANUAL, this.userManualFile);
                }
                if (this.installGuideFile != null) {
                    docs.put(XmodDocumentsConstants.INSTALL_GUIDE, this.installGuideFile);
                }
                if (bridgesConfigFile != null) {
                    docs.put(XmodDocumentsConstants.BRIDGES_FILE, this.bridgesConfigFile);
                }
                xmodImporter.importXmodAndDocuments(this.deviceFile, this.originalFileName, docs);
            } else {
                if (FilenameUtils.getExtension(this.originalFileName).equalsIgnoreCase("zip")) {
                    // A zip is imported as a whole; the separately uploaded documents are not
                    // passed.
                    xmodImporter.importZip(this.deviceFile);
                } else {
                    logger.error("Tipo di file da importare sconosciuto: {}", this.originalFileName);
                }
            }
        } catch (Exception e) {
            MessageBoxUtil.showError("config.xmodCatalog.errMsg.import");
            logger.error("Errore durante l'importazione del file", e);
        } finally {
            logger.debug("Riavvio WebLogger");
            // The restart is attempted and the popup is closed whether or not the import
            // succeeded. onOkPressed is called even after a failure, so the caller refreshes
            // either way.
            if (!this.silentlyStartWL()) {
                MessageBoxUtil.showError("config.errMsg.restartWL");
                logger.debug("Errore durante il riavvio");
            } else {
                logger.debug("WebLogger riavviato");
            }
            Clients.clearBusy();
            logger.debug("Importazione terminata");
            this.popupCloseNotifier.onOkPressed();
            self.detach();
        }
    }

    /**
     * Avvia il WebLogger se non è già avviato.
     *
     * @return true se il WebLogger è avviato, false altrimenti
     */
    private boolean silentlyStartWL() {
        // If the back end still reports STARTED, no start is attempted and success is reported.
        if (this.wlCtl.getBackEndStatus().equals(BackEndStatusEnum.STARTED)) {
            return true;
        }
        try {
            this.wlCtl.startWeblogger(true);
            return true;
        } catch (Exception e) {
            logger.error("Errore durante il riavvio del WebLogger", e);
        }
        // Reached only when startWeblogger throws; the exception is logged, not rethrown.
        return false;
    }
}

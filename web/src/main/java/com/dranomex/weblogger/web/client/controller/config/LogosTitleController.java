/*
 * Lets a user upload, preview and delete two logo images (upper left and upper right) and change
 * the application title. Uploaded images are scaled to fit within 500x70 pixels, written as PNG to
 * paths from pathUtil, and shown as a single ZK Image inside the matching preview Div. Every
 * upload, delete or title save publishes onTemplateUpdateEvent on the "templateQueue" event queue
 * so subscribers can reload the template, and every upload or delete then sets each delete
 * button's visibility from whether its logo file exists on disk. zkWebApp is set in doAfterCompose
 * and read by postUpdateTemplateEvent, so the event handlers depend on composition having run
 * first.
 */
package com.dranomex.weblogger.web.client.controller.config;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.util.PlantNameUtil;
import com.dranomex.weblogger.web.client.constants.WLWebClientPathUtil;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.servlet.ServletContext;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.zkoss.image.AImage;
import org.zkoss.image.Image;
import org.zkoss.util.media.Media;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WebApp;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zk.ui.http.WebManager;
import org.zkoss.zul.Button;
import org.zkoss.zul.Div;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.impl.api.XulElement;

/**
 * Pannello di personalizzazione del titolo e dei loghi.
 *
 */
@Controller
@ZkController(name = "logosTitleCtl")
public class LogosTitleController extends DLComposer {

    private static final Logger logger = LoggerFactory.getLogger(LogosTitleController.class);
    /**
     * Bounding height in pixels passed to Thumbnails.size, which keeps the aspect ratio: a
     * 1000x200 upload gets scale min(500/1000, 70/200) = 0.35 and is saved as 350x70.
     */
    private static final int LOGO_MAX_HEIGHT = 70;
    
    @Autowired
    private WLWebClientPathUtil pathUtil;
    
    @Autowired
    private ServletContext ctx;

    @Autowired
    @Qualifier("wlWebclientUserProperties")
    private PropertiesConfiguration wlClientPropConfig;

    /**
     * WebApp resolved from the servlet context; it selects the application scope of the template
     * event queue.
     */
    private WebApp zkWebApp;
    
    /*
     * Componenti ZK
     */
    @ZkComponent
    private Button deleteUpperRightLogo;
    
    @ZkComponent
    private Button deleteUpperLeftLogo;
    
    @ZkComponent
    private Div  logoDxPreview;
    
    @ZkComponent
    private Div  logoSxPreview;
    
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        
        // Must be set before any handler calls postUpdateTemplateEvent, which passes it to
        // EventQueues.lookup.
        zkWebApp = WebManager.getWebApp(ctx);

        // Caricamento anteprime logo
        previewImage(pathUtil.getLogoUpperLeftImagePath(), logoSxPreview, null);
        // A null maxHeight leaves the Div height as it is, and a logo file that does not exist yet
        // leaves its preview empty.
        previewImage(pathUtil.getLogoUpperRightImagePath(), logoDxPreview, null);
        
        ((Textbox)self.getFellow("appTitleTextbox")).setValue(PlantNameUtil.getPlantName());

        // Hides the delete button of any logo whose file is not on disk yet.
        updateLogoButtons();
    }

    @ZkEvent(id = "uploadUpperLeftLogo", event = "onUpload")
    public void uploadUpperLeftLogo(UploadEvent evt) {
        logger.debug("Upload logo in alto a sinistra");
        
        // Writes the file before the template event and the button refresh so both see the new
        // logo; if the upload fails, the event is still posted and the buttons reflect whatever is
        // on disk.
        uploadAndPreviewLogo(evt.getMedia(), pathUtil.getLogoUpperLeftImagePath(), logoSxPreview);
        postUpdateTemplateEvent();
        updateLogoButtons();
    }

    @ZkEvent(id = "uploadUpperRightLogo", event = "onUpload")
    public void uploadUpperRightLogo(UploadEvent evt) {
        logger.debug("Upload logo in alto a destra");
        
        uploadAndPreviewLogo(evt.getMedia(), pathUtil.getLogoUpperRightImagePath(), logoDxPreview);
        postUpdateTemplateEvent();
        updateLogoButtons();
    }

    @ZkEvent(id = "deleteUpperRightLogo")
    public void deleteUpperRightLogo() {
        
        // The question box answers through this listener, so the file is deleted only when the
        // answer event is named "onOK"; any other answer leaves the logo in place.
        MessageBoxUtil.showQuestion("config.customization.deleteLogoConfirm", new EventListener() {

            @Override
            public void onEvent(Event event) throws Exception {
                if (event.getName().equals("onOK")) {
                    logger.debug("Eliminazione logo in alto a destra");
                    deleteLogo(new File(pathUtil.getLogoUpperRightImagePath()), logoDxPreview);
                }
            }
        });        
    }
    
    @ZkEvent(id = "deleteUpperLeftLogo")
    public void deleteUpperLeftLogo() {
        
        MessageBoxUtil.showQuestion("config.customization.deleteLogoConfirm", new EventListener() {

            @Override
            public void onEvent(Event event) throws Exception {
                if (event.getName().equals("onOK")) {
                    logger.debug("Eliminazione logo in alto a sinistra");
                    deleteLogo(new File(pathUtil.getLogoUpperLeftImagePath()), logoSxPreview);
                }
            }
        });        
    }
    
    /**
     * Shared by both delete handlers; deleteQuietly does not throw when the file is already
     * missing, so the preview and the buttons are still updated.
     */
    @SuppressWarnings("rawtypes")
    private void deleteLogo(File logoFile, Div logoPreviewDiv) {
        // Rimuovo logo dal server
        FileUtils.deleteQuietly(logoFile);

        // Rimuovo preview
        List childrens = logoPreviewDiv.getChildren();
        // previewImage keeps its Image as the Div's first child, so detaching child 0 clears the
        // preview.
        if (!childrens.isEmpty()) {
            ((Component)childrens.get(0)).setParent(null);
        }
        
        // Ricarica il template
        postUpdateTemplateEvent();
        updateLogoButtons();
    }
    
    @ZkEvent(id = "updateTitle")
    public void onUpdateTitle() {
        // The title is read from the textbox at click time, not from the configuration.
        final String newTitle = ((Textbox)self.getFellow("appTitleTextbox")).getValue();
        logger.debug("Nuovo titolo applicazione: {}", newTitle);
        
        // The update button is disabled only if setAppTitle succeeds; on an exception it stays
        // enabled, no template event is sent, and an error box is shown.
        try {
            // Aggiorno il file di configurazione
            setAppTitle(newTitle);
            
            // Disabilito il bottone di modifica titolo
            ((Button)self.getFellow("updateTitle")).setDisabled(true);
            
            // Innesco l'evento per aggiornamento titolo
            postUpdateTemplateEvent();
        } catch (Exception e) {
            logger.error("Errore durante il salvataggio della configurazione", e);
            MessageBoxUtil.showError("config.errMsg.configSaveError");
        }
    }
    
    /**
     * Carica un'immagine, la ridimensiona, la converte in PNG e la salva sul server,
     * sostituendo l'eventuale immagine caricata in precedenza.
     * 
     * Le immagini x i loghi hanno altezza massima 70px e larghezza massima 500px. 
     * 
     * 
     * @param media
     * @param serverFilePath
     */
    private void uploadAndPreviewLogo(Media media, String serverFilePath, XulElement previewComp) {

        // Only media that ZK delivers as an Image are accepted; other uploads leave the stored
        // logo and its preview unchanged.
        if (media instanceof Image) {
            logger.debug("Upload immagine su {}", serverFilePath);
            try {
                // Salva il file sul server (la cartella delle immagini puo' non esistere ancora)
                new File(serverFilePath).getParentFile().mkdirs();
                // Reads the uploaded stream, scales it to fit 500 by LOGO_MAX_HEIGHT, and
                // overwrites any previous file at the same path with PNG output.
                Thumbnails.of(media.getStreamData())
                .size(500, LOGO_MAX_HEIGHT)
                .outputFormat("png")
                .toFile(serverFilePath);

                logger.debug("Logo caricato e ridimensionato");
                // The info box is shown before the preview is rebuilt, so a preview failure ends
                // in the same catch and also shows the generic error.
                MessageBoxUtil.showInfo("config.imageUploaded");
                
                // Aggiorna preview
                previewImage(serverFilePath, previewComp, null);
            } catch (Exception e) {
                logger.error("Errore durante il salvataggio dell'immagine su file system", e);
                MessageBoxUtil.showError("errMsg.genericError");
            }
        } else {
            // Non è un'immagine
            logger.error("Il file caricato non è un'immagine valida");
            MessageBoxUtil.showError("config.errMsg.notAnImage");
        }
    }

    @SuppressWarnings("rawtypes")
    private void previewImage(String fileToPreview, XulElement previewComp, String maxHeight) throws IOException {
        File bgImageFile = new File(fileToPreview);
        if (bgImageFile.exists()) {
            
            logger.debug("Preview immagine {}", fileToPreview); 
            
            // Aggiorna preview
            List childrens = previewComp.getChildren();
            if (!childrens.isEmpty()) {
                ((Component)childrens.get(0)).setParent(null);
            }
            
            final org.zkoss.zul.Image image = new org.zkoss.zul.Image();
            image.setContent(new AImage(fileToPreview));
            image.setParent(previewComp);
            if (maxHeight != null) {
                previewComp.setHeight(maxHeight);
            }
        }
    }
    
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void postUpdateTemplateEvent() {
        // Passing the WebApp looks up an application-scoped queue, so subscribers in other
        // desktops also receive the event; true creates the queue if nobody has opened it yet.
        EventQueue templateQueue = EventQueues.lookup("templateQueue", zkWebApp, true);
        templateQueue.publish(new Event("onTemplateUpdateEvent"));
    }
    
    /**
     * Visibility follows file existence at call time, so it must run after any write or delete on
     * the logo files.
     */
    private void updateLogoButtons() {
        File urLogo = new File(pathUtil.getLogoUpperRightImagePath());
        deleteUpperRightLogo.setVisible(urLogo.exists());
        
        File ulLogo = new File(pathUtil.getLogoUpperLeftImagePath());
        deleteUpperLeftLogo.setVisible(ulLogo.exists());
    }
    
    /**
     * Writes "app.title" to the "weblogger.properties" configuration taken from WebLoggerRegistry,
     * not to the injected wlClientPropConfig.
     */
    private void setAppTitle(String appTitle) {
        final PropertiesConfiguration propConfig = 
                WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties");
        propConfig.setProperty("app.title", appTitle);
    }
}

/*
 * Backs the home page customization screen: a custom background image, a custom HTML message
 * edited in a CKEditor, a slideshow of catalog images and fixed or automatic maxima for the power
 * and irradiance chart axes. Settings are kept in the injected properties configuration, while the
 * background image and the message are written to files at paths given by pathUtil. doAfterCompose
 * loads the stored state into the widgets and subscribes to the application-scoped
 * "webloggerQueue", and onDetach removes that subscription. Several handlers then publish
 * onCustomizationUpdateEvent on "homeQueue" so listeners of the home page can refresh. The slide
 * order is the order of the homePageSlideShowImages array, and selectedImageIds carries the
 * checked slides across gallery redraws.
 */
package com.dranomex.weblogger.web.client.controller.config;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.model.entity.ImageCatalog;
import com.dranomex.weblogger.web.client.PopupCloseNotifierAdapter;
import com.dranomex.weblogger.web.client.constants.WLWebClientPathUtil;
import com.dranomex.weblogger.web.client.imagecatalog.ImageCatalogHandler;
import com.dranomex.weblogger.web.client.pvmodule.constants.SlideshowConstants;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.virtualvars.VirtualVariableUtils;
import com.dranomex.weblogger.web.client.wlintegration.BackEndStatusEnum;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkModel;
import cz.datalite.zk.composer.DLComposer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.zkforge.ckez.CKeditor;
import org.zkoss.image.AImage;
import org.zkoss.image.Image;
import org.zkoss.util.media.Media;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WebApp;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zk.ui.http.WebManager;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Hlayout;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Row;
import org.zkoss.zul.Vbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.impl.api.XulElement;

/**
 * Gestisce l'interfaccia per la configurazione dello sfondo e del messaggio personalizzati
 * per la home page di WebLogger.
 */
@Controller
@ZkController(name = "solarHPCtl")
public class SolarHPController extends DLComposer {
	
	/** Logger della classe. */
	private static final Logger logger = LoggerFactory.getLogger(SolarHPController.class);
	
	/** Utilità per l'accesso ai percorsi web client. */
	@Autowired
	private WLWebClientPathUtil pathUtil;
	
	/** Editor CK dei messaggi. */
	@ZkComponent
	private CKeditor ckEditor;
	
	/** Sevlet context. Autoiniettato. */
	@Autowired
	private ServletContext ctx;
	
	/** Configurazione web client. */
	@Autowired
	@Qualifier(value = "wlWebclientUserProperties")
	private PropertiesConfiguration wlClientPropConfig;
	
	/** Web app. */
	private WebApp zkWebApp;
	
	/** Preview dell'immagine. */
	@ZkComponent
	private Div bgPreview;
	
	/**
	 * Read by onSaveButton only when radioValueIrr is checked; reloadAxisRanges fills it with the
	 * stored maximum, or 0 when none is stored.
	 */
	@ZkComponent
	private Intbox intboxIrrMax;
	
	@ZkComponent
	private Intbox intboxPowerMax;
	
	@ZkComponent
	private Label lblPower;
	
	@ZkComponent
	private Label lblIrr;
	
	/**
	 * Its checked state decides on save whether homePageIrrAxisMax is cleared (auto scale) or set
	 * from intboxIrrMax.
	 */
	@ZkComponent
	private Radio radioAutoIrr;
	
	@ZkComponent
	private Radio radioAutoPower;
	
	@ZkComponent
	private Radio radioValueIrr;
	
	@ZkComponent
	private Radio radioValuePower;
	
	/**
	 * Enabled by any radio or intbox change in the axis section and disabled again after a
	 * successful save.
	 */
	@ZkComponent
	private Button saveButton;
	
	/**
	 * Shown only when at least one of G_TV5 and G_TV30 is configured, as decided by
	 * updateAxisRangeContainer.
	 */
	@ZkComponent
	private Component axisRangeContainer;
	
	@ZkComponent
	private Row rowIrr;
	
	@ZkComponent
	private Row rowPower;
	
	/**
	 * Holds one fixed-size slide per stored image id, rebuilt from scratch by updateSlideShow,
	 * which also sets its pixel width.
	 */
	@ZkComponent
	private Hlayout slideGallery;
	
	@Autowired
	private ImageCatalogHandler imageCatalogHandler;
	
	/**
	 * The move and delete buttons are enabled or disabled only by updateSlideButtons, from the
	 * size of selectedImageIds.
	 */
	@ZkComponent
	private Button bttSlideMoveLeft;
	
	@ZkComponent
	private Button bttSlideMoveRight;
	
	@ZkComponent
	private Button bttSlideDelete;
	
	@ZkComponent
	private Button bttSlideApplyCyclingTime;
	
	@ZkComponent
	private Checkbox cbxEnableSlide;
	
	/**
	 * Pixel gap between slides; together with SLIDE_SIZE it gives the gallery width in
	 * updateSlideShow.
	 */
	private final static int SLIDE_PAD = 3;
	private final static int SLIDE_SIZE = 180;
	
	/**
	 * Image ids of the currently checked slides, in the order they were checked; the move handlers
	 * act on element 0 and the delete handler removes all of them.
	 */
	private final List<String> selectedImageIds = new ArrayList<String>();

	@ZkComponent
	private Intbox slideCyclingTime;
	
	/**
	 * Kept in a field so that onDetach can unsubscribe the very same listener instance that
	 * doAfterCompose subscribed.
	 */
	private final EventListener queueListener = new EventListener() {
		
		@Override
		public void onEvent(Event evt) throws Exception {
			logger.debug("Evento {} ricevuto in configurazione home page", evt.getName());
			
			if (evt.getName().equals("onWebLoggerStatusChangedEvent")) {
				// The event data is cast to BackEndStatusEnum for this event name; only STARTED
				// triggers a refresh and other statuses are ignored.
				BackEndStatusEnum status = (BackEndStatusEnum)evt.getData();
				if (BackEndStatusEnum.STARTED.equals(status)) {
					// Re-evaluates which axis rows are visible, since the visibility depends on
					// the current global variable configuration.
					updateAxisRangeContainer();
				}
			}
		}
	};
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// The rest of the method works on the wired components, so it runs after the superclass
		// composition.
		super.doAfterCompose(comp);
		
		// postUpdateHomeEvent looks up "homeQueue" through this WebApp, so it has to be set before
		// any handler can publish.
		this.zkWebApp = WebManager.getWebApp(ctx);
		
		// recupero l'immagine di sfondo, per visualizzarne l'anteprima
		previewImage(pathUtil.getHomePageBgImagePath(), bgPreview, "300px");
		
		// recupero il messaggio personalizzato, se presente
		((Checkbox)this.self.getFellow("cbxEnableBgImage")).setChecked(
				wlClientPropConfig.getBoolean("useCustomHomeBackground", false));
		((Checkbox)this.self.getFellow("cbxEnableCustomMessage")).setChecked(
				wlClientPropConfig.getBoolean("showCustomHomeMessage", false));
		// The message file is optional; when it is absent the editor keeps its initial content.
		final File customMessageFile = new File(pathUtil.getHomePageCustomMessagePath());
		if (customMessageFile.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(customMessageFile);
				// IOUtils.toString reads the whole file with the platform default charset, the
				// same charset saveCustomMessage writes with.
				ckEditor.setValue(IOUtils.toString(fis));
			} catch (Exception e) {
				// A read failure is only logged, and the page still opens with the editor left
				// unfilled.
				logger.error("Errore durante il caricamento del messaggio custom da file system", e);
			} finally {
				IOUtils.closeQuietly(fis);
			}
		}
		
		// G_TV5 is the power variable and G_TV30 the irradiance variable, matching the axis rows.
		// A configuration without them (no PV plant) leaves the labels empty.
		final XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
		if (xvvarService.exists("G_TV5"))
			lblPower.setValue(VirtualVariableUtils.getLabel("G_TV5"));
		if (xvvarService.exists("G_TV30"))
			lblIrr.setValue(VirtualVariableUtils.getLabel("G_TV30"));
		// Stored values are loaded into the axis widgets first, then updateAxisRangeContainer
		// decides which rows are visible.
		reloadAxisRanges();
		
		updateAxisRangeContainer();
		
		// true clears any selection so the gallery starts with no slide checked and the move and
		// delete buttons disabled.
		updateSlideShow(true);
		// When the key is missing the default from SlideshowConstants is shown.
		int cyclingTime = wlClientPropConfig.getInt("homePageSlideShowCyclingTime", SlideshowConstants.DEFAULT_SLIDESHOW_CYCLING_TIME);
		slideCyclingTime.setValue(cyclingTime);
		boolean enableSlideShow = wlClientPropConfig.getBoolean("homePageSlideShowEnable", false);
		cbxEnableSlide.setChecked(enableSlideShow);
		logger.debug("Slideshow: abilitato: {}, rotazione ogni {} s", enableSlideShow, cyclingTime);
		
		// Sottoscrizione coda eventi
		final EventQueue que = EventQueues.lookup("webloggerQueue", "application", true);
		// The queue uses application scope, so status events published for the whole application
		// reach this page until onDetach unsubscribes.
		que.subscribe(queueListener);
	}
	
	@ZkEvent(id = "cbxEnableSlide", event = "onCheck")
	public void onCheckboxEnableSlide() {
		boolean enableSlideShow = cbxEnableSlide.isChecked();
		logger.debug("Abilitazione slideshow: {}", enableSlideShow);
		// Unlike the cycling time, the enable flag takes effect at once and the home page is
		// notified straight away.
		wlClientPropConfig.setProperty("homePageSlideShowEnable", enableSlideShow);
		postUpdateHomeEvent();
	}
	
	@ZkEvent(event = "onDetach")
	public void onDetach() {
		logger.debug("onDetach home");
		
		// rimozione registrazione ad evento onWebLoggerStatusChangedEvent
		final EventQueue que = EventQueues.lookup("webloggerQueue", "application", true);
		// The isSubscribed check keeps a second detach from unsubscribing a listener that is no
		// longer registered.
		if (que.isSubscribed(queueListener)) {
			logger.debug("Rimozione observer");
			que.unsubscribe(queueListener);
		}
	}

	/**
	 * Se l'utente carica l'immagine di sfondo, visualizza in anteprima la stessa.
	 * <br>Salva l'immagine su file system nel percorso corretto.
	 * @param evt
	 */
	@ZkEvent(id = "uploadBgImage", event = "onUpload")
	public void uploadBgImage(UploadEvent evt) {
		logger.debug("Upload immagine di sfondo");
		// The target path is fixed, so each accepted upload replaces the previous background
		// image; the preview is capped at 300px.
		uploadAndPreviewImage(evt.getMedia(), pathUtil.getHomePageBgImagePath(), bgPreview, "300px");
		// The update event is posted even when the upload was rejected or failed, since
		// uploadAndPreviewImage reports those cases itself and returns normally.
		postUpdateHomeEvent();
	}
	
	@ZkEvent(id = "bttSlideApplyCyclingTime")
	public void onClickApplySlideCyclingTime(Event event) {
		int cyclingTime;
		try {
			// getValue throws WrongValueException when the typed text is not a valid integer; then
			// nothing is stored and the apply button stays enabled.
			cyclingTime = slideCyclingTime.getValue();
		} catch (WrongValueException e) {
			logger.debug("onClickApplySlideCyclingTime: formato del numero inserito dall'utente non valido");
			return;
		}
		logger.debug("onClickApplySlideCyclingTime: {}", cyclingTime);
		wlClientPropConfig.setProperty("homePageSlideShowCyclingTime", cyclingTime);
		// No update event is posted here; the button stays disabled until something else enables
		// it again.
		bttSlideApplyCyclingTime.setDisabled(true);
	}
	
	@ZkEvent(id = "uploadSlideImage", event = "onUpload")
	public void uploadSlideImage(UploadEvent evt) {
		logger.debug("Upload immagine per lo slideshow");
		
		// Controllo che il file caricato sia effettivamente un'immagine
		if (!(evt.getMedia() instanceof Image)) {
			logger.error("Il file caricato non è un'immagine valida");
			MessageBoxUtil.showError("config.errMsg.notAnImage");
			return;
		}
		
		// Upload dell'immagine
		final String fileName = evt.getMedia().getName();
		try {
			// The catalog handler stores the upload and returns its catalog entry, whose id is
			// then appended to the slideshow.
			final ImageCatalog uploadedImage = imageCatalogHandler.uploadImage(fileName, evt.getMedia().getStreamData());
			addSlideImage(uploadedImage);
		} catch (Exception e) {
			logger.error("Errore durante il salvataggio dell'immagine su file system", e);
			MessageBoxUtil.showError("errMsg.genericError");
		}
	}
	
	/**
	 * Shared by the upload handler and the catalog popup callback. A duplicate id is rejected with
	 * an error and nothing changes; otherwise the id is appended at the end, so ["4","7"] plus
	 * image 9 becomes ["4","7","9"].
	 */
	public void addSlideImage(final ImageCatalog image) {
		// Controllo che l'immagine non sia già presente nello slideshow
		String[] images = wlClientPropConfig.getStringArray("homePageSlideShowImages");
		for (String img : images) {
			if (img.equals(image.getImageId().toString())) {
				MessageBoxUtil.showError("config.customization.slide.errMsg.duplicateImage");
				return;
			}
		}
		
		// The stored array cannot grow in place, so a copy one element longer is built with the
		// new id in its last slot.
		final String[] newImages = new String[images.length+1];
		if (images.length>0)
			System.arraycopy(images, 0, newImages, 0, images.length);
		
		newImages[newImages.length-1] = image.getImageId().toString();
		wlClientPropConfig.setProperty("homePageSlideShowImages", newImages);
		// false keeps the current selection, so slides checked before the addition stay checked
		// after the redraw.
		updateSlideShow(false);
		logger.debug("Immagine aggiunta allo slideshow ({})", image.getImageId());
	}
	
	@ZkEvent(id = "chooseSlideImage")
	public void onClickChooseSlideButton(UploadEvent evt) {
		final Map<String, Object> args = new HashMap<String, Object>();
		// The popup calls back only when OK is pressed; the chosen catalog entry goes through the
		// same duplicate check as an upload.
		args.put("popupCloseNotifier", new PopupCloseNotifierAdapter() {
			
			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				final ImageCatalog selectedImage = (ImageCatalog) returnParams.get("selectedImage");
				logger.debug("Selezionata immagine {}", selectedImage.getImageId());
				addSlideImage(selectedImage);
			}
		});
		
		// The popup is created without a parent and shown modally; a failure while opening it is
		// reported with the generic error.
		final Window window = (Window) Executions.createComponents("/config/imageCatalogPopup.zul", null, args);
		try {
			window.doModal();
		} catch (Exception e) {
			logger.error("Errore durante l'apertura della finestra modale di scelta immagine", e);
			MessageBoxUtil.showError("errMsg.genericError");
		}
	}
	
	private void updateSlideShow(boolean resetSelection) {
		logger.debug("updateSlideShow({})", resetSelection);
		if (resetSelection) {
			selectedImageIds.clear();
		}
		
		// Every redraw discards all slides and builds new ones from the configuration, so the
		// stored array is the single source of the order.
		slideGallery.getChildren().clear();
		String[] imageIds = wlClientPropConfig.getStringArray("homePageSlideShowImages");
		for (int i=0; i<imageIds.length; i++) {
			// The index is passed so each slide's caption shows its 1-based position.
			Component img = createImage(imageIds[i], i);
			slideGallery.getChildren().add(img);
		}
		
		// Each slide takes SLIDE_SIZE plus one leading gap, with one extra trailing gap: 3 images
		// give 3*(3+180)+3 = 552px.
		int slideWidth = (imageIds.length *(SLIDE_PAD+SLIDE_SIZE)) + SLIDE_PAD;
		slideGallery.setWidth(slideWidth + "px");
		
		// Buttons are recomputed after the redraw because the first and last positions may have
		// changed.
		updateSlideButtons();
	}
	
	private void updateSlideButtons() {
		int selectionCount = selectedImageIds.size();
		
		// Move left needs exactly one checked slide that is not first. With order ["4","7","9"],
		// selecting "7" enables both moves, selecting "4" disables left, and two selections
		// disable both.
		bttSlideMoveLeft.setDisabled( 
				selectionCount != 1 || 
				(selectionCount == 1 && isLeftmostSlide(selectedImageIds.get(0))));
		
		bttSlideMoveRight.setDisabled( 
				selectionCount != 1 || 
				(selectionCount == 1 && isRightmostSlide(selectedImageIds.get(0))));
		
		// Delete works on any non-empty selection.
		bttSlideDelete.setDisabled(selectionCount <= 0);
	}
	
	/**
	 * With an empty slideshow no id counts as first or last.
	 */
	private boolean isLeftmostSlide(String imageId) {
		String[] imageIds = wlClientPropConfig.getStringArray("homePageSlideShowImages");
		if (imageIds.length > 0)
			return imageId.equals(imageIds[0]);
		else
			return false;
	}

	private boolean isRightmostSlide(String imageId) {
		String[] imageIds = wlClientPropConfig.getStringArray("homePageSlideShowImages");
		if (imageIds.length > 0)
			return imageId.equals(imageIds[imageIds.length-1]);
		else
			return false;
	}
	
	private Component createImage(final String imageId, final int slideIndex) {
		logger.debug("Creazione componente per l'immagine {} di indice {}", imageId, slideIndex);
		// The thumbnail is loaded by URL from the catalog folder, using the image id with a
		// "-thumbnail.png" suffix.
		org.zkoss.zul.Image img = new org.zkoss.zul.Image("/userData/images/catalog/" + imageId + "-thumbnail.png");

		final Checkbox select = new Checkbox();
		// The caption carries the slide's 1-based position, slideIndex+1, as the label argument.
		select.setLabel(Labels.getLabel("config.customization.slide.caption", new Object[] {slideIndex+1}));
		
		select.addEventListener("onCheck", new EventListener() {
			
			@Override
			public void onEvent(Event arg0) throws Exception {
				
				// The contains check stops a slide from being listed twice in the selection;
				// unchecking removes it.
				if (select.isChecked() && !selectedImageIds.contains(imageId))
					selectedImageIds.add(imageId);
				else if (!select.isChecked())
					selectedImageIds.remove(imageId);
			
				updateSlideButtons();
			}
		});
		// The checkbox starts checked if its id was selected before the redraw, which is how a
		// selection survives moves and additions.
		select.setChecked(selectedImageIds.contains(imageId));
		
		final Hbox imgContainer = new Hbox();
		imgContainer.getChildren().add(img);
		imgContainer.setAlign("center");
		imgContainer.setVflex("true");
		
		final Vbox slide = new Vbox();
		slide.setHflex("true");
		slide.setVflex("true");
		slide.setAlign("center");
		slide.setStyle("border: 1px solid #AAAAAA; background: #EEEEFF");
		slide.getChildren().add(select);
		slide.getChildren().add(imgContainer);

		// The outer box is SLIDE_SIZE square, the same size the width formula in updateSlideShow
		// assumes.
		final Div slideContainer = new Div();
		slideContainer.getChildren().add(slide);
		slideContainer.setWidth(SLIDE_SIZE + "px");
		slideContainer.setHeight(SLIDE_SIZE + "px");
		
		return slideContainer;
	}
	
	@ZkEvent(id = "bttSlideDelete")
	public void onSlideDelete() {
		logger.debug("onSlideDelete: {}", StringUtils.join(selectedImageIds, ","));
		
		int selectionCount = selectedImageIds.size();
		String[] imageIds = wlClientPropConfig.getStringArray("homePageSlideShowImages");
		// Example: 3 stored slides with 3 selected gives 0, so the key is cleared entirely instead
		// of storing an empty array.
		int newSlideCount = imageIds.length - selectionCount;
		
		if (newSlideCount <= 0) {
			wlClientPropConfig.clearProperty("homePageSlideShowImages");
			logger.debug("Rimosse tutte le slide");
		} else {
			final List<String> newImageIdsList = new ArrayList<String>();
			newImageIdsList.addAll(Arrays.asList(imageIds));
			// removeAll drops every occurrence of each selected id from the stored order, keeping
			// the rest in place.
			newImageIdsList.removeAll(selectedImageIds);
			
			String[] newImageIds = newImageIdsList.toArray(new String[newImageIdsList.size()]);
			wlClientPropConfig.setProperty("homePageSlideShowImages", newImageIds);
			logger.debug("Slides superstiti: {}", StringUtils.join(newImageIds, ","));
		}
		
		// The selection is reset because the deleted slides are gone; no update event is posted
		// for slideshow edits.
		updateSlideShow(true);
	}
	
	@ZkEvent(id = "bttSlideMoveLeft")
	public void onSlideMoveLeft() {
		// Element 0 is the only selection here, because updateSlideButtons enables this button
		// only with exactly one checked slide.
		String imageId = selectedImageIds.get(0);
		logger.debug("onSlideMoveLeft: {}", imageId);
		
		String[] imageIds = wlClientPropConfig.getStringArray("homePageSlideShowImages");
		
		final List<String> imageIdsList = new ArrayList<String>();
		imageIdsList.addAll(Arrays.asList(imageIds));
		
		int index = imageIdsList.indexOf(imageId);
		// The guard keeps the first slide in place. Example: ["4","7","9"] with "9" selected gives
		// index 2, which is swapped with index 1 to produce ["4","9","7"].
		if (index > 0)
			Collections.swap(imageIdsList, index, index-1);
		
		String[] newImageIds = imageIdsList.toArray(new String[imageIdsList.size()]);
		wlClientPropConfig.setProperty("homePageSlideShowImages", newImageIds);
		
		updateSlideShow(false);
	}
	
	@ZkEvent(id = "bttSlideMoveRight")
	public void onSlideMoveRight() {
		String imageId = selectedImageIds.get(0);
		logger.debug("onSlideMoveRight: {}", imageId);
		
		String[] imageIds = wlClientPropConfig.getStringArray("homePageSlideShowImages");
		
		final List<String> imageIdsList = new ArrayList<String>();
		imageIdsList.addAll(Arrays.asList(imageIds));
		
		int index = imageIdsList.indexOf(imageId);
		// The guard keeps the last slide in place. Example: ["4","7","9"] with "4" selected gives
		// index 0, which is swapped to produce ["7","4","9"].
		if (index < imageIdsList.size()-1)
			Collections.swap(imageIdsList, index, index+1);
		
		String[] newImageIds = imageIdsList.toArray(new String[imageIdsList.size()]);
		wlClientPropConfig.setProperty("homePageSlideShowImages", newImageIds);
		
		// The selection is kept, so the moved slide stays checked and can be moved again; the
		// buttons are rechecked at its new position.
		updateSlideShow(false);
	}
	
	/**
	 * Salva il messaggio personalizzato su file system.
	 * @param evt
	 */
	@ZkEvent(id = "ckEditor", event = "onSave")
	public void saveCustomMessage(UploadEvent evt) {
		logger.debug("Salvataggio messaggio custom");
		final File customMsgFile = new File(pathUtil.getHomePageCustomMessagePath());
		FileOutputStream fos = null;
		
		try {
			// This overwrites any existing message file. The confirmation and the update event
			// happen only after the write succeeds.
			// The user data folder may not exist yet.
			customMsgFile.getParentFile().mkdirs();
			fos = new FileOutputStream(customMsgFile);
			// The editor content is written with the platform default charset, matching how
			// doAfterCompose reads the file back.
			IOUtils.write(ckEditor.getValue(), fos);
			MessageBoxUtil.showInfo("config.customization.customMessage.saved");
			postUpdateHomeEvent();
		} catch (Exception e) {
			logger.error("Errore durante il salvataggio del messaggio custom su file system", e);
			MessageBoxUtil.showError("config..errMsg.msgSaveError");
		} finally {
			IOUtils.closeQuietly(fos);
		}
	}
	
	/**
	 * Abilita o disabilita l'utilizzo dell'immagine di sfondo personalizzata.
	 * @param cbx
	 */
	@ZkEvent(id = "cbxEnableBgImage", event = "onCheck")
	public void onCheckBgImage(Checkbox cbx) {
		// An empty preview means no background image file was found when the page opened and none
		// has been uploaded since.
		List childrens = this.self.getFellow("bgPreview").getChildren();
		// Only enabling is blocked without an image; unchecking is always stored.
		if (childrens.isEmpty() && cbx.isChecked()) {
			cbx.setChecked(false);
			MessageBoxUtil.showError("config.customization.errMsg.noBgImagePresent");
			return;
		}
		
		logger.debug("Uso sfondo custom: {}", cbx.isChecked());
		try {
			// A failure while storing the flag or posting the event is reported as a configuration
			// save error.
			wlClientPropConfig.setProperty("useCustomHomeBackground", cbx.isChecked());
			postUpdateHomeEvent();
		} catch (Exception e) {
			logger.error("Errore durante il salvataggio della configurazione", e);
			MessageBoxUtil.showError("config.errMsg.configSaveError");
		}
	}
	
	/**
	 * Abilita o disabilita l'utilizzo del messaggio personalizzato.
	 * @param cbx
	 */
	@ZkEvent(id = "cbxEnableCustomMessage", event = "onCheck")
	public void onCheckCustomMsg(Checkbox cbx) {
		logger.debug("Uso messaggio custom: {}", cbx.isChecked());
		try {
			wlClientPropConfig.setProperty("showCustomHomeMessage", cbx.isChecked());
			postUpdateHomeEvent();
		} catch (Exception e) {
			logger.error("Errore durante il salvataggio della configurazione", e);
			MessageBoxUtil.showError("config.errMsg.configSaveError");
		}
	}
	
	/**
	 * Effettua l'upload dell'immagine specificata sul percorso del filesystem indicato e la visualizza nel componente {@code previewComp}.
	 * @param media
	 * @param serverFilePath
	 * @param previewComp
	 * @param maxHeight Altezza massima di visualizzazione del componente {@code previewComp}. 
	 */
	private void uploadAndPreviewImage(Media media, String serverFilePath, XulElement previewComp, String maxHeight) {
		// Anything that is not a ZK image is refused without touching the file system.
		if (media instanceof org.zkoss.image.Image) {
			logger.debug("Upload immagine su {}", serverFilePath);
			final File bgImageFile = new File(serverFilePath);
			FileOutputStream fos = null;
			
			try {
				// This overwrites the file at serverFilePath. The preview is refreshed only after
				// the copy succeeds.
				// The images folder may not exist yet.
				bgImageFile.getParentFile().mkdirs();
				fos = new FileOutputStream(bgImageFile);
				IOUtils.copy(media.getStreamData(), fos);
				MessageBoxUtil.showInfo("config.imageUploaded");
				
				// Preview
				previewImage(serverFilePath, previewComp, maxHeight);
			} catch (Exception e) {
				logger.error("Errore durante il salvataggio dell'immagine su file system", e);
				MessageBoxUtil.showError("errMsg.genericError");
			} finally {
				IOUtils.closeQuietly(fos);
			}
		} else {
			logger.error("Il file caricato non è un'immagine valida");
			MessageBoxUtil.showError("config.errMsg.notAnImage");
		}
	}

	/**
	 * Effettua il preview dell'immagine specificata su {@code previewComp}.
	 * @param fileToPreview
	 * @param previewComp
	 * @param maxHeight Altezza massima di visualizzazione del componente {@code previewComp}. 
	 * @throws IOException 
	 */
	private void previewImage(String fileToPreview, XulElement previewComp, String maxHeight) throws IOException {
		final File bgImageFile = new File(fileToPreview);
		// A missing file leaves the preview untouched; at page load this keeps bgPreview empty,
		// which onCheckBgImage then relies on.
		if (bgImageFile.exists()) {
			logger.debug("Preview immagine {}", fileToPreview);
			List childrens = previewComp.getChildren();
			// Only the first child is detached, because this method adds a single image each time
			// it replaces the preview.
			if (!childrens.isEmpty())
				((Component)childrens.get(0)).setParent(null);
			
			org.zkoss.zul.Image image = new org.zkoss.zul.Image();
			image.setContent(new AImage(fileToPreview));
			image.setParent(previewComp);
			
			// A null maxHeight leaves the component height unchanged; both callers pass "300px".
			if (maxHeight != null)
				previewComp.setHeight(maxHeight);
		}
	}
	
	/**
	 * The event carries no data; it only tells listeners on the application-level "homeQueue" that
	 * a customization changed.
	 */
	private void postUpdateHomeEvent() {
		EventQueues.lookup("homeQueue", this.zkWebApp, true)
			.publish(new Event("onCustomizationUpdateEvent"));
	}
	
	@ZkEvent(id = "radioAutoIrr", event = "onCheck")
	public void onRadioAutoIrrCheck() {
		// Changing any radio or maximum box only enables saving; nothing is stored until
		// saveButton is pressed.
		enableButtons(true);
	}
	
	@ZkEvent(id = "radioAutoPower", event = "onCheck")
	public void onRadioAutoPowerCheck() {
		enableButtons(true);
	}
	
	@ZkEvent(id = "radioValueIrr", event = "onCheck")
	public void onRadioValueIrrCheck() {
		enableButtons(true);
	}

	@ZkEvent(id = "radioValuePower", event = "onCheck")
	public void onRadioValuePowerCheck() {
		enableButtons(true);
	}
	
	@ZkEvent(id = "intboxPowerMax", event = "onChanging")
	public void onIntboxPowerChanged() {
		enableButtons(true);
	}

	@ZkEvent(id = "intboxIrrMax", event = "onChanging")
	public void onIntboxIrrChanged() {
		enableButtons(true);
	}
	
	private void enableButtons(boolean enable) {
		saveButton.setDisabled(!enable);
	}
	
	private void reloadAxisRanges() {
		
		// A missing key means auto scale; a stored key means a fixed maximum. Example:
		// homePageIrrAxisMax=1000 checks the value radio and shows 1000 in an enabled intbox.
		boolean autoIrr = !wlClientPropConfig.containsKey("homePageIrrAxisMax");
		radioAutoIrr.setChecked(autoIrr);
		radioValueIrr.setChecked(!autoIrr);
		intboxIrrMax.setDisabled(autoIrr);
		if (!autoIrr)
			intboxIrrMax.setValue(wlClientPropConfig.getInteger("homePageIrrAxisMax", 0));
		else
			intboxIrrMax.setValue(0);
		
		boolean autoPower = !wlClientPropConfig.containsKey("homePagePowerAxisMax");
		radioAutoPower.setChecked(autoPower);
		radioValuePower.setChecked(!autoPower);
		intboxPowerMax.setDisabled(autoPower);
		if (!autoPower)
			intboxPowerMax.setValue(wlClientPropConfig.getInteger("homePagePowerAxisMax", 0));
		else
			intboxPowerMax.setValue(0);
	}
	
	@ZkEvent(id = "saveButton")
	public void onSaveButton() {
		logger.debug("Salvataggio valori estremi del grafico in home page");
		
		// Both maxima are validated before either is written, so one invalid value leaves the
		// whole configuration unchanged.
		boolean autoIrr = radioAutoIrr.isChecked();
		boolean autoPower = radioAutoPower.isChecked();
		Integer maxIrr = null;
		Integer maxPower = null;
		
		if (!autoIrr) {
			maxIrr = intboxIrrMax.getValue();
			// Example: a fixed irradiance maximum of 0 throws WrongValueException on intboxIrrMax,
			// nothing is stored and the save button stays enabled.
			if ((maxIrr == null) || (maxIrr <= 0)) {
				logger.debug("Valore dell'irraggiamento non valido: {}", maxIrr);
				throw new WrongValueException(intboxIrrMax, Labels.getLabel("config.customization.wrongMax"));
			}
		}
		
		if (!autoPower) {
			maxPower = intboxPowerMax.getValue();
			if ((maxPower == null) || (maxPower <= 0)) {
				logger.debug("Valore della potenza non valido: {}", maxPower);
				throw new WrongValueException(intboxPowerMax, Labels.getLabel("config.customization.wrongMax"));
			}
		}
		
		// Auto scale is stored as the absence of the key, matching how reloadAxisRanges reads it
		// back.
		if (autoIrr) {
			logger.debug("Autoscale irraggiamento");
			wlClientPropConfig.clearProperty("homePageIrrAxisMax");
		} else {
			logger.debug("Irraggiamento max: {}", maxIrr);
			wlClientPropConfig.setProperty("homePageIrrAxisMax", maxIrr);
		}
		
		if (autoPower) {
			logger.debug("Autoscale potenza");
			wlClientPropConfig.clearProperty("homePagePowerAxisMax");
		} else {
			logger.debug("Potenza max: {}", maxPower);
			wlClientPropConfig.setProperty("homePagePowerAxisMax", maxPower);
		}
		
		// Saving is disabled until the next change in the axis section.
		enableButtons(false);
		postUpdateHomeEvent();
	}
	
	private void updateAxisRangeContainer() {
		// I parametri del grafico sono impostabili solo per le variabili G_TV30 e G_TV5 configurate.
		boolean powerConfigured = isConfigured("G_TV5");
		boolean irrConfigured = isConfigured("G_TV30");
		axisRangeContainer.setVisible(powerConfigured || irrConfigured);
		rowIrr.setVisible(irrConfigured);
		rowPower.setVisible(powerConfigured);
		// The container is redrawn so the changed row visibility reaches the client.
		axisRangeContainer.invalidate();
	}
	
	/**
	 * Ritorna true se la variabile globale è configurata
	 * @return
	 */
	public boolean isConfigured(String vvarGlobalId) {
		// A global variable counts as configured when it exists and at least one reference to its
		// id exists.
		final XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
		// getReferencedGlobalIds is queried only when the variable exists, because the &&
		// short-circuits.
		return xvvarService.exists(vvarGlobalId)
				&& !xvvarService.getReferencedGlobalIds(vvarGlobalId).isEmpty();
	}
	
	/**
	 * Verifica se la licenza corrente comprende l'energyPack; ritorna false in caso di errore.
	 */
	@ZkModel
	public boolean energyPackLicensed(){
		try {
			// Any exception, including a failed registry lookup, makes the energy pack count as
			// not licensed.
			return WebLoggerRegistry.get(LicenseInfo.class).isEnergyPack();
		} catch (Exception e) {
			return false;
		}
	}

}

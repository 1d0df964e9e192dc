/*
 * Drives the dialog that creates or edits a Synoptic's title, window size and background image.
 * doAfterCompose takes the Synoptic and the caller's notifier from the execution arguments, fills
 * the SynopticPropertiesModel and titles the window by whether the synoptic already has a name. A
 * background comes either from an upload, which is size-checked and stored through
 * ImageCatalogHandler, or from the catalog popup; both paths end in updateUIWithImage. Size and
 * background changes set two flags, which onSave returns to the caller after writing title, size
 * and background onto the Synoptic.
 */
package com.dranomex.weblogger.web.client.controller.config.synoptics;

import com.dranomex.weblogger.model.entity.ImageCatalog;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.PopupCloseNotifierAdapter;
import com.dranomex.weblogger.web.client.controller.config.synoptics.model.SynopticPropertiesModel;
import com.dranomex.weblogger.web.client.imagecatalog.ImageCatalogHandler;
import com.dranomex.weblogger.web.client.schema.iasynoptic.Background;
import com.dranomex.weblogger.web.client.schema.iasynoptic.Synoptic;
import com.dranomex.weblogger.web.client.schema.iasynoptic.WindowSize;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.google.common.collect.Maps;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkEvents;
import cz.datalite.zk.annotation.ZkModel;
import cz.datalite.zk.composer.DLComposer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.zkoss.image.Image;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Controller della finestra di dialog per modificare le proprieta' sinottico.
 * 
 */
@Controller
@ZkController(name = "synPropertiesCtl")
public class SynPropertiesController extends DLComposer {

	/**
	 * Chiave di Map nei parametri di argomento passato tramite
	 * {@link Executions#createComponents(String, org.zkoss.zk.ui.Component, java.util.Map)}
	 * , contenente il {@link PopupCloseNotifier} utilizzato per notificare al
	 * componente chiamante se e' stato premuto Ok oppure Cancel.
	 */
	public final static String POPUP_CLOSE_NOTIFIER = "popupCloseNotifier";
	/**
	 * Chiave di Map nei parametri di argomento passato tramite
	 * {@link Executions#createComponents(String, org.zkoss.zk.ui.Component, java.util.Map)}
	 * , contenente l'oggetto Synoptic esistente che questa finestra dovra'
	 * modificare.
	 */
	public final static String SOURCE_SYNOPTIC = "existingSynoptic";
	
	/**
	 * Keys of the map passed to onOkPressed on save. Each key is present, with value true, only
	 * when its flag was set during this popup's life.
	 */
	public final static String MODIFIED_BACKGROUND = "modifiedBackground";
	public final static String SMALLER_SIZE = "smallerSize";

	private final static Logger logger = LoggerFactory
			.getLogger(SynPropertiesController.class);
	private PopupCloseNotifier popupCloseNotifier;

	@Autowired
	private SynopticBackgroundUtil bgUtil;
	@Autowired
	private ImageCatalogHandler imageCatalogHandler;

	@ZkComponent
	private Listbox windowSizeListbox;

	@ZkComponent
	private Textbox titleBox;

	@ZkModel
	private final SynopticPropertiesModel viewModel = new SynopticPropertiesModel();

	/**
	 * Maximum width times height allowed for an uploaded background, held as text and parsed at
	 * each upload.
	 */
	@Value("${synoptic.bgImage.maxPx}")
	private String synopticBgImageMaxPx;

	/**
	 * The object found under SOURCE_SYNOPTIC; onSave mutates it in place. Its window size stays at
	 * the opening value until then, which onChangeSynopticSize relies on.
	 */
	private Synoptic sourceSynoptic;

	/**
	 * Once set to true, neither flag is reset while the popup lives. For example, shrinking the
	 * size and then enlarging it again still reports smallerSize.
	 */
	private boolean modifiedBackground = false;
	private boolean smallerSize = false;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		logger.debug("Creazione popup modifica proprietà sinottico");

		Map args = execution.getArg();

		popupCloseNotifier = (PopupCloseNotifier) args
				.get(POPUP_CLOSE_NOTIFIER);

		// Both checks throw before any field is used, so a missing or wrongly typed Synoptic
		// aborts composition.
		if (!args.containsKey(SOURCE_SYNOPTIC)) {
			throw new Exception("Nessun sinottico passato come parametro");
		}

		if (!(args.get(SOURCE_SYNOPTIC) instanceof Synoptic)) {
			throw new Exception("Il model deve essere di tipo "
					+ Synoptic.class.getName());
		}

		sourceSynoptic = (Synoptic) args.get(SOURCE_SYNOPTIC);

		// Must precede enableBgCheckbox, which reads the background file from the model.
		viewModel.populate(sourceSynoptic);
		
		// Abilito la checkbox del background solo se e' presente un'immagine
		enableBgCheckbox();

		// Se il nome e' vuoto si sta creando un nuovo sinottico, altrimenti
		// si sta modificando un sinottico esistente
		if (StringUtils.isBlank(sourceSynoptic.getName())) {
			// A blank name means a new synoptic is being created.
			logger.debug("Modalità creazione nuovo sinottico");
			((Window) self.getFellow("synPropertiesWindow"))
					.setTitle(Labels
							.getLabel("config.synoptics.newSynoptic.windowTitle"));
		} else {
			logger.debug("Modalità editing sinottico esistente");
			((Window) self.getFellow("synPropertiesWindow"))
					.setTitle(Labels.getLabel(
							"config.synoptics.modifySynoptic.windowTitle",
							new Object[] { sourceSynoptic.getName() }));
		}

	}
	
	/**
	 * Disables the background checkbox while the model has no background file, blank included.
	 */
	protected void enableBgCheckbox() {
		((Checkbox) self.getFellow("bgEnable")).setDisabled(StringUtils.isBlank(viewModel.getBackgroundFile()));
	}

	@ZkEvent(id = "uploadBgImage", event = "onUpload")
	public void onClickUploadButton(final UploadEvent evt) {

		// Anything that is not an image is rejected before anything is stored.
		if (!(evt.getMedia() instanceof Image)) {
			logger.error("Il file caricato non è un'immagine valida");
			MessageBoxUtil.showError("config.errMsg.notAnImage");
			return;
		}

		Image uploadedImage = (Image) evt.getMedia();

		// For example, with the property set to 2000000, a 1920x1080 image (2073600 pixels) is
		// refused, while a 1600x1200 image (1920000 pixels) passes.
		if (uploadedImage.getWidth() * uploadedImage.getHeight() > Integer
				.parseInt(synopticBgImageMaxPx)) {
			logger.error("Il file caricato ha una risoluzione troppo elevata");
			MessageBoxUtil.showError("config.synoptics.errMsg.maxPx");
			return;
		}

		String bgFileName = evt.getMedia().getName();

		try {
			// The image is stored in the catalog first; the returned entry supplies the file name
			// and id used by the model. On failure, the UI is not updated.
			ImageCatalog catalogImage = imageCatalogHandler.uploadImage(
					bgFileName, evt.getMedia().getStreamData());

			updateUIWithImage(catalogImage);
			
			logger.debug("Background caricato");
		} catch (Exception e) {
			logger.error(
					"Errore durante il salvataggio dell'immagine su file system",
					e);
			MessageBoxUtil.showError("errMsg.genericError");
		}

	}
	
	/**
	 * Aggiorna la UI con un'immagine caricata o scelta dal catalogo.
	 * 
	 * @param image immagine del catalogo da usare come background
	 */
	protected void updateUIWithImage(final ImageCatalog image) {
		// The model is set before enableBgCheckbox runs, so the checkbox sees the new file and
		// becomes enabled before it is checked.
		viewModel.setBackgroundFile(image.getFileName());
		viewModel.setCatalogImageId(image.getImageId());
		viewModel.setBackgroundVisible(true); // Resetto il flag di visibilita'
		((Textbox) self.getFellow("backgroundImgTextbox")).setValue(image
				.getFileName());
		((Button) self
				.getFellow("saveButton")).setDisabled(false);
		enableBgCheckbox();
		((Checkbox) self.getFellow("bgEnable")).setChecked(true);
		// An upload or a catalog pick always counts as a background change for the caller.
		modifiedBackground = true;
	}

	/**
	 * Opens the image catalog as a modal popup. Its OK callback hands the chosen ImageCatalog to
	 * updateUIWithImage, the same path an upload takes.
	 */
	@ZkEvent(id = "chooseBgImage")
	public void onClickChooseButton(UploadEvent evt) {
		Map<String, Object> args = new HashMap<String, Object>();

		args.put(POPUP_CLOSE_NOTIFIER, new PopupCloseNotifierAdapter() {
			@Override
			public void onOkPressed(Map<String, Object> returnParams) {

				ImageCatalog selectedImage = (ImageCatalog) returnParams
						.get("selectedImage");

				logger.debug("Selezionata immagine {}",
						selectedImage.getImageId());

				updateUIWithImage(selectedImage);
			}

		});

		Window window = (Window) Executions.createComponents(
				"/config/imageCatalogPopup.zul", null, args);
		try {
			window.doModal();
		} catch (Exception e) {
			logger.error(
					"Errore durante l'apertura della finestra modale di scelta immagine",
					e);
			MessageBoxUtil.showError("errMsg.genericError");
		}
	}

	/**
	 * Runs on the save button or the window's onOK event. It returns early on failed validation,
	 * leaving the Synoptic and the popup as they are.
	 */
	@ZkEvents(events = { @ZkEvent(id = "saveButton"),
			@ZkEvent(event = "onOK") })
	public void onSave() throws IOException {

		if (!validate()) {
			return;
		}

		logger.debug("Salvataggio modifiche");

		// Salvo i dati e li metto sul sourceSynoptic
		Map<String, Object> returnParams = Maps.newHashMap();
		
		// Titolo
		sourceSynoptic.setName(viewModel.getTitle());

		// Dimensioni
		WindowSize wSize = new WindowSize();
		// The casts drop any fractional part of the selected dimension.
		wSize.setWidth((int) viewModel.getWindowSizeDimension().getWidth());
		wSize.setHeight((int) viewModel.getWindowSizeDimension().getHeight());
		sourceSynoptic.setWindowSize(wSize);

		// Background
		Background bg = null;
		// A Background is built only when a file name is present. Otherwise null is stored,
		// clearing any earlier background. The stored Background keeps the catalog id and
		// visibility, not the file name.
		if (viewModel.getBackgroundFile() != null) {
			bg = new Background();
			bg.setCatalogImageId(viewModel.getCatalogImageId());
			bg.setVisible(viewModel.isBackgroundVisible());
		}

		sourceSynoptic.setBackground(bg);
		
		// Aggiungo i parametri modifiedBackground e smallerSize se validi
		if (modifiedBackground) {
			// Flags are added only when true, so the caller tests for the key's presence.
			returnParams.put(MODIFIED_BACKGROUND, true);
		}
		if (smallerSize) {
			returnParams.put(SMALLER_SIZE, true);
		}

		// Chiudo il popup
		popupCloseNotifier.onOkPressed(returnParams);
		// Detaching after the notifier runs closes the dialog, so the flags and the model are
		// never reused.
		self.detach();
	}

	/**
	 * Valida il contenuto del viewModel ed imposta gli stati errati sui
	 * componenti appropriati.
	 * 
	 * @return <b>true</b> se la validazione ha esito positivo, <b>false</b>
	 *         altrimenti.
	 */
	private boolean validate() {
		logger.debug("Validazione presalvataggio");

		// Clears the marks left by an earlier attempt, so fields fixed since then no longer show
		// errors.
		Clients.clearWrongValue(new Component[] { windowSizeListbox, titleBox });

		boolean valid = true;

		// Titolo
		if (StringUtils.isBlank(viewModel.getTitle())) {
			Clients.wrongValue(titleBox, Labels.getLabel("noEmpty"));
			logger.debug("Titolo mancante");
			valid = false;
		}

		// Dimensioni schermata
		if (StringUtils.isBlank(viewModel.getWindowSize())) {
			Clients.wrongValue(windowSizeListbox, Labels.getLabel("noSelection"));
			logger.debug("Dimensione sinottico mancante");
			valid = false;
		}

		return valid;
	}

	/**
	 * Runs on the cancel button or the window's onCancel event. The Synoptic is not modified.
	 */
	@ZkEvents(events = { @ZkEvent(id = "cancelButton"),
			@ZkEvent(event = "onCancel") })
	public void onClose() {
		popupCloseNotifier.onCancelPressed();
		self.detach();
	}

	/**
	 * Compares the opening size with the newly selected one; a shrink in either dimension warns
	 * and sets smallerSize. For example, an original 1024x768 against a new 1280x720 triggers it,
	 * because 768 > 720. A new synoptic with no stored size skips the check.
	 */
	@ZkEvent(id = "windowSizeListbox", event = "onSelect")
	public void onChangeSynopticSize() {
		// Controllo se si sta riducendo il sinottico
		if (sourceSynoptic.getWindowSize() != null
				&& (sourceSynoptic.getWindowSize().getWidth() > viewModel
						.getWindowSizeDimension().getWidth() || sourceSynoptic
						.getWindowSize().getHeight() > viewModel
						.getWindowSizeDimension().getHeight())) {
			logger.debug("Le nuove dimensioni sono più piccole delle originali");
			MessageBoxUtil.showWarning("config.synoptics.modifySynoptic.smallerSize.warnMsg");
			smallerSize = true;
		}
		
		// Abilito il pulsante Salva
		((Button) self
				.getFellow("saveButton")).setDisabled(false);
		
		// Se e' presente un'immagine di background la segnalo come modificata
		if (!StringUtils.isBlank(viewModel.getBackgroundFile())) {
			// With a background present, any size change marks it modified, even when the size
			// grows.
			modifiedBackground = true;
		}
	}

}

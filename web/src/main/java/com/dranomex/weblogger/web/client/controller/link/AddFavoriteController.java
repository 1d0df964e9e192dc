/*
 * Controls a modal popup that adds a favorite link. It validates the name and URL, rejects a name
 * that already exists, saves a new Favorites entity and closes itself. The opener passes a
 * PopupCloseNotifier under the "popupCloseNotifier" argument key. The insert button and onOK both
 * lead to onInsert; the cancel button and onCancel both lead to onUndo. Each closing path calls
 * the notifier before detaching the popup.
 */
package com.dranomex.weblogger.web.client.controller.link;

import com.dranomex.weblogger.model.entity.Favorites;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.repository.FavoritesRepository;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkEvents;
import cz.datalite.zk.composer.DLComposer;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Textbox;

/**
 * Popup per l'aggiunta di un nuovo link ai preferiti.
 * 
 */
@Controller
@ZkController(name = "addFavoriteCtl")
public class AddFavoriteController extends DLComposer {

	/**
	 * Logger
	 */
	private static final Logger logger = LoggerFactory
			.getLogger(AddFavoriteController.class);

	/** Chiave della notifica di chiusura popup */
	public static final String POPUP_CLOSE_NOTIFIER = "popupCloseNotifier";

	@Autowired
	private FavoritesRepository favoritesRepository;

	/**
	 * Taken from the creation arguments in doAfterCompose and used by both closing paths.
	 */
	private PopupCloseNotifier popupCloseNotifier;

	@ZkComponent
	private Textbox nameBox;

	@ZkComponent
	private Textbox urlBox;

	/**
	 * Inizializzazione del controller.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		logger.debug("doAfterCompose");
		// Reads the argument map given to Executions.createComponents by the code that opened the
		// popup.
		popupCloseNotifier = (PopupCloseNotifier) execution.getArg().get(
				POPUP_CLOSE_NOTIFIER);
	}

	/**
	 * Inserimento del nuovo link
	 */
	@ZkEvents(events = { @ZkEvent(id = "insertButton"),
			@ZkEvent(event = "onOK") })
	public void onInsert() {
		// On invalid input the field errors are already shown and the popup stays open.
		if (!validate()) {
			return;
		}
		String name = ((Textbox) self.getFellow("nameBox")).getValue();
		// Any existing favorite with this name blocks the insert; an error box is shown and the
		// popup stays open for correction.
		if (!favoritesRepository.findByName(name).isEmpty()) {
			logger.warn("E' presente un preferito con lo stesso nome");
			MessageBoxUtil.showError("addFavorite.errMsg.duplicateName");
			return;
		}
		logger.debug("Inserimento dati nel db");

		// Name and URL are stored as entered, without trimming.
		Favorites doc = new Favorites();
		doc.setName(name);
		doc.setUrl(((Textbox) self.getFellow("urlBox")).getValue());
		favoritesRepository.save(doc);

		// The opener gets onOkPressed only after the save has run, so a refresh it triggers sees
		// the new row.
		popupCloseNotifier.onOkPressed();
		self.detach();
	}

	/**
	 * Annulla richiesta di inserimento nuovo preferito
	 */
	@ZkEvents(events = { @ZkEvent(id = "cancelButton"),
			@ZkEvent(event = "onCancel") })
	public void onUndo(Event event) {
		logger.debug("Annullamento richiesto");
		popupCloseNotifier.onCancelPressed();
		self.detach();
	}

	/**
	 * Validazione dati inseriti dall'utente
	 * 
	 * @return true se i dati sono validi, false altrimenti
	 */
	private boolean validate() {
		logger.debug("Validazione input");
		// Clears the error marks from a previous attempt before checking again.
		Clients.clearWrongValue(new Component[] { nameBox, urlBox });
		boolean valid = true;

		// Both fields are checked without returning early, so both errors can show at once.
		// Whitespace-only input such as "   " counts as blank.
		if (StringUtils.isBlank(urlBox.getValue())) {
			logger.debug("Nessuna link inserito");
			Clients.wrongValue(urlBox,
					Labels.getLabel("config.errMsg.notEmpty"));
			valid = false;
		}
		if (StringUtils.isBlank(nameBox.getValue())) {
			logger.debug("Nessun nome inserito");
			Clients.wrongValue(nameBox,
					Labels.getLabel("config.errMsg.notEmpty"));
			valid = false;
		}

		return valid;
	}
}

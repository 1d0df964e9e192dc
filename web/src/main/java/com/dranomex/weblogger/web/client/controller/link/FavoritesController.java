/*
 * Lists the stored favorites in a grid, sorted by name in ascending order, and lets users add and
 * delete them. The grid is bound to favoritesModel, which populateModel refills from the
 * repository after composition, after each deletion and after the add popup reports OK. A
 * FavoritesRenderer adds a delete button to each row for non-anonymous users. The button's
 * listener reads the id and name attributes, asks for confirmation and deletes only on "onOK".
 * Adding opens addFavoritePopup.zul as a modal window with a notifier that reloads the list.
 */
package com.dranomex.weblogger.web.client.controller.link;

import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.PopupCloseNotifierAdapter;
import com.dranomex.weblogger.web.client.SecurityUtils;
import com.dranomex.weblogger.web.client.repository.FavoritesRepository;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkModel;
import cz.datalite.zk.composer.DLComposer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Button;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.RowRenderer;
import org.zkoss.zul.Window;

/**
 * Controller relativo alla lista dei link preferiti
 * 
 */
@Controller
@ZkController(name = "favoritesCtl")
public class FavoritesController extends DLComposer {

	/**
	 * Logger
	 */
	private static final Logger logger = LoggerFactory
			.getLogger(FavoritesController.class);

	/** Repository degli oggetti Favorites */
	@Autowired
	private FavoritesRepository favoritesRepository;

	/** Model della lista dei link preferiti */
	@ZkModel
	private final ListModelList favoritesModel = new BindingListModelList(
			new LinkedList(), true);

	/**
	 * Dopo la composizione del controller
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// associo il renderer per la visualizzazione dei dati nella grid
		RowRenderer favRenderer = new FavoritesRenderer(
				new EventListener() {

					@Override
					public void onEvent(Event event) throws Exception {
						// Reads the attributes that FavoritesRenderer stored on the clicked delete
						// button.
						final long favoriteId = (Long) ((Button) (event
								.getTarget())).getAttribute("favoriteId");
						final String favoriteName = (String) ((Button) event
								.getTarget()).getAttribute("favoriteName");
						// The favorite's name fills the placeholder of the confirmation message.
						MessageBoxUtil.showWarningQuestion("favorites.deleteConfirm",
										new Object[] { favoriteName },
										new EventListener() {

											@Override
											public void onEvent(Event event)
													throws Exception {
												// Any other answer, such as cancelling or closing
												// the box, leaves the favorite in place.
												if (event.getName().equals(
														"onOK")) {
													removeDocument(favoriteId);
												}
											}

											private void removeDocument(
													long favoriteId) {
												logger.debug(
														"Richiesta l'eliminazione del preferito con id {}",
														favoriteId);
												// Deletes by id, then reloads the whole model so the
												// grid matches the repository.
												favoritesRepository
														.delete(favoriteId);
												populateModel();
											}
										});

					}
				});
		((Grid) self.getFellow("favoritesGrid")).setRowRenderer(favRenderer);

		// se l'utente e' loggato mostro la colonna con i pulsanti di
		// eliminazione
		if (!SecurityUtils.isAnonymous()) {
			// Uses the same isAnonymous check as the renderer, so the column header and the row
			// buttons appear together.
			logger.debug("Utente loggato, visualizzo la colonna per i pulsanti di eliminazione");
			(self.getFellow("deleteColumn")).setVisible(true);
		}

		// The model is filled after the renderer is set, so the first rows render with their
		// delete buttons.
		this.populateModel();
	}

	/**
	 * Aggiunta di un nuovo preferito
	 */
	@ZkEvent(id = "addButton")
	public void addDocument() {
		// The key is the constant from AddFavoriteController, so the popup finds the notifier
		// under the same name.
		Map<String, Object> args = new HashMap<String, Object>();
		// Only onOkPressed is overridden, so the list reloads only after a successful insert.
		PopupCloseNotifier closeNotifier = new PopupCloseNotifierAdapter() {

			@Override
			public void onOkPressed() {
				populateModel();
			}
		};
		args.put(AddFavoriteController.POPUP_CLOSE_NOTIFIER, closeNotifier);
		// Created with no parent and then shown modally.
		Window window = (Window) Executions.createComponents(
				"/addFavoritePopup.zul", null, args);
		try {
			// If the modal fails to open, the error is logged and a generic error box is shown.
			window.doModal();
		} catch (Exception e) {
			logger.error(
					"Errore durante l'apertura della finestra modale di inserimento preferito",
					e);
			MessageBoxUtil.showError("errMsg.genericError");
		}
	}

	/**
	 * Popola il model del controller con i dati letti dalla sorgente
	 */
	private void populateModel() {
		logger.debug("Carico i dati nel model della grid");
		// Clearing and then adding replaces the contents in place. For example, after deleting "b"
		// from [a, b, c], the model becomes [a, c].
		favoritesModel.clear();
		favoritesModel.addAll(favoritesRepository.findAll(new Sort(new Sort.Order(
				Sort.Direction.ASC, "name"))));
	}

}

/*
 * Fills a detail window's grid from a collection passed in the execution argument map under the
 * key notificationList. It closes the window on the close button, on Escape (onCancel) or on Enter
 * (onOK).
 */
package com.dranomex.weblogger.web.client.controller.history;

import com.dranomex.weblogger.web.client.repository.VarAlarmsNotificationsRepository;

import cz.datalite.helpers.ZKHelper;
import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkEvents;
import cz.datalite.zk.composer.DLComposer;

import java.util.Collection;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModelList;

@Controller
@ZkController(name = "notificationsDetailCtl")
public class NotificationsDetailController extends DLComposer {

	private static final Logger logger = LoggerFactory.getLogger(NotificationsDetailController.class);

	/**
	 * Key that callers must put in the argument map when opening this window, and its value must
	 * be a Collection.
	 */
	public static final String NOTIFICATIONS = "notificationList";

	@ZkComponent
	private Grid detailGrid;

	@Autowired
	private VarAlarmsNotificationsRepository notificationsRepository;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		logger.debug("Visualizzazione dettagli notifiche");

		@SuppressWarnings("unchecked")
		Map<String, Object> args = (Map<String, Object>) execution.getArg();
		// A missing key or a value that is not a Collection aborts composition before the grid
		// gets a model. A null value under the key fails in getClass() with a NullPointerException
		// instead of these messages.
		if (!args.containsKey(NOTIFICATIONS)) {
			throw new IllegalArgumentException("Il parametro notificationList è obbligatorio");
		}
		else if (!Collection.class.isAssignableFrom(args.get(NOTIFICATIONS).getClass())) {
			throw new IllegalArgumentException("Il parametro notificationList deve essere di tipo java.util.Collection");
		}

		// The grid's row renderer draws each element of the collection.
		detailGrid.setModel(new ListModelList((Collection<?>) args.get(NOTIFICATIONS)));
	}

	/**
	 * Chiude la finestra di dettaglio
	 */
	@ZkEvents(events = {
			@ZkEvent(id = "closeButton"),
			@ZkEvent(event = "onCancel"),
			@ZkEvent(event = "onOK")
	})
	public void close() {
		ZKHelper.closeDetailWindow(self);
	}
}

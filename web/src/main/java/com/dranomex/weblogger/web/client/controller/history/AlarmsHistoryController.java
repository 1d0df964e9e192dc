/*
 * Shows the history of alarm notifications in one of two paged grids, one listing by event and one
 * in time order. On compose it selects the event grid, loads its first page and attaches one
 * shared paging listener to both pagers. The field currentGrid records which grid is active.
 * loadGridData reads it to pick the retriever and pager, builds a filter from the date boxes and
 * checkboxes, fetches one page, updates the pager total, and sets the grid model from the beans
 * the retriever builds. Changing the view or pressing update reloads from page 0.
 */
package com.dranomex.weblogger.web.client.controller.history;

import com.dranomex.weblogger.model.entity.AllAlarmEvents;
import com.dranomex.weblogger.model.entity.AllAlarms;
import com.dranomex.weblogger.web.client.controller.history.byevent.AlarmsByEventDataRetriever;
import com.dranomex.weblogger.web.client.controller.history.bytime.AlarmsByTimeDataRetriever;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.SelectEvent;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.event.PagingEvent;

/**
 * Controller della pagina di visualizzazione dello storico
 *	delle notifiche di allarme.
 */
@Controller
@ZkController(name = "historyCtl")
public class AlarmsHistoryController extends DLComposer {

	private static final Logger logger = LoggerFactory.getLogger(AlarmsHistoryController.class);

	/**
	 * Supplies pages of AllAlarmEvents and the row beans for eventNotifGrid.
	 */
	@Autowired
	private AlarmsByEventDataRetriever alarmsByEventDataRetriever;

	/**
	 * Supplies pages of AllAlarms for cronoNotifGrid, and is used whenever currentGrid is not
	 * eventNotifGrid.
	 */
	@Autowired
	private AlarmsByTimeDataRetriever alarmsByTimeDataRetriever;

	@ZkComponent private Datebox startDateBox;
	@ZkComponent private Datebox endDateBox;
	@ZkComponent private Combobox viewCombobox;

	/**
	 * Each pager belongs to one grid: loadGridData sets the active page, reads the page size and
	 * writes the total on the pager matching currentGrid.
	 */
	@ZkComponent private Paging eventNotifPaging;
	@ZkComponent private Paging cronoNotifPaging;

	@ZkComponent private Checkbox includeAlarmCbx;
	@ZkComponent private Checkbox includeDeviceAlarmCbx;
	@ZkComponent private Checkbox includeSysAlarmCbx;

	/**
	 * Grid that loadGridData refreshes. Its id picks the branch: eventNotifGrid takes the event
	 * retriever, and any other id takes the time retriever.
	 */
	private Grid currentGrid;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		logger.debug("Caricamento dati in ordine evento");
		// carica la grid di default
		currentGrid = (Grid) self.getFellow("eventNotifGrid");
		loadGridData(0);

		// listener di cambio pagina
		EventListener changePageListener = new EventListener() {

			@Override
			public void onEvent(Event event) {
				PagingEvent pe = (PagingEvent) event;
				// The same listener serves both pagers but always loads for currentGrid, so it
				// relies on the clicked pager belonging to the visible grid.
				loadGridData(pe.getActivePage());
			}
		};

		eventNotifPaging.addEventListener("onPaging", changePageListener);
		cronoNotifPaging.addEventListener("onPaging", changePageListener);
	}

	/**
	 * Estrai i dati della pagina richiesta e popola la grid corrente
	 */
	private void loadGridData(int pageNumber) {
		logger.debug("Caricamento pagina {} della grid {}", pageNumber, currentGrid.getId());
		List<?> data;

		if (currentGrid.getId().equals("eventNotifGrid")) {
			// Setting the active page here keeps the pager in step when the load comes from a view
			// change or an update, both of which pass 0.
			eventNotifPaging.setActivePage(pageNumber);
			Page<AllAlarmEvents> pageData = alarmsByEventDataRetriever.getData(createFilterBean(), pageNumber, eventNotifPaging.getPageSize());
			// The long total is cast to int, and the pager derives its page count from it: 45 rows
			// with page size 20 gives 3 pages.
			eventNotifPaging.setTotalSize((int) pageData.getTotalElements());
			data = alarmsByEventDataRetriever.populateNotifications(pageData.getContent());
		}
		else {
			cronoNotifPaging.setActivePage(pageNumber);
			Page<AllAlarms> pageData = alarmsByTimeDataRetriever.getData(createFilterBean(), pageNumber, cronoNotifPaging.getPageSize());
			cronoNotifPaging.setTotalSize((int) pageData.getTotalElements());
			data = alarmsByTimeDataRetriever.populateNotifications(pageData.getContent());
		}
		// A new model replaces the old one, so the grid shows only the rows of this page.
		currentGrid.setModel(new ListModelList((Collection<?>) data));
	}

	/**
	 * Viene invocato al cambio di selezione nella combobox di visualizzazione
	 */
	@ZkEvent(id = "viewCombobox", event = "onSelect")
	public void onChangeView(SelectEvent event) {
		// The selected item's value names the div to show, and any value other than eventNotifDiv
		// shows the time-ordered div.
		String divToDisplay = (String) viewCombobox.getSelectedItem().getValue();
		Grid dataGrid;

		if (divToDisplay.equals("eventNotifDiv")) {
			self.getFellow("eventNotifDiv").setVisible(true);
			self.getFellow("cronoNotifDiv").setVisible(false);
			dataGrid = (Grid) self.getFellow("eventNotifGrid");
		}
		else {
			self.getFellow("eventNotifDiv").setVisible(false);
			self.getFellow("cronoNotifDiv").setVisible(true);
			dataGrid = (Grid) self.getFellow("cronoNotifGrid");
		}
		currentGrid = dataGrid;
		// Loads the first page of the grid just made visible, using the current filter.
		loadGridData(0);
	}

	/**
	 * Viene scatenato al cambio della data di inizio selezione
	 */
	@ZkEvent(id = "startDateBox", event = "onChange")
	public void onChangeStartDate() {
		// When a start date is set and the end date is empty, the end date defaults to now, so the
		// range closes at the current time.
		if (startDateBox.getValue() != null && endDateBox.getValue() == null) {
			endDateBox.setValue(new java.util.Date());
		}
	}

	/**
	 * Scatenato al click del bottone di cancellazione data di inizio
	 */
	@ZkEvent(id = "deleteStartDate", event = "onClick")
	public void onDeleteStartDate() {
		startDateBox.setValue(null);
	}

	/**
	 * Scatenato al click del bottone di cancellazione data di fine
	 */
	@ZkEvent(id = "deleteEndDate", event = "onClick")
	public void onDeleteEndDate() {
		endDateBox.setValue(null);
	}

	/**
	 * Validazione del range delle date.
	 */
	private void validateDateRange() throws WrongValueException {
		Date startDate = startDateBox.getValue();
		Date endDate = endDateBox.getValue();

		// la data di inizio non può essere successiva alla data di fine
		if (startDate != null && endDate != null) {
			// compareTo greater than 0 means the start is strictly after the end; equal dates
			// pass, and if either date is null the check is skipped.
			if (startDate.compareTo(endDate) > 0) {
				// Attaching the exception to endDateBox makes ZK show the localized message beside
				// the end date.
				throw new WrongValueException(endDateBox, Labels.getLabel("errMsg.invertedDates"));
			}
		}
	}

	/**
	 * Estrai i dati per la grid del filtro impostato
	 */
	@ZkEvent(id = "updateButton", event = "onClick")
	public void onUpdate() {

		// Validation runs first, so an inverted range throws and stops the reload before any
		// query.
		validateDateRange();
		loadGridData(0);
	}

	/**
	 * Crea il bean contenente l'impostazione dei filtri
	 */
	private QueryFilterBean createFilterBean() {
		// Widget values are read again on every load, so paging applies whatever filter is on
		// screen, even if update was not pressed.
		return new QueryFilterBean(
				startDateBox.getValue(),
				endDateBox.getValue(),
				includeAlarmCbx.isChecked(),
				includeDeviceAlarmCbx.isChecked(),
				includeSysAlarmCbx.isChecked());
	}
}

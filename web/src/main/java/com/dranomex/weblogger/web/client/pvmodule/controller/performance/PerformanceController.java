/*
 * Backs the performance page. After composing, it installs the efficiency chart engine and
 * subscribes a listener to an application-wide event queue named "performanceQueue". Each event
 * published there replaces either the chart model or the grid rows, chosen by the event name. The
 * listener instance is kept in a field so that detaching the page unsubscribes exactly the object
 * that was subscribed.
 */
package com.dranomex.weblogger.web.client.pvmodule.controller.performance;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkModel;
import cz.datalite.zk.composer.DLComposer;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.ChartModel;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.api.Chart;

/**
 * Controller per la pagina di visualizzazione dati di prestazioni
 * 
 */
@Controller
@ZkController(name = "performanceCtl")
public class PerformanceController extends DLComposer {

	private static final Logger logger = LoggerFactory.getLogger(PerformanceController.class);

	// grafico
	@ZkComponent
	private Chart efficiencyChart;

	/**
	 * Inizializzazione
	 */
	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		// The parent call has to come first, because efficiencyChart is used on the very next
		// line.
		super.doAfterCompose(comp);

		// imposto engine per creazione grafico
		efficiencyChart.setEngine(new EfficiencyChartEngine());

		// iscrizione alla coda di eventi
		logger.debug("Registrazione observer su coda eventi {}", "performanceQueue");

		// APPLICATION scope shares the queue across all sessions, so one publish reaches every
		// open performance page. The true flag creates the queue if it does not exist yet.
		final EventQueue que = EventQueues.lookup("performanceQueue", EventQueues.APPLICATION, true);
		this.listener = new DataUpdateListener();
		que.subscribe(this.listener);
	}

	/**
	 * Aggiorno la griglia con i dati
	 */
	private void updateGrid(List<PerformanceData> performanceList) {
		logger.debug("Aggiornamento Listbox dati");
		// Clearing before adding replaces the rows instead of appending to them. The model was
		// built in live mode over its LinkedList, so it works on that list directly. A null list
		// would make addAll throw after the grid has already been emptied.
		this.performanceDataModel.clear();
		this.performanceDataModel.addAll(performanceList);
	}

	/**
	 * Aggiornamento grafico da evento (modello già preparato)
	 */
	private void updateCharts(ChartModel data) {
		logger.debug("Aggiornamento grafico rendimenti");
		this.efficiencyChart.setModel(data);
	};

	/**
	 * Receiver eventi dalla coda
	 */
	private final class DataUpdateListener implements EventListener {
		@Override
		public void onEvent(Event evt) {
			logger.debug("Evento {} ricevuto", evt.getName());
			// Any other event name is ignored. The payload must match its name, or the cast throws
			// ClassCastException.
			if (evt.getName().equals("onGraphUpdateEvent")) {
				ChartModel data = (ChartModel) evt.getData();
				updateCharts(data);
			} else if (evt.getName().equals("onListUpdateEvent")) {
				@SuppressWarnings("unchecked")
				List<PerformanceData> performanceList = (List<PerformanceData>) evt.getData();
				updateGrid(performanceList);
			}
		}
	}

	// griglia dati
	@ZkModel
	private final ListModelList performanceDataModel = new BindingListModelList(new LinkedList<>(), true);

	/**
	 * Listener per rimuovere observer se controller 'distrutto'
	 */
	@ZkEvent(event = "onDetach")
	public void onDetach() {
		// rimuovo observer - se iscritto
		final EventQueue que = EventQueues.lookup("performanceQueue", EventQueues.APPLICATION, true);
		// Looking the queue up with create set to true means this never gets null. The check skips
		// unsubscribing when the listener is not registered on the queue.
		if (que.isSubscribed(this.listener)) {
			logger.debug("Rimozione observer");
			que.unsubscribe(this.listener);
		}
	}

	/**
	 * Assigned in doAfterCompose and read again in onDetach, so both methods refer to the same
	 * listener object.
	 */
	private DataUpdateListener listener;

}

/*
 * Lists the home-page virtual variables and lets the user change which variables each one
 * references. onModify records the edited id and opens the selector popup. On OK, the popup's
 * notifier applies the selection to a new XvvarService through HomeVarsDataContext, shows a busy
 * overlay, and echoes onRestartWL. onRestartWL stops WebLogger, persists the service, restarts it,
 * reloads the page and notifies the home queue. editedGlobalId is the state shared between
 * onModify and the notifier, so onModify must run before OK is handled.
 */
package com.dranomex.weblogger.web.client.controller.config;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.PopupCloseNotifierAdapter;
import com.dranomex.weblogger.web.client.controller.config.virtualvars.VariableRow;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.wlintegration.WebLoggerController;
import com.dranomex.weblogger.xml.XMLServiceFactory;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkModel;
import cz.datalite.zk.composer.DLComposer;
import cz.datalite.zk.annotation.ZkEvent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.http.WebManager;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Window;

/**
 * Controller del pannello con l'elenco delle variabili virtuali potenzialmente personalizzabili nella home.
 *
 */
@Controller
@ZkController(name = "homeVarsPanelCtl")
public class HomeVarsPanelController extends DLComposer {
	
	/**
	 * Carries the modified service through the echoed event's data to onRestartWL.
	 */
	private static class RestartWLData {
		private final XvvarService xvvarService;

		public RestartWLData(XvvarService xvvarService) {
			super();
			this.xvvarService = xvvarService;
		}
		
		public XvvarService getXvvarService() {
			return xvvarService;
		}
	}
	
	private static final Logger logger = LoggerFactory.getLogger(HomeVarsPanelController.class);
	
	@Autowired
	private WebLoggerController wlCtl;

	@Autowired
	private ServletContext ctx;

	/**
	 * Written by onModify and read by the popup's OK callback. It holds whichever row was opened
	 * last.
	 */
	private String editedGlobalId;
	
	private final HomeVarsDataContext dataContext = new HomeVarsDataContext();
	
	private final PopupCloseNotifier modifyPopupCloseNotifier = new PopupCloseNotifierAdapter() {
		@Override
		public void onOkPressed(Map<String, Object> parameters) {
			logger.debug("Ricevuto evento di selezione variabili");
			
			@SuppressWarnings("unchecked")
			final Set<String> selectedVariables = (Set<String>) parameters.get("resultSelectedVariables");

			try {
				// The selection is applied to this new instance. Nothing is written until
				// onRestartWL calls applyModifications on it.
				XvvarService modifiableXvvarService = XMLServiceFactory.newXvvarService();

				// The returned modified flag is ignored, so the restart sequence runs even when
				// the selection matches the saved one.
				dataContext.modify(modifiableXvvarService, editedGlobalId, selectedVariables);
				
				Clients.showBusy(Labels.getLabel("weblogger.stopping"));
				
				// Echoing defers the long restart to a follow-up request, so the client can render
				// the busy overlay first.
				Events.echoEvent("onRestartWL", self, new RestartWLData(modifiableXvvarService));

			} catch (Exception e) {
				logger.error("Errore durante il salvataggio della configurazione xvvar", e);
				MessageBoxUtil.showError("config.errMsg.configSaveError");
			}
		}
	};
	
	@ZkModel
	private final ListModelList homePageModel = new BindingListModelList(new LinkedList<Object>(), true);
	
	@ZkModel
	private final ListModelList userModel = new BindingListModelList(new LinkedList<Object>(), true);
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		logger.debug("doAfterCompose");
		
		updateUI();
	}
	
	private void updateModels() {
		logger.debug("Rigenerazione modello dati per la lista delle vvar della home page");
		// Only the fixed home-page id list from the data context feeds this model.
		updateModel(homePageModel, dataContext.getHomePageGlobalIds());
	}

	private void updateModel(ListModelList model, List<String> globalIds) {
		XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
		
		List<VariableRow> rows = new ArrayList<>();
		for (String globalId: globalIds) {
			// Ids the service does not know as virtual are logged and skipped, so the list may
			// show fewer rows than configured ids.
			if (!xvvarService.isVirtualVar(globalId)) {
				logger.error("La variabile {} non è virtuale", globalId);
				continue;
			}
			
			rows.add(new VariableRow(globalId));
		}
		
		// The model is replaced wholesale, which keeps repeated refreshes free of duplicate rows.
		model.clear();
		model.addAll(rows);
	}
	
	public void onModify(VariableRow row) {
		String globalId = row.getXvvarGlobalId();

		editedGlobalId = globalId;
		logger.debug("Apro la pagina di selezione variabili per {}", globalId);
		
		Map<String, Object> args = dataContext.getModifyPopupArgs(row.getXvvarGlobalId(), modifyPopupCloseNotifier);
		// A null parent attaches the popup to the current page. The args map supplies title,
		// filters and the close notifier.
		Window window = (Window) Executions.createComponents("/config/varSelectorPopup.zul", null, args);
		try {
			window.doModal();
		} catch (Exception e) {
			logger.error("Errore durante l'apertura della finestra modale dell'editor variabili virtuali", e);
			MessageBoxUtil.showError("errMsg.genericError");
		}
	}
	
	private void updateUI() {
		updateModels();
	}
	
	@ZkEvent(event = "onRestartWL")
	public void onRestartWL(Event event) {
		logger.debug("Riavvio WebLogger");
		// Stays true only between a successful shutdown and a successful start. The catch block
		// therefore restarts WebLogger only when this method itself stopped it and did not bring
		// it back. If shutdown throws, no restart is attempted.
		boolean restartPending = false;
		try {
			// Spengo il Weblogger
			wlCtl.shutdownWeblogger();
			restartPending = true;
	
			// Applico le modifiche al servizio
			RestartWLData data = (RestartWLData) event.getData();
			dataContext.applyModifications(data.getXvvarService());
			
			// Riavvio il Weblogger
			wlCtl.startWeblogger(true);
			restartPending = false;
			// Reloads the current page, which also replaces the busy overlay shown before the
			// echo.
			Executions.sendRedirect(null);
			
			postUpdateHomeEvent();
			logger.debug("Salvataggio effettuato correttamente");
		} catch (Exception e) {
			if (restartPending) {
				try {
					wlCtl.startWeblogger(true);
				} catch (Exception ex) {
					logger.error("Errore durante il riavvio del WebLogger", ex);
				}
			}
			// Needed only on failure, because the success path reloads the page instead.
			Clients.clearBusy();
			MessageBoxUtil.showError("config.errMsg.configSaveError");
			logger.error("Errore durante il riavvio del WebLogger", e);
		}
	}
	
	private void postUpdateHomeEvent() {
		// Looks up, creating if absent, the application-scoped "homeQueue" and publishes a
		// customisation-updated event for its subscribers.
		EventQueues.lookup("homeQueue", WebManager.getWebApp(ctx), true).publish(new Event("onCustomizationUpdateEvent"));
	}
}

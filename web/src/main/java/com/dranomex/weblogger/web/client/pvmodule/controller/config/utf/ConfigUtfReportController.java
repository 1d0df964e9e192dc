/*
 * Drives the page that lists the virtual variables used for UTF reports, lets the user change
 * their referenced variables or calibrate their energy readings, and stores the automatic-send
 * choice. The list model is rebuilt from the DataContext when the page is composed, after a
 * calibration is saved and after a restart. Changing a variable takes two steps. First, the
 * popup's OK handler stages the changes in a fresh XvvarService and echoes an onRestartWL event.
 * Then onRestartWL stops WebLogger, applies the staged changes, deletes the stored readings if
 * needed and starts WebLogger again. editedGlobalId is the state shared between opening a popup
 * and handling its result.
 */
package com.dranomex.weblogger.web.client.pvmodule.controller.config.utf;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.model.entity.EnergyReadings;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.PopupCloseNotifierAdapter;
import com.dranomex.weblogger.web.client.controller.config.virtualvars.DataContext;
import com.dranomex.weblogger.web.client.controller.config.virtualvars.VariableRow;
import com.dranomex.weblogger.web.client.repository.EnergyReadingsRepository;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.util.filter.TotalizerFilter;
import com.dranomex.weblogger.web.client.wlintegration.WebLoggerController;
import com.dranomex.weblogger.xml.XMLServiceFactory;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkModel;
import cz.datalite.zk.composer.DLComposer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Button;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Window;

/**
 * Controller for the UTF Reports configuration page.
 * 
 *  
 */
@Controller
@ZkController(name="configUtfReportCtl")
public class ConfigUtfReportController extends DLComposer {
	
	/**
	 * Carries what onRestartWL needs across the echoed event: the service holding the staged
	 * changes, the id of the edited variable, and whether its stored readings must be deleted.
	 */
	private static class RestartWLData {
		private final XvvarService modifiableXvvarService;
		private final String editedGlobalId;
		private final boolean deleteEnergyReadings;

		public RestartWLData(XvvarService modifiableXvvarService, String editedGlobalId, boolean deleteEnergyReadings) {
			this.modifiableXvvarService = modifiableXvvarService;
			this.editedGlobalId = editedGlobalId;
			this.deleteEnergyReadings = deleteEnergyReadings;
		}
		
		public XvvarService getModifiableXvvarService() {
			return modifiableXvvarService;
		}

		public String getEditedGlobalId() {
			return editedGlobalId;
		}
		
		public boolean isDeleteEnergyReadings() {
			return deleteEnergyReadings;
		}
		
	}
	
	private static final Logger logger = LoggerFactory.getLogger(ConfigUtfReportController.class);
	
	/**
	 * Rows shown in the report list; updateModel replaces its whole content on every refresh.
	 */
	@ZkModel
	private final ListModelList reportModel = new BindingListModelList(new LinkedList(), true);
	
	/**
	 * Builds the popup arguments, stages and checks modifications, applies them and supplies the
	 * report ids; updateModels refreshes it before each rebuild of the list.
	 */
	private final DataContext dataContext = new DataContext();
	
	@Autowired
	private WebLoggerController wlCtl;
	
	@Autowired
	private EnergyReadingsRepository energyReadingsRepository;
	
	/**
	 * User properties where the automatic-send flag is read and written under the key
	 * utfReportSend.
	 */
	@Autowired
	@Qualifier("wlWebclientUserProperties")
	private PropertiesConfiguration wlClientPropConfig;
	
	/**
	 * Id of the variable whose popup was opened last; the modify notifier reads it when OK is
	 * pressed, so it must be set before the popup opens.
	 */
	private String editedGlobalId;
	
	@ZkComponent
	private Radio noSendRadio;
	
	@ZkComponent
	private Radio monthlySendRadio;

	@ZkComponent
	private Radiogroup notifGroup;
	
	private final PopupCloseNotifier modifyPopupCloseNotifier = new PopupCloseNotifierAdapter() {
		@Override
		public void onOkPressed(Map<String, Object> parameters) {
			logger.debug("Ricevuto evento di selezione variabili");
			Set<String> selectedVariables = (Set<String>) parameters.get("resultSelectedVariables");
			String name = (String) parameters.get("resultVarName");
			
			try {
				// Changes are staged in a new service instance, so the running configuration stays
				// untouched until onRestartWL applies them after shutdown.
				XvvarService modifiableXvvarService = XMLServiceFactory.newXvvarService();
				boolean modified = dataContext.modify(modifiableXvvarService, editedGlobalId, selectedVariables, name, null);
				if (modified) {
					// The decision to drop stored readings is taken here from the new selection
					// and travels with the event data to onRestartWL.
					boolean deleteEnergyReadings = dataContext.checkModifications(editedGlobalId, selectedVariables);
					Clients.showBusy(Labels.getLabel("weblogger.stopping"));
					// echoEvent makes the restart run in a later request, so the busy message
					// reaches the browser before the long shutdown starts.
					Events.echoEvent("onRestartWL", self, new RestartWLData(modifiableXvvarService, editedGlobalId, deleteEnergyReadings));
				}
			} catch (Exception e) {
				logger.error("Errore durante il salvataggio della configurazione xvvar");
				MessageBoxUtil.showError("config.errMsg.configSaveError");
			}
		}
	};
	
	/**
	 * Handles OK from the calibration popup by saving the returned reading and refreshing the
	 * list, so the row icons show the new calibration state.
	 */
	private final PopupCloseNotifier calibratePopupCloseNotifier = new PopupCloseNotifierAdapter() {
		@Override
		public void onOkPressed(Map<String, Object> parameters) {
			logger.debug("Ricevuto evento di calibrazione variabile, salvataggio dei nuovi valori");
			EnergyReadings reading = (EnergyReadings) parameters.get("reading");
			energyReadingsRepository.save(reading);
			MessageBoxUtil.showInfo("config.utfReport.saveOK");
			
			// aggiorna i modelli visualizzati
			update();
		}
	};
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		update();
		
		// A missing property counts as false; exactly one of the two radios ends up checked to
		// match the flag.
		boolean autoSend = wlClientPropConfig.getBoolean("utfReportSend", false);
		noSendRadio.setChecked(! autoSend);
		monthlySendRadio.setChecked(autoSend);
	}

	@ZkEvent(id = "bttApplyAutomaticSend")
	public void saveAutomaticSend() {
		logger.debug("Salvataggio impostazioni invio automatico");
		// Stores the value of whichever radio is selected; the apply button is then disabled.
		wlClientPropConfig.setProperty("utfReportSend", notifGroup.getSelectedItem().getValue());
		
		Button btt = (Button) self.getFellow("bttApplyAutomaticSend");
		btt.setDisabled(true);
	}
	
	/**
	 * When readings already exist for the variable, the user must confirm first, because a change
	 * can lead onRestartWL to delete them; only onOK opens the popup, and any other answer does
	 * nothing.
	 */
	public void onModify(final VariableRow row) {
		logger.debug("Apro la pagina di selezione variabili per {}", row.getXvvarGlobalId());
		
		if (energyReadingsRepository.exists(row.getXvvarGlobalId())) {
			MessageBoxUtil.showQuestion("utfReport.warn.clearCalibration", new EventListener() {
				@Override
				public void onEvent(Event event) throws Exception {
					if (event.getName().equals("onOK")) {
						openModifyPopup(row);
					}
				}
			});
		} else {
			openModifyPopup(row);
		}
		
	}
	
	private void openModifyPopup(VariableRow row) {
		editedGlobalId = row.getXvvarGlobalId();
		logger.debug("Apro la pagina di selezione variabili per {}", editedGlobalId);
		Map<String, Object> args = dataContext.getModifyPopupArgs(row, modifyPopupCloseNotifier);
		// filtri aggiuntivi, solo contatori (~ non utente)
		((List) args.get("filters")).add(new TotalizerFilter());
		
		// The popup receives args and reports back through modifyPopupCloseNotifier; if doModal
		// fails, the error is logged and a generic error is shown.
		Window window = (Window) Executions.createComponents("/config/varSelectorPopup.zul", null, args);
		try {
			window.doModal();
		} catch (Exception e) {
			logger.error("Errore durante l'apertura della finestra modale dell'editor variabili virtuali", e);
			MessageBoxUtil.showError("errMsg.genericError");
		}
	}

	/**
	 * Opens the calibration popup; its result comes back through calibratePopupCloseNotifier,
	 * which saves the reading to the repository.
	 */
	public void onCalibrate(final VariableRow row) {
		String globalId = row.getXvvarGlobalId();
		editedGlobalId = globalId;
		logger.debug("Apro la pagina di calibrazione variabile per {}", globalId);
		Map<String, Object> args = dataContext.getCalibrationPopupArgs(row, calibratePopupCloseNotifier);
		
		Window window = (Window) Executions.createComponents("/config/utf/UTFAlignment.zul", null, args);
		try {
			window.doModal();
		} catch (Exception e) {
			logger.error("Errore durante l'apertura della finestra modale della calibrazione variabili virtuali fiscali", e);
			MessageBoxUtil.showError("errMsg.genericError");
		}	
	}
	
	/**
	 * Single refresh entry used after compose, after a calibration is saved and after a restart.
	 */
	private void update() {
		updateModels();
	}

	/**
	 * Aggiorna i modelli.
	 */
	private void updateModels() {
		// The data context is refreshed first so getReportGlobalIds returns current ids.
		dataContext.update();
		logger.debug("Rigenerazione modello dati per la lista delle vvar dei reports UTF");
		updateModel(reportModel, dataContext.getReportGlobalIds());
	}
	
	/**
	 * Builds one UTFVariableRow for each id that the registry's XvvarService reports as virtual,
	 * and logs and skips the others. For example, ids a and b with b not virtual give a single row
	 * for a. Clearing before refilling removes rows whose ids are gone.
	 */
	private void updateModel(ListModelList model, List<String> globalIds) {
		XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
		
		// Ottieni la lista delle vars
		List<VariableRow> rows = new ArrayList<VariableRow>();
		for (String globalId : globalIds) {
			if (!xvvarService.isVirtualVar(globalId)) {
				logger.error("La variabile {} non è virtuale", globalId);
				continue;
			}
			rows.add(new UTFVariableRow(globalId, energyReadingsRepository));
		}
		
		model.clear();
		model.addAll(rows);
	}

	/**
	 * Riavvia Weblogger in seguito alle modifiche di variabili virtuali.
	 */
	@ZkEvent(event = "onRestartWL")
	public void onRestartWL(final Event event) {
		logger.debug("Riavvio WebLogger");
		// Tracks whether WebLogger is down and must be started again if a later step throws.
		boolean stopped = false;
		
		try {
			wlCtl.shutdownWeblogger();
			stopped = true;

			// applica modifiche sulla config
			RestartWLData data = (RestartWLData) event.getData();
			// Staged changes are applied only while WebLogger is stopped.
			dataContext.applyModifications(data.getModifiableXvvarService());
			
			// Cancella le letture se serve
			if (data.isDeleteEnergyReadings() && energyReadingsRepository.exists(data.getEditedGlobalId())) {
				// Readings are deleted only when the flag is set and readings exist for the edited
				// id.
				energyReadingsRepository.delete(data.getEditedGlobalId());
			}

			// Riavvia il WL
			wlCtl.startWeblogger(true);
			// Reset right after the restart, so a failure in clearBusy or update does not trigger
			// a second start.
			stopped = false;
			Clients.clearBusy();
			
			update();

			logger.debug("Salvataggio effettuato correttamente");
		} catch (Exception e) {
			// When the failure came after shutdown, WebLogger is started again and the remaining
			// steps are skipped; if that start fails, the error is only logged. In every failure
			// case the busy message is cleared and an error is shown.
			if (stopped) {
				try {
					wlCtl.startWeblogger(true);
				} catch (Exception ex) {
					logger.error("Errore durante il riavvio del WebLogger", ex);
				}
			}
			Clients.clearBusy();
			MessageBoxUtil.showError("config.errMsg.configSaveError");
			logger.error("Errore durante il riavvio del WebLogger", e);
		}
	}
	
	/**
	 * Ritorna {@code true} se la licenza include l'energy pack.
	 */
	@ZkModel
	public boolean energyPackLicensed() {
        // Any exception from the registry lookup or the license check counts as not licensed.
        try {
            return WebLoggerRegistry.<LicenseInfo>get(LicenseInfo.class).isEnergyPack();
        } catch(Exception e) {
        	return false;
        }
	}
	
}

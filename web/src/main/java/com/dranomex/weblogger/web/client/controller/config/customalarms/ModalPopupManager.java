package com.dranomex.weblogger.web.client.controller.config.customalarms;

import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.PopupCloseNotifierAdapter;
import com.dranomex.weblogger.web.client.controller.config.customalarms.model.CustomAlarmModel;
import com.dranomex.weblogger.web.client.controller.config.customalarms.model.InterlockModel;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.ListModelSet;
import org.zkoss.zul.Window;

/**
 * Interfaccia utente relativa alla definizione logica di un allarme personalizzato
 * 
 * 
 */
public class ModalPopupManager {

	/**
	 * Each popup below is opened the same way: a failure in doModal is logged and reported with
	 * the generic error message, and is never rethrown to the caller.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ModalPopupManager.class);
	
	
	/**
	 * Apertura del popup modale di modifica di un allarme personalizzato
	 * 
	 * @param customAlarmsModel
	 * @param modelToEdit
	 * @param newAlarm
	 * @param popupCloseNotifier
	 */
	@SuppressWarnings("unchecked")
	public static void openEditPopup(final List<CustomAlarmModel> customAlarmsModel,
			final CustomAlarmModel modelToEdit, 
			final boolean newAlarm,
			final PopupCloseNotifier popupCloseNotifier) {
		
		// creazione del modello degli interlock possibili
		final List<InterlockModel> interlockModel = new ArrayList<InterlockModel>();
		// dalla lista degli allarmi custom, rimuovo l'allarme stesso in esame
		for (Object obj : customAlarmsModel) {
			// Only CustomAlarmModel elements are expected here; any other element type fails this
			// cast.
			CustomAlarmModel m = (CustomAlarmModel) obj;
			// The edited alarm is left out so that it cannot be offered as an interlock of itself.
			if(m.getAlarmId() == modelToEdit.getAlarmId()){
				continue;
			}
			InterlockModel interlock = InterlockModel.create(m);
			// Interlocks already assigned to the edited alarm start checked, so the popup opens
			// with the current selection.
			if(modelToEdit.getInterlockIds().contains(m.getAlarmId())) {
				interlock.setChecked(true);
			}
			interlockModel.add(interlock);
		}

		// These keys are what the page reads its arguments by, so a key renamed here must also be
		// renamed in editCustomAlarm.zul.
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("isNewAlarm", newAlarm);
		args.put("editedAlarmModel", modelToEdit);
		args.put("selectableInterlocksModel", interlockModel);
		args.put("popupCloseNotifier", popupCloseNotifier);

		Window window = (Window) Executions.createComponents("/config/customization/editCustomAlarm.zul", null, args);
		try {
			// apertura modale
			window.doModal();
		} catch (Exception e) {
			logger.error("Errore durante l'apertura della finestra modale di modifica allarme", e);
			MessageBoxUtil.showError("errMsg.genericError");
		}
	}

	/**
	 * Apertura del popup modale di selezione del globalId di una variabile da allarmare
	 * 
	 * @param model 
	 * @param popupCloseNotifier 
	 */
	public static void openVariableSelector(final CustomAlarmModel model, PopupCloseNotifier popupCloseNotifier) {
		logger.debug("Apertura popup di selezione variabili da allarmare per l'allarme {}", model.getAlarmId());
		
		final Map<String, Object> args = new HashMap<String, Object>();
		// A null, empty or whitespace-only name falls back to the generic title and description
		// labels.
		final boolean noName = StringUtils.isBlank(model.getName());
		final String title = noName ? Labels.getLabel("config.customAlarms.popup.titleNoName") : model.getName();
		args.put("title", title);
		
		final String desc = noName ? Labels.getLabel("config.customAlarms.popup.descNoName") :
										Labels.getLabel("config.customAlarms.popup.desc", new Object[]{model.getName()});
		args.put("description", desc);
		// The selector is limited to a single variable per call.
		args.put("maxSelectionCount", 1);
		args.put("popupCloseNotifier", popupCloseNotifier);
		
		Window window = (Window)Executions.createComponents("/config/varSelectorPopup.zul",
				null, 
				args);
		try {
			// apertura modale
			window.doModal();
		} catch (Exception e) {
			logger.error("Errore durante l'apertura della finestra modale di selezione variabili", e);
			MessageBoxUtil.showError("errMsg.genericError");
		}
	}

	/**
	 * Apertura del popup modale di selezione degli interlock (allarmi personalizzati interni) per l'allarme in esame
	 * Alla conferma, il modello degli interlock selezionati viene svuotato e riempito con gli id scelti nel popup
	 * 
	 * @param selectableInterlocksModel il modello contenente i possibili interlock assegnabili
	 * @param interlockListBoxModel il modello con i soli allarmi interlock selezionati
	 */
	public static void openInterlockSelector(
			List<InterlockModel> selectableInterlocksModel,
			final ListModelSet interlockListBoxModel) {
		
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("interlockModel", selectableInterlocksModel);
		// This callback runs only on confirmation; cancelling leaves the list box model untouched.
		args.put("popupCloseNotifier", new PopupCloseNotifierAdapter() {

			@SuppressWarnings("unchecked")
			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				// The popup is expected to return the chosen alarm ids as a Set of Integer under
				// this key.
				Set<Integer> selectedInterlocks = (Set<Integer>)returnParams.get("selectedInterlockIds");
				logger.debug("Interlock selezionati dal popup: {}", selectedInterlocks);
				// Clearing before adding replaces the selection, so interlocks unchecked in the
				// popup disappear from the list box.
				interlockListBoxModel.clear();
				interlockListBoxModel.addAll(selectedInterlocks);
			}
		});

		Window window = (Window) Executions.createComponents("/config/customization/interlockSelectorPopup.zul", null, args);
		try {
			// apertura modale
			window.doModal();
		} catch (Exception e) {
			logger.error("Errore durante l'apertura della finestra modale di selezione interlock", e);
			MessageBoxUtil.showError("errMsg.genericError");
		}
	}
}

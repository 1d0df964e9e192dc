/*
 * Drives the automatic reports configuration page: it loads rows from ReportModelAdapter into a ZK
 * list model, flags the button bar dirty on any change to that model, and reverts or saves through
 * the same adapter. New rows and edits to a row's variables and name go through a modal variable
 * selector popup, whose close notifier writes the result back into the model. Save checks every
 * row first and stops at the first missing type, missing frequency or repeated name.
 */
package com.dranomex.weblogger.web.client.controller.config.automaticReports;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.web.client.PopupCloseNotifierAdapter;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.util.filter.ReturnDataTypeFilter;
import com.dranomex.weblogger.web.client.util.filter.TotalizerFilter;
import com.dranomex.weblogger.web.client.util.filter.VariableFilter;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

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

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.ListDataEvent;
import org.zkoss.zul.event.ListDataListener;

/**
 * Controller della pagina di configurazione dei report automatici
 */
@Controller
@ZkController(name = "autoReportsCtl")
public class AutoReportsController extends DLComposer {
	private static final Logger logger = LoggerFactory
			.getLogger(AutoReportsController.class);
	@Autowired
	private ReportModelAdapter modelAdapter; // Adapter
	@ZkComponent
	private ButtonBar buttonBar; // Barra di bottoni di salvataggio
	/**
	 * Grid rows; every add, remove or clear on this model fires the listener set in
	 * doAfterCompose.
	 */
	@ZkModel
	private final ListModelList autoReportsModel = new BindingListModelList(
			new LinkedList<AutoReportModel>(), true); // Model della grid

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Recupera i dati tramite l'adapter
		autoReportsModel.addAll(modelAdapter.createGridModel());
		autoReportsModel.addListDataListener(new ListDataListener() {

			@Override
			public void onChange(ListDataEvent event) {
				// Any change, including onDelete and the popup callbacks, flags the bar as having
				// unsaved changes.
				buttonBar.setDirty(true);
			}
		});
	}

	/**
	 * Removing the row fires the listener, so a deletion is only stored on the next save.
	 */
	public void onDelete(final AutoReportModel row) {
		autoReportsModel.remove(row);
	}

	@ZkEvent(id = "buttonBar", event = "onUndo")
	public void onUndo(final Event event) throws Exception {
		logger.debug("Annullamento richiesto");
		// Re inizializza la grid con i valori salvati
		autoReportsModel.clear();
		autoReportsModel.addAll(modelAdapter.createGridModel());
		buttonBar.setDirty(false);
	}

	@ZkEvent(id = "buttonBar", event = "onSave")
	public void onSave(final Event event) throws Exception {
		logger.debug("Salvataggio richiesto");
		Set<String> reportNames = Sets.newHashSet();
		// Rows are checked in grid order and the first failing rule shows its message and returns
		// without saving.
		for(Object singleReport : autoReportsModel.getInnerList()) {
			AutoReportModel singleReportCast = (AutoReportModel) singleReport;
			if(singleReportCast.getReportType() == null) {
				MessageBoxUtil.showError("config.autoReports.errMsg.noReportTypeSelected");
				// Indica un errore
				return;
			}
			if(StringUtils.isBlank(singleReportCast.getFrequency())) {
				MessageBoxUtil.showError("config.autoReports.errMsg.noReportFrequencySelected");
				// Indica un errore
				return;
			}
			// Set.add returns false for a name already seen, so two rows named alike, or two rows
			// with no name, stop the save.
			if(!reportNames.add(singleReportCast.getName())) {
				MessageBoxUtil.showError("config.autoReports.errMsg.duplicateName");
				// Indica un errore
				return;
			}
		}
		// If the adapter throws, the next line is skipped and the bar stays dirty.
		modelAdapter.saveGridModel(autoReportsModel); // Salva
		buttonBar.setDirty(false);
	}
	
	public void onModify(final AutoReportModel row) {
		Map<String, Object> args = Maps.newHashMap();
		args.put("title",
				Labels.getLabel("config.autoReports.selectVariable.title"));
		args.put("description", Labels.getLabel(
				"config.autoReports.selectVariable.descModify", new Object[] {
						row.getName() }));
		// The popup is asked for one to four variables, with TotalizerFilter and a numeric
		// ReturnDataTypeFilter applied; the row's current ids and name are passed to prefill it.
		args.put("maxSelectionCount", 4);
		args.put("minSelectionCount", 1);
		List<VariableFilter> filters = new ArrayList<VariableFilter>();
		filters.add(new TotalizerFilter());
		filters.add(new ReturnDataTypeFilter(ReturnDataType.NUMERIC));
		args.put("filters", filters);
		args.put("autoFilter", true);
		args.put("varNameEditorVisible", true);
		args.put("selectedVariables", row.getGlobalIds());
		args.put("varDescription", row.getName());
		args.put("popupCloseNotifier", new PopupCloseNotifierAdapter() {

			@SuppressWarnings("unchecked")
			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				Set<String> selectedVariables = (Set<String>) returnParams
						.get("resultSelectedVariables");
				String name = (String) returnParams.get("resultVarName");
				logger.debug("Variabili selezionate dal popup: {}",
						org.springframework.util.StringUtils
								.collectionToCommaDelimitedString(selectedVariables));
				// Aggiorna il model
				int index = autoReportsModel.indexOf(row);
				autoReportsModel.remove(row);
				row.setName(name);
				row.setGlobalIds(selectedVariables);
				autoReportsModel.add(index, row);
			}
		});
		final Window window = (Window) Executions.createComponents(
				"/config/varSelectorPopup.zul", null, args);
		try {
			// The notifier only runs when the popup confirms; an error opening it is logged and
			// shown as a generic message instead of propagating.
			window.doModal();
		} catch (Exception e) {
			logger.error(
					"Errore durante l'apertura della finestra modale di selezione variabili",
					e);
			MessageBoxUtil.showError("errMsg.genericError");
		}
	}

	@ZkEvent(id = "addAutoReportButton")
	public void addAutoReportButton() {
		Map<String, Object> args = Maps.newHashMap();
		args.put("title",
				Labels.getLabel("config.autoReports.selectVariable.title"));
		args.put("description", Labels
				.getLabel("config.autoReports.selectVariable.descNew"));
		args.put("maxSelectionCount", 4);
		args.put("minSelectionCount", 1);
		List<VariableFilter> filters = new ArrayList<VariableFilter>();
		filters.add(new TotalizerFilter());
		filters.add(new ReturnDataTypeFilter(ReturnDataType.NUMERIC));
		args.put("filters", filters);
		args.put("autoFilter", true);
		args.put("varNameEditorVisible", true);
		args.put("popupCloseNotifier", new PopupCloseNotifierAdapter() {

			@SuppressWarnings("unchecked")
			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				Set<String> selectedVariables = (Set<String>) returnParams
						.get("resultSelectedVariables");
				String name = (String) returnParams.get("resultVarName");
				logger.debug("Variabili selezionate dal popup: {}",
						org.springframework.util.StringUtils
								.collectionToCommaDelimitedString(selectedVariables));
				// Aggiorna il model
				AutoReportModel model = new AutoReportModel(selectedVariables);
				model.setName(name);
				autoReportsModel.add(model);
			}
		});
		final Window window = (Window) Executions.createComponents(
				"/config/varSelectorPopup.zul", null, args);
		try {
			window.doModal();
		} catch (Exception e) {
			logger.error(
					"Errore durante l'apertura della finestra modale di selezione variabili",
					e);
			MessageBoxUtil.showError("errMsg.genericError");
		}
	}
	
	/**
	 * Exposed to the page as a model value; any exception while reading the license, a missing
	 * registry entry included, counts as not licensed.
	 */
	@ZkModel
	public boolean energyPackLicensed() {
		try {
			return ((LicenseInfo)WebLoggerRegistry.get(LicenseInfo.class)).isEnergyPack();
		} catch (Exception e) {
			return false;
		}
	}
}

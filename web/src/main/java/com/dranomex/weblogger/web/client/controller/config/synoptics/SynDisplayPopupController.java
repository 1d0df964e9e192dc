/*
 * Drives the popup that edits one Panel of a synoptic and its Display. doAfterCompose takes the
 * caller's Panel and notifier from the execution arguments, fills the PanelPropertiesModel from
 * the Panel and preselects the colour combos, showing only the rows that fit the display type. The
 * colour combos and the variable chooser write only into the model. The Panel changes only in
 * onSave, which validates the model and then copies titles, background colour and a newly built
 * Display onto it. The save, cancel and delete handlers each call the caller's notifier and then
 * detach the window.
 */
package com.dranomex.weblogger.web.client.controller.config.synoptics;

import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.PopupCloseNotifierAdapter;
import com.dranomex.weblogger.web.client.controller.config.synoptics.model.PanelPropertiesModel;
import com.dranomex.weblogger.web.client.schema.iasynoptic.ButtonConfig;
import com.dranomex.weblogger.web.client.schema.iasynoptic.Display;
import com.dranomex.weblogger.web.client.schema.iasynoptic.DisplayType;
import com.dranomex.weblogger.web.client.schema.iasynoptic.LampConfig;
import com.dranomex.weblogger.web.client.schema.iasynoptic.Panel;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.util.filter.ReturnDataTypeFilter;
import com.dranomex.weblogger.web.client.util.filter.VariableFilter;
import com.dranomex.weblogger.web.client.util.filter.WritableFilter;
import com.google.common.collect.Lists;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkEvents;
import cz.datalite.zk.annotation.ZkModel;
import cz.datalite.zk.composer.DLComposer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SelectEvent;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Button;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Controller della finestra di dettaglio o nuovo Display.
 * 
 */
@Controller
@ZkController(name = "synDisplayPopupCtl")
public class SynDisplayPopupController extends DLComposer {

	/**
	 * Chiave di Map nei parametri di argomento passato tramite
	 * {@link Executions#createComponents(String, org.zkoss.zk.ui.Component, java.util.Map)}
	 * , contenente il {@link PopupCloseNotifier} utilizzato per notificare al
	 * componente chiamante se e' stato premuto Ok oppure Cancel oppure il
	 * comando di Delete
	 */
	public final static String POPUP_CLOSE_NOTIFIER = "popupCloseNotifier";
	/**
	 * Chiave di Map nei parametri di argomento passato tramite
	 * {@link Executions#createComponents(String, org.zkoss.zk.ui.Component, java.util.Map)}
	 * , contenente il Panel sorgente che questa finestra dovra' modificare.
	 */
	public final static String SOURCE_PANEL = "sourcePanel";

	private final static Logger logger = LoggerFactory
			.getLogger(SynDisplayPopupController.class);
	/**
	 * Caller's callback, read from the POPUP_CLOSE_NOTIFIER argument; it stays null if the caller
	 * passed none.
	 */
	private PopupCloseNotifier popupCloseNotifier;

	/**
	 * Working copy bound to the form. The Panel is untouched until onSave, so cancelling or
	 * deleting leaves its values as they were.
	 */
	@ZkModel
	private final PanelPropertiesModel viewModel = new PanelPropertiesModel();

	@ZkComponent
	private Combobox lampFalseColorCombo;
	@ZkComponent
	private Combobox lampTrueColorCombo;
	@ZkComponent
	private Combobox buttonFalseColorCombo;
	@ZkComponent
	private Combobox buttonTrueColorCombo;
	@ZkComponent
	private Combobox bgColorCombo;
	@ZkComponent
	private Textbox title1Textbox;
	@ZkComponent
	private Textbox title2Textbox;
	@ZkComponent
	private Textbox variableNameTextbox;
	@ZkComponent
	private Button saveButton;
	@ZkComponent
	private Button chooseVarButton;
	@ZkComponent
	private Button deleteButton;
	@ZkComponent
	private Grid synPropertiesGrid;
	@ZkComponent
	private Row lampTrueColorRow;
	@ZkComponent
	private Row lampFalseColorRow;
	@ZkComponent
	private Row buttonTrueColorRow;
	@ZkComponent
	private Row buttonFalseColorRow;

	/**
	 * The very object found under SOURCE_PANEL; onSave mutates it in place, so the caller sees the
	 * changes through its own reference.
	 */
	private Panel sourcePanel;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		Map args = execution.getArg();

		popupCloseNotifier = (PopupCloseNotifier) args
				.get(POPUP_CLOSE_NOTIFIER);

		// Both checks throw before any field is used, so a missing or wrongly typed Panel aborts
		// the composition of the popup.
		if (!args.containsKey(SOURCE_PANEL)) {
			throw new Exception("Nessun Panel passato come parametro");
		}

		if (!(args.get(SOURCE_PANEL) instanceof Panel)) {
			throw new Exception("Il model deve essere di tipo "
					+ Panel.class.getName());
		}

		sourcePanel = (Panel) args.get(SOURCE_PANEL);

		// Must run before the combo defaults below, since each reads the model. When a stored
		// value is blank the combo shows a fallback, but only the combo is set: the model keeps
		// the blank until the user picks an item and the matching onChange handler stores it.
		viewModel.populate(sourcePanel);
		logger.debug("Ricevuto evento modifica Panel {}x{}",
				sourcePanel.getRowNum(), sourcePanel.getColNum());

		// Setto la Combobox dell'impostazione di colore dello sfondo
		setSelectedComboItem(
				bgColorCombo,
				StringUtils.isBlank(viewModel.getBgColor()) ? "#FFFFFF"
						: viewModel.getBgColor());

		// In base al tipo di display, setto la corretta Combobox di colore
		// selezionato
		DisplayType displayType = sourcePanel.getDisplay().getType();
		// Only LAMP and BUTTON have colour rows. Any other type leaves both pairs of rows as they
		// are.
		if (displayType.equals(DisplayType.LAMP)) {
			lampTrueColorRow.setVisible(true);
			lampFalseColorRow.setVisible(true);
			// With no stored image, the false state falls back to the green circle and the true
			// state to the red one; the same pattern is used for buttons below.
			setSelectedComboItem(
					lampFalseColorCombo,
					StringUtils.isBlank(viewModel.getLampFalseImage()) ? "/images/colors/circle_green_24.png"
							: viewModel.getLampFalseImage());
			setSelectedComboItem(
					lampTrueColorCombo,
					StringUtils.isBlank(viewModel.getLampTrueImage()) ? "/images/colors/circle_red_24.png"
							: viewModel.getLampTrueImage());
		} else if (displayType.equals(DisplayType.BUTTON)) {
			buttonTrueColorRow.setVisible(true);
			buttonFalseColorRow.setVisible(true);
			setSelectedComboItem(
					buttonFalseColorCombo,
					StringUtils.isBlank(viewModel.getButtonFalseImage()) ? "/images/buttons/button_green_off_24.png"
							: viewModel.getButtonFalseImage());
			setSelectedComboItem(
					buttonTrueColorCombo,
					StringUtils.isBlank(viewModel.getButtonTrueImage()) ? "/images/buttons/button_red_on_24.png"
							: viewModel.getButtonTrueImage());
		}

		// Se sto creando un nuovo Display, nascondo il bottone Delete
		if (StringUtils.isBlank(viewModel.getTitle1())) {
			// A blank first title is taken to mean a new Display, which has nothing to delete.
			// validate requires the first title before saving, so a saved Display always reopens
			// with Delete shown.
			deleteButton.setVisible(false);
		}
	}

	/**
	 * Selects the first item whose value equals the given string. If no item matches, the current
	 * selection is left unchanged.
	 */
	private void setSelectedComboItem(final Combobox combo, final String value) {
		for (Object obj : combo.getItems()) {
			Comboitem item = (Comboitem) obj;
			if (item.getValue().equals(value)) {
				combo.setSelectedItem(item);
				break;
			}
		}
	}

	/**
	 * Opens the variable selector as a modal window. It passes the current globalId as the
	 * preselection, filters chosen by display type and a limit of one choice. Its OK callback
	 * writes the chosen id back into the model.
	 */
	public void openVarChooserPopup() {
		logger.debug("Apertura popup di selezione variabile");

		Map<String, Object> args = new HashMap<String, Object>();
		args.put("title", Labels
				.getLabel("config.synoptics.chooseGlobalIdButton.tooltip"));

		if (!StringUtils.isBlank(viewModel.getGlobalId())) {
			args.put("selectedVariables",
					Lists.newArrayList(viewModel.getGlobalId()));
		}

		List<VariableFilter> filters = Lists.newArrayList();
		// The cases fall through on purpose in effect: BUTTON adds a writable filter and then the
		// boolean filter of LAMP, and INPUT adds a writable filter and then the numeric filter of
		// NUMBER. So BUTTON gets two filters and LAMP one; any other type gets an empty list.
		switch (viewModel.getDisplayType()) {
		case BUTTON:
			filters.add(new WritableFilter());
		case LAMP:
			filters.add(new ReturnDataTypeFilter(ReturnDataType.BOOLEAN));
			break;
		case INPUT:
			filters.add(new WritableFilter());
		case NUMBER:
			filters.add(new ReturnDataTypeFilter(ReturnDataType.NUMERIC));
			break;
		}

		args.put("filters", filters);

		// The selector still returns a set, and the callback reads only its first element.
		args.put("maxSelectionCount", 1);

		args.put(POPUP_CLOSE_NOTIFIER, new PopupCloseNotifierAdapter() {

			@SuppressWarnings("unchecked")
			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				Set<String> selectedVars = (Set<String>) returnParams
						.get("resultSelectedVariables");

				String selectedGlobalId = null;
				// An empty set leaves selectedGlobalId null, which clears the variable in the
				// model. validate then blocks saving until a variable is chosen again.
				if (!selectedVars.isEmpty()) {
					selectedGlobalId = selectedVars.iterator().next();
				}
				logger.debug("Variabile selezionata dal popup: {}",
						selectedGlobalId);

				viewModel.setGlobalId(selectedGlobalId);
				// The name is read back from the model after the id is set, so the textbox
				// reflects the new choice.
				variableNameTextbox.setValue(viewModel.getVariableName());

				saveButton.setDisabled(false);
			}
		});
		// The window is created with no parent and run modal. If opening fails, the user sees a
		// generic error and the model is unchanged.
		Window window = (Window) Executions.createComponents(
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
	 * Returns false if the variable or the first title is blank. It checks both without stopping
	 * at the first failure, so both fields can be marked at once.
	 */
	private boolean validate() {
		logger.debug("Validazione pre salvataggio");
		boolean res = true;

		// Validazione
		Clients.clearWrongValue(new Component[] { chooseVarButton,
				title1Textbox });

		// Variabile Globale
		if (StringUtils.isBlank(viewModel.getGlobalId())) {
			Clients.wrongValue(chooseVarButton,
					Labels.getLabel("config.synoptics.modifyPanel.noVariable.errMsg"));
			logger.debug("Variabile non scelta");
			res = false;
		}

		// Testo
		if (StringUtils.isBlank(viewModel.getTitle1())) {
			Clients.wrongValue(title1Textbox, Labels.getLabel("noEmpty"));
			logger.debug("Testo non inserito");
			res = false;
		}

		return res;
	}

	/**
	 * Each onSelect handler copies the value of the first selected Comboitem into the matching
	 * model property. Nothing reaches the Panel until onSave.
	 */
	@ZkEvent(id = "bgColorCombo", event = "onSelect")
	public void onChangeBgColor(final Event evt) throws Exception {
		SelectEvent selEvent = (SelectEvent) evt;
		viewModel
				.setBgColor((String) ((Comboitem) selEvent.getSelectedItems()
						.iterator().next()).getValue());
	}

	@ZkEvent(id = "lampTrueColorCombo", event = "onSelect")
	public void onChangeLampTrueColor(final Event evt) throws Exception {
		SelectEvent selEvent = (SelectEvent) evt;
		viewModel
				.setLampTrueImage((String) ((Comboitem) selEvent
						.getSelectedItems().iterator().next()).getValue());
	}

	@ZkEvent(id = "lampFalseColorCombo", event = "onSelect")
	public void onChangeLampFalseColor(final Event evt) throws Exception {
		SelectEvent selEvent = (SelectEvent) evt;
		viewModel
				.setLampFalseImage((String) ((Comboitem) selEvent
						.getSelectedItems().iterator().next()).getValue());
	}

	@ZkEvent(id = "buttonTrueColorCombo", event = "onSelect")
	public void onChangeButtonTrueColor(final Event evt) throws Exception {
		SelectEvent selEvent = (SelectEvent) evt;
		viewModel
				.setButtonTrueImage((String) ((Comboitem) selEvent
						.getSelectedItems().iterator().next()).getValue());
	}

	@ZkEvent(id = "buttonFalseColorCombo", event = "onSelect")
	public void onChangeButtonFalseColor(final Event evt) throws Exception {
		SelectEvent selEvent = (SelectEvent) evt;
		viewModel
				.setButtonFalseImage((String) ((Comboitem) selEvent
						.getSelectedItems().iterator().next()).getValue());
	}

	/**
	 * Runs on the save button or on the window's onOK event. It returns early on failed
	 * validation, leaving the Panel and the popup as they are.
	 */
	@ZkEvents(events = { @ZkEvent(id = "saveButton"),
			@ZkEvent(event = "onOK") })
	public void onSave() throws Exception {
		logger.debug("Salvataggio richiesto");

		// Se validazione OK salvo i dati e li metto sul Panel
		if (!validate()) {
			// Validazione errata, interrompo l'esecuzione
			return;
		}

		// Reached only after validation, so title1 and the globalId are non-blank here.
		sourcePanel.setTitle1(viewModel.getTitle1());
		sourcePanel.setTitle2(viewModel.getTitle2());
		sourcePanel.setBgColor(viewModel.getBgColor());

		// The Panel's old Display is replaced, not edited. The new one holds only the globalId,
		// the type and the config set below.
		Display display = new Display();
		display.setGlobalId(viewModel.getGlobalId());
		display.setType(viewModel.getDisplayType());

		// Only LAMP and BUTTON get a config object. Other types are saved with a Display that has
		// neither config.
		switch (viewModel.getDisplayType()) {
		case LAMP:
			LampConfig lConfig = new LampConfig();
			lConfig.setFalseImage(viewModel.getLampFalseImage());
			lConfig.setTrueImage(viewModel.getLampTrueImage());
			display.setLampConfig(lConfig);
			break;
		case BUTTON:
			ButtonConfig bConfig = new ButtonConfig();
			bConfig.setFalseImage(viewModel.getButtonFalseImage());
			bConfig.setTrueImage(viewModel.getButtonTrueImage());
			display.setButtonConfig(bConfig);
		}

		sourcePanel.setDisplay(display);
		
		// The caller is notified only after the Panel is fully updated, so it can read the new
		// values at once.
		popupCloseNotifier.onOkPressed();

		self.detach();
	}

	/**
	 * Runs on the cancel button or the window's onCancel event. The Panel is left untouched.
	 */
	@ZkEvents(events = { @ZkEvent(id = "cancelButton"),
			@ZkEvent(event = "onCancel") })
	public void onUndo(final Event event) throws Exception {
		logger.debug("Annullamento richiesto");

		popupCloseNotifier.onCancelPressed();

		self.detach();
	}

	@ZkEvent(id = "deleteButton")
	public void onDelete(final Event event) throws Exception {
		logger.debug("Eliminazione richiesta");

		// Only notifies the caller and closes the window. This handler does not change the Panel
		// itself.
		popupCloseNotifier.onDeletePressed();

		self.detach();
	}
}

/*
 * Popup controller that edits the offset, scale factor and min/max range of one numeric variable
 * row passed in through the execution arguments. doAfterCompose reads the row, sets up the offset,
 * scale-factor and range tabs, and starts a timer that refreshes the displayed real and logged
 * values. OK validates the range and writes the results into that same row object, then notifies
 * the opener and detaches. Cancel only notifies and detaches. configurableOffset, set once from
 * the row, decides whether the offset and scale controls are shown and saved.
 */
package com.dranomex.weblogger.web.client.controller.config.vars;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.controller.config.vars.data.VariableEditorRowModel;
import com.dranomex.weblogger.web.client.ui.TimerUtil;
import com.dranomex.weblogger.web.client.ui.util.UIUtils;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkEvents;
import cz.datalite.zk.composer.DLComposer;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.CheckEvent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Timer;

@Controller
@ZkController(name="advancedConfigCtl")
public class AdvancedConfigController extends DLComposer {

	/**
	 * Argument key for the notifier that is told when OK or cancel closes the popup.
	 */
	public static final String POPUP_CLOSE_NOTIFIER = "popupCloseNotifier";
	
	/**
	 * Argument key for the VariableEditorRowModel being edited; on OK its setters receive the new
	 * values.
	 */
	public static final String ROW_DATA = "rowData";
	
	private static final Logger logger = LoggerFactory.getLogger(AdvancedConfigController.class);
	
	@Autowired
	private TimerUtil timerUtil;
	
	@ZkComponent
	private Timer reloadDataTimer;
	
	@ZkComponent
	private Button okButton;
	
	@ZkComponent
	private Button cancelButton;
	
	/**
	 * Copied from rowData in doAfterCompose; used as the DataBuffer lookup key and for value
	 * formatting.
	 */
	private String globalId;
	
	private String engUnit;
	
	private VariableEditorRowModel rowData;
	
	private PopupCloseNotifier popupCloseNotifier;
	
	@ZkComponent
	private Checkbox cbxEnableOffset;
	
	@ZkComponent
	private Checkbox cbxEnableScaleFactor;
	
	@ZkComponent
	private Label realValueForOffset;
	
	@ZkComponent
	private Label loggedValueForOffset;
	
	@ZkComponent
	private Label realValueForScaleFactor;
	
	@ZkComponent
	private Label loggedValueForScaleFactor;
	
	@ZkComponent
	private Decimalbox minimumBox;
	
	@ZkComponent
	private Decimalbox maximumBox;
	
	@ZkComponent
	private Decimalbox alignedUserValue;
	
	@ZkComponent
	private Decimalbox scaleFactor;
	
	/**
	 * True only when the row has a last valid update time; without a reading, no offset can be
	 * aligned to it.
	 */
	private boolean configurableOffset;
	
	/**
	 * Shared by every editable box's ON_CHANGING event; it only enables OK and never disables it
	 * again.
	 */
	private final EventListener enableSaveListener = new EventListener() {
		
		@Override
		public void onEvent(Event event) throws Exception {
			okButton.setDisabled(false);
		}
		
	};
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		logger.debug("doAfterCompose");
		
		//se la var non e' numerica non le faccio fare nulla
		rowData = (VariableEditorRowModel) Executions.getCurrent().getArg().get(AdvancedConfigController.ROW_DATA);
		// For a non-numeric row the method stops before the tabs, the timer and the notifier are
		// set up.
		if (!rowData.isNumeric()) {
			logger.error("Questa pagina pu\u00f2 configurare solo variabili numeriche");
			return;
		}
		
		globalId = rowData.getGlobalId();
		engUnit = rowData.getEngUnit();
		
		configurableOffset = (rowData.getLastValidUpdateTime() != null);
		
		// configurableOffset must be set before these calls. The offset and scale tabs also set
		// the checkbox states that updateVarValues reads later.
		initOffsetTab();
		initScaleFactorTab();
		
		initRangeTab();
		
		//inizializza il timer
		timerUtil.initTimer(reloadDataTimer);
		// On each tick the displayed values are re-read, so the real value shown stays current
		// while the popup is open.
		reloadDataTimer.addEventListener("onTimer", new EventListener() {
			
			@Override
			public void onEvent(Event evt) throws Exception {
				updateVarValues();
			}
			
		});
		
		//renderizza i valori della variabile
		updateVarValues();
		
		// onOk and onCancel both call this notifier, so it must be set by the time either event
		// arrives.
		popupCloseNotifier = (PopupCloseNotifier) Executions.getCurrent().getArg().get(AdvancedConfigController.POPUP_CLOSE_NOTIFIER);
		
	}
	
	@ZkEvents(events = {
			@ZkEvent(id="cancelButton"),
			@ZkEvent(event="onCancel")}
	)
	public void onCancel() {
		logger.debug("onCancel");
		
		popupCloseNotifier.onCancelPressed();
		
		self.detach();
		
	}
	
	@ZkEvents(events={
			@ZkEvent(id="okButton"),
			@ZkEvent(event="onOK")
	})
	public void onOk() {
		logger.debug("onOk");
		
		// validate checks only the min/max range; emptiness of the offset and scale boxes is
		// governed by their "no empty" constraints.
		if (!validate()) {
			//non e' valido quindi non si procede col salvataggio
			return;
		}
		
		// Without a valid reading, the row's offset and scale factor are left exactly as they
		// were.
		if (configurableOffset) {
			rowData.setOffset(calculateNewOffset());
			
			// An unchecked scale factor is saved as null, which clears any stored one.
			rowData.setScaleFactor(cbxEnableScaleFactor.isChecked() ?
					scaleFactor.getValue() :
					null);
		}
		
		// Null minimum and maximum are written as well; validate only lets them through when both
		// are null.
		rowData.setMinimum(minimumBox.getValue());
		rowData.setMaximum(maximumBox.getValue());
		
		popupCloseNotifier.onOkPressed();
		
		self.detach();
		
	}
	
	private void initRangeTab() {
		logger.debug("Inizializzazione componenti tab range");
		
		minimumBox.setValue(rowData.getMinimum());
		// Range boxes use the default UI number pattern; the scale factor uses the high-precision
		// one.
		minimumBox.setFormat(UIUtils.getDefaultUIFormatter().toPattern());
		minimumBox.addEventListener(Events.ON_CHANGING, enableSaveListener);
		
		maximumBox.setValue(rowData.getMaximum());
		maximumBox.setFormat(UIUtils.getDefaultUIFormatter().toPattern());
		maximumBox.addEventListener(Events.ON_CHANGING, enableSaveListener);
		
		// The leading space separates the unit from the box.
		if (!StringUtils.isBlank(engUnit)) {
			//inserisco l'unita di misura
			((Label) self.getFellow("minimumEngUnitLabel")).setValue(" " + engUnit);
			((Label) self.getFellow("maximumEngUnitLabel")).setValue(" " + engUnit);
		}
		
	}
	
	private void initOffsetTab() {
		logger.debug("Inizializzazione componenti tab offset");
		
		// With no valid reading, a notice is shown and the offset controls are hidden.
		if (!configurableOffset) {
			logger.debug("Offset non configurabile per mancanza lettura valida");
			
			self.getFellow("noOffsetLabel").setVisible(true);
			
			self.getFellow("enableOffsetDiv").setVisible(false);
			self.getFellow("offsetGroupbox").setVisible(false);
			
			return;
		}
		
		alignedUserValue.setFormat(UIUtils.getDefaultUIFormatter().toPattern());
		
		// The aligned box starts at real value plus stored offset, with zero when there is none;
		// e.g. real 10.0 and offset 2.5 gives 12.5. The device real value must be a BigDecimal for
		// the cast below.
		BigDecimal inMemoryOffset = rowData.getOffset();
		logger.debug("Offset attuale in memoria: {}", inMemoryOffset);
		
		cbxEnableOffset.addEventListener(Events.ON_CHECK, new EventListener() {
			
			@Override
			public void onEvent(Event event) throws Exception {
				boolean enableOffset = ((CheckEvent) event).isChecked();
				
				// A disabled box drops the "no empty" constraint, so leaving it empty does not
				// block saving.
				alignedUserValue.setDisabled(!enableOffset);
				alignedUserValue.setConstraint(enableOffset ? "no empty" : "");
				
				okButton.setDisabled(false);
				
				//refresh variable value
				updateVarValues();
				
			}
			
		});
		
		//set del valore di default del valore utente
		alignedUserValue.setValue(
			((BigDecimal) rowData.getDeviceRealValue())
			.add(inMemoryOffset == null ? BigDecimal.ZERO : inMemoryOffset));
		
		// A stored offset starts the feature as enabled, with the box editable and required.
		if (inMemoryOffset != null) {
			//in quanto esiste un offset salvato
			cbxEnableOffset.setChecked(true);
			alignedUserValue.setDisabled(false);
			alignedUserValue.setConstraint("no empty");
		}
		
		if (!StringUtils.isBlank(engUnit)) {
			//ho la unita di misura
			((Label) self.getFellow("offsetEngUnitLabel")).setValue(" " + engUnit);
		}
		
		alignedUserValue.addEventListener(Events.ON_CHANGING, enableSaveListener);
		
	}
	
	private void initScaleFactorTab() {
		logger.debug("Inizializzazione componenti tab scalatura");
		
		if (!configurableOffset) {
			logger.debug("Scalatura non configurabile per mancanza lettura valida");
			
			self.getFellow("noScaleFactorLabel").setVisible(true);
			
			self.getFellow("enableScaleFactorDiv").setVisible(false);
			self.getFellow("scaleFactorGroupbox").setVisible(false);
			
			return;
		}
		
		// Formatted with more precision because scale factors are usually fine-grained ratios.
		scaleFactor.setFormat(UIUtils.getHighPrecisionUIFormatter().toPattern());
		
		BigDecimal inMemoryScaleFactor = rowData.getScaleFactor();
		logger.debug("Scale factor attuale in memoria: {}", inMemoryScaleFactor);
		
		cbxEnableScaleFactor.addEventListener(Events.ON_CHECK, new EventListener() {
			
			@Override
			public void onEvent(Event event) throws Exception {
				boolean enableScaleFactor = ((CheckEvent) event).isChecked();
				
				scaleFactor.setDisabled(!enableScaleFactor);
				scaleFactor.setConstraint(enableScaleFactor ? "no empty" : "");
				
				okButton.setDisabled(false);
				
				//refresh variable value
				updateVarValues();
				
			}
			
		});
		
		// A null stored factor leaves the box empty.
		scaleFactor.setValue(inMemoryScaleFactor);
		
		if (inMemoryScaleFactor != null) {
			//esiste un scale factor in memoria
			cbxEnableScaleFactor.setChecked(true);
			scaleFactor.setDisabled(false);
			scaleFactor.setConstraint("no empty");
		}
		
		scaleFactor.addEventListener(Events.ON_CHANGING, enableSaveListener);
		
	}
	
	/**
	 * Returns null when offset is unchecked, which clears it; otherwise returns user value minus
	 * the current real value, so that real + offset gives the user's value. For example, user 12.5
	 * and real 10.0 gives 2.5. The real value is read at OK time, not at popup open.
	 */
	private BigDecimal calculateNewOffset() {
		logger.debug("Calcolo del nuovo offset in seguito alle modifiche utente");
		
		if (!cbxEnableOffset.isChecked()) {
			logger.debug("Offset disabilitato");
			return null;
		}
		
		BigDecimal userValueInput = alignedUserValue.getValue();
		logger.debug("Valore impostato dall'utente: {}", userValueInput);
		
		BigDecimal realValue = (BigDecimal) rowData.getDeviceRealValue();
		
		// Throws NullPointerException if the aligned box is empty while offset is checked.
		BigDecimal offset = userValueInput.subtract(realValue);
		logger.debug("Nuovo offset: {}", offset);
		
		return offset;
	}
	
	private void updateVarValues() {
		logger.debug("Aggiornamento valori variabile");
		
		// The buffer is looked up from the registry on every refresh.
		DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
		
		Data varData;
		
		try {
			// An IllegalArgumentException means the system has no data for this id; the labels
			// keep their previous text.
			varData = dataBuffer.getData(globalId);
		} catch (IllegalArgumentException e) {
			//dato inesistente nel sistema
			return;
		}
		
		// The real value comes from rowData; varData only supplies the update time for the logged
		// value.
		BigDecimal realValue = (BigDecimal) rowData.getDeviceRealValue();
		
		String realValueToDisplay = UIUtils.getFormattedVariableValue(
			globalId,
			realValue,
			rowData.getLastValidUpdateTime(),
			engUnit);
		
		realValueForOffset.setValue(realValueToDisplay);
		realValueForScaleFactor.setValue(realValueToDisplay);
		
		BigDecimal loggedValue = null;
		
		// With either transform enabled, the device logged value is shown; otherwise the logged
		// value equals the real value.
		if (cbxEnableOffset.isChecked() || cbxEnableScaleFactor.isChecked()) {
			//se l'offset o la scalatura sono abilitati si mostra il valore registrato dal dispositivo
			loggedValue = (BigDecimal) rowData.getDeviceLoggedValue();
			
			logger.debug("Offset o scalatura abilitati, il valore della variabile che verr\u00e0 registrato \u00e8: {}", loggedValue);
			
		} else {
			loggedValue = realValue;
			
			logger.debug("Offset o scalatura NON abilitati, il valore della variabile che verr\u00e0 registrato \u00e8: {}", realValue);
			
		}
		
		String loggedValueToDisplay = UIUtils.getFormattedVariableValue(
			globalId,
			loggedValue,
			varData.getLastValidUpdateTime(),
			engUnit);
		
		loggedValueForOffset.setValue(loggedValueToDisplay);
		loggedValueForScaleFactor.setValue(loggedValueToDisplay);
		
	}
	
	private boolean validate() {
		logger.debug("Validazione minimo e massimo");
		
		// Removes earlier error marks so that a fixed field does not keep a stale message.
		Clients.clearWrongValue(new Component[]{minimumBox, maximumBox});
		
		// XOR is true when exactly one bound is set; e.g. min 0 with max empty marks the maximum
		// and returns false.
		if ((minimumBox.getValue() != null) ^ (maximumBox.getValue() != null)) {
			//se uno e' un null ed uno no...
			if (minimumBox.getValue() == null) {
				logger.debug("Minimo assente");
				Clients.wrongValue(minimumBox, Labels.getLabel("config.xvar.advanced.offset.errMsg.insertMinMax"));
			}
			
			if (maximumBox.getValue() == null) {
				logger.debug("Massimo assente");
				Clients.wrongValue(maximumBox, Labels.getLabel("config.xvar.advanced.offset.errMsg.insertMinMax"));
			}
			
			return false;
		}
		
		// Equal bounds are rejected too: min 5 and max 5 gives compareTo 0, and the error goes on
		// the minimum. compareTo ignores scale, so 5.0 and 5.00 count as equal.
		if (minimumBox.getValue() != null && maximumBox.getValue() != null &&
				minimumBox.getValue().compareTo(maximumBox.getValue()) >= 0) {
			//il minimo e' maggiore uguale al massimo
			logger.debug("Il minimo non \u00e8 inferiore al massimo");
			Clients.wrongValue(minimumBox, Labels.getLabel("config.xvar.advanced.offset.errMsg.minMoreThanMax"));
			
			return false;
		}
		
		// Reached when both bounds are null or when min is below max.
		return true;
	}
	
}

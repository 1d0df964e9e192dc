/*
 * Builds the ZK grid rows that show a device's variables, for both the selection popup and the
 * compact banner. The grid calls render once per row: group headers get the block name, group
 * footers are left alone, and every other row gets the variable's cells. Each live cell gets an id
 * made from its kind, the banner flag, the global id and the alarm id, so updateData can later
 * find it with getFellowIfAny and refresh it in place. Checkbox changes are passed on to the
 * registered selection listeners, and the write button opens a modal popup.
 */
package com.dranomex.weblogger.web.client.controller.devices.varselector;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.status.EventStatus;
import com.dranomex.weblogger.web.client.PopupCloseNotifierAdapter;
import com.dranomex.weblogger.web.client.SecurityUtils;
import com.dranomex.weblogger.web.client.controller.config.write.VariableWritePopupData;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.ui.util.UIUtils;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.CheckEvent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Cell;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Group;
import org.zkoss.zul.Groupfoot;
import org.zkoss.zul.Hlayout;
import org.zkoss.zul.Image;
import org.zkoss.zul.Label;
import org.zkoss.zul.Progressmeter;
import org.zkoss.zul.Row;
import org.zkoss.zul.RowRenderer;
import org.zkoss.zul.Window;

/**
 * Gestisce la visualizzazione delle righe della tabella delle variabili di un dispositivo.
 * <p>
 * Viene utilizzato sia dalla finestra modale di selezione delle variabili sia dal banner delle variabili.
 */
public class VariableSelectorRenderer implements RowRenderer {
	/**
	 * Listeners notified when a checkbox changes; addVariableSelectionListener keeps it free of
	 * nulls and duplicates.
	 */
	private final List<IVariableSelectionListener> listeners = new ArrayList<IVariableSelectionListener>();
	private static final String IMAGES_ALARM_ENABLED = "/images/alarm_enabled.png";
	private static final String IMAGES_ALARM_DISABLED = "/images/alarm_disabled.png";
	private static final String IMAGES_LOGGING_ENABLED = "/images/logging_enabled.png";
	private static final String IMAGES_LOGGING_DISABLED = "/images/logging_disabled.png";
	private static final String IMAGES_WARNING = "/images/warning.png";
	private static final String IMAGES_WAIT = "/images/wait.png";
	private static final Logger logger = LoggerFactory.getLogger(VariableSelectorRenderer.class);
	/**
	 * One shared formatter for all instances; formatNumber locks on it because NumberFormat is not
	 * thread-safe.
	 */
	private static final NumberFormat numberFormat = UIUtils.getDefaultUIFormatter();

	private static String formatNumber(final Object value){
		synchronized (numberFormat) {
			return numberFormat.format(value);
		}
	}

	/**
	 * Chooses the layout: the banner leaves out the checkbox, global id, min/max and icon cells,
	 * and shows the value in bold.
	 */
	private final boolean banner;
	/**
	 * Read once at construction; it is false when the registry holds no LicenseInfo.
	 */
	private final boolean enableModbusWrite;

	/**
	 * @param banner <code>true</code> se si tratta del banner, <code>false</code> se si tratta della finestra modale
	 */
	public VariableSelectorRenderer(final boolean banner) {
		this.banner=banner;
		
		enableModbusWrite = WebLoggerRegistry.contains(LicenseInfo.class) ? ((LicenseInfo)WebLoggerRegistry.get(LicenseInfo.class)).isModbusWrite() : false;
	}

	@Override
	public void render(Row row, final Object dataObj) throws Exception {
		final DeviceVariableData data = (DeviceVariableData)dataObj;
		// Group rows are headers and Groupfoot rows get no content, so only plain rows are filled
		// with variable cells.
		if (row instanceof Group) {
			renderGroup(row, data);
		} else if (!(row instanceof Groupfoot)) {
			renderVariable(row, data);
		}
	}

	private void renderGroup(Row row, final DeviceVariableData data) {
		final String blockName = data.getBlockName(); 
		// A null, empty or blank block name counts as no block.
		final boolean empty =  blockName== null || blockName.trim().isEmpty();
		row.setVisible(!empty);
		// se il blocco ha nome lo mostro, altrimenti nascondo la riga di gruppo e la svuoto
		if (!empty) {
			((Group)row).setLabel(data.getBlockName());	
		} else {
			// The header row is emptied as well as hidden, so a nameless block shows nothing.
			row.getChildren().clear();
		}
	}
	
	private void renderVariable(Row row, final DeviceVariableData data) throws Exception {
		logger.debug("Rendering della variabile con globalId={}, alarmId={}", data.getGlobalId(), data.getAlarmId());
		if (!banner) {
			// The cell is added even for alarm rows or hidden checkboxes, so every popup row has
			// the same number of columns.
			Cell fixCell = new Cell();			
			fixCell.setAlign("center");
			// Nessuna checkbox per le righe di allarme
			if (data.getAlarmId()==null) {
				final Checkbox fix = new Checkbox();
				fix.setChecked(data.isChecked());
				// Ticking the box changes the row's data object before the listeners run, so they
				// read the new checked state.
				fix.addEventListener("onCheck", new org.zkoss.zk.ui.event.EventListener() {
					@Override
					public void onEvent(Event event) throws Exception {
						final CheckEvent ce = (CheckEvent)event;
						data.setChecked(ce.isChecked());
						fireVariableSelectionListeners(data);
					}
				});
				// Solo le variabili booleane o numeriche sono selezionabili, per le altre la checkbox resta nascosta
				final boolean visible = data.getReturnDataType()==ReturnDataType.BOOLEAN || data.getReturnDataType()==ReturnDataType.NUMERIC;
				fix.setVisible(visible);
				fixCell.appendChild(fix);
			}
			row.appendChild(fixCell);
			final Label varglobalidLabel = new Label(data.getGlobalId());
			final Cell varglobalCell = new Cell();
			varglobalCell.setValign("middle");
			varglobalCell.setAlign("right");
			varglobalCell.appendChild(varglobalidLabel);
			row.appendChild(varglobalCell);			
		}
		final Label varNameLabel = new Label(data.getVariableName());
		row.appendChild(UIUtils.wrapInCell(varNameLabel, "left"));
		final Cell varValueCell = new Cell();
		varValueCell.setValign("middle");
		varValueCell.setAlign("right");
		final Image waitImage = new Image(IMAGES_WAIT);
		waitImage.setId(getWaitImageId(data));
		waitImage.setTooltiptext(Labels.getLabel("config.devices.eventpolling.waiting.tooltiptext"));
		// The wait icon shows only when the variable's xvar element has a watched event and
		// EventStatus says that event is not on. updateData repeats the same check.
		waitImage.setVisible(
				(WebLoggerRegistry.get(XvarService.class).getItem(data.getGlobalId()).getXvarElement().getWatchedEvent()!=null)
				&&
				(!WebLoggerRegistry.get(EventStatus.class).isEventOn(WebLoggerRegistry.get(XvarService.class).getItem(data.getGlobalId()).getXvarElement().getWatchedEvent()))
				);
		varValueCell.appendChild(waitImage);
		final Label varValueLabel = new Label(getFormattedVariableValue(data));
		varValueLabel.setId(getVariableValueId(data));
		varValueLabel.setStyle(banner ? "font-weight: bold" :  "");
		// evidenzio i valori a cui sono applicati offset o fattore di scala
		varValueLabel.setSclass(!data.hasOffset() && !data.hasScale() ? "" : "offsetApplied");
		varValueCell.appendChild(varValueLabel);
		
		// The write button needs all four: a global id, a writable variable, a logged-in user and
		// a licence that allows Modbus writes.
		if (data.getGlobalId() != null && data.isWritable() && !SecurityUtils.isAnonymous() && this.enableModbusWrite) {
			final Button writeButton = new Button();
			writeButton.setImage("/images/modify_16.png");
			writeButton.addEventListener("onClick", new EventListener() {
				@Override
				public void onEvent(Event event) throws Exception {
					final Map<String, Object> args = new HashMap<>();
					// Copies the variable's identity, type, unit, scale and offset into the
					// popup's own data object.
					final VariableWritePopupData popupData = new VariableWritePopupData();
					popupData.setGlobalId(data.getGlobalId());
					popupData.setDeviceId(data.getDeviceId());
					popupData.setVariableId(data.getVariableId());
					popupData.setVariableName(data.getVariableName());
					popupData.setReturnDataType(data.getReturnDataType());
					popupData.setEngUnit(data.getEngUnit());
					popupData.setXmodScale(data.getXmodScale());
					popupData.setXvarOffset(data.getXvarOffset());
					popupData.setXvarScaleFactor(data.getXvarScaleFactor());
					args.put("variableData", popupData);
					args.put("popupCloseNotifier", new PopupCloseNotifierAdapter() {
						@Override
						public void onOkPressed() {
							// OK only marks the row as pending and restyles it; getRowSclass shows
							// the pending style only when the row is neither bad-quality nor
							// alarmed.
							data.setPendingWrite(true);
							row.setSclass(getRowSclass(data));
						}
					});
	
					final Window window = (Window) Executions.createComponents("/config/varWritePopup.zul", null, args);
	
					try {
						// A failure to open the modal is logged and shown as a generic error
						// instead of escaping from the click handler.
						window.doModal();
					} catch (Exception e) {
						logger.error("Errore durante l'apertura della finestra modale di selezione variabili", e);
						MessageBoxUtil.showError("errMsg.genericError");
					}
				}
			});
			varValueCell.appendChild(writeButton);
		}
		row.appendChild(varValueCell);
		final Cell latestUpdate= new Cell();
		// The time cell is left empty when there has been no valid update.
		final Label varUpdateTimeLabel = new Label(data.getLastValidUpdateTime()!=null ? data.getLastValidUpdateTime().toLocaleString() : "");
		varUpdateTimeLabel.setId(getVariableUpdateTimeId(data));
		latestUpdate.appendChild(varUpdateTimeLabel);
		row.appendChild(latestUpdate);
		
		if (!banner) {
			renderMinMax(row, data);
			final Hlayout iconsLayout = new Hlayout();
			iconsLayout.setId(getIconsLayoutId(data));
			populateIconsLayout(iconsLayout, data);
			final Cell iconCell = new Cell();
			iconCell.setAlign("center");
			iconCell.appendChild(iconsLayout);
			row.appendChild(iconCell);
		    // The status style is set here only in popup mode; in the banner, only the write
		    // popup's OK or updateData sets it.
		    row.setSclass(getRowSclass(data));
		}
	    // The row id lets updateData find the row and restyle it.
	    row.setId(getRowId(data));
	}

	private String getRowSclass(DeviceVariableData data){
		// The checks run in priority order: bad quality wins over an alarm, and an alarm wins over
		// a pending write. For example, a row that is both alarmed and pending gets the alarm
		// style.
		if(!data.isQuality())
			return "tabDevice_detailSubset_qualityFalse";
		if(data.isAlarmed())
			return "tabDevice_detailSubset_alarmOn";
		if(data.isPendingWrite())
			return "tabDevice_detailSubset_pendingWrite";
		return "";
	}
	
	private String getFormattedVariableValue(DeviceVariableData data) {
		// Rows with no alarm id show the formatted value with its unit; alarm rows show only the
		// alarm and quality state.
		if(data.getAlarmId()==null)
			return UIUtils.getFormattedVariableValue(data.getGlobalId(), data.getVariableValue(), data.getLastValidUpdateTime(), data.getEngUnit());
		return UIUtils.getFormattedAlarmValue(data.isAlarmed(), data.isQuality());
	}
	
	private void renderMinMax(Row row, DeviceVariableData data) {
		// The meter needs both bounds; getProgressMeterValue relies on this, and a meter is
		// created only when both are present.
		if(data.getMinimum()!=null && data.getMaximum()!=null) {
			final Label minLabel = new Label(formatNumber(data.getMinimum().doubleValue()));
			row.appendChild(UIUtils.wrapInCell(minLabel, "right"));
			final Progressmeter varValueMeter = new Progressmeter();
			varValueMeter.setId(getProgressMeterId(data));
			varValueMeter.setValue(getProgressMeterValue(data));
			varValueMeter.setWidth("80px");
			row.appendChild(UIUtils.wrapInCell(varValueMeter, "center"));
			final Label maxLabel = new Label(formatNumber(data.getMaximum().doubleValue()));
			row.appendChild(UIUtils.wrapInCell(maxLabel, "left"));
		} else {
			final Cell padCell = new Cell();
			// One cell spans the three min, meter and max columns, so rows without bounds stay
			// aligned.
			padCell.setColspan(3);
			row.appendChild(padCell);			
		}
	}

	private int getProgressMeterValue(DeviceVariableData data) {
		final Object varValue = data.getVariableValue();
		if(varValue instanceof Number) {
			final BigDecimal minimum = data.getMinimum();
			final BigDecimal maximum = data.getMaximum();
			// Gives the value's position as a percentage of the min–max range. For example, min 0,
			// max 200 and value 50 give 50 / (200 / 100) = 25.
			double percent = (((Number)varValue).doubleValue() - minimum.doubleValue())/((maximum.doubleValue() - minimum.doubleValue())/100.0d);
			// Clamps to 0–100. When max equals min, the division by zero gives +Infinity (the
			// meter shows 100), -Infinity (clamped to 0) or NaN (cast to 0).
			int meterValue = percent > 100 ? 100 : (int)percent;
			if(meterValue<0) {
				meterValue = 0;
			}
			return meterValue;
		}
		// Values that are not numbers, such as text, leave the meter empty.
		return 0;
	}
	
	private void populateIconsLayout(final Hlayout iconsLayout, DeviceVariableData data) {
		// Cleared first because updateData calls this again on the same layout; otherwise the
		// icons would pile up.
		iconsLayout.getChildren().clear();
		// variable alarm info
		boolean alarmsConfigured = !data.getConfiguredAlarms().isEmpty();
		final boolean alarmsEnabled = data.isAlarmsEnabled();
		final boolean alarmed = data.isAlarmed();
		// logging info
		final boolean loggingEnabled = data.isLoggingEnabled();
		
		// The alarm icon appears only when alarms are configured. An active alarm shows the
		// warning icon in place of the enabled or disabled icon.
		if (alarmsConfigured) {
			if (alarmed) {
				final Image alarmOnImage = new Image(IMAGES_WARNING);
				alarmOnImage.setTooltiptext(Labels.getLabel("summary.alarm.alarmOn"));
				iconsLayout.appendChild(alarmOnImage);
			} else {
				Image alarmEnabledImage = null;
				if (alarmsEnabled) {
					alarmEnabledImage = new Image(IMAGES_ALARM_ENABLED);
					alarmEnabledImage.setTooltiptext(Labels.getLabel("summary.alarm.enabled"));
				} else {
					alarmEnabledImage = new Image(IMAGES_ALARM_DISABLED);
					alarmEnabledImage.setTooltiptext(Labels.getLabel("summary.alarm.disabled"));
				}
				iconsLayout.appendChild(alarmEnabledImage);
			}
		}
		// One logging icon is always added, whether logging is on or off.
		Image loggingEnabledImage = null;
		if (loggingEnabled) {
			loggingEnabledImage = new Image(IMAGES_LOGGING_ENABLED);
			loggingEnabledImage.setTooltiptext(Labels.getLabel("summary.logging.enabled"));
		} else {
			loggingEnabledImage = new Image(IMAGES_LOGGING_DISABLED);
			loggingEnabledImage.setTooltiptext(Labels.getLabel("summary.logging.disabled"));
		}
		iconsLayout.appendChild(loggingEnabledImage);
	}
	
	private String getRowId(DeviceVariableData data) {
		// Like the other id builders, it puts the banner flag in the id, so banner and popup
		// components for the same variable get different ids.
		return "row" + banner + getDataId(data);
	}

	private String getVariableValueId(DeviceVariableData data) {
		return "variableValue" + banner + getDataId(data);
	}

	private String getWaitImageId(DeviceVariableData data) {
		return "waitImageId" + banner + getDataId(data);
	}
	
	private String getVariableUpdateTimeId(DeviceVariableData data) {
		return "variableUpdateTime" + banner + getDataId(data);
	}
	
	private String getProgressMeterId(DeviceVariableData data) {
		return "progressMeter" + banner + getDataId(data);
	}

	private String getIconsLayoutId(DeviceVariableData data) {
		return "iconsLayout" + banner + getDataId(data);
	}
	
	private String getDataId(DeviceVariableData data) {
		// The alarm id is added as a suffix, so several alarm rows of one variable get separate
		// ids. For example, global id G1 with alarm 3 gives G1_3, and G1 alone gives G1.
		final String alarmId = data.getAlarmId() == null ? "" : "_" + data.getAlarmId();
		// A missing global id becomes the text null, so the id is still built.
		final String globalId = data.getGlobalId() == null ? "null" : data.getGlobalId();
		return globalId + alarmId;
	}
	
	/**
	 * Aggiorna i campi di interesse della riga associata alla variabile
	 * @param grid il Grid che contiene la riga associata alla variabile
	 * @param data la variabile di cui aggiornare i campi
	 */
	public void updateData(final Grid grid, final DeviceVariableData data) {
		// Every lookup may return null because not every row has every component: the banner has
		// no meter or icons, and a row without bounds has no meter. A missing component is
		// skipped.
		final Label lblVariableValue = (Label) grid.getFellowIfAny(getVariableValueId(data));
		if (lblVariableValue != null) {
			lblVariableValue.setValue(getFormattedVariableValue(data));
		    // evidenzio i valori a cui sono applicati offset o fattore di scala
		    lblVariableValue.setSclass(data.hasOffset() || data.hasScale() ? "offsetApplied" : "");
		}
		final Image waitImage = (Image) grid.getFellowIfAny(getWaitImageId(data));
		if (waitImage != null) {
			waitImage.setVisible(
					(WebLoggerRegistry.get(XvarService.class).getItem(data.getGlobalId()).getXvarElement().getWatchedEvent()!=null)
					&&
					(!WebLoggerRegistry.get(EventStatus.class).isEventOn(WebLoggerRegistry.get(XvarService.class).getItem(data.getGlobalId()).getXvarElement().getWatchedEvent()))
					);
		}
		final Label lblVariableUpdateTime = (Label) grid.getFellowIfAny(getVariableUpdateTimeId(data));
		if (lblVariableUpdateTime != null) {
			lblVariableUpdateTime.setValue(data.getLastValidUpdateTime()!=null ? data.getLastValidUpdateTime().toLocaleString() : "");
		}	
		final Progressmeter varValueMeter = (Progressmeter) grid.getFellowIfAny(getProgressMeterId(data));
		if (varValueMeter != null) {
			varValueMeter.setValue(getProgressMeterValue(data));
		}
		// Restyles the row, for example after a quality, alarm or pending-write change.
		final Row row = (Row) grid.getFellowIfAny(getRowId(data));
		if(row!=null) {
			row.setSclass(getRowSclass(data));
		}
		final Hlayout iconsLayout = (Hlayout) grid.getFellowIfAny(getIconsLayoutId(data));
		if(iconsLayout!=null) {
			populateIconsLayout(iconsLayout, data);
		}
	}

	/**
	 * Invocato ogni volta che viene selezionata una variabile
	 * @param data la variabile selezionata o deselezionata
	 */
	public void fireVariableSelectionListeners(DeviceVariableData data) {
		// One event object is shared by all listeners, which are called in the order they were
		// added.
		final CheckedVariableEvent event = new CheckedVariableEvent(data);
		for(IVariableSelectionListener l : listeners) {
			l.selectedVariable(event);
		}		
	}

	public void addVariableSelectionListener(IVariableSelectionListener l) {
		// Null and already-registered listeners are ignored, so each listener is called at most
		// once per event.
		if (l != null && !listeners.contains(l)){
			listeners.add(l);
		}
	}

	public void removeVariableSelectionListener(IVariableSelectionListener l) {
		// Removing a listener that was never added changes nothing.
		listeners.remove(l);
	}
	
	/** interfaccia da implementare se si vuole ascoltare l'apertura dei gruppi variabili */
	public interface IOpenGroupListener {
		/**
		 * Gets the new open state and the name of the block it applies to.
		 */
		void opened(boolean open, String blockName);
	}
}

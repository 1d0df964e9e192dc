package com.dranomex.weblogger.web.client.controller.devices.virtualvarselector;

import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.web.client.ui.util.UIUtils;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.event.CheckEvent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Cell;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hlayout;
import org.zkoss.zul.Image;
import org.zkoss.zul.Label;
import org.zkoss.zul.Progressmeter;
import org.zkoss.zul.Row;
import org.zkoss.zul.RowRenderer;

/**
 * Each component's id is built from the variable's globalId, so updateData can find the same
 * components later through getFellowIfAny. A globalId must therefore be unique within the grid's
 * ID space.
 */
public class VirtualVarSelectorRenderer implements RowRenderer {

	private final List<IVirtualVarSelectionListener> ll = new ArrayList<IVirtualVarSelectionListener>();
	
	private static final String IMAGES_ALARM_ENABLED   = "/images/alarm_enabled.png";
	private static final String IMAGES_ALARM_DISABLED  = "/images/alarm_disabled.png";
	private static final String IMAGES_LOGGING_ENABLED = "/images/logging_enabled.png";
	private static final String IMAGES_LOGGING_DISABLED= "/images/logging_disabled.png";
	private static final String IMAGES_WARNING = "/images/warning.png";
	
	private static final Logger logger = LoggerFactory.getLogger(VirtualVarSelectorRenderer.class);

	
	/**
	 * Formatter dei valori numerici delle variabili virtuali.
	 */
	private static final NumberFormat numberFormat = UIUtils.getDefaultUIFormatter();

	private static String formatNumber(final Object value){
		synchronized (numberFormat) {
			return numberFormat.format(value);
		}
	}


	@Override
	public void render(Row row, Object dataObj) throws Exception {
		// The grid model must hold VirtualVarData objects. Anything else fails this cast.
		final VirtualVarData data = (VirtualVarData) dataObj;
		renderVariable(row, data);					
	}
	
	/**
	 * Render della variabile.
	 *
	 * @param row la riga
	 * @param data The data
	 */
	private void renderVariable(Row row, final VirtualVarData data) throws Exception {
	
		logger.debug("Rendering della variabile con globalId={}", data.getGlobalId());
		
		// Flag per abilitarla a far parte della lista di variabili
		final Checkbox fix = new Checkbox();
		fix.setId(getCheckboxId(data.getGlobalId()));
		fix.setChecked(data.isChecked());
		fix.addEventListener("onCheck", new EventListener(){
			@Override
			public void onEvent(Event event) throws Exception {
				final CheckEvent ce = (CheckEvent) event;
				// The data is updated before the listeners fire, so they see the new checked
				// state.
				data.setChecked(ce.isChecked());
				fireVariableSelectionListeners(data);
			}
		});
		
		// Solo le varvirt numeriche e booleane possono essere selezionate
		final boolean visible = (data.getReturnDataType() == ReturnDataType.BOOLEAN || data.getReturnDataType() == ReturnDataType.NUMERIC);
		// Other return types still get a checkbox, only hidden, so the first cell of every row
		// stays in place.
		fix.setVisible(visible);
		row.appendChild(UIUtils.wrapInCell(fix, "center"));

		// GlobalId
		final Label globalid = new Label(data.getGlobalId());
		row.appendChild(UIUtils.wrapInCell(globalid, "left"));
		
		// Label
		final Label name = new Label(data.getLabel());
		row.appendChild(UIUtils.wrapInCell(name, "left"));

		// Valore
		final Label value = new Label(getFormattedVariableValue(data));
		value.setId(getVariableValueId(data.getGlobalId()));
		row.appendChild(UIUtils.wrapInCell(value, "left"));

		// minimo_meter_massimo
		renderMinMax(row, data);

		// Icone
		final Hlayout iconsLayout = new Hlayout();
		iconsLayout.setId(getIconsLayoutId(data.getGlobalId()));
		populateIconsLayout(iconsLayout, data);
		
		final Cell iconCell = new Cell();
		iconCell.setAlign("center");
		iconCell.appendChild(iconsLayout);
		row.appendChild(iconCell);
		

		// Formattiamo la riga marcandola con colori che possano focalizzare l'attenzione di sistemisti e
		// operatori
		row.setSclass(getRowSclass(data));
		row.setId(getRowId(data.getGlobalId()));
	}
	

	private static String getRowSclass(final VirtualVarData data){
		// An active alarm takes precedence over bad quality. A row that is both shows only the
		// alarm style.
		if (data.isAlarmed())
			return "tabDevice_detailSubset_alarmOn";
		else if (!data.isQuality())
			return "tabDevice_detailSubset_qualityFalse";
		else
			return "";
	}
	
	/**
	 * Formatta il valore da visualizzare. Gestisce l'aspetto grafico di errori nel recupero del valore, formatta numeri
	 * riutilizzando se possibile  il formato utilizzato nel software.
	 *
	 * @param data The data
	 * @return the formatted variable value
	 */
	private static String getFormattedVariableValue(final VirtualVarData data){
		
		final Object value = data.getValue();
		
		// A null value shows the empty-cell label with no unit.
		if (value == null)
			return Labels.getLabel("emptyCellValue");

		String decodedValue = null;
		// Se il tipo restituito lo consente (si riduce a gestire un numero di casi sensati) provo a formattare il
		// valore
		try{
			// NumberFormat.format throws for values that are not numbers, such as booleans or
			// strings. Those values fall back to toString.
			decodedValue = formatNumber(value);
		}catch(Exception e){
			logger.debug("Valore var virt non formattabile: {}", value.toString());
			// Fallback in caso di problemi: definisco la rappresentazione testuale come default!
			decodedValue = value.toString();
		}
		
		String engUnit = data.getEngUnit();
		// A null or blank unit becomes empty, so the text never contains "null".
		if (StringUtils.isBlank(engUnit))
			engUnit = "";
		
		// Restituisco il valore della variabile formattato
		return decodedValue + " " + engUnit;
	}
	
	
	private void renderMinMax(Row row, VirtualVarData data){
		
		// Both bounds must be non-null, because getProgressMeterValue dereferences them.
		if (data.getMinimum() != null && data.getMaximum() != null){

			final Label minLabel = new Label(formatNumber(data.getMinimum().doubleValue()));
			row.appendChild(UIUtils.wrapInCell(minLabel, "right"));

			final Progressmeter varValueMeter = new Progressmeter();
			varValueMeter.setId(getProgressMeterId(data.getGlobalId()));
			varValueMeter.setValue(getProgressMeterValue(data));
			varValueMeter.setWidth("80px");
			row.appendChild(UIUtils.wrapInCell(varValueMeter, "center"));
			
			final Label maxLabel = new Label(formatNumber(data.getMaximum().doubleValue()));
			row.appendChild(UIUtils.wrapInCell(maxLabel, "left"));

		}else{
			// Una cella con colspan 3 occupa la posizione di minimo, meter e massimo
			final Cell padCell = new Cell();
			// This keeps the column count the same as the minimum, meter and maximum branch, so
			// the icon cell stays in its own column.
			padCell.setColspan(3);
			row.appendChild(padCell);
		}
	}
	
	private static int getProgressMeterValue(VirtualVarData data){
		
		final Object varValue = data.getValue();
		if (varValue instanceof Number){
			
			final BigDecimal minimum = data.getMinimum();
			final BigDecimal maximum = data.getMaximum();

			// Worked example: minimum 0, maximum 200 and value 50 give onePercent 2 and percent
			// 25. A value of 250 gives 125, which is capped at 100. A value of -10 gives -5, which
			// is raised to 0.
			final double onePercent = (maximum.doubleValue() - minimum.doubleValue()) / 100;
			final double percent = (((Number)varValue).doubleValue() - minimum.doubleValue()) / onePercent;
			// The int cast truncates toward zero, so 25.9 percent shows as 25.
			final int meterValue = percent > 100 ? 100 : (int)percent;
			return meterValue >=0 ? meterValue : 0;
		}
		// Nel caso in cui il tipo ritornato non implementi Number per definizione il progrssMeter alla fine è zero
		return 0;
	}

	/**
	 * Semaforo. Gestisce il caso in cui sia stato configurato o meno un allarme
	 * 
	 * @param iconsLayout il layout delle icone
	 * @param data the data
	 */
	private static void populateIconsLayout(Hlayout iconsLayout, VirtualVarData data) {

		// The layout is cleared first because updateData calls this again on the same layout.
		// Without the clear, icons would pile up on every refresh.
		iconsLayout.getChildren().clear();
		
		final boolean alarmsConfigured = data.isAlarmsConfigured();
		final boolean alarmsEnabled = data.isAlarmsEnabled();
		final boolean alarmed = data.isAlarmed();
		final boolean loggingEnabled = data.isLoggingEnabled();
		
        // An alarm icon appears only when alarms are configured. While the variable is alarmed,
        // the warning icon replaces the enabled or disabled icon. The logging icon is always
        // added.
        if (alarmsConfigured){
        	
	        if (alarmed){
	        	final Image alarmOnImage = new Image(IMAGES_WARNING);		 			        
	        	alarmOnImage.setTooltiptext(Labels.getLabel("summary.alarm.alarmOn"));
	        	iconsLayout.appendChild(alarmOnImage);
	        }else{

		        Image alarmEnabledImage = null;
		
		        if (alarmsEnabled){
		        	alarmEnabledImage = new Image(IMAGES_ALARM_ENABLED);		 			        
		        	alarmEnabledImage.setTooltiptext(Labels.getLabel("summary.alarm.enabled"));
		        }else{
		        	alarmEnabledImage = new Image(IMAGES_ALARM_DISABLED);		 			        
		        	alarmEnabledImage.setTooltiptext(Labels.getLabel("summary.alarm.disabled"));
		        }
		        iconsLayout.appendChild(alarmEnabledImage);
	        }
        }
       
        Image loggingEnabledImage = null;
        if (loggingEnabled){
        	loggingEnabledImage = new Image(IMAGES_LOGGING_ENABLED);		 			        
        	loggingEnabledImage.setTooltiptext(Labels.getLabel("summary.logging.enabled"));
        }else{
        	loggingEnabledImage = new Image(IMAGES_LOGGING_DISABLED);		 			        
        	loggingEnabledImage.setTooltiptext(Labels.getLabel("summary.logging.disabled"));
        }
        iconsLayout.appendChild(loggingEnabledImage);
	}
	
	private String getRowId(final String globalId){
		return "vvrow" + globalId;
	}
	
	private String getVariableValueId(final String globalId){
		return "vvvariableValue" + globalId;
	}
	
	private String getProgressMeterId(final String globalId){
		return "vvprogressMeter" + globalId;		
	}
	
	private String getCheckboxId(final String globalId){
		return "vvchk" + globalId;
	}
	
	private String getIconsLayoutId(final String globalId){
		return "vvIcons" + globalId;
	}
	

	/**
	 * Aggiorna al dato di aggiornamento della variabile virtuale.
	 *
	 * @param grid la griglia
	 * @param data the data
	 */
	public void updateData(final Grid grid, final VirtualVarData data) {

		final String globalId = data.getGlobalId();
		
		final Label lblVariableValue = (Label)grid.getFellowIfAny(getVariableValueId(globalId));
		if (lblVariableValue != null){
			lblVariableValue.setValue(getFormattedVariableValue(data));
		}

		// A meter exists only if both minimum and maximum were set when the row was rendered.
		// Otherwise nothing is found and the meter update is skipped.
		final Progressmeter varValueMeter = (Progressmeter)grid.getFellowIfAny(getProgressMeterId(globalId));
		if (varValueMeter != null){
			varValueMeter.setValue(getProgressMeterValue(data));
		}

		// This only mirrors the data's state. It does not call fireVariableSelectionListeners.
		final Checkbox chk = (Checkbox)grid.getFellowIfAny(getCheckboxId(data.getGlobalId()));
		if (chk != null){
			chk.setChecked(data.isChecked());
		}
		
		// Per segnalare all'utente il cambio di stato di allarme aggiorniamo
		// anche sclass della riga. L'effetto è il cambio del colore riga
		// per attirare l'attenzione dell'utente su quella variabile
		final Row row = (Row)grid.getFellowIfAny(getRowId(data.getGlobalId()));
		if (row != null){
			row.setSclass(getRowSclass(data));			
		}
		
		// Aggiornamento allarme (allarmato or not)
		final Hlayout iconsLayout = (Hlayout)grid.getFellowIfAny(getIconsLayoutId(data.getGlobalId()));
		if (iconsLayout != null) {
			populateIconsLayout(iconsLayout, data);
		}

	}
	
	
	/**
	 * Notifica ai listener che una variabile virtuale e' stata selezionata o deselezionata. Nel payload dell'evento viene inoltrato
	 * l'oggetto con i dati della variabile virtuale coinvolta nell'azione.
	 *
	 * @param data the data
	 */
	public void fireVariableSelectionListeners(final VirtualVarData data){
		
		final CheckedVirtualVarEvent event = new CheckedVirtualVarEvent(data);
		
		// Listeners run in registration order. An exception from one stops the rest.
		for (final IVirtualVarSelectionListener l: ll){
			l.selectedVariable(event);
		}
	}
	
	/**
	 * Aggiunge (se non e' gia presente) un listener per la selezione delle variabili
	 *
	 * @param l the l
	 */
	public void addVariableSelectionListener(final IVirtualVarSelectionListener l){
		
		if (l == null)
			return;
		
		// Null and duplicate listeners, as judged by equals, are ignored, so each listener is
		// notified at most once per event.
		if (ll.contains(l))
			return;
		
		ll.add(l);
	}
	
	/**
	 * Rimuove un listener.
	 *
	 * @param l the l
	 */
	public void removeVariableSelectionListener(final IVirtualVarSelectionListener l){
		ll.remove(l);
	}
}

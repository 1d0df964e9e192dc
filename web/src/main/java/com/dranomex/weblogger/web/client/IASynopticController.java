package com.dranomex.weblogger.web.client;

import com.dranomex.weblogger.schema.xvar.XvarElement;
import com.dranomex.weblogger.web.client.controller.config.synoptics.SynopticsBaseComposer;
import com.dranomex.weblogger.web.client.controller.config.write.VariableWritePopupData;
import com.dranomex.weblogger.web.client.schema.iasynoptic.Display;
import com.dranomex.weblogger.web.client.schema.iasynoptic.DisplayType;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.ui.TimerUtil;
import com.dranomex.weblogger.xml.VariableUtil;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Panel;
import org.zkoss.zul.Tab;
import org.zkoss.zul.Window;
import org.zkoss.zul.api.Timer;

/**
 * Controller per la visualizzazione dei sinottici
 *
 */
@Controller
@ZkController(name="iaSynopticCtl")
public class IASynopticController extends SynopticsBaseComposer {

	private final static Logger logger = LoggerFactory.getLogger(IASynopticController.class);

	/** Timer per il cambio sinottico */
	@ZkComponent
	private Timer cycleTimer;
	/** Timer util */
	@Autowired
	private TimerUtil timerUtil;

	@Autowired
	@Qualifier("wlWebclientUserProperties")
	private PropertiesConfiguration wlClientPropConfig;

	/**
	 * Metodo di inizializzazione del controller.
	 * Nasconde i Tab se non ci sono sinottici configurati e, se abilitata nelle preferenze,
	 * avvia la rotazione automatica dei sinottici.
	 * 
	 * @param comp  panel
	 * @throws Exception  in caso di errori durante l'inizializzazione
	 */
	@SuppressWarnings("serial")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// With no synoptics the tab box is hidden, and the rest of the setup still runs.
		if (synopticDAO.getNumSynoptics() == 0) {
			logger.debug("Nessun sinottico configurato, nascondo i Tab");
			synTabbox.setVisible(false);
		}

		// Avvio timer per ciclo tra i Tab
		if (wlClientPropConfig.getBoolean("synopticsCycling", false) && synopticDAO.getNumSynoptics() > 1) {
			// Rotation needs the preference to be set and at least two synoptics. The interval
			// defaults to 30000 ms when the property is missing.
			logger.debug("Inizializzazione timer rotazione sinottici");
			timerUtil.initTimer(cycleTimer, wlClientPropConfig.getInt("synopticsCyclingTime", 30000)); 
			for (Object obj : synTabbox.getTabs().getChildren()) {
				Tab tab = (Tab) obj;
				// Selecting a tab by hand restarts the timer, so the next automatic switch comes a
				// full interval later.
				tab.addEventListener("onSelect", new EventListener(){
					@Override
					public void onEvent(Event event) throws Exception {
						//reinizializza il timer al click dell'utente su un tab
						cycleTimer.stop();
						cycleTimer.start();
					}
				});
			}
			cycleTimer.addEventListener("onTimer", new EventListener() {
				@Override
				public void onEvent(Event evt) throws Exception {
					logger.debug("Rotazione sinottico");
					selectNextSynoptic();
				} 
			});
		}
	}

	/**
	 * Aggiunge al pannello di visualizzazione del valore il listener di doppio click
	 * per la scrittura della variabile, se la scrittura modbus è licenziata, l'utente
	 * non è anonimo e il display è di tipo BUTTON o INPUT.
	 * @param comp
	 */
	@Override
	protected void decorateDisplayPanel(Panel comp) {
		// Both cell attributes must be set as Integer on the panel; a missing one throws
		// NullPointerException on unboxing.
		int colNum = (Integer) comp.getAttribute("CELL_COLNUM");
		int rowNum = (Integer) comp.getAttribute("CELL_ROWNUM");
		Display display = synopticDAO.getPanel(renderedSynoptic.getId(),
				rowNum, colNum).getDisplay();
		String globalId = display.getGlobalId();
		//il codice successivo inserisce il DBClick solo per la scrittura remota via modbus
		//quindi solo se ci si trova in uno scenario di scrittura modbus
		if (!modbusWriteLicensed() || SecurityUtils.isAnonymous()) {
			// Without modbus write licensing, or for an anonymous user, the panel stays read-only
			// with no double-click.
			return;
		}
		if (display.getType().equals(DisplayType.BUTTON) || display.getType().equals(DisplayType.INPUT) ) {
			comp.setStyle("cursor: pointer");
			//questo consente di inserire la scrittura di variabili solo se licenza modbus
			logger.debug("Inserimento double click listener nel panel per la scrittura della variabile {}", globalId);
			// The same listener instance is shared by every panel and finds its cell from the
			// event target.
			comp.addEventListener("onDoubleClick", modbusWriteListener);
		}
	}

	/**
	 * Listener per la scrittura della variabile al doppio click sul pannello
	 */
	private final EventListener modbusWriteListener = new ModbusWriteListener();

	/**
	 * Apre il popup di scrittura della variabile associata al pannello su cui si è fatto doppio click.
	 */
	private final class ModbusWriteListener implements EventListener {

		@Override
		public void onEvent(Event event) throws Exception {
			// Coordinates are read from the clicked panel rather than captured, which lets one
			// listener serve every cell.
			int colNum = (Integer) event.getTarget().getAttribute("CELL_COLNUM");
			int rowNum = (Integer) event.getTarget().getAttribute("CELL_ROWNUM");
			String globalId = synopticDAO.getPanel(renderedSynoptic.getId(),
					rowNum, colNum).getDisplay().getGlobalId();

			// Lancio finestra modale di scrittura variabile
			Map<String, Object> args = new HashMap<String, Object>();
			XvarElement elem = xvarService.getItem(globalId).getXvarElement();
			VariableWritePopupData popupData = new VariableWritePopupData();
			popupData.setGlobalId(globalId);
			popupData.setDeviceId(elem.getDeviceId());
			popupData.setVariableId(elem.getVariableId());
			popupData.setVariableName(elem.getDescription());
			popupData.setReturnDataType(VariableUtil.getReturnDataType(globalId));
			popupData.setEngUnit(VariableUtil.getEngUnit(globalId));
			// The scale comes from the device's xmod entry, while offset and scale factor come
			// from the xvar element.
			popupData.setXmodScale(xmodService.getVariableScale(
					xcfgService.getDeviceXmodKey(elem.getDeviceId()), elem.getVariableId()));
			popupData.setXvarOffset(elem.getOffset());
			popupData.setXvarScaleFactor(elem.getScaleFactor());
			args.put("variableData", popupData);
			// Alla conferma evidenzia la cella del valore
			PopupCloseNotifier popupCloseNotifier = new PopupCloseNotifierAdapter() {
				@Override
				public void onOkPressed() {
					// Finds the value cell by ids built from the synoptic id and the captured row
					// and column, then marks it orange.
					Window winSynoptic = (Window) self.getFellow(getSynopticWindowId(renderedSynoptic.getId()));
					Hbox hbValue = (Hbox) winSynoptic.getFellow(getValueLabelCellId(rowNum, colNum));
					hbValue.setStyle("background-color: orange");
				}
			};
			args.put("popupCloseNotifier", popupCloseNotifier);
			Window configWritePopup = (Window) Executions.createComponents("/config/varWritePopup.zul", null, args);
			// A failure to open the modal is logged and shown as a generic error instead of
			// propagating.
			try {
				configWritePopup.doModal();
			} catch (Exception e) {
				logger.error("Errore durante l'apertura della finestra modale di selezione variabili", e);
				MessageBoxUtil.showError("errMsg.genericError");
			}
		}
	}
}

package com.dranomex.weblogger.web.client.pvmodule.controller.config.utf;

import com.dranomex.weblogger.model.entity.EnergyReadings;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.repository.EnergyReadingsRepository;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.ui.util.UIUtils;
import com.dranomex.weblogger.web.client.util.DateUtils;
import com.dranomex.weblogger.web.client.virtualvars.VirtualVariableUtils;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkEvents;
import cz.datalite.zk.composer.DLComposer;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

/**
 * <p>Controller for the "UTF Reports Alignment" Popup.</p>
 * 
 *  
 */
@Controller
@ZkController(name = "UTFAlignmentCtl")
public class UTFAlignmentController extends DLComposer {
	
	private final static Logger logger = LoggerFactory.getLogger(UTFAlignmentController.class);
	
	@ZkComponent
	private Intbox lF1IntBox;
	
	@ZkComponent
	private Intbox lF2IntBox;
	
	@ZkComponent
	private Intbox lF3IntBox;
	
	@ZkComponent
	private Decimalbox lTotDecimalBox;
	
	@ZkComponent
	private Label readingDateBox;
	
	@ZkComponent
	private Window utfAlignmentWindow;
	
	@Autowired
	private EnergyReadingsRepository energyReadingsRepository;

	/** Popup notifier */
	private PopupCloseNotifier popupCloseNotifier;
	
	/** Attributo globalId impostato dal window parent. */
	private String globalId;
	
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// recupero dell'attributo globalId dal parent window
		Map args = Executions.getCurrent().getArg();
		// Keys must match those in the args map built by getCalibrationPopupArgs and passed to
		// createComponents.
		popupCloseNotifier = (PopupCloseNotifier) args.get("popupCloseNotifier");
		globalId = (String) args.get("vvarGlobalId");
		
		// imposta il formato numerico in base ai settaggi di Weblogger
		lTotDecimalBox.setFormat(UIUtils.getDefaultUIFormatter().toPattern());
		
		// title
		utfAlignmentWindow.setTitle(Labels.getLabel("config.utfReport.calib.title", new Object[] {
			VirtualVariableUtils.getLabel(globalId)
		}));
		
		// carica, se presenti, le letture salvate in precedenza
		showReadings();
	}
	
	/**
	 * Carica e mostra in pagina le letture disponibili.
	 */
	private void showReadings() {
		logger.debug("Caricamento letture salvate in precedenza");
		
		EnergyReadings reading = energyReadingsRepository.findOne(globalId);
		if (reading == null) {
			// With no saved reading, today's date is shown and all value fields stay empty.
			readingDateBox.setValue(getDateLabel(new Date()));
			return;
		}

		// trovata: mostra
		readingDateBox.setValue(getDateLabel(reading.getLdate()));
		// Ltot may be null; the box is cleared in that case rather than given a zero.
		lTotDecimalBox.setValue(reading.getLtot() == null ? null : BigDecimal.valueOf(reading.getLtot()));
		lF1IntBox.setValue(reading.getLf1()); 
		lF2IntBox.setValue(reading.getLf2()); 
		lF3IntBox.setValue(reading.getLf3()); 
	}
	
	/**
	 * Azione sul pulsante <b>SALVA</b>. Valida i dati inseriti dall'utente e invia l'evento ZK
	 * per la conferma del salvataggio.
	 */
	@ZkEvent(id = "saveButton")
	public void saveReadings() {
		// validazione
		if (! validateInput()) {
			return;
		}
		
		// domanda di conferma
		MessageBoxUtil.showQuestion("config.utfReport.confirmSave", new SaveListener());
	}
	
	private boolean validateInput() {
		logger.debug("Validazione letture utente");
		
		// pulisci messaggi precedenti
		Clients.clearWrongValue(new Component[]{lTotDecimalBox,
			lF1IntBox, lF2IntBox, lF3IntBox});
		
		// almeno una lettura deve essere inserita
		if (lTotDecimalBox.getValue() == null //
				&& (lF1IntBox.getValue() == null || lF2IntBox.getValue() == null || lF3IntBox.getValue() == null)) {
			Clients.wrongValue(lTotDecimalBox, Labels.getLabel("config.utfReport.errMsg.empty"));
			return false;
		}

		// le fasce vanno inserite tutte o nessuna
		if (lF2IntBox.getValue() != null & lF1IntBox.getValue() == null //
				| lF3IntBox.getValue() == null & lF1IntBox.getValue() != null //
				| lF3IntBox.getValue() != null & lF2IntBox.getValue() == null) {
			// Marks every empty band, not just the first one found.
			if (lF1IntBox.getValue() == null) {
				Clients.wrongValue(lF1IntBox, Labels.getLabel("config.utfReport.errMsg.insertAllFasce"));
			}
			if (lF2IntBox.getValue() == null) {
				Clients.wrongValue(lF2IntBox, Labels.getLabel("config.utfReport.errMsg.insertAllFasce"));
			}
			if (lF3IntBox.getValue() == null) {
				Clients.wrongValue(lF3IntBox, Labels.getLabel("config.utfReport.errMsg.insertAllFasce"));
			}
			return false;
		}
		
		return true;
	}
	
	class SaveListener implements EventListener {
		@Override
		public void onEvent(Event event) throws Exception {
			if (event.getName().equals("onOK")) {
				logger.debug("Salvataggio letture utente");
				
				try {
					EnergyReadings reading = new EnergyReadings();
					reading.setGlobalId(globalId);
					// Empty boxes are stored as null, not zero.
					reading.setLtot(lTotDecimalBox.getValue() != null ? lTotDecimalBox.getValue().doubleValue() : null);
					reading.setLf1(lF1IntBox.getValue() != null ? lF1IntBox.getValue() : null);
					reading.setLf2(lF2IntBox.getValue() != null ? lF2IntBox.getValue() : null);
					reading.setLf3(lF3IntBox.getValue() != null ? lF3IntBox.getValue() : null);
					// The stored date is computed at save time, not taken from the date shown in
					// the popup.
					reading.setLdate(getTonightReadingDate());

					Map<String, Object> returnArgs = new HashMap<String, Object>();
					returnArgs.put("reading", reading);
					// salva sul DB
					popupCloseNotifier.onOkPressed(returnArgs);
					
					// chiudi la pagina
					self.detach();
				} catch (Exception e) {
					logger.error("Errore durante il salvataggio delle letture fiscali", e);
					MessageBoxUtil.showError("config.utfReport.errMsg.saveError");
				}
			}
		}
	}
	
	/**
	 * Action done on <b>CLOSE</b> or <b>CANCEL</b>
	 * <p>Notifies the listener method and closes the Popup.</p>
	 */
	@ZkEvents(events = {
		@ZkEvent(id = "cancelButton"),
		@ZkEvent(event = "onCancel")
	})
	public void onCancel() {
		logger.debug("onCancel");
		
		// notify registered listeners
		popupCloseNotifier.onCancelPressed();
		
		// close Popup
		self.detach();
	}
	
	/**
	 * Restituisce una stringa nel formato breve della locale corrente per la data passata.
	 * Se non presente, restituisce la stringa vuota {@code ""}.
	 * 
	 */
	private static String getDateLabel(Date date) {
		if (date == null) {
			return "";
		}
		// Uses the JVM default locale's short format.
		return DateFormat.getDateInstance(DateFormat.SHORT).format(date);
	}

	/**
	 * Ritorna la data della lettura, impostata a fine giornata.
	 * Se la lettura viene compilata prima delle 2:00, la data va riportata al giorno precedente.
	 * Es.: L'utente compila la lettura il 28/04/2014 alle 1:51, e la data viene riportata al {@literal 27/04/2014}
	 */
	private Date getTonightReadingDate() {
		Calendar c = Calendar.getInstance();
		// Hours 0 and 1 count as the previous day. Example: 01:51 on the 28th gives the end of the
		// 27th; 02:00 on the 28th gives the end of the 28th.
		if (c.get(Calendar.HOUR_OF_DAY) <= 1) { // fino alle 1:59 va al giorno prima
			c.add(Calendar.DAY_OF_YEAR, -1);
		}
		
		return DateUtils.endOfDay(c.getTime());
	}
	
}

/*
 * Backs a cloud-service configuration window. Widgets mirror an AdvancedServiceConfiguration held
 * in serviceConfig, and a timer refreshes an on/off status image and message. Modal popups edit a
 * copy of its AuthorizationSet, and handlers export a PDF (and a deprecated text file) listing the
 * selected variables, custom alarms and events. doAfterCompose builds the popup notifier, and init
 * must follow it to label the buttons and hook the timer. serviceConfig and buttonBar have no
 * initializer here and must be set before init or any handler runs. Each edit writes the model
 * first, then marks buttonBar dirty and calls updateUI.
 */
package com.dranomex.weblogger.web.client.controller.config.cloudServices;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.serviceconfig.AdvancedServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.statusappender.StatusAppender;
import com.dranomex.weblogger.util.GenericVariable;
import com.dranomex.weblogger.util.PlantNameUtil;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.util.VariablesBunch;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.media.AMedia;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Sessions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Image;
import org.zkoss.zul.Label;
import org.zkoss.zul.Spinner;
import org.zkoss.zul.Timer;
import org.zkoss.zul.Window;

/**
 * @Description ServiceConfigController: controller base per la configurazione di
 *              un servizio cloud.
 * 
 *              I controller per la configurazione di un servizio (es:
 *              RESTHttpsClientConfig) dovranno estendere questo e
 *              sovrascrivere, dove opportuno, i metodi updateUI e
 *              changeValueToSelectVarRightsButton.
 * 
 */
@Controller
@ZkController(name = "serviceConfigCtl")
public class ServiceConfigController extends DLComposer {

	// Url di caricamento degli zul relativi a DataMode e CustomAutorizzazioni
	// per servizio.
	public static final String ZUL_SOURCE_TELEMETRY_SINGLE_COLUMN = "/config/cloud/variablesRightsSelectorPopupTelemetrySingleColumn.zul";
	/**
	 * ZUL page paths of the kind openModalWindow accepts as zulSource and renders with
	 * Executions.createComponents.
	 */
	public static final String ZUL_SOURCE_TELEMETRY_READ_WRITE_COLUMN = "/config/cloud/variablesRightsSelectorPopupTelemetryReadWriteColumn.zul";
	public static final String ZUL_SOURCE_TELEMETRY_READ_WRITE_ALARM = "/config/cloud/variablesRightsSelectorPopupTelemetryReadWriteAlarm.zul";
	public static final String ZUL_SOURCE_TELEMETRY = "/config/cloud/variablesRightsSelectorPopupTelemetry.zul";
	public static final String ZUL_SOURCE_ALARMS = "/config/cloud/variablesRightsSelectorPopupAlarms.zul";
	public static final String ZUL_SOURCE_EVENTS = "/config/cloud/variablesRightsSelectorPopupEvents.zul";
	public static final String ZUL_SOURCE_PART_PROGRAMS = "/config/cloud/PartProgramsSelectorPopup.zul";
	public static final String ZUL_SOURCE_AVAIABLE_ALARMS = "/config/cloud/availablealarmsSelectorPopup.zul";
	public static final String ZUL_EDIT = "/config/installation/restApiEdit.zul";
	public static final String ZUL_NEW_USER = "/config/installation/restApiNew.zul";

	// Nome del file, autore e creatore del Report
	protected final String REPORT_NAME = "AcmeReport";
	protected final String REPORT_AUTHOR = "Acme srl";
	protected final String REPORT_CREATOR = "Account Azure IoT Hub";

	// Errore generazione PDF-Json.
	protected final String REPORT_ERROR = "Errore nella generazione del PDF:";
	/**
	 * exportPDF logs REPORT_ERROR with the caught exception type appended, while exportJSON logs
	 * REPORT_ERROR_JSON alone and prints the stack trace separately.
	 */
	protected final String REPORT_ERROR_JSON = "Errore nella generazione del JSON";

	// Nome delle variabili virtuali
	protected final String VIRTUAL_VARIABLES = "devices.vvdetail.title";

	// Label per allarmi ed eventi custom
	protected final String CUSTOM_ALARMS = "cloud.service.selectCustomAlarmsRightsButtonLabel";
	/**
	 * These are label keys, resolved with Labels.getLabel: the button captions gain a count
	 * suffix, and the same resolved text keys the alarm and event maps and titles the report
	 * chapters.
	 */
	protected final String CUSTOM_EVENTS = "cloud.service.selectEventsRightsButtonLabel";

	// Label per JSON
	protected final String CUSTOM_TELEMERY = "cloud.service.selectVarRightsButtonLabel";
	/**
	 * SENDING_FREQUENCY is used only as the JSON key of the frequency object built by
	 * getSendingFrequency; CUSTOM_TELEMERY also titles the telemetry chapter of the PDF.
	 */
	protected final String SENDING_FREQUENCY = "cloud.service.sendingFrequency";

	// Label relative alla struttura della tabella.
	protected final String ID = "cloud.header.id";
	/**
	 * Header label keys shared by the alarm and event tables of the PDF; DESCRIPTION also heads
	 * the second column of each telemetry table.
	 */
	protected final String DESCRIPTION = "cloud.header.description";

	// Font stile del report.
	protected final Font font16Bold = FontFactory.getFont("Times-Bold", 16, BaseColor.BLACK);
	/**
	 * PDF fonts from largest to smallest: document title, chapter headings, device group headings,
	 * table headers, then body text and table cells.
	 */
	protected final Font font14BoldItalic = FontFactory.getFont("Times-BoldItalic", 14, BaseColor.BLACK);
	protected final Font font12Bold = FontFactory.getFont("Times-Bold", 12, BaseColor.BLACK);
	protected final Font font10Bold = FontFactory.getFont("Times-Bold", 10, BaseColor.BLACK);
	protected final Font font10 = FontFactory.getFont("Times", 10, BaseColor.BLACK);

	protected static final Logger logger = LoggerFactory.getLogger(ServiceConfigController.class);
	/**
	 * The configuration being edited; widgets, export handlers and the popup notifier all read or
	 * write it directly, and the widgets catch up only when updateUI runs.
	 */
	protected AdvancedServiceConfiguration serviceConfig;

	/**
	 * No initializer here; every edit path calls setDirty(true) on it, so it must be assigned
	 * before the user can change anything.
	 */
	protected ButtonBar buttonBar;

	@ZkComponent
	protected Checkbox enableServiceCheckbox;

	@ZkComponent
	protected Checkbox saverTelemetryCheckbox;

	/**
	 * Visible only while saverTelemetryCheckbox is checked, as updateUI sets it; its value is the
	 * periods-for-full-send count, which updateUI keeps at least 1.
	 */
	@ZkComponent
	protected Spinner periods4FullSendIfSaverModSpinner;

	/**
	 * The three spinners show logTimeDelay, held in milliseconds, split into hours, minutes and
	 * seconds; updateUI writes them and no handler here reads them back.
	 */
	@ZkComponent
	protected Spinner hoursSpinner;

	@ZkComponent
	protected Spinner minutesSpinner;

	@ZkComponent
	protected Spinner secondsSpinner;

	@ZkComponent
	protected Button removeTabButton;

	@ZkComponent
	protected Button selectVarRightsButton;

	@ZkComponent
	protected Button selectCustomAlarmsRightsButton;

	@ZkComponent
	protected Button selectEventsRightsButton;

	@ZkComponent
	protected Button exportPDFButton;

	protected RemoveTabNotifier removeNotifier;

	/**
	 * Created in doAfterCompose and handed to popups through openModalWindow as
	 * popupCloseNotifier, so that their OK press writes the edited AuthorizationSet back.
	 */
	protected PopupCloseNotifier variablesRightsPopupCloseNotifier;
	protected PopupCloseNotifier customStudiesPopupCloseNotifier;
	/**
	 * Hold the stream and media of the latest export; each export replaces both before calling
	 * Filedownload.save.
	 */
	protected InputStream mediais = null;
	protected AMedia amedia = null;
	protected int idx;

	/**
	 * Resolved from WebLoggerRegistry when the controller is constructed; used to look up a
	 * device's description when variables are grouped by device.
	 */
	protected XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
	protected boolean isNew;

	protected static final String IMAGE_STATUS_ON = "/images/online.png";
	protected static final String IMAGE_STATUS_OFF = "/images/offline.png";
	/**
	 * Filesystem path of the tick image, resolved through the current session's web app when the
	 * controller is constructed, so construction needs an active ZK session; createAndAddCell
	 * loads the file once for each ticked cell.
	 */
	protected final String checkImage = Sessions.getCurrent().getWebApp().getRealPath("/images/ok.png");

	/**
	 * Its onTimer listener is added in init and calls setStatusLabel; no interval is set in this
	 * class.
	 */
	@ZkComponent
	protected Timer statusTimer;

	@ZkComponent
	protected Image statusImage;

	@ZkComponent
	protected Label statusLabel;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		setStatusLabel();

		variablesRightsPopupCloseNotifier = new PopupCloseNotifier() {

			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				// Reads the edited set from returnParams under "authorizationSet", relabels the
				// three buttons, and stores that set in the configuration; a null map yields a
				// null set, which is stored as is.
				AuthorizationSet editedSet = changeValueToSelectVarRightsButton(returnParams, false);
				serviceConfig.setAuthorizationSet(editedSet);

				// Marked dirty and redrawn after the set is replaced, like every other edit path.
				buttonBar.setDirty(true);
				updateUI();
			}

			// The remaining callbacks are empty, so a popup that closes without a result map
			// changes nothing.
			@Override
			public void onOkPressed() { // Do nothing
			}

			@Override
			public void onDeletePressed() { // Do nothing
			}

			@Override
			public void onCancelPressed() { // Do nothing
			}
		};

	}

	/**
	 * Refreshes the captions of the telemetry, custom-alarm and event buttons with the count of
	 * selected items and returns the set it counted. With fromInit it counts the configuration's
	 * own set, although args must still be non-null; otherwise it takes
	 * args.get("authorizationSet"). A null args or null set changes no label and returns null.
	 * Example: readables {A,B}, alarmables {B,C} and writables {} give the caption "label (3)"; a
	 * count of 0 shows the bare label.
	 */
	protected AuthorizationSet changeValueToSelectVarRightsButton(Map<String, Object> args, Boolean fromInit) {
		AuthorizationSet editedSet = null;

		if (args != null) {
			if (fromInit) {
				editedSet = serviceConfig.getAuthorizationSet();
			} else {
				editedSet = (AuthorizationSet) args.get("authorizationSet");
			}
			if (editedSet != null) {
				// Counts distinct variables across the readable, alarmable and writable lists, not
				// the sum of their sizes.
				int selectedVars = getElementSelected(editedSet).size();
				String label = Labels.getLabel(CUSTOM_TELEMERY);
				if (selectedVars > 0) {
					selectVarRightsButton.setLabel(label + " (" + selectedVars + ")");
				} else {
					selectVarRightsButton.setLabel(label);
				}

				// Allarmi custom
				label = Labels.getLabel(CUSTOM_ALARMS);
				// Custom alarms and events are counted by plain list size.
				int AlarmsVars = editedSet.getCustomAlarmsList().size();
				if (AlarmsVars > 0) {
					selectCustomAlarmsRightsButton.setLabel(label + " (" + AlarmsVars + ")");
				} else {
					selectCustomAlarmsRightsButton.setLabel(label);
				}

				label = Labels.getLabel(CUSTOM_EVENTS);
				int EventsVars = editedSet.getEventsList().size();
				if (EventsVars > 0) {
					selectEventsRightsButton.setLabel(label + " (" + EventsVars + ")");
				} else {
					selectEventsRightsButton.setLabel(label);
				}
			}
		}
		return editedSet;
	}

	/**
	 * Merges readables, then alarmables, then writables into one list, keeping first-seen order
	 * and skipping ids already present. The readables list is copied into a new ArrayList, so the
	 * set's own lists stay unchanged, and repeats inside the readables list itself are kept.
	 * Example: readables [A,B], alarmables [B,C] and writables [C,D] give [A,B,C,D]. contains is a
	 * linear scan, so the cost grows with the square of the id count.
	 */
	protected static List<String> getElementSelected(AuthorizationSet editedSet) {

		List<String> principalList = new ArrayList<String>(editedSet.getReadablesList());
		List<String> alarmablesList = editedSet.getAlarmablesList();

		for (String alarm : alarmablesList) {
			if (!principalList.contains(alarm)) {
				principalList.add(alarm);
			}
		}

		List<String> writablesList = editedSet.getWritablesList();
		for (String write : writablesList) {
			if (!principalList.contains(write)) {
				principalList.add(write);
			}
		}

		return principalList;
	}

	/**
	 * Opens zulSource as a modal window when checkCondition allows it, otherwise shows
	 * messageWarning as a warning. The popup gets a copy of authorizationSet, so its edits reach
	 * the configuration only through the notifier's onOkPressed. After doModal returns or throws,
	 * the button bar is marked dirty and the UI redrawn, whether or not anything was confirmed.
	 */
	protected void openModalWindow(String zulSource, ServiceType serviceType, AuthorizationSet authorizationSet,
			PopupCloseNotifier variablesRightsPopupCloseNotifier, String messageWarning) {
		logger.debug("Open Window");
		if (checkCondition()) {
			Map<String, Object> args = new HashMap<String, Object>();

			// Hook run just before the popup arguments are built; its default does nothing.
			setOtherCustomizeToOpenWindow();

			// A copy, so edits made in a popup that is dismissed without OK leave the
			// configuration's set untouched.
			args.put("authorizationSet", cloneAuthorizationSet(authorizationSet));
			args.put("serviceType", serviceType);
			args.put("popupCloseNotifier", variablesRightsPopupCloseNotifier);

			String zulFile = zulSource;

			// A null parent makes the window a root component of the current page, and args become
			// the popup's execution arguments.
			Window window = (Window) Executions.createComponents(zulFile, null, args);

			try {
				window.doModal();
			} catch (Exception e) {
				logger.error("Errore durante l'apertura della finestra modale di selezione diritti inoltro", e);
				MessageBoxUtil.showError("errMsg.genericError");
			}
			buttonBar.setDirty(true);
			updateUI();
		} else {
			MessageBoxUtil.showWarning(messageWarning);
		}

	}

	/**
	 * @return serve per decidere se aprire la popup oppure no in base alle
	 *         condizioni
	 */
	protected Boolean checkCondition() {
		// The default always allows the popup; an override that returns false makes
		// openModalWindow show its warning instead.
		return true;
	}

	/**
	 * fa qualcosa in base ad altre condizioni
	 */
	protected void setOtherCustomizeToOpenWindow() {
	}

	/**
	 * Must run after doAfterCompose and after serviceConfig is set. It labels the buttons from the
	 * configuration's own set (the current execution's arg map only has to be non-null) and
	 * refreshes the status on each timer tick. Calling it twice adds a second timer listener.
	 */
	protected void init() {

		changeValueToSelectVarRightsButton(Executions.getCurrent().getArg(), true);

		statusTimer.addEventListener("onTimer", new EventListener() {
			@Override
			public void onEvent(Event evt) throws Exception {
				setStatusLabel();
			}
		});
	}

	/**
	 * Aggiorna immagine e messaggio di stato del servizio; le sottoclassi
	 * riscrivono getStatusString()
	 */
	public void setStatusLabel() {
		// A disabled or null configuration yields an empty key instead of calling getStatusString.
		String statusString = serviceConfig != null && serviceConfig.isServiceEnabled() ? getStatusString() : "";

		// A null status counts as offline and a null message as empty text; each value is fetched
		// twice, once for the null test and once for use.
		boolean status = StatusAppender.getInstance().getStatus(statusString) != null
				? StatusAppender.getInstance().getStatus(statusString) : false;
		String statusMess = StatusAppender.getInstance().getMessage(statusString) != null
				? StatusAppender.getInstance().getMessage(statusString) : "";

		if (status) {
			statusImage.setSrc(IMAGE_STATUS_ON);
		} else {
			statusImage.setSrc(IMAGE_STATUS_OFF);
		}

		statusLabel.setValue(statusMess);
		// Forces the image to render again on the client with the new source.
		statusImage.invalidate();
	}

	/**
	 * N.B. se non lo sovrascrivete, il sistema di messaggistica del servizio
	 * non funziona
	 * 
	 * @return nome del servizio secondo il file StatusAppender.java
	 */
	protected String getStatusString() {
		return "";
	}

	/**
	 * Normalises the configuration and then copies it into the widgets. A sampling number or
	 * periods-for-full-send of 0 becomes 1, and a log delay below 1 ms becomes 1 ms, so later
	 * divisions and displays never see zero.
	 */
	protected void updateUI() {
		if (serviceConfig.getSamplingNumber() == 0) {
			serviceConfig.setSamplingNumber(1);
		}
		if (serviceConfig.getPeriodsForFullSend() == 0) {
			serviceConfig.setPeriodsForFullSend(1);
		}
		if (serviceConfig.getLogTimeDelay() < 1) {
			serviceConfig.setLogTimeDelay(1);
		}
		// Integer division splits the delay in milliseconds. Example: 3,723,000 ms is 3723 s,
		// which gives 1 hour, 2 minutes and 3 seconds. Leftover milliseconds are dropped, so the 1
		// ms minimum shows as 0:0:0.
		hoursSpinner.setValue(serviceConfig.getLogTimeDelay() / 1000 / 3600);
		minutesSpinner.setValue((serviceConfig.getLogTimeDelay() / 1000) % 3600 / 60);
		secondsSpinner.setValue(serviceConfig.getLogTimeDelay() / 1000 % 3600 % 60);

		saverTelemetryCheckbox.setChecked(serviceConfig.isSaverTelemetry());
		// Visibility follows the checkbox just set from the model, so the spinner shows only in
		// saver mode.
		periods4FullSendIfSaverModSpinner.setVisible(saverTelemetryCheckbox.isChecked());
		periods4FullSendIfSaverModSpinner.setValue(serviceConfig.getPeriodsForFullSend());

		enableServiceCheckbox.setChecked(serviceConfig.isServiceEnabled());
	}

	/**
	 * Builds a new AuthorizationSet with the same id and service type, plus copies of every id
	 * list: readables, writables, alarmables, custom alarms, events and the five custom-study
	 * lists. The lists are new, but their strings are shared. Returns null for a null set. Any
	 * list added to AuthorizationSet must also be copied here, or the copy handed to popups will
	 * lack it.
	 */
	protected AuthorizationSet cloneAuthorizationSet(AuthorizationSet set) {
		if (set != null) {
			AuthorizationSet clone = new AuthorizationSet();
			clone.setAuthorizationSetId(set.getAuthorizationSetId());
			clone.setServiceType(set.getServiceType());

			clone.getReadablesList().addAll(set.getReadablesList());
			clone.getWritablesList().addAll(set.getWritablesList());
			clone.getAlarmablesList().addAll(set.getAlarmablesList());
			clone.getCustomAlarmsList().addAll(set.getCustomAlarmsList());
			clone.getEventsList().addAll(set.getEventsList());

			// Studi custom
			clone.getCustomStudiesActualValueEnabledList().addAll(set.getCustomStudiesActualValueEnabledList());
			clone.getCustomStudiesMinValueEnabledList().addAll(set.getCustomStudiesMinValueEnabledList());
			clone.getCustomStudiesMaxValueEnabledList().addAll(set.getCustomStudiesMaxValueEnabledList());
			clone.getCustomStudiesAverageValueEnabledList().addAll(set.getCustomStudiesAverageValueEnabledList());
			clone.getCustomStudiesStdDevValueEnabledList().addAll(set.getCustomStudiesStdDevValueEnabledList());

			return clone;
		}
		return null;
	}

	/**
	 * Stores the spinner value straight into the model; updateUI then turns a 0 back into 1 and
	 * writes the result back to the spinner.
	 */
	@ZkEvent(id = "periods4FullSendIfSaverModSpinner", event = "onChange")
	public void onChangePeriods4FullSendIfSaverModSpinner() {
		serviceConfig.setPeriodsForFullSend(periods4FullSendIfSaverModSpinner.getValue());

		buttonBar.setDirty(true);
		updateUI();
	}

	/**
	 * Only the enabled flag is stored; the status image waits for the next timer tick, because
	 * setStatusLabel is not called here.
	 */
	@ZkEvent(id = "enableServiceCheckbox", event = "onCheck")
	public void onCheckEnable() {
		serviceConfig.setServiceEnabled(enableServiceCheckbox.isChecked());

		buttonBar.setDirty(true);
		updateUI();
	}


	/**
	 * Offers for download a text made of three concatenated pieces: the pretty-printed telemetry
	 * map, then the alarm and event maps each after a comma, then the sending-frequency object
	 * after a comma. Only IOException is caught, and it is logged with REPORT_ERROR_JSON.
	 */
	@Deprecated
	public void exportJSON() {

		try {
				// Pretty printing affects only the parts produced by Gson; the frequency part has
				// its own fixed layout.
				Gson gson = new GsonBuilder().setPrettyPrinting().create();
				
				// Creo il contenuto
				HashMap<String, List<CustomAuthTelemetryToJSON>> createStructure = createStructureTelemetryForJSON(
						serviceConfig.getAuthorizationSet());
				StringBuilder json = new StringBuilder();
				json.append(gson.toJson(createStructure)); // 1. Creo Custom
															// telemetry
				json.append(createStructureAlarmsEventsForJSON(serviceConfig.getAuthorizationSet(), gson)); // 2.
																												// Creo
																												// alarmi
																												// e
																												// eventi
																												// custom
				json.append(getSendingFrequency(true)); // 3. Creo frequenza
														// sending
				
				// Creo il JSON finale
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				// getBytes uses the platform default charset.
				output.write(json.toString().getBytes());
				// toByteArray gives the input stream its own copy of the bytes, so closing output
				// afterwards does not affect the download.
				mediais = new ByteArrayInputStream(output.toByteArray());
				amedia = new AMedia(REPORT_NAME + ".rtf", "rtf", "application/rtf", mediais);
				Filedownload.save(amedia);
				output.close();

		} catch (IOException e) {
			logger.error(REPORT_ERROR_JSON);
			e.printStackTrace();
		}

	}

	/**
	 * Resolves each custom-alarm id through xvarService. Returns a map with a single entry keyed
	 * by the localized CUSTOM_ALARMS label, or an empty map when there are no custom alarms. Every
	 * id must parse as an integer, or a NumberFormatException escapes to the caller.
	 */
	private HashMap<String, List<Alarm>> createMapAlarms(AuthorizationSet editedSet, XvarService xvarService) {
		HashMap<String, List<Alarm>> mapAlarms = new HashMap<String, List<Alarm>>();
		List<Alarm> listAlarms = new ArrayList<Alarm>();
		List<String> customAlarmsList = editedSet.getCustomAlarmsList();

		if (customAlarmsList != null && !customAlarmsList.isEmpty()) {
			for (String alarmId : customAlarmsList) {
				Alarm alarm = xvarService.getAlarm(Integer.parseInt(alarmId));
				listAlarms.add(alarm);
			}
			// The resolved label, not the key, is used as the map key, so it appears verbatim in
			// the exported text.
			mapAlarms.put(Labels.getLabel(CUSTOM_ALARMS), listAlarms);
		}
		return mapAlarms;
	}

	/**
	 * Same shape as createMapAlarms, for event ids: one entry under the CUSTOM_EVENTS label, or an
	 * empty map.
	 */
	private HashMap<String, List<com.dranomex.weblogger.schema.xvar.Event>> createMapEvents(
			AuthorizationSet editedSet, XvarService xvarService) {

		HashMap<String, List<com.dranomex.weblogger.schema.xvar.Event>> mapEvents = new HashMap<String, List<com.dranomex.weblogger.schema.xvar.Event>>();
		List<com.dranomex.weblogger.schema.xvar.Event> listEvents = new ArrayList<com.dranomex.weblogger.schema.xvar.Event>();
		List<String> eventsList = editedSet.getEventsList();

		if (eventsList != null && !eventsList.isEmpty()) {
			for (String eventId : eventsList) {
				listEvents.add(xvarService.getEvent(Integer.parseInt(eventId)));
			}
			mapEvents.put(Labels.getLabel(CUSTOM_EVENTS), listEvents);
		}
		return mapEvents;
	}

	/**
	 * Returns ",{alarms},{events}" as Gson text, each part prefixed with a comma so it can follow
	 * the telemetry text in exportJSON; an empty map serializes as {}.
	 */
	private String createStructureAlarmsEventsForJSON(AuthorizationSet editedSet, Gson gson) {

		StringBuilder json = new StringBuilder();

		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		json.append(",").append(gson.toJson(createMapAlarms(editedSet, xvarService)));
		json.append(",").append(gson.toJson(createMapEvents(editedSet, xvarService)));
		return json.toString();
	}

	/**
	 * Groups the selected variables by heading for the text export. The heading is the device
	 * description when the variable has a device id, the VIRTUAL_VARIABLES label when it has none
	 * and its global id contains "TV", and the empty string otherwise. Each entry records which
	 * custom-study, alarm and write lists include the variable. Every selected id must resolve
	 * through VariablesBunch to a variable with a description, because both are dereferenced
	 * directly.
	 */
	private HashMap<String, List<CustomAuthTelemetryToJSON>> createStructureTelemetryForJSON(
			AuthorizationSet editedSet) {
		HashMap<String, List<CustomAuthTelemetryToJSON>> hash = new HashMap<String, List<CustomAuthTelemetryToJSON>>();

		List<String> principalList = getElementSelected(editedSet);

		for (String globalId : principalList) {

			GenericVariable genericVariable = VariablesBunch.getGenericVariable(globalId);

			boolean actual = editedSet.getCustomStudiesActualValueEnabledList().contains(globalId);
			boolean min = editedSet.getCustomStudiesMinValueEnabledList().contains(globalId);
			boolean max = editedSet.getCustomStudiesMaxValueEnabledList().contains(globalId);
			boolean avg = editedSet.getCustomStudiesAverageValueEnabledList().contains(globalId);
			boolean stdDev = editedSet.getCustomStudiesStdDevValueEnabledList().contains(globalId);
			// allarm and write come from the alarmable and writable lists, so a readable-only
			// variable has both false.
			boolean allarm = editedSet.getAlarmablesList().contains(globalId);
			boolean write = editedSet.getWritablesList().contains(globalId);

			CustomAuthTelemetryToJSON c = new CustomAuthTelemetryToJSON(genericVariable.getDeviceId(), globalId,
					genericVariable.getVariableId(), genericVariable.getDescription().getValue(),
					genericVariable.getReturnDataType(), actual, min, max, avg, stdDev, allarm, write);

			String description = ""; //$NON-NLS-1$
			if (genericVariable.getDeviceId() != null) {
				// The getDevice result is used directly, so the device id must exist in
				// xcfgService.
				Device device = xcfgService.getDevice(genericVariable.getDeviceId());
				description = device.getDescription();
			} else if (genericVariable.getGlobalId().contains("TV")) { //$NON-NLS-1$
				description = Labels.getLabel(VIRTUAL_VARIABLES);
			}

			// A list is created on the first use of a heading, so variables keep selection order
			// within each group; the HashMap gives no order between groups.
			if (!hash.containsKey(description)) {
				hash.put(description, new ArrayList<CustomAuthTelemetryToJSON>());
			}
			hash.get(description).add(c);
		}

		return hash;
	}


	/**
	 * Punto di estensione: i controller dei servizi possono sovrascriverlo per
	 * aggiungere al report le informazioni sul formato di disconnessione.
	 * 
	 * @param document
	 *            documento del report
	 * @throws DocumentException
	 */
	protected void gestioneDisconnessioneFormatoGzip(Document document) throws DocumentException {
	}


	/**
	 * Builds the report in memory and offers it as REPORT_NAME.pdf. The sections are metadata, a
	 * centred title and logo, a system-information block, the subclass hook, one telemetry table
	 * per device group, and tables for custom alarms and events; each section is left out when it
	 * is empty. Only FileNotFoundException, DocumentException and IOException are caught and
	 * logged, so a runtime failure such as an unparsable alarm id propagates to ZK.
	 */
	@ZkEvent(id = "exportPDFButton", event = "onClick")
	public void exportPDF() {

		// Read once and used by every table below, so it must be non-null.
		AuthorizationSet authorizationSet = serviceConfig.getAuthorizationSet();

		// step 1: creation of a document-object
		Document document = new Document();

		try {

			// Step 2: create a write that listens to the document
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// The writer streams content into output as it is added, and it must be created before
			// document.open().
			PdfWriter writer = PdfWriter.getInstance(document, output);

			// Non permettere di modificare il documento
			writer.setEncryption(null, null, -9, 3);

			// step 3: open the document
			document.open();

			// Inserisco i dettagli del report
			document.addTitle(REPORT_NAME);
			document.addAuthor(REPORT_AUTHOR);
			document.addCreator(REPORT_CREATOR);
			document.addCreationDate();

			// 4. Add the header
			Paragraph titleDocument = new Paragraph(new Chunk(REPORT_AUTHOR, font16Bold));
			titleDocument.setAlignment(Element.ALIGN_CENTER);

			// 5. Add the logo
			String dranomexPath = Sessions.getCurrent().getWebApp().getRealPath("/images/dranomex-official.jpg");
			// Its read or format failures are caught by the handlers at the end of the method.
			com.itextpdf.text.Image dranomexLogoImage = com.itextpdf.text.Image.getInstance(dranomexPath);
			// Absolute coordinates in points from the bottom-left corner; on the default A4 page
			// (595 by 842) this puts a 120 by 50 box near the top-right corner.
			dranomexLogoImage.setAbsolutePosition(440f, 770f);
			dranomexLogoImage.scaleAbsolute(120f, 50f);

			// 6. Add titolo e logo al documento
			document.add(titleDocument);
			document.add(dranomexLogoImage);

			// 7. Dati per system info
			PropertiesConfiguration wlInfoPropConfig = WebLoggerRegistry.get(WebLoggerConfig.class)
					.getConfig("info.properties");
			String uuid = SystemUtils.getSystemName();

			// stripToEmpty turns a null plant name into an empty first line.
			String name = StringUtils.stripToEmpty(PlantNameUtil.getPlantName());
			Timestamp localDate = new Timestamp(new Date().getTime());
			// sn and hw.model default to null, so their lines are left out when info.properties
			// does not define them.
			String sn = wlInfoPropConfig.getString("sn", null);
			String hwModel = wlInfoPropConfig.getString("hw.model", null);
			String serviceType = authorizationSet.getServiceType();
			// Delay in whole seconds, with the millisecond remainder dropped: 1500 ms prints 1.
			String serviceDelay = String.valueOf(serviceConfig.getLogTimeDelay() / 1000);
			String serviceInstanceName = serviceConfig.getServiceInstanceName();

			// 7b. Salvare tale dati
			Paragraph titleSystemInfo = new Paragraph(
					new Chunk(Labels.getLabel("cloud.service.systemInfo"), font14BoldItalic));
			titleSystemInfo.setAlignment(Element.ALIGN_LEFT);

			// Five M letters give the full month name, in the JVM default locale.
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMMMM yyyy");
			StringBuilder sb = new StringBuilder();
			sb.append(name).append("\n");
			if (sn != null) {
				sb.append(Labels.getLabel("cloud.service.systemSN")).append(" ").append(sn).append("\n");
			}
			if (hwModel != null) {
				sb.append(Labels.getLabel("cloud.service.systemModel")).append(" ").append(hwModel).append("\n");
			}
			sb.append("Hardware ID (uuid): ").append(uuid).append("\n");
			sb.append("Delay: ").append(serviceDelay).append("sec.\n");
			sb.append(Labels.getLabel("cloud.service.serviceType") + ": ").append(serviceType).append(" ")
					.append(serviceInstanceName).append("\n");
			sb.append("Report date: " + sdf.format(localDate)).append("\n");

			// The whole block is a single chunk in font10; the newlines inside it break the lines.
			Paragraph textSystemInfo = new Paragraph(new Chunk(sb.toString(), font10));
			textSystemInfo.setAlignment(Element.ALIGN_LEFT);

			// 8. Add dettagli
			document.add(new Paragraph(" ")); //$NON-NLS-1$
			document.add(titleSystemInfo); // "System Information"
			document.add(textSystemInfo); // Scrittura delle informazioni di sistema

			// 9. Gestione disconnessione formato gzip
			gestioneDisconnessioneFormatoGzip(document);

			// 10a. Salvare lista delle variabili
			HashMap<String, List<GenericVariable>> mapTelemetry = createTelemetryMapForPrint(authorizationSet);

			// createTelemetryMapForPrint always returns a map, so the emptiness test decides: the
			// chapter is written only when at least one selected variable resolved.
			if (mapTelemetry != null && mapTelemetry.keySet() != null && !mapTelemetry.keySet().isEmpty()) {

				Set<String> keySet = mapTelemetry.keySet();

				// Add line
				document.add(new Paragraph(" ")); //$NON-NLS-1$

				// 10. Add custom telemetry's chapter
				Paragraph titleChapter = new Paragraph(
						new Chunk(Labels.getLabel(CUSTOM_TELEMERY), font14BoldItalic));
				titleChapter.setAlignment(Element.ALIGN_LEFT);
				document.add(titleChapter);

				// One heading and one table per group, in HashMap iteration order, not sorted.
				for (String device : keySet) {

					document.add(new Paragraph(new Chunk(device, font12Bold)));

					// 11. Settin the width of the columns
					float[] columnWidths = { 0.7f, 2f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.6f };

					// 12. Creare la tabella con al suo interno le voci di
					// telemetria selezionate
					PdfPTable table = new PdfPTable(9);
					table.setWidthPercentage(100f);
					table.setSpacingBefore(10f);
					table.setSpacingAfter(10f);
					table.setWidths(columnWidths);
					// The header row repeats at the top of each page when the table breaks across
					// pages.
					table.setHeaderRows(1);

					// 13. Aggiungere le celle di intestazione alla tabella
					createAndAddCell(table, Labels.getLabel("globalid"), true);
					createAndAddCell(table, Labels.getLabel(DESCRIPTION), true);
					createAndAddCell(table, Labels.getLabel("cloud.header.actual"), true);
					createAndAddCell(table, Labels.getLabel("cloud.header.min"), true);
					createAndAddCell(table, Labels.getLabel("cloud.header.max"), true);
					createAndAddCell(table, Labels.getLabel("cloud.header.avg"), true);
					createAndAddCell(table, Labels.getLabel("cloud.header.stdDev"), true);
					createAndAddCell(table, Labels.getLabel("cloud.header.alarm"), true);
					createAndAddCell(table, Labels.getLabel("cloud.header.write"), true);

					// 14. Aggiungere le celle con i valori dei diritti
					List<GenericVariable> list = mapTelemetry.get(device);
					for (GenericVariable var : list) {
						String id = var.getGlobalId();

						createAndAddCell(table, id, false); // 14a.
															// globalid
						createAndAddCell(table, var.getDescription().getValue(), false); // 14b.
																							// description
						createAndAddCell(table, authorizationSet.getCustomStudiesActualValueEnabledList(), id, false); // 14c.
																														// actual
																														// value
						createAndAddCell(table, authorizationSet.getCustomStudiesMinValueEnabledList(), id, false); // 14d.
																													// minimum
																													// value
						createAndAddCell(table, authorizationSet.getCustomStudiesMaxValueEnabledList(), id, false); // 14e.
																													// maximum
																													// value
						createAndAddCell(table, authorizationSet.getCustomStudiesAverageValueEnabledList(), id, false); // 14f.
																														// average
																														// value
						createAndAddCell(table, authorizationSet.getCustomStudiesStdDevValueEnabledList(), id, false); // 14g.
																														// standard
																														// deviation
						createAndAddCell(table, authorizationSet.getAlarmablesList(), id, false); // 14h.
																									// allarm
																									// status
						createAndAddCell(table, authorizationSet.getWritablesList(), id, true); // 14i.
																								// write
					}

					document.add(table);
					// 14. Fine ciclo for
				}
				// 14z. Fine if controllo su mapTelemetry
			}

			// -----------------------------INIZIO
			// Alarm/Events-----------------------------------------

			// Campi della tabella
			float[] columnWidths = { 1f, 20f };

			XvarService xvarService = WebLoggerRegistry.get(XvarService.class);

			// The map holds at most one entry, so the loop below adds each custom alarm id once.
			HashMap<String, List<Alarm>> mapAlarms = createMapAlarms(authorizationSet, xvarService);
			
			if (mapAlarms != null && mapAlarms.keySet() != null && !mapAlarms.keySet().isEmpty()) {
				document.add(new Paragraph(" "));
				// 17. Add alarm's chapter
				Paragraph titleChapterAlarms = new Paragraph(
						new Chunk(Labels.getLabel(CUSTOM_ALARMS), font14BoldItalic));
				titleChapterAlarms.setAlignment(Element.ALIGN_LEFT);

				// 18. Creare la tabella con al suo interno la lista degli
				// alarms.
				PdfPTable tableAlarms = new PdfPTable(2);
				tableAlarms.setWidthPercentage(100f);
				tableAlarms.setSpacingBefore(10f);
				tableAlarms.setSpacingAfter(10f);
				tableAlarms.setWidths(columnWidths);
				tableAlarms.setHeaderRows(1);

				// 19. Aggiungere le celle di intestazione alla tabella
				createAndAddCell(tableAlarms, Labels.getLabel(ID), true);
				createAndAddCell(tableAlarms, Labels.getLabel(DESCRIPTION), true);

				Set<String> keySetAlarms = mapAlarms.keySet();
				for (String alarm : keySetAlarms) {

					List<Alarm> list = mapAlarms.get(alarm);

					for (Alarm alarmObj : list) {
						// The alarm name fills the description column.
						createAndAddCell(tableAlarms, String.valueOf(alarmObj.getAlarmId()), false); // 17a.
																										// Alarm
																										// ID
						createAndAddCell(tableAlarms, alarmObj.getName(), false); // 17b.
																					// Description
					}

					// Fine for alarm in mapAlarms
				}
				document.add(titleChapterAlarms);
				document.add(tableAlarms);
			}

			// ---- INIZIO EVENTI
			HashMap<String, List<com.dranomex.weblogger.schema.xvar.Event>> mapEvents = createMapEvents(
					authorizationSet, xvarService);
			if (mapEvents != null && mapEvents.keySet() != null && !mapEvents.keySet().isEmpty()) {

				// Add line
				document.add(new Paragraph(" ")); //$NON-NLS-1$
				// 17. Add event's chapter
				Paragraph titleChapterEvents = new Paragraph(
						new Chunk(Labels.getLabel(CUSTOM_EVENTS), font14BoldItalic));
				titleChapterEvents.setAlignment(Element.ALIGN_LEFT);

				// 18. Creare la tabella con al suo interno la lista degli
				// eventi.
				PdfPTable tableEvents = new PdfPTable(2);
				tableEvents.setWidthPercentage(100f);
				tableEvents.setSpacingBefore(10f);
				tableEvents.setSpacingAfter(10f);
				tableEvents.setWidths(columnWidths);
				tableEvents.setHeaderRows(1);

				// 19. Aggiungere le celle di intestazione alla tabella
				createAndAddCell(tableEvents, Labels.getLabel(ID), true);
				createAndAddCell(tableEvents, Labels.getLabel(DESCRIPTION), true);

				Set<String> keySetEvents = mapEvents.keySet();
				for (String event : keySetEvents) {

					List<com.dranomex.weblogger.schema.xvar.Event> list = mapEvents.get(event);

					for (com.dranomex.weblogger.schema.xvar.Event eventObj : list) {
						// The event name fills the description column, as in the alarm table.
						createAndAddCell(tableEvents, String.valueOf(eventObj.getEventId()), false); // 17a.
																										// Event
																										// ID
						createAndAddCell(tableEvents, eventObj.getName(), false); // 17b.
																					// Description
					}

					// Fine for event in mapEvents
				}
				document.add(titleChapterEvents);
				document.add(tableEvents);
			}
			////// ---- FINE EVENTI

			// ---------------------------------FINE
			// Alarm/Events------------------------------------------

			// Chiusura del documento
			document.close();
			// The bytes are taken only after the document is closed, which writes the final PDF
			// structure into output.
			writer.close();
			mediais = new ByteArrayInputStream(output.toByteArray());

			amedia = new AMedia(REPORT_NAME + ".pdf", "pdf", "application/pdf", mediais);
			// Sends the media to the browser as a download in the current execution.
			Filedownload.save(amedia);
			output.close();

		} catch (FileNotFoundException e) {
			logger.error(REPORT_ERROR + " FileNotFoundException", e);
			e.printStackTrace();
		} catch (DocumentException e) {
			logger.error(REPORT_ERROR + " DocumentException", e);
			e.printStackTrace();
		} catch (IOException e) {
			logger.error(REPORT_ERROR + " IOException", e);
			e.printStackTrace();
		}
	}

	/**
	 * Formats samplingNumber times logTimeDelay (in ms) as hours, minutes, seconds and
	 * milliseconds. Example: a sampling number of 3 and a delay of 1,250,500 ms give 3,751,500 ms,
	 * which is 1 hour, 2 minutes, 31 seconds and 500 ms. With isJSON it instead returns ", {
	 * "<label>" : { "hours":1, "minutes":2, ... } } " so the result can be appended to
	 * exportJSON's text.
	 */
	protected String getSendingFrequency(Boolean isJSON) {

		int logTimeDelay = serviceConfig.getLogTimeDelay();
		int samplingNumber = serviceConfig.getSamplingNumber();

		// int multiplication: a product above Integer.MAX_VALUE, about 24.8 days in milliseconds,
		// wraps around, possibly to a negative value.
		int totale = samplingNumber * logTimeDelay;

		String ore = String.valueOf(totale / 1000 / 3600);
		String minuti = String.valueOf(totale / 1000 % 3600 / 60);
		String secondi = String.valueOf(totale / 1000 % 3600 % 60);
		String ms = String.valueOf(totale % 1000);

		// Unit words are label keys: the singular is chosen only for exactly 1, and they are
		// resolved through Labels together with "and"; the ms part keeps a fixed suffix.
		String ae = totale / 1000 / 3600 == 1 ? "hour" : "hours";
		String oiMin = totale / 1000 % 3600 / 60 == 1 ? "minute" : "minutes";
		String oiSec = totale / 1000 % 3600 % 60 == 1 ? "second" : "seconds";

		String totaleFrequency = ore + " " + Labels.getLabel(ae) + " " + minuti + " " + Labels.getLabel(oiMin) + " "
				+ secondi + " " + Labels.getLabel(oiSec) + " " + Labels.getLabel("and") + " " + ms + " ms";

		if (isJSON) {
			totaleFrequency = ", { \n\"" + Labels.getLabel(SENDING_FREQUENCY) + "\" : { \n\"hours\":" + ore + ",\n"
					+ "\"minutes\":" + minuti + ",\n" + "\"seconds\":" + secondi + ",\n" + "\"ms\":" + ms + "\n"
					+ "} \n" + "} ";
		}

		return totaleFrequency;
	}

	/**
	 * Same grouping as createStructureTelemetryForJSON, but it keeps the GenericVariable itself.
	 * An id that does not resolve is skipped and reported in its own error box, and the report is
	 * still produced without it.
	 */
	private HashMap<String, List<GenericVariable>> createTelemetryMapForPrint(AuthorizationSet editedSet) {
		HashMap<String, List<GenericVariable>> hash = new HashMap<String, List<GenericVariable>>();

		List<String> principalList = getElementSelected(editedSet);

		for (String globalId : principalList) {

			GenericVariable genericVariable = VariablesBunch.getGenericVariable(globalId);

			if (genericVariable != null) {
				String description = ""; //$NON-NLS-1$
				if (genericVariable.getDeviceId() != null) {
					Device device = xcfgService.getDevice(genericVariable.getDeviceId());
					description = device.getDescription();
				} else if (genericVariable.getGlobalId().contains("TV")) { //$NON-NLS-1$
					description = Labels.getLabel(VIRTUAL_VARIABLES);
				}

				if (!hash.containsKey(description)) {
					hash.put(description, new ArrayList<GenericVariable>());
				}
				hash.get(description).add(genericVariable);
			} else {
				MessageBoxUtil
						.showError("Attenzione la variabile con GlobalID: " + globalId
								+ " non esiste. Accertarsi che il file weblogger.auth sia configurato correttamente");
			}

		}

		return hash;
	}

	/**
	 * Adds a flag cell: a 10 by 10 tick from checkImage when globalId is in list, otherwise an
	 * empty paragraph. The chunk's horizontal offset is 18 pt in the wider write column and 14 pt
	 * elsewhere, with a 5 pt vertical offset. If loading the image fails, the cell stays empty and
	 * only the stack trace is printed.
	 */
	private PdfPCell createAndAddCell(PdfPTable table, List<String> list, String globalId, boolean isWriteColumn) {
		boolean isEnabled = list.contains(globalId);
		PdfPCell cell = new PdfPCell();

		if (isEnabled) {
			try {
				com.itextpdf.text.Image image = com.itextpdf.text.Image.getInstance(checkImage);
				image.scaleAbsolute(10f, 10f);
				float position = isWriteColumn ? 18f : 14f;
				cell.addElement(new Paragraph(new Chunk(image, position, 5f)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			cell.addElement(new Paragraph("")); //$NON-NLS-1$
		}
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		table.addCell(cell);

		return cell;
	}

	/**
	 * Adds a text cell, bold and centred for headers and regular and left-aligned otherwise; both
	 * kinds are vertically centred.
	 */
	private PdfPCell createAndAddCell(PdfPTable table, String text, Boolean isHeader) {
		Chunk chunk = new Chunk(text);
		chunk.setFont(isHeader ? font10Bold : font10);
		PdfPCell cell = new PdfPCell(new Paragraph(chunk));

		cell.setHorizontalAlignment(isHeader ? Element.ALIGN_CENTER : Element.ALIGN_LEFT);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		table.addCell(cell);

		return cell;
	}
}

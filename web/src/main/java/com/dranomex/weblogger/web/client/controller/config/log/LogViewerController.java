/*
 * Runs a log viewer page. The user picks one of many log files and sees its recent lines, with new
 * lines appended as they arrive, and the user can read or change the log4j level of the matching
 * logger category. A selection code taken from the logSelect listbox drives everything. getFile
 * maps the code to a file under the logs folder, and getLogProperty and setLogProperty map it to a
 * log4j category key in the injected properties. Picking a file stops any running Tailer, empties
 * the shared buffer, starts a new Tailer that feeds the buffer from its own thread, and preloads
 * the last 100 lines; a timer event then copies the buffer into the textbox unless the lock
 * checkbox is checked. Level changes go through writeLogLevel, which rewrites only the first
 * element of the category value, and updateLogLevel then reads the value back to refresh the level
 * listbox.
 */
package com.dranomex.weblogger.web.client.controller.config.log;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.input.Tailer;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.CheckEvent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SelectEvent;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.api.Vlayout;

/**
 * Registered as a controller named logViewerCtl; its page components and event handlers are wired
 * through the ZkComponent and ZkEvent annotations on the fields and methods below.
 */
@Controller
@ZkController(name = "logViewerCtl")
public class LogViewerController extends DLComposer {

	/**
	 * Receives debug messages about user choices and errors from reading or downloading log files.
	 */
	private static final Logger logger = LoggerFactory.getLogger(LogViewerController.class);

	/**
	 * Level codes run from 1 to 4 in the order ERROR, WARN, DEBUG, INFO. updateLogLevel selects
	 * listbox index code minus 1, so the items of logLevelSelect must be in that same order. Code
	 * 0 marks a category value that readLogLevel could not recognise, or a category that has no
	 * value at all.
	 */
	private static final int UNKNOWN_LEVEL = 0;
	private static final int ERROR_LEVEL = 1;
	private static final int WARN_LEVEL = 2;
	private static final int DEBUG_LEVEL = 3;
	private static final int INFO_LEVEL = 4;

	/**
	 * Selection codes are the values carried by the logSelect list items and parsed in changeFile.
	 * Code 0 has no case in any switch, so it gets an empty property array, a disabled level
	 * listbox and the default core log file. A new code needs a constant here and matching cases
	 * in getLogProperty, setLogProperty and getFile.
	 */
	private static final int UNKNOWN_LOG_SELECTION = 0;
	private static final int WEBLOGGER_LOG_SELECTION = 1;
	private static final int MONITOR_LOG_SELECTION = 2;
	private static final int PROTOCOL_LOG_SELECTION = 3;
	private static final int POLLER_LOG_SELECTION = 4;
	private static final int SITEMANAGER_LOG_SELECTION = 5;
	private static final int RESTAPI_LOG_SELECTION = 6;
	private static final int IOTHUB_LOG_SELECTION = 7;
	private static final int MQTT_LOG_SELECTION = 8;
	private static final int SQL_LOG_SELECTION = 9;
	private static final int HONO_LOG_SELECTION = 10;
	private static final int IOTCENTRAL_LOG_SELECTION = 11;
	private static final int AWS_LOG_SELECTION = 12;
	private static final int MODBUSGW_LOG_SELECTION = 13;
	private static final int OPCUAGW_LOG_SELECTION = 14;
	private static final int MONGODB_LOG_SELECTION = 15;
	private static final int TEAMVIEWER_LOG_SELECTION = 16;
	private static final int THINGWORX_LOG_SELECTION = 17;
	private static final int ZENDESK_LOG_SELECTION = 19;
	private static final int CUMULOCITYIOT_LOG_SELECTION = 20;
	
	/**
	 * Codes from 21 upward map to logger categories under the protocol package and to files
	 * prefixed protocol_ in getFile. The lower codes cover the core, client, protocol, poller,
	 * site manager and service logs.
	 */
	private static final int MODBUS_LOG_SELECTION = 21;
	private static final int SUNWAYS_LOG_SELECTION = 22;
	private static final int MASTERVOLT_LOG_SELECTION = 23;
	private static final int POWERONE_LOG_SELECTION = 24;
	private static final int FRONIUS_LOG_SELECTION = 25;	
	private static final int FRONIUSSC_LOG_SELECTION = 26;
	private static final int SMANET_LOG_SELECTION = 27;
	private static final int HEIDENHAIN_LOG_SELECTION = 28;
	private static final int BYTEARRAY_LOG_SELECTION = 29;
	private static final int S7_LOG_SELECTION = 30;
	private static final int AMC_LOG_SELECTION = 31;
	private static final int FANUC_LOG_SELECTION = 32;
	private static final int SIEMENS_LOG_SELECTION = 34;
	private static final int NMEA_LOG_SELECTION = 35;
	private static final int NMEA0183_LOG_SELECTION = 36;
	private static final int DUMMY_LOG_SELECTION = 37;
	private static final int MQTTPOLLER_LOG_SELECTION = 38;
	private static final int ETHERNETIP_LOG_SELECTION = 39;
	private static final int MAGAZZINO_LOG_SELECTION = 40;
	private static final int MTCONNECT_LOG_SELECTION = 41;
	private static final int EUROMAP63_LOG_SELECTION = 42;
	private static final int OPCUA_LOG_SELECTION = 43;
	private static final int SIMULATOR_LOG_SELECTION = 44;
	private static final int SERIAL_LOG_SELECTION = 45;
	private static final int FINS_LOG_SELECTION = 46;
	private static final int MELSEC_LOG_SELECTION = 47;
	private static final int MELDAS_LOG_SELECTION = 48;
	private static final int MITSUBISHIDNC_LOG_SELECTION = 49;
	private static final int SIMILTEXT_LOG_SELECTION = 50;
	private static final int HEIDENHAINDNC_LOG_SELECTION = 51;
	private static final int RCITRUBEND_LOG_SELECTION = 52;
	private static final int DAQNAVI_LOG_SELECTION = 53;
	private static final int OPCDA_LOG_SELECTION = 54;
	private static final int ACOUSTICINSIGHT_LOG_SELECTION = 55;
	private static final int BIESSEIOT_LOG_SELECTION = 56;
	private static final int NGC_LOG_SELECTION = 57;
	private static final int PROGLOVE_LOG_SELECTION = 58;
	private static final int SNMP_LOG_SELECTION = 59;
	private static final int MX5_LOG_SELECTION = 60;
	private static final int RCITRULASER_LOG_SELECTION = 61;
	private static final int FOCAS_LOG_SELECTION = 62;
	private static final int ISAC_LOG_SELECTION = 63;
	private static final int SMARTROB_LOG_SELECTION = 64;
	private static final int IRC5_LOG_SELECTION = 65;
	private static final int SELCA_LOG_SELECTION = 66;
	private static final int MECMATICA_LOG_SELECTION = 67;
	private static final int KOGNIFAI_LOG_SELECTION = 68;
	private static final int REMOTEASSISTANT_LOG_SELECTION = 69;
	private static final int GALLUS_LOG_SELECTION = 70;
	private static final int PVI_LOG_SELECTION = 71;
	private static final int CSV_LOG_SELECTION = 72;
	private static final int NEMESIS_LOG_SELECTION = 73;
	private static final int CODENET_LOG_SELECTION = 74;
	private static final int PRINTOS_LOG_SELECTION = 75;
	private static final int OKUMA_LOG_SELECTION = 76;
	private static final int COMAU_LOG_SELECTION = 77;
	private static final int OPENPROTOCOL_LOG_SELECTION = 78;
	private static final int OSAI_LOG_SELECTION = 79;
	private static final int DB_LOG_SELECTION = 80;
	private static final int LORAWAN_LOG_SELECTION = 81;
	private static final int FILE_LOG_SELECTION = 82;
	private static final int KERN_LOG_SELECTION = 83;
	private static final int SOLUM_LOG_SELECTION = 84;
	private static final int NISSEI_LOG_SELECTION = 85;
	private static final int SLM500_LOG_SELECTION = 86;
	private static final int SERMAC_LOG_SELECTION = 87;
	private static final int LASIT_LOG_SELECTION = 88;
	private static final int CR640_LOG_SELECTION = 89;
	private static final int REMSOFT_LOG_SELECTION = 90;
	private static final int NEWDB_LOG_SELECTION = 91;
	private static final int CEIA_LOG_SELECTION = 92;
	private static final int WIPOTEC_LOG_SELECTION = 93;
	private static final int NIDAQMX_LOG_SELECTION = 94;
	private static final int TRWFRW_LOG_SELECTION = 95;
	private static final int REST_LOG_SELECTION = 96;
	private static final int CLI_LOG_SELECTION = 97;

	/**
	 * Code of the file being viewed. It starts at the core log, so doAfterCompose can read a level
	 * and open a file before the user picks anything.
	 */
	private int selectionValue = WEBLOGGER_LOG_SELECTION;
	/**
	 * Level code for the current selection. updateLogLevel overwrites it from the configuration,
	 * and changeLogLevel overwrites it from the user's choice.
	 */
	private int logLevel = WARN_LEVEL;

	/**
	 * Shows the loading label while a file is being switched, then the buffer text copied in by
	 * refresh.
	 */
	@ZkComponent
	private Textbox logData;
	/**
	 * File list; each item's value is parsed as a selection code, and index 0 is selected at
	 * startup.
	 */
	@ZkComponent
	private Listbox logSelect;
	/**
	 * Level list; each item's value is parsed as a level code, and its position must equal that
	 * code minus 1 for updateLogLevel to highlight the right entry.
	 */
	@ZkComponent
	private Listbox logLevelSelect;
	/**
	 * Wraps the level listbox; it is invalidated after every level update so the client redraws
	 * the new state.
	 */
	@ZkComponent
	private Vlayout logLevelContainer;

	/**
	 * Commons IO Tailer on the selected file. It is null before the first selection and between
	 * closeTailer and createTailer. download reads the file to send from this tailer, so the
	 * download follows whatever file is being tailed.
	 */
	private Tailer tailer;
	/**
	 * Listener handed to the current tailer. It is built on the shared buffer and is muted and
	 * dropped by closeTailer.
	 */
	private MyTailerListener listener;

	/**
	 * Shared by two sides: the tailer's thread appends to it through the listener, and refresh
	 * reads it on each timer tick. It is built once with 300, filled with at most 100 lines by
	 * each selectLog preload, and emptied by closeTailer.
	 */
	private final CircularStringBuffer buffer = new CircularStringBuffer(300);
	/**
	 * Mirrors the lock checkbox. While it is true, refresh leaves the textbox unchanged, although
	 * the listener keeps adding lines to the buffer.
	 */
	private boolean lock;

	/**
	 * Delay in milliseconds that Tailer.create waits between checks of the file for new content,
	 * so new lines reach the buffer up to about three seconds late.
	 */
	private final long UPDATE_DELAY = 3000L;

	/**
	 * Root folder read from the WEBLOGGER_HOME system property when the controller is built.
	 * getFile appends the logs folder and a file name to it. If the property is unset, string
	 * concatenation makes every path start with the text null.
	 */
	private final String baseConfDir = System.getProperty("WEBLOGGER_HOME");

	/**
	 * Injected log4j properties whose category entries getLogProperty reads and setLogProperty
	 * writes. Changes made through this controller go into this object; the class itself has no
	 * step that saves them to a file.
	 */
	@Autowired
	private PropertiesConfiguration jettyLog4jProperties;

	/**
	 * Runs once the page is composed. It reads the level for the default selection first, then
	 * highlights the first entry of the file list, then opens the default file. selectLog is
	 * called directly instead of through changeFile, so the download button and lock checkbox keep
	 * whatever disabled state the page gives them until the user picks a file.
	 */
	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		super.doAfterCompose(comp);

		// Uses the initial selectionValue of 1, so the level listbox shows the core category's
		// level from the start.
		updateLogLevel();
		// Index 0 is expected to be the core log entry, matching the default selectionValue. If
		// the page lists another file first, the highlighted item and the file shown would differ
		// until the user chooses.
		logSelect.setSelectedIndex(0);
		// Starts the tailer and preload for code 1, which getFile resolves to isc_core.log.
		selectLog();
	}

	/**
	 * Brings the level listbox in line with the configuration for the current selection. The
	 * listbox is disabled only for code 0, and it selects index level minus 1 when the stored
	 * level is recognised. Example: a category value WARN gives code 2 and index 1. An
	 * unrecognised word such as TRACE gives 0 and leaves whatever item was selected before.
	 */
	private void updateLogLevel() {
		logLevelSelect.setDisabled(selectionValue == 0);
		logLevel = readLogLevel(selectionValue);
		
		if (logLevel != UNKNOWN_LEVEL) {
			// Subtracting 1 turns level codes 1 to 4 into listbox indexes 0 to 3; the guard above
			// keeps code 0 from producing index -1.
			logLevelSelect.setSelectedIndex(logLevel - 1);
		}
		
		// Forces the container to be redrawn with the new disabled state and selection.
		logLevelContainer.invalidate();
	}

	/**
	 * Looks up the log4j category entry for a selection code and splits it with
	 * PropertiesConfiguration.getStringArray, so a value such as INFO, A1 yields the level
	 * followed by the appender names. A key missing from the configuration gives an empty array,
	 * and so does code 0 or any code without a case; readLogLevel and writeLogLevel treat an empty
	 * array as having no level. Each key here must equal the key used for the same code in
	 * setLogProperty.
	 */
	private String[] getLogProperty(final int logSelection) {
		switch (logSelection) {
		case WEBLOGGER_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger");
		case MONITOR_LOG_SELECTION:
			// The core and client keys are ancestors of other keys in this switch. Each code still
			// reads only its own exact entry, so a child category with no value of its own shows
			// no level, even if a parent has one.
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.web");
		case PROTOCOL_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol");
		case POLLER_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.poller");
		case SITEMANAGER_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.sitemanager");
		case RESTAPI_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.web.client.api");
		case IOTHUB_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.iothub");
		case MQTT_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.mqtt");
		case SQL_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.sql");
		case HONO_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.hono");
		case IOTCENTRAL_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.iotcentral");
		case AWS_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.aws");
		case MODBUSGW_LOG_SELECTION:
			// Key suffixes do not always echo the constant names: this code uses mgateway, and
			// code 14 below uses opcuagateway. Copy keys from the configuration file, not from the
			// constants.
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.mgateway");
		case OPCUAGW_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.opcuagateway");
		case MONGODB_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.mongodb");
		case TEAMVIEWER_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.teamviewer");
		case THINGWORX_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.thingworx");
		case ZENDESK_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.zendesk");
		case CUMULOCITYIOT_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.cumulocity");

		
		// Protocol categories sit below the key read for code 3, yet each one has its own entry,
		// so its level is read and written separately from that parent.
		case MODBUS_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.modbus");
		case SUNWAYS_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.sunways");
		case MASTERVOLT_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.mastervolt");
		case POWERONE_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.powerone");
		case FRONIUS_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.fronius");
		case FRONIUSSC_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.fronius-sc");
		case SMANET_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.smanet");
		case HEIDENHAIN_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.heidenhain");
		case BYTEARRAY_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.bytearray");
		case S7_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.s7");
		case AMC_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.amc");
		case FANUC_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.fanuc");
		case SIEMENS_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.siemens");
		case NMEA_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.nmea");
		case NMEA0183_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.nmea0183");
		case DUMMY_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.dummy");
		case MQTTPOLLER_LOG_SELECTION:
			// Code 38 reads the protocol.mqtt key, which is separate from the top-level mqtt key
			// used by code 8.
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.mqtt");
		case ETHERNETIP_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.ethernetip");
		case MAGAZZINO_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.magazzino");
		case MTCONNECT_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.mtconnect");
		case EUROMAP63_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.euromap63");
		case OPCUA_LOG_SELECTION:
			// Code 43 uses the key suffix opc, and its log file in getFile is protocol_opc.log.
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.opc");
		case SIMULATOR_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.simulator");
		case SERIAL_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.serial");
		case FINS_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.fins");
		case MELSEC_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.melsec");
		case MELDAS_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.meldas");
		case MITSUBISHIDNC_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.mitsubishidnc");
		case SIMILTEXT_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.similtext");
		case HEIDENHAINDNC_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.heidenhaindnc");
		case RCITRUBEND_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.rcitrubend");
		case DAQNAVI_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.daqnavi");
		case OPCDA_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.opcda");
		case ACOUSTICINSIGHT_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.acousticinsight");
		case BIESSEIOT_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.biesseiot");
		case NGC_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.ngc");
		case PROGLOVE_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.proglove");
		case SNMP_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.snmp");
		case MX5_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.mx5");
		case RCITRULASER_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.rcitrulaser");
		case FOCAS_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.focas");
		case ISAC_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.isac");
		case SMARTROB_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.smartrob");
		case IRC5_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.irc5");
		case SELCA_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.selca");
		case MECMATICA_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.mecmatica");
		case KOGNIFAI_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.kognifai");
		case REMOTEASSISTANT_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.remoteassistant");
		case GALLUS_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.gallus");
		case PVI_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.pvi");
		case CSV_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.csv");
		case NEMESIS_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.nemesis");
		case CODENET_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.codenet");
		case PRINTOS_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.printos");
		case OKUMA_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.okuma");
		case COMAU_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.comau");
		case OPENPROTOCOL_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.openprotocol");
		case OSAI_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.osai");
		case DB_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.db");
		case LORAWAN_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.lorawan");
		case FILE_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.file");
		case KERN_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.kern");
		case SOLUM_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.solum");
		case NISSEI_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.nissei");
		case SLM500_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.slm500");
		case SERMAC_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.sermac");
		case LASIT_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.lasit");
		case CR640_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.cr640");
		case REMSOFT_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.remsoft");
		case NEWDB_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.newdb");
		case CEIA_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.ceia");
		case WIPOTEC_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.wipotec");
		case NIDAQMX_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.nidaqmx");
		case TRWFRW_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.trwfrw");
		case REST_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.rest");
		case CLI_LOG_SELECTION:
			return jettyLog4jProperties.getStringArray("log4j.category.com.dranomex.weblogger.protocol.cli");
		// Returned instead of null so callers can test the length without a null check.
		default:
			return new String[0];
		}
	}

	/**
	 * Stores a category value back under the key that getLogProperty reads for the same code.
	 * Codes without a case fall into the empty default, so a write for code 0 changes nothing and
	 * raises no error.
	 */
	private void setLogProperty(final int logSelection, final String[] property) {
		switch (logSelection) {
		case WEBLOGGER_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger", property);
			break;
		case MONITOR_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.web", property);
			break;
		case PROTOCOL_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol", property);
			break;
		case POLLER_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.poller", property);
			break;
		case SITEMANAGER_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.sitemanager", property);
			break;
		case RESTAPI_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.web.client.api", property);
			break;
		case IOTHUB_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.iothub", property);
			break;
		case MQTT_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.mqtt", property);
			break;
		case SQL_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.sql", property);
			break;
		case HONO_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.hono", property);
			break;
		case IOTCENTRAL_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.iotcentral", property);
			break;
		case AWS_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.aws", property);
			break;
		case MODBUSGW_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.mgateway", property);
			break;
		case OPCUAGW_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.opcuagateway", property);
			break;
		case MONGODB_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.mongodb", property);
			break;
		case TEAMVIEWER_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.teamviewer", property);
			break;
		case THINGWORX_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.thingworx", property);
			break;
		case ZENDESK_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.zendesk", property);
			break;
		case CUMULOCITYIOT_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.cumulocity", property);
			break;
		
		case MODBUS_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.modbus", property);
			break;
		case SUNWAYS_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.sunways", property);
			break;
		case MASTERVOLT_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.mastervolt", property);
			break;
		case POWERONE_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.powerone", property);
			break;
		case FRONIUS_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.fronius", property);
			break;
		case FRONIUSSC_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.fronius-sc", property);
			break;
		case SMANET_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.smanet", property);
			break;
		case HEIDENHAIN_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.heidenhain", property);
			break;
		case BYTEARRAY_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.bytearray", property);
			break;
		case S7_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.s7", property);
			break;
		case AMC_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.amc", property);
			break;
		case FANUC_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.fanuc", property);
			break;
		case SIEMENS_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.siemens", property);
			break;
		case NMEA_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.nmea", property);
			break;
		case NMEA0183_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.nmea0183", property);
			break;
		case DUMMY_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.dummy", property);
			break;
		case MQTTPOLLER_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.mqtt", property);
			break;
		case ETHERNETIP_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.ethernetip", property);
			break;
		case MAGAZZINO_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.magazzino", property);
			break;
		case MTCONNECT_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.mtconnect", property);
			break;
		case EUROMAP63_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.euromap63", property);
			break;
		case OPCUA_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.opc", property);
			break;
		case SIMULATOR_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.simulator", property);
			break;
		case SERIAL_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.serial", property);
			break;
		case FINS_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.fins", property);
			break;
		case MELSEC_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.melsec", property);
			break;
		case MELDAS_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.meldas", property);
			break;
		case MITSUBISHIDNC_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.mitsubishidnc", property);
			break;
		case SIMILTEXT_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.similtext", property);
			break;
		case HEIDENHAINDNC_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.heidenhaindnc", property);
			break;
		case RCITRUBEND_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.rcitrubend", property);
			break;
		case DAQNAVI_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.daqnavi", property);
			break;
		case OPCDA_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.opcda", property);
			break;
		case ACOUSTICINSIGHT_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.acousticinsight", property);
			break;
		case BIESSEIOT_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.biesseiot", property);
			break;
		case NGC_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.ngc", property);
			break;
		case PROGLOVE_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.proglove", property);
			break;
		case SNMP_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.snmp", property);
			break;
		case MX5_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.mx5", property);
			break;
		case RCITRULASER_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.rcitrulaser", property);
			break;
		case FOCAS_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.focas", property);
			break;
		case ISAC_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.isac", property);
			break;
		case SMARTROB_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.smartrob", property);
			break;
		case IRC5_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.irc5", property);
			break;
		case SELCA_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.selca", property);
			break;
		case MECMATICA_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.mecmatica", property);
			break;
		case KOGNIFAI_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.kognifai", property);
			break;
		case REMOTEASSISTANT_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.remoteassistant", property);
			break;
		case GALLUS_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.gallus", property);
			break;
		case PVI_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.pvi", property);
			break;
		case CSV_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.csv", property);
			break;
		case NEMESIS_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.nemesis", property);
			break;
		case CODENET_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.codenet", property);
			break;
		case PRINTOS_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.printos", property);
			break;
		case OKUMA_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.okuma", property);
			break;
		case COMAU_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.comau", property);
			break;
		case OPENPROTOCOL_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.openprotocol", property);
			break;
		case OSAI_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.osai", property);
			break;
		case DB_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.db", property);
			break;
		case LORAWAN_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.lorawan", property);
			break;
		case FILE_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.file", property);
			break;
		case KERN_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.kern", property);
			break;
		case SOLUM_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.solum", property);
			break;
		case NISSEI_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.nissei", property);
			break;
		case SLM500_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.slm500", property);
			break;
		case SERMAC_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.sermac", property);
			break;
		case LASIT_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.lasit", property);
			break;
		case CR640_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.cr640", property);
			break;
		case REMSOFT_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.remsoft", property);
			break;
		case NEWDB_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.newdb", property);
			break;
		case CEIA_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.ceia", property);
			break;
		case WIPOTEC_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.wipotec", property);
			break;
		case NIDAQMX_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.nidaqmx", property);
			break;
		case TRWFRW_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.trwfrw", property);
			break;
		case REST_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.rest", property);
			break;
		case CLI_LOG_SELECTION:
			jettyLog4jProperties.setProperty("log4j.category.com.dranomex.weblogger.protocol.cli", property);
			break;
		default:
			break;
		}
	}

	/**
	 * Turns the first element of the category value into a level code, ignoring case and
	 * surrounding whitespace. Example: INFO, A1 gives prop[0] equal to INFO and code 4. An empty
	 * array, a blank first element or any other word gives 0, which disables nothing but leaves
	 * the level listbox selection unchanged.
	 */
	private int readLogLevel(final int logSelection) {

		String[] prop = getLogProperty(logSelection);

		if (prop.length <= 0) {
			return UNKNOWN_LEVEL;
		}

		// stripToEmpty turns a null element into an empty string and removes the spaces that can
		// surround the level, so a value written as DEBUG with spaces around it still matches.
		String level = StringUtils.stripToEmpty(prop[0]);

		// Comparisons ignore case, so warn and Warn also give code 2. The literal is on the left,
		// so an empty level simply fails every test and falls through to code 0.
		if ("WARN".equalsIgnoreCase(level)) {
			return WARN_LEVEL;
		} else if ("DEBUG".equalsIgnoreCase(level)) {
			return DEBUG_LEVEL;
		} else if ("ERROR".equalsIgnoreCase(level)) {
			return ERROR_LEVEL;
		} else if ("INFO".equalsIgnoreCase(level)) {
			return INFO_LEVEL;
		} else {
			return UNKNOWN_LEVEL;
		}

	}

	/**
	 * Replaces the level part of a category value and keeps the rest, so appender names after the
	 * first element are preserved. Example: DEBUG, A1 with code 4 becomes INFO, A1. Nothing is
	 * written when the category has no value. That early return comes before the switch, so an
	 * unknown level code throws IllegalArgumentException only for a category that has a value.
	 */
	private void writeLogLevel(final int logSelection, final int logLevel) {

		String[] prop = getLogProperty(logSelection);

		if (prop.length <= 0) {
			return;
		}

		String level;
		// Each code maps back to the same word readLogLevel accepts, so writing a code and reading
		// it back returns that code; updateLogLevel relies on this after each change.
		switch (logLevel) {
		case ERROR_LEVEL:
			level = "ERROR";
			break;
		case WARN_LEVEL:
			level = "WARN";
			break;
		case DEBUG_LEVEL:
			level = "DEBUG";
			break;
		case INFO_LEVEL:
			level = "INFO";
			break;
		default:
			throw new IllegalArgumentException("logLevel non può essere " + logLevel);
		}

		// aggiorno in memoria tutti i valori relativi al file di configurazione
		prop[0] = level;
		// The whole array goes back, with only its first element changed from what was read, so
		// the stored list keeps its length and order.
		setLogProperty(logSelection, prop);
	}

	/**
	 * Handles a choice in the level listbox. The item's value is parsed as a level code and
	 * written into the configuration for the current selection, then read back through
	 * updateLogLevel. The listbox therefore ends up showing what the configuration holds, not
	 * simply the item that was clicked.
	 */
	@ZkEvent(id = "logLevelSelect", event = "onSelect")
	public void changeLogLevel(SelectEvent event) {

		Listitem selectedItem = (Listitem) event.getReference();
		// An event without a referenced item is ignored, leaving logLevel and the configuration
		// untouched.
		if (selectedItem == null) {
			return;
		}

		// The item value must be numeric text, or parseInt throws NumberFormatException. Values
		// outside 1 to 4 make writeLogLevel throw when the current category has a value.
		logLevel = Integer.parseInt(selectedItem.getValue().toString());

		logger.debug("L'utente vuole visualizzare il log n.{}", selectionValue);

		// Writes for the file currently selected, so changing the file first and then the level
		// applies the level to the new file's category.
		writeLogLevel(selectionValue, logLevel);
		updateLogLevel();
	}

	/**
	 * Handles a choice in the file list. It stores the new code, restarts tailing on the matching
	 * file, enables the download button and lock checkbox, then refreshes the level listbox for
	 * that code. The button and checkbox are found as fellows with ids download and lock, so both
	 * must share this component's ID space.
	 */
	@ZkEvent(id = "logSelect", event = "onSelect")
	public void changeFile(final SelectEvent event) {

		Listitem selectedItem = (Listitem) event.getReference();
		// An event without a referenced item leaves the current file, tailer and buffer as they
		// were.
		if (selectedItem == null) {
			return;
		}
				
		// Parsed like the level values. The new code then drives getFile, getLogProperty and
		// updateLogLevel.
		selectionValue = Integer.parseInt(selectedItem.getValue().toString());
		logger.debug("L'utente vuole visualizzare il log n.{}", selectionValue);
		// Must come after selectionValue is set, because selectLog reads that field to choose the
		// file.
		selectLog();
		((Button) self.getFellow("download")).setDisabled(false);
		((Checkbox) self.getFellow("lock")).setDisabled(false);

		// Runs last, so the level listbox describes the newly chosen file's category; code 0
		// disables it here.
		updateLogLevel();
	}

	/**
	 * Switches the view to the current selection. It stops the old tailer and empties the buffer,
	 * shows the loading label and starts a tailer on the new file, then preloads up to the last
	 * 100 lines of the file into the buffer so the next refresh has content. The tailer is created
	 * with end set to true, so it delivers only lines written after it starts, and the preload
	 * supplies the earlier history.
	 */
	private void selectLog() {
		// closeTailer runs before createTailer replaces the tailer and listener fields, so the old
		// tailer can still be reached and stopped.
		closeTailer();
		// The label stays visible until the next timer tick, when refresh replaces it with the
		// buffer text.
		logData.setText(Labels.getLabel("config.log.loading"));
		File logFile = getFile(selectionValue);
		createTailer(getFile(selectionValue));

		// lettura delle ultime 100 righe
		try {
			// Reads the entire file into memory just to take its tail. A missing or unreadable
			// file raises an IOException, which is logged below, and the buffer then holds only
			// what the tailer appends.
			List<String> lines = FileUtils.readLines(logFile, "UTF-8");
			// The start index is clamped at 0. A 250-line file gives subList(150, 250), a 40-line
			// file gives subList(0, 40), and an empty file gives an empty list.
			List<String> lastLines = lines.subList(Math.max(lines.size() - 100, 0), lines.size());

			// The buffer was emptied by closeTailer whenever a tailer existed, so these lines do
			// not mix with lines from the previous file.
			for (String line : lastLines) {
				buffer.append(line);
			}
		} catch (IOException e) {
			// Only the file name is logged, not the exception, and the textbox keeps the loading
			// label until the next refresh.
			logger.error("Error reading latest rows from logfile {}", logFile.getName());
		}
	}

	/**
	 * Stops the tailer thread when the component is detached, so the file is no longer read for a
	 * view that has gone.
	 */
	@ZkEvent(event = "onDetach")
	public void onDetach() {
		closeTailer();
	}

	/**
	 * Builds the log file path from the root folder, a logs subfolder and a name chosen by code.
	 * Example: code 3 gives the root, a separator, logs, another separator and
	 * weblogger-protocol.log. Code 1 shares the default branch, so code 0 and any unlisted code
	 * also open isc_core.log.
	 */
	private File getFile(final int selection) {
		String name = baseConfDir + File.separator + "logs" + File.separator;
		switch (selection) {
		case MONITOR_LOG_SELECTION:
			name += "isc_client.log";
			break;
		case PROTOCOL_LOG_SELECTION:
			name += "weblogger-protocol.log";
			break;
		case POLLER_LOG_SELECTION:
			name += "isc_poller_uncaught.log";
			break;

		// Servizi
		case SITEMANAGER_LOG_SELECTION:
			name += "sitemanager.log";
			break;
		case RESTAPI_LOG_SELECTION:
			name += "service_restapi.log";
			break;
		case IOTHUB_LOG_SELECTION:
			name += "service_iothub.log";
			break;
		case MQTT_LOG_SELECTION:
			name += "service_mqtt.log";
			break;
		case SQL_LOG_SELECTION:
			name += "service_sql.log";
			break;
		case HONO_LOG_SELECTION:
			name += "service_hono.log";
			break;
		case IOTCENTRAL_LOG_SELECTION:
			name += "service_iotcentral.log";
			break;
		case AWS_LOG_SELECTION:
			name += "service_aws.log";
			break;
		case MODBUSGW_LOG_SELECTION:
			name += "service_modbusgw.log";
			break;
		case OPCUAGW_LOG_SELECTION:
			name += "service_opcuagw.log";
			break;
		case MONGODB_LOG_SELECTION:
			name += "service_mongodb.log";
			break;
		case TEAMVIEWER_LOG_SELECTION:
			name += "service_teamviewer.log";
			break;
		case THINGWORX_LOG_SELECTION:
			name += "service_thingworx.log";
			break;
		case ZENDESK_LOG_SELECTION:
			name += "service_zendesk.log";
			break;
		case CUMULOCITYIOT_LOG_SELECTION:
			name += "service_cumulocityiot.log";
			break;
		
		// Codes 21 and higher use a protocol_ prefix followed by the same suffix as their category
		// key.
		case MODBUS_LOG_SELECTION:
			name += "protocol_modbus.log";
			break;
		case SUNWAYS_LOG_SELECTION:
			name += "protocol_sunways.log";
			break;
		case MASTERVOLT_LOG_SELECTION:
			name += "protocol_mastervolt.log";
			break;
		case POWERONE_LOG_SELECTION:
			name += "protocol_powerone.log";
			break;
		case FRONIUS_LOG_SELECTION:
			name += "protocol_fronius.log";
			break;
		case FRONIUSSC_LOG_SELECTION:
			name += "protocol_fronius-sc.log";
			break;
		case SMANET_LOG_SELECTION:
			name += "protocol_smanet.log";
			break;
		case HEIDENHAIN_LOG_SELECTION:
			name += "protocol_heidenhain.log";
			break;
		case BYTEARRAY_LOG_SELECTION:
			name += "protocol_bytearray.log";
			break;
		case S7_LOG_SELECTION:
			name += "protocol_s7.log";
			break;
		case AMC_LOG_SELECTION:
			name += "protocol_amc.log";
			break;
		case FANUC_LOG_SELECTION:
			name += "protocol_fanuc.log";
			break;
		case SIEMENS_LOG_SELECTION:
			name += "protocol_siemens.log";
			break;
		case NMEA_LOG_SELECTION:
			name += "protocol_nmea.log";
			break;
		case NMEA0183_LOG_SELECTION:
			name += "protocol_nmea0183.log";
			break;
		case DUMMY_LOG_SELECTION:
			name += "protocol_dummy.log";
			break;
		case MQTTPOLLER_LOG_SELECTION:
			name += "protocol_mqtt.log";
			break;
		case ETHERNETIP_LOG_SELECTION:
			name += "protocol_ethernetip.log";
			break;
		case MAGAZZINO_LOG_SELECTION:
			name += "protocol_magazzino.log";
			break;
		case MTCONNECT_LOG_SELECTION:
			name += "protocol_mtconnect.log";
			break;
		case EUROMAP63_LOG_SELECTION:
			name += "protocol_euromap63.log";
			break;
		case OPCUA_LOG_SELECTION:
			name += "protocol_opc.log";
			break;
		case SIMULATOR_LOG_SELECTION:
			name += "protocol_simulator.log";
			break;
		case SERIAL_LOG_SELECTION:
			name += "protocol_serial.log";
			break;
		case FINS_LOG_SELECTION:
			name += "protocol_fins.log";
			break;
		case MELSEC_LOG_SELECTION:
			name += "protocol_melsec.log";
			break;
		case MELDAS_LOG_SELECTION:
			name += "protocol_meldas.log";
			break;
		case MITSUBISHIDNC_LOG_SELECTION:
			name += "protocol_mitsubishidnc.log";
			break;
		case SIMILTEXT_LOG_SELECTION:
			name += "protocol_similtext.log";
			break;
		case HEIDENHAINDNC_LOG_SELECTION:
			name += "protocol_heidenhaindnc.log";
			break;
		case RCITRUBEND_LOG_SELECTION:
			name += "protocol_rcitrubend.log";
			break;
		case DAQNAVI_LOG_SELECTION:
			name += "protocol_daqnavi.log";
			break;
		case OPCDA_LOG_SELECTION:
			name += "protocol_opcda.log";
			break;
		case ACOUSTICINSIGHT_LOG_SELECTION:
			name += "protocol_acousticinsight.log";
			break;
		case BIESSEIOT_LOG_SELECTION:
			name += "protocol_biesseiot.log";
			break;
		case NGC_LOG_SELECTION:
			name += "protocol_ngc.log";
			break;
		case PROGLOVE_LOG_SELECTION:
			name += "protocol_proglove.log";
			break;
		case SNMP_LOG_SELECTION:
			name += "protocol_snmp.log";
			break;
		case MX5_LOG_SELECTION:
			name += "protocol_mx5.log";
			break;
		case RCITRULASER_LOG_SELECTION:
			name += "protocol_rcitrulaser.log";
			break;
		case FOCAS_LOG_SELECTION:
			name += "protocol_focas.log";
			break;
		case ISAC_LOG_SELECTION:
			name += "protocol_isac.log";
			break;
		case SMARTROB_LOG_SELECTION:
			name += "protocol_smartrob.log";
			break;
		case IRC5_LOG_SELECTION:
			name += "protocol_irc5.log";
			break;
		case SELCA_LOG_SELECTION:
			name += "protocol_selca.log";
			break;
		case MECMATICA_LOG_SELECTION:
			name += "protocol_mecmatica.log";
			break;
		case KOGNIFAI_LOG_SELECTION:
			name += "protocol_kognifai.log";
			break;
		case REMOTEASSISTANT_LOG_SELECTION:
			name += "protocol_remoteassistant.log";
			break;
		case GALLUS_LOG_SELECTION:
			name += "protocol_gallus.log";
			break;
		case PVI_LOG_SELECTION:
			name += "protocol_pvi.log";
			break;
		case CSV_LOG_SELECTION:
			name += "protocol_csv.log";
			break;
		case NEMESIS_LOG_SELECTION:
			name += "protocol_nemesis.log";
			break;
		case CODENET_LOG_SELECTION:
			name += "protocol_codenet.log";
			break;
		case PRINTOS_LOG_SELECTION:
			name += "protocol_printos.log";
			break;
		case OKUMA_LOG_SELECTION:
			name += "protocol_okuma.log";
			break;
		case COMAU_LOG_SELECTION:
			name += "protocol_comau.log";
			break;
		case OPENPROTOCOL_LOG_SELECTION:
			name += "protocol_openprotocol.log";
			break;
		case OSAI_LOG_SELECTION:
			name += "protocol_osai.log";
			break;
		case DB_LOG_SELECTION:
			name += "protocol_db.log";
			break;
		case LORAWAN_LOG_SELECTION:
			name += "protocol_lorawan.log";
			break;
		case FILE_LOG_SELECTION:
			name += "protocol_file.log";
			break;
		case KERN_LOG_SELECTION:
			name += "protocol_kern.log";
			break;
		case SOLUM_LOG_SELECTION:
			name += "protocol_solum.log";
			break;
		case NISSEI_LOG_SELECTION:
			name += "protocol_nissei.log";
			break;
		case SLM500_LOG_SELECTION:
			name += "protocol_slm500.log";
			break;
		case SERMAC_LOG_SELECTION:
			name += "protocol_sermac.log";
			break;
		case LASIT_LOG_SELECTION:
			name += "protocol_lasit.log";
			break;
		case CR640_LOG_SELECTION:
			name += "protocol_cr640.log";
			break;
		case REMSOFT_LOG_SELECTION:
			name += "protocol_remsoft.log";
			break;
		case NEWDB_LOG_SELECTION:
			name += "protocol_newdb.log";
			break;
		case CEIA_LOG_SELECTION:
			name += "protocol_ceia.log";
			break;
		case WIPOTEC_LOG_SELECTION:
			name += "protocol_wipotec.log";
			break;
		case NIDAQMX_LOG_SELECTION:
			name += "protocol_nidaqmx.log";
			break;
		case TRWFRW_LOG_SELECTION:
			name += "protocol_trwfrw.log";
			break;
		case REST_LOG_SELECTION:
			name += "protocol_rest.log";
			break;
		case CLI_LOG_SELECTION:
			name += "protocol_cli.log";
			break;
		// Code 1 has no case of its own and is handled together with unknown codes.
		case WEBLOGGER_LOG_SELECTION:
		default:
			name += "isc_core.log";
			break;
		}
		// The File is only built here and is not checked for existence. selectLog reports a
		// missing file through the IOException from readLines.
		return new File(name);
	}

	/**
	 * Creates a new listener that writes into the shared buffer, then a Commons IO Tailer that
	 * runs on its own thread and checks the file every UPDATE_DELAY milliseconds, starting from
	 * the current end of the file. Both fields are replaced, so closeTailer must run first, or the
	 * earlier tailer is left running with no reference through which to stop it.
	 */
	private void createTailer(final File file) {
		listener = new MyTailerListener(buffer);

		// Tailer.create starts the tailer thread right away. The final true sets the start point
		// at the end of the file, so lines already in the file are left to the preload in
		// selectLog.
		tailer = Tailer.create(file, listener, UPDATE_DELAY, true);
		logger.debug("Creato tailer per {}", file.getName());
	}

	/**
	 * Undoes createTailer, and does nothing when no tailer exists, so on the first selection the
	 * buffer is not cleared here.
	 */
	private void closeTailer() {
		if (tailer != null) {
			// The listener is muted and released before the tailer is stopped, and the buffer is
			// cleared last, after both have been switched off.
			listener.setMute(true);
			listener = null;

			// Tailer.stop asks the tailer's thread to finish; the field is set to null right
			// after, so download and a later closeTailer see that no tailer is active.
			tailer.stop();
			tailer = null;

			// Clearing happens only inside this guard, so selectLog's preload after the first
			// selection starts from the empty buffer built with the controller.
			buffer.clear();
		}
	}

	/**
	 * Timer handler for the component with id refresh. On each tick it copies the whole buffer
	 * into the textbox and asks the client to scroll it, unless the lock checkbox is checked or no
	 * file is selected in logSelect.
	 */
	@ZkEvent(id = "refresh", event = "onTimer")
	public void refresh(final Event event) {

		// When the lock is on, the textbox keeps its text, so the user can read or select lines
		// while new ones keep arriving in the buffer.
		if (lock) {
			return;
		}

		// Nothing is shown until the file list has a selection; doAfterCompose selects index 0, so
		// this check passes from the first tick when the list has items.
		if (logSelect.getSelectedCount() <= 0) {
			return;
		}

		// The whole buffer text replaces the textbox content on each tick, so lines dropped from
		// the buffer also disappear from the view.
		String text = buffer.toString();
		logData.setText(text);
		// Calls the page's scrollTextbox function with the textbox UUID after the new text is set,
		// so the client can find the matching element.
		Clients.evalJavaScript("scrollTextbox('" + logData.getUuid() + "')");
	}

	/**
	 * Stores the checkbox state. When the box is unchecked again, the next timer tick shows
	 * everything the buffer collected in the meantime.
	 */
	@ZkEvent(id = "lock", event = "onCheck")
	public void lock(final CheckEvent event) {
		lock = event.isChecked();
	}

	/**
	 * Sends the file the tailer is reading to the browser as a download. This is the full file on
	 * disk, which may hold more than the buffer shown in the textbox. Without a tailer there is
	 * nothing to send, so the handler returns.
	 */
	@ZkEvent(id = "download")
	public void download() {
		if (tailer == null) {
			return;
		}

		try {
			// The file comes from the tailer rather than from getFile, so the download matches the
			// file being shown. If the file does not exist, the FileNotFoundException is logged
			// and no download starts.
			Filedownload.save(tailer.getFile(), null);
		} catch (FileNotFoundException e) {
			logger.error("Eccezione durante il download", e);
		}
	}

}

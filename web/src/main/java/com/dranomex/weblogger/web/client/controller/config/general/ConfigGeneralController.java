/*
 * Backs the general configuration tab, covering the sampling period, the disk cap, date and time,
 * the timezone list, the NTP servers, the two disk-usage charts, and the reboot and reset actions.
 * Setting changes follow two steps: a button handler validates, shows a busy overlay and echoes a
 * named event back, and that event's handler stops the logger, writes the property and starts it
 * again, retrying the start and showing an error box on failure. The charts share a set of size
 * fields: a subscriber on an application-wide queue recomputes them, and createPies copies them
 * into fresh chart models at compose and on each timer tick until freeSpace is no longer zero. NTP
 * edits stay in an NtpConfManager until saved, and destructive actions run only after a
 * confirmation dialog.
 */
package com.dranomex.weblogger.web.client.controller.config.general;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.IoTHubDAO;
import com.dranomex.weblogger.dao.LogDataDAO;
import com.dranomex.weblogger.dao.MqttDAO;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xntf.AlarmGroup;
import com.dranomex.weblogger.schema.xntf.GeneralGroup;
import com.dranomex.weblogger.schema.xntf.Groups;
import com.dranomex.weblogger.schema.xvar.CustomAlarm;
import com.dranomex.weblogger.systemconfiguration.SystemResetter;
import com.dranomex.weblogger.web.client.jaxb.XMLDAOFactory;
import com.dranomex.weblogger.web.client.schema.dao.IASynopticDAO;
import com.dranomex.weblogger.web.client.schema.dao.ReportsDAO;
import com.dranomex.weblogger.web.client.schema.iasynoptic.Synoptic;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.ui.TimerUtil;
import com.dranomex.weblogger.web.client.ui.util.InputMessageBox;
import com.dranomex.weblogger.web.client.wlintegration.WebLoggerController;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xntf.XntfService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.io.FileSystemUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.h2.jdbc.JdbcSQLException;
import org.joda.time.format.DateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Button;
import org.zkoss.zul.Chart;
import org.zkoss.zul.ChartModel;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.PieModel;
import org.zkoss.zul.SimplePieModel;
import org.zkoss.zul.Timebox;
import org.zkoss.zul.Timer;

/**
 * Controller per la scheda di configurazione generale del sistema.
 */
@Controller
@ZkController(name = "configGeneralCtl")
public class ConfigGeneralController extends DLComposer {

	private static final Logger logger = LoggerFactory.getLogger(ConfigGeneralController.class);

	/**
	 * Bound by the ZK annotation to widgets of the composed page; maxOccupationDisk is in
	 * megabytes, since createOrRefreshPieModel multiplies its value by 1024 twice to get bytes.
	 */
	@ZkComponent
	private Intbox samplingPeriod;
	@ZkComponent
	private Intbox maxOccupationDisk;
	@ZkComponent
	private Button saveSamplingButton;
	@ZkComponent
	private Button maxOccupationDiskButton;
	@ZkComponent
	private Button saveDateButton;
	@ZkComponent
	private Datebox dateSet;
	@ZkComponent
	private Timebox timeSet;
	@ZkComponent
	private Listbox timezoneSelect;
	@ZkComponent
	private Button ntpAddButton;
	@ZkComponent
	private Button ntpRemoveButton;
	@ZkComponent
	private Button ntpSaveButton;
	@ZkComponent
	private Listbox ntpServerList;
	/**
	 * piechart3d compares database table sizes with the room left under the configured cap, while
	 * piechart3dDisk compares real free disk space with the data and acoustic sample folders.
	 */
	@ZkComponent
	private Chart piechart3d;
	@ZkComponent
	private Chart piechart3dDisk;

	@Autowired
	private WebLoggerController wlCtl;
	@Autowired
	private XMLDAOFactory xmldaoFactory;

	/**
	 * User-level properties, separate from weblogger.properties; onResetConfig sets a fixed list
	 * of its keys to null.
	 */
	@Autowired
	@Qualifier("wlWebclientUserProperties")
	private PropertiesConfiguration userPropConfig;

	/**
	 * Initialised by timerUtil in doAfterCompose and stopped by its own onTimer listener once
	 * freeSpace is non-zero.
	 */
	@ZkComponent
	private Timer reloadDataTimer;
	@Autowired
	private TimerUtil timerUtil;

	/**
	 * Sizes in bytes, written by the queue subscriber and read by createPies. They all start at
	 * zero, and freeSpace staying at zero is what keeps reloadDataTimer running.
	 */
	private long tableMQTTSize = 0;
	private long tableLOGDATASize = 0;
	private long tableIOTHUBSize = 0;
	private long freeSpace = 0;
	private long usableDiskSpace = 0;
	private long dbSize = 0;
	private long acousticSize = 0;

	/**
	 * Gestione della configurazione di NTP.
	 */
	private final NtpConfManager ntpConfManager = new NtpConfManager();

	/**
	 * Read from weblogger.properties at compose; maxOccupationDiskvalue is also the fallback
	 * createOrRefreshPieModel reads when the box is empty.
	 */
	private Integer samplingPeriodvalue;
	private Integer maxOccupationDiskvalue;

	/**
	 * Application-scoped queue, so an event published here also reaches subscribers registered by
	 * other open instances of this page.
	 */
	private EventQueue queRefreshPies;



	/**
	 * The order matters here. The timer is initialised before its listener is attached, and
	 * createPies first draws the all-zero fields. The subscriber is then registered, and a first
	 * event is published so the real sizes are computed and picked up by a later timer tick.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		logger.debug("doAfterCompose");
		this.timerUtil.initTimer(this.reloadDataTimer);
		// Date setting, NTP and the other Linux-only panels are looked up by id among the fellows
		// of the composed root and hidden on any other OS.
		if (!SystemUtils.IS_OS_LINUX) {
			// Nascondo tutti i comandi disponibili solo su Linux
			self.getFellow("setDatePanel").setVisible(false);
			self.getFellow("ntpPanel").setVisible(false);
			self.getFellow("panelVisibleOnlyLinux").setVisible(false);
		} else if (!new File("/etc/ntp.conf").exists()) {
			// Senza /etc/ntp.conf (sistema senza ntpd) non ci sono server NTP da gestire
			self.getFellow("ntpPanel").setVisible(false);
		} else {
			// ntp.conf is loaded before the listbox is built from it. The remove button is enabled
			// only on selection because onNtpRemove disables it again after each removal.
			this.ntpConfManager.read();
			this.updateNtpListbox();
			this.ntpServerList.addEventListener("onSelect", new EventListener() {
				@Override
				public void onEvent(Event event) throws Exception {
					ConfigGeneralController.this.ntpRemoveButton.setDisabled(false);
				}
			});
		}
		// Falls back to 300 when the key is missing; a stored negative value is shown as 0, so the
		// box never starts with a value that validate would reject.
		this.samplingPeriodvalue = new Integer(WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getInt("SAMPLING_PERIOD", 300));
		if (this.samplingPeriodvalue < 0) {
			this.samplingPeriodvalue = 0;
		}
		// Falls back to 5120 megabytes when the key is missing. It is not clamped, so a stored
		// non-positive value is shown as it is and rejected by onMaxOccupationDisk on save.
		this.maxOccupationDiskvalue = new Integer ( WebLoggerRegistry.get(WebLoggerConfig.class).getConfig( "weblogger.properties").getInt("MAX_OCCUPATION_DISK", 5120));
		this.samplingPeriod.setValue(this.samplingPeriodvalue);
		this.maxOccupationDisk.setValue(this.maxOccupationDiskvalue);
		EventListener timezoneListener = new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {

			}
		};
		this.timezoneSelect.addEventListener("onSelect", timezoneListener);
		this.updateTimezoneListbox();

		// Each tick redraws both charts from the current fields. The timer stops as soon as
		// createOrRefreshPieModel has produced a non-zero freeSpace, so ticks before that show the
		// zero or older values.
		this.reloadDataTimer.addEventListener("onTimer", new EventListener() {
			@Override
			public void onEvent(Event evt) throws Exception {
				ConfigGeneralController.this.createPies();
				// i dati sono disponibili: non serve piu' ricaricare
				if (ConfigGeneralController.this.freeSpace != 0) {
					ConfigGeneralController.this.reloadDataTimer.stop();
				}
			}
		});
		this.createPies();
		// create=true makes lookup build the queue if it does not exist yet, so the null checks
		// before each publish do not skip the first event.
		this.queRefreshPies = EventQueues.lookup("PieQueue", "application", true);

		// The true flag registers the listener as asynchronous, so it runs outside the page's
		// event thread. For that reason it only updates fields and leaves chart drawing to
		// createPies on the timer.
		this.queRefreshPies.subscribe(new EventListener() {

			@Override
			public void onEvent(Event evt) {
				ConfigGeneralController.this.createOrRefreshPieModel();

				ConfigGeneralController.this.createOrRefreshPieModelDisk();

			}
		}, true);
		if(this.queRefreshPies != null)
			this.queRefreshPies.publish(new Event("onPieQueue", null));

	}


	/**
	 * Builds new models on every call instead of updating the existing ones, so each chart shows
	 * exactly the current field values; all slices are in bytes.
	 */
	public void createPies() {

		PieModel piemodelDisk = new SimplePieModel();
		piemodelDisk.setValue(Labels.getLabel("config.notifications.freeSpace" ), this.usableDiskSpace);

		piemodelDisk.setValue("DataBase", this.dbSize);
		piemodelDisk.setValue("Acoustic Insight", this.acousticSize);

		this.piechart3dDisk.setModel((ChartModel) piemodelDisk);
		PieModel piemodel = new SimplePieModel();

		piemodel.setValue("MQTT", this.tableMQTTSize);
		piemodel.setValue("IoTHub", this.tableIOTHUBSize);
		piemodel.setValue("LogData", this.tableLOGDATASize);
		piemodel.setValue(Labels.getLabel("config.notifications.freeSpace"), this.freeSpace);

		this.piechart3d.setModel((ChartModel) piemodel);

	}

	/**
	 * Sums the megabyte caps of devices whose protocol is exactly "acousticinsight" and that have
	 * a mic config, returning bytes; for example, two such devices with 100 MB each give
	 * 209,715,200. Null devices, protocols, configs or mic configs are skipped, and no matching
	 * device gives 0.
	 */
	private long getAcousticMaxOccupationDisk() {
		List<Device> devices = WebLoggerRegistry.get(XcfgService.class).getDevices();

		long sizeTotalAcoustic = 0;
		for (Device device : devices) {
			if (device != null) {
				if (device.getProtocol() != null) {
					if (device.getProtocol().equals("acousticinsight")) {
						if (device.getConfig() != null) {
							if (device.getConfig().getMicConfig() != null) {
								// The cast comes before the multiplication so the product is
								// computed in long: 4096 MB gives 4,294,967,296, which would not
								// fit in an int.
								sizeTotalAcoustic += (long) device.getConfig().getMicConfig().getMaxOccupiedSpaceOnHDinMB() * 1024L * 1024L;
							}
						}
					}
				}
			}
		}
		return sizeTotalAcoustic;
	}


	/**
	 * Refreshes the physical disk figures: free space where freeSpaceKb looks with no argument,
	 * plus the recursive sizes of two folders under the WEBLOGGER_HOME system property.
	 */
	private void createOrRefreshPieModelDisk() {
		try {
			// Converts kibibytes to bytes; for example, 2,000,000 KB becomes 2,048,000,000.
			this.usableDiskSpace = FileSystemUtils.freeSpaceKb() * 1024;

			File directoryDb = new File (System.getProperty("WEBLOGGER_HOME") + File.separator + "data" );
			File directoryAcoustic = new File (System.getProperty("WEBLOGGER_HOME") + File.separator + "acousticInsight_samples" );
			this.dbSize = folderSize(directoryDb);
			this.acousticSize = folderSize(directoryAcoustic);

		} catch (Throwable e) {
			logger.error("Errore su piechart3dDisk 3D ", e);
			e.printStackTrace();
		}
	}

	/**
	 * Computes the remaining room under the cap: the acoustic caps plus the configured database
	 * cap, minus the three table sizes. The result is stored in freeSpace for createPies and the
	 * timer check.
	 */
	private void createOrRefreshPieModel() {
		try {

			long acousticMaxOccupationDisk = this.getAcousticMaxOccupationDisk() ;


			long maxOccupationDiskValue = (this.maxOccupationDisk.getValue() ==null ? this.maxOccupationDiskvalue : this.maxOccupationDisk.getValue()) ; // di default per WL sono 5GB

			// Converts the megabyte box value to bytes; for example, 5120 becomes 5,368,709,120.
			maxOccupationDiskValue = this.maxOccupationDisk.getValue() * 1024L * 1024L;

			// Each table query has its own try, so a JdbcSQLException on one table leaves that
			// table's previous size in place and still lets the others refresh.
			try {
				// The DAO returns an int, and toUnsignedLong reads it as unsigned: -1 becomes
				// 4,294,967,295 instead of a negative size.
				this.tableMQTTSize = Integer.toUnsignedLong(MqttDAO.getTableSize()); // spazio occupato dalla tabella MQTT
			} catch (JdbcSQLException e) {
				logger.error("Errore su piechart3d ", e);
			}
			try {
				this.tableIOTHUBSize = Integer.toUnsignedLong(IoTHubDAO.getTableSize()); // spazio occupato dalla tabella IOTHUB
			} catch (JdbcSQLException e) {
				logger.error("Errore su piechart3d ", e);
			}
			try {
				this.tableLOGDATASize = Integer.toUnsignedLong(LogDataDAO.getTableSize());// spazio occupato dalla tabella LogData
			} catch (JdbcSQLException e) {
				logger.error("Errore su piechart3d ", e);
			}

			// Worked case: acoustic 0 plus cap 5,368,709,120, minus tables totalling
			// 1,000,000,000, gives 4,368,709,120. Nothing keeps the result from going below zero
			// when the tables exceed the cap.
			this.freeSpace = acousticMaxOccupationDisk + maxOccupationDiskValue
					- this.tableMQTTSize - this.tableLOGDATASize - this.tableIOTHUBSize;

		} catch (Throwable e) {
			logger.error("Errore su piechart3d ", e);
			e.printStackTrace();
		}
	}

	/**
	 * Adds up file lengths recursively through subfolders. A null or missing directory gives 0,
	 * and so does an empty one.
	 */
	private long folderSize(File directory) {
		long length = 0;
		if (directory != null && directory.exists()) {
			for (File file : directory.listFiles()) {
				if (file != null) {
					if (file.isFile()) {
						length += file.length();
					} else {
						length += folderSize(file);
					}
				}
			}
		}
		return length;
	}


	/**
	 * The model is built from getServers in order, so a listbox index matches a server index;
	 * onNtpRemove relies on this.
	 */
	private void updateNtpListbox() {
		this.ntpServerList.setModel(new ListModelList(this.ntpConfManager.getServers()));
	}

	/**
	 * Returns an empty list on any OS other than Linux; on Linux, the relative zone file names are
	 * sorted alphabetically.
	 */
	private static List<String> getTimezones() {
		List<String> timezones = new ArrayList<String>();
		if (!SystemUtils.IS_OS_LINUX) {
			return timezones;
		}
		populateLinuxTimezones("", timezones);
		Collections.sort(timezones);
		return timezones;
	}

	/**
	 * Walks /usr/share/zoneinfo depth first and adds every regular file, named by its path
	 * relative to that root; for example, subdir "Europe" and file "Rome" give "Europe/Rome".
	 */
	private static void populateLinuxTimezones(String subdir, List<String> timezones) {
		File dir = new File("/usr/share/zoneinfo");
		File path = StringUtils.isBlank(subdir) ? dir : new File(dir, subdir);
		for (File file : path.listFiles()) {
			String name = StringUtils.isBlank(subdir) ? file.getName() : subdir + File.separator + file.getName();
			if (file.isDirectory()) {
				populateLinuxTimezones(name, timezones);
				continue;
			} 
			timezones.add(name);
		}
	}

	/**
	 * Existing items are cleared first so that a repeated call does not append duplicates.
	 */
	private void updateTimezoneListbox() {
		this.timezoneSelect.getItems().clear();
		for (String tz : getTimezones()) {
			Listitem li = new Listitem(tz, tz);
			this.timezoneSelect.appendChild(li);
		}
	}

	/**
	 * Clears any earlier error marker, then rejects an empty box and any negative value; zero
	 * passes. Throwing WrongValueException makes ZK show the message on the box and stops the
	 * calling handler.
	 */
	public void validate() throws WrongValueException {
		logger.debug("Validazione");
		Clients.clearWrongValue(new Component[] { this.samplingPeriod });
		if (this.samplingPeriod.getValue() == null) {
			throw new WrongValueException(this.samplingPeriod, Labels.getLabel("noEmpty"));
		}
		if (this.samplingPeriod.getValue() < 0) {
			throw new WrongValueException(this.samplingPeriod, Labels.getLabel("valueGE", new Object[] { 0 }));
		}
	}

	@ZkEvent(id = "ntpAddButton")
	public void onNtpAdd() throws InterruptedException {
		logger.debug("Aggiunta server ntp");
		InputMessageBox.showQuestion(Labels.getLabel( "config.ntp.addPopupMsg" ), Labels.getLabel( "config.ntp.addPopupTitle" ), new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				if (event.getName().equals("onOK")) {
					String name = StringUtils.stripToNull(InputMessageBox.getInputString());
					if (name == null) {
						logger.debug("L'utente ha inserito un nome vuoto");
						return;
					}
					logger.debug("Aggiunta server {}", name);
					ConfigGeneralController.this.ntpConfManager.addServer(name);
					ConfigGeneralController.this.ntpSaveButton.setDisabled(false);
					ConfigGeneralController.this.updateNtpListbox();
				}
				else {
					logger.debug("L'utente ha annullato");
				}
			}
		});
	}

	@ZkEvent(id = "ntpRemoveButton")
	public void onNtpRemove() {
		logger.debug("Rimozione server ntp");
		// A negative index means nothing is selected, so nothing is removed.
		int selIndex = this.ntpServerList.getSelectedIndex();
		if (selIndex < 0) {
			logger.debug("Nessun server selezionato");
			return;
		}
		logger.debug("Rimozione server posizione {}", selIndex);
		// The name is looked up by position, which holds only because updateNtpListbox builds the
		// model from the same list.
		String server = this.ntpConfManager.getServers().get(selIndex);
		logger.debug("Rimozione server {}", server);
		this.ntpConfManager.removeServer(server);
		this.ntpSaveButton.setDisabled(false);
		this.ntpRemoveButton.setDisabled(true);
		this.updateNtpListbox();
	}

	/**
	 * write persists the in-memory servers and read reloads them from the file. The save button is
	 * then disabled, and the user is asked whether to reboot; declining keeps the saved file
	 * without a reboot.
	 */
	@ZkEvent(id = "ntpSaveButton")
	public void onNtpSave() {
		logger.debug("Salvataggio configurazione ntp in corso...");
		try {
			this.ntpConfManager.write();
			this.ntpConfManager.read();
			this.ntpSaveButton.setDisabled(true);
			MessageBoxUtil.showInfo("config.ntp.saveOk");
			logger.debug("Configurazione ntp salvata correttamente");
			EventListener confirmListener = new EventListener() {

				@Override
				public void onEvent(Event event) throws Exception {
					if (event.getName().equals("onOK")) {
						logger.debug("Riavvio del sistema richiesto dall'utente");
						MessageBoxUtil.showInfo("config.reboot.done");
						Runtime.getRuntime().exec("sudo reboot");
					}

				}
			};
			MessageBoxUtil.showWarningQuestion("config.reboot.confirm", confirmListener);
		} catch (IOException e) {
			logger.error("Errore durante il salvataggio della lista dei server ntp", e);
			MessageBoxUtil.showError("config.ntp.saveError");
		}
	}

	/**
	 * validate throws before the busy overlay appears, so invalid input never stops the logger.
	 * echoEvent lets the overlay render in the browser before onRestartWL does the slow restart.
	 */
	@ZkEvent(id = "saveSamplingButton")
	public void onSaveSampling() {
		validate();
		logger.debug("Riavvio WL per applicare le modifiche alla configurazione");
		Clients.showBusy(Labels.getLabel("weblogger.stopping"));
		Events.echoEvent("onRestartWL", this.self, null);
	}

	/**
	 * Makes no checks on the date or time boxes; onRestartWLForDate reads them after the logger
	 * has stopped, and a failure there goes to its catch.
	 */
	@ZkEvent(id = "saveDateButton")
	public void onSaveDate() {
		try {
			logger.debug("Riavvio WL per applicare le modifiche alla data");
			Clients.showBusy(Labels.getLabel("weblogger.stopping"));
			Events.echoEvent("onRestartWLForDate", this.self, null);
		} catch (Exception e) {
			logger.error("Errore durante l'impostazione della data e ora", e);
			MessageBoxUtil.showError("errMsg.genericError");
		}
	}

	/**
	 * Reached from onRebootApp. It restarts the logger without changing any property, then asks
	 * for the pies to be recomputed; on failure it only clears the overlay and reports, with no
	 * second start attempt.
	 */
	@ZkEvent(event = "onRestartWebLogger")
	public void onRestartWebLogger(Event event) {
		logger.debug("Riavvio WebLogger");

		try {
			this.wlCtl.shutdownWeblogger();
			this.wlCtl.startWeblogger(true);
			Clients.clearBusy();

			if(this.queRefreshPies != null)
				this.queRefreshPies.publish(new Event("onPieQueue", null));
		} catch (Exception e) {
			Clients.clearBusy();
			MessageBoxUtil.showError("config.errMsg.configSaveError");
			logger.error("Errore durante il riavvio del WebLogger", e);
		}
	}

	/**
	 * The cap is written while the logger is stopped so the restart reads the new value. The
	 * button is then disabled and the pies are recomputed with the new cap.
	 */
	@ZkEvent(event = "onRestartWLDisk")
	public void onRestartWLDisk(Event event) {
		logger.debug("Riavvio WebLogger");

		try {
			this.wlCtl.shutdownWeblogger();
			WebLoggerRegistry.get(WebLoggerConfig.class)
					.getConfig("weblogger.properties").setProperty("MAX_OCCUPATION_DISK", this.maxOccupationDisk.getValue());

			this.wlCtl.startWeblogger(true);
			Clients.clearBusy();

			this.maxOccupationDiskButton.setDisabled(true);

			if(this.queRefreshPies != null)
				this.queRefreshPies.publish(new Event("onPieQueue", null));
		} catch (Exception e) {
			Clients.clearBusy();
			try {
				// Tries the start again on failure so the logger is not left stopped after an
				// error in the property write or the first start.
				this.wlCtl.startWeblogger(true);
			} catch (Exception ex) {
				logger.error("Errore durante il riavvio del WebLogger", ex);
			}
			MessageBoxUtil.showError("config.errMsg.configSaveError");
			logger.error("Errore durante il riavvio del WebLogger", e);
		}
	}

	/**
	 * Same sequence as onRestartWLDisk, for SAMPLING_PERIOD with the value that onSaveSampling has
	 * already validated.
	 */
	@ZkEvent(event = "onRestartWL")
	public void onRestartWL(Event event) {
		logger.debug("Riavvio WebLogger");
		try {
			this.wlCtl.shutdownWeblogger();
			WebLoggerRegistry.get(WebLoggerConfig.class)
					.getConfig("weblogger.properties").setProperty("SAMPLING_PERIOD", this.samplingPeriod.getValue());
			this.wlCtl.startWeblogger(true);
			Clients.clearBusy();
			this.saveSamplingButton.setDisabled(true);
			if(this.queRefreshPies != null)
				this.queRefreshPies.publish(new Event("onPieQueue", null));
		} catch (Exception e) {
			Clients.clearBusy();
			try {
				this.wlCtl.startWeblogger(true);
			} catch (Exception ex) {
				logger.error("Errore durante il riavvio del WebLogger", ex);
			}
			MessageBoxUtil.showError("config.errMsg.configSaveError");
			logger.error("Errore durante il riavvio del WebLogger", e);
		}

	}

	@ZkEvent(event = "onRestartWLForDate")
	public void onRestartWLForDate(Event event) {
		logger.debug("Riavvio WebLogger");
		try {
			this.wlCtl.shutdownWeblogger();
			logger.debug("Impostazione data e ora");
			DefaultExecutor executor = new DefaultExecutor();
			// The date box value is formatted as an eight-digit year-month-day string and given to
			// date -s.
			String dateParams = DateTimeFormat.forPattern("yyyyMMdd").print(this.dateSet.getValue().getTime());
			CommandLine cmdLine = new CommandLine("date");
			cmdLine.addArgument("+%Y%m%d");
			cmdLine.addArgument("-s");
			cmdLine.addArgument(dateParams);
			// DefaultExecutor throws when a command exits with a non-zero code, so a failed date
			// command goes to the catch and skips the time and hwclock steps.
			executor.execute(cmdLine);
			// Only the time of day is taken from the time box; for example, 14:30:00 is passed to
			// date -s after the date has been set.
			dateParams = DateTimeFormat.forPattern("HH:mm:ss").print(this.timeSet.getValue().getTime());
			cmdLine = new CommandLine("date");
			cmdLine.addArgument("+%T");
			cmdLine.addArgument("-s");
			cmdLine.addArgument(dateParams);
			executor.execute(cmdLine);
			logger.debug("Sincronizzazione data e ora nel BIOS");
			// --systohc copies the system clock just set into the hardware clock so the change
			// outlasts a reboot.
			cmdLine = new CommandLine("hwclock");
			cmdLine.addArgument("--systohc");
			executor.execute(cmdLine);
			this.saveDateButton.setDisabled(true);
			this.wlCtl.startWeblogger(true);
			// Reloads the current page; this path makes no clearBusy call, and the reload replaces
			// the overlay.
			Executions.sendRedirect(null);
		} catch (Exception e) {
			Clients.clearBusy();
			try {
				this.wlCtl.startWeblogger(true);
			} catch (Exception ex) {
				logger.error("Errore durante il riavvio del WebLogger", ex);
			}
			MessageBoxUtil.showError("config.errMsg.configSaveError");
			logger.error("Errore durante il riavvio del WebLogger", e);
		}
	}

	@ZkEvent(id = "btnReboot")
	public void onReboot() {
		// After confirmation, runs the reboot command chosen by OS; cancelling the dialog does
		// nothing.
		EventListener confirmListener = new EventListener() {
			// ask if user really wants to reboot device
			@Override
			public void onEvent(Event event) throws Exception {
				if (event.getName().equals("onOK")) {
					logger.debug("Riavvio del sistema richiesto dall'utente");
					MessageBoxUtil.showInfo("config.reboot.done");
					if (!SystemUtils.IS_OS_LINUX) {
						Runtime.getRuntime().exec("shutdown -r");
					} else {
						Runtime.getRuntime().exec("sudo reboot");
					}
				}

			}
		};
		MessageBoxUtil.showWarningQuestion("config.reboot.confirm", confirmListener);
	}

	@ZkEvent(id = "btnFactoryReset")
	public void onBtnFactoryReset() {
		// Stops the logger, resets the system through SystemResetter, starts the logger again and
		// reloads the page, all inside the OK branch of the dialog.
		EventListener confirmListener = new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				if (event.getName().equals("onOK")) {
					ConfigGeneralController.this.wlCtl.shutdownWeblogger();
					SystemResetter.resetAllSystem();
					ConfigGeneralController.this.wlCtl.startWeblogger(true);
					Executions.sendRedirect(null);
				}

			}
		};
		MessageBoxUtil.showWarningQuestion("config.panelResetFactory.confirm", confirmListener);
	}

	@ZkEvent(id = "btnRebootApp")
	public void onRebootApp() {
		// Confirms, then uses the same busy-overlay and echoEvent pattern to reach
		// onRestartWebLogger.
		EventListener confirmListener = new EventListener() {
			// ask if user really wants to reboot application
			@Override
			public void onEvent(Event event) throws Exception {
				if (event.getName().equals("onOK")) {
					logger.debug("Riavvio WL per applicare le modifiche alla configurazione");
					Clients.showBusy(Labels.getLabel("weblogger.stopping"));
					Events.echoEvent("onRestartWebLogger", ConfigGeneralController.this.self, null);
				}
			}
		};
		MessageBoxUtil.showWarningQuestion("config.reboot.confirmApp", confirmListener);
	}

	@ZkEvent(id = "maxOccupationDiskButton")
	public void onMaxOccupationDisk() {
		// Unlike the sampling period, zero is rejected here: the cap must be strictly positive.
		Clients.clearWrongValue(new Component[] { this.maxOccupationDisk });
		if (this.maxOccupationDisk.getValue() == null) {
			throw new WrongValueException(this.maxOccupationDisk, Labels.getLabel("noEmpty"));
		}

		if (this.maxOccupationDisk.getValue() <= 0) {
			throw new WrongValueException(this.maxOccupationDisk, Labels.getLabel("valueGT", new Object[] { 0 }));
		}

		logger.debug("Riavvio WL per applicare le modifiche alla configurazione");
		Clients.showBusy(Labels.getLabel("weblogger.stopping"));
		Events.echoEvent("onRestartWLDisk", this.self, null);
	}


	@ZkEvent(id = "btnResetConfig")
	public void onResetConfig() {

		// Declared first because the first dialog's listener refers to it. The reset runs only
		// after two OK answers in a row.
		EventListener secondConfirmListener = new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				if (event.getName().equals("onOK")) {
					ConfigGeneralController.logger.debug("Arresto per reset configurazione");
					Clients.showBusy(Labels.getLabel("weblogger.stopping"));
					Events.echoEvent("onResetConfig", ConfigGeneralController.this.self, null);
				}

			}
		};

		EventListener firstConfirmListener = new EventListener() {

			// ask if user really wants to reset the configuration

			@Override
			public void onEvent(Event event) throws Exception {
				if (event.getName().equals("onOK")) {
					MessageBoxUtil.showWarningQuestion("config.resetConfig.confirmMsg2", secondConfirmListener);
				}
			}
		};

		MessageBoxUtil.showWarningQuestion("config.resetConfig.confirmMsg", firstConfirmListener);
	}

	/**
	 * The logger is stopped before anything is removed. The XML services are persisted only after
	 * every step has succeeded, so an exception skips the persist calls; the logger is then
	 * started again. The logging table is truncated immediately, though, and is not restored.
	 */
	@ZkEvent(event = "onResetConfig")
	public void onResetConfig(Event event) {
		logger.debug("Riavvio WebLogger");

		try {
			// arresto WebLogger
			this.wlCtl.shutdownWeblogger();

			// eliminare variabili virtuali
			logger.debug("Rimozione variabili virtuali");
			XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
			// Virtual variables are removed first, then normal variables and custom alarms through
			// the same xvarService, then devices.
			for (String globalId : xvvarService.getGlobalIds(false)) {
				xvvarService.remove(globalId);
			}

			// eliminare variabili normali
			logger.debug("Rimozione variabili");
			XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
			for (String globalId : xvarService.getGlobalIds(false)) {
				xvarService.removeItem(globalId);
			}

			// eliminare allarmi custom
			logger.debug("Rimozione allarmi custom");
			for (CustomAlarm customAlarm : xvarService.getCustomAlarms()) {
				xvarService.removeCustomAlarm(customAlarm.getAlarmId());
			}

			// reset devices
			logger.debug("Rimozione devices");
			XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
			for (Device device : xcfgService.getDevices()) {
				int deviceId = device.getDeviceId();
				xcfgService.removeDevice(deviceId);
			}

			// eliminazione tabella di logging
			logger.debug("Svuotamento tabella di logging");
			// Runs before the synoptics and reports are deleted, so an exception there skips those
			// deletions but leaves the table already emptied.
			LogDataDAO.truncateTable();

			// eliminazione sinottici
			logger.debug("Eliminazione sinottici");
			IASynopticDAO iaSynopticDAO = this.xmldaoFactory.newIASynopticDAO();
			for (Synoptic syn : iaSynopticDAO.getSynoptics()) {
				iaSynopticDAO.deleteSynoptic(syn.getId());
			}

			// eliminazione report
			logger.debug("Eliminazione report automatici");
			ReportsDAO reportsDAO = this.xmldaoFactory.newReportsDAO();
			// Automatic reports are cleared by replacing the whole list with an empty one, not by
			// deleting them one at a time.
			reportsDAO.setReports(new ArrayList<>());

			// reset configurazione notifiche
			logger.debug("Reset configurazione notifiche");
			XntfService xntfService = WebLoggerRegistry.get(XntfService.class);

			// set default configuration
			Groups groups = new Groups();
			groups.setAlarmGroup(new AlarmGroup());
			groups.setGeneralGroup(new GeneralGroup());
			groups.setMaxRetry(10);
			groups.setNotificationPeriod(5 * 60 * 1000);

			xntfService.getNotifications().setGroups(groups);
			xntfService.getNotifications().setMailserver(null);

			// reset sampling e spazio su disco
			logger.debug("Reset configurazione logging");

			// Restores the same defaults that doAfterCompose falls back to: a sampling period of
			// 300 and a cap of 5120 MB.
			WebLoggerRegistry.get(WebLoggerConfig.class)
			.getConfig("weblogger.properties").setProperty("SAMPLING_PERIOD", 300);

			WebLoggerRegistry.get(WebLoggerConfig.class)
			.getConfig("weblogger.properties").setProperty("MAX_OCCUPATION_DISK", 5120);

			// reset ftp & dropbox

			logger.debug("Reset ftp e dropbox");
			// The same weblogger.properties configuration object, reused for the FTP, Dropbox,
			// gateway and title keys set to null below.
			PropertiesConfiguration propConfig = WebLoggerRegistry.get(WebLoggerConfig.class)
					.getConfig("weblogger.properties");
			propConfig.setProperty("remoteBackup.ftp.enable", null);
			propConfig.setProperty("remoteBackup.ftp.password", null);
			propConfig.setProperty("remoteBackup.ftp.port", null);
			propConfig.setProperty("remoteBackup.ftp.serverName", null);
			propConfig.setProperty("remoteBackup.ftp.username", null);

			propConfig.setProperty("remoteBackup.dbx.enabled", null);
			propConfig.setProperty("remoteBackup.dbx.folder", null);

			// disabilito GW e titolo
			propConfig.setProperty("modbusGW.enabled", null);
			propConfig.setProperty("app.title", null);

			// reset customizzazioni utente
			logger.debug("Reset customizzazioni utente");
			this.userPropConfig.setProperty("homePageSlideShowEnable", null);
			this.userPropConfig.setProperty("homePageSlideShowImages", null);
			this.userPropConfig.setProperty("homePageSlideShowCyclingTime", null);
			this.userPropConfig.setProperty("homePageIrrAxisMax", null);
			this.userPropConfig.setProperty("homePageIrrGlobalId", null);
			this.userPropConfig.setProperty("homePagePowerAxisMax", null);
			this.userPropConfig.setProperty("showCustomHomeMessage", null);
			this.userPropConfig.setProperty("synopticsCycling", null);
			this.userPropConfig.setProperty("synopticsCyclingTime", null);
			this.userPropConfig.setProperty("useCustomHomeBackground", null);
			this.userPropConfig.setProperty("utfReportSend", null);

			// persist config
			xvvarService.persist();
			xvarService.persist();
			xcfgService.persist();
			xntfService.persist();
			iaSynopticDAO.persist();

			// riavvio WebLogger
			this.wlCtl.startWeblogger(true);
			// Reloads the page so it shows the reset configuration and replaces the busy overlay.
			Executions.sendRedirect(null);
		} catch (Exception e) {
			Clients.clearBusy();
			try {
				this.wlCtl.startWeblogger(true);
			} catch (Exception ex) {
				logger.error("Errore durante il riavvio del WebLogger", ex);
			}
			MessageBoxUtil.showError("config.errMsg.configSaveError");
			logger.error("Errore durante il riavvio del WebLogger", e);
		}

	}

	@ZkEvent(id = "btnCleanLogData")
	public void onCleanLogData() {
		// After confirmation, deletion runs on a new thread so the dialog's event returns at once.
		// The DAO is given 3,000,000 as the amount, and errors are only logged and reported by a
		// message box.
		EventListener confirmListener = new EventListener() {
			// ask if user really wants to clean the log data
			@Override
			public void onEvent(Event event) throws Exception {
				if (event.getName().equals("onOK")) {

					Thread t = new Thread() {
						@Override
						public void run() {
							try {
								LogDataDAO.deleteOldRowsByAmount(3000000L);
							} catch (Exception e) {
								logger.error(e.getMessage());
								MessageBoxUtil.showErrorString("Error deleting rows from database");
							}
						}
					};
					t.start();
				}
			}
		};
		MessageBoxUtil.showWarningQuestion("config.cleanLogData.confirmMsg", confirmListener);
	}

}

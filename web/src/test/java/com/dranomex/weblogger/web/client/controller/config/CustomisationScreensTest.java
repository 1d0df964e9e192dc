/*
 * Exercises the customisation screens' composers on one shared copy of the example home, set up
 * once with an authorization service registered and the configuration loaded as the start loads
 * it. Each test builds a composer with `new`, writes into its fields by name the components,
 * models and collaborators that ZK and Spring would inject, then calls one handler directly or
 * inside the stub execution of ComposerTestSupport. Results are checked by reading the
 * configuration back through fresh services or the raw files, or by inspecting the injected
 * objects. RecordingWebLoggerController and RecordingButtonBar stand in for the back end and the
 * button bar, so a test can count stops and starts and read the dirty flag. Every test works on
 * the same home and the same static registry, so anything a test writes there stays for the tests
 * that run after it.
 */
package com.dranomex.weblogger.web.client.controller.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.PropertiesDAO;
import com.dranomex.weblogger.dao.bean.WebloggerProperty;
import com.dranomex.weblogger.dropbox.DropboxPropertiesConfiguration;
import com.dranomex.weblogger.dropbox.DropboxService;
import com.dranomex.weblogger.properties.Props;
import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.schema.xcfg.Modem;
import com.dranomex.weblogger.schema.xvar.CustomAlarm;
import com.dranomex.weblogger.schema.xntf.Notifications;
import com.dranomex.weblogger.schema.xvar.Event;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.schema.xvar.XvarElement;
import com.dranomex.weblogger.web.client.PopupCloseNotifierAdapter;
import com.dranomex.weblogger.web.client.WebTestHome;
import com.dranomex.weblogger.web.client.controller.config.ComposerTestSupport.RecordingButtonBar;
import com.dranomex.weblogger.web.client.controller.config.ComposerTestSupport.RecordingWebLoggerController;
import com.dranomex.weblogger.web.client.controller.config.cloudServices.Wall4IoTController;
import com.dranomex.weblogger.web.client.controller.config.customalarms.CustomAlarmsController;
import com.dranomex.weblogger.web.client.controller.config.dropbox.DropboxController;
import com.dranomex.weblogger.web.client.controller.config.customalarms.InterlockSelectorController;
import com.dranomex.weblogger.web.client.controller.config.customalarms.model.CustomAlarmModel;
import com.dranomex.weblogger.web.client.controller.config.customalarms.model.InterlockModel;
import com.dranomex.weblogger.web.client.controller.config.customalarms.model.ModelAdapter;
import com.dranomex.weblogger.web.client.controller.config.events.EditEventController;
import com.dranomex.weblogger.web.client.controller.config.events.EventsController;
import com.dranomex.weblogger.web.client.controller.config.events.model.EventModel;
import com.dranomex.weblogger.web.client.controller.config.events.model.EventModelAdapter;
import com.dranomex.weblogger.web.client.controller.config.notifications.ConfigNotificationsController;
import com.dranomex.weblogger.web.client.controller.config.vars.AdvancedConfigController;
import com.dranomex.weblogger.web.client.controller.config.vars.data.VariableEditorRowModel;
import com.dranomex.weblogger.web.client.controller.config.virtualvars.ConfigXvvarController;
import com.dranomex.weblogger.web.client.controller.config.virtualvars.DataContext;
import com.dranomex.weblogger.web.client.controller.config.virtualvars.VariableRow;
import com.dranomex.weblogger.WebLoggerConfigurer;
import com.dranomex.weblogger.xml.XMLServiceFactory;
import com.dranomex.weblogger.xml.exception.InvalidXmlConfigException;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xntf.XntfService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;
import com.dranomex.weblogger.schema.xvvar.Xvvar;
import com.dranomex.weblogger.web.client.controller.config.synoptics.SynDisplayPopupController;
import com.dranomex.weblogger.web.client.controller.config.synoptics.model.PanelPropertiesModel;
import com.dranomex.weblogger.web.client.schema.iasynoptic.Display;
import com.dranomex.weblogger.web.client.schema.iasynoptic.DisplayType;

/**
 * The customisation screens' own logic, driven through their composers on a copy of
 * example-home: what each screen saves lands in its configuration file (xvar, xvvar, xntf, xcfg,
 * web client properties, weblogger.properties) through the program's services, and what it refuses
 * is refused.
 */
class CustomisationScreensTest {

	/**
	 * Set once for the whole class, so every file a test writes under conf stays in this copy for
	 * all later tests.
	 */
	private static Path home;

	@BeforeAll
	static void home() throws Exception {
		// The copy is made first, so the service registered and the configuration loaded next both
		// work on it.
		home = WebTestHome.setUp(CustomisationScreensTest.class);
		WebLoggerRegistry.register(XMLServiceFactory.newAuthService());
		// the configuration as the start loads it: the device catalogue imported from xmod_update
		WebLoggerConfigurer.configureWebLogger();
	}

	/**
	 * Returns the raw XML text, so a search for a value must use its escaped form, such as &gt;
	 * for >.
	 */
	private static String conf(String file) throws Exception {
		return new String(Files.readAllBytes(home.resolve("conf").resolve(file)), StandardCharsets.UTF_8);
	}

	@Test
	void customAlarmSavedFromTheGridLandsInXvar() throws Exception {
		// The controller is built outside ZK and Spring, so each field its handler reads must be
		// set below by name.
		CustomAlarmsController ctl = new CustomAlarmsController();
		RecordingWebLoggerController wl = new RecordingWebLoggerController();
		RecordingButtonBar bar = new RecordingButtonBar();
		// set walks the class and its superclasses for a declared field of this name, so a renamed
		// field fails here with NoSuchFieldException.
		ComposerTestSupport.set(ctl, "modelAdapter", new ModelAdapter());
		ComposerTestSupport.set(ctl, "wlCtl", wl);
		ComposerTestSupport.set(ctl, "buttonBar", bar);
		// The id given to the constructor is the alarm id checked in the saved file below.
		CustomAlarmModel alarm = new CustomAlarmModel(7);
		alarm.setName("Hot");
		alarm.setAlarmDesc("Too hot");
		alarm.setCondition("$G_1_1 > 5");
		alarm.setEnabled(true);
		alarm.setDelayOn(2);
		alarm.getAlarmedGlobalIds().add("G_1_1");
		// Adding to the composer's own grid model stands in for the row a user adds on the page.
		ListModelList grid = ComposerTestSupport.get(ctl, "customAlarmsModel");
		grid.add(alarm);

		// The null event reaches the handler as it stands; the stub execution answers every call
		// with false, zero or null.
		ComposerTestSupport.inExecution(() -> ctl.onRestartWL(null));

		assertEquals(1, wl.shutdowns);
		assertEquals(1, wl.starts);
		// RecordingButtonBar starts dirty, so false here shows the save cleared the flag.
		assertFalse(bar.dirty);
		// A fresh xvar service parses the file again, so this sees what was persisted, not what
		// the controller holds in memory.
		List<? extends Alarm> saved = XMLServiceFactory.newXvarService(WebLoggerRegistry.get(XcfgService.class)).getCustomAlarms();
		assertEquals(1, saved.size());
		assertEquals(7, saved.get(0).getAlarmId());
		assertTrue(conf("weblogger.xvar").contains("Hot"));
		// The condition "$G_1_1 > 5" is stored XML-escaped, so the file holds "$G_1_1 &gt; 5".
		assertTrue(conf("weblogger.xvar").contains("$G_1_1 &gt; 5"));
	}

	@Test
	void customAlarmWithoutAlarmedVariablesLoadsBackIntoTheGrid() throws Exception {
		ModelAdapter adapter = new ModelAdapter();
		CustomAlarmModel alarm = new CustomAlarmModel(8);
		alarm.setCondition("$G_1_1 > 5");
		// createSingleModel is private and is reached by reflection; it turns a stored alarm back
		// into a grid row.
		java.lang.reflect.Method load = ModelAdapter.class.getDeclaredMethod("createSingleModel", CustomAlarm.class);
		load.setAccessible(true);

		// Round trip: the model becomes an xvar alarm through createXvarAlarm and is then read
		// back into a model.
		CustomAlarmModel loaded = (CustomAlarmModel) load.invoke(adapter, adapter.createXvarAlarm(alarm));

		assertEquals("$G_1_1 > 5", loaded.getCondition());
		// An alarm saved with no alarmed variables comes back with an empty list, not null, or
		// isEmpty would throw.
		assertTrue(loaded.getAlarmedGlobalIds().isEmpty());
	}

	@Test
	void eventSavedFromTheGridLandsInXvarWithItsActions() throws Exception {
		EventsController ctl = new EventsController();
		RecordingWebLoggerController wl = new RecordingWebLoggerController();
		RecordingButtonBar bar = new RecordingButtonBar();
		ComposerTestSupport.set(ctl, "eventModelAdapter", new EventModelAdapter());
		ComposerTestSupport.set(ctl, "wlCtl", wl);
		ComposerTestSupport.set(ctl, "buttonBar", bar);
		EventModel ev = new EventModel();
		ev.setEventId(3);
		ev.setEnabled(true);
		ev.setName("Ev1");
		ev.setCondition("$G_1_2");
		ev.setSnapshotGlobalIds(new HashSet<>(Arrays.asList("G_1_1")));
		// The command text of the ON actions is expected back unchanged as the event's ON write
		// actions.
		ev.setActionsOnEventTriggerON("java -jar /opt/s.jar=G_1_1");
		ListModelList grid = ComposerTestSupport.get(ctl, "eventsModel");
		grid.add(ev);

		// Unlike the alarm screen, this save takes no event, so the handler is passed as a method
		// reference.
		ComposerTestSupport.inExecution(ctl::onSave);

		// Only the start is counted; the shutdown count is not checked for this screen.
		assertEquals(1, wl.starts);
		assertFalse(bar.dirty);
		List<Event> saved = XMLServiceFactory.newXvarService(WebLoggerRegistry.get(XcfgService.class)).getAllEvents(false);
		assertEquals(1, saved.size());
		assertEquals("Ev1", saved.get(0).getName());
		// A snapshot set of one id is stored as the plain string "G_1_1", with no separator.
		assertEquals("G_1_1", saved.get(0).getSnapshotGlobalIds());
		assertEquals("java -jar /opt/s.jar=G_1_1", saved.get(0).getEventONWriteActions());
	}

	@Test
	void virtualMeasureAddedThroughTheDataContextLandsInXvvar() throws Exception {
		ConfigXvvarController ctl = new ConfigXvvarController();
		RecordingWebLoggerController wl = new RecordingWebLoggerController();
		ComposerTestSupport.set(ctl, "wlCtl", wl);
		// The grid is given a bare component so the handler can refresh the user grid after the
		// restart.
		ComposerTestSupport.set(ctl, "userGrid", new org.zkoss.zul.Grid());
		DataContext dataContext = ComposerTestSupport.get(ctl, "dataContext");
		// the id counter of new virtual variables is kept in the web client properties
		org.springframework.context.support.GenericApplicationContext spring = new org.springframework.context.support.GenericApplicationContext();
		// An in-memory PropertiesConfiguration with no file behind it holds the id counter, so
		// nothing is written to disk for it.
		spring.getBeanFactory().registerSingleton("wlWebclientUserProperties", new PropertiesConfiguration());
		spring.refresh();
		// The AppContext is handed this Spring context so the code looking up
		// wlWebclientUserProperties finds the bean above.
		new com.dranomex.weblogger.web.client.AppContext().setApplicationContext(spring);
		VariableRow row = new VariableRow();
		row.setCondition("$G_1_1 * 2");
		XvvarService modifiable = XMLServiceFactory.newXvvarService();
		// add returns the global id it assigned to the new measure; that id is used below to read
		// the measure back.
		String globalId = dataContext.add(modifiable, new HashSet<>(Arrays.asList("$G_1_1")), "Double temp", row);
		// RestartWLData is a nested class of the controller; it is built by reflection around the
		// modifiable service and rides as the event's data.
		Class<?> data = Class.forName(ConfigXvvarController.class.getName() + "$RestartWLData");
		java.lang.reflect.Constructor<?> c = data.getDeclaredConstructor(XvvarService.class);
		c.setAccessible(true);

		org.zkoss.zk.ui.event.Event restart = new org.zkoss.zk.ui.event.Event("onRestartWL", null, c.newInstance(modifiable));
		ComposerTestSupport.inExecution(() -> ctl.onRestartWL(restart));

		assertEquals(1, wl.starts);
		// A fresh xvvar service reads the file again, so the label, condition and enabled flag are
		// checked as stored.
		Xvvar saved = XMLServiceFactory.newXvvarService().getVirtualVar(globalId);
		assertEquals("Double temp", saved.getLabel().getValue());
		assertEquals("$G_1_1 * 2", saved.getCondition());
		assertTrue(saved.isEnabled());
		// the grid now lists the new measure
		ListModelList grid = ComposerTestSupport.get(ctl, "userModel");
		// The first row of the grid model carries the id the data context assigned.
		assertEquals(globalId, ((VariableRow) grid.get(0)).getXvvarGlobalId());
	}

	@Test
	void notificationSettingsAreSavedInXntfAndXcfg() throws Exception {
		ConfigNotificationsController ctl = new ConfigNotificationsController();
		ComposerTestSupport.set(ctl, "wlCtl", new RecordingWebLoggerController());
		ComposerTestSupport.set(ctl, "buttonBar", new RecordingButtonBar());
		// Every component the save reads gets a plain ZK component; a field left unset would be
		// null inside the handler.
		for (String t : new String[] { "serverName", "username", "password", "from", "smsc", "toSMS", "alarmToEMail", "alarmCcEMail",
				"generalToEMail", "generalCcEMail" }) {
			ComposerTestSupport.set(ctl, t, new Textbox());
		}
		for (String t : new String[] { "serverPort", "pin" }) {
			ComposerTestSupport.set(ctl, t, new Intbox());
		}
		for (String t : new String[] { "cbxEnableGeneralNotify", "cbxEnableAlarmNotify", "cbxEnableAlarmNotifySMS", "cbxEnableSSL" }) {
			ComposerTestSupport.set(ctl, t, new Checkbox());
		}
		for (String t : new String[] { "testAlarmMailButton", "testGeneralMailButton", "testSMSButton" }) {
			ComposerTestSupport.set(ctl, t, new Button());
		}
		for (String t : new String[] { "signalLevel", "modemStatus", "dirtySMSConfigWarning" }) {
			ComposerTestSupport.set(ctl, t, new Label());
		}
		// The port list holds only the "-" entry, selected, which is saved as no modem port.
		Listbox ports = new Listbox();
		Listitem none = new Listitem("-");
		ports.appendChild(none);
		ports.setSelectedItem(none);
		ComposerTestSupport.set(ctl, "modemPortSelect", ports);
		((Textbox) ComposerTestSupport.get(ctl, "serverName")).setValue("smtp.example.com");
		((Intbox) ComposerTestSupport.get(ctl, "serverPort")).setValue(587);
		((Textbox) ComposerTestSupport.get(ctl, "from")).setValue("logger@example.com");
		((Checkbox) ComposerTestSupport.get(ctl, "cbxEnableAlarmNotify")).setChecked(true);
		((Textbox) ComposerTestSupport.get(ctl, "alarmToEMail")).setValue("a@example.com, b@example.com\nc@example.com");
		((Textbox) ComposerTestSupport.get(ctl, "smsc")).setValue("+393359609600");
		((Textbox) ComposerTestSupport.get(ctl, "toSMS")).setValue("+39333111222");

		// Runs the save with the filled-in boxes; the remaining boxes keep their empty defaults.
		ComposerTestSupport.inExecution(() -> ctl.onRestartWL(null));

		Notifications ntf = XMLServiceFactory.newXntfService().getNotifications();
		assertEquals("smtp.example.com", ntf.getMailserver().getServerName());
		assertEquals(587, ntf.getMailserver().getPort());
		assertTrue(ntf.getGroups().getAlarmGroup().getMail().isEnabled());
		// The commas, spaces and newline between addresses are all turned into semicolon
		// separators in the stored recipient list.
		assertEquals("a@example.com;b@example.com;c@example.com", ntf.getGroups().getAlarmGroup().getMail().getTo());
		// general mail without recipients and SMS without its box checked stay disabled
		assertFalse(ntf.getGroups().getGeneralGroup().getMail().isEnabled());
		assertFalse(ntf.getGroups().getAlarmGroup().getSms().isEnabled());
		// The SMS recipient is stored even though SMS notification stays disabled.
		assertEquals("+39333111222", ntf.getGroups().getAlarmGroup().getSms().getTo());
		Modem modem = XMLServiceFactory.newXcfgService().getModem();
		assertEquals("+393359609600", modem.getSmsc());
		// Selecting "-" saves the modem with no port id.
		assertEquals(null, modem.getPortId());
	}

	@Test
	void notificationSaveThatFailsAfterTheShutdownStartsTheLoggerAgain() throws Exception {
		ConfigNotificationsController ctl = new ConfigNotificationsController();
		RecordingWebLoggerController wl = new RecordingWebLoggerController();
		ComposerTestSupport.set(ctl, "wlCtl", wl);
		for (String t : new String[] { "serverName", "smsc", "toSMS", "alarmToEMail", "alarmCcEMail", "generalToEMail", "generalCcEMail" }) {
			ComposerTestSupport.set(ctl, t, new Textbox());
		}
		for (String t : new String[] { "cbxEnableGeneralNotify", "cbxEnableAlarmNotify", "cbxEnableAlarmNotifySMS" }) {
			ComposerTestSupport.set(ctl, t, new Checkbox());
		}
		ComposerTestSupport.set(ctl, "pin", new Intbox());
		Listbox ports = new Listbox();
		ports.appendChild(new Listitem("-"));
		ports.setSelectedIndex(0);
		ComposerTestSupport.set(ctl, "modemPortSelect", ports);
		// the xntf file cannot be written
		XntfService stored = WebLoggerRegistry.get(XntfService.class);
		WebLoggerRegistry.register(XntfService.class.getName(), new XntfService(null) {
			@Override
			public Notifications getNotifications() {
				return XMLServiceFactory.newXntfService().getNotifications();
			}

			@Override
			public void persist() {
				throw new InvalidXmlConfigException("disk full");
			}
		});
		try {
			// the error box of the failed save needs a page, which this execution has not
			assertThrows(NullPointerException.class, () -> ComposerTestSupport.inExecution(() -> ctl.onRestartWL(null)));
		} finally {
			// The real service is put back whatever happens, so later tests persist to the file
			// again.
			WebLoggerRegistry.register(XntfService.class.getName(), stored);
		}

		// The save failed after the shutdown, yet one start follows it, so the logger is running
		// again.
		assertEquals(1, wl.shutdowns);
		assertEquals(1, wl.starts);
	}

	@Test
	void interlockSelectorReturnsTheCheckedAlarms() throws Exception {
		InterlockSelectorController ctl = new InterlockSelectorController();
		ListModelList alarms = ComposerTestSupport.get(ctl, "alarmsModel");
		InterlockModel hot = new InterlockModel(1, "Hot");
		InterlockModel cold = new InterlockModel(2, "Cold");
		// Only the second entry is checked, so the returned set must hold its id 2 and nothing
		// else.
		cold.setChecked(true);
		alarms.addAll(Arrays.asList(hot, cold));
		Map<String, Object> returned = new HashMap<>();
		ComposerTestSupport.set(ctl, "popupCloseNotifier", new PopupCloseNotifierAdapter() {
			@Override
			public void onOkPressed(Map<String, Object> params) {
				returned.putAll(params);
			}
		});
		ComposerTestSupport.set(ctl, "self", new Window());

		ctl.onSave();

		// The ids come back as Integer values in a set under the selector's key.
		assertEquals(new HashSet<>(Arrays.asList(2)), returned.get(InterlockSelectorController.SELECTED_INTERLOCK_IDS));
	}

	@Test
	void passwordPopupLetsOnlyTheRightPasswordThrough() throws Exception {
		PasswordPopupController ctl = new PasswordPopupController();
		// The box starts with a wrong password; rightPassword is what the handler compares
		// against.
		Textbox pasz = new Textbox("wrong");
		Label authLabel = new Label();
		authLabel.setVisible(false);
		int[] oks = new int[1];
		ComposerTestSupport.set(ctl, "pasz", pasz);
		ComposerTestSupport.set(ctl, "authLabel", authLabel);
		ComposerTestSupport.set(ctl, "rightPassword", "secret");
		ComposerTestSupport.set(ctl, "popupCloseNotifier", new PopupCloseNotifierAdapter() {
			@Override
			public void onOkPressed() {
				oks[0]++;
			}
		});
		ComposerTestSupport.set(ctl, "self", new Window());

		ctl.onOk();
		// A wrong password shows the error label and never reaches the OK callback.
		assertTrue(authLabel.isVisible());
		assertEquals(0, oks[0]);

		pasz.setValue("secret");
		ctl.onOk();
		// The right password reaches the OK callback exactly once.
		assertEquals(1, oks[0]);
	}

	@Test
	void solarHomeAxisMaximumMustBePositive() throws Exception {
		SolarHPController ctl = new SolarHPController();
		PropertiesConfiguration props = new PropertiesConfiguration();
		ComposerTestSupport.set(ctl, "wlClientPropConfig", props);
		Radio autoIrr = new Radio();
		Radio valueIrr = new Radio();
		// The irradiance axis is in value mode with a maximum of 0, while the power axis stays
		// automatic.
		valueIrr.setChecked(true);
		Radio autoPower = new Radio();
		autoPower.setChecked(true);
		Intbox irrMax = new Intbox(0);
		ComposerTestSupport.set(ctl, "radioAutoIrr", autoIrr);
		ComposerTestSupport.set(ctl, "radioValueIrr", valueIrr);
		ComposerTestSupport.set(ctl, "radioAutoPower", autoPower);
		ComposerTestSupport.set(ctl, "radioValuePower", new Radio());
		ComposerTestSupport.set(ctl, "intboxIrrMax", irrMax);
		ComposerTestSupport.set(ctl, "intboxPowerMax", new Intbox());
		ComposerTestSupport.set(ctl, "saveButton", new Button());
		// The power maximum is set beforehand, so its unchanged value shows the refused save wrote
		// nothing.
		props.setProperty("homePagePowerAxisMax", 500);

		// A maximum of 0 is refused with WrongValueException before any property is written.
		assertThrows(WrongValueException.class, ctl::onSaveButton);
		// nothing is written when one maximum is refused
		assertFalse(props.containsKey("homePageIrrAxisMax"));
		assertEquals(500, props.getInt("homePagePowerAxisMax"));
	}

	@Test
	void synopticPanelPopupSavesTheDisplayOnlyWithTitleAndVariable() throws Exception {
		SynDisplayPopupController ctl = new SynDisplayPopupController();
		com.dranomex.weblogger.web.client.schema.iasynoptic.Panel panel = new com.dranomex.weblogger.web.client.schema.iasynoptic.Panel();
		panel.setRowNum(2);
		panel.setColNum(3);
		Display display = new Display();
		display.setType(DisplayType.LAMP);
		panel.setDisplay(display);
		PanelPropertiesModel model = ComposerTestSupport.get(ctl, "viewModel");
		// The model is filled from a panel of row 2 and column 3 with a lamp display and no title
		// or variable.
		model.populate(panel);
		int[] oks = new int[1];
		ComposerTestSupport.set(ctl, "popupCloseNotifier", new PopupCloseNotifierAdapter() {
			@Override
			public void onOkPressed() {
				oks[0]++;
			}
		});
		ComposerTestSupport.set(ctl, "sourcePanel", panel);
		Button chooseVar = new Button();
		Textbox title1 = new Textbox();
		// error marks name their component by uuid, given here outside any desktop
		chooseVar.getUuid();
		title1.getUuid();
		ComposerTestSupport.set(ctl, "chooseVarButton", chooseVar);
		ComposerTestSupport.set(ctl, "title1Textbox", title1);
		ComposerTestSupport.set(ctl, "self", new Window());

		ComposerTestSupport.inExecution(ctl::onSave);
		// With no title and no variable the save is refused: no OK callback and the panel keeps a
		// null title.
		assertEquals(0, oks[0]);
		assertEquals(null, panel.getTitle1());

		model.setTitle1("Running");
		model.setGlobalId("G_1_2");
		// Once both title and variable are set, the save copies them into the source panel.
		ComposerTestSupport.inExecution(ctl::onSave);
		assertEquals(1, oks[0]);
		assertEquals("Running", panel.getTitle1());
		assertEquals("G_1_2", panel.getDisplay().getGlobalId());
		// A lamp saved without images of its own gets the model's default true and false images.
		assertEquals(PanelPropertiesModel.DEFAULT_LAMP_TRUE_IMAGE, panel.getDisplay().getLampConfig().getTrueImage());
		assertEquals(PanelPropertiesModel.DEFAULT_LAMP_FALSE_IMAGE, panel.getDisplay().getLampConfig().getFalseImage());
	}

	@Test
	void eventPopupAcceptsAValidConditionWhileTheConditionBoxHasNoStyle() throws Exception {
		EditEventController ctl = new EditEventController();
		Textbox name = new Textbox("Ev1");
		Textbox expression = new Textbox("$G_1_2");
		Button save = new Button();
		Listbox snapshot = new Listbox();
		snapshot.appendChild(new Listitem("G_1_1"));
		ComposerTestSupport.set(ctl, "nameBox", name);
		ComposerTestSupport.set(ctl, "expression", expression);
		ComposerTestSupport.set(ctl, "saveButton", save);
		ComposerTestSupport.set(ctl, "snapshotGlobalIdListbox", snapshot);
		// validateEvent is private and returns whether the popup's fields pass, enabling or
		// disabling the save button.
		java.lang.reflect.Method validate = EditEventController.class.getDeclaredMethod("validateEvent");
		validate.setAccessible(true);

		// The expression box has no style set, and a valid condition still passes and leaves save
		// enabled.
		assertTrue((Boolean) validate.invoke(ctl));
		assertFalse(save.isDisabled());
	}

	@Test
	void solarHomeWithoutThePvVariablesHasNoAxisToConfigure() throws Exception {
		// example-home has no G_TV5 (power) nor G_TV30 (irradiance)
		SolarHPController ctl = new SolarHPController();
		// Neither id exists in this home, so both axes report themselves as not configured.
		assertFalse(ctl.isConfigured("G_TV5"));
		assertFalse(ctl.isConfigured("G_TV30"));
	}

	@Test
	void rangeSavedBeforeAnyReadingKeepsTheStoredOffsetAndScaleFactor() throws Exception {
		// a measure with offset and scale factor but no valid reading yet: those tabs stay hidden
		XvarElement xvar = new XvarElement();
		xvar.setOffset(new BigDecimal("2.5"));
		xvar.setScaleFactor(new BigDecimal("3"));
		Item item = new Item();
		item.setXvarElement(xvar);
		AdvancedConfigController ctl = new AdvancedConfigController();
		// The row wraps the item above, so the handler writes its results straight into that xvar
		// element.
		ComposerTestSupport.set(ctl, "rowData", new VariableEditorRowModel(item, null, "kWh", true, true, false));
		// New checkboxes start unticked, as the hidden offset and scale factor tabs would leave
		// them.
		ComposerTestSupport.set(ctl, "cbxEnableOffset", new Checkbox());
		ComposerTestSupport.set(ctl, "cbxEnableScaleFactor", new Checkbox());
		ComposerTestSupport.set(ctl, "minimumBox", new Decimalbox(new BigDecimal("0")));
		ComposerTestSupport.set(ctl, "maximumBox", new Decimalbox(new BigDecimal("100")));
		// An adapter that overrides nothing, so the popup's close callbacks do nothing.
		ComposerTestSupport.set(ctl, "popupCloseNotifier", new PopupCloseNotifierAdapter() {
		});
		ComposerTestSupport.set(ctl, "self", new Window());

		// validate clears the boxes' error marks, which needs an execution
		ComposerTestSupport.inExecution(ctl::onOk);

		// The maximum from the box is written, while offset 2.5 and scale factor 3 are kept
		// despite their unticked boxes.
		assertEquals(new BigDecimal("100"), xvar.getMaximum());
		assertEquals(new BigDecimal("2.5"), xvar.getOffset());
		assertEquals(new BigDecimal("3"), xvar.getScaleFactor());
	}

	@Test
	void dropboxPartProgramSyncTickedBeforeSaveIsSaved() throws Exception {
		// Reset to false first, so the assertion below depends on this save alone.
		DropboxPropertiesConfiguration.setPartProgramsSyncEnabled(false);
		DropboxController ctl = new DropboxController();
		Checkbox sync = new Checkbox();
		// the state read from Dropbox: authorized
		java.lang.reflect.Constructor<?> info = Class.forName(DropboxController.class.getPackage().getName() + ".DropboxInfo")
				.getDeclaredConstructor(DropboxService.State.class, String.class, boolean.class);
		info.setAccessible(true);
		// DropboxInfo is not public and is built by reflection with state OK, an owner name and
		// true.
		ComposerTestSupport.set(ctl, "dbxInfo", info.newInstance(DropboxService.State.OK, "owner", true));
		ComposerTestSupport.set(ctl, "partProgramSyncEnabledCheckbox", sync);
		ComposerTestSupport.set(ctl, "dbxEnableCheckbox", new Checkbox());
		ComposerTestSupport.set(ctl, "folderTextbox", new Textbox());
		ComposerTestSupport.set(ctl, "browseFolderButton", new Button());
		ComposerTestSupport.set(ctl, "testButton", new Button());
		ComposerTestSupport.set(ctl, "buttonBar", new RecordingButtonBar());
		// An empty backup folder is the value the save reads for the folder.
		ComposerTestSupport.set(ctl, "backupFolder", "");
		ComposerTestSupport.set(ctl, "self", new Window());

		sync.setChecked(true);
		// The checkbox's handler runs first, as the page fires it when the box is ticked, then the
		// save follows.
		ctl.onpartProgramSyncEnabledCheckbox(null);
		ComposerTestSupport.inExecution(ctl::onSave);

		assertTrue(DropboxPropertiesConfiguration.isPartProgramsSyncEnabled());
	}

	@Test
	void wall4IoTSaveWithAnEmptyFieldIsRefusedButADeactivationIsSaved() throws Exception {
		// The service is stored as active first, so the final "false" proves the deactivation was
		// written.
		PropertiesDAO.insertOrUpdateProperty(new WebloggerProperty(Props.WALLIX_ACTIVE.name(), "true", Props.WALLIX_ACTIVE.name()));
		Wall4IoTController ctl = new Wall4IoTController();
		RecordingButtonBar bar = new RecordingButtonBar();
		Checkbox active = new Checkbox();
		ComposerTestSupport.set(ctl, "activateServiceCheckbox", active);
		// The host box is left empty, which the save must refuse while the service is ticked
		// active.
		ComposerTestSupport.set(ctl, "hostnameTextbox", new Textbox());
		ComposerTestSupport.set(ctl, "portIntbox", new Intbox(443));
		ComposerTestSupport.set(ctl, "usernameTextbox", new Textbox("user"));
		ComposerTestSupport.set(ctl, "passwordTextbox", new Textbox("secret"));
		ComposerTestSupport.set(ctl, "buttonBar", bar);
		// The window acts as the composer's own component, the target of the restart the save
		// sends back.
		Window root = new Window();
		// the echoed restart names its target by uuid, given here outside any desktop
		root.getUuid();
		ComposerTestSupport.set(ctl, "self", root);

		// the host left empty: nothing can be stored, the edits stay to be corrected; the error box
		// needs a page, which this execution has not
		active.setChecked(true);
		assertThrows(NullPointerException.class, () -> ComposerTestSupport.inExecution(ctl::onSave));
		// The refused save leaves the bar dirty, so the edits stay pending.
		assertTrue(bar.dirty);

		// turning the service off needs no server
		active.setChecked(false);
		// With the service unticked the empty host no longer matters and the save goes through.
		ComposerTestSupport.inExecution(ctl::onSave);
		assertFalse(bar.dirty);
		// The stored flag is read back through PropertiesDAO as the string "false".
		assertEquals("false", PropertiesDAO.retrieveProperties(Props.WALLIX_ACTIVE.name()).get(Props.WALLIX_ACTIVE.name()));
	}
}

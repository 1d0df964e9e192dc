/*
 * Renders each row of a ZK device listbox. Listgroup rows become category headers from the xmod
 * service; other rows get a label, editors for description, alias, port, id, IP and TCP port, a
 * part-program button, a protocol-specific editor, a status icon, cycle times, manuals and a
 * delete button. Editors write straight into the Device configuration and call the abstract
 * setDirty, and protocol Param buttons open a modal ZUL dialog whose PopupCloseNotifier copies the
 * results back. Each component id is a prefix plus the device id, and update uses these ids to
 * find the editors and enable them by port type. The public update methods rebuild the status and
 * cycle-time cells in place.
 */
package com.dranomex.weblogger.web.client.controller.config.devices;

import com.dranomex.weblogger.HighPriorityPollingCycleTimeAppender;
import com.dranomex.weblogger.LowPriorityPollingCycleTimeAppender;
import com.dranomex.weblogger.StandardPriorityPollingCycleTimeAppender;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.protocol.file.protocolcontroller.PollerFileConfig;
import com.dranomex.weblogger.protocol.melsec.protocolcontroller.MelsecConnector;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Loopback;
import com.dranomex.weblogger.schema.xcfg.MicConfig;
import com.dranomex.weblogger.schema.xcfg.PlaceholderEntry;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xcfg.Simulation;
import com.dranomex.weblogger.schema.xmod.PartProgramManager;
import com.dranomex.weblogger.schema.xmod.Placeholder;
import com.dranomex.weblogger.schema.xmod.RequiredParam;
import com.dranomex.weblogger.util.SimulatorSourcesManager;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.XmodManualsUIUtil;
import com.dranomex.weblogger.web.client.controller.config.devices.data.DeviceData;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.ui.constraint.TCPPortConstraint;
import com.dranomex.weblogger.web.client.ui.util.DeviceUtils;
import com.dranomex.weblogger.web.client.ui.util.PortUtils;
import com.dranomex.weblogger.web.client.ui.util.UIUtils;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Hlayout;
import org.zkoss.zul.Image;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listcell;
import org.zkoss.zul.Listgroup;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.ListitemRenderer;
import org.zkoss.zul.Spinner;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.impl.InputElement;

/**
 * Renders the device configuration list. Listgroup rows become category headers, and other rows
 * get a full set of editors. Every editor writes straight into the Device object and then calls
 * setDirty; saving is left to the subclass.
 */
public abstract class DeviceListboxRenderer implements ListitemRenderer {

	/**
	 * Inline style that update puts on a row whose DeviceData status is NEW; a row with status
	 * EXISTANT has its style reset to the empty string instead.
	 */
	private static final String NEW_DEVICE_STYLE = "background:#4CFF00";
	/**
	 * Icon paths picked by createStatusImage: the online icon when isOnLine is true, the unlinked
	 * icon when the device is offline and disconnected, and the offline icon otherwise.
	 */
	private static final String IMAGE_STATUS_ON = "/images/online.png";
	private static final String IMAGE_STATUS_OFF = "/images/offline.png";
	private static final String IMAGE_STATUS_UNLINKED = "/images/link_break_16.png";
	/**
	 * Caption shared by every protocol-specific button built below; it is fixed text, while the
	 * part-program and delete buttons take their captions from Labels.
	 */
	private static final String PARAM_BUTTON = "Param";
	/**
	 * Encrypts secrets before they go into the device configuration and decrypts them before they
	 * are handed to a dialog. For each protocol the opening side and the saving side have to
	 * agree: a value decrypted when the dialog opens comes back as plain text and is encrypted
	 * again on OK.
	 */
	private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();
	/**
	 * Messages from this renderer are logged under the ConfigDevicesController logger name, not
	 * under this class.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ConfigDevicesController.class);
	/**
	 * Shared Gson instance used by the file and cr640 dialogs. It turns a PollerFileConfig into
	 * the JSON text kept in the filePollerConfigSerialized field and parses that text back.
	 */
	private Gson gson = new Gson();

	/**
	 * These methods must be implemented in subclasses
	 */
	public abstract void setDirty();

	/**
	 * Called from a row's delete button; removing the device is left to the subclass.
	 */
	public abstract void deleteDevice(DeviceData deviceData);

	/**
	 * ZK calls this once per row of the listbox model. Both branches cast data to DeviceData
	 * without a check, so a model entry of any other type fails with ClassCastException.
	 */
	@Override
	public void render(Listitem item, Object data) throws Exception {
		if (item instanceof Listgroup) {
			renderGroup((Listgroup) item, data);
		} else {
			renderItem(item, data);
		}

	}

	/**
	 * Builds a category header from the device carried by the group's data: the device gives an
	 * xmod key, and the xmod service maps that key to the category name shown as the label.
	 */
	private void renderGroup(Listgroup group, Object data) {
		Device device = ((DeviceData) data).getDevice();
		// A hidden device also hides its group header.
		if (device.isHidden()) {
			group.setVisible(false);
		}
		final XmodKey xmodKey = XcfgService.getDeviceXmodKey(device);
		String category = WebLoggerRegistry.get(XmodService.class).getDeviceCategory(xmodKey);
		// A missing category gives an empty header.
		group.setLabel(StringUtils.stripToEmpty(category));
	}

	/**
	 * Builds one device row. It stores the DeviceData on the item, appends the cells in a fixed
	 * order and finally runs update, so that each editor's enabled state matches the port the
	 * device is attached to. Column positions depend on every cell being present, which is why
	 * protocols without an editor still receive an empty label.
	 */
	private void renderItem(final Listitem item, Object data) {
		final DeviceData deviceData = (DeviceData) data;
		final Device device = ((DeviceData) data).getDevice();
		// The online state is read once here and passed to the cycle-time label; updateCycleTime
		// reads it again later, when that cell is refreshed.
		final Boolean isOnLine = deviceData.isOnLine();
		if (deviceData.getDevice().isHidden()) {
			item.setVisible(false);
		}
		// The row id is "_li" plus the device id, and update uses it to find the row again when it
		// sets the NEW or EXISTANT style. ZK refuses two components with the same id in one ID
		// space, so two devices with the same id cannot be shown together.
		item.setId(getListitemId(deviceData.getDevice().getDeviceId()));
		// The value must be set before createPort(item), which reads the DeviceData back from the
		// item.
		item.setValue(deviceData);

		// The device label gets its own id, so it can be found again with "_devlbl" plus the
		// device id.
		item.appendChild(UIUtils.wrapInListcell(createDeviceLabel(deviceData)));
		item.appendChild(UIUtils.wrapInListcell(createDescription(deviceData)));
		item.appendChild(UIUtils.wrapInListcell(createAlias(deviceData)));
		// The port selector is built from the item rather than from deviceData, because its
		// onSelect listener needs the item itself to call update(item).
		item.appendChild(UIUtils.wrapInListcell(createPort(item)));
		// Every branch appends exactly one cell, with an empty label as filler, so the cells after
		// it keep their positions.
		if (device.getProtocol().equalsIgnoreCase("daqnavi") || device.getProtocol().equalsIgnoreCase("nidaqmx")) {
			// daqnavi and nidaqmx devices get no device-id spinner. Their cell holds an empty
			// label, so update finds no "_id" editor and skips that rule.
			item.appendChild(UIUtils.wrapInListcell(new Label("")));
		} else {
			item.appendChild(UIUtils.wrapInListcell(createId(deviceData)));
		}
		// These protocols get no IP editor.
		if (device.getProtocol().equalsIgnoreCase("opc") || device.getProtocol().equalsIgnoreCase("isac")
				|| device.getProtocol().equalsIgnoreCase("euromap63") || device.getProtocol().equalsIgnoreCase("daqnavi")
				|| device.getProtocol().equalsIgnoreCase("acousticinsight") || device.getProtocol().equalsIgnoreCase("nemesis")
				|| device.getProtocol().equalsIgnoreCase("printos") || device.getProtocol().equalsIgnoreCase("db")
				|| device.getProtocol().equalsIgnoreCase("newdb") || device.getProtocol().equalsIgnoreCase("lasit")
				|| device.getProtocol().equalsIgnoreCase("lorawan") || device.getProtocol().equalsIgnoreCase("file")
				|| device.getProtocol().equalsIgnoreCase("mtconnect") || device.getProtocol().equalsIgnoreCase("solum")
				|| device.getProtocol().equalsIgnoreCase("cr640") || device.getProtocol().equalsIgnoreCase("remsoft")
				|| device.getProtocol().equalsIgnoreCase("nidaqmx") || device.getProtocol().equalsIgnoreCase("rest")) {
			item.appendChild(UIUtils.wrapInListcell(new Label("")));
		} else {
			// The IP editor is created enabled; update, called at the end of this method, decides
			// whether it stays editable.
			item.appendChild(UIUtils.wrapInListcell(createIP(deviceData)));
		}
		// These protocols get no TCP port editor.
		if (device.getProtocol().equalsIgnoreCase("opc") || device.getProtocol().equalsIgnoreCase("isac")
				|| device.getProtocol().equalsIgnoreCase("ethernetip") || device.getProtocol().equalsIgnoreCase("euromap63")
				|| device.getProtocol().equalsIgnoreCase("daqnavi") || device.getProtocol().equalsIgnoreCase("opcda")
				|| device.getProtocol().equalsIgnoreCase("acousticinsight") || device.getProtocol().equalsIgnoreCase("irc5") 
				|| device.getProtocol().equalsIgnoreCase("rcitrubend")|| device.getProtocol().equalsIgnoreCase("rcitrulaser")
				|| device.getProtocol().equalsIgnoreCase("printos") || device.getProtocol().equalsIgnoreCase("db")
				|| device.getProtocol().equalsIgnoreCase("newdb") || device.getProtocol().equalsIgnoreCase("lasit")
				|| device.getProtocol().equalsIgnoreCase("lorawan") || device.getProtocol().equalsIgnoreCase("mtconnect")
				|| device.getProtocol().equalsIgnoreCase("file") || device.getProtocol().equalsIgnoreCase("solum")
				|| device.getProtocol().equalsIgnoreCase("cr640") || device.getProtocol().equalsIgnoreCase("remsoft")
				|| device.getProtocol().equalsIgnoreCase("nidaqmx") || device.getProtocol().equalsIgnoreCase("rest")) {
			// This list differs from the IP list. ethernetip, opcda, irc5, rcitrubend and
			// rcitrulaser keep an IP editor but get no TCP port editor, and nemesis is the
			// reverse, with a TCP port box but no IP box.
			item.appendChild(UIUtils.wrapInListcell(new Label("")));
		} else {
			// Building this editor can also write a default port into the configuration when none
			// is stored; see createTCPPort.
			item.appendChild(UIUtils.wrapInListcell(createTCPPort(deviceData)));
		}
		// The part-program button appears only when the device's xmod part-program manager lists
		// at least one parameter that still needs a value or is customizable.
		if (hasRequiredPartProgramsParamToConfig(device)) {
			item.appendChild(UIUtils.wrapInListcell(createPartProgramButton(device)));
		} else {
			item.appendChild(UIUtils.wrapInListcell(new Label("")));
		}
		// The protocol cell holds a Param button, a small layout of boxes or an empty label,
		// chosen by createProtocolSpecific from the device protocol.
		item.appendChild(UIUtils.wrapInListcell(createProtocolSpecific(deviceData)));
		// The status cell carries an id, so updateStatusImage can later empty it and insert a
		// fresh icon without rebuilding the row.
		item.appendChild(UIUtils.wrapInListcell(createStatusImage(deviceData), getStatusCellId(deviceData.getDevice().getDeviceId())));
		// Like the status cell, the cycle-time cell has an id, so updateCycleTime can replace its
		// label in place.
		item.appendChild(UIUtils.wrapInListcell(createDeviceCycleTimeLabel(device, isOnLine), getCycleTimeCellId(deviceData.getDevice().getDeviceId())));

		/*******************************
		 * MANUALS CELL *
		 ********************************/
		item.appendChild(XmodManualsUIUtil.createManualsButtons(deviceData.getDevice()));
		// The delete cell is the last one; undeletable devices get an empty label here.
		item.appendChild(UIUtils.wrapInListcell(createDeleteButton(deviceData)));

		// This runs after every cell is appended because update finds the editors by their ids
		// through the listbox. An editor that is not attached yet would simply be skipped.
		update(item);
	}

	/**
	 * Decides whether a device needs the part-program button; a missing manager or a missing
	 * parameter list gives false. For example, a single parameter with value "5" that is not
	 * customizable gives false. Adding a second parameter with a null value gives true, and the
	 * loop stops at that parameter.
	 */
	private boolean hasRequiredPartProgramsParamToConfig(final Device device) {
		final XmodKey xmodKey = XcfgService.getDeviceXmodKey(device);
		final XmodService xmod = WebLoggerRegistry.get(XmodService.class);
		final PartProgramManager ppManager = xmod.getPartProgramsManager(xmodKey);
		if (ppManager != null && ppManager.getRequiredParam() != null) {
			for (RequiredParam param : ppManager.getRequiredParam()) {
				// A parameter needs configuring when it has no value or is marked customizable,
				// and the first such parameter is enough.
				if (param.getValue() == null || param.isCustomizable()) {
					return true;
				}
			}
		}
		// Reached when no parameter needed configuring, which includes an empty parameter list.
		return false;
	}

	/**
	 * Builds the delete button for one row; its id is "_delbtt" plus the device id.
	 */
	private Component createDeleteButton(final DeviceData deviceData) {
		// Undeletable devices get an empty label instead of a delete button.
		if (deviceData.getDevice().isUndeletable()) {
			return new Label();
		}
		Button btt = new Button();
		btt.setId(getDeleteButtonId(deviceData.getDevice().getDeviceId()));
		btt.setLabel(Labels.getLabel("delete"));
		btt.setImage("/images/trash_16.png");
		// The click hands the DeviceData captured at render time to the subclass. Nothing is
		// removed from the listbox here and setDirty is not called; both are left to deleteDevice.
		btt.addEventListener("onClick", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				deleteDevice(deviceData);
			}
		});
		return btt;
	}

	/**
	 * Builds the "high / medium / low" cycle-time text for one device. It is used while rendering
	 * and by updateCycleTime, which passes the online state it has just read.
	 */
	private Label createDeviceCycleTimeLabel(Device device, Boolean online) {
		// A null or false online state, or a null device, gives an empty label.
		if (online != null && online && device != null) {
			// Each of the three appenders is reached through its singleton accessor and queried by
			// device id. A null result means no cycle time is known for that priority and is shown
			// as "n.a.".
			Long millisMedium = StandardPriorityPollingCycleTimeAppender.getIstance().getLastCycleTime(device.getDeviceId());
			Long millisLow = LowPriorityPollingCycleTimeAppender.getIstance().getLastCycleTime(device.getDeviceId());
			Long millisHigh = HighPriorityPollingCycleTimeAppender.getIstance().getLastCycleTime(device.getDeviceId());
			StringBuilder builder = new StringBuilder();
			// The order is high / medium / low in milliseconds; for example, "12 / n.a. / 250"
			// means the standard-priority appender has no value yet.
			builder.append(millisHigh != null ? millisHigh : "n.a.");
			builder.append(" / ");
			builder.append(millisMedium != null ? millisMedium : "n.a.");
			builder.append(" / ");
			builder.append(millisLow != null ? millisLow : "n.a.");
			Label label = new Label(builder.toString());
			// The tooltip comes from Labels, so it follows the user's locale rather than being
			// fixed here.
			label.setTooltiptext(Labels.getLabel("config.devices.list.cycleTime.tooltiptext"));
			return label;
		}
		return new Label("");
	}

	/**
	 * The label text comes from DeviceUtils. The label has no listener, so it changes only when
	 * the row is rendered again.
	 */
	private Label createDeviceLabel(DeviceData deviceData) {
		Label label = new Label(DeviceUtils.getDeviceLabel(deviceData.getDevice()));
		label.setId(getDeviceLabelId(deviceData.getDevice().getDeviceId()));
		return label;
	}

	/**
	 * Builds the description editor. ZK fires onChange when the user leaves the textbox after
	 * changing its text, so the Device is updated once per edit rather than on every keystroke.
	 */
	private Textbox createDescription(DeviceData deviceData) {
		final Device device = deviceData.getDevice();
		final Textbox editor = new Textbox();
		editor.setId(getDescriptionId(device.getDeviceId()));
		editor.setHflex("true");
		editor.setText(device.getDescription());
		// The listener writes into the Device held by the DeviceData, so anything holding the same
		// Device sees the change before the subclass saves it.
		editor.addEventListener("onChange", new EventListener() {

			public void onEvent(Event event) throws Exception {
				device.setDescription(editor.getText());
				setDirty();
			}
		});
		// The description is read-only when the name is locked; the alias has no such lock.
		if (device.isLockedName()) {
			editor.setDisabled(true);
		}
		return editor;
	}

	/**
	 * Builds the alias editor. It works like the description editor, but nothing in this class
	 * disables it.
	 */
	private Textbox createAlias(DeviceData deviceData) {
		final Device device = deviceData.getDevice();
		final Textbox editor = new Textbox();
		editor.setId(getAliasId(device.getDeviceId()));
		editor.setHflex("true");
		editor.setText(device.getAlias());
		editor.addEventListener("onChange", new EventListener() {

			public void onEvent(Event event) throws Exception {
				device.setAlias(editor.getText());
				setDirty();
			}
		});
		return editor;
	}

	/**
	 * Builds the spinner for the device id stored in the device configuration. This value is
	 * separate from Device.getDeviceId(), which names the row's components, so editing it changes
	 * no component id.
	 */
	private Spinner createId(DeviceData deviceData) {
		final Device device = deviceData.getDevice();
		final Spinner editor = new Spinner();
		editor.setId(getIdId(device.getDeviceId()));
		// Device ids are limited to 0 to 255.
		editor.setConstraint("min 0 max 255");
		editor.setWidth("40px");
		editor.setValue(device.getConfig().getDeviceId());
		editor.addEventListener("onChange", new EventListener() {

			public void onEvent(Event event) throws Exception {
				// The spinner value is stored as it is; the constraint set above is what keeps a
				// typed value within 0 to 255.
				device.getConfig().setDeviceId(editor.getValue());
				setDirty();
			}
		});
		// The lock is applied here and again in update, which also disables the spinner while the
		// device has no port.
		if (device.isLockedId()) {
			editor.setDisabled(true);
		}
		return editor;
	}

	/*
	 * protocol-specific params
	 */
	private Component createProtocolSpecific(DeviceData deviceData) {
		// Picks the editor for the protocol cell. Protocols are compared ignoring case, so "S7"
		// and "s7" get the same editor, and the protocol must not be null because equalsIgnoreCase
		// is called on it. The first matching branch wins, and any protocol not listed gets an
		// empty label so that the cell still exists.
		Device device = deviceData.getDevice();
		if (device.getProtocol().equalsIgnoreCase("modbus")) {
			return createModbusButton(deviceData);
		} else if (device.getProtocol().equalsIgnoreCase("ethernetip")) {
			return createEthernetipSpecific(deviceData);
		} else if (device.getProtocol().equalsIgnoreCase("s7")) {
			return createS7Specific(deviceData);
		}else if (device.getProtocol().equalsIgnoreCase("fins")) {
			return createFinsSpecific(deviceData);
		}else if (device.getProtocol().equalsIgnoreCase("mqtt")) {
			return createMqttParamsButton(deviceData);
		}else if (device.getProtocol().equalsIgnoreCase("mtconnect")) {
			return createMtconnectButton(deviceData);
		}else if (device.getProtocol().equalsIgnoreCase("euromap63")) {
			return createEuromap63Button(deviceData);
		}else if (device.getProtocol().equalsIgnoreCase("rcitrubend")) {
			return createRCIButton(deviceData);
		}else if (device.getProtocol().equalsIgnoreCase("rcitrulaser")) {
			return createRCITruLaserButton(deviceData);
		}else if ( device.getProtocol().equalsIgnoreCase("opc") || device.getProtocol().equalsIgnoreCase("isac")) {
			return createOpcuaButton(deviceData);
		} else if (device.getProtocol().equalsIgnoreCase("opcda")) {
			return createOpcdaButton(deviceData);
		} else if (device.getProtocol().equalsIgnoreCase("snmp")) {
			return createSnmpButton(deviceData);
		} else if (device.getProtocol().equalsIgnoreCase("daqnavi")) {
			return createDaqnaviButton(deviceData);
		}else if (device.getProtocol().equalsIgnoreCase("acousticinsight")) {
			return createAcousticInsightButton(deviceData);
		}else if (device.getProtocol().equalsIgnoreCase("melsec")) {
			return createMelsecButton(deviceData);
		}else if (device.getProtocol().equalsIgnoreCase("mecmatica")) {
			return createMecmaticaButton(deviceData);
		}else if (device.getProtocol().equalsIgnoreCase("csv")) {
			return createCsvButton(deviceData);
		}else if (device.getProtocol().equalsIgnoreCase("nemesis")) {
			return createNemesisButton(deviceData);
		}else if (device.getProtocol().equalsIgnoreCase("gallus")) {
			return createGallusButton(deviceData);
		} else if (device.getProtocol().equalsIgnoreCase("printos")) {
			return createPrintosButton(deviceData);
		} else if (device.getProtocol().equalsIgnoreCase("db")) {
			return createDbButton(deviceData);
		} else if (device.getProtocol().equalsIgnoreCase("lorawan")) {
			return createLorawanButton(deviceData);
		} else if (device.getProtocol().equalsIgnoreCase("okuma")) {
			return createOkumaButton(deviceData);
		} else if (device.getProtocol().equalsIgnoreCase("file")) {
			return createFileButton(deviceData);
		} else if (device.getProtocol().equalsIgnoreCase("solum")) {
			return createSolumButton(deviceData);
		}else if (device.getProtocol().equalsIgnoreCase("lasit")) {
			return createLasitButton(deviceData);
		}else if (device.getProtocol().equalsIgnoreCase("cr640")) {
			return createCr640Button(deviceData);
		}else if (device.getProtocol().equalsIgnoreCase("remsoft")) {
			return createRemsoftButton(deviceData);
		}else if (device.getProtocol().equalsIgnoreCase("newdb")) {
			return createNewDbButton(deviceData);
		}else if (device.getProtocol().equalsIgnoreCase("ceia")) {
			return createCeiaButton(deviceData);
		}else if (device.getProtocol().equalsIgnoreCase("nidaqmx")) {
			return createNidaqmxButton(deviceData);
		}else if (device.getProtocol().equalsIgnoreCase("rest")) {
			return createRestButton(deviceData);
		} else if (device.getProtocol().equalsIgnoreCase("cli")) {
			return createCliButton(deviceData);
		}
		// An empty label keeps the cell count unchanged for protocols that have no specific
		// parameters.
		return new Label();
	}

	/**
	 * Builds the button that opens the part-program manager dialog. The dialog receives the Device
	 * object itself under "partProgramsDevice", not copies of its values, so any change it makes
	 * goes straight into the configuration.
	 */
	private Button createPartProgramButton(final Device device) {
		Button button = new Button(Labels.getLabel("config.devices.partprogram.title"));
		button.addEventListener("onClick", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				Map<String, Object> args = new HashMap<String, Object>();
				args.put("partProgramsDevice", device);
				// createComponents with a null parent creates the window as a new root component,
				// and doModal then shows it as a modal window.
				Window window = (Window) Executions.createComponents("/config/communication/configurePartProgramManager.zul", null, args);
				try {
					window.doModal();
					// Marks the configuration dirty as soon as the modal call returns, whatever
					// the dialog did.
					setDirty();

				} catch (Exception e) {
					// A failure to open the dialog is logged with its stack trace and reported
					// through a generic error message box; setDirty is skipped in that case.
					logger.error("Errore durante l'apertura della finestra modale per configPartProgramManager", e);
					MessageBoxUtil.showError("errMsg.genericError");
				}
			}

		});
		// The id is "_partProgramManagerButton" plus the device id.
		button.setId(getPartProgramManagerButtonId(device.getDeviceId()));
		return button;
	}

	/**
	 * Builds the S7 rack and slot editors. The boxes use the rack and slot ids that update looks
	 * up, so their enabled state also depends on whether a port is selected and on the S7 rack and
	 * slot locks.
	 */
	private Component createS7Specific(DeviceData deviceData) {
		final Device device = deviceData.getDevice();
		final Hlayout hlayout = new Hlayout();
		hlayout.appendChild(new Label(Labels.getLabel("config.devices.rack")));
		final Intbox i1 = new Intbox();
		i1.setTooltiptext(Labels.getLabel("config.devices.rack.tooltip"));
		i1.setId(getRackId(device.getDeviceId()));
		i1.setWidth("20px");
		// With at most two characters the rack box accepts 0 to 99; the ZK constraint adds that
		// the value may be neither negative nor empty.
		i1.setMaxlength(2);
		i1.setConstraint("no negative,no empty");
		Integer rack = device.getConfig().getS7Rack();
		if (rack != null) {
			i1.setText(String.valueOf(rack));
		}
		i1.addEventListener("onChange", new EventListener() {

			public void onEvent(Event event) throws Exception {
				// The typed number goes straight into the S7 rack field of the configuration
				// before the change is marked dirty.
				device.getConfig().setS7Rack(i1.getValue());
				setDirty();
			}
		});
		// The lock is checked here and again in update.
		if (device.isLockedS7Rack()) {
			i1.setDisabled(true);
		}
		hlayout.appendChild(i1);

		// The slot half mirrors the rack half and differs only in how an unset value is shown.
		hlayout.appendChild(new Label(Labels.getLabel("config.devices.slot")));
		final Intbox i2 = new Intbox();
		i2.setTooltiptext(Labels.getLabel("config.devices.slot.tooltip"));
		i2.setId(getSlotId(device.getDeviceId()));
		i2.setWidth("20px");
		i2.setMaxlength(2);
		i2.setConstraint("no negative,no empty");
		Integer slot = device.getConfig().getS7Slot();
		// An unset slot is shown as 0, while an unset rack is left empty and must then be filled
		// in to satisfy its "no empty" constraint.
		i2.setText(slot != null ? String.valueOf(slot) : "0");
		i2.addEventListener("onChange", new EventListener() {

			public void onEvent(Event event) throws Exception {
				device.getConfig().setS7Slot(i2.getValue());
				setDirty();
			}
		});
		if (device.isLockedS7Slot()) {
			i2.setDisabled(true);
		}
		hlayout.appendChild(i2);

		return hlayout;
	}

	/**
	 * Builds the FINS editors: a rack box and a TCP/UDP selector. The rack box reuses the S7 rack
	 * id, so update treats it like the S7 rack box.
	 */
	private Component createFinsSpecific(DeviceData deviceData) {
		final Device device = deviceData.getDevice();
		final Hlayout hlayout = new Hlayout();
		hlayout.appendChild(new Label(Labels.getLabel("config.devices.rack")));
		final Intbox i1 = new Intbox();
		i1.setTooltiptext(Labels.getLabel("config.devices.rack.tooltip"));
		i1.setId(getRackId(device.getDeviceId()));
		i1.setWidth("15px");
		// The FINS rack allows three characters, so values up to 999, where the S7 rack allows
		// two.
		i1.setMaxlength(3);
		i1.setConstraint("no negative,no empty");
		// FINS keeps its rack number in the S7 rack field.
		Integer rack = device.getConfig().getS7Rack();
		if (rack != null) {
			i1.setText(String.valueOf(rack));
		}
		i1.addEventListener("onChange", new EventListener() {

			public void onEvent(Event event) throws Exception {
				device.getConfig().setS7Rack(i1.getValue());
				setDirty();
			}
		});
		if (device.isLockedS7Rack()) {
			i1.setDisabled(true);
		}

		// A select-mold listbox renders as a drop-down; it has two entries, TCP at index 0 and UDP
		// at index 1.
		final Listbox transport = new Listbox();
		transport.setWidth("55px");
		transport.setMold("select");
		transport.appendChild(new Listitem("TCP"));
		transport.appendChild(new Listitem("UDP"));
		// Any stored transport other than "TCP" selects UDP; null or empty means TCP.
		String trsp=!StringUtils.isEmpty(device.getConfig().getTransport())? device.getConfig().getTransport(): "TCP";
		if (trsp.equals("TCP")) {
			transport.setSelectedIndex(0);
		}else {
			transport.setSelectedIndex(1);
		}
		transport.addEventListener("onSelect", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				// The label of the selected entry is what gets stored, so after a selection the
				// transport holds "TCP" or "UDP".
				device.getConfig().setTransport(transport.getSelectedItem().getLabel());
				setDirty();
				
			}
		});
		
		hlayout.appendChild(i1);
		hlayout.appendChild(transport);
		return hlayout;
	}
	
	/**
	 * Builds the ethernetip slot editor; ethernetip has no rack box.
	 */
	private Component createEthernetipSpecific(DeviceData deviceData) {
		final Device device = deviceData.getDevice();
		final Hlayout hlayout = new Hlayout();
		hlayout.appendChild(new Label(Labels.getLabel("config.devices.slot")));
		final Intbox i2 = new Intbox();
		i2.setTooltiptext(Labels.getLabel("config.devices.slot.tooltip"));
		// This uses the S7 slot field and id, so update enables and disables it the same way as
		// the S7 slot box.
		i2.setId(getSlotId(device.getDeviceId()));
		// Unlike the S7 slot, an unset slot is left empty here, so the "no empty" constraint
		// requires the user to fill it in.
		i2.setWidth("30px");
		i2.setMaxlength(2);
		i2.setConstraint("no negative,no empty");
		Integer slot = device.getConfig().getS7Slot();
		if (slot != null) {
			i2.setText(String.valueOf(slot));
		}
		i2.addEventListener("onChange", new EventListener() {

			public void onEvent(Event event) throws Exception {
				device.getConfig().setS7Slot(i2.getValue());
				setDirty();
			}
		});
		if (device.isLockedS7Slot()) {
			i2.setDisabled(true);
		}
		hlayout.appendChild(i2);
		return hlayout;
	}

	/**
	 * Builds a checkbox bound to the modbus encapsulation flag. update finds it by its
	 * "_encapsCbx" id and disables it unless the device is on an unlocked Ethernet port that is
	 * neither loopback nor simulation.
	 */
	private Component createEncapsulationCheck(final DeviceData deviceData) {
		final Device device = deviceData.getDevice();
		final Checkbox cbx = new Checkbox();
		cbx.setId(getEncapsId(device.getDeviceId()));
		cbx.setChecked(device.getConfig().isModbusEncapsulation());
		cbx.setTooltiptext(Labels.getLabel("config.devices.modbusEncapsulation.tooltip"));
		cbx.setLabel(Labels.getLabel("config.devices.modbusEncapsulation"));
		cbx.addEventListener("onCheck", new EventListener() {

			public void onEvent(Event event) throws Exception {
				// onCheck fires when the box is ticked or cleared, and the new state is written to
				// the configuration at once.
				device.getConfig().setModbusEncapsulation(cbx.isChecked());
				setDirty();
			}
		});

		if (device.isLockedRTUEncap()) {
			cbx.setDisabled(true);
		}

		return cbx;
	}

	/**
	 * Builds the IP address editor. Whether it can be edited is decided by update, from the port
	 * type and the IP lock, not here.
	 */
	private Textbox createIP(DeviceData deviceData) {
		final Device device = deviceData.getDevice();
		final Textbox editor = new Textbox();
		editor.setId(getIPId(device.getDeviceId()));
		editor.setWidth("92px");
		editor.setText(device.getConfig().getIpAddress());
		editor.addEventListener("onChange", new EventListener() {

			public void onEvent(Event event) throws Exception {
				// The text is stored as typed, because this editor has no constraint of its own.
				device.getConfig().setIpAddress(editor.getValue());
				setDirty();
			}
		});
		return editor;
	}

	/**
	 * Builds the MQTT Param button. The notifier is created once per rendered button and shared by
	 * every opening of the dialog, so it writes into the DeviceData captured here.
	 */
	private Button createMqttParamsButton(DeviceData deviceData) {
		Button button = new Button(PARAM_BUTTON);
		final DeviceData d = deviceData;

		// The dialog receives this notifier under "popupCloseNotifier". Of its callbacks, only the
		// map form of onOkPressed changes the device; the others are empty, so calling them leaves
		// the device as it was. Every Param button below uses the same pattern.
		PopupCloseNotifier popupCloseNotifier = new PopupCloseNotifier() {

			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				// Only the map form of onOkPressed acts on the result, and setDirty runs even when
				// nothing came back.
				if (returnParams != null && !returnParams.isEmpty()) {
					// The cast expects an Integer under "mqttQos"; when the entry is missing, null
					// is stored as the QoS.
					Integer qos = (Integer) returnParams.get("mqttQos");
					// salvo semplicemente nel device
					d.getDevice().getConfig().setMqttQos(qos);
					// Placeholders are replaced only when the dialog sends the
					// "sobstitutionParams" key back; otherwise the device's list is left as it is.
					if (returnParams.containsKey("sobstitutionParams")) {
						@SuppressWarnings("unchecked")
						List<PlaceholderEntry> params = (List<PlaceholderEntry>) returnParams.get("sobstitutionParams");
						// Copies the returned list before clearing it. The dialog was given the
						// device's own placeholder list, so if it hands back that same list,
						// clearing first would empty it and nothing would be added back.
						List<PlaceholderEntry> toAdd = new ArrayList<PlaceholderEntry>(params);
						d.getDevice().getConfig().getPlaceholderEntry().clear();
						d.getDevice().getConfig().getPlaceholderEntry().addAll(toAdd);
					}
				}
				setDirty();
			}

			@Override
			public void onOkPressed() {
			}

			@Override
			public void onDeletePressed() {
			}

			@Override
			public void onCancelPressed() {
			}

		};

		button.addEventListener("onClick", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				// The current QoS is sent as stored, which may be null.
				Map<String, Object> args = new HashMap<String, Object>();
				args.put("mqttQos", d.getDevice().getConfig().getMqttQos());
				XmodService service = WebLoggerRegistry.get(XmodService.class);
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(d.getDevice());
				// The chain stops at the first null. Placeholders are merged and sent only when
				// there is an xmod key, a device definition and a substitution block whose
				// placeholder list is not empty.
				boolean hasPlaceholdersOnXmod = deviceXmodKey != null
						&& service.getDevice(deviceXmodKey) != null
						&& service.getDevice(deviceXmodKey).getSobstitutionParameters() != null
						&& service.getDevice(deviceXmodKey).getSobstitutionParameters().getPlaceholder() != null
						&& !service.getDevice(deviceXmodKey).getSobstitutionParameters().getPlaceholder().isEmpty();
				if (hasPlaceholdersOnXmod) {
					// This is the device's live list, not a copy. Placeholders that the xmod
					// definition has and the device lacks are added to the configuration here,
					// before the dialog opens, and they stay even if the dialog is cancelled.
					List<PlaceholderEntry> actualPlaceholders = d.getDevice().getConfig().getPlaceholderEntry();
					for (Placeholder p : service.getDevice(deviceXmodKey).getSobstitutionParameters().getPlaceholder()) {
						boolean find = false;
						for (PlaceholderEntry entry : actualPlaceholders) {
							// Matching ignores case, so an existing entry "Temp" covers an xmod
							// placeholder "TEMP" and no duplicate is added.
							if (entry.getPlaceholder().equalsIgnoreCase(p.getPlaceholder())) {
								find = true;
								break;
							}
						}
						if (!find) {
							PlaceholderEntry newEntry = new PlaceholderEntry();
							newEntry.setPlaceholder(p.getPlaceholder());
							newEntry.setDescription(p.getDescription());
							actualPlaceholders.add(newEntry);
						}

					}
					// Without xmod placeholders, the dialog receives no "sobstitutionParams" entry
					// at all.
					if (actualPlaceholders != null) {
						args.put("sobstitutionParams", actualPlaceholders);
					}
				}
				args.put("popupCloseNotifier", popupCloseNotifier);
				// The dialog page reads its initial values and the notifier from the args map.
				// Each Param button below follows the same sequence: fill args, create the window,
				// call doModal.
				Window window = (Window) Executions.createComponents("/config/communication/mqttXmodParams.zul", null, args);
				try {
					window.doModal();

				} catch (Exception e) {
					logger.error("Errore durante l'apertura della finestra modale par. MQTT", e);
					MessageBoxUtil.showError("errMsg.genericError");
				}
			}

		});
		// The id is "_mqttButton" plus the device id.
		button.setId(getMqttButtonId(deviceData.getDevice().getDeviceId()));
		return button;
	}

	/**
	 * Builds the Solum Param button, which edits the device URL and the value kept in servername1.
	 */
	private Button createSolumButton(DeviceData deviceData) {
		Button button = new Button(PARAM_BUTTON);
		final DeviceData d = deviceData;

		PopupCloseNotifier popupCloseNotifier = new PopupCloseNotifier() {

			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				if (returnParams != null && !returnParams.isEmpty()) {
					// String.valueOf turns a missing entry into the text "null", and that text is
					// then stored.
					String url = String.valueOf(returnParams.get("genericUrl"));
					String stationCode = String.valueOf(returnParams.get("servername1"));
					
					//salvo i dati nel device
					d.getDevice().getConfig().setUrl(url);
					// servername1 holds the station code returned by the dialog.
					d.getDevice().getConfig().setServername1(stationCode);
				}
				setDirty();
			}

			@Override
			public void onOkPressed() {
			}

			@Override
			public void onDeletePressed() {
			}

			@Override
			public void onCancelPressed() {
			}

		};

		button.addEventListener("onClick", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				Map<String, Object> args = new HashMap<String, Object>();
				args.put("popupCloseNotifier", popupCloseNotifier);
				// Unlike most dialogs here, the URL and servername1 go to the dialog as stored, so
				// a null value reaches it as null.
				args.put("genericUrl", d.getDevice().getConfig().getUrl());
				args.put("servername1", d.getDevice().getConfig().getServername1());

				Window window = (Window) Executions.createComponents("/config/communication/configuresolumnurl.zul", null, args);
				try {
					window.doModal();

				} catch (Exception e) {
					logger.error("Errore durante l'apertura della finestra modale per Solumn", e);
					MessageBoxUtil.showError("errMsg.genericError");
				}
			}

		});

		button.setId(getSolumnButtonId(deviceData.getDevice().getDeviceId()));
		return button;
	}

	/**
	 * Builds the CLI Param button, which edits only the machine name.
	 */
	private Button createCliButton(DeviceData deviceData) {
		Button button = new Button(PARAM_BUTTON);
		final DeviceData d = deviceData;

		PopupCloseNotifier popupCloseNotifier = new PopupCloseNotifier() {

			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				if (returnParams != null && !returnParams.isEmpty()) {
					// When "machineName" is missing from the result, null replaces the stored
					// name.
					String machineName = (String) returnParams.get("machineName");
					
					//salvo i dati nel device
					d.getDevice().getConfig().setMachineName(machineName);
				}
				setDirty();
			}

			@Override
			public void onOkPressed() {
			}

			@Override
			public void onDeletePressed() {
			}

			@Override
			public void onCancelPressed() {
			}

		};

		button.addEventListener("onClick", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				Map<String, Object> args = new HashMap<String, Object>();
				// A null name is sent to the dialog as an empty string.
				String machineName = d.getDevice().getConfig().getMachineName() != null ? d.getDevice().getConfig().getMachineName() : "";
				args.put("popupCloseNotifier", popupCloseNotifier);
				args.put("machineName", machineName);
				Window window = (Window) Executions.createComponents("/config/communication/configurecliurl.zul", null, args);
				try {
					window.doModal();

				} catch (Exception e) {
					logger.error("Errore durante l'apertura della finestra modale per cli", e);
					MessageBoxUtil.showError("errMsg.genericError");
				}
			}

		});
		button.setId(getCliButtonId(deviceData.getDevice().getDeviceId()));
		return button;
	}

	/**
	 * Builds the REST Param button, which edits the URL and an exchange format.
	 */
	private Button createRestButton(DeviceData deviceData) {
		Button button = new Button(PARAM_BUTTON);
		final DeviceData d = deviceData;

		PopupCloseNotifier popupCloseNotifier = new PopupCloseNotifier() {

			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				if (returnParams != null && !returnParams.isEmpty()) {
					String url = String.valueOf(returnParams.get("genericUrl"));
					String exchangeFormat = String.valueOf(returnParams.get("exchangeFormatRestApi"));
					//salvo i dati nel device
					d.getDevice().getConfig().setUrl(url);
					// The exchange format is kept in the configuration's extension field, and the
					// opening side reads it from there.
					d.getDevice().getConfig().setExtension(exchangeFormat);
					
				}
				setDirty();
			}

			@Override
			public void onOkPressed() {
			}

			@Override
			public void onDeletePressed() {
			}

			@Override
			public void onCancelPressed() {
			}

		};

		button.addEventListener("onClick", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				Map<String, Object> args = new HashMap<String, Object>();
				args.put("popupCloseNotifier", popupCloseNotifier);
				args.put("genericUrl", d.getDevice().getConfig().getUrl());
				// Both values go to the dialog as stored, possibly null.
				args.put("exchangeFormatRestApi", d.getDevice().getConfig().getExtension());

				Window window = (Window) Executions.createComponents("/config/communication/configureresturl.zul", null, args);
				try {
					window.doModal();

				} catch (Exception e) {
					logger.error("Errore durante l'apertura della finestra modale per Solumn", e);
					MessageBoxUtil.showError("errMsg.genericError");
				}
			}

		});

		button.setId(getRestButtonId(deviceData.getDevice().getDeviceId()));
		return button;
	}
	
	/**
	 * Builds the MTConnect Param button; it edits only the URL, through the shared
	 * configureurl.zul page.
	 */
	private Button createMtconnectButton(DeviceData deviceData) {
		Button button = new Button(PARAM_BUTTON);
		final DeviceData d = deviceData;

		PopupCloseNotifier popupCloseNotifier = new PopupCloseNotifier() {

			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				if (returnParams != null && !returnParams.isEmpty()) {
					// As for Solum, String.valueOf turns a missing "genericUrl" into the text
					// "null".
					String url = String.valueOf(returnParams.get("genericUrl"));
					//salvo i dati nel device
					d.getDevice().getConfig().setUrl(url);
				}
				setDirty();
			}

			@Override
			public void onOkPressed() {
			}

			@Override
			public void onDeletePressed() {
			}

			@Override
			public void onCancelPressed() {
			}

		};

		button.addEventListener("onClick", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				Map<String, Object> args = new HashMap<String, Object>();
				args.put("popupCloseNotifier", popupCloseNotifier);
				args.put("genericUrl", d.getDevice().getConfig().getUrl());
			
				Window window = (Window) Executions.createComponents("/config/communication/configureurl.zul", null, args);
				try {
					window.doModal();

				} catch (Exception e) {
					logger.error("Errore durante l'apertura della finestra modale per mtconnect", e);
					MessageBoxUtil.showError("errMsg.genericError");
				}
			}

		});

		button.setId(getMtconnectButtonId(deviceData.getDevice().getDeviceId()));
		return button;
	}

	/**
	 * Builds the acoustic insight Param button for the microphone settings.
	 */
	private Button createAcousticInsightButton(DeviceData deviceData) {
		Button button = new Button(PARAM_BUTTON);
		final DeviceData d = deviceData;

		PopupCloseNotifier popupCloseNotifier = new PopupCloseNotifier() {

			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				if (returnParams != null && !returnParams.isEmpty()) {

					// A missing key throws NullPointerException, and a non-numeric value throws
					// NumberFormatException. The previous microphone settings are replaced as a
					// whole.
					int sampleRate = Integer.parseInt(returnParams.get("acousticInsightSampleRate").toString());
					int bitdepth = Integer.parseInt(returnParams.get("acousticInsightBitdepth").toString());
					int channels = Integer.parseInt(returnParams.get("acousticInsightMicChannels").toString());
					int maxRecSeconds = Integer.parseInt(returnParams.get("acousticInsightMaxRecSeconds").toString());
					int maxSize = Integer.parseInt(returnParams.get("acousticInsightMaxSizeOnDiskInMB").toString());

					// salvo i dati nel device
					MicConfig micConfig = new MicConfig();
					micConfig.setChannels(channels);
					micConfig.setSampleRate(sampleRate);
					micConfig.setSampleSizeInBits(bitdepth);
					micConfig.setMaxRecSeconds(maxRecSeconds);
					micConfig.setMaxOccupiedSpaceOnHDinMB(maxSize);
					
					d.getDevice().getConfig().setMicConfig(micConfig);
				}
				setDirty();
			}

			@Override
			public void onOkPressed() {
			}

			@Override
			public void onDeletePressed() {
			}

			@Override
			public void onCancelPressed() {
			}

		};

		button.addEventListener("onClick", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				Map<String, Object> args = new HashMap<String, Object>();

				// Without stored settings, the dialog starts from the defaults of a new MicConfig.
				MicConfig micConfig = d.getDevice().getConfig().getMicConfig() != null ? d.getDevice().getConfig().getMicConfig() : new MicConfig();

				int sampleRate = micConfig.getSampleRate();
				int bitdepth = micConfig.getSampleSizeInBits();
				int channels = micConfig.getChannels();
				int maxRecSeconds = micConfig.getMaxRecSeconds();
				int maxSize = micConfig.getMaxOccupiedSpaceOnHDinMB();

				// The five keys match those read in onOkPressed, so the dialog can return each
				// value under the key it received.
				args.put("popupCloseNotifier", popupCloseNotifier);
				args.put("acousticInsightSampleRate", sampleRate);
				args.put("acousticInsightBitdepth", bitdepth);
				args.put("acousticInsightMicChannels", channels);
				args.put("acousticInsightMaxRecSeconds", maxRecSeconds);
				args.put("acousticInsightMaxSizeOnDiskInMB", maxSize);

				Window window = (Window) Executions.createComponents("/config/communication/configureacousticinsight.zul", null, args);
				try {
					window.doModal();

				} catch (Exception e) {
					logger.error("Errore durante l'apertura della finestra modale per acoustic insight", e);
					MessageBoxUtil.showError("errMsg.genericError");
				}
			}

		});

		button.setId(getAcousticInsightButtonId(deviceData.getDevice().getDeviceId()));
		return button;
	}
	
	
	

	/**
	 * Builds the OPC UA Param button for opc and isac devices: URL, credentials, an encryption
	 * flag and the useMiloRead flag.
	 */
	private Button createOpcuaButton(DeviceData deviceData) {
		Button button = new Button(PARAM_BUTTON);
		final DeviceData d = deviceData;

		PopupCloseNotifier popupCloseNotifier = new PopupCloseNotifier() {

			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				if (returnParams != null && !returnParams.isEmpty()) {
					String url = (String) returnParams.get("genericUrl");
					String user = (String) returnParams.get("username");
					String pass = (String) returnParams.get("password");
					// Casting to boolean unboxes the value, so a missing "encrypt" or
					// "useMiloRead" entry throws NullPointerException.
					boolean encrypted = (boolean) returnParams.get("encrypt");
					boolean useMiloRead = (boolean) returnParams.get("useMiloRead");
					// salvo semplicemente nel device
					d.getDevice().getConfig().setUrl(url);
					d.getDevice().getConfig().setUsername(user);
					// The password is encrypted before it is stored, so the configuration holds
					// only the encrypted form.
					d.getDevice().getConfig().setPassword(crypter.encrypt(pass));
					d.getDevice().getConfig().setEncrypted(encrypted);
					d.getDevice().getConfig().setUseMiloRead(useMiloRead);
				}
				setDirty();
			}

			@Override
			public void onOkPressed() {
			}

			@Override
			public void onDeletePressed() {
			}

			@Override
			public void onCancelPressed() {
			}

		};

		button.addEventListener("onClick", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				Map<String, Object> args = new HashMap<String, Object>();
				String url = d.getDevice().getConfig().getUrl() != null ? d.getDevice().getConfig().getUrl() : "";
				String user = d.getDevice().getConfig().getUsername() != null ? d.getDevice().getConfig().getUsername() : "";
				// A stored password is decrypted for display, and on OK the plain text from the
				// dialog is encrypted again.
				String pass = d.getDevice().getConfig().getPassword() != null ? crypter.decrypt(d.getDevice().getConfig().getPassword()) : "";
				// The two flags are read as booleans and boxed into the args map.
				boolean encryption = d.getDevice().getConfig().isEncrypted();
				boolean useMiloRead = d.getDevice().getConfig().isUseMiloRead();
				args.put("popupCloseNotifier", popupCloseNotifier);
				args.put("genericUrl", url);
				args.put("username", user);
				args.put("password", pass);
				args.put("encrypt", encryption);
				args.put("useMiloRead", useMiloRead);

				Window window = (Window) Executions.createComponents("/config/communication/configureopcuaurl.zul", null, args);
				try {
					window.doModal();

				} catch (Exception e) {
					logger.error("Errore durante l'apertura della finestra modale per opcua", e);
					MessageBoxUtil.showError("errMsg.genericError");
				}
			}

		});
		button.setId(getOpcuaButtonId(deviceData.getDevice().getDeviceId()));
		return button;
	}

	/**
	 * Builds the modbus Param button, which edits the encapsulation and keep-connected flags.
	 */
	private Button createModbusButton(DeviceData deviceData) {
		Button button = new Button(PARAM_BUTTON);
		final DeviceData d = deviceData;

		PopupCloseNotifier popupCloseNotifier = new PopupCloseNotifier() {

			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				if (returnParams != null && !returnParams.isEmpty()) {
					Boolean incap = (Boolean) returnParams.get("modbusIncap");
					Boolean keepActive = (Boolean) returnParams.get("modbusKeepactive");
					// salvo semplicemente nel device
					d.getDevice().getConfig().setModbusEncapsulation(incap);
					d.getDevice().getConfig().setKeepConnected(keepActive);
				}
				setDirty();
			}

			@Override
			public void onOkPressed() {
			}

			@Override
			public void onDeletePressed() {
			}

			@Override
			public void onCancelPressed() {
			}

		};

		button.addEventListener("onClick", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				Map<String, Object> args = new HashMap<String, Object>();
				// The current flags are sent, so the dialog opens with them ticked or cleared.
				Boolean incap = d.getDevice().getConfig().isModbusEncapsulation();
				Boolean keepActive = d.getDevice().getConfig().isKeepConnected();
				args.put("popupCloseNotifier", popupCloseNotifier);
				args.put("modbusIncap", incap);
				args.put("modbusKeepactive", keepActive);

				Window window = (Window) Executions.createComponents("/config/communication/configuremodbusurl.zul", null, args);
				try {
					window.doModal();

				} catch (Exception e) {
					logger.error("Errore durante l'apertura della finestra modale per modbus", e);
					MessageBoxUtil.showError("errMsg.genericError");
				}
			}

		});
		button.setId(getOpcdaButtonId(deviceData.getDevice().getDeviceId()));
		return button;
	}

	/**
	 * Builds the OPC DA Param button: program id, class id, user name, password and domain.
	 */
	private Button createOpcdaButton(DeviceData deviceData) {
		Button button = new Button(PARAM_BUTTON);
		final DeviceData d = deviceData;

		PopupCloseNotifier popupCloseNotifier = new PopupCloseNotifier() {

			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				if (returnParams != null && !returnParams.isEmpty()) {
					String progId = (String) returnParams.get("progid");
					String clsId = (String) returnParams.get("clsid");
					String user = (String) returnParams.get("username");
					String pass = (String) returnParams.get("password");
					String domain = (String) returnParams.get("domain");

					// salvo semplicemente nel device
					d.getDevice().getConfig().setProgId(progId);
					d.getDevice().getConfig().setClsId(clsId);
					d.getDevice().getConfig().setUsername(user);
					// Only the password goes through crypter; the other four values are stored as
					// typed.
					d.getDevice().getConfig().setPassword(crypter.encrypt(pass));
					d.getDevice().getConfig().setDomain(domain);
				}
				setDirty();
			}

			@Override
			public void onOkPressed() {
			}

			@Override
			public void onDeletePressed() {
			}

			@Override
			public void onCancelPressed() {
			}

		};

		button.addEventListener("onClick", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				Map<String, Object> args = new HashMap<String, Object>();
				String progId = d.getDevice().getConfig().getProgId() != null ? d.getDevice().getConfig().getProgId() : "";
				String clsId = d.getDevice().getConfig().getClsId() != null ? d.getDevice().getConfig().getClsId() : "";
				String user = d.getDevice().getConfig().getUsername() != null ? d.getDevice().getConfig().getUsername() : "";
				// Null values become empty strings, and a stored password is decrypted first.
				String pass = d.getDevice().getConfig().getPassword() != null ? crypter.decrypt(d.getDevice().getConfig().getPassword()) : "";
				String domain = d.getDevice().getConfig().getDomain() != null ? d.getDevice().getConfig().getDomain() : "";

				args.put("popupCloseNotifier", popupCloseNotifier);
				args.put("progid", progId);
				args.put("clsid", clsId);
				args.put("username", user);
				args.put("password", pass);
				args.put("domain", domain);

				Window window = (Window) Executions.createComponents("/config/communication/configureopcdaurl.zul", null, args);
				try {
					window.doModal();

				} catch (Exception e) {
					logger.error("Errore durante l'apertura della finestra modale per opcda", e);
					MessageBoxUtil.showError("errMsg.genericError");
				}
			}

		});
		button.setId(getOpcdaButtonId(deviceData.getDevice().getDeviceId()));
		return button;
	}

	/**
	 * Builds the SNMP Param button: credentials, protocol version, transport, hash and encryption
	 * protocols, and an encryption password.
	 */
	private Button createSnmpButton(DeviceData deviceData) {
		Button button = new Button(PARAM_BUTTON);
		final DeviceData d = deviceData;

		PopupCloseNotifier popupCloseNotifier = new PopupCloseNotifier() {

			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				if (returnParams != null && !returnParams.isEmpty()) {
					String user = (String) returnParams.get("username");
					String pass = (String) returnParams.get("password");
					String versione = (String) returnParams.get("protocolVersion");
					String protocol = (String) returnParams.get("transport");
					String authprotocol = (String) returnParams.get("hashProtocol");
					String privprotocol = (String) returnParams.get("encryptionProtocol");
					String encrypass = (String) returnParams.get("encryptionPassword");
					// salvo semplicemente nel device
					d.getDevice().getConfig().setUsername(user);
					// Neither SNMP password goes through crypter, here or when the dialog opens,
					// so both sides handle the stored text as it is.
					d.getDevice().getConfig().setPassword(pass);
					d.getDevice().getConfig().setProtocolVersion(versione);
					// The transport field is the same one that FINS uses for its TCP/UDP choice.
					d.getDevice().getConfig().setTransport(protocol);
					d.getDevice().getConfig().setHashProtocol(authprotocol);
					d.getDevice().getConfig().setEncryptionProtocol(privprotocol);
					d.getDevice().getConfig().setEncryptionPassword(encrypass);
				}
				setDirty();
			}

			@Override
			public void onOkPressed() {
			}

			@Override
			public void onDeletePressed() {
			}

			@Override
			public void onCancelPressed() {
			}

		};

		button.addEventListener("onClick", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				Map<String, Object> args = new HashMap<String, Object>();
				// Each value falls back to an empty string when it is null.
				String user = d.getDevice().getConfig().getUsername() != null ? d.getDevice().getConfig().getUsername() : "";
				String pass = d.getDevice().getConfig().getPassword() != null ? d.getDevice().getConfig().getPassword() : "";
				String versione = d.getDevice().getConfig().getProtocolVersion() != null ? d.getDevice().getConfig().getProtocolVersion() : "";
				String protocol = d.getDevice().getConfig().getTransport() != null ? d.getDevice().getConfig().getTransport() : "";
				String authprotocol = d.getDevice().getConfig().getHashProtocol() != null ? d.getDevice().getConfig().getHashProtocol() : "";
				String privprotocol = d.getDevice().getConfig().getEncryptionProtocol() != null ? d.getDevice().getConfig().getEncryptionProtocol() : "";
				String encrypass = d.getDevice().getConfig().getEncryptionPassword() != null ? d.getDevice().getConfig().getEncryptionPassword() : "";
				args.put("popupCloseNotifier", popupCloseNotifier);
				args.put("username", user);
				args.put("password", pass);
				args.put("protocolVersion", versione);
				args.put("transport", protocol);
				args.put("hashProtocol", authprotocol);
				args.put("encryptionProtocol", privprotocol);
				args.put("encryptionPassword", encrypass);

				Window window = (Window) Executions.createComponents("/config/communication/configuresnmpurl.zul", null, args);
				try {
					window.doModal();

				} catch (Exception e) {
					logger.error("Errore durante l'apertura della finestra modale per snmp", e);
					MessageBoxUtil.showError("errMsg.genericError");
				}
			}

		});
		button.setId(getSnmpButtonId(deviceData.getDevice().getDeviceId()));
		return button;
	}

	/**
	 * Builds the CSV Param button, whose dialog covers the file location, credentials, a backup
	 * location and file naming.
	 */
	private Button createCsvButton(DeviceData deviceData) {
		Button button = new Button(PARAM_BUTTON);
		final DeviceData d = deviceData;

		PopupCloseNotifier popupCloseNotifier = new PopupCloseNotifier() {

			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				if (returnParams != null && !returnParams.isEmpty()) {
					String user = (String) returnParams.get("username");
					String pass = (String) returnParams.get("password");
					String protocol = (String) returnParams.get("protocolVersion");
					String path = (String) returnParams.get("path");
					String backuppath = (String) returnParams.get("backup_path");
					String backupenabled = (String) returnParams.get("backup_enabled");
					String backupuser = (String) returnParams.get("backup_user");
					String backuppass = (String) returnParams.get("backup_pass");
					String extension = (String) returnParams.get("extension");
					String filename =(String)returnParams.get("FILE_NAME");
					// MODE is kept in the ProgId field and FILE_NAME in the Url field.
					String mode = returnParams.get("MODE") != null  ? (String) returnParams.get("MODE") : "-1";
					// salvo semplicemente nel device
					d.getDevice().getConfig().setExtension(extension);
					d.getDevice().getConfig().setUsername(user);
					// An empty password is stored as "" without encryption; the backup password is
					// handled the same way.
					d.getDevice().getConfig().setPassword(!StringUtils.isEmpty(pass) ? crypter.encrypt(pass) : "");
					// new Boolean(String) gives true only for "true" in any letter case; null or
					// any other text gives false.
					d.getDevice().getConfig().setBackupenabled(new Boolean(backupenabled));
					d.getDevice().getConfig().setBackupuser(backupuser);
					d.getDevice().getConfig().setBackuppass(!StringUtils.isEmpty(backuppass) ? crypter.encrypt(backuppass) : "");
					d.getDevice().getConfig().setProtocolVersion(protocol);
					d.getDevice().getConfig().setPath(path);
					d.getDevice().getConfig().setBackuppath(backuppath);
					// FILE_NAME is stored in the URL field, and the opening side reads the file
					// name back from there.
					d.getDevice().getConfig().setUrl(filename);
					d.getDevice().getConfig().setProgId(mode);
				}
				setDirty();
			}

			@Override
			public void onOkPressed() {
			}

			@Override
			public void onDeletePressed() {
			}

			@Override
			public void onCancelPressed() {
			}

		};

		button.addEventListener("onClick", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				Map<String, Object> args = new HashMap<String, Object>();
				String user = d.getDevice().getConfig().getUsername() != null ? d.getDevice().getConfig().getUsername() : "";
				// Stored passwords are decrypted for display, and missing ones become empty
				// strings.
				String pass = d.getDevice().getConfig().getPassword() != null ? crypter.decrypt(d.getDevice().getConfig().getPassword()) : "";
				String protocol = d.getDevice().getConfig().getProtocolVersion() != null ? d.getDevice().getConfig().getProtocolVersion() : "";
				String path = d.getDevice().getConfig().getPath() != null ? d.getDevice().getConfig().getPath() : "";
				String backuppath = d.getDevice().getConfig().getBackuppath() != null ? d.getDevice().getConfig().getBackuppath() : "";
				String writepath = d.getDevice().getConfig().getWritePath() != null ? d.getDevice().getConfig().getWritePath() : "";
				String backupuser = d.getDevice().getConfig().getBackupuser() != null ? d.getDevice().getConfig().getBackupuser() : "";
				String backuppass = d.getDevice().getConfig().getBackuppass() != null ? crypter.decrypt(d.getDevice().getConfig().getBackuppass()) : "";
				String ip =  d.getDevice().getConfig().getIpAddress()!= null ? d.getDevice().getConfig().getIpAddress() : "";
				String extension =  d.getDevice().getConfig().getExtension()!= null ? d.getDevice().getConfig().getExtension() : "";
				String filename =  d.getDevice().getConfig().getUrl() != null? d.getDevice().getConfig().getUrl() :"";
				Boolean writtendriver = d.getDevice().getConfig().isWritten()!=null? d.getDevice().getConfig().isWritten().booleanValue(): false;
				Boolean backupenabled =  d.getDevice().getConfig().isBackupenabled()!= null? d.getDevice().getConfig().isBackupenabled().booleanValue() : false;
				// A missing mode or port is sent as -1.
				Integer mode = d.getDevice().getConfig().getMode()!= null? d.getDevice().getConfig().getMode().intValue() : -1; 
				Integer port = d.getDevice().getConfig().getPort()!= null ? d.getDevice().getConfig().getPort().intValue() : -1;
				
				
				args.put("popupCloseNotifier", popupCloseNotifier);
				args.put("username", user);
				args.put("password", pass);
				args.put("protocolVersion", protocol);
				args.put("path", path);
				args.put("backup_path", backuppath);
				args.put("backup_user", backupuser);
				args.put("backup_pass", backuppass);
				args.put("backup_enabled", backupenabled);
				args.put("ip", ip);
				args.put("port", port);
				args.put("extension", extension);
				args.put("FILE_NAME", filename);
				args.put("MODE", mode);
				args.put("WRITTEN_DRIVER", writtendriver);
				args.put("WRITEPATH", writepath);

				Window window = (Window) Executions.createComponents("/config/communication/configurecsvurl.zul", null, args);
				try {
					window.doModal();

				} catch (Exception e) {
					logger.error("Errore durante l'apertura della finestra modale per snmp", e);
					MessageBoxUtil.showError("errMsg.genericError");
				}
			}

		});
		button.setId(getCsvButtonId(deviceData.getDevice().getDeviceId()));
		return button;
	}

	/**
	 * Builds the file Param button. Unlike most dialogs here, its settings are saved as one JSON
	 * string rather than as separate configuration fields, and the opening side prefers that JSON
	 * when it is present.
	 */
	private Button createFileButton(DeviceData deviceData) {
		Button button = new Button(PARAM_BUTTON);
		final DeviceData d = deviceData;

		PopupCloseNotifier popupCloseNotifier = new PopupCloseNotifier() {

			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
			if (returnParams != null && !returnParams.isEmpty()) {
				
					// file poller settings
					Boolean readEnabled = (Boolean) returnParams.get("READ_ENABLED");
					Boolean onlineEnabled = (Boolean) returnParams.get("online_enabled");
					String protocol = (String) returnParams.get("protocolVersion");
					// A port missing from the result map defaults to 22; the same applies to the
					// backup and write ports.
					Integer port = returnParams.get("port") != null ? (Integer) returnParams.get("port") : 22;
					String path = (String) returnParams.get("path");
					String user = (String) returnParams.get("username");
					String pass = (String) returnParams.get("password");
					String domain = (String) returnParams.get("domain");
					Integer mode = returnParams.get("MODE") != null ? (Integer) returnParams.get("MODE"): -1; 
					String extension = (String) returnParams.get("extension");
					String filename = (String) returnParams.get("FILE_NAME");
					Boolean removeEnabled = (Boolean) returnParams.get("remove_enabled");
					Boolean backupEnabled = (Boolean) returnParams.get("backup_enabled");
					String backupProtocol = (String) returnParams.get("BACKUPPROTOCOLVERSION");
					String backupPath = (String) returnParams.get("backup_path");
					Integer backupPort = returnParams.get("backup_port") != null ? (Integer) returnParams.get("backup_port") : 22;
					String backupUser = (String) returnParams.get("backup_user");
					String backupPass = (String) returnParams.get("backup_pass");
					String backupDomain = (String) returnParams.get("backup_domain");
					Boolean writtendriver = (Boolean) returnParams.get("WRITTEN_DRIVER");
					String writeProtocolVersion = (String) returnParams.get("WRITEPROTOCOLVERSION");
					String writePath = (String) returnParams.get("WRITEPATH");
					Integer writePort = returnParams.get("WRITEPORT") != null ? (Integer) returnParams.get("WRITEPORT") : 22;
					String writeUser = (String) returnParams.get("WRITEUSER");
					String writePass = (String) returnParams.get("WRITEPASS");
					String writeDomain = (String) returnParams.get("WRITEDOMAIN");
					String writeExtension = (String) returnParams.get("WRITEEXTENSION");
					String writeTemplate = (String) returnParams.get("WRITETEMPLATE");

					// The whole file poller setup is stored as one JSON string in a single config
					// field. Empty strings become null, and flags are kept only when true, so
					// false flags are also null and Gson leaves them out.
					PollerFileConfig p = new PollerFileConfig();
					// Trace of the true-or-null rule: removeEnabled false becomes null and is left
					// out of the JSON. On the next opening the missing value is shown as false.
					p.setReadEnabled(readEnabled != null && readEnabled ? readEnabled : null);
					p.setOnline(onlineEnabled != null && onlineEnabled ? onlineEnabled : null);
					// Each password is encrypted before it goes into the JSON, so the JSON holds
					// only encrypted passwords; an empty password becomes null.
					p.setPassword(!StringUtils.isEmpty(pass) ? crypter.encrypt(pass) : null);
					p.setDomain(!StringUtils.isEmpty(domain) ? domain : null);
					// Mode and the three ports are stored as given, including the -1 and 22
					// defaults.
					p.setMode(mode);
					p.setProtocolVersion(!StringUtils.isEmpty(protocol) ? protocol :null);
					p.setReadPort(port);
					p.setPath(!StringUtils.isEmpty(path) ? path : null);
					p.setUsername(!StringUtils.isEmpty(user) ? user :null);
					p.setExtension(!StringUtils.isEmpty(extension) ? extension : null);
					p.setFilename(!StringUtils.isEmpty(filename) ? filename :null);
					p.setRemoveEnabled(removeEnabled != null && removeEnabled ? removeEnabled : null);
					p.setBackupenabled(backupEnabled != null && backupEnabled ? backupEnabled : null);
					p.setBackupProtocolVersion(!StringUtils.isEmpty(backupProtocol) ? backupProtocol :null);
					p.setBackuppath(!StringUtils.isEmpty(backupPath) ? backupPath : null);
					p.setBackupPort(backupPort);
					p.setBackupuser(!StringUtils.isEmpty(backupUser) ? backupUser :null);
					p.setBackuppass(!StringUtils.isEmpty(backupPass) ? crypter.encrypt(backupPass) : null);
					p.setBackupDomain(!StringUtils.isEmpty(backupDomain) ? backupDomain :null);
					p.setWritten(writtendriver != null && writtendriver ? writtendriver : null);
					p.setWriteProtocolVersion(!StringUtils.isEmpty(writeProtocolVersion) ? writeProtocolVersion :null);
					p.setWritePath(!StringUtils.isEmpty(writePath) ? writePath :null);
					p.setWriteUser(!StringUtils.isEmpty(writeUser) ? writeUser :null);
					p.setWriteExtension(!StringUtils.isEmpty(writeExtension) ? writeExtension :null);
					p.setWriteTemplate(!StringUtils.isEmpty(writeTemplate) ? writeTemplate :null);
					p.setWritePort(writePort);
					p.setWritePass(!StringUtils.isEmpty(writePass) ? crypter.encrypt(writePass) : null);
					p.setWriteDomain(!StringUtils.isEmpty(writeDomain) ? writeDomain :null);
					
					// salvo nel device la serializzazione gson
					d.getDevice().getConfig().setFilePollerConfigSerialized(gson.toJson(p));

				}
				setDirty();
			}

			@Override
			public void onOkPressed() {
			}

			@Override
			public void onDeletePressed() {
			}

			@Override
			public void onCancelPressed() {
			}

		};

		button.addEventListener("onClick", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				
				// file poller settings
				Map<String, Object> args = new HashMap<String, Object>();
				// These first values come from the separate configuration fields and are used only
				// when no JSON is stored. Read and online default to true, and the other flags to
				// false.
				Boolean readingEnabled = d.getDevice().getConfig().isReadEnabled() != null  ? d.getDevice().getConfig().isReadEnabled() : true;
				Boolean onlineEnabled = d.getDevice().getConfig().isOnline() != null  ? d.getDevice().getConfig().isOnline() : true;
				String protocol = d.getDevice().getConfig().getProtocolVersion() != null ? d.getDevice().getConfig().getProtocolVersion() : "";
				Integer port = d.getDevice().getConfig().getReadPort() != null ? d.getDevice().getConfig().getReadPort() : 22;
				// Ports outside 1 to 65535 fall back to 22: 0 or 70000 becomes 22, while 2121
				// stays.
				if (port <= 0 || port > 65535) {
					port = 22;
				}
				String path = d.getDevice().getConfig().getPath() != null ? d.getDevice().getConfig().getPath() : "";
				String user = d.getDevice().getConfig().getUsername() != null ? d.getDevice().getConfig().getUsername() : "";
				String pass = d.getDevice().getConfig().getPassword() != null ? crypter.decrypt(d.getDevice().getConfig().getPassword()) : "";
				// An empty domain is shown as WORKGROUP.
				String domain = StringUtils.isNotEmpty(d.getDevice().getConfig().getDomain())? d.getDevice().getConfig().getDomain() : "WORKGROUP";
				Integer mode = d.getDevice().getConfig().getMode()!= null? d.getDevice().getConfig().getMode() : -1; 
				String extension =  d.getDevice().getConfig().getExtension()!= null ? d.getDevice().getConfig().getExtension() : "";
				String filename = d.getDevice().getConfig().getFilename() != null? d.getDevice().getConfig().getFilename() :"";
				Boolean removeEnabled = d.getDevice().getConfig().isRemoveEnabled() != null ? d.getDevice().getConfig().isRemoveEnabled() : false;
				Boolean backupEnabled = d.getDevice().getConfig().isBackupenabled() != null ? d.getDevice().getConfig().isBackupenabled() : false;
				String backupProtocol = d.getDevice().getConfig().getBackupProtocolVersion() != null ? d.getDevice().getConfig().getBackupProtocolVersion() : "";
				String backupPath = d.getDevice().getConfig().getBackuppath() != null ? d.getDevice().getConfig().getBackuppath() : "";
				Integer backupPort = d.getDevice().getConfig().getBackupPort() != null ? d.getDevice().getConfig().getBackupPort() : 22;
				// The backup port gets the same range check; for example, 0 becomes 22 while 445
				// stays.
				if (backupPort <= 0 || backupPort > 65535) {
					backupPort = 22;
				}
				String backupUser = d.getDevice().getConfig().getBackupuser() != null ? d.getDevice().getConfig().getBackupuser() : "";
				String backupPass = d.getDevice().getConfig().getBackuppass() != null ? crypter.decrypt(d.getDevice().getConfig().getBackuppass()) : "";
				String backupDomain = StringUtils.isNotEmpty(d.getDevice().getConfig().getBackupDomain()) ? d.getDevice().getConfig().getBackupDomain() : "WORKGROUP";
				Boolean writtenDriver = d.getDevice().getConfig().isWritten() != null ? d.getDevice().getConfig().isWritten().booleanValue() : false;
				String writeProtocolVersion = d.getDevice().getConfig().getWriteProtocolVersion() != null ? d.getDevice().getConfig().getWriteProtocolVersion() : "";
				String writePath = d.getDevice().getConfig().getWritePath() != null ? d.getDevice().getConfig().getWritePath() : "";
				Integer writePort = d.getDevice().getConfig().getWritePort() != null ? d.getDevice().getConfig().getWritePort() : 22;
				if (writePort <= 0 || writePort > 65535) {
					writePort = 22;
				}
				String writeUser = d.getDevice().getConfig().getWriteUser() != null ? d.getDevice().getConfig().getWriteUser() : "";
				String writePass = d.getDevice().getConfig().getWritePass() != null ? crypter.decrypt(d.getDevice().getConfig().getWritePass()) : "";
				String writeDomain = StringUtils.isNotEmpty(d.getDevice().getConfig().getWriteDomain()) ? d.getDevice().getConfig().getWriteDomain() : "WORKGROUP";
				String writeExtension = d.getDevice().getConfig().getWriteExtension() != null ? d.getDevice().getConfig().getWriteExtension() : "";
				String writeTemplate = d.getDevice().getConfig().getWriteTemplate() != null ? d.getDevice().getConfig().getWriteTemplate() : "";

				// cerco l'oggetto con valori gson-izzati si presenti
				// caricato dal device
				if (!StringUtils.isBlank(d.getDevice().getConfig().getFilePollerConfigSerialized())) {
					// When the JSON field is present, it overrides every value read above,
					// including the defaults, and the same range check and WORKGROUP fallback
					// apply again.
					PollerFileConfig p = gson.fromJson(d.getDevice().getConfig().getFilePollerConfigSerialized(), PollerFileConfig.class);
					
					// A field left out of the JSON comes back null from Gson and falls to the same
					// default as in the first pass.
					readingEnabled = p.isReadEnabled() != null ? p.isReadEnabled() : true;
					onlineEnabled = p.isOnline() != null ? p.isOnline() : true;
					protocol = p.getProtocolVersion() != null ? p.getProtocolVersion() : "";
					port = p.getReadPort() != null ? p.getReadPort() : 22;
					if (port <= 0 || port > 65535) {
						port = 22;
					}
					path = p.getPath() != null ? p.getPath() : "";
					user = p.getUsername() != null ? p.getUsername() : "";
					// Passwords in the JSON are encrypted, so they are decrypted here for the
					// dialog.
					pass = p.getPassword() != null ? crypter.decrypt(p.getPassword()) : "";
					// Domains are handled apart from the other strings: an empty domain is
					// replaced by WORKGROUP, while an empty path stays empty.
					domain = StringUtils.isNotEmpty(p.getDomain()) ? p.getDomain() : "WORKGROUP";
					mode = p.getMode() != null ? p.getMode() : -1;
					extension = p.getExtension() != null ? p.getExtension() : "";
					filename = p.getFilename() != null ? p.getFilename() : "";
					removeEnabled = p.isRemoveEnabled() != null ? p.isRemoveEnabled() : false;
					backupEnabled = p.isBackupenabled() != null ? p.isBackupenabled() : false;
					backupProtocol = p.getBackupProtocolVersion() != null ? p.getBackupProtocolVersion() : "";
					backupPath = p.getBackuppath() != null ? p.getBackuppath() : "";
					backupPort = p.getBackupPort() != null ? p.getBackupPort() : 22;
					if (backupPort <= 0 || backupPort > 65535) {
						backupPort = 22;
					}
					backupUser = p.getBackupuser() != null ? p.getBackupuser() : "";
					backupPass = p.getBackuppass() != null ? crypter.decrypt(p.getBackuppass()) : "";
					backupDomain = StringUtils.isNotEmpty(p.getBackupDomain()) ? p.getBackupDomain() : "WORKGROUP";
					writtenDriver = p.isWritten() != null ? p.isWritten().booleanValue() : false;
					writeProtocolVersion = p.getWriteProtocolVersion() != null ? p.getWriteProtocolVersion() : "";
					writePath = p.getWritePath() != null ? p.getWritePath() : "";
					writePort = p.getWritePort() != null ? p.getWritePort() : 22;
					if (writePort <= 0 || writePort > 65535) {
						writePort = 22;
					}
					writeUser = p.getWriteUser() != null ? p.getWriteUser() : "";
					writePass = p.getWritePass() != null ? crypter.decrypt(p.getWritePass()) : "";
					writeDomain = StringUtils.isNotEmpty(p.getWriteDomain()) ? p.getWriteDomain() : "WORKGROUP";
					writeExtension = p.getWriteExtension() != null ? p.getWriteExtension() : "";
					writeTemplate = p.getWriteTemplate() != null ? p.getWriteTemplate() : "";

				}

				// update bindings
				args.put("popupCloseNotifier", popupCloseNotifier);
				// Keys mix upper and lower case, and each must match the key read in onOkPressed;
				// for example, "READ_ENABLED" is used on both sides.
				args.put("READ_ENABLED", readingEnabled);
				args.put("online_enabled", onlineEnabled);
				args.put("protocolVersion", protocol);
				args.put("port", port);
				args.put("path", path);
				args.put("username", user);
				args.put("password", pass);
				args.put("domain", domain);
				args.put("MODE", mode);
				args.put("extension", extension);
				args.put("FILE_NAME", filename);
				args.put("remove_enabled", removeEnabled);
				args.put("backup_enabled", backupEnabled);
				args.put("BACKUPPROTOCOLVERSION", backupProtocol);
				args.put("backup_path", backupPath);
				args.put("backup_port", backupPort);
				args.put("backup_user", backupUser);
				args.put("backup_pass", backupPass);
				args.put("backup_domain", backupDomain);
				args.put("WRITTEN_DRIVER", writtenDriver);
				args.put("WRITEPROTOCOLVERSION", writeProtocolVersion);
				args.put("WRITEPATH", writePath);
				args.put("WRITEPORT", writePort);
				args.put("WRITEUSER", writeUser);
				args.put("WRITEPASS", writePass);
				args.put("WRITEDOMAIN", writeDomain);
				args.put("WRITEEXTENSION", writeExtension);
				args.put("WRITETEMPLATE", writeTemplate);

				Window window = (Window) Executions.createComponents("/config/communication/configurefileurl.zul", null, args);
				try {
					window.doModal();

				} catch (Exception e) {
					logger.error("Errore durante l'apertura della finestra modale per file", e);
					MessageBoxUtil.showError("errMsg.genericError");
				}
			}

		});
		button.setId(getFileButtonId(deviceData.getDevice().getDeviceId()));
		return button;
	}

	/**
	 * Builds the cr640 Param button. It uses the same PollerFileConfig JSON field as the file
	 * dialog, but with different rules for empty values and ports.
	 */
	private Button createCr640Button(DeviceData deviceData) {
		Button button = new Button(PARAM_BUTTON);
		final DeviceData d = deviceData;

		PopupCloseNotifier popupCloseNotifier = new PopupCloseNotifier() {

			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				if (returnParams != null && !returnParams.isEmpty()) {
					String user = (String) returnParams.get("username");
					String pass = (String) returnParams.get("password");
					String domain = (String) returnParams.get("domain");
					String protocol = (String) returnParams.get("protocolVersion");
					String path = (String) returnParams.get("path");
					String backupProtocol = (String) returnParams.get("BACKUPPROTOCOLVERSION");
					String backupPath = (String) returnParams.get("backup_path");
					Boolean backupEnabled = (Boolean) returnParams.get("backup_enabled");
					String backupUser = (String) returnParams.get("backup_user");
					String backupPass = (String) returnParams.get("backup_pass");
					String backupDomain = (String) returnParams.get("backup_domain");
					Boolean removeEnabled = (Boolean) returnParams.get("remove_enabled");
					String writeUser = (String) returnParams.get("WRITEUSER");
					String writePass = (String) returnParams.get("WRITEPASS");
					String writeDomain = (String) returnParams.get("WRITEDOMAIN");
					String writeProtocolVersion = (String) returnParams.get("WRITEPROTOCOLVERSION");
					String writePath = (String) returnParams.get("WRITEPATH");
					String writeExtension = (String) returnParams.get("WRITEEXTENSION");
					Boolean online = (Boolean) returnParams.get("online_enabled");
					String extension = (String) returnParams.get("extension");
					String filename = (String) returnParams.get("FILE_NAME");
					// Mode defaults to -1 and each missing port to 22, as in the file dialog.
					Integer mode = returnParams.get("MODE") != null ? (Integer) returnParams.get("MODE") : -1;
					Integer port = returnParams.get("port") != null? (Integer) returnParams.get("port") : 22;
					Integer writePort = returnParams.get("WRITEPORT") != null ? (Integer) returnParams.get("WRITEPORT") : 22;
					Integer backupPort = returnParams.get("backup_port") != null ? (Integer) returnParams.get("backup_port") : 22;
					Boolean writtendriver = (Boolean) returnParams.get("WRITTEN_DRIVER");
					Boolean readEnabled = (Boolean) returnParams.get("READ_ENABLED");
					Boolean onlineEnabled = (Boolean) returnParams.get("online_enabled");

					PollerFileConfig p = new PollerFileConfig();
					p.setUsername(user);
					// Here empty passwords are stored as "" rather than null, and flags are kept
					// even when false.
					p.setPassword(!StringUtils.isEmpty(pass) ? crypter.encrypt(pass) : "");
					// Values are stored as received, including nulls. Gson leaves null fields out
					// of its JSON by default, so a missing value is simply absent from the stored
					// text.
					p.setBackupenabled(backupEnabled);
					p.setBackupuser(backupUser);
					p.setBackuppass(!StringUtils.isEmpty(backupPass) ? crypter.encrypt(backupPass) : "");
					p.setBackupDomain(backupDomain);
					p.setProtocolVersion(protocol);
					p.setPath(path);
					p.setBackuppath(backupPath);
					p.setMode(mode);
					p.setExtension(extension);
					p.setUsername(user);
					p.setPassword(!StringUtils.isEmpty(pass) ? crypter.encrypt(pass) : "");
					p.setWritten(writtendriver);
					p.setProtocolVersion(protocol);
					p.setPath(path);
					p.setFilename(filename);
					p.setReadPort(port);
					p.setBackupProtocolVersion(backupProtocol);
					p.setBackupPort(backupPort);
					p.setRemoveEnabled(removeEnabled);
					p.setDomain(domain);
					p.setReadEnabled(readEnabled);
					p.setOnline(onlineEnabled);
					p.setWriteUser(writeUser);
					p.setWritePass(!StringUtils.isEmpty(writePass) ? crypter.encrypt(writePass) : "");
					p.setWriteDomain(writeDomain);
					p.setWriteProtocolVersion(writeProtocolVersion);
					p.setWritePath(writePath);
					p.setWritePort(writePort);
					p.setWriteExtension(writeExtension);
					
					// salvo nel device la serializzazione gson
					d.getDevice().getConfig().setFilePollerConfigSerialized(gson.toJson(p));
				}
				setDirty();
			}

			@Override
			public void onOkPressed() {
			}

			@Override
			public void onDeletePressed() {
			}

			@Override
			public void onCancelPressed() {
			}

		};

		button.addEventListener("onClick", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				Map<String, Object> args = new HashMap<String, Object>();
				// These first values come from the separate configuration fields and are used only
				// when no JSON is stored.
				String user = d.getDevice().getConfig().getUsername() != null ? d.getDevice().getConfig().getUsername() : "";
				String pass = d.getDevice().getConfig().getPassword() != null ? crypter.decrypt(d.getDevice().getConfig().getPassword()) : "";
				String domain = d.getDevice().getConfig().getDomain() != null ? d.getDevice().getConfig().getDomain() : "";
				String protocol = d.getDevice().getConfig().getProtocolVersion() != null ? d.getDevice().getConfig().getProtocolVersion() : "";
				String path = d.getDevice().getConfig().getPath() != null ? d.getDevice().getConfig().getPath() : "";
				String backupPath = d.getDevice().getConfig().getBackuppath() != null ? d.getDevice().getConfig().getBackuppath() : "";
				String backupProtocol = d.getDevice().getConfig().getBackupProtocolVersion() != null ? d.getDevice().getConfig().getBackupProtocolVersion() : "";
				String backupUser = d.getDevice().getConfig().getBackupuser()!= null ? d.getDevice().getConfig().getBackupuser() : "";
				String backupPass = d.getDevice().getConfig().getBackuppass()!= null ? crypter.decrypt(d.getDevice().getConfig().getBackuppass()) : "";
				String backupDomain = d.getDevice().getConfig().getBackupDomain()!= null ? d.getDevice().getConfig().getBackupDomain() : "";
				String extension = d.getDevice().getConfig().getExtension()!= null ? d.getDevice().getConfig().getExtension() : "";
				String filename = d.getDevice().getConfig().getFilename() != null? d.getDevice().getConfig().getFilename() :"";
				String writeUser = d.getDevice().getConfig().getWriteUser()!= null ? d.getDevice().getConfig().getWriteUser() : "";
				String writePass = d.getDevice().getConfig().getWritePass()!= null ? crypter.decrypt(d.getDevice().getConfig().getWritePass()) : "";
				String writeDomain = d.getDevice().getConfig().getWriteDomain()!= null ? d.getDevice().getConfig().getWriteDomain() : "";
				String writePath = d.getDevice().getConfig().getWritePath()!= null  ? d.getDevice().getConfig().getWritePath() :"";
				String writeProtocolVersion = d.getDevice().getConfig().getWriteProtocolVersion()!= null  ? d.getDevice().getConfig().getWriteProtocolVersion() :"";
				String writeExtension = d.getDevice().getConfig().getWriteExtension() != null  ? d.getDevice().getConfig().getWriteExtension() :"";
				Boolean backupEnabled = d.getDevice().getConfig().isBackupenabled()!= null  ? d.getDevice().getConfig().isBackupenabled().booleanValue() :false;
				Boolean removeEnabled = d.getDevice().getConfig().isRemoveEnabled()!= null  ? d.getDevice().getConfig().isRemoveEnabled().booleanValue() :false;
				Boolean writtenDriver = d.getDevice().getConfig().isWritten()!= null  ? d.getDevice().getConfig().isWritten().booleanValue() :false;
				Boolean readEnabled = d.getDevice().getConfig().isReadEnabled()!= null  ? d.getDevice().getConfig().isReadEnabled().booleanValue() : true;
				Boolean onlineEnabled = d.getDevice().getConfig().isOnline()!= null  ? d.getDevice().getConfig().isOnline().booleanValue() : true;
				Integer mode = d.getDevice().getConfig().getMode()!= null  ? d.getDevice().getConfig().getMode().intValue() : -1;
				// Ports are not range-checked in this dialog; a missing port defaults to 22.
				Integer port = d.getDevice().getConfig().getReadPort()!= null  ? d.getDevice().getConfig().getReadPort().intValue() : 22;
				Integer backupPort = d.getDevice().getConfig().getBackupPort()!= null  ? d.getDevice().getConfig().getBackupPort().intValue() : 22;
				Integer writePort = d.getDevice().getConfig().getWritePort()!= null  ? d.getDevice().getConfig().getWritePort().intValue() : 22;
				
				// cerco l'oggetto con valori gson-izzati si presenti
				// caricato dal device
				if (!StringUtils.isBlank(d.getDevice().getConfig().getFilePollerConfigSerialized())) {
					// When the JSON field is present, it overrides every value read above.
					PollerFileConfig p = gson.fromJson(d.getDevice().getConfig().getFilePollerConfigSerialized(), PollerFileConfig.class);
					
					user = p.getUsername() != null ? p.getUsername() : "";
					pass = p.getPassword() != null ? crypter.decrypt(p.getPassword()) : "";
					// Here an empty domain stays empty, where the file dialog shows WORKGROUP
					// instead.
					domain = p.getDomain() != null ? p.getDomain() : "";
					protocol = p.getProtocolVersion() != null ? p.getProtocolVersion() : "";
					path = p.getPath() != null ? p.getPath() : "";
					backupPath = p.getBackuppath() != null ? p.getBackuppath() : "";
					backupProtocol = p.getBackupProtocolVersion() != null ? p.getBackupProtocolVersion() : "";
					backupUser = p.getBackupuser()!= null ? p.getBackupuser() : "";
					backupPass = p.getBackuppass()!= null ? crypter.decrypt(p.getBackuppass()) : "";
					backupDomain = p.getBackupDomain()!= null ? p.getBackupDomain() : "";
					extension = p.getExtension()!= null ? p.getExtension() : "";
					filename = p.getFilename() != null? p.getFilename() :"";
					writeUser = p.getWriteUser()!= null ? p.getWriteUser() : "";
					writePass = p.getWritePass()!= null ? crypter.decrypt(p.getWritePass()) : "";
					writeDomain = p.getWriteDomain()!= null ? p.getWriteDomain() : "";
					writePath = p.getWritePath()!= null  ? p.getWritePath() :"";
					writeProtocolVersion = p.getWriteProtocolVersion()!= null  ? p.getWriteProtocolVersion() :"";
					writeExtension = p.getWriteExtension() != null  ? p.getWriteExtension() :"";
					backupEnabled = p.isBackupenabled()!= null  ? p.isBackupenabled().booleanValue() :false;
					removeEnabled = p.isRemoveEnabled()!= null  ? p.isRemoveEnabled().booleanValue() :false;
					writtenDriver = p.isWritten()!= null  ? p.isWritten().booleanValue() :false;
					readEnabled = p.isReadEnabled()!= null  ? p.isReadEnabled().booleanValue() : true;
					onlineEnabled = p.isOnline()!= null  ? p.isOnline().booleanValue() : true;
					mode = p.getMode()!= null  ? p.getMode().intValue() : -1;
					port = p.getReadPort()!= null  ? p.getReadPort().intValue() : 22;
					backupPort = p.getBackupPort()!= null  ? p.getBackupPort().intValue() : 22;
					writePort = p.getWritePort()!= null  ? p.getWritePort().intValue() : 22;
				}

				args.put("popupCloseNotifier", popupCloseNotifier);

				// binding dati
				args.put("username", user);
				args.put("password", pass);
				args.put("protocolVersion", protocol);
				args.put("path", path);
				args.put("BACKUPPROTOCOLVERSION", backupProtocol);
				args.put("backup_path", backupPath);
				args.put("backup_user", backupUser);
				args.put("backup_pass", backupPass);
				args.put("backup_port", backupPort);
				args.put("backup_domain", backupDomain);
				args.put("backup_enabled", backupEnabled);
				args.put("remove_enabled", removeEnabled);
				args.put("port", port);
				args.put("extension", extension);
				args.put("FILE_NAME", filename);
				args.put("MODE", mode);
				args.put("WRITTEN_DRIVER", writtenDriver);
				args.put("domain", domain);
				args.put("WRITEPATH", writePath);
				args.put("WRITEUSER", writeUser);
				args.put("WRITEPASS", writePass);
				args.put("WRITEDOMAIN", writeDomain);
				args.put("WRITEPROTOCOLVERSION", writeProtocolVersion);
				args.put("WRITEPORT", writePort);
				args.put("WRITEEXTENSION", writeExtension);
				args.put("READ_ENABLED", readEnabled);
				args.put("online_enabled", onlineEnabled);

				Window window = (Window) Executions.createComponents("/config/communication/configurecr640url.zul", null, args);
				try {
					window.doModal();

				} catch (Exception e) {
					logger.error("Errore durante l'apertura della finestra modale per file", e);
					MessageBoxUtil.showError("errMsg.genericError");
				}
			}

		});
		button.setId(getCr640ButtonId(deviceData.getDevice().getDeviceId()));
		return button;
	}

	/**
	 * Builds the lasit Param button: user name, password, protocol version, a JDBC URL and the
	 * remember-last-raw-read flag.
	 */
	private Button createLasitButton(DeviceData deviceData) {
		Button button = new Button(PARAM_BUTTON);
		final DeviceData d = deviceData;

		PopupCloseNotifier popupCloseNotifier = new PopupCloseNotifier() {

			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				if (returnParams != null && !returnParams.isEmpty()) {
					String user = (String) returnParams.get("username");
					String pass = (String) returnParams.get("password");
					String protocol = (String) returnParams.get("protocolVersion");
					String jdbcurl = (String) returnParams.get("path");
					Boolean rememberLastRawRead = (Boolean) returnParams.get("REMEMBERLASTRAWREAD");

					// salvo semplicemente nel device
					d.getDevice().getConfig().setUsername(user);
					// A non-empty password is encrypted; an empty or null one is stored as an
					// empty string.
					d.getDevice().getConfig().setPassword(!StringUtils.isEmpty(pass) ?	crypter.encrypt(pass) :"");
					// The JDBC URL is kept in the path field.
					d.getDevice().getConfig().setPath(jdbcurl);
					d.getDevice().getConfig().setProtocolVersion(protocol);
					// The flag is stored as returned, possibly null, and the opening side then
					// shows a null flag as true.
					d.getDevice().getConfig().setRememberLastRawRead(rememberLastRawRead);
					
				}
				setDirty();
			}

			@Override
			public void onOkPressed() {
			}

			@Override
			public void onDeletePressed() {
			}

			@Override
			public void onCancelPressed() {
			}

		};

		button.addEventListener("onClick", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				Map<String, Object> args = new HashMap<String, Object>();
				String user = d.getDevice().getConfig().getUsername() != null ? d.getDevice().getConfig().getUsername() : "";
				// A stored password is decrypted for display, and a missing one is sent as an
				// empty string.
				String pass = d.getDevice().getConfig().getPassword() != null ? crypter.decrypt(d.getDevice().getConfig().getPassword()) : "";
				String protocol = d.getDevice().getConfig().getProtocolVersion() != null ? d.getDevice().getConfig().getProtocolVersion() : "";
				String path = d.getDevice().getConfig().getPath() != null ? d.getDevice().getConfig().getPath() : "";
				// Remember-last-raw-read defaults to true when it was never set.
				Boolean rememberLastRawRead = d.getDevice().getConfig().isRememberLastRawRead() != null ? d.getDevice().getConfig().isRememberLastRawRead().booleanValue() : true;
				args.put("popupCloseNotifier", popupCloseNotifier);
				args.put("username", user);
				args.put("password", pass);
				args.put("protocolVersion", protocol);
				args.put("path", path);
				args.put("REMEMBERLASTRAWREAD", rememberLastRawRead);

				Window window = (Window) Executions.createComponents("/config/communication/configurelasiturl.zul", null, args);
				try {
					window.doModal();

				} catch (Exception e) {
					logger.error("Errore durante l'apertura della finestra modale per lasit", e);
					MessageBoxUtil.showError("errMsg.genericError");
				}
			}

		});
		button.setId(getLasitButtonId(deviceData.getDevice().getDeviceId()));
		return button;
	}
	
	/**
	 * Builds the newdb Param button. It stores the same five values in the same fields as lasit,
	 * through its own dialog page.
	 */
	private Button createNewDbButton(DeviceData deviceData) {
		Button button = new Button(PARAM_BUTTON);
		final DeviceData d = deviceData;

		PopupCloseNotifier popupCloseNotifier = new PopupCloseNotifier() {

			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				if (returnParams != null && !returnParams.isEmpty()) {
					String user = (String) returnParams.get("username");
					String pass = (String) returnParams.get("password");
					String protocol = (String) returnParams.get("protocolVersion");
					String jdbcurl = (String) returnParams.get("path");
					Boolean rememberLastRawRead = (Boolean) returnParams.get("REMEMBERLASTRAWREAD");

					// salvo semplicemente nel device
					d.getDevice().getConfig().setUsername(user);
					// Same password rule as lasit: encrypted when non-empty, otherwise an empty
					// string.
					d.getDevice().getConfig().setPassword(!StringUtils.isEmpty(pass) ?	crypter.encrypt(pass) :"");
					d.getDevice().getConfig().setPath(jdbcurl);
					d.getDevice().getConfig().setProtocolVersion(protocol);
					d.getDevice().getConfig().setRememberLastRawRead(rememberLastRawRead);
					
				}
				setDirty();
			}

			@Override
			public void onOkPressed() {
			}

			@Override
			public void onDeletePressed() {
			}

			@Override
			public void onCancelPressed() {
			}

		};

		button.addEventListener("onClick", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				Map<String, Object> args = new HashMap<String, Object>();
				String user = d.getDevice().getConfig().getUsername() != null ? d.getDevice().getConfig().getUsername() : "";
				String pass = d.getDevice().getConfig().getPassword() != null ? crypter.decrypt(d.getDevice().getConfig().getPassword()) : "";
				String protocol = d.getDevice().getConfig().getProtocolVersion() != null ? d.getDevice().getConfig().getProtocolVersion() : "";
				String path = d.getDevice().getConfig().getPath() != null ? d.getDevice().getConfig().getPath() : "";
				Boolean rememberLastRawRead = d.getDevice().getConfig().isRememberLastRawRead() != null ? d.getDevice().getConfig().isRememberLastRawRead().booleanValue() : true;
				args.put("popupCloseNotifier", popupCloseNotifier);
				args.put("username", user);
				args.put("password", pass);
				args.put("protocolVersion", protocol);
				args.put("path", path);
				args.put("REMEMBERLASTRAWREAD", rememberLastRawRead);

				Window window = (Window) Executions.createComponents("/config/communication/configurenewdburl.zul", null, args);
				try {
					window.doModal();

				} catch (Exception e) {
					logger.error("Errore durante l'apertura della finestra modale per lasit", e);
					MessageBoxUtil.showError("errMsg.genericError");
				}
			}

		});
		button.setId(getNewDbButtonId(deviceData.getDevice().getDeviceId()));
		return button;
	}
	
	/**
	 * Builds the db Param button, with the same five values and fields as lasit and newdb.
	 */
	private Button createDbButton(DeviceData deviceData) {
		Button button = new Button(PARAM_BUTTON);
		final DeviceData d = deviceData;

		PopupCloseNotifier popupCloseNotifier = new PopupCloseNotifier() {

			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				if (returnParams != null && !returnParams.isEmpty()) {
					String user = (String) returnParams.get("username");
					String pass = (String) returnParams.get("password");
					String protocol = (String) returnParams.get("protocolVersion");
					String jdbcurl = (String) returnParams.get("path");
					Boolean rememberLastRawRead = (Boolean) returnParams.get("REMEMBERLASTRAWREAD");
					// salvo semplicemente nel device
					d.getDevice().getConfig().setUsername(user);
					d.getDevice().getConfig().setPassword(!StringUtils.isEmpty(pass) ?	crypter.encrypt(pass) :"");
					d.getDevice().getConfig().setPath(jdbcurl);
					d.getDevice().getConfig().setProtocolVersion(protocol);
					d.getDevice().getConfig().setRememberLastRawRead(rememberLastRawRead);
					
				}
				setDirty();
			}

			@Override
			public void onOkPressed() {
			}

			@Override
			public void onDeletePressed() {
			}

			@Override
			public void onCancelPressed() {
			}

		};

		button.addEventListener("onClick", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				Map<String, Object> args = new HashMap<String, Object>();
				String user = d.getDevice().getConfig().getUsername() != null ? d.getDevice().getConfig().getUsername() : "";
				String pass = d.getDevice().getConfig().getPassword() != null ? crypter.decrypt(d.getDevice().getConfig().getPassword()) : "";
				String protocol = d.getDevice().getConfig().getProtocolVersion() != null ? d.getDevice().getConfig().getProtocolVersion() : "";
				String path = d.getDevice().getConfig().getPath() != null ? d.getDevice().getConfig().getPath() : "";
				// A flag that was never set is shown as true, as in the lasit dialog.
				Boolean rememberLastRawRead = d.getDevice().getConfig().isRememberLastRawRead() != null ? d.getDevice().getConfig().isRememberLastRawRead().booleanValue() : true;
				args.put("popupCloseNotifier", popupCloseNotifier);
				args.put("username", user);
				args.put("password", pass);
				args.put("protocolVersion", protocol);
				args.put("path", path);
				args.put("REMEMBERLASTRAWREAD", rememberLastRawRead);

				Window window = (Window) Executions.createComponents("/config/communication/configuredburl.zul", null, args);
				try {
					window.doModal();

				} catch (Exception e) {
					logger.error("Errore durante l'apertura della finestra modale per db", e);
					MessageBoxUtil.showError("errMsg.genericError");
				}
			}

		});
		button.setId(getDbButtonId(deviceData.getDevice().getDeviceId()));
		return button;
	}
	
	/**
	 * Builds the ceia Param button, which edits only the user name and password.
	 */
	private Button createCeiaButton(DeviceData deviceData) {
		Button button = new Button(PARAM_BUTTON);
		final DeviceData d = deviceData;

		PopupCloseNotifier popupCloseNotifier = new PopupCloseNotifier() {

			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				if (returnParams != null && !returnParams.isEmpty()) {
					String user = (String) returnParams.get("username");
					String pass = (String) returnParams.get("password");

					// salvo semplicemente nel device
					d.getDevice().getConfig().setUsername(user);
					// A non-empty password is encrypted; an empty or null one is stored as an
					// empty string.
					d.getDevice().getConfig().setPassword(!StringUtils.isEmpty(pass) ?	crypter.encrypt(pass) :"");
				}
				setDirty();
			}

			@Override
			public void onOkPressed() {
			}

			@Override
			public void onDeletePressed() {
			}

			@Override
			public void onCancelPressed() {
			}

		};

		button.addEventListener("onClick", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				Map<String, Object> args = new HashMap<String, Object>();
				String user = d.getDevice().getConfig().getUsername() != null ? d.getDevice().getConfig().getUsername() : "";
				String pass = d.getDevice().getConfig().getPassword() != null ? crypter.decrypt(d.getDevice().getConfig().getPassword()) : "";
				args.put("popupCloseNotifier", popupCloseNotifier);
				args.put("username", user);
				args.put("password", pass);

				Window window = (Window) Executions.createComponents("/config/communication/configureceia.zul", null, args);
				try {
					window.doModal();

				} catch (Exception e) {
					logger.error("Errore durante l'apertura della finestra modale per db", e);
					MessageBoxUtil.showError("errMsg.genericError");
				}
			}

		});
		button.setId(getDbButtonId(deviceData.getDevice().getDeviceId()));
		return button;
	}
	
	/**
	 * Builds the nidaqmx Param button: a machine name and an I/O path, kept in the machine name
	 * and path fields.
	 */
	private Button createNidaqmxButton(DeviceData deviceData) {
		Button button = new Button(PARAM_BUTTON);
		final DeviceData d = deviceData;

		PopupCloseNotifier popupCloseNotifier = new PopupCloseNotifier() {

			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				if (returnParams != null && !returnParams.isEmpty()) {
					String machineName = (String) returnParams.get("machineName");
					String ioPath = (String) returnParams.get("path");

					// salvo semplicemente nel device
					d.getDevice().getConfig().setMachineName(machineName);
					d.getDevice().getConfig().setPath(ioPath);
					
				}
				setDirty();
			}

			@Override
			public void onOkPressed() {
			}

			@Override
			public void onDeletePressed() {
			}

			@Override
			public void onCancelPressed() {
			}

		};

		button.addEventListener("onClick", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				Map<String, Object> args = new HashMap<String, Object>();
				String machineName = d.getDevice().getConfig().getMachineName() != null ? d.getDevice().getConfig().getMachineName() : "";
				String ioPath = d.getDevice().getConfig().getPath() != null ? d.getDevice().getConfig().getPath() : "";
				args.put("popupCloseNotifier", popupCloseNotifier);
				args.put("machineName", machineName);
				args.put("path", ioPath);
				
				Window window = (Window) Executions.createComponents("/config/communication/configurenidaqmx.zul", null, args);
				try {
					window.doModal();

				} catch (Exception e) {
					logger.error("Errore durante l'apertura della finestra modale per db", e);
					MessageBoxUtil.showError("errMsg.genericError");
				}
			}

		});
		button.setId(getDbButtonId(deviceData.getDevice().getDeviceId()));
		return button;
	}
	
	/**
	 * Builds the remsoft Param button, which stores the same values in the same fields as db.
	 */
	private Button createRemsoftButton(DeviceData deviceData) {
		Button button = new Button(PARAM_BUTTON);
		final DeviceData d = deviceData;

		PopupCloseNotifier popupCloseNotifier = new PopupCloseNotifier() {

			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				if (returnParams != null && !returnParams.isEmpty()) {
					String user = (String) returnParams.get("username");
					String pass = (String) returnParams.get("password");
					String protocol = (String) returnParams.get("protocolVersion");
					String jdbcurl = (String) returnParams.get("path");
					Boolean rememberLastRawRead = (Boolean) returnParams.get("REMEMBERLASTRAWREAD");
					// salvo semplicemente nel device
					d.getDevice().getConfig().setUsername(user);
					d.getDevice().getConfig().setPassword(!StringUtils.isEmpty(pass) ?	crypter.encrypt(pass) :"");
					d.getDevice().getConfig().setPath(jdbcurl);
					d.getDevice().getConfig().setProtocolVersion(protocol);
					d.getDevice().getConfig().setRememberLastRawRead(rememberLastRawRead);
					
				}
				setDirty();
			}

			@Override
			public void onOkPressed() {
			}

			@Override
			public void onDeletePressed() {
			}

			@Override
			public void onCancelPressed() {
			}

		};

		button.addEventListener("onClick", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				Map<String, Object> args = new HashMap<String, Object>();
				String user = d.getDevice().getConfig().getUsername() != null ? d.getDevice().getConfig().getUsername() : "";
				String pass = d.getDevice().getConfig().getPassword() != null ? crypter.decrypt(d.getDevice().getConfig().getPassword()) : "";
				String protocol = d.getDevice().getConfig().getProtocolVersion() != null ? d.getDevice().getConfig().getProtocolVersion() : "";
				String path = d.getDevice().getConfig().getPath() != null ? d.getDevice().getConfig().getPath() : "";
				Boolean rememberLastRawRead = d.getDevice().getConfig().isRememberLastRawRead() != null ? d.getDevice().getConfig().isRememberLastRawRead().booleanValue() : true;
				args.put("popupCloseNotifier", popupCloseNotifier);
				args.put("username", user);
				args.put("password", pass);
				args.put("protocolVersion", protocol);
				args.put("path", path);
				args.put("REMEMBERLASTRAWREAD", rememberLastRawRead);

				// Remsoft uses the same dialog as db.
				Window window = (Window) Executions.createComponents("/config/communication/configuredburl.zul", null, args);
				try {
					window.doModal();

				} catch (Exception e) {
					logger.error("Errore durante l'apertura della finestra modale per db", e);
					MessageBoxUtil.showError("errMsg.genericError");
				}
			}

		});
		button.setId(getDbButtonId(deviceData.getDevice().getDeviceId()));
		return button;
	}

	/**
	 * Builds the LoRaWAN Param button. The device EUI is kept in the path field, and the dialog
	 * also gets an IP address and a token.
	 */
	private Button createLorawanButton(DeviceData deviceData) {
		Button button = new Button(PARAM_BUTTON);
		final DeviceData d = deviceData;

		PopupCloseNotifier popupCloseNotifier = new PopupCloseNotifier() {

			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				if (returnParams != null && !returnParams.isEmpty()) {
					String devEUI = (String) returnParams.get("path");
					String ip = (String)returnParams.get("ip"); 

					// salvo semplicemente nel device
					d.getDevice().getConfig().setPath(devEUI);
					d.getDevice().getConfig().setIpAddress(ip);
				}
				setDirty();
			}

			@Override
			public void onOkPressed() {
			}

			@Override
			public void onDeletePressed() {
			}

			@Override
			public void onCancelPressed() {
			}

		};

		button.addEventListener("onClick", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				Map<String, Object> args = new HashMap<String, Object>();
				// On first open, a random UUID token is created and stored encrypted right away,
				// so later openings show the same token. An existing token is decrypted for
				// display.
				String token = !StringUtils.isEmpty(d.getDevice().getConfig().getToken()) ? crypter.decrypt(d.getDevice().getConfig().getToken())
						: UUID.randomUUID().toString();
				// The new token is written into the configuration when the dialog opens, before
				// the user presses OK, and setDirty is not called at this point.
				if (StringUtils.isEmpty(d.getDevice().getConfig().getToken())) {
					d.getDevice().getConfig().setToken(!StringUtils.isEmpty(token) ? crypter.encrypt(token) : "");
				}
				String devEUI = d.getDevice().getConfig().getPath() != null ? d.getDevice().getConfig().getPath() : "";
				String ip = d.getDevice().getConfig().getIpAddress() != null ? d.getDevice().getConfig().getIpAddress() : "";
				args.put("popupCloseNotifier", popupCloseNotifier);
				// The token is sent for display. The OK handler stores only the path and IP, so
				// the token keeps the value generated or stored when the dialog opened.
				args.put("token", token);
				args.put("path", devEUI);
				args.put("ip", ip);

				Window window = (Window) Executions.createComponents("/config/communication/configurelorawan.zul", null, args);
				try {
					window.doModal();

				} catch (Exception e) {
					logger.error("Errore durante l'apertura della finestra modale per db", e);
					MessageBoxUtil.showError("errMsg.genericError");
				}
			}

		});

		button.setId(getDbButtonId(deviceData.getDevice().getDeviceId()));
		return button;
	}
	
	/**
	 * Builds the okuma Param button, which edits only the protocol version.
	 */
	private Button createOkumaButton(DeviceData deviceData) {
		Button button = new Button(PARAM_BUTTON);
		final DeviceData d = deviceData;

		PopupCloseNotifier popupCloseNotifier = new PopupCloseNotifier() {

			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				if (returnParams != null && !returnParams.isEmpty()) {
					
					// salvo semplicemente nel device
					String protocolVersion = (String) returnParams.get("protocolVersion");
					d.getDevice().getConfig().setProtocolVersion(protocolVersion);
				}
				setDirty();
			}

			@Override
			public void onOkPressed() {
			}

			@Override
			public void onDeletePressed() {
			}

			@Override
			public void onCancelPressed() {
			}

		};

		button.addEventListener("onClick", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				Map<String, Object> args = new HashMap<String, Object>();
				// Null and empty both reach the dialog as an empty string.
				String protocolversion = !StringUtils.isEmpty(d.getDevice().getConfig().getProtocolVersion()) ? d.getDevice().getConfig().getProtocolVersion()
						: "";
				args.put("popupCloseNotifier", popupCloseNotifier);
				args.put("protocolVersion", protocolversion);
				
				Window window = (Window) Executions.createComponents("/config/communication/configureokuma.zul", null, args);
				try {
					window.doModal();

				} catch (Exception e) {
					logger.error("Errore durante l'apertura della finestra modale per db", e);
					MessageBoxUtil.showError("errMsg.genericError");
				}
			}

		});

		button.setId(getDbButtonId(deviceData.getDevice().getDeviceId()));
		return button;
	}
	
	/**
	 * Builds the nemesis Param button: credentials, IP, FTP port and a shared folder kept in the
	 * path field.
	 */
	private Button createNemesisButton(DeviceData deviceData) {
		Button button = new Button(PARAM_BUTTON);
		final DeviceData d = deviceData;

		PopupCloseNotifier popupCloseNotifier = new PopupCloseNotifier() {

			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				if (returnParams != null && !returnParams.isEmpty()) {
					String user = (String) returnParams.get("username");
					String pass = (String) returnParams.get("password");
					String ip = (String) returnParams.get("ip");
					// The FTP port is cast to Integer, so a missing value is stored as null.
					Integer ftpPort = (Integer) returnParams.get("ftpPort");
					String sharedFolder = (String) returnParams.get("sharedFolder");
					
				
					//salvo i dati nel device
					d.getDevice().getConfig().setUsername(user);
					d.getDevice().getConfig().setPassword(crypter.encrypt(pass));
					d.getDevice().getConfig().setIpAddress(ip);
					d.getDevice().getConfig().setFtpPort(ftpPort);
					d.getDevice().getConfig().setPath(sharedFolder);
					// Saving from this dialog always turns the FTP flag on.
					d.getDevice().getConfig().setIsftp(true);
				}
				setDirty();
			}

			@Override
			public void onOkPressed() {
			}

			@Override
			public void onDeletePressed() {
			}

			@Override
			public void onCancelPressed() {
			}

		};

		button.addEventListener("onClick", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				Map<String, Object> args = new HashMap<String, Object>();
				// valori nulli vengono chiamati "" (vuoti) per evitare gli
				// spazzi bianchi
				String user = d.getDevice().getConfig().getUsername() != null ? d.getDevice().getConfig().getUsername() : "";
				String pass = d.getDevice().getConfig().getPassword() != null ? crypter.decrypt(d.getDevice().getConfig().getPassword()) : "";
				String sharedFolder = d.getDevice().getConfig().getPath() != null ? d.getDevice().getConfig().getPath() : "";
				String ip = d.getDevice().getConfig().getIpAddress() != null ? d.getDevice().getConfig().getIpAddress().toString() : "";
				// A missing FTP port is passed on as null, not replaced by a default.
				Integer ftpPort = d.getDevice().getConfig().getFtpPort() != null ? d.getDevice().getConfig().getFtpPort() : null;
				
				args.put("popupCloseNotifier", popupCloseNotifier);
				
				
				args.put("username", user);
				args.put("password", pass);
				args.put("sharedFolder", sharedFolder);
				args.put("ip", ip);
				args.put("ftpPort", ftpPort);
				
				Window window = (Window) Executions.createComponents("/config/communication/configurenemesis.zul", null, args);
				try {
					window.doModal();

				} catch (Exception e) {
					logger.error("Errore durante l'apertura della finestra modale per snmp", e);
					MessageBoxUtil.showError("errMsg.genericError");
				}
			}

		});

		button.setId(getNemesisButtonId(deviceData.getDevice().getDeviceId()));
		return button;
	}
	
	/**
	 * Builds the gallus Param button: user name, password, token and the choice between token and
	 * user authentication.
	 */
	private Button createGallusButton(DeviceData deviceData) {
		Button button = new Button(PARAM_BUTTON);
		final DeviceData d = deviceData;

		PopupCloseNotifier popupCloseNotifier = new PopupCloseNotifier() {

			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				if (returnParams != null && !returnParams.isEmpty()) {
					String user = (String) returnParams.get("username");
					String pass = (String) returnParams.get("password");
					String token = (String) returnParams.get("token");
					String token_or_authentication = (String) returnParams.get("token_or_authentication");
					//salvo i dati nel device
					d.getDevice().getConfig().setUsername(user);
					// A null password or token is stored as "" instead of being encrypted.
					d.getDevice().getConfig().setPassword(pass != null ? crypter.encrypt(pass) : "");
					d.getDevice().getConfig().setToken(token != null ? crypter.encrypt(token) : "");
					d.getDevice().getConfig().setTokenorauthentication(token_or_authentication);
				}
				setDirty();
			}

			@Override
			public void onOkPressed() {
			}

			@Override
			public void onDeletePressed() {
			}

			@Override
			public void onCancelPressed() {
			}
		};

		button.addEventListener("onClick", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				Map<String, Object> args = new HashMap<String, Object>();
				// valori nulli vengono chiamati "" (vuoti) per evitare gli
				// spazzi bianchi
				String user = d.getDevice().getConfig().getUsername() != null ? d.getDevice().getConfig().getUsername() : "";
				// The stored password and token are decrypted for display when they are not null.
				String pass = d.getDevice().getConfig().getPassword() != null ? crypter.decrypt(d.getDevice().getConfig().getPassword()) : "";
				String token = d.getDevice().getConfig().getToken() != null ? crypter.decrypt(d.getDevice().getConfig().getToken()) : "";
				String token_or_authentication = d.getDevice().getConfig().getTokenorauthentication() != null ? d.getDevice().getConfig().getTokenorauthentication() : "";
				args.put("popupCloseNotifier", popupCloseNotifier);
				args.put("username", user);
				args.put("password", pass);
				args.put("token", token);
				args.put("token_or_authentication", token_or_authentication);
				Window window = (Window) Executions.createComponents("/config/communication/configuregallusurl.zul", null, args);
				try {
					window.doModal();

				} catch (Exception e) {
					logger.error("Errore durante l'apertura della finestra modale per snmp", e);
					MessageBoxUtil.showError("errMsg.genericError");
				}
			}
		});

		button.setId(getGallusButtonId(deviceData.getDevice().getDeviceId()));
		return button;
	}
	
	/**
	 * Builds the printos Param button: a machine name plus a key and a secret.
	 */
	private Button createPrintosButton(DeviceData deviceData) {
		Button button = new Button(PARAM_BUTTON);
		final DeviceData d = deviceData;

		PopupCloseNotifier popupCloseNotifier = new PopupCloseNotifier() {

			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				if (returnParams != null && !returnParams.isEmpty()) {
					String name = (String) returnParams.get("machineName");
					String user = (String) returnParams.get("key");
					String pass = (String) returnParams.get("secret");
					//salvo i dati nel device
					d.getDevice().getConfig().setMachineName(name);
					// Key and secret are both encrypted before they are stored, and both are
					// decrypted when the dialog opens.
					d.getDevice().getConfig().setKey(crypter.encrypt(user));
					d.getDevice().getConfig().setSecret(crypter.encrypt(pass));
				}
				setDirty();
			}

			@Override
			public void onOkPressed() {
			}

			@Override
			public void onDeletePressed() {
			}

			@Override
			public void onCancelPressed() {
			}
		};

		button.addEventListener("onClick", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				Map<String, Object> args = new HashMap<String, Object>();
				// valori nulli vengono chiamati "" (vuoti) per evitare gli
				// spazzi bianchi
				String user = d.getDevice().getConfig().getKey() != null ? crypter.decrypt(d.getDevice().getConfig().getKey()) : "";
				String pass = d.getDevice().getConfig().getSecret() != null ? crypter.decrypt(d.getDevice().getConfig().getSecret()) : "";
				String name = d.getDevice().getConfig().getMachineName() != null ? d.getDevice().getConfig().getMachineName() : "";
				
				args.put("popupCloseNotifier", popupCloseNotifier);
				args.put("key", user);
				args.put("secret", pass);
				args.put("machineName", name);
				
				Window window = (Window) Executions.createComponents("/config/communication/configureprintosurl.zul", null, args);
				try {
					window.doModal();

				} catch (Exception e) {
					logger.error("Errore durante l'apertura della finestra modale per printos", e);
					MessageBoxUtil.showError("errMsg.genericError");
				}
			}
		});

		button.setId(getGallusButtonId(deviceData.getDevice().getDeviceId()));
		return button;
	}
	
	/**
	 * Builds the mecmatica Param button: user name, password and machine name.
	 */
	private Button createMecmaticaButton(DeviceData deviceData) {
		Button button = new Button(PARAM_BUTTON);
		final DeviceData d = deviceData;

		PopupCloseNotifier popupCloseNotifier = new PopupCloseNotifier() {

			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				if (returnParams != null && !returnParams.isEmpty()) {
					String user = (String) returnParams.get("username");
					String pass = (String) returnParams.get("password");
					String machineName = (String) returnParams.get("machineName");
					//salvo i dati nel device
					d.getDevice().getConfig().setUsername(user);
					// The password is stored as typed, and the opening side passes it back without
					// crypter.
					d.getDevice().getConfig().setPassword(pass);
					d.getDevice().getConfig().setMachineName(machineName);
				}
				setDirty();
			}

			@Override
			public void onOkPressed() {
			}

			@Override
			public void onDeletePressed() {
			}

			@Override
			public void onCancelPressed() {
			}

		};

		button.addEventListener("onClick", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				Map<String, Object> args = new HashMap<String, Object>();
				String user = d.getDevice().getConfig().getUsername() != null ? d.getDevice().getConfig().getUsername() : "";
				String pass = d.getDevice().getConfig().getPassword() != null ? d.getDevice().getConfig().getPassword() : "";
				String machineName = d.getDevice().getConfig().getMachineName() != null ? d.getDevice().getConfig().getMachineName() : "";

				args.put("popupCloseNotifier", popupCloseNotifier);
				args.put("username", user);
				args.put("password", pass);
				args.put("machineName", machineName);

				Window window = (Window) Executions.createComponents("/config/communication/configuremecmaticaurl.zul", null, args);
				try {
					window.doModal();

				} catch (Exception e) {
					logger.error("Errore durante l'apertura della finestra modale per mecmatica", e);
					MessageBoxUtil.showError("errMsg.genericError");
				}
			}

		});

		button.setId(getMecmaticaButtonId(deviceData.getDevice().getDeviceId()));
		return button;
	}
	
	
	/**
	 * Builds the daqnavi Param button, which edits one text value kept in the URL field.
	 */
	private Button createDaqnaviButton(DeviceData deviceData) {
		Button button = new Button(PARAM_BUTTON);
		final DeviceData d = deviceData;

		PopupCloseNotifier popupCloseNotifier = new PopupCloseNotifier() {

			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				if (returnParams != null && !returnParams.isEmpty()) {
					String desc = (String) returnParams.get("genericUrl");
					// salvo semplicemente nel device
					d.getDevice().getConfig().setUrl(desc);
				}
				setDirty();
			}

			@Override
			public void onOkPressed() {
			}

			@Override
			public void onDeletePressed() {
			}

			@Override
			public void onCancelPressed() {
			}

		};

		button.addEventListener("onClick", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				Map<String, Object> args = new HashMap<String, Object>();
				String desc = d.getDevice().getConfig().getUrl() != null ? d.getDevice().getConfig().getUrl() : "";

				args.put("popupCloseNotifier", popupCloseNotifier);
				args.put("genericUrl", desc);

				Window window = (Window) Executions.createComponents("/config/communication/configuredaqnaviurl.zul", null, args);
				try {
					window.doModal();

				} catch (Exception e) {
					logger.error("Errore durante l'apertura della finestra modale per daqnavi", e);
					MessageBoxUtil.showError("errMsg.genericError");
				}
			}

		});

		button.setId(getDaqnaviButtonId(deviceData.getDevice().getDeviceId()));
		return button;
	}
	
	
	/**
	 * Builds the euromap63 Param button: a configuration folder kept in the URL field, an FTP flag
	 * and credentials.
	 */
	private Button createEuromap63Button(DeviceData deviceData) {
		Button button = new Button(PARAM_BUTTON);
		final DeviceData d = deviceData;
		
		PopupCloseNotifier popupCloseNotifier = new PopupCloseNotifier() {

			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				if (returnParams != null && !returnParams.isEmpty()) {
					String sharedFolder = (String) returnParams.get("euromapConfig");
					d.getDevice().getConfig().setUrl(sharedFolder);
					
					Boolean isFtp = (Boolean) returnParams.get("isFtp");
					// The FTP flag is set from the dialog here, whereas saving the nemesis dialog
					// sets it to true.
					d.getDevice().getConfig().setIsftp(isFtp);
					
					String username = (String) returnParams.get("username");
					d.getDevice().getConfig().setUsername(username);
					
					String password = (String) returnParams.get("password");
					// Only the password goes through crypter.
					d.getDevice().getConfig().setPassword(crypter.encrypt(password));
				}
				setDirty();
			}

			@Override
			public void onOkPressed() {
			}

			@Override
			public void onDeletePressed() {
			}

			@Override
			public void onCancelPressed() {
			}

		};

		button.addEventListener("onClick", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				Map<String, Object> args = new HashMap<String, Object>();
				// The password is decrypted only when non-empty; the other values go to the dialog
				// as stored, possibly null.
				String sharedFolder = d.getDevice().getConfig().getUrl();
				Boolean isFtp = d.getDevice().getConfig().isIsftp();
				String username = d.getDevice().getConfig().getUsername();
				String password = d.getDevice().getConfig().getPassword();
				password = !StringUtils.isEmpty(password) ? crypter.decrypt(password) : "";
				args.put("popupCloseNotifier", popupCloseNotifier);
				args.put("euromapConfig", sharedFolder);
				args.put("isFtp", isFtp);
				args.put("username", username);
				args.put("password", password);

				Window window = (Window) Executions.createComponents("/config/communication/configureEuromapFtpConfig.zul", null, args);
				try {
					window.doModal();
				} catch (Exception e) {
					logger.error("Errore durante l'apertura della finestra modale per euromap63", e);
					MessageBoxUtil.showError("errMsg.genericError");
				}
			}

		});

		button.setId(getEuromapButtonId(deviceData.getDevice().getDeviceId()));
		return button;
	}
	
	
	
	/**
	 * Builds the melsec Param button: the PLC type and the rack and slot numbers.
	 */
	private Button createMelsecButton(DeviceData deviceData) {
		Button button = new Button(PARAM_BUTTON);
		final DeviceData d = deviceData;

		PopupCloseNotifier popupCloseNotifier = new PopupCloseNotifier() {

			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				if (returnParams != null && !returnParams.isEmpty()) {
					Boolean melsecAscii = (Boolean) returnParams.get("melsecMcAsciiNet");
					Boolean melsec1E = (Boolean) returnParams.get("melsecMc1ENET");
					
					// If both flags are set, 1E takes precedence over ASCII; if neither is set,
					// MCNET is used.
					if (melsec1E != null && melsec1E) {
						// The PLC type is stored as the name of a MELSEC_TYPE constant, so the
						// opening side can compare it against name() again.
						d.getDevice().getConfig().setMelsecPlcType(MelsecConnector.MELSEC_TYPE.A1MCNET.name());
					} else if (melsecAscii != null && melsecAscii) {
						d.getDevice().getConfig().setMelsecPlcType(MelsecConnector.MELSEC_TYPE.ASCIINET.name());							
					}else {
						d.getDevice().getConfig().setMelsecPlcType(MelsecConnector.MELSEC_TYPE.MCNET.name());
					}
					
					// Rack and slot reuse the S7 rack and slot fields, and a missing value is
					// stored as 0.
					Integer rack = (Integer) returnParams.get("melsecRack");
					d.getDevice().getConfig().setS7Rack(rack != null ? rack : 0);
					Integer slot = (Integer) returnParams.get("melsecSlot");
					d.getDevice().getConfig().setS7Slot(slot != null ? slot : 0);					
				}
				setDirty();
			}

			@Override
			public void onOkPressed() {
			}

			@Override
			public void onDeletePressed() {
			}

			@Override
			public void onCancelPressed() {
			}

		};

		button.addEventListener("onClick", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				Map<String, Object> args = new HashMap<String, Object>();
				// The stored PLC type is compared ignoring case, so "asciinet" and "ASCIINET" both
				// tick the ASCII option.
				Boolean melsecAscii = !StringUtils.isEmpty(d.getDevice().getConfig().getMelsecPlcType())	&& d.getDevice().getConfig().getMelsecPlcType().equalsIgnoreCase(MelsecConnector.MELSEC_TYPE.ASCIINET.name());
				Boolean melsec1E = !StringUtils.isEmpty(d.getDevice().getConfig().getMelsecPlcType())	&& d.getDevice().getConfig().getMelsecPlcType().equalsIgnoreCase(MelsecConnector.MELSEC_TYPE.A1MCNET.name());
				// A missing rack or slot is shown as 0, which matches how a missing value is
				// saved.
				Integer rack = d.getDevice().getConfig().getS7Rack()!=null? d.getDevice().getConfig().getS7Rack() : 0;
				Integer slot = d.getDevice().getConfig().getS7Slot()!=null? d.getDevice().getConfig().getS7Slot() : 0;
				args.put("popupCloseNotifier", popupCloseNotifier);
				args.put("melsecMcAsciiNet", melsecAscii);
				args.put("melsecMc1ENET", melsec1E);
				args.put("melsecRack", rack);
				args.put("melsecSlot", slot);
				Window window = (Window) Executions.createComponents("/config/communication/configureMelsecConfig.zul", null, args);
				try {
					window.doModal();
				} catch (Exception e) {
					logger.error("Errore durante l'apertura della finestra modale per melsec", e);
					MessageBoxUtil.showError("errMsg.genericError");
				}
			}

		});

		button.setId(getRciButtonId(deviceData.getDevice().getDeviceId()));
		return button;
	}

	
	/**
	 * Builds the rcitrubend Param button for a remote shared folder: the folder (kept in the URL
	 * field), domain, user name and password.
	 */
	private Button createRCIButton(DeviceData deviceData) {
		Button button = new Button(PARAM_BUTTON);
		final DeviceData d = deviceData;
		
		PopupCloseNotifier popupCloseNotifier = new PopupCloseNotifier() {

			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				if (returnParams != null && !returnParams.isEmpty()) {
					String sharedFolder = (String) returnParams.get("sharedFolder");
					d.getDevice().getConfig().setUrl(sharedFolder);
					
					String domain = (String) returnParams.get("domain");
					d.getDevice().getConfig().setDomain(domain);
					
					String username = (String) returnParams.get("username");
					d.getDevice().getConfig().setUsername(username);
					
					String password = (String) returnParams.get("password");
					// Only the password goes through crypter before it is stored.
					d.getDevice().getConfig().setPassword(crypter.encrypt(password));
				}
				setDirty();
			}

			@Override
			public void onOkPressed() {
			}

			@Override
			public void onDeletePressed() {
			}

			@Override
			public void onCancelPressed() {
			}

		};

		button.addEventListener("onClick", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				Map<String, Object> args = new HashMap<String, Object>();
				String sharedFolder = d.getDevice().getConfig().getUrl();
				String domain = d.getDevice().getConfig().getDomain();
				String username = d.getDevice().getConfig().getUsername();
				String password = d.getDevice().getConfig().getPassword();
				// Only a non-empty password is decrypted; the other values go to the dialog as
				// stored, possibly null.
				password = !StringUtils.isEmpty(password) ? crypter.decrypt(password) : "";
				args.put("popupCloseNotifier", popupCloseNotifier);
				args.put("sharedFolder", sharedFolder);
				args.put("domain", domain);
				args.put("username", username);
				args.put("password", password);

				Window window = (Window) Executions.createComponents("/config/communication/configureRemoteFolderConfig.zul", null, args);
				try {
					window.doModal();
				} catch (Exception e) {
					logger.error("Errore durante l'apertura della finestra modale per euromap63", e);
					MessageBoxUtil.showError("errMsg.genericError");
				}
			}

		});

		button.setId(getRciButtonId(deviceData.getDevice().getDeviceId()));
		return button;
	}
	
	/**
	 * Builds the rcitrulaser Param button, which adds a machine name and the toMachine and toHost
	 * values to the rcitrubend fields.
	 */
	private Button createRCITruLaserButton(DeviceData deviceData) {
		Button button = new Button(PARAM_BUTTON);
		final DeviceData d = deviceData;
		
		PopupCloseNotifier popupCloseNotifier = new PopupCloseNotifier() {

			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				if (returnParams != null && !returnParams.isEmpty()) {
					String sharedFolder = (String) returnParams.get("sharedFolder");
					d.getDevice().getConfig().setUrl(sharedFolder);
					
					String domain = (String) returnParams.get("domain");
					d.getDevice().getConfig().setDomain(domain);
					
					String username = (String) returnParams.get("username");
					d.getDevice().getConfig().setUsername(username);
					
					String password = (String) returnParams.get("password");
					d.getDevice().getConfig().setPassword(crypter.encrypt(password));

					String machineName = (String) returnParams.get("machineName");
					d.getDevice().getConfig().setMachineName(machineName);

					String toMachine = (String) returnParams.get("toMachine");
					d.getDevice().getConfig().setToMachine(toMachine);

					String toHost = (String) returnParams.get("toHost");
					d.getDevice().getConfig().setToHost(toHost);
					
				}
				setDirty();
			}

			@Override
			public void onOkPressed() {
			}

			@Override
			public void onDeletePressed() {
			}

			@Override
			public void onCancelPressed() {
			}

		};

		button.addEventListener("onClick", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				Map<String, Object> args = new HashMap<String, Object>();
				String sharedFolder = d.getDevice().getConfig().getUrl();
				String domain = d.getDevice().getConfig().getDomain();
				String username = d.getDevice().getConfig().getUsername();
				String password = d.getDevice().getConfig().getPassword();
				String machineName = d.getDevice().getConfig().getMachineName();
				String toMachine = d.getDevice().getConfig().getToMachine();
				String toHost = d.getDevice().getConfig().getToHost();
				password = !StringUtils.isEmpty(password) ? crypter.decrypt(password) : "";
				args.put("popupCloseNotifier", popupCloseNotifier);
				args.put("sharedFolder", sharedFolder);
				args.put("domain", domain);
				args.put("username", username);
				args.put("password", password);
				args.put("machineName", machineName);
				args.put("toMachine", toMachine);
				args.put("toHost", toHost);

				Window window = (Window) Executions.createComponents("/config/communication/configureRciTrulaserConfig.zul", null, args);
				try {
					window.doModal();
				} catch (Exception e) {
					logger.error("Errore durante l'apertura della finestra modale per Rci Trulaser", e);
					MessageBoxUtil.showError("errMsg.genericError");
				}
			}

		});

		button.setId(getRciTrulaserButtonId(deviceData.getDevice().getDeviceId()));
		return button;
	}
	
	
	/*
	 * END protocol-specific params
	 */

	private Intbox createTCPPort(DeviceData deviceData) {
		// Builds the TCP port editor, and TCPPortConstraint checks what the user types. An unset
		// port is defaulted from the protocol and written into the configuration during rendering,
		// so rendering alone can change the configuration without setDirty being called.
		final Device device = deviceData.getDevice();
		final Intbox editor = new Intbox();
		editor.setId(getTCPPortId(device.getDeviceId()));
		editor.setHflex("true");
		editor.setConstraint(new TCPPortConstraint());
		// The initial 80 is replaced in both branches below.
		int port = 80;
		// A missing port is filled from the protocol default and written back to the configuration
		// during rendering; for example, a modbus device gets 502.
		if (device.getConfig().getPort() == null) {
			port = getDefaultPortByProtocol(device.getProtocol());
			// Because the default is written back, a later save keeps it even if the user never
			// touches the box.
			device.getConfig().setPort(port);
		}else {
			port = device.getConfig().getPort();
		}
		editor.setValue(port);
		editor.addEventListener("onChange", new EventListener() {

			public void onEvent(Event event) throws Exception {
				// The typed port is stored and the change is marked dirty.
				device.getConfig().setPort(editor.getValue());
				setDirty();
			}
		});
		if (device.isLockedTCPPort() 
				|| device.getProtocol().equalsIgnoreCase("mqtt") 
				|| device.getProtocol().equalsIgnoreCase("ethernetip") 
				|| device.getProtocol().equalsIgnoreCase("rcitrubend")
				|| device.getProtocol().equalsIgnoreCase("rcitrulaser")) {
			//if mqtt or ethernetip protocol -> set port 1 as default value and disable the intbox 
			if(device.getProtocol().equalsIgnoreCase("mqtt")
					||device.getProtocol().equalsIgnoreCase("ethernetip")) {
				// Only the displayed value becomes 1. The configuration keeps the stored or
				// defaulted port, for example 1883 for mqtt.
				editor.setValue(1);
			}
			// The lock and these protocols disable the box here; update applies its own rule right
			// after rendering.
			editor.setDisabled(true);
		}
		return editor;
	}

	/**
	 * Builds the port drop-down. It starts with an inventory entry that has no port, then adds
	 * each compatible port that passes the lock, simulation and protocol filters. The entry
	 * matching the stored port id is selected, and choosing an entry updates the port id and the
	 * row's editors.
	 */
	private Listbox createPort(final Listitem item) {
		final DeviceData deviceData = (DeviceData) item.getValue();
		final Device device = deviceData.getDevice();
		final Listbox editor = new Listbox();
		editor.setId(getPortId(device.getDeviceId()));
		editor.setMold("select");
		editor.setWidth("100px");
		final XmodService xmodservice = WebLoggerRegistry.get(XmodService.class);
		// The xmod device, its description and its release must all exist, because each lookup is
		// dereferenced without a check.
		String supplier = xmodservice.getDevice(XcfgService.getDeviceXmodKey(device)).getDescription().getSupplier();
		String model = xmodservice.getDevice(XcfgService.getDeviceXmodKey(device)).getDescription().getModel();
		int major = xmodservice.getDevice(XcfgService.getDeviceXmodKey(device)).getRelease().getMajor();
		int minor = xmodservice.getDevice(XcfgService.getDeviceXmodKey(device)).getRelease().getMinor();
		// The source file is located through SimulatorSourcesManager; a null result or a path that
		// is not a regular file counts as no simulation data.
		String fileName = SimulatorSourcesManager.getSourceFileName(supplier, model, major, minor);
		File sourceFile = SimulatorSourcesManager.getSourceFile(fileName);
		final boolean existsSimulationDatas = sourceFile != null && sourceFile.isFile();

		// The inventory entry carries no value, so selecting it clears the device's port id.
		Listitem liUnLinked = new Listitem(Labels.getLabel("config.devices.inventory"));
		editor.appendChild(liUnLinked);
		if (device.getPortId() == null) {
			editor.setSelectedItem(liUnLinked);
		}
		// internal ports protocols
		final boolean noPortProtocol = deviceData.getDevice().getProtocol().equalsIgnoreCase("nidaqmx") || deviceData.getDevice().getProtocol().equalsIgnoreCase("daqnavi");

		// Example for an nidaqmx device: an Ethernet port is listed as "InternalCOM", a loopback
		// port keeps its normal label, and any other port type is skipped.
		for (final Port port : deviceData.getCompatiblePorts()) {
			// When a locked port id is set, every other port is left out of the list.
			if (device.getLockedPortId() != null && device.getLockedPortId() != port.getPortId()) {
				continue; // skip
			}
			// Simulation ports are offered only when a simulator source file exists for this
			// device's supplier, model and release.
			if (port instanceof Simulation && !existsSimulationDatas) {
				continue; // skip
			}
			// protocolli non supportati in oggetto
			if (noPortProtocol && (!(port instanceof EthernetPort) && !(port instanceof Loopback))) {
				continue; // skip
			}
			Listitem li = new Listitem((noPortProtocol && port instanceof EthernetPort) ? "InternalCOM" : getPortLabel(port), port);
			editor.appendChild(li);
			// If several entries match, the last one appended stays selected.
			if (device.getPortId() != null && port.getPortId() == device.getPortId()) {
				editor.setSelectedItem(li);
			}
		}
		// This is logged when the stored port id matched no offered entry, for instance a port
		// removed by the filters above.
		if (editor.getSelectedItem() == null) {
			logger.warn("Attenzione! Il device {} è collegato ad una porta non supportata", device.getDeviceId());
		}
		editor.addEventListener("onSelect", new EventListener() {

			public void onEvent(Event event) throws Exception {
				// update re-evaluates which editors are enabled for the type of the newly selected
				// port.
				deviceData.setPortChanged(true);
				// The inventory entry was created without a value, so choosing it yields null and
				// the device loses its port id.
				Port port = (Port) editor.getSelectedItem().getValue();
				if (port == null) {
					device.setPortId(null);
				} else {
					device.setPortId(port.getPortId());
				}
				// update runs before setDirty, so the row's editors already reflect the new port
				// when the subclass is notified.
				update(item);
				setDirty();
			}
		});
		return editor;
	}

	/**
	 * Chooses the status icon for one device. It reads only the DeviceData and the registry;
	 * rendering and updateStatusImage both call it.
	 */
	private static Image createStatusImage(DeviceData data) {
		try {
			// No assigned port, an unknown online state or an IllegalArgumentException all produce
			// an empty image instead of a status icon.
			boolean isRead = WebLoggerRegistry.get(XcfgService.class).hasAssignedPort(data.getDevice().getDeviceId());
			if (!isRead) {
				return new Image();
			}
			Boolean isOnLine = data.isOnLine();
			if (isOnLine == null) {
				return new Image();
			}
			// Online takes precedence over disconnected; a device that is neither is shown as
			// offline.
			if (isOnLine) {
				Image status = new Image(IMAGE_STATUS_ON);
				status.setTooltiptext(Labels.getLabel("deviceTree.statusOn.tooltip"));
				return status;
			} else if(data.isDisconnected()) {
				Image status = new Image(IMAGE_STATUS_UNLINKED);
				status.setTooltiptext(Labels.getLabel("deviceTree.statusUnlinked.tooltip"));
				return status;
			} else {
				Image status = new Image(IMAGE_STATUS_OFF);
				status.setTooltiptext(Labels.getLabel("deviceTree.statusOff.tooltip"));
				return status;
			}
		} catch (IllegalArgumentException e) {
			return new Image();
		}
	}

	/**
	 * Gets the listbox from the item and runs the full update for the item's DeviceData. The item
	 * has to belong to a listbox, because every editor is looked up through it.
	 */
	private void update(Listitem item) {
		update(item.getListbox(), (DeviceData) item.getValue());
	}

	/**
	 * Recomputes the enabled state of a row's editors from the port type, refreshes the status
	 * icon and applies the row style. Each editor is found by its id, so only the editors that
	 * exist for this protocol are touched.
	 */
	private void update(Listbox listbox, DeviceData deviceData) {
		final Port port = deviceData.getPort();
		final boolean isEthernetPort = (port != null && port instanceof EthernetPort);
		final boolean isLoopback = (port != null && port instanceof Loopback);
		final boolean isSimulator = (port != null && port instanceof Simulation);
		final boolean isUnconnected = (port == null);
		final int deviceId = deviceData.getDevice().getDeviceId();
		final Device device = deviceData.getDevice();

		// EditBox - ID
		InputElement id = (InputElement) listbox.getFellowIfAny(getIdId(deviceId));
		// Each lookup returns null when this protocol has no such editor, and then that rule is
		// skipped.
		if (id != null) {
			// The ID editor stays disabled while no port is selected.
			id.setDisabled(isUnconnected || device.isLockedId());
		}
		// EditBox - IP
		InputElement ip = (InputElement) listbox.getFellowIfAny(getIPId(deviceId));
		// Example: on a Simulation port the IP box is disabled even when it is not locked; on a
		// plain Ethernet port it is enabled unless locked.
		if (ip != null) {
			// The IP editor is editable only on an Ethernet port that is not loopback or
			// simulation and is not locked.
			ip.setDisabled(!(isEthernetPort) || device.isLockedIpAddress() || (isLoopback) || isSimulator);
		}
		// EditBox - Port
		InputElement tcpPort = (InputElement) listbox.getFellowIfAny(getTCPPortId(deviceId));
		if (tcpPort != null) {
			// The TCP port editor follows the IP rule and is always disabled for ethernetip and
			// mqtt.
			tcpPort.setDisabled(!(isEthernetPort) || device.isLockedTCPPort() || (isLoopback) || isSimulator|| device.getProtocol().equalsIgnoreCase("ethernetip") || device.getProtocol().equalsIgnoreCase("mqtt"));
		}
		// EditBox - Modbus encapsulation
		Checkbox encapsCbx = (Checkbox) listbox.getFellowIfAny(getEncapsId(deviceId));
		// The encapsulation checkbox follows the same port rule as the IP box, with its own lock.
		if (encapsCbx != null) {
			encapsCbx.setDisabled(!(isEthernetPort) || device.isLockedRTUEncap() || (isLoopback) || (isSimulator));
		}
		// EditBox - s7 Rack
		Intbox s7rack = (Intbox) listbox.getFellowIfAny(getRackId(deviceId));
		// Rack and slot only need some port to be selected, whatever its type.
		if (s7rack != null) {
			s7rack.setDisabled(isUnconnected || device.isLockedS7Rack());
		}
		// EditBox - s7 Slot
		Intbox s7slot = (Intbox) listbox.getFellowIfAny(getSlotId(deviceId));
		if (s7slot != null) {
			s7slot.setDisabled(isUnconnected || device.isLockedS7Slot());
		}
		// The status icon is refreshed on each update, so choosing a new port refreshes it too.
		updateStatusImage(listbox, deviceData);
		// The row is looked up by id because this overload receives only the listbox and the
		// DeviceData, not the item.
		Listitem item = (Listitem) listbox.getFellowIfAny(getListitemId(deviceId));
		if (item != null) {
			// New devices are highlighted and existing ones have their style cleared; any other
			// status keeps the current style.
			switch (deviceData.getStatus()) {
			case EXISTANT:
				item.setStyle("");
				break;
			case NEW:
				item.setStyle(NEW_DEVICE_STYLE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Replaces the status icon of one device in place. It is public, and update calls it each time
	 * it runs.
	 */
	public void updateStatusImage(Listbox listbox, DeviceData data) {
		Listcell cell = (Listcell) listbox.getFellowIfAny(getStatusCellId(data.getDevice().getDeviceId()));
		// Does nothing when the row is not rendered; otherwise the cell's content is rebuilt
		// rather than patched.
		if (cell != null) {
			cell.getChildren().clear();
			Image image = createStatusImage(data);
			if (image != null) {
				cell.appendChild(image);
			}
		}
	}
	
	/**
	 * Rebuilds the cycle-time label of one device using its current online state; like
	 * updateStatusImage, it does nothing when the cell is not found.
	 */
	public void updateCycleTime(Listbox listbox, DeviceData data) {
		Boolean isOnline = data.isOnLine();
		Listcell cell = (Listcell) listbox.getFellowIfAny(getCycleTimeCellId(data.getDevice().getDeviceId()));
		if (cell != null) {
			cell.getChildren().clear();
			Label newLabel = createDeviceCycleTimeLabel(data.getDevice(),isOnline);
			if (newLabel != null) {
				cell.appendChild(newLabel);
			}
		}
		
	}

	private String getPortLabel(Port port) {
		// Port labels come from PortUtils, so they match how ports are labelled there.
		return PortUtils.getPortLabel(port);
	}

	/**
	 * Component ids are a prefix followed by the device id; for example, "_li" with device 7 gives
	 * "_li7". This is how update and the update methods find a device's components again.
	 */
	private static String getListitemId(int deviceId) {
		return "_li" + deviceId;
	}

	private static String getDeviceLabelId(int deviceId) {
		return "_devlbl" + deviceId;
	}

	private static String getMqttButtonId(int deviceId) {
		return "_mqttButton" + deviceId;
	}

	private static String getMtconnectButtonId(int deviceId) {
		return "_mtconnectButton" + deviceId;
	}
	private static String getSolumnButtonId(int deviceId) {
		return "_solumnButton" + deviceId;
	}
	private static String getCliButtonId(int deviceId) {
		return "_CliButton" + deviceId;
	}	
	private static String getRestButtonId(int deviceId) {
		return "_restButton" + deviceId;
	}
	
	private static String getEuromapButtonId(int deviceId) {
		return "_euromapButton" + deviceId;
	}
	
	private static String getRciButtonId(int deviceId) {
		// Both the rcitrubend and melsec buttons use this prefix; a row has only one
		// protocol-specific button, so their ids do not collide within a row.
		return "_rciButton" + deviceId;
	}
	
	private static String getMelsecButtonId(int deviceId) {
		return "_melsecButton" + deviceId;
	}
	
	private static String getRciTrulaserButtonId(int deviceId) {
		return "_rciTrulaserButton" + deviceId;
	}
	
	private static String getOpcuaButtonId(int deviceId) {
		return "_opcuaButton" + deviceId;
	}

	private static String getAcousticInsightButtonId(int deviceId) {
		return "_acousticInsightButton" + deviceId;
	}
	
	private static String getOpcdaButtonId(int deviceId) {
		return "_opcdaButton" + deviceId;
	}

	private static String getSnmpButtonId(int deviceId) {
		return "_snmpButton" + deviceId;
	}

	private static String getCsvButtonId(int deviceId) {
		return "_csvButton" + deviceId;
	}

	private static String getFileButtonId(int deviceId) {
		return "_fileButton" + deviceId;
	}

	private static String getCr640ButtonId(int deviceId) {
		return "_cr640Button" + deviceId;
	}
	
	private static String getDbButtonId(int deviceId) {
		// Several protocol buttons share this prefix; each row has a single protocol-specific
		// cell, so the ids stay distinct per device.
		return "_dbButton" + deviceId;
	}
	
	private static String getLasitButtonId(int deviceId) {
		return "_lasitButton" + deviceId;
	}
	
	private static String getNewDbButtonId(int deviceId) {
		return "_newdbButton" + deviceId;
	}
	
	private static String getGallusButtonId(int deviceId) {
		return "_gallusButton" + deviceId;
	}
	
	private static String getNemesisButtonId(int deviceId) {
		return "_nemesisButton" + deviceId;
	}
	
	private static String getMecmaticaButtonId(int deviceId) {
		return "_mecmaticaButton" + deviceId;
	}
	
	private static String getPartProgramManagerButtonId(int deviceId) {
		return "_partProgramManagerButton" + deviceId;
	}

	private static String getDaqnaviButtonId(int deviceId) {
		return "_daqnaviButton" + deviceId;
	}

	private static String getDescriptionId(int deviceId) {
		return "_desc" + deviceId;
	}

	private static String getAliasId(int deviceId) {
		return "_alias" + deviceId;
	}

	private static String getPortId(int deviceId) {
		// "_port" names the port drop-down, while "_tcpport" names the TCP port number box.
		return "_port" + deviceId;
	}

	private static String getIdId(int deviceId) {
		return "_id" + deviceId;
	}

	private static String getIPId(int deviceId) {
		return "_ip" + deviceId;
	}

	private static String getTCPPortId(int deviceId) {
		return "_tcpport" + deviceId;
	}

	private static String getStatusCellId(int deviceId) {
		return "_statcell" + deviceId;
	}
	
	private static String getCycleTimeCellId(int deviceId) {
		return "_cyclecell" + deviceId;
	}

	private static String getDeleteButtonId(int deviceId) {
		return "_delbtt" + deviceId;
	}

	private static String getEncapsId(int deviceId) {
		return "_encapsCbx" + deviceId;
	}

	private static String getRackId(int deviceId) {
		// The S7 and FINS rack boxes share this prefix, so update handles both with the same rule.
		return "_s7Rack" + deviceId;
	}

	private static String getSlotId(int deviceId) {
		// The S7 and ethernetip slot boxes share this prefix, so update handles both with the same
		// rule.
		return "_s7Slot" + deviceId;
	}

	public static DeviceData getDeviceData(Listitem listitem) {
		// Reads the DeviceData that renderItem stored on a row; an item holding any other value
		// throws ClassCastException.
		return (DeviceData) listitem.getValue();
	}

	/**
	 * Gives the default TCP port for a protocol; createTCPPort uses it only when the configuration
	 * has no port. For example, "Modbus" is lower-cased to "modbus" and gives 502, while "xyz"
	 * matches no case and gives 80.
	 */
	private int getDefaultPortByProtocol(String protocol) {
		// Matching ignores case, and any protocol not listed gets 80.
		switch (protocol.toLowerCase()) {
		case "s7":return 102;
		case "snmp":return 161;
		case "modbus":return 502;
		case "meldas":return 683;
		case "mqtt":return 1883;
		// isac has no return of its own, so it falls through to the opc case and also gets 4840.
		case "isac":
		case "opc":return 4840;
		case "irc5":return 5512;
		case "fanuc":return 8193;
		case "focas":return 8193;
		case "heidenhain":return 19003;
		case "heidenhaindnc":return 19003;
		case "siemens":return 9000;
		case "siemens_micro":return 9000;
		case "magazzino":return 9000;
		case "fins":return 9600;
		case "pvi":return 11159;
		case "selca":return 24000;
		case "ethernetip":return 44818;
		case "gallus":return 80;
		case "mecmatica":return 80;
		case "melsec":return 5000;
		case "mtconnect":return 80;
		case "printos":return 443;
		case "smartrob":return 1883;
		case "penta":return 4002;
		default:return 80;
		}
	}

}

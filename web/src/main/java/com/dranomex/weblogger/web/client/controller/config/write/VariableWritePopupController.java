/*
 * Drives a popup that writes a new value to one device variable. doAfterCompose reads the call
 * arguments, then initUI chooses one input widget from the return data type, the decode list and
 * the variable's custom type, fills it from the buffered current value, and starts a timer that
 * keeps the current-value label fresh. saveWrite reads the chosen widget back, undoes scaling for
 * plain numbers and queues the value on a write queue, then notifies the caller and detaches. The
 * decode model filled by initUI decides in both methods which widget is in use, so initUI must
 * have run before saveWrite.
 */
package com.dranomex.weblogger.web.client.controller.config.write;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.databuffer.DataBufferUpdater;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Loopback;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xmod.XmodVirtualVariable;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.ui.TimerUtil;
import com.dranomex.weblogger.web.client.ui.util.UIUtils;
import com.dranomex.weblogger.writer.DummyWriteQueue;
import com.dranomex.weblogger.writer.ProtocolControllerWriteQueue;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import cz.datalite.stereotype.Autowired;
import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkEvents;
import cz.datalite.zk.annotation.ZkModel;
import cz.datalite.zk.composer.DLComposer;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Timebox;
import org.zkoss.zul.api.Timer;

/**
 * Composer di VariableWritePopup
 *
 */
@Controller
@ZkController(name = "varWriteCtl")
public class VariableWritePopupController extends DLComposer {

	private static final Logger logger = LoggerFactory
			.getLogger(VariableWritePopupController.class);

	/**
	 * Key of the argument map entry holding the VariableWritePopupData. getParams throws if it is
	 * absent.
	 */
	public static final String VARIABLE_DATA = "variableData";

	/**
	 * Key of the required PopupCloseNotifier, which is told whether the popup closed through OK or
	 * cancel.
	 */
	public static final String POPUP_CLOSE_NOTIFIER = "popupCloseNotifier";

	/**
	 * These registry lookups run when the controller instance is created, before doAfterCompose.
	 */
	private XmodService xmodService = WebLoggerRegistry
			.get(XmodService.class);
	
	private XcfgService xcfgService = WebLoggerRegistry
			.get(XcfgService.class);
	
	private XvarService xvarService = WebLoggerRegistry
			.get(XvarService.class);

	/**
	 * Set by getParams. The device lookup, initUI and saveWrite all read ids and the data type
	 * from it, so it must be set before any of them runs.
	 */
	private VariableWritePopupData variableData;

	private PopupCloseNotifier popupCloseNotifier;

	/**
	 * initUI makes at most one of these input widgets visible, and saveWrite reads back the one
	 * chosen by the same tests.
	 */
	@ZkComponent
	private Decimalbox numericValue = null;

	@ZkComponent
	private Datebox dateBox = null;

	@ZkComponent
	private Datebox dateTimeBox = null;

	@ZkComponent
	private Textbox textBox = null;

	@ZkComponent
	private Timebox timeBox = null;

	@ZkComponent
	private Listbox booleanListbox = null;

	@ZkComponent
	private Listbox decodeListbox = null;

	@ZkComponent
	private Label varNameLabel = null;

	@ZkComponent
	private Label engUnitLabel = null;

	@ZkComponent
	private Label currentValueLabel = null;

	/**
	 * Its onTimer events re-run refreshCurrentValueLabel while the popup is open.
	 */
	@ZkComponent
	private Timer reloadDataTimer = null;

	@Autowired
	private TimerUtil timerUtil = null;

	private DataBuffer buffer = null;

	/**
	 * Set in doAfterCompose. isWriteSupported reads its protocol.
	 */
	private Device dev;

	/**
	 * Decode entries for the variable, filled once in initUI. A non-empty model is what hasDecode
	 * reports as true.
	 */
	@ZkModel
	private final ListModelList decodeValuesModel = new BindingListModelList(new LinkedList(), true);


	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// getParams must come before the device lookup and initUI, because both read variableData.
		// The buffer must also be set before initUI reads the current value.
		getParams(execution.getArg());
		buffer = WebLoggerRegistry.get(DataBuffer.class);
		dev = xcfgService.getDevice(variableData.getDeviceId());
		initUI();
	}
	
	/**
	 * Returns true for a virtual variable, or when the device protocol matches one of the listed
	 * names, ignoring case. The virtual test comes first, so for a virtual variable the protocol
	 * is never read. Only the STRING branches of initUI and saveWrite use it.
	 */
	private Boolean isWriteSupported () {
		XmodKey catalogKey = xcfgService.getDeviceXmodKey(variableData
				.getDeviceId());
		Variable variable = xmodService.getVariable(catalogKey,
				variableData.getVariableId());
		//SE LA VARIABILE E' VIRTUALE
		Boolean isVirtualVariable = (variable instanceof XmodVirtualVariable);
		return		isVirtualVariable|| 
					dev.getProtocol().equalsIgnoreCase("s7") || 
					dev.getProtocol().equalsIgnoreCase("modbus") || 
					dev.getProtocol().equalsIgnoreCase("euromap63") ||
					dev.getProtocol().equalsIgnoreCase("opc") || 
					dev.getProtocol().equalsIgnoreCase("isac") || 
					dev.getProtocol().equalsIgnoreCase("opcda") || 
					dev.getProtocol().equalsIgnoreCase("melsec") ||
					dev.getProtocol().equalsIgnoreCase("fins") ||
					dev.getProtocol().equalsIgnoreCase("heidenhain") || 
					dev.getProtocol().equalsIgnoreCase("nemesis") || 
					dev.getProtocol().equalsIgnoreCase("mqtt") ||
					dev.getProtocol().equalsIgnoreCase("csv") || 
					dev.getProtocol().equalsIgnoreCase("ethernetip") || 
					dev.getProtocol().equalsIgnoreCase("pvi") || 
					dev.getProtocol().equalsIgnoreCase("codenet") || 
					dev.getProtocol().equalsIgnoreCase("comau") || 
					dev.getProtocol().equalsIgnoreCase("okuma") || 
					dev.getProtocol().equalsIgnoreCase("file") || 
					dev.getProtocol().equalsIgnoreCase("db") ||
					dev.getProtocol().equalsIgnoreCase("sermac") || 
					dev.getProtocol().equalsIgnoreCase("lasit")	|| 
					dev.getProtocol().equalsIgnoreCase("slm500") || 
					dev.getProtocol().equalsIgnoreCase("remsoft") ||
					dev.getProtocol().equalsIgnoreCase("newdb") ||
					dev.getProtocol().equalsIgnoreCase("ceia") ||
					dev.getProtocol().equalsIgnoreCase("irc5") || 
					dev.getProtocol().equalsIgnoreCase("idecon") ||
					dev.getProtocol().equalsIgnoreCase("cli") ||
					dev.getProtocol().equalsIgnoreCase("cigiemme") ;
	}

	@SuppressWarnings("rawtypes")
	private void getParams(Map args) throws Exception {
		// A missing key ends composition with a checked Exception naming that key. A value of the
		// wrong type fails at the cast instead.
		if (!args.containsKey(VARIABLE_DATA))
			throw new Exception("Parametro " + VARIABLE_DATA + " mancante");
		this.variableData = (VariableWritePopupData) args.get(VARIABLE_DATA);

		if (!args.containsKey(POPUP_CLOSE_NOTIFIER)) {
			throw new Exception("Parametro " + POPUP_CLOSE_NOTIFIER + " mancante");
		} else {
			this.popupCloseNotifier = (PopupCloseNotifier) args
					.get(POPUP_CLOSE_NOTIFIER);
		}
	}

	private void initUI() throws Exception {
		// The buffered entry supplies the prefill value. Its last valid update time decides
		// whether a prefill is shown at all.
		Data curData = buffer.getData(variableData.getGlobalId());

		XmodKey catalogKey = xcfgService.getDeviceXmodKey(variableData
				.getDeviceId());
		
		// The decode list is loaded only when the xvar service reports a decode for this global
		// id. Later branches test the model through hasDecode and do not ask the service again.
		if( xvarService.variableHasDecode(variableData.getGlobalId()) )
			decodeValuesModel.addAll(xmodService.getVariableDecode(catalogKey, variableData.getVariableId()).getValue());
		
		//XXX per tutti i protocolli controllo se c'è una decode sul valore.

		switch (variableData.getReturnDataType()) {
		case BOOLEAN:
			Boolean curBoolValue = false;
			if (curData.getValue() != null
					&& curData.getValue() instanceof Boolean) {
				curBoolValue = (Boolean) curData.getValue();
			} else {
				// Any non-Boolean value counts as true unless it is null, "false" in any letter
				// case, or "0". For example, "1" and "yes" give true, while "FALSE" gives false.
				curBoolValue = (curData.getValue() != null
						&& !curData.getValue().toString()
								.equalsIgnoreCase("false") && !curData
						.getValue().toString().equals("0")) ? true : false;
			}
			
			if(hasDecode()) {
				decodeListbox.setVisible(true);
				// The renderer selects the decode item whose input string equals "true" or
				// "false", which is Boolean.toString of the current value.
				decodeListbox.setItemRenderer(new DecodeRenderer (curBoolValue));
			} else {
				booleanListbox.setVisible(true);
				// With no valid update yet, no item is preselected, so saveWrite's empty-selection
				// check makes the user choose. The code treats index 0 as true and index 1 as
				// false.
				if (curData.getLastValidUpdateTime() != null) {
					booleanListbox.setSelectedIndex(curBoolValue ? 0 : 1);
				}
			}
			break;
		case NUMERIC:
			// Every stored form is widened to a Number so that the date widgets and the numeric
			// box share one path. A Date becomes epoch milliseconds.
			Number curNumValue = 0;
			// STIAMO ALLARGANDO IL UN NUMERO A PIACERE PER I PARSING COME LONG
			// CHE E' COMPATIBILE SIA CON LA DATA CHE CON IL VALORE STESSO.
			if (curData.getValue() == null) {
				curNumValue = 0;
			} else if (curData.getValue() instanceof Date) {
				curNumValue = ((Date) curData.getValue()).getTime();
			} else if (curData.getValue() instanceof String) {
				try {
					// The default-locale NumberFormat parses a leading number and ignores what
					// follows, so "12abc" gives 12. A blank string gives 0, and text with no
					// leading number, such as "abc", throws ParseException and also ends up as 0.
					curNumValue = NumberFormat.getInstance().parse(StringUtils.isBlank(curData.getValue().toString()) ? "0" : curData.getValue().toString());
				} catch (ParseException e) {
					curNumValue = NumberFormat.getInstance().parse("0");
				}
			} else {
				// Any other value must already be a Number, or the cast fails.
				curNumValue = (Number) curData.getValue();
			}
			
			if(hasDecode()) {
				decodeListbox.setVisible(true);
				// The renderer compares each decode input with curNumValue.toString(). A Long 5
				// matches "5", but a Double 5.0 renders as "5.0" and does not.
				decodeListbox.setItemRenderer(new DecodeRenderer (curNumValue));
			} else {
				
				String specialType = xmodService.getVariable(catalogKey,
						variableData.getVariableId()).getCustomType();
	
				if (!StringUtils.isEmpty(specialType)) {
	
					if (specialType.equalsIgnoreCase("DATE")) {
	
						dateBox.setVisible(true);
						// The number is read as epoch milliseconds. Without a valid update the
						// widget shows the current date instead.
						dateBox.setValue(curData.getLastValidUpdateTime() != null ? new Date(
								curNumValue.longValue()) : new Date());
					} else if (specialType.equalsIgnoreCase("DATE_AND_TIME")) {
	
						dateTimeBox.setVisible(true);
						dateTimeBox.setValue(curData.getLastValidUpdateTime() != null ? new Date(
								curNumValue.longValue()) : new Date());
					} else if (specialType.equalsIgnoreCase("TIME")) {
	
						timeBox.setVisible(true);
						timeBox.setValue(curData.getLastValidUpdateTime() != null ? new Date(
								curNumValue.longValue()) : new Date());
	
					}
				} else {
					numericValue.setVisible(true);
					if (curData.getLastValidUpdateTime() != null) {
						numericValue.setValue(new BigDecimal(curNumValue.doubleValue()));
					}
				}
			}
			break;
		case STRING:
			String curStrValue = (curData.getValue() != null) ? curData
					.getValue().toString() : "";
			// The box is enabled first and disabled again only when writes are unsupported, in
			// which case it shows the unsupported label instead of the value.
			textBox.setDisabled(false);
			textBox.setVisible(true);
			if (isWriteSupported()) {
				textBox.setValue((curData.getLastValidUpdateTime() != null) ? curStrValue : "");
			} else {
				textBox.setDisabled(true);
				textBox.setValue(Labels.getLabel("modbusVarWrite.unsupported"));
			}
			break;
		default:
			// Any return data type other than BOOLEAN, NUMERIC or STRING aborts composition.
			throw new RuntimeException(
					Labels.getLabel("modbusVarWrite.unsupported"));
		}

		varNameLabel.setValue(Labels.getLabel("modbusVarWrite.varNameLabel",
				new Object[] { variableData.getVariableName() }));
		engUnitLabel.setValue(variableData.getEngUnit());
		// The label is filled once right away and then again on every timer tick by the listener
		// below.
		refreshCurrentValueLabel();
		timerUtil.initTimer(reloadDataTimer);

		reloadDataTimer.addEventListener("onTimer", new EventListener() {

			@Override
			public void onEvent(Event evt) throws Exception {
				refreshCurrentValueLabel();
			}
		});

	}
	
	private boolean hasDecode() {
		return !decodeValuesModel.isEmpty();
	}



	/**
	 * Bound to the save button and to the OK key. When validation fails it returns early, so
	 * nothing is queued and the popup stays open with the error marks.
	 */
	@ZkEvents(events = { @ZkEvent(id = "saveButton"),
			@ZkEvent(event = "onOK") })
	public void saveWrite() {

		Object variableValue = null;
		boolean valid = true;
		
		switch (variableData.getReturnDataType()) {
		case BOOLEAN:
			if(hasDecode())
				variableValue = Boolean.parseBoolean((String)decodeListbox.getSelectedItem().getValue());
			else if (booleanListbox.getSelectedItem() == null) {
				Clients.wrongValue(booleanListbox, Labels.getLabel("noEmpty"));
				valid = false;
			} else
				variableValue = Boolean.parseBoolean((String) booleanListbox
					.getSelectedItem().getValue());
			break;
		case NUMERIC:

			if(hasDecode()) {
				// A decode input string must be an integer such as "3", since "3.5" would throw
				// NumberFormatException. Decode values are queued as they are, without the
				// unscaling done below.
				variableValue = Integer.valueOf((String) decodeListbox.getSelectedItem().getValue());
			} else {
	
				XmodKey catalogKey = this.xcfgService
						.getDeviceXmodKey(variableData.getDeviceId());
				Variable variable = this.xmodService.getVariable(catalogKey,
						variableData.getVariableId());
	
				String specialType = variable.getCustomType();
				if (!StringUtils.isEmpty(specialType)) {
	
					if (specialType.equalsIgnoreCase("DATE")) {
	
						Clients.clearWrongValue(dateBox);
						// Dates are written as epoch milliseconds in a Long. An empty box leaves
						// the value null.
						variableValue = dateBox.getValue() != null ? dateBox.getValue().getTime() : null;
					} else if (specialType.equalsIgnoreCase("DATE_AND_TIME")) {
	
						Clients.clearWrongValue(dateTimeBox);
						variableValue = dateTimeBox.getValue() != null ? dateTimeBox.getValue().getTime() : null;
					} else if (specialType.equalsIgnoreCase("TIME")) {
	
						Clients.clearWrongValue(timeBox);
						variableValue = timeBox.getValue() != null ? timeBox.getValue().getTime() : null;
					}
	
				} else {
	
					Clients.clearWrongValue(numericValue);
					// This is the numeric box's BigDecimal, or null when the box is empty.
					variableValue = numericValue.getValue();
				}
	
				// Scaling is undone in two stages: the xvar offset and scale factor first, then
				// the xmod scale. An empty field stays null for the emptiness check below.
				if (variableValue != null) {
					variableValue = DataBufferUpdater.getXvarUnscaledValue(
							(Number) variableValue, variableData.getXvarOffset(),
							variableData.getXvarScaleFactor());
					variableValue = DataBufferUpdater.getXmodUnscaledValue(
							(Number) variableValue, variableData.getXmodScale());
				}
	
				// An empty field marks the widget that was in use and cancels the write through
				// valid.
				if (variableValue == null) {
					if (!StringUtils.isEmpty(specialType)) {
	
						if (specialType.equalsIgnoreCase("DATE")) {
	
							Clients.wrongValue(dateBox, Labels.getLabel("noEmpty"));
							valid = false;
						} else if (specialType.equalsIgnoreCase("DATE_AND_TIME")) {
	
							Clients.wrongValue(dateTimeBox, Labels.getLabel("noEmpty"));
							valid = false;
						} else if (specialType.equalsIgnoreCase("TIME")) {
	
							Clients.wrongValue(timeBox, Labels.getLabel("noEmpty"));
							valid = false;
						}
					} else {
						Clients.wrongValue(numericValue, Labels.getLabel("noEmpty"));
						valid = false;
					}
				}
			}
			break;
		case STRING:
			// The text is read only when the protocol supports writes.
			if (isWriteSupported()) {
				Clients.clearWrongValue(textBox);
				variableValue = textBox.getValue();
			}
			break;
		default:
			throw new RuntimeException(
					Labels.getLabel("modbusVarWrite.unsupported"));
		}

		if (!valid) {
			return;
		}

		// ACCODAMENTO SCRITTURA VARIABILE
		int variableId = variableData.getVariableId();
		logger.debug(
				"Accodamento scrittura variabile {} del device {} con valore {}",
				variableId, variableData.getDeviceId(), variableValue);
		
		// These locals shadow the fields of the same name and fetch the same services from the
		// registry again.
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		XmodKey key = xcfgService.getDeviceXmodKey(variableData.getDeviceId());
		
		int deviceId = variableData.getDeviceId();
		
		
		// XXX verifico se la porta a cui e' associato questo device è un loopback (controller fake): in caso
		// positivo scrivo direttamente nella DummyWriteQueue, altrimenti nella coda del protocollo della variabile
		Integer portId = xcfgService.getDevice(deviceId).getPortId();
		// A device on a Loopback port writes to the DummyWriteQueue. Any other device writes to
		// the queue matching the variable's type.
		if (portId != null && xcfgService.getPort(portId) instanceof Loopback) {
			DummyWriteQueue dummyWriteQueue = WebLoggerRegistry.get(DummyWriteQueue.class);
			dummyWriteQueue.add(deviceId, variableId, variableValue);
		} else {
			ProtocolControllerWriteQueue writeQueue = ProtocolControllerWriteQueue
					.getQueueFromTypeVariable(xmodService.getVariable(key, variableId));
			// When no queue matches the variable, no write is queued, yet the popup still closes
			// as it does on success.
			if (writeQueue != null)
				writeQueue.add(deviceId, variableId, variableValue);
		}

		// The caller is notified before the popup detaches itself.
		popupCloseNotifier.onOkPressed();
		self.detach();
	}

	/**
	 * Shows the empty-cell marker when there has been no valid update or the value is null.
	 * Otherwise it uses the default UI formatter and falls back to toString if formatting throws.
	 * The qualityBad style class is set while the buffered quality flag is false and cleared
	 * otherwise.
	 */
	private void refreshCurrentValueLabel() {
		logger.debug("Refresh valore attuale della variabile");
		Data varData = buffer.getData(variableData.getGlobalId());
		Object varValue = varData.getValue();
		String labelValue;
		if (varData.getLastValidUpdateTime() ==null || varValue == null) {
			labelValue = UIUtils.getEmptyCellValue();
		} else {
			try {
				labelValue = UIUtils.getDefaultUIFormatter().format(varValue);
			} catch (Exception e) {
				labelValue = varValue.toString();
			}
		}
		currentValueLabel.setValue(labelValue);

		if (varData.isQuality()) {
			currentValueLabel.setClass("");
		} else {
			currentValueLabel.setClass("qualityBad");
		}

	}

	/**
	 * Bound to the cancel button and the Cancel key. It notifies the caller and detaches without
	 * queuing anything.
	 */
	@ZkEvents(events = { @ZkEvent(id = "cancelButton"),
			@ZkEvent(event = "onCancel") })
	public void onCancel() {
		logger.debug("onCancel");
		this.popupCloseNotifier.onCancelPressed();
		self.detach();
	}

}

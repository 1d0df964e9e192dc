/*
 * Runs a popup where the user picks a device type from a catalog component and a number of
 * instances, then closes the window and hands a result map back to the opener. A catalog selection
 * event stores the chosen type and swaps the hint box for the instance box. OK checks that a type
 * is set and that the spinner value is in range before closing. Cancel, from the button or the
 * window's onCancel event, closes at once. Every close returns the same map, keyed by the public
 * constants, with PAYLOAD telling the opener which path closed it.
 */
package com.dranomex.weblogger.web.client.controller.config.devices;

import com.dranomex.weblogger.model.entity.XmodData;
import com.dranomex.weblogger.web.client.macro.xmodcatalog.XmodCatalogComponent;
import com.dranomex.weblogger.web.client.macro.xmodcatalog.event.XmodCatalogSelectionEvent;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.ui.util.DeviceUtils;

import cz.datalite.helpers.ZKHelper;
import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkEvents;
import cz.datalite.zk.composer.DLComposer;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Spinner;

@Controller
@ZkController(name = "addDevicesPopupController")
public class AddDevicesPopupController extends DLComposer {

	private static final Logger logger = LoggerFactory.getLogger(AddDevicesPopupController.class);

	public static final String DEVICE_TYPE = "deviceType";
	public static final String NUMBER_OF_INSTANCES = "numberOfInstances";

	public static final String PAYLOAD = "payload";

	/**
	 * Holds the popup result across callbacks. DEVICE_TYPE is absent until the first catalog
	 * selection, and NUMBER_OF_INSTANCES is replaced on OK.
	 */
	private final Map<String, Object> resultArgs = new HashMap<>();

	@ZkComponent
	private XmodCatalogComponent xmodCatalogComponent;

	@ZkComponent
	private Hbox deviceInstancesBox;
	@ZkComponent
	private Hbox selectADeviceBox;
	@ZkComponent
	private Spinner deviceInstancesSpinner;
	@ZkComponent
	private Label selectedDeviceLabel;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		logger.debug("doAfterCompose");
		// Seeds a count of 1 so the map always carries a number, even when the popup is closed by
		// cancel.
		this.resultArgs.put(NUMBER_OF_INSTANCES, 1);
		// Routes the window's own onCancel event to doCancel, so that path also closes with the
		// "onCancel" payload.
		this.self.getFellow("addDevicesPopupWindow").addEventListener("onCancel", new EventListener() {
			@Override
			public void onEvent(Event arg0) throws Exception {
				doCancel();
			}
		});
		this.xmodCatalogComponent.addEventListener("onXmodCatalogSelection", new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				logger.debug("Ricevuto evento di selezione device");
				XmodCatalogSelectionEvent csEvent = (XmodCatalogSelectionEvent) event;
				onDeviceSelected(csEvent.getSelection());
			}
		});
	}

	public void onDeviceSelected(XmodData deviceType) {
		this.selectedDeviceLabel.setValue(DeviceUtils.getDeviceLabel(deviceType));
		// The boxes are swapped only on the first selection. Later selections only update the
		// label and the stored type.
		if (this.selectADeviceBox.isVisible()) {
			this.selectADeviceBox.setVisible(false);
			this.deviceInstancesBox.setVisible(true);
		}
		this.resultArgs.put(DEVICE_TYPE, deviceType);
	}

	/**
	 * Click su "Ok", effettua la validazione prima di chiudere la finestra.
	 */
	@ZkEvents(events = { @ZkEvent(id = "okButton") })
	public void doOK() {
		logger.debug("doOK");
		if (this.resultArgs.get(DEVICE_TYPE) == null) {
			MessageBoxUtil.showWarning("config.devices.noDeviceSelected.errMsg");
			return;
		}

		// The upper bound is read from a component attribute and may be absent. If present, it is
		// parsed from its string form. For example, with max "10", a value of 12 is rejected, and
		// so is 0 or an empty spinner.
		Object max = this.deviceInstancesSpinner.getAttribute("max");
		Integer instances = this.deviceInstancesSpinner.getValue();
		if (instances == null || instances < 1 || (max != null && instances > Integer.valueOf(max.toString()))) {
			MessageBoxUtil.showError("config.devices.deviceInstances.longErrMsg");
			return;
		}

		this.resultArgs.put(NUMBER_OF_INSTANCES, instances);
		// Passes the map to the opener's close listener, with PAYLOAD set to "onOK".
		ZKHelper.closeDetailWindow(self, true, getResultArgs("onOK"));
	}

	// Click su "Cancel".
	@ZkEvents(events = { @ZkEvent(id = "cancelButton"), @ZkEvent(event = "onCancel") })
	public void doCancel() {
		logger.debug("doCancel");
		ZKHelper.closeDetailWindow(this.self, true, getResultArgs("onCancel"));
	}

	private Map<String, Object> getResultArgs(String payload) {
		// Overwrites PAYLOAD on every call and returns the shared map itself, not a copy.
		this.resultArgs.put(PAYLOAD, payload);
		return this.resultArgs;
	}
}

/*
 * Lets the user edit the part-program manager parameters of the device passed in the execution
 * args, in a modal window. If the device has no manager, one is created from the required
 * parameters and type of the device's module definition; otherwise a copy of the current manager
 * is kept as a snapshot. A PASSWORD value is decrypted for editing, and the parameters are bound
 * to a grid whose row editors write changes into the same RequiredParam objects. Save encrypts
 * PASSWORD again and closes the window; cancel closes it and puts the snapshot back on the device.
 */
package com.dranomex.weblogger.web.client.controller.config.partProgramManager;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xmod.PartProgramManager;
import com.dranomex.weblogger.schema.xmod.RequiredParam;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Button;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Window;

@Controller
@ZkController(name = "configurePartProgramManagerCtl")
public class ConfigurePartProgramManagerController extends DLComposer {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(ConfigurePartProgramManagerController.class);

	@ZkComponent
	private Button cancelButton;

	@ZkComponent
	private Button saveButton;

	@ZkComponent
	private Window configurePartProgramManagerWindow;
	
	@ZkComponent
	private Grid paramsGrid;
	
	private Device device;
	
	private PartProgramManager partProgramManagerOld;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		final Map<?, ?> args = Executions.getCurrent().getArg();
		// The opener must pass the device under this key. The dialog edits this same Device
		// object, so the caller sees every change without copying anything back.
		device = (Device) args.get("partProgramsDevice");
		
		if(device.getPartProgramManager() == null) {
			device.setPartProgramManager(new PartProgramManager());
			device.getPartProgramManager().getRequiredParam().addAll(getRequestedParametersFromXmod(device));
			// The module definition is looked up a second time here only to copy its type; if
			// there is no definition, the new manager keeps no type.
			XmodKey xmodKey = XcfgService.getDeviceXmodKey(device);
			final XmodService xmod = WebLoggerRegistry.get(XmodService.class); // NOSONAR
			final PartProgramManager xmodppManager = xmod.getPartProgramsManager(xmodKey);
			if(xmodppManager != null) {
				device.getPartProgramManager().setType(xmodppManager.getType());
			}
		} else {
			// The snapshot copies each field into new RequiredParam objects, so edits made through
			// the grid do not reach it. It is taken before the decrypt loop below, so it holds the
			// stored, still encrypted PASSWORD value.
			partProgramManagerOld = new PartProgramManager();
			partProgramManagerOld.setType(device.getPartProgramManager().getType());
			List<RequiredParam> requiredParam = new ArrayList<>(); 
			for (RequiredParam requiredParam1 : device.getPartProgramManager().getRequiredParam()) {
				RequiredParam r = new RequiredParam();
				r.setCustomizable(requiredParam1.isCustomizable());
				r.setDataType(requiredParam1.getDataType());
				r.setDescription(requiredParam1.getDescription());
				r.setName(requiredParam1.getName());
				r.setValue(requiredParam1.getValue());
				requiredParam.add(r);
			}
			partProgramManagerOld.getRequiredParam().addAll(requiredParam);
		}
			
		// Only a parameter named exactly PASSWORD with a non-blank value is decrypted, so the grid
		// shows plain text; onSave encrypts it again.
		for (RequiredParam requiredParam : device.getPartProgramManager().getRequiredParam()) {
			if(requiredParam.getName().equals("PASSWORD") && !StringUtils.isBlank(requiredParam.getValue())) {
				PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();
				requiredParam.setValue(crypter.decrypt(requiredParam.getValue()));
			}
		}
		
		// The renderer gets the save button so that any edit can enable it again.
		paramsGrid.setRowRenderer(new ConfigurePartProgramManagerRowRenderer(saveButton));
		paramsGrid.setModel(new ListModelList(device.getPartProgramManager().getRequiredParam()));
		// With at least one parameter, save starts disabled until the user changes something; with
		// no parameters it stays enabled.
		if(hasRequiredPartProgramsParamToConfig()) {
			saveButton.setDisabled(true);
		}
	}

	@ZkEvent(id = "cancelButton", event = "onClick")
	public void onCancel(Event event) throws Exception {
		logger.debug("Annullamento richiesto");
		configurePartProgramManagerWindow.detach();
		// If this dialog created the manager, the snapshot is null, so cancelling leaves the
		// device with no manager, as it was before opening.
		device.setPartProgramManager(partProgramManagerOld);
	}
	
	private boolean hasRequiredPartProgramsParamToConfig() {
		return !device.getPartProgramManager().getRequiredParam().isEmpty();
	}
	
	@ZkEvent(id = "saveButton", event = "onClick")
	public void onSave(Event event) throws Exception {
		
		if(hasRequiredPartProgramsParamToConfig()) {
			for(RequiredParam modelParam : device.getPartProgramManager().getRequiredParam()) {
				if(modelParam.getName().equals("PASSWORD")) {
					PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();
					// An empty or null password is stored as an empty string rather than
					// encrypted; any other value goes back to its encrypted form.
					modelParam.setValue(!StringUtils.isEmpty(modelParam.getValue()) ? crypter.encrypt(modelParam.getValue()) : ""); //NOSONAR
				}
			}
		}
		
		configurePartProgramManagerWindow.detach();
		
	}
	
	/**
	 * Returns an empty list, not null, when the module definition or its parameter list is
	 * missing.
	 */
	private List<RequiredParam> getRequestedParametersFromXmod(Device device) {
		List<RequiredParam> toReturn = new ArrayList<>();
		XmodKey xmodKey = XcfgService.getDeviceXmodKey(device);
		final XmodService xmod = WebLoggerRegistry.get(XmodService.class); // NOSONAR
		PartProgramManager ppManager = xmod.getPartProgramsManager(xmodKey);
		if(ppManager != null && ppManager.getRequiredParam() != null) {
			toReturn.addAll(ppManager.getRequiredParam());
		}
			
		return toReturn;
	}

}

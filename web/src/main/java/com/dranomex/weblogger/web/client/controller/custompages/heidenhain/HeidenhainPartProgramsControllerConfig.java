/*
 * Drives one device's part-program browser. On compose it reads the Device from the execution
 * arguments under "heidenhainPartProgramConfig" and adds one combo item for each file folder
 * configured for that device. Each selection builds a fresh HeidenhainPPManager and
 * HeidenhainMemTreeModel rooted at the chosen folder, then installs them on the tree together with
 * a HeidenhainTreeItemRenderer.
 */
package com.dranomex.weblogger.web.client.controller.custompages.heidenhain;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.protocol.heidenhain.request.HeidenhainPPManager;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xmod.FileFolder;
import com.dranomex.weblogger.util.PPMetadata;
import com.dranomex.weblogger.web.client.api.XmodFolderUtils;
import com.dranomex.weblogger.xml.xcfg.XcfgService;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.composer.DLComposer;

import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.Tree;

/**
 * Classe che fornisce il controller per la pagina cliente per la gestione del
 * File System delle macchine Heidenhain
 * 
 */
@Controller
@ZkController(name = "heidenhainPartProgramsCtl")
public class HeidenhainPartProgramsControllerConfig extends DLComposer {

	/**
	 * The device for which is shown the PP Manager
	 */
	Device heidenhainDevice = null;

	/**
	 * The tree rappresents the files or directories on the CN file system
	 */
	@ZkComponent
	Tree heidenhainMemTree;

	/**
	 * The combobox with the list of root directories for the device
	 */
	@ZkComponent
	Combobox pathSelector;

	@Override
	public void doAfterCompose(Component comp) {
		try {
			// The super call comes before pathSelector and heidenhainMemTree are used below.
			super.doAfterCompose(comp);

			Map<String, Object> args = Executions.getCurrent().getArg();

			XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);

			// If the argument is absent, heidenhainDevice is null and the getDeviceId call below
			// throws; the outer catch then leaves the combo empty.
			heidenhainDevice = (Device) args.get("heidenhainPartProgramConfig");

			List<FileFolder> folderList = XmodFolderUtils.getFilesFolders(xcfgService.getDeviceXmodKey(heidenhainDevice
					.getDeviceId()));

			// A null folder list leaves the combo empty, but the selection listener is still
			// registered.
			if (folderList != null) {
				for (FileFolder fs : folderList) {

					Comboitem item = new Comboitem(fs.getAlias());
					// The FileFolder is stored as the item's value so the listener can recover its
					// alias, path and description.
					item.setValue(fs);
					pathSelector.appendChild(item);
				}

			}

			pathSelector.addEventListener(Events.ON_SELECT, new EventListener() {
				@Override
				public void onEvent(Event event) throws Exception {
					Comboitem selected = pathSelector.getSelectedItem();
					// With no selected item the current tree model is left unchanged.
					if (selected != null) {
						FileFolder fs = (FileFolder) selected.getValue();

						// The root node is built from the folder's alias, path and description;
						// its path is the first one the model lists.
						PPMetadata elem = new PPMetadata(fs.getAlias(), fs.getPath(), fs.getDescription(), false, 0L, 0L);

						// A new manager and model on every selection drops any cached listings, so
						// reselecting (the renderer posts ON_SELECT after an upload) reads the
						// device again.
						HeidenhainPPManager manager = new HeidenhainPPManager(heidenhainDevice.getDeviceId());

						HeidenhainMemTreeModel model = new HeidenhainMemTreeModel(elem, manager);

						heidenhainMemTree.setModel(model);
						// The renderer receives the combo so that it can post ON_SELECT to it and
						// rebuild this tree.
						heidenhainMemTree.setItemRenderer(new HeidenhainTreeItemRenderer(
								heidenhainDevice.getDeviceId(), pathSelector));

					}

				}
			});

		} catch (Exception e) {
			// Setup failures are only printed, and the page still renders.
			e.printStackTrace();

		}
	}

}

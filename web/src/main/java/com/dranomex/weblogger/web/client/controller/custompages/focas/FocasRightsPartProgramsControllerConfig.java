/*
 * Fills a tree for editing read and write rights on a FOCAS device's part-program folders. The
 * device, the save button and the AuthorizationSet come from attributes on the parent component,
 * not from execution arguments. Each combobox selection creates a FocasPPManager and builds a root
 * PPRightMetadata whose rights come from the set. It then hands one fresh pair of maps to both
 * RightsMemTreeModel and RightsTreeItemRenderer, so the model and renderer share node state for
 * that selection.
 */
package com.dranomex.weblogger.web.client.controller.custompages.focas;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.partprogrammanager.IPPManager;
import com.dranomex.weblogger.protocol.focas.protocolcontroller.FocasPPManager;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xmod.FileFolder;
import com.dranomex.weblogger.util.PPRightMetadata;
import com.dranomex.weblogger.web.client.api.XmodFolderUtils;
import com.dranomex.weblogger.web.client.controller.custompages.netfolder.RightsMemTreeModel;
import com.dranomex.weblogger.web.client.controller.custompages.netfolder.RightsTreeItemRenderer;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.composer.DLComposer;

import java.util.HashMap;
import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.Tree;

@Controller
@ZkController(name = "focasrightsPartProgramsCtl")
public class FocasRightsPartProgramsControllerConfig extends DLComposer {

	Device focasDevice = null;

	@ZkComponent
	Tree focasMemTree;

	@ZkComponent
	Combobox pathSelector;

	@Override
	public void doAfterCompose(Component comp) {
		try {
			// call base
			super.doAfterCompose(comp);

			Executions.getCurrent().getArg();

			XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
			// unbox argument
			final Device dev = (Device) comp.getParent().getAttribute("focasPartProgramConfig");
			final Button savebutton = (Button) comp.getParent().getAttribute("SAVE_BUTTON");
			final AuthorizationSet set = (AuthorizationSet) comp.getParent().getAttribute("authorizationSet");

			List<FileFolder> folderList = XmodFolderUtils.getFilesFolders(xcfgService.getDeviceXmodKey(dev.getDeviceId()));

			if (folderList != null) {
				for (FileFolder fs : folderList) {
					Comboitem item = new Comboitem(fs.getAlias());
					item.setValue(fs);
					pathSelector.appendChild(item);
				}
			}

			pathSelector.addEventListener("onSelect", new EventListener() {

				@Override
				public void onEvent(Event event) throws Exception {
					Comboitem selected = pathSelector.getSelectedItem();
					if (selected != null) {
						FileFolder fs = (FileFolder) selected.getValue();
						IPPManager manager = new FocasPPManager(dev.getDeviceId());
						// The rights lists hold paths in the manager's translated form, so the
						// real folder path is converted before the contains checks.
						String fakepathmanager = manager.translateToFakePath(fs.getPath());
						PPRightMetadata elem = new PPRightMetadata(fs.getAlias(), fs.getPath(), fs.getDescription(), false, set.getReadablesPprogramsList().contains(fakepathmanager),
								set.getWritablesPprogramsList().contains(fakepathmanager));

						// Created anew on each selection, so rights state from a previously chosen
						// folder is not carried into the new tree.
						HashMap<String, PPRightMetadata> allmetadata = new HashMap<String, PPRightMetadata>();
						ListMultimap<String, PPRightMetadata> data = ArrayListMultimap.create();

						RightsMemTreeModel model = new RightsMemTreeModel(elem, allmetadata, data, set, manager);
						focasMemTree.setModel(model);

						// Receives the same map, multimap and manager instances as the model.
						focasMemTree.setItemRenderer(new RightsTreeItemRenderer(allmetadata, data, set, savebutton, manager));
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

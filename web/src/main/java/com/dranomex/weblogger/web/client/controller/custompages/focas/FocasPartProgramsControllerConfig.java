/*
 * Drives one device tab. It fills the path combobox with the device's xmod folders, and each
 * selection builds a fresh FocasMemTreeModel rooted at the chosen folder plus a
 * FocasTreeItemRenderer for the tree. The renderer posts onSelect on the same combobox after an
 * upload or delete, which reruns this listener and reloads the tree from the CNC.
 */
package com.dranomex.weblogger.web.client.controller.custompages.focas;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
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
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.Tree;

@Controller
@ZkController(name = "focasPartProgramsCtl")
public class FocasPartProgramsControllerConfig extends DLComposer {

	Device focasDevice = null;

	@ZkComponent
	Tree focasMemTree;

	@ZkComponent
	Combobox pathSelector;

	@Override
	public void doAfterCompose(Component comp){
		try{
			// call base
			super.doAfterCompose(comp);

			Map<String, Object> args = Executions.getCurrent().getArg();

			XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
			// unbox argument
			focasDevice = (Device) args.get("focasPartProgramConfig");

			List<FileFolder> folderList = XmodFolderUtils.getFilesFolders(xcfgService.getDeviceXmodKey(focasDevice.getDeviceId()));

			if(folderList != null){
				for(FileFolder fs : folderList){
					Comboitem item = new Comboitem(fs.getAlias());
					// The FileFolder rides on the item so the select listener can rebuild the root
					// node from it.
					item.setValue(fs);
					pathSelector.appendChild(item);
				}
			}

			pathSelector.addEventListener("onSelect", new EventListener() {

				@Override
				public void onEvent(Event event) throws Exception {
					Comboitem selected = pathSelector.getSelectedItem();
					if(selected != null){
						FileFolder fs = (FileFolder) selected.getValue();
						// The root is a folder with zero length and timestamp; its path is used
						// unchanged, so it must end in a separator for the model to list it.
						PPMetadata elem = new PPMetadata(fs.getAlias(), fs.getPath(), fs.getDescription(),false, 0L, 0L);

						FocasMemTreeModel model = new FocasMemTreeModel(focasDevice,elem);
						focasMemTree.setModel(model);
						focasMemTree.setItemRenderer(new FocasTreeItemRenderer(focasDevice.getDeviceId(),pathSelector));
					}
				}
			});
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
}

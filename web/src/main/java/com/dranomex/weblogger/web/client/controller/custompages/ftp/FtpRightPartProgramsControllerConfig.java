/*
 * Drives a rights-editing tree over a device's FTP folders. The device, save button and
 * authorization set are read from attributes of the parent component. The combobox lists the
 * device's folders. Each selection builds a RightsMemTreeModel and a RightsTreeItemRenderer, which
 * share one pair of fresh maps and the same part program manager.
 */
package com.dranomex.weblogger.web.client.controller.custompages.ftp;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.partprogrammanager.IPPManager;
import com.dranomex.weblogger.protocol.siemens.requests.FtpPPManager;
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
@ZkController(name = "ftprightPartProgramsCtl")
public class FtpRightPartProgramsControllerConfig extends DLComposer {



    @ZkComponent Tree ftpMemTree;

    @ZkComponent Combobox pathSelector;


    @Override
    public void doAfterCompose(Component comp) {
		try {
			super.doAfterCompose(comp);

			Executions.getCurrent().getArg();
			XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);

			final Device dev = (Device)comp.getParent().getAttribute("ftpPartProgramConfig");
			final Button savebutton = (Button)comp.getParent().getAttribute("SAVE_BUTTON");
			final AuthorizationSet set = (AuthorizationSet)comp.getParent().getAttribute("authorizationSet");
			// Folders come from XmodFolderUtils rather than from the placeholder-aware xmod
			// service call used by the browse page.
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
						IPPManager pppManager =  WebLoggerRegistry.contains(FtpPPManager.class) ? (IPPManager)WebLoggerRegistry.get(FtpPPManager.class):new FtpPPManager(dev.getDeviceId());
						// The read and write flags are true only when the translated path appears
						// in the set's readable or writable list, respectively. The node itself
						// still stores the raw path, with a trailing slash added.
						String fakepathmanager = pppManager.translateToFakePath(fs.getPath());
						PPRightMetadata elem = new PPRightMetadata(fs.getAlias(), fs.getPath().endsWith("/")?fs.getPath():fs.getPath()+ "/", fs.getDescription(), false, set.getReadablesPprogramsList().contains(fakepathmanager), set.getWritablesPprogramsList().contains(fakepathmanager));
						// Both maps start empty and are passed to both the model and the renderer,
						// so the two work on the same cached metadata and children.
						HashMap<String,PPRightMetadata> allmetadata = new HashMap<String,PPRightMetadata>();
						ListMultimap<String, PPRightMetadata> data = ArrayListMultimap.create();
						RightsMemTreeModel model = new RightsMemTreeModel(elem,allmetadata,data , set, pppManager);
						ftpMemTree.setModel(model);
						// The save button is handed to the renderer together with the shared maps
						// and the authorization set.
						ftpMemTree.setItemRenderer(new RightsTreeItemRenderer(allmetadata, data, set,savebutton,pppManager));

					}

				}
			});
		}catch (Exception e){
			// A failure, such as a missing parent attribute, is only printed and leaves the
			// combobox without a select listener.
			e.printStackTrace();
		}



    }



}

/*
 * Drives the rights panel for one IRC5 device, where folders are shown with their read and write
 * authorizations. The device, save button and authorization set are read from attributes on the
 * parent component, so the including page must set them before this composes. Selecting a folder
 * creates a fresh manager, a root entry flagged from the authorization lists, and a new cache pair
 * that RightsMemTreeModel and RightsTreeItemRenderer share.
 */
package com.dranomex.weblogger.web.client.controller.custompages.irc5;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.partprogrammanager.IPPManager;
import com.dranomex.weblogger.protocol.irc5.protocolcontroller.Irc5PPManager;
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
@ZkController(name = "irc5rightsPartProgramsCtl")
public class Irc5RightsPartProgramsControllerConfig extends DLComposer {
	Device irc5Device = null;
	
	@ZkComponent
	Tree irc5MemTree;
	
	@ZkComponent
	Combobox pathSelector;
	
	@Override
  public void doAfterCompose(final Component comp) {
  	try {
  		super.doAfterCompose(comp);
			Executions.getCurrent().getArg();
			XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
			// These attribute names must match those set by the parent; a missing device makes the
			// next lookup throw, which is caught below and only printed.
			final Device dev = (Device) comp.getParent().getAttribute("irc5PartProgramConfig");
			final Button savebutton = (Button) comp.getParent().getAttribute("SAVE_BUTTON");
			final AuthorizationSet set = (AuthorizationSet) comp.getParent().getAttribute("authorizationSet");
			
			List<FileFolder> folderList = XmodFolderUtils.getFilesFolders(xcfgService.getDeviceXmodKey(dev.getDeviceId()));
			if (folderList != null) {
				for(FileFolder fs : folderList){
					Comboitem item = new Comboitem(fs.getAlias());
					item.setValue(fs);
					pathSelector.appendChild(item);
				}
			}
			pathSelector.addEventListener("onSelect", new EventListener() {
				
				@Override
				public void onEvent(Event event) throws Exception {
					Comboitem selected = pathSelector.getSelectedItem();
					if(selected != null){
						FileFolder fs= (FileFolder) selected.getValue();
						IPPManager manager = new Irc5PPManager(dev.getDeviceId());
						// The authorization lists are matched against the manager's translated
						// path, not the raw folder path, so entries must be stored in that form.
						String fakepathmanager = manager.translateToFakePath(fs.getPath());
						// The two booleans record whether the translated path appears in the
						// readable list and in the writable list of the set.
						PPRightMetadata elem = new PPRightMetadata(fs.getAlias(),fs.getPath(),fs.getDescription(), false,
								set.getReadablesPprogramsList().contains(fakepathmanager), set.getWritablesPprogramsList().contains(fakepathmanager));
						
						// Created per selection and passed to both the model and the renderer, so
						// the two work on the same entries and nothing carries over from an
						// earlier selection.
						HashMap<String, PPRightMetadata> allmetadata = new HashMap<String, PPRightMetadata>();
						ListMultimap<String, PPRightMetadata> data = ArrayListMultimap.create();
						
						RightsMemTreeModel model = new RightsMemTreeModel(elem, allmetadata, data, set, manager);
						irc5MemTree.setModel(model);
						irc5MemTree.setItemRenderer(new RightsTreeItemRenderer(allmetadata,data, set, savebutton,manager));
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

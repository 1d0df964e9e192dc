/*
 * Drives one netfolder browsing page. It fills a combobox with the device's configured folders and
 * shows the selected folder as a tree. Each selection builds a fresh NetfolderMemTreeModel and
 * NetfolderTreeItemRenderer. A re-select therefore reloads the folder from scratch, including the
 * onSelect that NetfolderTreeItemRenderer posts after an upload or delete.
 */
package com.dranomex.weblogger.web.client.controller.custompages.netfolder;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xmod.FileFolder;
import com.dranomex.weblogger.util.PPMetadata;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodService;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.composer.DLComposer;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.Tree;

@Controller
@ZkController(name="netfolderPartProgramsConfigCtl")
public class NetfolderPartProgramsControllerConfig extends DLComposer{
	
	private static final Logger logger = LoggerFactory.getLogger(NetfolderPartProgramsController.class);
	
	Device netfolderDevice =null;
	@ZkComponent
	Tree netfolderMemTree;
	
	@ZkComponent
	Combobox pathSelector;
	
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		XcfgService xcfg = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		Map<String, Object> args = Executions.getCurrent().getArg();
		// The page expects this creation argument; the device id it carries is used for every call
		// below.
		netfolderDevice=(Device)args.get("netfolderPartProgramConfig");
		List<FileFolder> folderList = xmodService.getDeviceFilesFoldersWithPlaceHolders(xcfg.getDeviceXmodKey(netfolderDevice.getDeviceId()), netfolderDevice.getDeviceId());
		if(folderList!=null) {
			for (FileFolder fs: folderList) {
					// Labelled by alias; the FileFolder itself is the item value read back on
					// selection.
					Comboitem item = new Comboitem(fs.getAlias());
					item.setValue(fs);
					pathSelector.appendChild(item);
			}
		}
		
		pathSelector.addEventListener( "onSelect", new EventListener() {			
			public void onEvent(Event event) throws Exception {
				Comboitem selected = pathSelector.getSelectedItem();
				// A select event with no selected item leaves the current tree as it is.
				if(selected != null) {
					FileFolder fs = (FileFolder)selected.getValue();
					// Root node of the tree; its path must end in a separator for
					// NetfolderMemTreeModel to list it.
					PPMetadata elem = new PPMetadata(fs.getAlias(), fs.getPath(),fs.getDescription(),false, 0L, 0L);
					NetfolderMemTreeModel model = new NetfolderMemTreeModel(elem,netfolderDevice.getDeviceId());
					// Replacing the model discards the previous model's cached listings.
					netfolderMemTree.setModel(model);
					netfolderMemTree.setItemRenderer(new NetfolderTreeItemRenderer(pathSelector, netfolderDevice.getDeviceId()));
				}
			}
		});
	}

}

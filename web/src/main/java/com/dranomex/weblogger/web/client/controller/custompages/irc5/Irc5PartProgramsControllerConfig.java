/*
 * Drives one device's browse-and-transfer panel. At compose time it reads the device passed under
 * "irc5PartProgramConfig", fills the path selector with that device's file folders, and on each
 * selection builds a new Irc5MemTreeModel rooted at the chosen folder together with an
 * Irc5TreeItemRenderer. Because a new model starts with an empty cache, posting onSelect to the
 * selector, as the renderer does after an upload or delete, re-lists the folder from the device.
 */
package com.dranomex.weblogger.web.client.controller.custompages.irc5;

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
@ZkController(name = "irc5PartProgramsCtl")
public class Irc5PartProgramsControllerConfig extends DLComposer {
	
	private static final Logger logger = LoggerFactory.getLogger(Irc5PartProgramsControllerConfig.class);
	
	Device irc5Device = null;
	
	@ZkComponent
	Tree irc5MemTree;
	
	@ZkComponent
	Combobox pathSelector;
	
	@Override
  public void doAfterCompose(Component comp) {
  	try {
  		super.doAfterCompose(comp);
			Map<String, Object> args = Executions.getCurrent().getArg();
			XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
			irc5Device = (Device) args.get("irc5PartProgramConfig");
			List<FileFolder> folderList = XmodFolderUtils.getFilesFolders(xcfgService.getDeviceXmodKey(irc5Device.getDeviceId()));
			if (folderList != null) {
				for(FileFolder fs : folderList){
					Comboitem item = new Comboitem(fs.getAlias());
					// The FileFolder itself is stored on the item so the select handler can
					// rebuild the root from its path.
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
						// The root is built from the folder's alias, path and description; its
						// path must end in a separator for the model to list it.
						PPMetadata elem = new PPMetadata(fs.getAlias(),fs.getPath(),fs.getDescription(), false,0L,0L);
						Irc5MemTreeModel model = new Irc5MemTreeModel(irc5Device,elem);
						irc5MemTree.setModel(model);
						irc5MemTree.setItemRenderer(new Irc5TreeItemRenderer(pathSelector,irc5Device.getDeviceId()));
					}
				}
			});
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}

}

/*
 * Drives the part-program page for one device. It reads the Device passed as a creation argument,
 * lists the device's configured folders by alias in a combobox, and rebuilds a flat tree of a
 * folder's contents each time one is selected. The selection listener resolves the alias to a
 * device path through IsacPPManager, lists that path, and installs a new IsacTreeModel and
 * IsacTreeItemRenderer. The renderer posts onSelect back to this combobox after an upload or a
 * delete, so the same listener also refreshes the tree.
 */
package com.dranomex.weblogger.web.client.controller.custompages.isac;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.protocol.isac.protocolcontroller.IsacPPManager;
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
@ZkController(name = "isacPartProgramsCtl")
public class IsacPartProgramsControllerConfig extends DLComposer {

	private static final Logger logger = LoggerFactory.getLogger(IsacPartProgramsControllerConfig.class);

	@ZkComponent
	private Tree isacMemTree;

	@ZkComponent
	private Combobox pathSelector;

	private IsacPPManager isacManager;

	@SuppressWarnings("unchecked")
	@Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
       	// The map passed to createComponents must hold a Device under "isacPartProgramConfig".
       	Map<String, Object> args = Executions.getCurrent().getArg();
    	XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
    	Device dev = (Device)args.get("isacPartProgramConfig");
    	List<FileFolder> folderList = XmodFolderUtils.getFilesFolders(xcfgService.getDeviceXmodKey(dev.getDeviceId()));
		if(folderList != null)
		{
			for (FileFolder fileFolder : folderList) {
				Comboitem item = new Comboitem(fileFolder.getAlias());
				item.setValue(fileFolder);
				pathSelector.appendChild(item);
				// The manager is assigned only inside this loop, and combobox items are added only
				// here too, so a manager exists whenever an item can be selected.
				isacManager = new IsacPPManager(dev.getDeviceId());
			}
		}
		pathSelector.addEventListener("onSelect", new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				Comboitem selected = pathSelector.getSelectedItem();
				if(selected != null)
				{
					FileFolder fs = (FileFolder) selected.getValue();
					logger.debug("fs.getAlias()="+fs.getAlias());
					String path = isacManager.translateToRealPath(fs.getAlias());
					logger.debug("path="+path);
					List<PPMetadata> listFiles = isacManager.listDirectory(path);
					Long[] sizeAndLastModified = isacManager.getSizeAndLastModified(path);
					// The root entry is the selected folder itself. Its file flag is true only
					// when the folder's type is FILE, ignoring case, and that flag decides whether
					// the renderer gives it an Upload button or Download and Delete buttons.
					PPMetadata root = new PPMetadata(path, path, fs.getDescription(), fs.getType().equalsIgnoreCase("FILE"), sizeAndLastModified[0], sizeAndLastModified[1]);
					isacMemTree.setModel(new IsacTreeModel(root, listFiles));
					isacMemTree.setItemRenderer(new IsacTreeItemRenderer(isacManager,pathSelector));
				}
			}
		});
    }
}

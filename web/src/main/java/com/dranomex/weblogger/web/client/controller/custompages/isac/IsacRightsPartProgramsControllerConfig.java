/*
 * Drives the part-program rights page for one ISAC device. The parent component supplies the
 * device, the save button and the AuthorizationSet as attributes, and the device's configured
 * folders are listed by alias in a combobox. Selecting a folder builds a root PPRightMetadata and
 * sets its read and write flags by checking whether the folder's fake path is in the set's
 * readable and writable lists. It then installs a RightsMemTreeModel and a RightsTreeItemRenderer
 * that receive the same maps, the same set and the same manager.
 */
package com.dranomex.weblogger.web.client.controller.custompages.isac;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.partprogrammanager.IPPManager;
import com.dranomex.weblogger.protocol.isac.protocolcontroller.IsacPPManager;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xmod.FileFolder;
import com.dranomex.weblogger.serviceconfig.ServiceConfigurationManager;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.Tree;

@Controller
@ZkController(name = "isacRightsPartProgramsCtl")
public class IsacRightsPartProgramsControllerConfig extends DLComposer {

	private static final Logger logger = LoggerFactory.getLogger(IsacRightsPartProgramsControllerConfig.class);

	@ZkComponent
	private Tree isacMemTree;

	@ZkComponent
	private Combobox pathSelector;

	private IsacPPManager isacManager;
	private ServiceConfigurationManager configurationManager;

	@SuppressWarnings("unchecked")
	@Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
    	// These inputs come from attributes on the parent component rather than from execution
    	// arguments, so the parent must set all three before this page is composed.
    	Device dev = (Device)comp.getParent().getAttribute("isacPartProgramConfig");
    	Button savebutton = (Button)comp.getParent().getAttribute("SAVE_BUTTON");
    	AuthorizationSet set= (AuthorizationSet)comp.getParent().getAttribute("authorizationSet");
    	List<FileFolder> folderList = XmodFolderUtils.getFilesFolders(xcfgService.getDeviceXmodKey(dev.getDeviceId()));
		if(folderList != null)
		{
			for (FileFolder fileFolder : folderList) {
				Comboitem item = new Comboitem(fileFolder.getAlias());
				item.setValue(fileFolder);
				pathSelector.appendChild(item);
				// The manager is assigned only here, in the same loop that adds the selectable
				// items, so it exists whenever an item can be selected.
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
					String path = isacManager.translateToRealPath(fs.getAlias());
					isacManager.listDirectory(path);
					isacManager.getSizeAndLastModified(path);

					// The fake path is derived from the folder's configured path, not from its
					// alias. It is the form looked up in the authorization lists, so the root
					// shows as readable only if the readable list contains exactly this string.
					String fakepathmanager=isacManager.translateToFakePath(fs.getPath());
					PPRightMetadata root = new PPRightMetadata(path, path, fs.getDescription(), fs.getType().equalsIgnoreCase("FILE"), set.getReadablesPprogramsList().contains(fakepathmanager), set.getWritablesPprogramsList().contains(fakepathmanager));
					// Both maps start empty. The same instances go to the model and to the
					// renderer, so each sees whatever the other records in them.
					HashMap<String, PPRightMetadata> allmetadata = new HashMap<String, PPRightMetadata>();
					ListMultimap< String, PPRightMetadata> data = ArrayListMultimap.create();

					// A separate manager, typed as IPPManager, is given to the model and the
					// renderer; isacManager above is used only to resolve and translate paths.
					IPPManager isacPPmanager = new IsacPPManager(dev.getDeviceId());
					RightsMemTreeModel model = new RightsMemTreeModel(root, allmetadata , data, set,isacPPmanager);
					isacMemTree.setModel(model);
					isacMemTree.setItemRenderer(new RightsTreeItemRenderer(allmetadata, data, set, savebutton, isacPPmanager));
				}
			}
		});
    }
}

/*
 * Drives the netfolder access-rights page: the user picks one of the device's configured folders
 * and gets a tree of its subfolders carrying read and write flags from an AuthorizationSet. The
 * device, the authorization set and the save button come from attributes on the parent component,
 * so the parent must set them before this page composes. Each selection creates fresh maps and
 * passes the same instances to RightsMemTreeModel, which fills them as the tree expands, and to
 * RightsTreeItemRenderer.
 */
package com.dranomex.weblogger.web.client.controller.custompages.netfolder;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.partprogrammanager.IPPManager;
import com.dranomex.weblogger.protocol.siemens.requests.NetFolderPPManager;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xmod.FileFolder;
import com.dranomex.weblogger.util.PPRightMetadata;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodService;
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
@ZkController(name="netfolderRightsPartProgramsConfigCtl")
public class NetfolderRightsPartProgramsControllerConfig  extends DLComposer{

	private static final Logger logger = LoggerFactory.getLogger(NetfolderRightsPartProgramsControllerConfig.class);
	
	Device netfolderDevice =null;
	@ZkComponent
	Tree netfolderMemTree;
	
	@ZkComponent
	Combobox pathSelector;
	
	/**
	 * Its readable and writable lists decide the starting flags of every node.
	 */
	AuthorizationSet set;

	
	/**
	 * Used both to translate paths for rights lookups and, through the model, to list folders.
	 */
	IPPManager manager = null;
	
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		XcfgService xcfg = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		Device dev=(Device)comp.getParent().getAttribute("netfolderPartProgramConfig");
		manager = new NetFolderPPManager(dev.getDeviceId());
		set = (AuthorizationSet)(comp.getParent().getAttribute("authorizationSet"));
		
		Button savebutton = (Button)comp.getParent().getAttribute("SAVE_BUTTON");
		List<FileFolder> folderList = xmodService.getDeviceFilesFoldersWithPlaceHolders(xcfg.getDeviceXmodKey(dev.getDeviceId()), dev.getDeviceId());
		if(folderList!=null) {
			for (FileFolder fs: folderList) {
					Comboitem item = new Comboitem(fs.getAlias());
					item.setValue(fs);
					pathSelector.appendChild(item);
			}
		}
		
		pathSelector.addEventListener( "onSelect", new EventListener() {			
			public void onEvent(Event event) throws Exception {
				Comboitem selected = pathSelector.getSelectedItem();
				if(selected != null) {
					FileFolder fs = (FileFolder)selected.getValue();
					// Rights are keyed by the translated path, not the configured one, so every
					// lookup translates first.
					String fakepathmanager =  manager.translateToFakePath(fs.getPath());
					// Example: if the translated path is only in the readable list, the root
					// starts readable but not writable.
					PPRightMetadata elem = new PPRightMetadata(fs.getAlias(), fs.getPath(),fs.getDescription(),false,set.getReadablesPprogramsList().contains(fakepathmanager), set.getWritablesPprogramsList().contains(fakepathmanager));
					
					// Both maps start empty for each selection and are shared by model and
					// renderer, so entries from a previously selected folder never carry over.
					HashMap<String, PPRightMetadata> allmetadata =new HashMap<String, PPRightMetadata>();
					ListMultimap<String, PPRightMetadata> data = ArrayListMultimap.create();
					RightsMemTreeModel model = new RightsMemTreeModel(elem,allmetadata,data,set,manager);
					netfolderMemTree.setModel(model);
					netfolderMemTree.setItemRenderer(new RightsTreeItemRenderer(allmetadata, data,set, savebutton, manager));
				}
			}
		});
	}
}

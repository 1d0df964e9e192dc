/*
 * Shows the SFTP part program rights tree for one device. The device, the save button and the
 * AuthorizationSet are read from attributes on the parent component. The selector is filled with
 * the device's folders. On each selection, a root PPRightMetadata is built whose read and write
 * flags come from the authorization lists. A RightsMemTreeModel and a RightsTreeItemRenderer are
 * then installed, sharing one pair of metadata maps.
 */
package com.dranomex.weblogger.web.client.controller.custompages.sftp;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.partprogrammanager.IPPManager;
import com.dranomex.weblogger.protocol.file.protocolcontroller.SftpPPManager;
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

/**
 * The Zk Composer showing the SFTP part program rights tree 
 *
 */
@Controller
@ZkController(name="sftprightPartProgramsCtl")
public class SftpRightPartProgramsControllerConfig extends DLComposer {

	@ZkComponent private Tree ftpMemTree;
	@ZkComponent private Combobox pathSelector;

	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) {
		try {
			super.doAfterCompose(comp);
			Executions.getCurrent().getArg();

			XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);

			// These three attributes must be set on the parent before composition. If the device
			// is absent, getDeviceId throws, the catch prints the exception, and the selector
			// stays empty.
			final Device dev = (Device)comp.getParent().getAttribute("sftpPartProgramConfig");
			final Button  savebutton  = (Button)comp.getParent().getAttribute("SAVE_BUTTON");
			final AuthorizationSet   set = (AuthorizationSet)comp.getParent().getAttribute("authorizationSet");

			List<FileFolder> folderList = XmodFolderUtils.getFilesFolders(xcfgService.getDeviceXmodKey(dev.getDeviceId()));
			if (folderList != null){
				for (FileFolder fs : folderList){
					// As in the other config page, the label is the alias and the value is the
					// FileFolder.
					Comboitem item = new Comboitem(fs.getAlias());
					item.setValue(fs);
					pathSelector.appendChild(item);
				}
			}

			pathSelector.addEventListener("onSelect", new EventListener() {
				@Override
				public void onEvent(Event event) throws Exception {
					Comboitem selected = pathSelector.getSelectedItem();
					if (selected != null){
						
						FileFolder fs = (FileFolder)selected.getValue();
						// The manager is held as Object and cast to IPPManager wherever it is
						// used.
						Object o;
						if (WebLoggerRegistry.contains(SftpPPManager.class))
			        		o = ((IPPManager)WebLoggerRegistry.get(SftpPPManager.class)); 
			        	else
			        		o = new SftpPPManager(dev.getDeviceId());
						// The translated path is the key looked up in the authorization lists. It
						// is computed from the folder path as configured, before the trailing
						// slash is added.
						String fakepathmanager = ((IPPManager)o).translateToFakePath(fs.getPath());
				    	// The read and write flags are true only when that translated path appears
				    	// in the set's readable or writable list, respectively.
				    	PPRightMetadata elem = new PPRightMetadata(fs.getAlias(), (fs.getPath().endsWith("/") ? fs.getPath() : fs.getPath() + "/"), fs.getDescription(),  false,set.getReadablesPprogramsList().contains(fakepathmanager),set.getWritablesPprogramsList().contains(fakepathmanager));

				    	// New empty maps are created per selection, and the same instances go to
				    	// both model and renderer, so entries one adds are visible to the other.
				    	HashMap<String, PPRightMetadata> allmetadata = new HashMap<String, PPRightMetadata>();
				    	ListMultimap<String, PPRightMetadata> data = ArrayListMultimap.create();
				    	RightsMemTreeModel model = new RightsMemTreeModel(elem,allmetadata,data, set,(IPPManager) o );
				    	ftpMemTree.setModel(model);
				    	// The renderer also receives the save button and the AuthorizationSet,
				    	// along with the manager used for the root.
				    	ftpMemTree.setItemRenderer(new RightsTreeItemRenderer(allmetadata,data, set,savebutton,(IPPManager) o));
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}

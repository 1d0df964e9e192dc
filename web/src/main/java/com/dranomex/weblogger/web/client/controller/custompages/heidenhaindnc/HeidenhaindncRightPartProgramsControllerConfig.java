/*
 * Same folder combobox as the part-program page, but the tree shows and edits read and write
 * rights on part programs instead of file actions. The device, the save button and the
 * authorization set come from attributes of the parent component, not from creation arguments. On
 * each selection, the root's read and write flags are set by checking the manager's translated
 * path of the folder against the set's readable and writable lists. A fresh pair of maps is shared
 * by the RightsMemTreeModel and the RightsTreeItemRenderer, so both work on the same node data.
 */
package com.dranomex.weblogger.web.client.controller.custompages.heidenhaindnc;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.partprogrammanager.IPPManager;
import com.dranomex.weblogger.protocol.heidenhaindnc.protocolcontroller.HeidenhaindncPPManager;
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
@ZkController(name = "heidenhaindncPartProgramsCtl")
public class HeidenhaindncRightPartProgramsControllerConfig extends DLComposer{

	Device heidenhainDevice = null;
	@ZkComponent
	Tree heidenhaindncMemTree;
	
	@ZkComponent
	Combobox pathSelector;
	
	@Override
	public void doAfterCompose(Component comp) {
		try {
			super.doAfterCompose(comp);
			/*
			 Il device, il bottone di salvataggio e l'insieme delle autorizzazioni
			 vengono letti dagli attributi del componente padre
			 */
			Executions.getCurrent().getArg();
			XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
			// The parent must carry these attributes before this composes; a missing device fails
			// at getDeviceId and is caught below, while a missing set only fails later inside the
			// listener, outside this try.
			final Device dev = (Device) comp.getParent().getAttribute("heidenhaindncPartProgramConfig");
			final Button savebutton = (Button) comp.getParent().getAttribute("SAVE_BUTTON");
			final AuthorizationSet set =(AuthorizationSet) comp.getParent().getAttribute("authorizationSet");

			/* Costruzione del Combobox per la selezione del path di riferimento per il manager del file */
			List<FileFolder> folderList = XmodFolderUtils.getFilesFolders(xcfgService.getDeviceXmodKey(dev.getDeviceId()));
			if(folderList != null){
				for(FileFolder fs : folderList){
					Comboitem item = new Comboitem(fs.getAlias());
					item.setValue(fs);
					pathSelector.appendChild(item);
				}
			}

			/** Listener associato all'evento onSelect generato dalla combobox
			 *  Viene popolato il tree con le informazioni relative al path associato
			 */
			pathSelector.addEventListener("onSelect", new EventListener() {
				@Override
				public void onEvent(Event event) throws Exception {
					Comboitem selected = pathSelector.getSelectedItem();
					if(selected != null){
						FileFolder fs= (FileFolder) selected.getValue();
						IPPManager manager = new HeidenhaindncPPManager(dev.getDeviceId());
						// The rights lists are checked with this translated path, not the raw
						// folder path, so entries in the set must be in the manager's translated
						// form.
						String fakepathmanager = manager.translateToFakePath(fs.getPath());

						// Example: if the readable list holds the translated path and the writable
						// list does not, the root is created readable but not writable.
						PPRightMetadata elem = new PPRightMetadata(fs.getAlias(), fs.getPath(), fs.getDescription(), false, set.getReadablesPprogramsList().contains(fakepathmanager),set.getWritablesPprogramsList().contains(fakepathmanager));
						// New maps for each selection; the same instances go to both the model and
						// the renderer, so the rows and the model see the same entries.
						HashMap<String, PPRightMetadata> allmetadata = new  HashMap<String,PPRightMetadata>();
						ListMultimap<String, PPRightMetadata> data = ArrayListMultimap.create();
						RightsMemTreeModel model = new RightsMemTreeModel(elem,allmetadata,data, set, manager);
						heidenhaindncMemTree.setModel(model);
						// The save button and the set are passed along so the renderer can act on
						// them when rights are changed.
						heidenhaindncMemTree.setItemRenderer(new RightsTreeItemRenderer(allmetadata,data,set,savebutton, manager));
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

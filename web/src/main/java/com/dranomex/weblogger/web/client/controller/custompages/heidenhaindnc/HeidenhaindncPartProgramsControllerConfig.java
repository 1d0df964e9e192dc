/*
 * Backs the per-device page created by the tab controller: it fills a combobox with the device's
 * configured file folders and, when one is chosen, shows that folder's contents in a tree. The
 * device arrives as the creation argument under "heidenhaindncPartProgramConfig". Each selection
 * builds a new manager, tree model and renderer, so the tree is rebuilt and earlier cached
 * listings are dropped; the renderer posts onSelect to the combobox after a delete or upload to
 * trigger exactly this rebuild.
 */
package com.dranomex.weblogger.web.client.controller.custompages.heidenhaindnc;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.protocol.heidenhaindnc.protocolcontroller.HeidenhaindncPPManager;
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
@ZkController(name = "heidenhaindncPartProgramsCtl")
public class HeidenhaindncPartProgramsControllerConfig extends DLComposer{

	/**
	 * Set once in doAfterCompose and read later by the onSelect listener.
	 */
	Device heidenhainDevice = null;
	@ZkComponent
	Tree heidenhaindncMemTree;
	
	@ZkComponent
	Combobox pathSelector;
	
	@Override
	public void doAfterCompose(Component comp) {
		// Any failure here, such as a missing device argument causing a NullPointerException at
		// getDeviceId, is only printed; the page keeps whatever was built before it.
		try {
			super.doAfterCompose(comp);
			/*
			 Il device viene passato come argomento della pagina; il servizio
			 registrato in WebLoggerRegistry fornisce i folder configurati
			 */
			Map<String,Object> args= Executions.getCurrent().getArg();
			XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
			heidenhainDevice = (Device) args.get("heidenhaindncPartProgramConfig");
			/* Costruzione del Combobox per la selezione del path di riferimento per il manager del file */
			List<FileFolder> folderList = XmodFolderUtils.getFilesFolders(xcfgService.getDeviceXmodKey(heidenhainDevice.getDeviceId()));
			if(folderList != null){
				for(FileFolder fs : folderList){
					// The alias is the visible label, while the FileFolder kept as the value lets
					// the listener recover the path.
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
					// Null when nothing is selected, for example if onSelect is posted before the
					// user picked a folder; the tree is then left unchanged.
					if(selected != null){
						FileFolder fs= (FileFolder) selected.getValue();
						// The folder's alias, path and description form the root node; the model
						// lists its children only if that path ends in a slash or backslash.
						PPMetadata elem = new PPMetadata(fs.getAlias(), fs.getPath(), fs.getDescription(), false, 0L, 0L);
						HeidenhaindncPPManager manager = new HeidenhaindncPPManager(heidenhainDevice.getDeviceId());
						HeidenhaindncMemTreeModel model = new HeidenhaindncMemTreeModel(elem, manager);
						heidenhaindncMemTree.setModel(model);
						// The combobox is handed to the renderer so its buttons can post onSelect
						// and have this listener rebuild the tree.
						heidenhaindncMemTree.setItemRenderer(new HeidenhaindncTreeItemRenderer(heidenhainDevice.getDeviceId(), pathSelector));
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}

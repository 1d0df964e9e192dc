/*
 * Drives the rights-editing version of the FANUC folder tree. The device, save button and
 * AuthorizationSet are read as attributes of the parent component rather than as creation
 * arguments. Each combobox selection builds a RightsMemTreeModel and a RightsTreeItemRenderer over
 * newly created shared maps and one FanucPPManager for the device. The root's read and write flags
 * are taken from the set before the tree is shown.
 */
package com.dranomex.weblogger.web.client.controller.custompages.fanuc;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.partprogrammanager.IPPManager;
import com.dranomex.weblogger.protocol.fanuc.request.FanucPPManager;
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
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.Tree;

/**
 * Controller che gestisce l'interfaccia utente di configurazione dei dati del
 * File System del Controller FANUC.
 * 
 * @see FanucPartProgramsController
 */
@Controller
@ZkController(name = "fanucRightsPartProgramsConfigCtl")
public class FanucRightsPartProgramsConfigController extends DLComposer {

	Device	fanucDevice	= null;

	@ZkComponent
	Tree	fanucMemTree;
	@ZkComponent
	Combobox pathSelector;
		
	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		super.doAfterCompose(comp);

		//recupero il servizio per la configurazione del WebLogger.
		final XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);

		//recupero il device Fanuc sul quale effettuare le operazioni Gestione PartPrograms.
		final Device dev = (Device) comp.getParent().getAttribute("fanucPartProgramConfig");
		//recupero parametri dagli attributi del componente padre
		final Button savebutton = (Button)comp.getParent().getAttribute("SAVE_BUTTON");
		// The parent must carry "fanucPartProgramConfig", "SAVE_BUTTON" and "authorizationSet". A
		// missing device fails at getDeviceId just below, while a missing set fails only when a
		// folder is selected.
		final AuthorizationSet set = (AuthorizationSet)comp.getParent().getAttribute("authorizationSet");
		// One manager is created for the page and shared by the model and renderer of every later
		// selection.
		final FanucPPManager manager = new FanucPPManager(dev.getDeviceId());

		//Recupero le liste di directory da mostrare all'interno della comboBox
		final List<FileFolder> folderList = XmodFolderUtils.getFilesFolders(xcfgService
					.getDeviceXmodKey(dev.getDeviceId()));
		
			
		if (folderList != null){
			for (FileFolder fs : folderList){
				final Comboitem item = new Comboitem(fs.getAlias()); 
				item.setValue(fs);
				pathSelector.appendChild(item);
			}
		}
		
		pathSelector.addEventListener("onSelect", new EventListener()
		{
			@Override
			public void onEvent(final Event event) throws Exception
			{
				final Comboitem selected = pathSelector.getSelectedItem();
				
				if (selected != null){
					FileFolder fs = (FileFolder) selected.getValue();
					// Rights are checked against the manager's translated path, not the raw folder
					// path, so entries in the AuthorizationSet must use that translated form.
					String fakepathmanager = ((IPPManager) manager).translateToFakePath(fs.getPath());
					// The root is a non-file whose read and write flags are true only if the
					// translated path appears in the set's readable or writable list.
					final PPRightMetadata elem = new PPRightMetadata( fs.getAlias(), fs.getPath(), fs.getDescription(), false, set.getReadablesPprogramsList().contains(fakepathmanager), set.getWritablesPprogramsList().contains(fakepathmanager));
					// A new map and multimap are made for each selection and passed to both the
					// model and the renderer, so both work on the same instances and no state
					// carries over from the previous folder.
					final HashMap<String, PPRightMetadata> allmetadata = new HashMap<String,PPRightMetadata>();
					ListMultimap<String, PPRightMetadata> data = ArrayListMultimap.create();
					//mostro nella treecomponent, la root
					RightsMemTreeModel model = new RightsMemTreeModel( elem,allmetadata, data, set, (IPPManager) manager);
					fanucMemTree.setModel(model);
					// The renderer receives the same set and manager as the model, plus the save
					// button taken from the parent.
					fanucMemTree.setItemRenderer(new RightsTreeItemRenderer(allmetadata, data, set, savebutton, (IPPManager) manager));
				}
			}
		});
	}
}

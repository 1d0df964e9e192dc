/*
 * Sets up one FANUC device's part-program panel. It reads the Device passed as the
 * "fanucPartProgramConfig" creation argument and fills the combobox with that device's configured
 * folders. On each selection it rebuilds the tree with a FanucMemTreeModel rooted at the chosen
 * folder and a FanucTreeItemRenderer bound to the same device and combobox.
 */
package com.dranomex.weblogger.web.client.controller.custompages.fanuc;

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

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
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
@ZkController(name = "fanucPartProgramsConfigCtl")
public class FanucPartProgramsConfigController extends DLComposer {

	/**
	 * Assigned in doAfterCompose before the listener is registered, and read by that listener on
	 * every selection.
	 */
	Device	fanucDevice	= null;

	@ZkComponent
	Tree	fanucMemTree;
	@ZkComponent
	Combobox pathSelector;

	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		super.doAfterCompose(comp);

		// These arguments come from the createComponents call that builds this page; without the
		// "fanucPartProgramConfig" entry the device is null and getDeviceId below throws.
		final Map<String, Object> args = Executions.getCurrent().getArg();

		//recupero il servizio per la configurazione del WebLogger.
		final XcfgService xcfgService = WebLoggerRegistry
				.get(XcfgService.class);

		//recupero il device Fanuc sul quale effettuare le operazioni Gestione PartPrograms.
		fanucDevice = (Device) args.get("fanucPartProgramConfig");
		
		//Recupero le liste di directory da mostrare all'interno della comboBox
		final List<FileFolder> folderList = XmodFolderUtils.getFilesFolders(xcfgService
					.getDeviceXmodKey(fanucDevice.getDeviceId()));
				
		// With a null folder list the combobox stays empty, so no tree is ever shown.
		if (folderList != null){
			for (FileFolder fs : folderList){
				final Comboitem item = new Comboitem(fs.getAlias()); 
				// The FileFolder is kept as the item value so the listener can build the tree root
				// from it.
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
					// The root is built as a non-file with zero numeric fields; the model lists
					// its children only if the path ends with "/".
					final PPMetadata elem = new PPMetadata( fs.getAlias(), fs.getPath(), fs.getDescription(), false,0L,0L);
					
					//mostro nella treecomponent, la root
					FanucMemTreeModel model = new FanucMemTreeModel(elem, fanucDevice.getDeviceId());
					// A new model on each selection discards the cached listing of the previous
					// folder.
					fanucMemTree.setModel(model);
					// The renderer gets the combobox so that, after a successful upload, it can
					// post onSelect and rebuild the tree with fresh listings.
					fanucMemTree.setItemRenderer(new FanucTreeItemRenderer(fanucDevice.getDeviceId(),pathSelector));
					
				}
			}
		});
	}
}

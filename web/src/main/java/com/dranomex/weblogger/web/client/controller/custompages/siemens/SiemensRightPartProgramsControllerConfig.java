/*
 * Fills a combobox with the file folders configured for the device that the parent component hands
 * over, and rebuilds a rights tree each time a folder is picked. doAfterCompose reads the device,
 * the save button and the authorization set from the parent's attributes. The selection listener
 * then builds a root entry for the chosen folder. It gives the tree model and the item renderer
 * the same empty map and multimap, so both work on one shared state.
 */
package com.dranomex.weblogger.web.client.controller.custompages.siemens;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.partprogrammanager.IPPManager;
import com.dranomex.weblogger.protocol.siemens.requests.SiemensPPManager;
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
@ZkController(name = "siemensrightPartProgramsCtl")
public class SiemensRightPartProgramsControllerConfig extends DLComposer {

	Device siemensDevice = null;

	@ZkComponent
	Tree siemensMemTree;
	@ZkComponent
	Combobox pathSelector;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// recupero parametri della pagina
		Executions.getCurrent().getArg();
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);

		// Precondition: the parent must have set all three attributes before this page is
		// composed; dev is dereferenced right below.
		Device dev = (Device) comp.getParent().getAttribute("siemensPartProgramConfig");
		Button savebutton = (Button) comp.getParent().getAttribute("SAVE_BUTTON");
		AuthorizationSet set = (AuthorizationSet) comp.getParent().getAttribute("authorizationSet");
		List<FileFolder> folderList = XmodFolderUtils.getFilesFolders(xcfgService.getDeviceXmodKey(dev.getDeviceId()));
		// A null folder list leaves the combobox empty, so no selection event can ever build a
		// tree.
		if (folderList != null) {
			for (FileFolder fs : folderList) {
				// The label is the alias, while the whole FileFolder is stored as the value so the
				// listener can read its path and description back.
				Comboitem item = new Comboitem(fs.getAlias());
				item.setValue(fs);
				pathSelector.appendChild(item);
			}
		}
		pathSelector.addEventListener("onSelect", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				Comboitem selected = pathSelector.getSelectedItem();
				if (selected != null) {
					FileFolder fs = (FileFolder) selected.getValue();
					// A fresh manager is made on every selection.
					IPPManager manager = new SiemensPPManager(dev.getDeviceId());
					// The authorization lists are matched against the translated path, not the raw
					// folder path.
					String fakepathmanager = manager.translateToFakePath(fs.getPath());

					// The two trailing flags come from exact list membership: true only when the
					// set's readable or writable list contains that translated path string.
					PPRightMetadata elem = new PPRightMetadata(fs.getAlias(), fs.getPath(), fs.getDescription(), false, set.getReadablesPprogramsList().contains(fakepathmanager), set.getWritablesPprogramsList().contains(fakepathmanager));
					HashMap<String, PPRightMetadata> allmetadata = new HashMap<String, PPRightMetadata>();
					ListMultimap<String, PPRightMetadata> data = ArrayListMultimap.create();
					// allmetadata and data start empty here and the same instances go to the
					// renderer below, so whatever the model adds is visible to the renderer.
					RightsMemTreeModel model = new RightsMemTreeModel(elem, allmetadata, data, set, manager);

					// Setting a new model replaces the previous tree entirely; nothing from an
					// earlier folder is kept.
					siemensMemTree.setModel(model);
					siemensMemTree.setItemRenderer(new RightsTreeItemRenderer(allmetadata, data, set, savebutton, manager));
				}
			}
		});
	}

}

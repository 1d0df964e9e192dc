/*
 * Builds a rights-editing tree over a Heidenhain device's folders. On compose it reads the Device,
 * the save Button and the AuthorizationSet from attributes of the parent component, then adds one
 * combo item for each configured file folder. On each selection it builds a root PPRightMetadata
 * whose read and write flags show whether the authorization set lists that folder's translated
 * path. It then creates a RightsMemTreeModel and a RightsTreeItemRenderer that share the same
 * metadata map, multimap, authorization set and manager.
 */
package com.dranomex.weblogger.web.client.controller.custompages.heidenhain;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.partprogrammanager.IPPManager;
import com.dranomex.weblogger.protocol.heidenhain.request.HeidenhainPPManager;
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
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Button;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.Tree;

/**
 * Classe che fornisce il controller per la pagina cliente per la gestione del
 * File System delle macchine Heidenhain
 * 
 */
@Controller
@ZkController(name = "heidenhainrightPartProgramsCtl")
public class HeidenhainRightPartProgramsControllerConfig extends DLComposer {

	/**
	 * The device for which is shown the PP Manager
	 */
	Device heidenhainDevice = null;

	/**
	 * The tree rappresents the files or directories on the CN file system
	 */
	@ZkComponent
	Tree heidenhainMemTree;

	/**
	 * The combobox with the list of root directories for the device
	 */
	@ZkComponent
	Combobox pathSelector;

	@Override
	public void doAfterCompose(Component comp) {
		try {
			super.doAfterCompose(comp);

			// The return value is unused; this controller takes its inputs from the parent's
			// attributes instead.
			Executions.getCurrent().getArg();

			XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);

			// The parent must set all three attributes before this component composes; a missing
			// device makes getDeviceId throw, and the outer catch handles that.
			Device dev = (Device) comp.getParent().getAttribute("heidenhainPartProgramConfig");

			// The save button is not used here and is only handed to the renderer.
			Button savebutton = (Button) comp.getParent().getAttribute("SAVE_BUTTON");

			// The set is read only when a folder is selected, so it has to be present by then.
			AuthorizationSet set = (AuthorizationSet) comp.getParent().getAttribute("authorizationSet");

			List<FileFolder> folderList = XmodFolderUtils.getFilesFolders(xcfgService.getDeviceXmodKey(dev
					.getDeviceId()));

			if (folderList != null) {
				for (FileFolder fs : folderList) {

					Comboitem item = new Comboitem(fs.getAlias());
					item.setValue(fs);
					pathSelector.appendChild(item);
				}

			}

			pathSelector.addEventListener(Events.ON_SELECT, new EventListener() {
				@Override
				public void onEvent(Event event) throws Exception {
					// With no selected item the current tree model is left unchanged.
					Comboitem selected = pathSelector.getSelectedItem();

					if (selected != null) {
						FileFolder fs = (FileFolder) selected.getValue();

						IPPManager manager = new HeidenhainPPManager(dev.getDeviceId());
						// The authorization lists are matched against the translated path, not the
						// raw folder path; for example, if translation turns path P into F, the
						// root is readable only when the readables list contains F.
						String fakepathmanager = manager.translateToFakePath(fs.getPath());

						// The fourth argument is a constant false; the last two are the read and
						// write flags computed from the set.
						PPRightMetadata elem = new PPRightMetadata(fs.getAlias(), fs.getPath(), fs.getDescription(),
								false, set.getReadablesPprogramsList().contains(fakepathmanager), set
										.getWritablesPprogramsList().contains(fakepathmanager));

						// These containers start empty on each selection. The same instances are
						// passed to both the model and the renderer, so the two work on one shared
						// state.
						HashMap<String, PPRightMetadata> allmetadata = new HashMap<String, PPRightMetadata>();

						ListMultimap<String, PPRightMetadata> data = ArrayListMultimap.create();

						RightsMemTreeModel model = new RightsMemTreeModel(elem, allmetadata, data, set, manager);

						heidenhainMemTree.setModel(model);

						heidenhainMemTree.setItemRenderer(new RightsTreeItemRenderer(allmetadata, data, set,
								savebutton, manager));

					}

				}
			});
		} catch (Exception e) {
			// Setup failures are only printed, and the page still renders.
			e.printStackTrace();

		}
	}

}

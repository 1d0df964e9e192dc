/*
 * Sets up the rights-editing view of a device's Mitsubishi DNC part programs. The path selector
 * offers the device's configured folders, and each selection rebuilds the tree with the netfolder
 * RightsMemTreeModel and RightsTreeItemRenderer. Unlike the browsing page, this view reads the
 * device, the save button and the AuthorizationSet as attributes of the parent component, not from
 * the execution arguments. On each selection the model and the renderer are both handed the same
 * newly created allmetadata map and data multimap, so every selection starts from empty maps.
 */
package com.dranomex.weblogger.web.client.controller.custompages.mitsubishidnc;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.partprogrammanager.IPPManager;
import com.dranomex.weblogger.protocol.mitsubishidnc.protocolcontroller.MitsubishidncPPManager;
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
@ZkController(name = "mitsubishidncrightPartProgramsCtl")
public class MitsubishidncRightPartProgramsControllerConfig extends DLComposer
{
	Device mitsubishidncDevice = null;

	@ZkComponent
	Tree mitsubishidncMemTree;

	@ZkComponent
	Combobox pathSelector;

	public MitsubishidncRightPartProgramsControllerConfig()
	{
		super();
	}

	@Override
	public void doAfterCompose(Component comp)
	{
		try
		{
			super.doAfterCompose(comp);
			// The returned arguments are not used; everything this view needs is read from the
			// parent's attributes below.
			Executions.getCurrent().getArg();
			XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
			// These attributes must be set on the parent before this page composes. If the device
			// is missing, dev is null and its first use throws, which the catch below only prints.
			Device dev = (Device) comp.getParent().getAttribute("mitsubishidncPartProgramConfig");
			Button savebutton = (Button) comp.getParent().getAttribute("SAVE_BUTTON");
			final AuthorizationSet set = (AuthorizationSet) comp.getParent().getAttribute("authorizationSet");
			List<FileFolder> folderList = XmodFolderUtils.getFilesFolders(xcfgService.getDeviceXmodKey(dev.getDeviceId()));
			if (folderList != null)
			{
				for (FileFolder fs : folderList)
				{
					Comboitem item = new Comboitem(fs.getAlias());
					item.setValue(fs);

					pathSelector.appendChild(item);
				}
			}

			pathSelector.addEventListener("onSelect", new EventListener()
			{
				@Override
				public void onEvent(Event event) throws Exception
				{
					Comboitem selected = pathSelector.getSelectedItem();
					if (selected != null)
					{
						FileFolder fs = (FileFolder) selected.getValue();
						IPPManager ppManager;
						if(WebLoggerRegistry.contains(MitsubishidncPPManager.class))
							ppManager = (IPPManager) WebLoggerRegistry.get(MitsubishidncPPManager.class);
						else
							ppManager = new MitsubishidncPPManager(dev.getDeviceId());
						// Rights are looked up by the path returned from translateToFakePath, not
						// by the raw folder path. The root node is readable or writable when that
						// translated path appears in the set's readable or writable program list.
						String fakepathmanager = ppManager.translateToFakePath(fs.getPath());
						// As on the browsing page, a missing trailing slash is added, so "PRG"
						// becomes "PRG/"; the node keeps the untranslated path.
						PPRightMetadata elem = new PPRightMetadata(fs.getAlias(), fs.getPath().endsWith("/") ? fs.getPath() : fs.getPath() + "/", fs.getDescription(), false,
								set.getReadablesPprogramsList().contains(fakepathmanager), set.getWritablesPprogramsList().contains(fakepathmanager));
						HashMap<String, PPRightMetadata> allmetadata = new HashMap<String, PPRightMetadata>();
						ListMultimap<String, PPRightMetadata> data = ArrayListMultimap.create();
						RightsMemTreeModel model = new RightsMemTreeModel(elem, allmetadata, data, set, ppManager);
						mitsubishidncMemTree.setModel(model);
						mitsubishidncMemTree.setItemRenderer(new RightsTreeItemRenderer(allmetadata, data, set, savebutton, ppManager));
					}
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}

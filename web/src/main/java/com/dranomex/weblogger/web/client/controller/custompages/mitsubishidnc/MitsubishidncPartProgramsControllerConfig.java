/*
 * Fills a path selector with the folders configured for the device passed in as the page argument,
 * and rebuilds the part-program tree on each selection. The tree gets a new
 * MitsubishidncMemTreeModel rooted at the chosen folder, which lists directories lazily through
 * the part-program manager. It also gets a MitsubishidncTreeItemRenderer, which shows download and
 * upload buttons. After a successful upload the renderer posts onSelect back to this same
 * selector, so the tree is rebuilt and shows the new file.
 */
package com.dranomex.weblogger.web.client.controller.custompages.mitsubishidnc;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.protocol.mitsubishidnc.protocolcontroller.MitsubishidncPPManager;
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
@ZkController(name = "mitsubishidncPartProgramsCtl")
public class MitsubishidncPartProgramsControllerConfig extends DLComposer
{
	Device mitsubishidncDevice = null;
	
	@ZkComponent
	Tree mitsubishidncMemTree;

	@ZkComponent
	Combobox pathSelector;

	public MitsubishidncPartProgramsControllerConfig()
	{
		super();
	}

	@Override
	public void doAfterCompose(Component comp)
	{
		try
		{
			super.doAfterCompose(comp);
			Map<String, Object> args = Executions.getCurrent().getArg();
			XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
			
			// The device comes from the arguments that MitsubishidncPartProgramsController passes
			// to createComponents under this key.
			Device dev = (Device) args.get("mitsubishidncPartProgramConfig");
			List<FileFolder> folderList = XmodFolderUtils.getFilesFolders(xcfgService.getDeviceXmodKey(dev.getDeviceId()));
			
			if(folderList != null )
			{
				for(FileFolder fs : folderList)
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
							// A trailing slash is added when missing, because the tree model lists
							// only paths ending in a slash or backslash; for example "PRG" becomes
							// "PRG/", while "PRG/" stays as it is.
							PPMetadata elem = new PPMetadata(fs.getAlias(), fs.getPath().endsWith("/") ? fs.getPath() : fs.getPath() + "/", fs.getDescription(), false, 0L, 0L);
							MitsubishidncPPManager mitsubishidncManager;
							// A manager registered in WebLoggerRegistry is reused; otherwise a new
							// one is built for this device on every selection.
							if(WebLoggerRegistry.contains(MitsubishidncPPManager.class))
								mitsubishidncManager = WebLoggerRegistry.get(MitsubishidncPPManager.class);
							else
								mitsubishidncManager = new MitsubishidncPPManager(dev.getDeviceId());
							MitsubishidncMemTreeModel model = new MitsubishidncMemTreeModel(elem, mitsubishidncManager);
							mitsubishidncMemTree.setModel(model);
							mitsubishidncMemTree.setItemRenderer(new MitsubishidncTreeItemRenderer(dev.getDeviceId(), pathSelector));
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

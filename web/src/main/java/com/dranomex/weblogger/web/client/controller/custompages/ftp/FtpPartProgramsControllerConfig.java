/*
 * Drives the per-device FTP browser page. It fills a combobox with the device's configured
 * folders. On each selection it builds a fresh FtpMemTreeModel rooted at that folder, plus a
 * FtpTreeItemRenderer. The device comes from the arguments passed by the page that included this
 * one.
 */
package com.dranomex.weblogger.web.client.controller.custompages.ftp;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.protocol.siemens.requests.FtpPPManager;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xmod.FileFolder;
import com.dranomex.weblogger.util.PPMetadata;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodService;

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
@ZkController(name = "ftpPartProgramsCtl")
public class FtpPartProgramsControllerConfig extends DLComposer {

    Device ftpDevice = null;

    @ZkComponent Tree ftpMemTree;

    @ZkComponent Combobox pathSelector;


    @Override
    public void doAfterCompose(Component comp) {
		try {
			super.doAfterCompose(comp);

			XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
			XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
			Map<String, Object> args = Executions.getCurrent().getArg();
			ftpDevice = (Device)args.get("ftpPartProgramConfig");


			// Folders come with placeholders applied for this device. Each combo item carries its
			// FileFolder as its value for the select listener.
			List<FileFolder> folderList = xmodService.getDeviceFilesFoldersWithPlaceHolders(xcfgService.getDeviceXmodKey(ftpDevice.getDeviceId()), ftpDevice.getDeviceId());

			if (folderList != null){
				for(FileFolder fs : folderList) {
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

						// A trailing slash is added when missing, so "/nc/mpf" becomes "/nc/mpf/"
						// and the model's folder test will list the root.
						PPMetadata elem = new PPMetadata(fs.getAlias(),fs.getPath().endsWith("/")?fs.getPath():fs.getPath()+ "/",fs.getDescription(),false,0l,0l);

						// The registered FtpPPManager is reused when present; otherwise one is
						// created for this device.
						FtpPPManager ftpManager = WebLoggerRegistry.contains(FtpPPManager.class)?WebLoggerRegistry.get(FtpPPManager.class):new FtpPPManager(ftpDevice.getDeviceId());
						FtpMemTreeModel model = new FtpMemTreeModel(elem, ftpManager);
						ftpMemTree.setModel(model);
						// The renderer gets the combobox so that, after an upload or delete, it
						// can post onSelect and have this listener rebuild the tree.
						ftpMemTree.setItemRenderer(new FtpTreeItemRenderer(ftpDevice.getDeviceId(),pathSelector));

					}

				}
			});
		}catch (Exception e){

			// Any setup failure is only printed, which leaves the page partly built.
			e.printStackTrace();
		}


    }

}

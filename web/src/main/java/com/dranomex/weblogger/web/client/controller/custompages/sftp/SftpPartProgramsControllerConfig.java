/*
 * Controls one device's SFTP page. It reads the device from the creation arguments and fills
 * pathSelector with the device's file folders. On each selection it builds a new SftpMemTreeModel
 * rooted at the chosen folder, together with a renderer for that device. Any setup exception is
 * printed and leaves the page partly filled.
 */
package com.dranomex.weblogger.web.client.controller.custompages.sftp;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.protocol.file.protocolcontroller.SftpPPManager;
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

/**
 * The Controller of sftpPartProgramsConfig.zul that shows the SFTP tree and handles events 
 *
 */
@Controller
@ZkController(name="sftpPartProgramsCtl")
public class SftpPartProgramsControllerConfig extends DLComposer {

	private Device sftpDevice = null;
	@ZkComponent private Tree ftpMemTree;
	@ZkComponent private Combobox pathSelector;
	
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) {
		try {
			super.doAfterCompose(comp);
			XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
			XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
			Map<String, Object> args = Executions.getCurrent().getArg();

			// The device arrives in the creation arguments under "sftpPartProgramConfig". If the
			// argument is missing, the following getDeviceId call throws, and the catch at the end
			// prints it.
			sftpDevice = (Device) args.get("sftpPartProgramConfig");
			List<FileFolder> folderList = xmodService.getDeviceFilesFoldersWithPlaceHolders(xcfgService.getDeviceXmodKey(sftpDevice.getDeviceId()), sftpDevice.getDeviceId());
			if (folderList != null){
				for (FileFolder fs : folderList){
					// The label is the folder alias, and the value is the FileFolder itself, so
					// the listener can read its path and description.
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
				    	// The path is forced to end with "/", for example "/nc" becomes "/nc/", so
				    	// that SftpMemTreeModel's folder check accepts the root and lists it. Size
				    	// and date are zero.
				    	PPMetadata elem = new PPMetadata(fs.getAlias(), fs.getPath().endsWith("/") ? fs.getPath() : fs.getPath() + "/", fs.getDescription(),  false, 0L, 0L);
				    	
	                    SftpPPManager ftpManager;
				    	// A manager registered in WebLoggerRegistry takes precedence. Otherwise a
				    	// new one is built for this device on every selection.
				    	if (WebLoggerRegistry.contains(SftpPPManager.class))
				    		ftpManager = WebLoggerRegistry.get(SftpPPManager.class);
				    	else
				    		ftpManager = new SftpPPManager(sftpDevice.getDeviceId());
				    	
				    	// Each selection installs a new model, discarding the previous model's
				    	// cached listings.
				    	SftpMemTreeModel model = new SftpMemTreeModel(elem, ftpManager);
				    	ftpMemTree.setModel(model);
				    	ftpMemTree.setItemRenderer(new SftpTreeItemRenderer(sftpDevice.getDeviceId(), pathSelector));
					}
				}
			});			
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
}

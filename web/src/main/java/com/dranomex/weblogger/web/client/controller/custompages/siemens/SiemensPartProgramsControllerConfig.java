/*
 * Drives one device's part-program page by filling the path combobox with the device's xmod
 * folders and rebuilding the tree on each selection. The Device comes from the execution arguments
 * under siemensPartProgramConfig. Each selection builds a fresh SiemensPPManager, a new
 * SiemensMemTreeModel rooted at the chosen folder, and a new renderer. Any listing cached by the
 * previous model is therefore dropped.
 */
package com.dranomex.weblogger.web.client.controller.custompages.siemens;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.protocol.siemens.requests.SiemensPPManager;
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
@ZkController(name = "siemensPartProgramsCtl")
public class SiemensPartProgramsControllerConfig extends DLComposer {

    Device siemensDevice = null;

    @ZkComponent
    Tree siemensMemTree;

    @ZkComponent
    Combobox pathSelector;

    @Override
    public void doAfterCompose(final Component comp) throws Exception {
        super.doAfterCompose(comp);

        Map<String, Object> args = Executions.getCurrent().getArg();
        XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);

        // If the page was created without this argument, the following line throws
        // NullPointerException at getDeviceId.
        siemensDevice = (Device) args.get("siemensPartProgramConfig");
        List<FileFolder> folderList = XmodFolderUtils.getFilesFolders(xcfgService.getDeviceXmodKey(siemensDevice.getDeviceId()));
        if(folderList!=null){
            for(FileFolder fs : folderList){
                Comboitem item = new Comboitem(fs.getAlias());
                // The FileFolder itself is stored so the select handler can read its alias and
                // path back.
                item.setValue(fs);
                pathSelector.appendChild(item);
            }

        }

        // The handler reads getSelectedItem rather than the event data, so an onSelect posted with
        // null data rebuilds the tree for the current selection. With nothing selected, the
        // handler does nothing.
        pathSelector.addEventListener("onSelect", new EventListener() {
            @Override
            public void onEvent(final Event event) throws Exception {
                Comboitem selected = pathSelector.getSelectedItem();
                if(selected!=null)
                {
                    FileFolder fs = (FileFolder) selected.getValue();

                    // The root node takes the chosen folder's alias and path. The model lists only
                    // paths ending in "/", so this path decides whether the root has any children.
                    PPMetadata elem = new PPMetadata(fs.getAlias(), fs.getPath(), null, false, null, null);
                    SiemensPPManager manager = new SiemensPPManager(siemensDevice.getDeviceId());
                    SiemensMemTreeModel model = new SiemensMemTreeModel(elem, manager);
                    siemensMemTree.setModel(model);
                    // The renderer builds its own SiemensPPManager for the same device, separate
                    // from the model's instance.
                    siemensMemTree.setItemRenderer(new SiemensPartProgramsRendererCNC(siemensDevice.getDeviceId()));
                }
            }
        });
    }
}

/*
 * Drives one device's part program browser: a combobox of the device's file folder aliases and a
 * tree of the chosen folder's contents. On composition it reads the Device passed as a creation
 * argument and fills the combobox. It then registers a selection listener that resolves the alias
 * to a real path through an OpcPPManager, lists that path and replaces the tree's model and
 * renderer.
 */
package com.dranomex.weblogger.web.client.controller.custompages.opcua;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.protocol.opc.protocolcontroller.OpcPPManager;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.Tree;

/**
 *
 * Controller del Part programs Manager per il protocollo opcua dove il dropbox con il path e il tree vengono inizializzati.
 *
 *
 */

@Controller
@ZkController(name = "opcuaPartProgramsCtl")
public class  OpcuaPartProgramsControllerConfig extends DLComposer {
    private static final Logger logger = LoggerFactory.getLogger(OpcuaPartProgramsControllerConfig.class);
    @ZkComponent
    private Tree opcuaMemTree;
    @ZkComponent
    private Combobox pathSelector;
    private OpcPPManager opcManager;

    @Override
    public void doAfterCompose(final Component comp) throws Exception {
        super.doAfterCompose(comp);
        Map<String, Object> args = Executions.getCurrent().getArg();
        XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
        //Popolamento del selettore con le path dell' opc del dispositivo
        Device dev = (Device) args.get("opcuaPartProgramConfig");
        // The folder list comes from the device's xmod key. When it is null or empty, no items are
        // added and opcManager stays unassigned.
        List<FileFolder> folderList = XmodFolderUtils.getFilesFolders(xcfgService.getDeviceXmodKey(dev.getDeviceId()));
        if (folderList != null) {
            for (FileFolder fileFolder : folderList) {
                Comboitem item = new Comboitem(fileFolder.getAlias());
                item.setValue(fileFolder);
                pathSelector.appendChild(item);
                opcManager = new OpcPPManager(dev.getDeviceId());            
            }
        }
        //Selezione e click della path
        pathSelector.addEventListener("onSelect", new EventListener() {

            @Override
            public void onEvent(Event event) throws Exception {
                Comboitem selected = pathSelector.getSelectedItem();
                if (selected != null) {

                    //Da questa FileFolder creo la lista di metadati
                    FileFolder fs = (FileFolder) selected.getValue();
                    // The alias, not the folder path, is translated into the real path that
                    // listDirectory and getSizeAndLastModified take.
                    String path = opcManager.translateToRealPath(fs.getAlias());
                    List<PPMetadata> listFiles = opcManager.listDirectory(path);
                    Long[] sizeAndLastModified = opcManager.getSizeAndLastModified(path);
                    // The root uses the real path as both its name and its path. It counts as a
                    // file only when the folder type is "FILE" in any case, and it receives the
                    // two values from getSizeAndLastModified in the order returned.
                    PPMetadata root = new PPMetadata(path, path, fs.getDescription(), fs.getType().equalsIgnoreCase("FILE"), sizeAndLastModified[0], sizeAndLastModified[1]);
                    // Every new selection swaps in a fresh model and renderer, replacing the
                    // previous tree state.
                    opcuaMemTree.setModel(new OpcuaTreeModel(root, listFiles));
                    opcuaMemTree.setItemRenderer(new OpcuaTreeItemRenderer(opcManager, pathSelector));
                }
            }

        });
    }
}

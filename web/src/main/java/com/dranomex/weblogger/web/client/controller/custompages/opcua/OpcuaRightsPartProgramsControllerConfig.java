/*
 * Drives the rights editor for one OPC device: a combobox of its file folder aliases and a tree
 * whose checkboxes grant read and write rights. Unlike the browsing page, it takes the Device, the
 * save button and the AuthorizationSet from attributes on the parent component, which must be set
 * before this composes. Each selection builds a root PPRightMetadata, two fresh maps and an
 * OpcPPManager, and hands them to RightsMemTreeModel and RightsTreeItemRenderer, which edit the
 * same AuthorizationSet in place.
 */
package com.dranomex.weblogger.web.client.controller.custompages.opcua;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.partprogrammanager.IPPManager;
import com.dranomex.weblogger.protocol.opc.protocolcontroller.OpcPPManager;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xmod.FileFolder;
import com.dranomex.weblogger.serviceconfig.ServiceConfigurationManager;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.Tree;

@Controller
@ZkController(name = "opcuaRightsPartProgramsCtl")
public class OpcuaRightsPartProgramsControllerConfig extends DLComposer{
    private static final Logger logger = LoggerFactory.getLogger(OpcuaRightsPartProgramsControllerConfig.class);
    @ZkComponent
    private Tree opcuaMemTree;
    @ZkComponent
    private Combobox pathSelector;
    private OpcPPManager opcManager;
    ServiceConfigurationManager configurationManager;

    @Override
    public void doAfterCompose(final Component comp) throws Exception {
        super.doAfterCompose(comp);
        XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
        // The attribute names must match what the parent sets: "opcuaPartProgramConfig",
        // "SAVE_BUTTON" and "authorizationSet".
        Device dev = (Device) comp.getParent().getAttribute("opcuaPartProgramConfig");
        Button savebutton = (Button) comp.getParent().getAttribute("SAVE_BUTTON");
        final AuthorizationSet set = (AuthorizationSet) comp.getParent().getAttribute("authorizationSet");
        List<FileFolder> folderList = XmodFolderUtils.getFilesFolders(xcfgService.getDeviceXmodKey(dev.getDeviceId()));
        if (folderList != null) {
            for (FileFolder fileFolder : folderList) {
                Comboitem item = new Comboitem(fileFolder.getAlias());
                item.setValue(fileFolder);
                pathSelector.appendChild(item);
                opcManager = new OpcPPManager(dev.getDeviceId());     
            }
        }
        pathSelector.addEventListener("onSelect", new EventListener() {
            @Override
            public void onEvent(Event event) throws Exception {
                Comboitem selected = pathSelector.getSelectedItem();
                if (selected != null) {
                    FileFolder fs = (FileFolder) selected.getValue();
                    String path = opcManager.translateToRealPath(fs.getAlias());
                    opcManager.listDirectory(path);
                    opcManager.getSizeAndLastModified(path);
                    String fakepathmanager = opcManager.translateToFakePath(fs.getPath());
                    // The root's read and write flags start from whether the set's readable and
                    // writable lists hold the folder's fake path. That fake path is derived from
                    // fs.getPath(), while the tree's real path is derived from the alias.
                    PPRightMetadata root = new PPRightMetadata(path, path, fs.getDescription(), fs.getType().equalsIgnoreCase("FILE"), set.getReadablesPprogramsList().contains(fakepathmanager), set.getWritablesPprogramsList().contains(fakepathmanager));
                    // allmetadata maps a path to its rights entry, and data maps a folder path to
                    // its child folder entries. The renderer adds to both as subfolders are
                    // discovered and looks up parents in data when propagating a change upward.
                    HashMap<String, PPRightMetadata> allmetadata = new HashMap<String, PPRightMetadata>();
                    ListMultimap<String, PPRightMetadata> data = ArrayListMultimap.create();

                    IPPManager opcppmanager = new OpcPPManager(dev.getDeviceId());

                    RightsMemTreeModel model = new RightsMemTreeModel(root, allmetadata, data, set, opcppmanager);
                    opcuaMemTree.setModel(model);
                    // The renderer shares the model's maps, set and manager. Any checkbox change
                    // enables savebutton and updates the set's lists immediately.
                    opcuaMemTree.setItemRenderer(new RightsTreeItemRenderer(allmetadata, data, set, savebutton, opcppmanager));

                }
            }

        });
    }

}

/*
 * Rights-editing variant of the Meldas folder page. The device, save button and AuthorizationSet
 * come from attributes on the parent component, which must be set before this page composes. The
 * path selector is filled with the device's file folders. Each selection builds a
 * RightsMemTreeModel and a RightsTreeItemRenderer that share one metadata map, one children
 * multimap, the set and one MeldasPPManager, so edits made through rows are seen by the model. The
 * root's read and write flags show whether the set's readable and writable part program lists
 * contain the folder's path after translateToFakePath.
 */
package com.dranomex.weblogger.web.client.controller.custompages.meldas;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.partprogrammanager.IPPManager;
import com.dranomex.weblogger.protocol.meldas.protocolcontroller.MeldasPPManager;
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
@ZkController(name = "meldasRightPartProgramsConfigCtl")
public class MeldasRightPartProgramsControllerConfig extends DLComposer {
  Device meldasDevice = null;
  @ZkComponent
  Tree meldasMemTree;
  @ZkComponent
  Combobox pathSelector;

  @Override
  public void doAfterCompose(final Component comp) throws Exception {
    super.doAfterCompose(comp);
    Executions.getCurrent().getArg();
    XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
    // All three attributes are read from the parent, not from creation arguments. A missing device
    // makes the getDeviceId call below fail.
    final Device dev = (Device) comp.getParent().getAttribute("meldasPartProgramConfig");
    final Button savebutton = (Button) comp.getParent().getAttribute("SAVE_BUTTON");
    final AuthorizationSet set = (AuthorizationSet) comp.getParent().getAttribute("authorizationSet");
    List<FileFolder> folderList = XmodFolderUtils.getFilesFolders(xcfgService.getDeviceXmodKey(dev.getDeviceId()));
    if(folderList != null) {
      for (FileFolder fs : folderList) {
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
          // A fresh manager per selection, handed to both model and renderer.
          IPPManager manager = new MeldasPPManager(dev.getDeviceId());
          // Rights are looked up by this translated path, while the node itself keeps the raw
          // folder path.
          String fakepathmanager = manager.translateToFakePath(fs.getPath());
          // The path gets a trailing backslash as in the non-rights page. The two booleans are the
          // root's readable and writable flags taken from the authorization lists.
          PPRightMetadata elem = new PPRightMetadata(fs.getAlias(), fs.getPath().endsWith("\\") ? fs.getPath() : fs.getPath() + "\\", fs.getDescription(), false, set.getReadablesPprogramsList().contains(fakepathmanager), set.getWritablesPprogramsList().contains(fakepathmanager));
          // Both collections start empty on each selection and are the same instances given to the
          // renderer below, so model and renderer share cached nodes.
          HashMap<String, PPRightMetadata> allmetadata = new HashMap<String, PPRightMetadata>();
          ListMultimap<String, PPRightMetadata> data = ArrayListMultimap.create();
          RightsMemTreeModel model = new RightsMemTreeModel(elem, allmetadata, data, set, manager);
          meldasMemTree.setModel(model);
          meldasMemTree.setItemRenderer(new RightsTreeItemRenderer(
              allmetadata, data, set, savebutton, manager));          
        }
      
      }
      
    });
    
   
  }
}

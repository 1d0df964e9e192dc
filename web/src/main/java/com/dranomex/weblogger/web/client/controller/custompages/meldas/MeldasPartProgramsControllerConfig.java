/*
 * Backs one device's part program page. It reads the device from the page's creation arguments and
 * fills the path selector with the device's configured file folders. Each selection builds a new
 * MeldasMemTreeModel and MeldasTreeItemRenderer rooted at the chosen folder. The renderer gets the
 * combobox so that, after a delete or upload, it can post onSelect, which reruns this listener and
 * reloads the tree.
 */
package com.dranomex.weblogger.web.client.controller.custompages.meldas;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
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
@ZkController(name = "meldasPartProgramsConfigCtl")
public class MeldasPartProgramsControllerConfig extends DLComposer {
  Device meldasDevice = null;
  @ZkComponent
  Tree meldasMemTree;
  @ZkComponent
  Combobox pathSelector;

  @Override
  public void doAfterCompose(final Component comp) throws Exception {
    super.doAfterCompose(comp);
    Map<String, Object> args = Executions.getCurrent().getArg();
    XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
    // Set by MeldasPartProgramsController.createTabs under this key. If it is absent, getDeviceId
    // on the next line fails.
    meldasDevice = (Device) args.get("meldasPartProgramConfig");
    List<FileFolder> folderList = XmodFolderUtils.getFilesFolders(xcfgService.getDeviceXmodKey(meldasDevice.getDeviceId()));
    if(folderList != null) {
      for (FileFolder fs : folderList) {
        // The alias is the visible label, and the whole FileFolder is kept as the item value for
        // the selection handler.
        Comboitem item = new Comboitem(fs.getAlias());
        item.setValue(fs);
        pathSelector.appendChild(item);
      }
    }
    
    pathSelector.addEventListener("onSelect", new EventListener() {

      @Override
      public void onEvent(Event event) throws Exception {
        Comboitem selected = pathSelector.getSelectedItem();
        // No item is selected when the event fires without a choice, and the tree is then left as
        // it is.
        if (selected != null) {
          FileFolder fs = (FileFolder) selected.getValue();
          // A trailing backslash is added when missing, because MeldasMemTreeModel lists only
          // paths that end in a separator. For example, "DATA" becomes "DATA\" and "DATA\" stays
          // unchanged.
          PPMetadata elem = new PPMetadata(fs.getAlias(), fs.getPath().endsWith("\\") ? fs.getPath() : fs.getPath() + "\\", fs.getDescription(), false, 0L, 0L);
          // A new model per selection drops all cached listings, so selecting the same folder
          // again shows the current contents.
          MeldasMemTreeModel model = new MeldasMemTreeModel(elem, meldasDevice.getDeviceId());
          meldasMemTree.setModel(model);
          meldasMemTree.setItemRenderer(new MeldasTreeItemRenderer(
              meldasDevice.getDeviceId(), pathSelector));          
        }
      
      }
      
    });
    
   
  }
}

/*
 * Renders one grid row per bridge configuration: a link checkbox, the description, a device
 * summary, the comma-joined external ports, and a status text with an icon. The checkbox reads and
 * changes link state through the BridgeManager taken from WebLoggerRegistry, keyed by the bridge
 * UUID. Ticking the box links the bridge and unticking it unlinks it. The status is picked by a
 * fixed priority in which blocked external connections outrank every per-bridge state.
 */
package com.dranomex.weblogger.web.client.controller.remoteassistance;

import com.dranomex.weblogger.bridge.BridgeManager;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.model.entity.ABridgeConfiguration;
import com.dranomex.weblogger.model.entity.EthernetBridgeConfiguration;
import com.dranomex.weblogger.model.entity.SocketPair;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;

import java.util.ArrayList;
import java.util.List;

import org.apache.groovy.parser.antlr4.util.StringUtils;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Image;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.RowRenderer;

public class RemoteAssistanceRowRenderer implements RowRenderer {

  public void render(Row row, Object data) throws Exception {
    final ABridgeConfiguration bridge = (ABridgeConfiguration) data;

    final Checkbox enable = new Checkbox();
    // The initial tick mirrors the manager's current link state for this UUID, so each re-render
    // shows links made anywhere else too.
    enable.setChecked(WebLoggerRegistry.get(BridgeManager.class).isBridgeAlreadyLinked(bridge.getUUID()));
    
    enable.addEventListener("onCheck", new EventListener() {		  
        @Override
        public void onEvent(Event event) throws Exception {
          // Any exception from linking or unlinking is reported with the same occupied-ports
          // message, whatever its real cause.
          try {          	
            if (enable.isChecked()) {
              WebLoggerRegistry.get(BridgeManager.class).linkBridge(bridge.getUUID());
            } else {
              WebLoggerRegistry.get(BridgeManager.class).unlinkBridge(bridge.getUUID());
            }
          } catch (Exception e) {
            MessageBoxUtil.showError("remoteassistance.config.label.portsalreadyoccupied");
          }
        }
      });

    Label description = new Label(bridge.getDescription());

    // Only external sockets are listed; for example, pairs with external sockets 8080 and 502 end
    // up as "8080,502".
    List<String> occupiedSocks = new ArrayList<String>();
    for (SocketPair sock : bridge.getSocketsPairs()) {
      occupiedSocks.add(String.valueOf(sock.getExternalSocket()));
    }

    // recover device data
    String device = "";
    // Without a device id the device cell stays empty. Any exception during lookup is swallowed
    // and also leaves it empty, because the assignment comes after both lookups. Custom bridges
    // take the address from the Ethernet configuration, while the others take the device's
    // configured IP address.
    if (bridge.getDeviceId()!=null) {
      try {
        String internalAddr =  (bridge.isCustomBridge() || bridge.getDeviceId()==null) ? 
        		((EthernetBridgeConfiguration) bridge).getInternalAddress()
        		: WebLoggerRegistry.get(XcfgService.class).getDevice(bridge.getDeviceId()).getConfig().getIpAddress();
        device = WebLoggerRegistry.get(XcfgService.class).getDevice(bridge.getDeviceId()).getDescription() + " - devId:" + bridge.getDeviceId() + " @ " + internalAddr;
      } catch (Exception e) {	
      }
    }

    String sockets = String.join(",", occupiedSocks);
    // A bridge with no socket pairs joins to an empty string, so the placeholder text is shown
    // instead.
    Label occupiedPort = new Label(!StringUtils.isEmpty(sockets) ? sockets : " No ports configurated");

    Label descMessage = null;
    Image status = new Image();

    // Priority order: blocked external connections give red/offline; a linked bridge gives online
    // with the event-activated or plain active label; an inactive but event-activated bridge gives
    // yellow/warning; everything else gives red/offline.
    if (WebLoggerRegistry.get(BridgeManager.class).hasExternalConnectionsBlocked()) {
      descMessage = new Label(Labels.getLabel(
          "remoteassistance.status.red"));
      status.setSrc("/images/offline.png");
    } else if (WebLoggerRegistry.get(BridgeManager.class).isBridgeAlreadyLinked(bridge.getUUID())) {
      descMessage = bridge.isEventActivated()
          ? new Label(Labels.getLabel("remoteassistance.label.oneventactive"))
          : new Label(Labels.getLabel("remoteassistance.label.active"));
      status.setSrc("/images/online.png");
    } else if (!bridge.isActive() && bridge.isEventActivated()) {
      descMessage = new Label(Labels.getLabel("remoteassistance.status.yellow"));
      status.setSrc("/images/warn_status.png");
    } else {
      descMessage = new Label(Labels.getLabel("remoteassistance.status.red"));
      status.setSrc("/images/offline.png");
    }

    // Event-activated bridges get an empty label in place of the checkbox, so they cannot be
    // linked by hand here while the row still has six cells.
    row.appendChild(bridge.isEventActivated() ? new Label("") : enable);
    row.appendChild(description);
    row.appendChild(new Label(device));
    row.appendChild(occupiedPort);
    row.appendChild(descMessage);
    row.appendChild(status);
  }
}

/*
 * Renders one editable row per SocketPair of a single bridge configuration, which is given at
 * construction together with a notifier. Every widget's listener writes edits straight into its
 * SocketPair, so the pair objects hold the edited state with no separate save. Protocol, ports and
 * delete are enabled only when the configuration is a custom bridge. Deleting removes the pair
 * from the configuration's list and then calls the notifier so the owner can rebuild the grid.
 */
package com.dranomex.weblogger.web.client.controller.remoteassistance;

import com.dranomex.weblogger.model.entity.ABridgeConfiguration;
import com.dranomex.weblogger.model.entity.EthernetBridgeConfiguration;
import com.dranomex.weblogger.model.entity.SerialBridgeConfiguration;
import com.dranomex.weblogger.model.entity.SocketPair;
import com.dranomex.weblogger.web.client.GenericNotifierCarryingObject;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;

import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Row;
import org.zkoss.zul.RowRenderer;
import org.zkoss.zul.Spinner;

public class RemoteAssistanceSocketRowRenderer implements RowRenderer {

  /**
   * Bridge whose pairs are shown; its concrete type decides whether an internal-port cell appears,
   * and isCustomBridge decides editability.
   */
  private ABridgeConfiguration config;
  /**
   * Called with null after each successful deletion.
   */
  private GenericNotifierCarryingObject notifier;

  public RemoteAssistanceSocketRowRenderer(ABridgeConfiguration config,
      GenericNotifierCarryingObject notifier) {
    this.config = config;
    this.notifier = notifier;
  }

  public void render(Row row, Object data) throws Exception {
    final SocketPair sock = (SocketPair) data;
    final boolean isCustomBridge = config.isCustomBridge();    
    
    final Listbox trasportBox = new Listbox();
    trasportBox.setMold("select");    
    trasportBox.appendChild(new Listitem("TCP"));
    trasportBox.appendChild(new Listitem("UDP"));
    trasportBox.setHflex("true");
    // Index 0 is TCP and index 1 is UDP; any protocol other than TCP selects index 1.
    trasportBox.setSelectedIndex(sock.getTransportProtocol().compareTo(SocketPair.TransportProtocol.TCP) == 0 ? 0 : 1);
    trasportBox.addEventListener("onSelect", new EventListener() {      
      @Override
      public void onEvent(Event event) throws Exception {
        // Maps the selection back the same way: index 0 means TCP, anything else means UDP.
        sock.setTransportProtocol(trasportBox.getSelectedIndex() == 0 ? SocketPair.TransportProtocol.TCP : SocketPair.TransportProtocol.UDP);
      }
    });
    trasportBox.setDisabled(!isCustomBridge);
    row.appendChild(trasportBox);

    // Ethernet bridges get an editable internal port and serial bridges get an empty placeholder
    // cell. A configuration of neither type adds no cell, so its row is one cell shorter.
    if (config instanceof EthernetBridgeConfiguration) {
      final Spinner internalSocket = new Spinner(sock.getInternalSocket());
      // Restricts input to the valid port range 1 to 65535.
      internalSocket.setConstraint("min 1 max 65535");
      internalSocket.setHflex("true");
      internalSocket.addEventListener("onChange", new EventListener() {
        @Override
        public void onEvent(Event event) throws Exception {
          sock.setInternalSocket(internalSocket.getValue());
        }
      });
      internalSocket.setDisabled(!isCustomBridge);
      row.appendChild(internalSocket);

    } else if (config instanceof SerialBridgeConfiguration) {
      row.appendChild(new Label(""));
    }

    final Spinner externalSocket = new Spinner(sock.getExternalSocket());
    externalSocket.setConstraint("min 1 max 65535");
    externalSocket.setHflex("true");
    externalSocket.addEventListener("onChange", new EventListener() {
      @Override
      public void onEvent(Event event) throws Exception {
        sock.setExternalSocket(externalSocket.getValue());
      }
    });
    externalSocket.setDisabled(!isCustomBridge);
    row.appendChild(externalSocket);

    Button deleteSocketButton = new Button();
    deleteSocketButton.setImage("/images/delete.png");
    deleteSocketButton.setTooltiptext(Labels.getLabel("remoteassistance.config.delete"));    
    deleteSocketButton.setDisabled(!isCustomBridge);
    deleteSocketButton.addEventListener("onClick", new EventListener() {
      @Override
      public void onEvent(Event event) throws Exception {
        // The last pair of an enabled bridge cannot be deleted. With one pair and isEnabled true,
        // an error is shown and the list is left unchanged; with two pairs the removal goes ahead.
        if (config.getSocketsPairs().size() == 1 && config.isEnabled()) {
          MessageBoxUtil.showError("remoteassistance.config.error.noremoveports");
        } else {
          // List.remove(Object) removes the first element equal to this pair; the notifier then
          // lets the owner rebuild the model so the row disappears.
          config.getSocketsPairs().remove(sock);
          notifier.onNotify(null);
        }
      }
    });
    
    row.appendChild(deleteSocketButton);
  }

}

/*
 * Drives a window that edits the socket pairs of one bridge configuration, passed in as the
 * "bridgeConfig" argument along with a "title" for the panel. doAfterCompose binds the
 * internal-address textbox and installs the socket row renderer. The renderer's notifier, the
 * address listener and the add button all rebuild the grid model from the configuration's own
 * list. Closing first checks that no port repeats within a protocol, and it keeps the window open
 * with an error if one does.
 */
package com.dranomex.weblogger.web.client.controller.remoteassistance;

import com.dranomex.weblogger.model.entity.ABridgeConfiguration;
import com.dranomex.weblogger.model.entity.EthernetBridgeConfiguration;
import com.dranomex.weblogger.model.entity.SocketPair;
import com.dranomex.weblogger.web.client.GenericNotifierCarryingObject;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkEvents;
import cz.datalite.zk.composer.DLComposer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Button;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Panel;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Controller
@ZkController(name = "remoteAssistanceSocketsCtl")
public class RemoteAssistanceSocketsController extends DLComposer {

  private final static Logger logger = LoggerFactory.getLogger(RemoteAssistanceSocketsController.class)
		  ;
  @ZkComponent
  private Window remoteAssistanceSocketsWindow;

  @ZkComponent
  private Panel panel;

  @ZkComponent
  private Grid socketsGrid;

  @ZkComponent 
  Textbox internalAddress;
  
  @ZkComponent
  private Button addNewSocketButton;

  @ZkComponent
  private Button closeButton;

  /**
   * Shared by every handler; they change its fields and pair list directly, so edits land on the
   * passed object at once.
   */
  private ABridgeConfiguration config;

  @Override
  public void doAfterCompose(Component comp) throws Exception {
    super.doAfterCompose(comp);
    @SuppressWarnings("unchecked")
    Map<String, Object> args = (Map<String, Object>) execution.getArg();
    
    // The configuration must be an EthernetBridgeConfiguration, because the address binding below
    // casts to it and any other type throws ClassCastException.
    this.config = (ABridgeConfiguration)args.get("bridgeConfig");
    String title = (String)args.get("title");
	    
    panel.setTitle(title);
    
    this.internalAddress.setValue(((EthernetBridgeConfiguration) config).getInternalAddress());
    this.internalAddress.addEventListener(Events.ON_CHANGE, new EventListener() {
      @Override
      public void onEvent(Event event) throws Exception {
        ((EthernetBridgeConfiguration) config).setInternalAddress(internalAddress.getValue());
        // Rebuilding the model makes the grid re-render its rows after the address changes.
        updateModel();
      }
    });
    
    socketsGrid.setRowRenderer(new RemoteAssistanceSocketRowRenderer(this.config, new GenericNotifierCarryingObject() {
			
      @Override
      public void onNotify(Object notifyValue) {
        updateModel();
      }
    }));
    // Adding pairs is allowed only for custom bridges, matching the disabled row controls in the
    // renderer.
    addNewSocketButton.setDisabled(!config.isCustomBridge());
    updateModel();
  }

  private void updateModel() {
    // The live flag makes the model use the configuration's list itself rather than a copy; a
    // fresh model makes the grid re-render every row.
    socketsGrid.setModel(new ListModelList(config.getSocketsPairs(), true));
  }

  @ZkEvents(
      events = @ZkEvent(id = "addNewSocketButton")
      )
  public void onAddNewSocket() {
    // Appends a new pair to the configuration, then rebuilds the model so the new row appears.
    config.getSocketsPairs().add(new SocketPair());
    updateModel();
  }

  @ZkEvents(
      events = @ZkEvent(id = "closeButton")
      )
  public void onClose() {  
	 
    // A duplicate port aborts the close: its message is logged, an error is shown and the window
    // stays attached.
    try {    	
      checkDifferentSockets();
    } catch (Exception e) {
      logger.error(e.getMessage());
      MessageBoxUtil.showError("remoteassistance.config.error.duplicatedSockets");
       return;
    }
   
    remoteAssistanceSocketsWindow.detach();
  }

  /**
   * Checks internal and external ports separately for each protocol. For example, TCP pairs
   * 502->1502 and 503->1502 fail on the repeated external 1502, while a TCP pair and a UDP pair
   * both using 502 pass. contains compares the boxed Integers by value.
   */
  private void checkDifferentSockets() throws Exception{
    List<Integer> internalTCPSockets = new ArrayList<Integer>();
    List<Integer> externalTCPSockets = new ArrayList<Integer>();
    List<Integer> internalUDPSockets = new ArrayList<Integer>();
    List<Integer> externalUDPSockets = new ArrayList<Integer>();


    for (SocketPair sock : config.getSocketsPairs()) {
      if (sock.getTransportProtocol().compareTo(SocketPair.TransportProtocol.TCP) == 0) {
        if (internalTCPSockets.contains(sock.getInternalSocket()))
          throw new Exception("Duplicated TCP ports");
        else
          internalTCPSockets.add(sock.getInternalSocket());

        if (externalTCPSockets.contains(sock.getExternalSocket())) {
          throw new Exception("Duplicated TCP ports");
        } else
          externalTCPSockets.add(sock.getExternalSocket());

      }

      // A pair's protocol is compared with TCP and UDP separately, so a pair matching neither is
      // not checked.
      if (sock.getTransportProtocol().compareTo(SocketPair.TransportProtocol.UDP) == 0) {
        if (internalUDPSockets.contains(sock.getInternalSocket()))
          throw new Exception("Duplicated UDP ports");
        else
          internalUDPSockets.add(sock.getInternalSocket());

        if (externalUDPSockets.contains(sock.getExternalSocket()))
          throw new Exception("Duplicated UDP ports");
        else
          externalUDPSockets.add(sock.getExternalSocket());
      }
    }
  }
}

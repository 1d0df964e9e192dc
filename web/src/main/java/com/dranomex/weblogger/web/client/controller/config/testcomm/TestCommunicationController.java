/*
 * Runs network diagnostics on demand. Each button clears its result label and passes host, port,
 * label and button to testHost or pingHost. Those set a "connecting" text and echo an event
 * carrying a ConnectHostEventData. The echoed handlers then do the blocking work, a TCP connect
 * with a 1500 ms timeout or a single system ping command. They write reachable or not reachable,
 * colour failures red and re-enable the button. Echoing lets the client show the "connecting" text
 * before the request blocks on the network.
 */
package com.dranomex.weblogger.web.client.controller.config.testcomm;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.io.IOException;

import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.net.SocketClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Button;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;

/**
 * <p>Classe utilizzata per eseguire la diagnostica di comunicazione.<br> 
 * Vengono eseguiti test di ping ed 
 * eventualmente di risposta di porta se specificate da utente.</p>
 * I test vengono eseguiti su utente che preme il bottone di esecuzione.
 * 
 */

@Controller
@ZkController(name = "testCommunicationCtl")
public class TestCommunicationController extends DLComposer {

	/**
	 * Inline CSS put on a result label when its host is not reachable; a new test clears it first.
	 */
	private static final String ERROR_STYLE = "background:red";
	
	private static final String VPN_HOST = "vpn.vendor.example";
	private static final String GOOGLE_HOST = "www.google.com";
	private static final String GOOGLE_DNS = "8.8.8.8";
	private static final int GOOGLE_PORT = 80;
	private static final int VPN_PORT = 443;
	private static final int DEFAULT_MODBUS_PORT = 502;
	private static final int DEFAULT_WEB_PORT = 80;

	/**
	 * Milliseconds the server event thread sleeps before reporting success; failures are reported
	 * without this pause.
	 */
	private static final int HANG_UI_ON_CONNECTION = 1000;
	
	/**
	 * Used for both the connect timeout and the socket's default read timeout.
	 */
	private static final int CONNECTION_TIMEOUT = 1500; //ms
	private static final Logger logger = LoggerFactory.getLogger(TestCommunicationController.class);
		
	@ZkComponent
	private Textbox customHost;
	@ZkComponent
	private Intbox customPort;
	@ZkComponent
	private Label customValue;
	@ZkComponent
	private Textbox modbusHost;
	@ZkComponent
	private Intbox modbusPort;
	@ZkComponent
	private Label modbusValue;
	@ZkComponent
	private Textbox pingHost;
	@ZkComponent
	private Label pingValue;
	@ZkComponent
	private Button updateGoogleButton;
	@ZkComponent
	private Button updateGoogleDNSButton;
	@ZkComponent
	private Button updateVpnDNSButton;
	@ZkComponent
	private Button updateCustomButton;
	@ZkComponent
	private Button updateModbusButton;
	@ZkComponent
	private Button updateAllHostButton;
	@ZkComponent
	private Button doPingButton;
	
	@ZkComponent
	private Label googleDNSValue;
	@ZkComponent
	private Label googleComValue;
	
	@ZkComponent
	private Label vpnDNSValue;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
	}
	
	@ZkEvent(id = "updateGoogleDNSButton")
	public void onGoogleDNSUpdate(){
		logger.debug("onGoogleDNSUpdate ({})", GOOGLE_DNS);
		googleDNSValue.setValue("");
		googleDNSValue.setStyle("");	
		// This target is checked with the ping command, not a TCP connect.
		pingHost(GOOGLE_DNS, googleDNSValue, updateGoogleDNSButton, ERROR_STYLE);
	}
	
	@ZkEvent(id = "updateGoogleButton")
	public void onGoogleUpdate(){
		logger.debug("onGoogleComUpdate ({})",GOOGLE_HOST);
		googleComValue.setValue("");
		googleComValue.setStyle("");
		testHost(GOOGLE_HOST, GOOGLE_PORT, googleComValue,updateGoogleButton, ERROR_STYLE);
	}
	
	@ZkEvent(id = "updateVpnDNSButton")
	public void onVpnDNSUpdate(){
		logger.debug("onVpnDNSUpdate");
		vpnDNSValue.setValue("");
		vpnDNSValue.setStyle("");
		// Checked with a TCP connect to port 443 rather than a ping.
		testHost(VPN_HOST,VPN_PORT,vpnDNSValue,updateVpnDNSButton, ERROR_STYLE);
	}
	
	/**
	 * An empty host raises an error on the textbox. An empty port becomes DEFAULT_WEB_PORT and is
	 * written back into the field. A port outside 1 to 65535, such as 0 or 70000, raises
	 * invalidPort. In every error case the button is re-enabled before the throw.
	 */
	@ZkEvent(id = "updateCustomButton")
	public void onCustomUpdate(){
		logger.debug("onCustomUpdate");
		customValue.setValue("");
		customValue.setStyle("");
		String ip = customHost.getValue();
		if(ip == null || ip.isEmpty() == true){
			updateCustomButton.setDisabled(false);
			throw new WrongValueException(customHost, Labels.getLabel("config.communication.emptyHost"));
		}else {
			Integer port = customPort.getValue();
			if (port == null){
				port = DEFAULT_WEB_PORT;
				customPort.setValue(port);
			}
			if(port > 0 && port <=65535){
				testHost(ip, port, customValue, updateCustomButton, ERROR_STYLE);
			} else {
				updateCustomButton.setDisabled(false);
				throw new WrongValueException(customPort, Labels.getLabel("config.communication.invalidPort"));
			}
		}
	}
	
	@ZkEvent(id = "updateModbusButton")
	public void onModbusUpdate(){
		logger.debug("onModbusUpdate");
		modbusValue.setValue("");
		modbusValue.setStyle("");
		String ip = modbusHost.getValue();
		if(ip == null || ip.isEmpty() == true){
			updateModbusButton.setDisabled(false);
			throw new WrongValueException(modbusHost, Labels.getLabel("config.communication.emptyHost"));
		}else {
			Integer port = modbusPort.getValue();
			// An empty port falls back to 502 and is shown in the field.
			if (port == null){
				port = DEFAULT_MODBUS_PORT;
				modbusPort.setValue(port);
			}
			if(port > 0 && port <=65535){
				testHost(ip, port, modbusValue, updateModbusButton, ERROR_STYLE);
			} else {
				updateModbusButton.setDisabled(false);
				throw new WrongValueException(modbusPort, Labels.getLabel("config.communication.invalidPort"));
			}
		}
	}

	/**
	 * The three fixed targets are always tested, and the custom and Modbus hosts only when filled
	 * in, so empty fields raise no error. An invalid port in the custom row still throws, which
	 * skips the Modbus test and the re-enabling of this button.
	 */
	@ZkEvent(id = "updateAllHostButton")
	public void onUpdateAllHost(){
		logger.debug("onUpdateAllHost");
		onGoogleUpdate();
		onVpnDNSUpdate();
		onGoogleDNSUpdate();
		if(customHost.getValue() !=null && customHost.getValue().isEmpty() == false){
			onCustomUpdate();
		}
		if(modbusHost.getValue() !=null && modbusHost.getValue().isEmpty() == false){
			onModbusUpdate();
		}
		updateAllHostButton.setDisabled(false);
	}
	
	@ZkEvent(id = "doPingButton")
	public void onDoPing(){
		logger.debug("onDoPing");
		pingValue.setValue("");
		pingValue.setStyle("");
		
		String ip = pingHost.getValue();
		if(ip == null || ip.isEmpty() == true){
			doPingButton.setDisabled(false);
			throw new WrongValueException(pingHost, Labels.getLabel("config.communication.emptyHost"));
		}else {
			pingHost(ip, pingValue, doPingButton, ERROR_STYLE);
		}
	}
		
	/**
	 * All the state the echoed handler needs travels in the event data, so several tests started
	 * together each update their own label and button.
	 */
	private void testHost(final String host, final int port, final Label hostValue, final Button testButton, final String notReachableStyle){
		logger.debug("testHost: Test di connessione all'host {} sulla porta {} in corso...",host,port);
		hostValue.setValue(Labels.getLabel("config.communication.connection"));
		// crea evento per mettere in background il test
		ConnectHostEventData data = new ConnectHostEventData(hostValue, testButton, host, port, notReachableStyle);
		
	    Events.echoEvent("onEchoBackTestHost", self, data);
	}
	
	private void pingHost(final String host, final Label hostValue, final Button testButton, final String notReachableStyle){
		logger.debug("testHost: Test di ping dell'host {} in corso...",host);
		hostValue.setValue(Labels.getLabel("config.communication.connection"));
		
		// crea evento per mettere in background il test
		ConnectHostEventData data = new ConnectHostEventData(hostValue, testButton, host, DEFAULT_WEB_PORT, notReachableStyle);
		
	    Events.echoEvent("onEchoBackDoPing", self, data);
	}
			
	@ZkEvent(event = "onEchoBackDoPing")
	public void onEchoBackDoPing(final Event event) {
		logger.debug("onEchoBackDoPing");
		final ConnectHostEventData data = (ConnectHostEventData) event.getData();
		
		String ip = data.getHost();
		
		if(pingHostByCommand(ip) == true){
			try {Thread.sleep(HANG_UI_ON_CONNECTION);} catch (InterruptedException e) {}
			
			data.getValue().setValue(Labels.getLabel("config.communication.reachable"));
			data.getButton().setDisabled(false);
		}else {
			data.getValue().setValue(Labels.getLabel("config.communication.notReachable"));
			data.getValue().setStyle(data.getNotReachableStyle());
			logger.warn(Labels.getLabel("config.communication.notReachable"));
			data.getButton().setDisabled(false);
		}		
	}
	
	@ZkEvent(event = "onEchoBackTestHost")
	public void onEchoBackTestHost(final Event event) {
		final ConnectHostEventData data = (ConnectHostEventData) event.getData();
		
		IOException ex = null;
		
		try {
			// SocketClient is abstract, so an empty anonymous subclass is enough to open a plain
			// TCP connection.
			SocketClient sc = new SocketClient() {};
			sc.setDefaultTimeout(CONNECTION_TIMEOUT);
			sc.setConnectTimeout(CONNECTION_TIMEOUT);
			sc.connect(data.getHost(),data.getPort());

			// On success it pauses, shows reachable and disconnects, and a disconnect error is
			// only logged. It then returns before the failure path below.
			if(sc.isConnected()){
				logger.debug("Test di connessione all'host {} sulla porta {} effettuato con successo",data.getHost(),data.getPort());
				// sleep UI thread per farla rimanere in attesa
				try {Thread.sleep(HANG_UI_ON_CONNECTION);} catch (InterruptedException e) {}
				data.getValue().setValue(Labels.getLabel("config.communication.reachable"));
				try {
					sc.disconnect();
				} catch (IOException e) {
					logger.warn("Errore in disconnessione",e);
				}
				data.getButton().setDisabled(false);
				return;
			}
		} catch (IOException e) {
			ex = e;
		}
		
		// Reached when connect throws or the client reports no connection; ex holds the exception
		// from connect.
		logger.warn("Test di connessione all'host {} sulla porta {} fallito: {}", data.getHost(),data.getPort(),ex.getMessage());
		data.getValue().setValue(Labels.getLabel("config.communication.notReachable"));
		data.getValue().setStyle(data.getNotReachableStyle());
		data.getButton().setDisabled(false);

	}
	
	/**
	 * Returns true only when the ping command exits with code 0. A host starting with "-" is
	 * refused. A launch error, an interruption or any other exception gives false. The arguments
	 * are passed as an array, so the host reaches ping as a single argument without a shell.
	 * waitFor has no timeout, so this blocks until ping exits.
	 */
	private boolean pingHostByCommand(String host){
		try {
			// l'host non deve essere interpretato come opzione del comando
			if (host.startsWith("-")) {
				return false;
			}
			String[] command;
			// Windows ping sets its count with -n, other systems with -c; both send a single
			// request.
			if (SystemUtils.IS_OS_WINDOWS) {
				command = new String[] {"ping", "-n", "1", host};
			} else {
				command = new String[] {"ping", "-c", "1", host};
			}
			Process myProcess = Runtime.getRuntime().exec(command);
			myProcess.waitFor();
			if(myProcess.exitValue() != 0){
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			logger.debug("Errore nell'esecuzione del comando ping",e);
			return false;
		}
	}
}

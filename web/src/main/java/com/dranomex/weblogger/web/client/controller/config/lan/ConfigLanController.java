/*
 * Loads network settings for a page into two list models when it is composed. One model holds
 * editable entries read from the injected LinuxNetConfigHandler. The other holds read-only entries
 * built from live interfaces that are up, not loopback, and have at least one IPv4 address. On
 * save, each editable entry is validated, the handler gets the model's inner list, the button
 * bar's dirty flag is cleared, and the user is asked whether to reboot. Undo reloads the handler's
 * config, and configVisible exposes whether the host OS is Linux.
 */
package com.dranomex.weblogger.web.client.controller.config.lan;

import com.dranomex.weblogger.web.client.api.lan.LinuxNetConfigHandler;
import com.dranomex.weblogger.web.client.api.lan.NetInterfaceData;
import com.dranomex.weblogger.web.client.api.lan.NetInterfaceDataFactory;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.util.IPUtils;
import com.google.common.collect.Lists;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkModel;
import cz.datalite.zk.composer.DLComposer;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.ListModelList;

@Controller
@ZkController(name = "configLanController")
public class ConfigLanController extends DLComposer {
	private static final Logger logger = LoggerFactory.getLogger(ConfigLanController.class);

	@Autowired
	private LinuxNetConfigHandler netConfigHandler;

	@ZkModel
	private final ListModelList modifiableConfig = new BindingListModelList(new LinkedList(), true);

	@ZkModel
	private final ListModelList readonlyConfig = new ListModelList(new LinkedList(), true);

	@ZkComponent
	private ButtonBar buttonBar;

	private static String WPA_VALUE="WPA-PSK";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		try {
			// Handler config is loaded first, so an IOException from it also skips loading the
			// installed adapters and leaves both models empty.
			this.modifiableConfig.addAll(netConfigHandler.getConfig());
			this.readonlyConfig.addAll(getInstalledAdaptersData());
		} catch (IOException e) {
			logger.error("Errore durante il recupero della configurazione di rete", e);
			MessageBoxUtil.showWarning("config.communication.errorMsg.notConfigurable");
		}

	}


	/**
	 * Ottiene gli adattatori di rete attivi con IPv4, con informazioni di sola lettura
	 */
	private List<NetInterfaceData> getInstalledAdaptersData() {
		logger.debug("Ottengo la lista delle interfacce di rete");
		List<NetInterfaceData> rows = Lists.newArrayList();

		Enumeration<NetworkInterface> networkInterfaces;
		try {
			networkInterfaces = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException ex) {
			logger.error("Errore durante il recupero delle interfacce di rete", ex);
			MessageBoxUtil.showError("errMsg.genericError");
			return rows;
		}

		// Example: an IPv4-only interface that is up is kept, the loopback interface is skipped,
		// an IPv6-only interface is skipped, and a down IPv4 interface is skipped.
		while (networkInterfaces.hasMoreElements()) {
			final NetworkInterface ni = networkInterfaces.nextElement();

			try {
				// If isLoopback throws, the interface is not skipped here and still goes through
				// the IPv4 and isUp checks.
				if (ni.isLoopback() || ni.getInterfaceAddresses().isEmpty()) {
					continue;
				}
			} catch (SocketException e) {
				// ignored
			}

			boolean ipv4 = false;
			for (final InterfaceAddress addr : ni.getInterfaceAddresses()) {
				if (addr.getAddress() instanceof Inet4Address) {
					ipv4 = true;
					break;
				}
			}

			try {
				// A SocketException from isUp drops only this interface; the loop continues with
				// the next one.
				if (ipv4 && ni.isUp()) {
					rows.add(NetInterfaceDataFactory.create(ni));
				}
			} catch (SocketException e) {
				// ignored
			}
		}
		return rows;

	}


	@ZkEvent(id = "buttonBar", event = "onSave")
	public void saveLanConfig() throws IOException {

		// Validation shows its own error message before returning false, so nothing is saved and
		// the dirty flag stays set.
		if (!validateLanConfigInput())
			return;

		try {
			logger.debug("Salvataggio configurazione");
			// The dirty flag is cleared only after saveConfig returns; any exception goes to the
			// catch below and leaves the bar dirty.
			this.netConfigHandler.saveConfig(this.modifiableConfig.getInnerList());
			this.buttonBar.setDirty(false);

			logger.debug("Riavvio del sistema se richiesto");
			// The listener runs when the dialog closes: an "onOK" event shows a notice and starts
			// a reboot, while any other event only confirms the save.
			MessageBoxUtil.showQuestion("config.communication.reboot", new EventListener() {
				@Override
				public void onEvent(Event event) throws Exception {

					if (event.getName().equals("onOK")) {
						logger.debug("Riavvio del sistema richiesto dall'utente su cambio configurazione di rete");
						MessageBoxUtil.showInfo("config.communication.rebootRunning");
						Runtime.getRuntime().exec("sudo reboot");
					} else {
						MessageBoxUtil.showInfo("config.communication.localNetwork.savedOk");
					}
				}
			});
		} catch (Exception e) {
			logger.error("Errore durante il salvataggio della configurazione", e);
			MessageBoxUtil.showError("config.errMsg.configSaveError");
		}
	}

	@ZkEvent(id = "buttonBar", event = "onUndo")
	public void onUndo(Event event) throws Exception {
		logger.debug("Annullamento richiesto");
		// Clearing before re-adding discards every unsaved edit instead of appending duplicates of
		// the stored entries.
		this.modifiableConfig.clear();
		this.modifiableConfig.addAll(this.netConfigHandler.getConfig());
		this.buttonBar.setDirty(false);
	}

	/**
	 * Valida la configurazione
	 */
	private boolean validateLanConfigInput() {
		logger.debug("Validazione input");
		// Stops at the first invalid entry, so only one error message is shown per save attempt.
		for(Object obj : this.modifiableConfig.getInnerList()) {
			NetInterfaceData configBean = (NetInterfaceData)obj;

			// Static-address rules apply only when DHCP is off and the adapter is not a wireless
			// client. Address and netmask are required, while gateway and both DNS fields are
			// optional but must be valid IPs when filled.
			if(!configBean.isDhcpEnabled() && !configBean.isWirelessAdapterInClientMode()) {

				if (StringUtils.isBlank(configBean.getAddress())) {
					MessageBoxUtil.showError("config.errMsg.notEmpty");
					return false;
				}

				if (!IPUtils.isValidIP(configBean.getAddress())) {
					MessageBoxUtil.showError("config.devices.errMsg.wrongIPFormat");
					return false;
				}

				if (StringUtils.isBlank(configBean.getNetmask())) {
					MessageBoxUtil.showError("config.errMsg.notEmpty");
					return false;
				}

				if (!IPUtils.isValidIP(configBean.getNetmask())) {
					MessageBoxUtil.showError("config.communication.localNetwork.error.wrongNetmaskFormat");
					return false;
				}

				if (!StringUtils.isBlank(configBean.getGateway()) &&
						!IPUtils.isValidIP(configBean.getGateway())) {
					MessageBoxUtil.showError("config.devices.errMsg.wrongIPFormat");
					return false;
				}

				if (!StringUtils.isBlank(configBean.getDns1()) && !IPUtils.isValidIP(configBean.getDns1())) {
					MessageBoxUtil.showError("config.devices.errMsg.wrongIPFormat");
					return false;
				}

				if (!StringUtils.isBlank(configBean.getDns2()) && !IPUtils.isValidIP(configBean.getDns2())) {
					MessageBoxUtil.showError("config.devices.errMsg.wrongIPFormat");
					return false;
				}
			}

			// A wireless client with an SSID needs a key management value. Example: SSID set, key
			// management "WPA-PSK", empty password fails; the same entry with a blank SSID skips
			// these checks.
			if(configBean.isWirelessAdapter() && configBean.isWirelessAdapterInClientMode() && !StringUtils.isBlank(configBean.getSsid())) {
				if (StringUtils.isBlank(configBean.getKeyManagement())) {
                    MessageBoxUtil.showError("config.communication.localNetwork.error.emptyEnc");
                    return false;
                }

                if (configBean.getKeyManagement().equals(WPA_VALUE) && StringUtils.isBlank(configBean.getWifiPassword())) {
					MessageBoxUtil.showError("config.communication.localNetwork.error.emptyWifiPassword");
					return false;
				}
			}
		}
		return true;
	}



	@ZkModel
	public boolean configVisible() {
		// True only when the server JVM runs on Linux, which limits this page's configuration to
		// hosts where the handler applies.
		return SystemUtils.IS_OS_LINUX;
	}
}

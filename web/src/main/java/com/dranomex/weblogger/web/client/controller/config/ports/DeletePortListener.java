package com.dranomex.weblogger.web.client.controller.config.ports;

import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.ListModelList;

/**
 * Listener che viene richiamato quando l'utente vuole eliminare una porta.
 */
class DeletePortListener implements EventListener {

	private static final Logger logger = LoggerFactory.getLogger(DeletePortListener.class);
	private final ListModelList portsModel;
	private final XcfgService xcfgService;

	/**
	 * Costruttore
	 * 
	 * @param portsModel
	 *            ListModel contenente le grid dei parametri delle porte
	 * @param xcfgService
	 *            xcfg di riferimento
	 */
	public DeletePortListener(final ListModelList portsModel, XcfgService xcfgService) {
		this.portsModel = portsModel;
		this.xcfgService = xcfgService;
	}

	@Override
	public void onEvent(final Event event) throws Exception {
		// The delete button carries the port id in its "portId" attribute; a missing attribute
		// fails when unboxed to int.
		final int portId = (Integer) ((Button) event.getTarget()).getAttribute("portId");

		// Domando all'utente la conferma
		MessageBoxUtil.showQuestion("config.ports.confirmDeletePort", new EventListener() {
			@Override
			public void onEvent(final Event event) throws Exception {
				// The port is removed only when the user answers OK; any other answer leaves it.
				if (event.getName().equals("onOK")) {
					removePort(portId);
				}
			}
		});
	}

	/**
	 * Rimuove la porta associata all'id passato. Se esistono devices associati
	 * a quella porta non potrà essere eliminata
	 * 
	 * @param portId
	 *            id della porta
	 */
	protected void removePort(int portId) {
		logger.debug("Richiesta eliminazione porta {}", portId);
		// Checked against the service's config, not the page, so a port with devices saved on it
		// cannot be removed.
		if (!xcfgService.getPortDeviceIds(portId).isEmpty()) {
			MessageBoxUtil.showWarning("config.ports.portHasDevices");
			return;
		}

		// Only the first model entry with that id is removed, and only from the model; the config
		// changes on save.
		final Iterator iterator = portsModel.iterator();
		while (iterator.hasNext()) {
			final PortModel port = (PortModel) iterator.next();
			if (port.getPort().getPortId() == portId) {
				iterator.remove();
				break;
			}
		}
	}

}

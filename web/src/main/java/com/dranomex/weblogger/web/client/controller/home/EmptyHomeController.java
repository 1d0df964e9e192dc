/*
 * Shows an optional custom message and an optional background image on the home page. Each is
 * shown only when its file exists on disk and its boolean user property is true; a missing
 * property counts as false. After composition the controller subscribes a listener to the
 * application-scoped "homeQueue", then applies the message and then the background. When an
 * "onCustomizationUpdateEvent" arrives on that queue, both are applied again, so open home pages
 * pick up changes. On detach the listener is unsubscribed, so the shared queue stops delivering
 * events to a page that is gone.
 */
package com.dranomex.weblogger.web.client.controller.home;

import com.dranomex.weblogger.web.client.constants.WLWebClientPathUtil;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.io.File;
import java.io.FileInputStream;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zul.Html;
import org.zkoss.zul.Window;

/**
 * Controller relativo alla pagina iniziale vuota.
 * 
 */
@Controller
public class EmptyHomeController extends DLComposer {

	/**
	 * Logger
	 */
	private static final Logger logger = LoggerFactory
			.getLogger(EmptyHomeController.class);

	/** Util che fornisce i path del web client */
	@Autowired
	private WLWebClientPathUtil pathUtil;

	/**
	 * User properties that supply the showCustomHomeMessage and useCustomHomeBackground flags.
	 */
	@Autowired
	@Qualifier("wlWebclientUserProperties")
	private PropertiesConfiguration propConfig;

	/**
	 * Kept in a field so onDetach can unsubscribe the same instance that initialize subscribed.
	 */
	private HomeQueueEventsListener queueListener;

	/**
	 * Dopo la composizione della UI
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Runs after super.doAfterCompose so the fellows homeWindow, customMessage and
		// customMessageDiv can be resolved.
		initialize();
		loadCustomMessage();
		loadCustomBackground();
	}

	/**
	 * Inizializza le risorse necessarie
	 */
	private void initialize() {
		this.queueListener = new HomeQueueEventsListener();
		// Passing true creates the queue if it is absent; with APPLICATION scope, events published
		// from any session reach this listener.
		EventQueues.lookup("homeQueue", EventQueues.APPLICATION, true).subscribe(queueListener);
	}

	/**
	 * Inizializza l'eventuale immagine di sfondo
	 */
	private void loadCustomBackground() {
		// Both conditions must hold. For example, an existing file with the flag unset falls to
		// the else branch and clears any style set earlier.
		File bgImageFile = new File(pathUtil.getHomePageBgImagePath());
		if (bgImageFile.exists()
				&& propConfig.getBoolean("useCustomHomeBackground",
						false)) {
			logger.debug("Impostazione immagine di sfondo");
			((Window) self.getFellow("homeWindow"))
					.setStyle("background-image: url('/userData/images/homePage-bgImage.png'); "
							+ "background-repeat: no-repeat; "
							+ "  background-position: center center;");
		} else {
			// Resetting the style to empty makes a disabled background disappear on the next
			// update event.
			logger.debug("Rimozione immagine di sfondo");
			((Window) self.getFellow("homeWindow")).setStyle("");
		}
	}

	/**
	 * Inizializza l'eventuale messaggio custom
	 */
	private void loadCustomMessage() {
		// Uses the same gating as the background: the file must exist and showCustomHomeMessage
		// must be true.
		File customMsgFile = new File(pathUtil.getHomePageCustomMessagePath());
		if (customMsgFile.exists()
				&& propConfig.getBoolean(
						"showCustomHomeMessage", false)) {
			logger.debug("Caricamento messaggio custom");
			FileInputStream fis = null;
			try {
				// The whole file is read into one string and set as raw HTML content.
				fis = new FileInputStream(customMsgFile);
				((Html) self.getFellow("customMessage"))
						.setContent(IOUtils.toString(fis));
				// The div is shown only after the content was set, so a read failure leaves its
				// visibility unchanged.
				self.getFellow("customMessageDiv").setVisible(true);
			} catch (Exception e) {
				// A failure is only logged; the user sees no error.
				logger.error(
						"Errore durante il caricamento del messaggio custom da file system",
						e);
			} finally {
				// closeQuietly accepts null, which covers the case where opening the stream threw.
				IOUtils.closeQuietly(fis);
			}
		} else {
			logger.debug("Rimozione messaggio custom");
			self.getFellow("customMessageDiv").setVisible(false);
		}
	}

	/**
	 * Quando la pagina viene scaricata dal client, rimuovo il listener dalla
	 * coda degli eventi della home.
	 */
	@ZkEvent(event = "onDetach")
	public void onDetach() {
		// Because autocreate is true, the lookup never yields null; isSubscribed avoids
		// unsubscribing a listener that is not registered.
		EventQueue que = EventQueues.lookup("homeQueue",
				EventQueues.APPLICATION, true);
		if (que.isSubscribed(queueListener)) {
			logger.debug("Rimozione observer");
			que.unsubscribe(queueListener);
		}
	}

	/**
	 * Listener degli eventi ricevuti dalla coda della home
	 * 
	 */
	private final class HomeQueueEventsListener implements EventListener {

		@Override
		public void onEvent(Event evt) {
			logger.debug("Evento {} ricevuto", evt.getName());
			// Any other event name is logged and ignored.
			if (evt.getName().equals(
					"onCustomizationUpdateEvent")) {
				loadCustomMessage();
				loadCustomBackground();
			}
		}

	}

}

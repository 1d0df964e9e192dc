/*
 * Runs a popup that obtains a Dropbox access token in two steps. The authorization button builds a
 * DropboxService from the configured app key and secret, opens the returned authorization URL and
 * enables the code textbox. The save button exchanges the code the user pastes for a token, shows
 * the account owner and returns the token under TOKEN through the PopupCloseNotifier received when
 * the popup opened. Close or cancel calls onCancelPressed instead.
 */
package com.dranomex.weblogger.web.client.controller.config.dropbox;

import com.dranomex.weblogger.dropbox.DropboxPropertiesConfiguration;
import com.dranomex.weblogger.dropbox.DropboxService;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dropbox.core.InvalidAccessTokenException;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkEvents;
import cz.datalite.zk.composer.DLComposer;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.InputEvent;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Button;
import org.zkoss.zul.Textbox;

@Controller
@ZkController(name = "dropboxAuthPopupCtl")
public class DropboxAuthPopupController extends DLComposer {
	
	/**
	 * Argument map keys: the opener supplies the notifier under POPUP_CLOSE_NOTIFIER, and the
	 * token is returned under TOKEN.
	 */
	public static final String POPUP_CLOSE_NOTIFIER = "popupCloseNotifier";
	public static final String TOKEN = "token";
	
	private static final Logger logger = LoggerFactory.getLogger(DropboxAuthPopupController.class);
	
	private String token;
	
	@ZkComponent
	private Textbox codeTextbox;
	
	/**
	 * Null until the authorization button succeeds; save reuses this same instance for
	 * finishAuthorization and getAccountOwner.
	 */
	private DropboxService service;
	
	private PopupCloseNotifier popupCloseNotifier;
	
	@ZkComponent
	private Button saveButton;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		@SuppressWarnings("unchecked")
		final Map<String, Object> args = (Map<String, Object>) execution.getArg();
		popupCloseNotifier = (PopupCloseNotifier) args.get(POPUP_CLOSE_NOTIFIER);
		// Disabled until an authorization URL has been opened, so no code can be typed before the
		// flow starts.
		codeTextbox.setDisabled(true);
	}
	
	@ZkEvent(id="authButton")
	public void onClickAuthButton() {
		logger.debug("onClickAuthButton"); 
		try {
			final String appKey = DropboxPropertiesConfiguration.getAppKey();
			final String appSecret = DropboxPropertiesConfiguration.getAppSecret();
			service = new DropboxService(appKey, appSecret);
			final String url = service.startAuthorization();
			Clients.evalJavaScript("openAuthUrl('" + url + "');");
			// Reached only when startAuthorization did not throw; on failure the textbox stays
			// disabled and the error is only logged.
			codeTextbox.setDisabled(false);
		} catch (Exception e) {
			logger.error("Errore durante la richiesta di autorizzazione a Dropbox", e);
		}
	}
	
	@ZkEvent(id="saveButton")
	public void onClickSaveButton() {
		// Whitespace-only input counts as empty: for example "  " becomes "" and shows the noCode
		// error.
		final String accessCode = StringUtils.stripToEmpty(codeTextbox.getText());
		if (accessCode.isEmpty()) {
			logger.debug("Access code vuoto");
			MessageBoxUtil.showError("dropbox.auth.errMsg.noCode");
			return;
		}
		logger.debug("Access code ricevuto");
		// Cleared so that a token from an earlier attempt is not kept if this exchange fails.
		token = null;
		try {
			token = service.finishAuthorization(accessCode);
			logger.debug("Token ricevuto");
		} catch (Exception e) {
			// A rejected code gets its own failCode message and any other failure shows the
			// generic fail message; in both cases the popup stays open for another try.
			if (e instanceof InvalidAccessTokenException) {
				logger.error("Errore durante la richiesta di autorizzazione a Dropbox, codice errato?", e);
				MessageBoxUtil.showError("dropbox.auth.errMsg.failCode");
			} else {
				logger.error("Errore durante la richiesta di autorizzazione a Dropbox", e);
				MessageBoxUtil.showError("dropbox.auth.errMsg.fail");
			}
			return;
		}
		try {
			final String user = service.getAccountOwner();
			final Map<String, Object> args = new HashMap<String, Object>();
			args.put(TOKEN, token);
			MessageBoxUtil.showInfo("dropbox.auth.okMsg", new Object[] {user});
			// The popup is detached only after the notifier has the token; if getAccountOwner
			// throws, nothing is returned and the popup stays open.
			popupCloseNotifier.onOkPressed(args);
			self.detach();
		} catch (Throwable t) {
			logger.error("Errore durante la richiesta di informazioni a Dropbox", t);
			MessageBoxUtil.showError("dropbox.auth.errMsg.fail");
		}
	}
	
	@ZkEvents(events = {
		@ZkEvent(id = "closeButton"),
		@ZkEvent(event = "onCancel")
    })
    public void onClose()
    {
		popupCloseNotifier.onCancelPressed();
		self.detach();
    }
	
	@ZkEvent(id="codeTextbox", event="onChanging")
	public void onCodeTextbox(InputEvent event) {
		final String newText = event.getValue();
		logger.debug("onChanging");
		final boolean isEmpty = StringUtils.stripToEmpty(newText).isEmpty();
		// Save is enabled only when authorization has started and the typed text is non-blank. For
		// example, with service set, " abc " enables it; with service null it stays disabled
		// whatever is typed.
		saveButton.setDisabled(service == null || isEmpty);
	}
	
}

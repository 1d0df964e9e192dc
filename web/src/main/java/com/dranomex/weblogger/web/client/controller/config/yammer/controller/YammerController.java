/*
 * Drives the Yammer configuration page: client id and secret, authorization state, alarm and
 * message toggles, and a save that restarts WebLogger. Authorization takes two steps. onAuthYammer
 * opens the login URL in the browser together with a modal popup, whose notifier stores the pasted
 * code in YammerAuthorizationCodeHolder. A timer then calls checkForNewCode, which exchanges that
 * code for tokens and refreshes the view. update sets the state label, image and buttons, then
 * calls updatePanel for the inputs. Edits only mark the ButtonBar dirty; save runs from the
 * restart warning's listener, and onRestartWL then restarts and reloads.
 */
package com.dranomex.weblogger.web.client.controller.config.yammer.controller;

import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.PopupCloseNotifierAdapter;
import com.dranomex.weblogger.web.client.controller.config.yammer.YammerAuthorizationCodeHolder;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.ui.TimerUtil;
import com.dranomex.weblogger.web.client.wlintegration.WebLoggerController;
import com.dranomex.weblogger.yammer.bean.YammerGroupInfo;
import com.dranomex.weblogger.yammer.enums.YammerState;
import com.dranomex.weblogger.yammer.service.YammerService;
import com.dranomex.weblogger.yammer.utils.YammerPropertiesConfiguration;

import cz.datalite.stereotype.Autowired;
import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkModel;
import cz.datalite.zk.composer.DLComposer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Image;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Panel;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.api.Timer;

@Controller
@ZkController(name = "yammerCtl")
public class YammerController extends DLComposer {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(YammerController.class);

	/**
	 * The yellow style marks any state other than OK, and the light green style marks OK.
	 */
	private static final String STATE_LABEL_WARN_STYLE = "background: yellow", STATE_LABEL_OK_STYLE = "background: #AFA";

	@Autowired
	private WebLoggerController wlCtl;

	@ZkComponent
	private ButtonBar buttonBar;

	@ZkComponent
	private Panel mainPanel;

	@ZkComponent
	private Textbox clientIdTextBox;

	@ZkComponent
	private Textbox clientSecretTextBox;

	@ZkComponent
	private Timer reloadCode;

	@ZkComponent
	private Label stateLabel;

	@ZkComponent
	private Image stateImage;

	@ZkComponent
	private Button authButton, deauthButton;

	@ZkComponent
	private Button updateGroupsButton;

	/**
	 * Backs the group list; updateGroups replaces its whole content instead of merging.
	 */
	@ZkModel
	private final ListModelList groupsModel = new BindingListModelList(new LinkedList<YammerGroupInfo>(), true);

	@ZkComponent
	private Checkbox enableAlarmCheckbox, enableMessageCheckbox;

	@Autowired
	private TimerUtil timerUtil;

	private String username;

	/**
	 * Created with the controller rather than injected; its getState decides hasToken everywhere
	 * on this page.
	 */
	private final YammerService yammerService = new YammerService();

	/**
	 * Given to the auth popup. It does not use the code directly but parks it in the static
	 * holder, where the timer poll picks it up.
	 */
	private final PopupCloseNotifier authPopupCloseNotifier = new PopupCloseNotifierAdapter() {
		@Override
		public void onOkPressed(final Map<String, Object> args) {
			super.onOkPressed();

			final String authCode = (String) args.get("authCode");
			YammerAuthorizationCodeHolder.setCode(authCode);
		}
	};

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		super.doAfterCompose(comp);

		// When authorized, the toggles are enabled and the credentials are locked; otherwise it is
		// the reverse.
		final boolean hasToken = yammerService.getState().equals(YammerState.OK);
		enableAlarmCheckbox.setDisabled(!hasToken);
		enableMessageCheckbox.setDisabled(!hasToken);

		clientIdTextBox.setDisabled(hasToken);
		clientSecretTextBox.setDisabled(hasToken);
		
		enableAlarmCheckbox.setChecked(yammerService.isYammerAlarmServiceEnabled());
		enableMessageCheckbox.setChecked(yammerService.isYammerMessageServiceEnabled());

		clientIdTextBox.setValue(YammerPropertiesConfiguration.getClientId());
		clientSecretTextBox.setValue(YammerPropertiesConfiguration.getClientSecret());

		// Groups are fetched at startup only in the one case where updatePanel shows the group
		// box.
		if (hasToken && yammerService.isYammerAlarmServiceEnabled()) {
			updateGroups();
		}
		update();
		timerUtil.initTimer(reloadCode, 1000);
		// Each tick polls the holder; checkForNewCode does nothing while no code has been stored.
		reloadCode.addEventListener("onTimer", new EventListener() {
			@Override
			public void onEvent(final Event evt) throws Exception {
				checkForNewCode();
			};
		});
	}

	@ZkEvent(id = "authButton")
	public void onAuthYammer() {
		final String clientId = clientIdTextBox.getValue();
		final String clientSecret = clientSecretTextBox.getValue();

		final String redirectUri = yammerService.getRedirectURI();

		// Both values must be non-blank; for example, id "abc" with secret "  " shows the error
		// instead of opening the login.
		if (StringUtils.isNoneBlank(clientId, clientSecret)) {
			logger.debug("Richiesta autorizzazione per Yammer, client_id {}, rediret_uri {}",
					clientId, redirectUri);
			// the URL carries user input, so it is escaped before being placed in a JavaScript string
			final String loginUrl = StringEscapeUtils.escapeEcmaScript(yammerService.getLoginUrl(clientId, redirectUri));
			// The script runs in the browser after this response, and the popup opened next waits
			// for the code the user obtains there.
			Clients.evalJavaScript("openAuthUrl('" + loginUrl + "');");
			openModalPopup();
		} else {
			MessageBoxUtil.showError("yammer.authorize.error");
		}
	}

	private void openModalPopup() {
		final Map<String, Object> args = new HashMap<String, Object>();
		args.put("popupCloseNotifier", authPopupCloseNotifier);

		// The popup reads the notifier under "popupCloseNotifier", which is the same key as
		// YammerAuthPopupController.POPUP_CLOSE_NOTIFIER.
		final Window window = (Window) Executions.createComponents("/config/cloud/yammerAuthPopup.zul", null, args);
		try {
			// A failure here is logged and shown as a generic error; it is not rethrown.
			window.doModal();
		} catch (final Exception e) {
			logger.error("Errore durante l'apertura della finestra modale di autorizzazione Yammer", e);
			MessageBoxUtil.showError("errMsg.genericError");
		}
	}

	@ZkEvent(id = "deauthButton")
	public void onDeauthYammer() {
		logger.debug("Richiesta deautorizzazione per Yammer");
		// The reset runs in the listener given to showQuestion. It drops the held code, the
		// service data and the enabled groups, and it marks the page dirty so that the change is
		// kept by onSave.
		MessageBoxUtil.showQuestion("yammer.deauthorize.confirm", new EventListener() {
			@Override
			public void onEvent(final Event event) throws Exception {
				YammerAuthorizationCodeHolder.clearCode();
				yammerService.clear();
				YammerPropertiesConfiguration.clearYammerEnabledGroups();
				update();
				buttonBar.setDirty(true);
			}
		});
	}

	@ZkEvent(id = "updateGroupsButton")
	public void onUpdateGroups() {
		updateGroups();
	}

	/**
	 * The request runs before clear, so on any failure the old list stays visible and the error is
	 * only logged.
	 */
	private void updateGroups() {
		try {
			final List<YammerGroupInfo> groups = yammerService.requestGroups();

			groupsModel.clear();
			groupsModel.addAll(groups);
		} catch (final Exception e) {
			logger.error("Errore durante l'aggiornamento dei gruppi: " + e.getMessage(), e);
		}
	}

	@ZkEvent(id = "enableAlarmCheckbox", event = "onCheck")
	public void onEnableAlarmService() {
		final boolean enableService = enableAlarmCheckbox.isChecked();

		logger.debug("Abilitazione allarmi Yammer: {}", enableService);

		// The flag changes on the service at once but is persisted only by onSave. The list
		// refreshes even if the group box has just been hidden.
		yammerService.setYammerAlarmServiceEnabled(enableService);

		buttonBar.setDirty(true);

		updatePanel();
		updateGroups();
	}
	
	@ZkEvent(id = "enableMessageCheckbox", event = "onCheck")
	public void onEnableMessageService() {
		final boolean enableService = enableMessageCheckbox.isChecked();

		logger.debug("Abilitazione messaggi Yammer: {}", enableService);

		yammerService.setYammerMessageServiceEnabled(enableService);

		buttonBar.setDirty(true);

		updatePanel();
	}

	/**
	 * Recomputes every input from the service state. With no token, both text boxes are emptied.
	 * With a token, they are refilled from the stored configuration only if both stored values are
	 * non-blank; otherwise they keep what is typed.
	 */
	private void updatePanel() {
		final boolean hasToken = yammerService.getState().equals(YammerState.OK);
		enableAlarmCheckbox.setDisabled(!hasToken);
		enableMessageCheckbox.setDisabled(!hasToken);
		
		clientIdTextBox.setDisabled(hasToken);
		clientSecretTextBox.setDisabled(hasToken);

		// A toggle shows checked only when authorized; for example, an enabled alarm flag with a
		// state other than OK shows unchecked.
		final boolean enableAlarmService = hasToken && yammerService.isYammerAlarmServiceEnabled();
		final boolean enableMessageService = hasToken && yammerService.isYammerMessageServiceEnabled();
		
		enableAlarmCheckbox.setChecked(enableAlarmService);
		enableMessageCheckbox.setChecked(enableMessageService);

		if (!hasToken) {
			clientIdTextBox.setValue(null);
			clientSecretTextBox.setValue(null);
		} else if (StringUtils.isNotBlank(YammerPropertiesConfiguration.getClientId())
				&& StringUtils.isNotBlank(YammerPropertiesConfiguration.getClientSecret())) {
			clientIdTextBox.setValue(YammerPropertiesConfiguration.getClientId());
			clientSecretTextBox.setValue(YammerPropertiesConfiguration.getClientSecret());
		}

		((Vbox) self.getFellow("groupBox")).setVisible(enableAlarmService);
	}

	/**
	 * Exchanges the held code using the credentials currently in the text boxes. The finally block
	 * clears the code even when the request fails, so each stored code is tried once. The view is
	 * then refreshed and the page marked dirty in either case.
	 */
	private void checkForNewCode() {
		if (!YammerAuthorizationCodeHolder.isCodeCleared()) {
			final String code = YammerAuthorizationCodeHolder.getCode();
			try {
				final String clientId = clientIdTextBox.getValue();
				final String clientSecret = clientSecretTextBox.getValue();

				yammerService.requestTokens(clientId, clientSecret, code);
			} catch (final Exception e) {
				logger.error("Errore durante la richiesta del token per Yammer", e);
			} finally {
				YammerAuthorizationCodeHolder.clearCode();
			}

			update();
			buttonBar.setDirty(true);
		}
	}

	private void update() {
		logger.debug("Aggiornamento interfaccia");

		String labelKey = null;
		Object[] labelArgs = null;

		boolean isOk = false, authButtonEnabled = false, deauthButtonEnabled = false;

		if (yammerService.getState().equals(YammerState.OK)) {
			labelKey = "yammer.stateLabel.ok";
			labelArgs = null;
			try {
				// The ok label's argument is the username field, which is set to an empty string
				// here.
				username = "";
				labelArgs = new Object[] { username };
			} catch (final Exception e) {
				labelArgs = new Object[] { "" };
			}
			deauthButtonEnabled = true;
			isOk = true;
		} else {
			labelKey = "yammer.stateLabel.noAuth";
			labelArgs = null;
			authButtonEnabled = true;
		}

		// labelArgs is non-null only in the OK branch, so the noAuth label is read without
		// arguments.
		if (labelArgs != null) {
			stateLabel.setValue(Labels.getLabel(labelKey, labelArgs));
		} else {
			stateLabel.setValue(Labels.getLabel(labelKey));
		}
		stateLabel.setStyle(isOk ? STATE_LABEL_OK_STYLE : STATE_LABEL_WARN_STYLE);

		stateImage.setSrc(isOk ? "/images/check.png" : "/images/warning.png");

		deauthButton.setVisible(deauthButtonEnabled);
		authButton.setVisible(authButtonEnabled);

		// aggiorno le variabili selezionabili
		updatePanel();
		// Forces the panel to redraw after the visibility and value changes above.
		mainPanel.invalidate();
	}

	@ZkEvent(id = "buttonBar", event = "onUndo")
	public void onUndo(final Event event) throws Exception {
		logger.debug("Annullamento modifiche");
		// Resets the service through init, redraws from it and drops the dirty flag, which
		// discards unsaved toggles.
		yammerService.init();
		update();
		buttonBar.setDirty(false);
	}

	@ZkEvent(id = "buttonBar", event = "onSave")
	public void onSave() throws Exception {
		logger.debug("Salvataggio modifiche");

		// Saving and restarting happen in the warning's listener; the two lines after this call
		// run once showWarning returns.
		MessageBoxUtil.showWarning("yammer.warning.restart", null, new EventListener() {
			@Override
			public void onEvent(final Event event) throws Exception {
				YammerController.this.save();

				logger.debug("Riavvio WL per applicare le modifiche alla configurazione");
				Clients.showBusy(Labels.getLabel("weblogger.stopping"));

				// Echoing the event lets the browser draw the busy overlay before the long restart
				// runs in a later request.
				Events.echoEvent("onRestartWL", self, null);
			}
		});
		Clients.clearBusy();
		buttonBar.setDirty(false);
	}

	@ZkEvent(event = "onRestartWL")
	public void onRestartWL(final Event event) {
		logger.debug("Riavvio WebLogger");
		try {
			wlCtl.shutdownWeblogger();
			wlCtl.startWeblogger(true);
			// The page reloads only after a successful restart; on failure the busy overlay is
			// cleared and an error is shown.
			reload();
		} catch (final Exception e) {
			Clients.clearBusy();
			MessageBoxUtil.showError("config.errMsg.configSaveError");
			logger.error("Errore durante il riavvio del WebLogger", e);
		}
	}

	/**
	 * Stores the credentials typed in the text boxes, then counts each toggle only if the state is
	 * OK.
	 */
	private void save() {
		YammerPropertiesConfiguration.setClientId(clientIdTextBox.getValue());
		YammerPropertiesConfiguration.setClientSecret(clientSecretTextBox.getValue());

		final boolean hasToken = yammerService.getState().equals(YammerState.OK);
		final boolean enabledAlarmService = hasToken && enableAlarmCheckbox.isChecked();
		final boolean enabledMessageService = hasToken && enableMessageCheckbox.isChecked();

		// When messages are enabled, a device is added and its id stored. Otherwise the device is
		// removed, its id is cleared only if removal reports true, and the message id is always
		// cleared.
		if(enabledMessageService) {
			System.out.println("aggiungo device");
			final Integer deviceId = addDevice();
			yammerService.setDeviceId(deviceId);
		} else {
			System.out.println("rimuovo device");
			final boolean removed = removeDevice();
			System.out.println("rimosso device " + removed);
			if(removed) {
				yammerService.setDeviceId(null);
			}
			YammerPropertiesConfiguration.setMessageId(null);
		}

		yammerService.setYammerAlarmServiceEnabled(enabledAlarmService);
		yammerService.setYammerMessageServiceEnabled(enabledMessageService);
		// Both flags are set before persist so that the saved state matches the toggles counted
		// above.
		yammerService.persist();
	}

	private Integer addDevice() {
		final Integer deviceId = YammerDeviceController.addDevice();
		logger.trace("Creato device yammer con id {}", deviceId);
		return deviceId;
	}

	private boolean removeDevice() {
		final boolean removed = YammerDeviceController.removeDevice();
		logger.trace("Device yammer rimosso: {}", removed);
		return removed;
	}

	private void reload() {
		// Redirecting to null reloads the current page, so it is rebuilt from the restarted
		// WebLogger.
		Executions.sendRedirect(null);
	}
}

/*
 * Edits a data source path, credentials, a protocol version and a remember-last-raw-read flag in a
 * popup window. doAfterCompose reads these from the window's opening arguments, together with a
 * PopupCloseNotifier, and fills a text box for the path, text boxes for user and password, a
 * combobox and a checkbox. onSave collects the current control values into a map under the
 * argument keys, passes it to the notifier and detaches the window. Cancel detaches without
 * notifying. No field is validated before saving.
 */
package com.dranomex.weblogger.web.client.controller.config.remsoft;

import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Controller
@ZkController(name = "configureremsofturlCtl")
public class ConfigureremsofturlController extends DLComposer
{
	// Logger
	private static final Logger logger = LoggerFactory.getLogger(ConfigureremsofturlController.class );

	private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();
	
	@ZkComponent
	private Button cancelButton;

	@ZkComponent
	private Button saveButton;

	@ZkComponent
	private Textbox jdbcTextbox;

	@ZkComponent
	private Textbox userTextbox;

	@ZkComponent
	private Textbox passTextbox;

	@ZkComponent
	private Checkbox rememberLastRawCheckbox;

	@ZkComponent
	private Combobox protocolCombobox;

	@ZkComponent
	private Window configuredburlWindow;

	private PopupCloseNotifier popupCloseNotifier;

	private String url;
	private String user;
	private String pass;
	private String protocol;
	private Boolean encrypted;
	private Boolean rememberLastRaw;
	/**
	 * The arguments come from the ZK execution that is current when this controller is
	 * constructed.
	 */
	Map args = Executions.getCurrent().getArg();


	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		popupCloseNotifier = (PopupCloseNotifier) args.get("popupCloseNotifier");

		url = args.get("path") != null ? (String)args.get("path") : "";
		user = args.get("username") != null ? (String)args.get("username") : "";
		pass = args.get("password") != null ? (String)args.get("password") : "";
		encrypted = args.get("encrypt") != null ? (Boolean)args.get("encrypt") : false;
		protocol =args.get("protocolVersion") != null ? (String)args.get("protocolVersion") : "";
		// Unlike the string fields, which default to "", the flag defaults to true when absent. An
		// opener that omits REMEMBERLASTRAWREAD therefore gets the checkbox ticked. A non-Boolean
		// value fails the cast.
		rememberLastRaw =args.get("REMEMBERLASTRAWREAD") != null ? (Boolean)args.get("REMEMBERLASTRAWREAD") : true;

		jdbcTextbox.setValue(url);
		userTextbox.setValue(user);
		passTextbox.setValue(pass);
		// The combobox is given the protocol as text, so an empty or unlisted value is simply
		// shown as it is.
		protocolCombobox.setValue(protocol);
		rememberLastRawCheckbox.setChecked(rememberLastRaw);
	}

	@ZkEvent(id = "cancelButton", event = Events.ON_CLICK)
	public void onCancel(Event event) throws Exception
	{
		logger.debug("Annullamento richiesto");
		configuredburlWindow.detach();
	}

	@ZkEvent(id = "saveButton", event = Events.ON_CLICK)
	public void onSave(Event event) throws Exception
	{
		// Values go back under the same keys they were read from, so the opener can apply them
		// directly.
		Map<String, Object> returnMap = new HashMap<String, Object>();

		returnMap.put("username", userTextbox.getValue());

		returnMap.put("password", passTextbox.getValue());

		returnMap.put("protocolVersion", protocolCombobox.getValue());

		returnMap.put("path", jdbcTextbox.getValue());

		// isChecked yields a boolean, which is boxed to Boolean in the map. This matches the
		// Boolean cast used when the value is read back on the next open.
		returnMap.put("REMEMBERLASTRAWREAD", rememberLastRawCheckbox.isChecked());

		// The notifier is called before the window is detached. If it throws, the window stays
		// open.
		popupCloseNotifier.onOkPressed(returnMap);

		configuredburlWindow.detach();
	}
}

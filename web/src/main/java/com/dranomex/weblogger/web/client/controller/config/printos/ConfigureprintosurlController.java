/*
 * Edits a key, a secret and a machine name in a popup window. doAfterCompose copies the three
 * values and a PopupCloseNotifier from the window's opening arguments into text boxes. onSave
 * sends the edited values back to the notifier under the same keys and closes the window, but only
 * when all three boxes are filled. onCancel closes the window without calling the notifier, so the
 * opener gets nothing back.
 */
package com.dranomex.weblogger.web.client.controller.config.printos;

import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.util.HashMap;
import java.util.Map;

import org.jvnet.jaxb2_commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Button;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Controller
@ZkController(name = "configureprintosurlCtl")
public class ConfigureprintosurlController extends DLComposer
{
	// Logger
	private static final Logger logger = LoggerFactory.getLogger(ConfigureprintosurlController .class);
	
	@ZkComponent
	private Button cancelButton;

	@ZkComponent
	private Button saveButton;

	@ZkComponent
	private Textbox userTextbox;

	@ZkComponent
	private Textbox passTextbox;

    @ZkComponent
    private Textbox nameTextbox;

	@ZkComponent
	private Window configureprintosurlWindow;

	private PopupCloseNotifier popupCloseNotifier;

	private String user;
	private String pass;
	private String name;
    /**
     * The arguments are read when the field is initialised, so this controller has to be
     * constructed while a ZK execution is current.
     */
    private Map args = Executions.getCurrent().getArg();

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The notifier is the only way values reach the opener, and onSave calls it with the
		// edited map.
		popupCloseNotifier = (PopupCloseNotifier) args.get("popupCloseNotifier");

		// Absent arguments become empty strings, so the text boxes are never set to null. A
		// non-String value fails the cast with ClassCastException.
		user = args.get("key") != null ? (String)args.get("key") : "";
		pass = args.get("secret") != null ? (String)args.get("secret") : "";
        name = args.get("machineName") != null ? (String)args.get("machineName") : "";

        nameTextbox.setValue(name);
		userTextbox.setValue(user);
		passTextbox.setValue(pass);
	}

	@ZkEvent(id = "cancelButton", event = Events.ON_CLICK)
	public void onCancel(Event event) throws Exception
	{
		logger.debug("Annullamento richiesto");
		configureprintosurlWindow.detach();
	}

	@ZkEvent(id = "saveButton", event = Events.ON_CLICK)
	public void onSave(Event event) throws Exception
	{

    	Map<String,Object> returnMap = new HashMap<String, Object>();

		// If any box is null or empty, the method shows the error message for this resource key
		// and returns. The window stays open and the notifier is not called.
		if (StringUtils.isEmpty(userTextbox.getValue()) || StringUtils.isEmpty(passTextbox.getValue())  || StringUtils.isEmpty(nameTextbox.getValue())  )
		{
			MessageBoxUtil.showError("aws.error.credentials");
			return;
		}
		else
		{

            // The returned keys are the same as the argument keys read in doAfterCompose, so the
            // opener can read back the keys it passed in.
            returnMap.put("key", userTextbox.getValue());

            returnMap.put("secret", passTextbox.getValue());

            returnMap.put("machineName", nameTextbox.getValue());

			// The window is detached only after onOkPressed returns. If the notifier throws, the
			// popup stays open.
			popupCloseNotifier.onOkPressed(returnMap);
			configureprintosurlWindow.detach();

		}


	}

}

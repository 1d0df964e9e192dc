/*
 * Runs the add-user popup. On open it builds a disabled RestUser on a fresh DAO, creates a new
 * REST API authorization set for it and collects the existing usernames passed in UsersList.
 * Textbox and checkbox events copy input into that user as it is typed, with the password and its
 * confirmation both stored as SHA hashes. onSave validates the input and hands the user back under
 * userNew.
 */
package com.dranomex.weblogger.web.client.controller.config.general.restapi;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.model.entity.RestApiUserDao;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.repository.RestApiUserRepository;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkEvents;
import cz.datalite.zk.composer.DLComposer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.encoding.ShaPasswordEncoder;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.CheckEvent;
import org.zkoss.zk.ui.event.InputEvent;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;

@Controller
@ZkController(name = "restApiNewCtl")
public class RestApiNewController extends DLComposer {

	private static final long serialVersionUID = 1L;

	private PopupCloseNotifier popupCloseNotifier;

	private RestUser userNew;

	@Autowired
	RestApiUserRepository restApiRepository;

	@ZkComponent
	private Button saveBtn;

	private String passConfirm;

	private List<RestUser> userList;

	private List<String> usersNameList;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		Execution execution = Executions.getCurrent();

		userNew = new RestUser();
		userNew.setUserRestApi(new RestApiUserDao());
		userNew.setEnabled(false);

		passConfirm = new String();

		popupCloseNotifier = (PopupCloseNotifier) execution.getArg().get("popupCloseNotifier");

		AuthorizationsService service = WebLoggerRegistry.get(AuthorizationsService.class);

		// The new set's id is stored as the user's id_auth, which links the two when the DAO is
		// saved.
		AuthorizationSet set = service.createNewAuthorizationSet(ServiceType.RESTAPI.toString());
		userNew.setAuthorizationSet(set);
		userNew.setId_auth(set.getAuthorizationSetId());

		// Check duplicated usernames
		usersNameList = new ArrayList<String>();
		userList = (List<RestUser>) execution.getArg().get("UsersList");

		// Names are compared exactly, so names that differ only in case count as different.
		for (RestUser user : userList) {
			usersNameList.add(user.getUsername());
		}
	}

	/**
	 * Merges readables, then alarmables, then writables into one list without repeats, keeping
	 * first-seen order. For example, readables [a,b], alarmables [b,c] and writables [c,d] give
	 * [a,b,c,d]. The readables list is copied, so editedSet is not changed.
	 */
	protected static List<String> getElementSelected(AuthorizationSet editedSet) {
		List<String> principalList = new ArrayList<String>(editedSet.getReadablesList());
		List<String> alarmablesList = editedSet.getAlarmablesList();

		for (String alarm : alarmablesList) {
			if ( !principalList.contains(alarm)) {
				principalList.add(alarm);
			}
		}

		List<String> writablesList = editedSet.getWritablesList();

		for (String write : writablesList) {
			if ( !principalList.contains(write)) {
				principalList.add(write);
			}
		}

		return principalList;
	}

	@ZkEvents(events = { @ZkEvent(id = "saveBtn"), @ZkEvent(event = "onOK") })
	public void onSave() {
		// Checks run in order: blank name, duplicate name, blank password, mismatch. The first
		// failure shows its message and leaves the popup open. Both password sides are hashes from
		// the same unsalted encoder, so equal hashes mean equal typed text.
		if ( StringUtils.isBlank(userNew.getUsername())) {
			MessageBoxUtil.showError("config.field.username");
		} else if ( usersNameList.contains(userNew.getUsername()) ) {
			MessageBoxUtil.showError("config.field.usernameFound");
		} else if ( StringUtils.isBlank(userNew.getPassword())) {
			MessageBoxUtil.showError("config.field.pass");
		} else if ( !userNew.getPassword().equals(passConfirm) ) {
			MessageBoxUtil.showError("config.window.password");
		} else {
			Map<String, Object> returnParams = new HashMap<String, Object>();
			returnParams.put("userNew", userNew);

			popupCloseNotifier.onOkPressed(returnParams);
			self.detach();
		}
	}

	@ZkEvent(id = "userTextbox", event = "onChanging")
	public void changeUser(InputEvent event) {
		// onChanging fires while typing, so the user always holds the latest text without waiting
		// for focus to leave the box.
		userNew.setUsername(event.getValue());
	}

	@ZkEvent(id = "passwordTextbox", event = "onChanging")
	public void changePassword(InputEvent event) {
		ShaPasswordEncoder shaEncoder = new ShaPasswordEncoder();
		userNew.setPassword(shaEncoder.encodePassword(event.getValue(), null));
	}

	@ZkEvent(id = "passConfirm", event = "onChanging")
	public void confirmpassText(InputEvent event) {
		ShaPasswordEncoder shaEncoder = new ShaPasswordEncoder();
		passConfirm = shaEncoder.encodePassword(event.getValue(), null);
	}

	@ZkEvent(id = "enableCbx", event = "onCheck")
	public void enableCbxEvent(CheckEvent event) {
		Checkbox checkBox = (Checkbox) event.getTarget();
		// Enabled starts false and follows the checkbox from here on.
		userNew.setEnabled(checkBox.isChecked());
	}
}

/*
 * Popup controller that edits one user's roles and, optionally, their password. On compose it
 * takes the user and a close notifier from the execution arguments and ticks the checkbox for each
 * role the user already holds. Each checkbox handler copies the new tick state into the user's
 * flag, then adds or removes the matching role through SupportFunctions and enables save. Both
 * password fields are captured as the user types. Save checks that the two entries match and that
 * at least one role remains, then returns the modified user through the notifier and detaches the
 * popup.
 */
package com.dranomex.weblogger.web.client.controller.config.general.usermanager;

import com.dranomex.remotecomm.costants.EnumRole;
import com.dranomex.weblogger.model.entity.Role;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.repository.RolesRepository;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkEvents;
import cz.datalite.zk.composer.DLComposer;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.encoding.ShaPasswordEncoder;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.InputEvent;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;

/**
 * The Class UserRoleController.
 *
 *         Main class that manage an user roles
 */
@Controller
@ZkController(name = "userRoleCtl")
public class UserRoleController extends DLComposer {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/** The user being edited */
	private UserDetail userDetail;

	/** The save btn. */
	@ZkComponent
	private Button saveBtn;

	/** The admin role. */
	@ZkComponent
	private Checkbox adminCbx;

	/** The user role. */
	@ZkComponent
	private Checkbox userCbx;

	/** The API Reader role. */
	@ZkComponent
	private Checkbox apiReaderCbx;

	/** The API Writer role. */
	@ZkComponent
	private Checkbox apiWriterCbx;

	/**
	 * Injected repository that is passed to SupportFunctions.addRole when a role is ticked.
	 */
	@Autowired
	RolesRepository roleRepository;

	/**
	 * Callback supplied by the opener of the popup; onSave reports the edited user through it.
	 */
	private PopupCloseNotifier popupCloseNotifier;
	
	/** The text value of user password form */
	private String passText;

	/** The text value of user password confirm */
	private String passConfirm;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		final Execution execution = Executions.getCurrent();
		// The opener must pass "USER_OLD" and "popupCloseNotifier" as arguments, because every
		// later handler dereferences both without checking for null.
		userDetail = (UserDetail) execution.getArg().get("USER_OLD");
		popupCloseNotifier = (PopupCloseNotifier) execution.getArg().get("popupCloseNotifier");

		// Both start empty, so saving without typing compares "" with "", passes the match check
		// and skips the password change.
		passText = new String();
		passConfirm = new String();

		if (userDetail.getRoles() != null && !userDetail.getRoles().isEmpty()) {
			for (Role role : userDetail.getRoles()) {
				// These are independent ifs rather than else-ifs, so each role is tested against
				// all four names; a role name matching none of them leaves every box unticked.
				if (role.getName().equals(EnumRole.ROLE_ADMIN.name())) {
					adminCbx.setChecked(true);
				}
				if (role.getName().equals(EnumRole.ROLE_USER.name())) {
					userCbx.setChecked(true);
				}
				if (role.getName().equals(EnumRole.ROLE_APIR.name())) {
					apiReaderCbx.setChecked(true);
				}
				if (role.getName().equals(EnumRole.ROLE_APIW.name())) {
					apiWriterCbx.setChecked(true);
				}
			}
		}

	}

	/**
	 * Admin enabled.
	 */
	@ZkEvents(events = { @ZkEvent(id = "adminCbx"), @ZkEvent(event = "onCheck") })
	public void onCheckAdminRole() {
		// The flag is read from the checkbox after the click, so it holds the new state that
		// decides between adding and removing the role.
		userDetail.setAdminCbx(adminCbx.isChecked());
		if (userDetail.isAdminCbx()) {
			SupportFunctions.addRole(EnumRole.ROLE_ADMIN, this.userDetail, roleRepository);
		} else
			SupportFunctions.removeRole(EnumRole.ROLE_ADMIN, this.userDetail);
		// Any toggle enables save, even one that undoes an earlier toggle.
		saveBtn.setDisabled(false);
	}

	/**
	 * User enabled.
	 */
	@ZkEvents(events = { @ZkEvent(id = "userCbx"), @ZkEvent(event = "onCheck") })
	public void onCheckUserRole() {
		userDetail.setUserCbx(userCbx.isChecked());
		if (userDetail.isUserCbx()) {
			SupportFunctions.addRole(EnumRole.ROLE_USER, this.userDetail, roleRepository);
		} else
			SupportFunctions.removeRole(EnumRole.ROLE_USER, this.userDetail);
		saveBtn.setDisabled(false);
	}

	/**
	 * API Reader Info enabled.
	 */
	@ZkEvents(events = { @ZkEvent(id = "apiReaderCbx"), @ZkEvent(event = "onCheck") })
	public void onCheckApiReaderRole() {
		userDetail.setApiRCbx(apiReaderCbx.isChecked());
		if (userDetail.isApiRCbx()) {
			SupportFunctions.addRole(EnumRole.ROLE_APIR, this.userDetail, roleRepository);
		} else
			SupportFunctions.removeRole(EnumRole.ROLE_APIR, this.userDetail);
		saveBtn.setDisabled(false);
	}

	/**
	 * API Writer Info enable.
	 */
	@ZkEvents(events = { @ZkEvent(id = "apiWriterCbx"), @ZkEvent(event = "onCheck") })
	public void onCheckApiWriterRole() {
		userDetail.setApiWCbx(apiWriterCbx.isChecked());
		if (userDetail.isApiWCbx()) {
			SupportFunctions.addRole(EnumRole.ROLE_APIW, this.userDetail, roleRepository);
		} else
			SupportFunctions.removeRole(EnumRole.ROLE_APIW, this.userDetail);
		saveBtn.setDisabled(false);
	}

	/**
	 * Method on save button
	 */
	@ZkEvents(events = { @ZkEvent(id = "saveBtn"), @ZkEvent(event = "onOK") })
	public void onSave() {
		// Example: "abc" against "ab" shows the error and returns, so nothing is hashed or sent
		// and the popup stays open.
		if (!passText.equals(passConfirm)) {
			MessageBoxUtil.showError("config.window.password");
		}else if (userDetail.getRoles() == null || userDetail.getRoles().isEmpty())
			MessageBoxUtil.showError("config.field.roles");
		else {
			// An empty password means the existing one is kept, and only a typed value is encoded.
			if (!passText.isEmpty()) {
				// Hash and set the user password
				ShaPasswordEncoder shaEncoder = new ShaPasswordEncoder();
				// The user receives the encoded value from encodePassword with a null salt, never
				// the typed text.
				userDetail.setPassword(shaEncoder.encodePassword(passText, null));
			}
			Map<String, Object> returnParams = new HashMap<String, Object>();
			returnParams.put("USER_MODIFIED", userDetail);
			// The notifier is called before detach, so the caller receives "USER_MODIFIED" while
			// the popup still exists.
			popupCloseNotifier.onOkPressed(returnParams);
			self.detach();
		}
	}

	/**
	 * Edit password's text
	 *
	 * @param event
	 *            the callback parameter
	 */
	@ZkEvent(id = "passText", event = "onChanging")
	public void changepassText(final InputEvent event) {
		// onChanging fires on every keystroke, so the field holds the current text even if save is
		// pressed before the textbox loses focus.
		this.passText = event.getValue();
	}

	/**
	 * Edit password confirmation's text
	 *
	 * @param event
	 *            the callback parameter
	 */
	@ZkEvent(id = "passConfirm", event = "onChanging")
	public void confirmpassText(final InputEvent event) {
		this.passConfirm = event.getValue();
	}
}

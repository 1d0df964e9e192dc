/*
 * Controller of the modal popup that builds one new user. It starts from an empty, disabled
 * UserDetail with all role flags false, reads the popup notifier and the caller's row list from
 * the execution arguments, and collects the existing usernames for a duplicate check. Textbox and
 * checkbox handlers fill in the new user as the operator types or clicks, and passwords are kept
 * as SHA hashes. onSave validates the input and, on success, hands the user back through the
 * notifier under USER_NEW and closes the popup.
 */
package com.dranomex.weblogger.web.client.controller.config.general.usermanager;

import com.dranomex.remotecomm.costants.EnumRole;
import com.dranomex.weblogger.model.entity.Users;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.repository.RolesRepository;
import com.dranomex.weblogger.web.client.repository.UsersRepository;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;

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
import org.zkoss.zk.ui.event.InputEvent;
import org.zkoss.zul.Button;
import org.zkoss.zul.Listitem;

@Controller
@ZkController(name = "userNewCtl")
public class UserNewController extends DLComposer{

    private static final long serialVersionUID = 1L;
    
    private PopupCloseNotifier	popupCloseNotifier;	// Notifica il chiudersi della popup di aggiunta ruoli
    
    /**
     * Built up field by field by the event handlers, and returned only if onSave's checks pass.
     */
    private UserDetail		userNew;		// Utente appena creato da restituire alla popup userManager

    @Autowired 
    RolesRepository		roleRepository;
    
    @ZkComponent
    private Listitem		adminCbx;
    
    @ZkComponent
    private Listitem		userCbx;

    @ZkComponent
    private Listitem		apiReaderCbx;

    @ZkComponent
    private Listitem		apiWriterCbx;
    
    @ZkComponent
    private Button		saveBtn;
    
    
    /**
     * Holds the hash of the confirmation text, not the text itself, so onSave compares two hashes
     * made the same way.
     */
    private String		passConfirm;		// Serve per controllare che la password nel confirmPass textbox sia uguali a quello in passwordTextbox
    
    private List<UserDetail>	userList;
    /**
     * Usernames present when the popup opened, used for the duplicate check.
     */
    private List<String>	usersNameList;
    
    @Autowired
    UsersRepository		userRepository;
    
    
    @Override
    public void doAfterCompose(Component comp) throws Exception {
	super.doAfterCompose(comp);
	
	userNew = new UserDetail();
	userNew.setUsers(new Users());
	// Starts disabled: enabledChecked toggles this value on each check event, so it stays in step
	// with a checkbox that starts unchecked.
	userNew.setEnabled(false);
	
	userNew.setUserCbx(false);
	userNew.setAdminCbx(false);
	userNew.setApiRCbx(false);
	userNew.setApiWCbx(false);
	
	// Both arguments are put into the map by the user management page, and USER_LIST must be
	// present for the loop below.
	popupCloseNotifier = (PopupCloseNotifier) execution.getArg().get("popupCloseNotifier");
	
	usersNameList = new ArrayList<String>();
	userList = (List<UserDetail>) execution.getArg().get(UserManagementController.USER_LIST);
	
	for(UserDetail user : userList){
	    usersNameList.add(user.getUsername());
	}
    }
    
    
    /**
     * Salvataggio del nuovo utente dopo la validazione dei campi
     */
    @ZkEvents(events = { @ZkEvent(id = "saveBtn"), @ZkEvent(event = "onOK") })
    public void onSave() {

	// Checks run in this order and only the first failing one is reported: blank username,
	// username already taken, password never entered, confirmation not matching, no role selected.
	// For example, a taken name with no password entered reports only the taken name.
	if(StringUtils.isBlank(userNew.getUsername())){
	    MessageBoxUtil.showError("config.field.username");
	}else if(usersNameList.contains(userNew.getUsername())){
	    MessageBoxUtil.showError("config.field.usernameFound");
	}else if(StringUtils.isBlank(userNew.getPassword())){
	    MessageBoxUtil.showError("config.field.pass");
	}else if(!userNew.getPassword().equals(passConfirm)){
	    MessageBoxUtil.showError("config.window.password");
	}else if(!(userNew.getRoles() != null && !userNew.getRoles().isEmpty())){
	    MessageBoxUtil.showError("config.field.roles");
	}else{
	    Map<String, Object> returnParams = new HashMap<String, Object>();
	    returnParams.put(UserManagementController.USER_NEW, userNew);
	    // The map variant of the notifier lets the caller add the row; detaching afterwards closes
	    // the popup.
	    popupCloseNotifier.onOkPressed(returnParams);
	    self.detach();
	}
	
    }
    
    /**
     * Cattura tutto quello scritto in passConfirm
     */
    @ZkEvent(id = "passConfirm", event = "onChanging")
    public void confirmpassText(InputEvent event){
	ShaPasswordEncoder shaEncoder = new ShaPasswordEncoder();
	// Re-encoded on every keystroke, so it always matches the current text.
	passConfirm = shaEncoder.encodePassword(event.getValue(), null);
    }
    
    /**
     * Set username
     * @param event
     */
    @ZkEvent(id = "userTextbox", event = "onChanging")
    public void changeUser(InputEvent event) {
	// Stored as typed on each keystroke, without trimming.
	userNew.setUsername(event.getValue());
    }
    
    /**
     * Set password
     * @param event
     */
    @ZkEvent(id = "passwordTextbox", event = "onChanging")
    public void changePassword(InputEvent event) {
	ShaPasswordEncoder shaEncoder = new ShaPasswordEncoder();
	// The entity only ever holds the hash of the typed password, with a null salt.
	userNew.setPassword(shaEncoder.encodePassword(event.getValue(), null));
    }
    
    
    
    /**
     * Add Admin role
     */
    @ZkEvents(events = { @ZkEvent(id = "adminCbx"), @ZkEvent(event = "onChange") })
    public void adminRoleChecked() {
	// The flag follows the list item's selection, and the role list is changed to match; the save
	// button is enabled after any role change. The other three role handlers work the same way.
	userNew.setAdminCbx(adminCbx.isSelected());
	
	if(userNew.isAdminCbx()){
	    SupportFunctions.addRole(EnumRole.ROLE_ADMIN, userNew, roleRepository);
	}else{
	    SupportFunctions.removeRole(EnumRole.ROLE_ADMIN, userNew);
	}
	saveBtn.setDisabled(false);
	
    }
    
    
    /**
     * Add User role
     */
    @ZkEvents(events = { @ZkEvent(id = "userCbx"), @ZkEvent(event = "onChange") })
    public void userRoleChecked() {
	userNew.setUserCbx(userCbx.isSelected());
	
	if(userNew.isUserCbx()){
	    SupportFunctions.addRole(EnumRole.ROLE_USER, userNew, roleRepository);
	}else{
	    SupportFunctions.removeRole(EnumRole.ROLE_USER, userNew); 
	}
	saveBtn.setDisabled(false);
    }
    
    /**
     * add api reader role
     */
    @ZkEvents(events = { @ZkEvent(id = "apiReaderCbx"), @ZkEvent(event = "onChange") })
    public void apiReaderRoleChecked() {
	userNew.setApiRCbx(apiReaderCbx.isSelected());
	
	if(userNew.isApiRCbx()){
	    SupportFunctions.addRole(EnumRole.ROLE_APIR, userNew, roleRepository);
	}else{
	    SupportFunctions.removeRole(EnumRole.ROLE_APIR, userNew);
	}
	saveBtn.setDisabled(false);
    }
    
    /**
     * add api writer role
     */
    @ZkEvents(events = { @ZkEvent(id = "apiWriterCbx"), @ZkEvent(event = "onChange") })
    public void apiWriterRoleChecked() {
	userNew.setApiWCbx(apiWriterCbx.isSelected());
	
	if(userNew.isApiWCbx()){
	    SupportFunctions.addRole(EnumRole.ROLE_APIW, userNew, roleRepository);
	}else{
	    SupportFunctions.removeRole(EnumRole.ROLE_APIW, userNew);
	}
	saveBtn.setDisabled(false);
    }
    
    
    
    
    /**
     * Checkbox abilitato o meno
     */
    @ZkEvents(events = { @ZkEvent(id = "enableCbx"), @ZkEvent(event = "onCheck") })
    public void enabledChecked() {
	// Toggles instead of reading the checkbox, relying on the false starting value set on compose.
	userNew.setEnabled(!userNew.isEnabled());
    }
    
}

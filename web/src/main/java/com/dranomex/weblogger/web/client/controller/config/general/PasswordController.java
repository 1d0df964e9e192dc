/*
 * Page controller that changes the password of the admin user. On save or Enter it validates the
 * three fields and checks the old password against the stored hash. If everything passes, it
 * stores the new hash, clears the fields and disables the save button.
 */
package com.dranomex.weblogger.web.client.controller.config.general;

import com.dranomex.weblogger.model.entity.Users;
import com.dranomex.weblogger.web.client.repository.UsersRepository;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkEvents;
import cz.datalite.zk.composer.DLComposer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.encoding.ShaPasswordEncoder;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.WrongValuesException;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Button;
import org.zkoss.zul.Textbox;

//----------------------------------------------------------------------------------------------
@Controller
@ZkController(name = "passwordCtl")
public class PasswordController extends DLComposer
{
	private static final Logger logger = LoggerFactory.getLogger(PasswordController.class);
	
	/**
	 * Five to fifteen ASCII letters or digits: "abc12" passes, while "abc1" and "abc_12" fail.
	 */
	private static final String PASSWORD_REGEX = "[a-zA-Z0-9]{5,15}";
	
	@Autowired private UsersRepository usersRepository;
	
	@ZkComponent private Textbox oldPassword;
	@ZkComponent private Textbox newPassword;
	@ZkComponent private Textbox newPasswordConfirm;	

	//----------------------------------------------------------------------------------------------

	@ZkEvents(events = { @ZkEvent(id = "saveButton"), @ZkEvent(event = "onOK") })
	public void save() throws WrongValuesException
	{
		logger.debug("Validazione inserimento utente");
		
		// Clears the error marks left by a previous attempt before new ones are collected.
		Clients.clearWrongValue(new Component[] { oldPassword, newPassword, newPasswordConfirm });
		
		List<WrongValueException> valErrors = new ArrayList<WrongValueException>();
		
		// Errors are gathered rather than thrown one at a time, so every bad field is marked in
		// the same round.
		validatePassConstraint(oldPassword, valErrors);
		validatePassConstraint(newPassword, valErrors);
		validatePassConstraint(newPasswordConfirm, valErrors);
		
		if (!newPassword.getValue().equals(newPasswordConfirm.getValue())) {
			valErrors.add(new WrongValueException(newPasswordConfirm, Labels.getLabel("password.errMsg.differentPasswords")));
		}
		
		// Controllo password vecchia 
		Users adminUser 				= usersRepository.findOne("admin");
		// The admin user is looked up by the key "admin" and must exist for the comparison below.
		String oldEncodedPwd 			= adminUser.getPassword();
		ShaPasswordEncoder shaEncoder 	= new ShaPasswordEncoder();
		
		// The stored value is compared with the hash of the typed old password, using no salt.
		// This check runs even when the format checks have already failed.
		if (!shaEncoder.isPasswordValid(oldEncodedPwd,oldPassword.getValue(), null)) {
			valErrors.add(new WrongValueException(oldPassword, Labels.getLabel("config.password.errMsg.noOldPasswordMatch")));
		}
		
		// WrongValuesException lets ZK show each message next to its own field, and nothing is
		// saved in that case.
		if(!valErrors.isEmpty())
			throw new WrongValuesException(valErrors.toArray(new WrongValueException[valErrors.size()]));
		
		try
		{
			logger.debug("Modifica password utente");
			// The new password is hashed the same way, with no salt, so the comparison above will
			// accept it on the next change.
			adminUser.setPassword(shaEncoder.encodePassword(newPassword.getValue(), null));
			usersRepository.save(adminUser);			
			((Button)self.getFellow("saveButton")).setFocus(true);
			oldPassword.setValue("");
			newPassword.setValue("");
			newPasswordConfirm.setValue("");
			((Button)self.getFellow("saveButton")).setDisabled(true);
			MessageBoxUtil.showInfo("config.password.passwordChanged");
		}
		catch(Exception e) {
			logger.error("Errore durante la modifica password", e);
			MessageBoxUtil.showError("errMsg.genericError");
		}
		
	}
	
	private void validatePassConstraint(Textbox password, List<WrongValueException> valErrors) {
		if(!Pattern.matches(PASSWORD_REGEX, password.getValue()))
			valErrors.add(new WrongValueException(password, Labels.getLabel("config.password.errMsg.passwordNotValid")));
	}
		
}

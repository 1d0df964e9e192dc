/*
 * ZK controller of the user management page. On compose it loads every stored user, wraps each in
 * a UserDetail whose role checkbox flags come from its roles, and keeps the rows in
 * userDetailsList, which the bound userDetailModel mirrors. Adding a user and editing roles happen
 * in modal popups that receive an argument map and a PopupCloseNotifier; on OK the notifier
 * changes userDetailsList and the model is rebuilt from it. Deletions only remove rows from the
 * table and queue them in usersDeleteList. Nothing reaches UsersRepository until the save
 * confirmation, which requires at least one admin row.
 */
package com.dranomex.weblogger.web.client.controller.config.general.usermanager;

import com.dranomex.remotecomm.costants.EnumRole;
import com.dranomex.weblogger.model.entity.Role;
import com.dranomex.weblogger.model.entity.Users;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.repository.UsersRepository;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkModel;
import cz.datalite.zk.composer.DLComposer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.SuspendNotAllowedException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Button;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Window;

@Controller
@ZkController(name = "userCtl")
public class UserManagementController extends DLComposer {

    private static final long serialVersionUID = 1L;

    
    @ZkComponent
    private Label		roleLabel;

    @ZkComponent
    private Button 		pencilBtn;
    
    @ZkModel
    private ListModelList	userDetailModel = new BindingListModelList(new LinkedList<UserDetail>(), true);
    
    @Autowired
    UsersRepository		userRepository;
    
    
    /**
     * Keys of the argument and return maps exchanged with the popups; UserNewController reads
     * USER_LIST and returns its user under USER_NEW.
     */
    public final static String	USER_OLD		= "USER_OLD";			// Stringa di ritorno da passare alla popup di scelta ruoli per l'identificazione dell'utente da modificare
    public final static String	USER_LIST		= "USER_LIST";			// Stringa di ritorno da passare alla popup di modifica ruoli per l'identificazione della lista degli utenti
    public final static String	USER_NEW		= "USER_NEW";			// Stringa di ritorno da passare alla popup di creazione di un nuovo utente
    public final static String	USER_MODIFIED	= "USER_MODIFIED";		// Stringa di ritorno da passare alla popup di scelta ruoli per rmeorizzare le modifice dell'utente 
    
    /**
     * Working list of table rows; admin counting, the new-user popup's duplicate check and role
     * edits all go through it.
     */
    private List<UserDetail>	userDetailsList;
    /**
     * Rows removed from the table but not yet deleted from the repository; they are deleted only
     * on save.
     */
    private List<UserDetail>	usersDeleteList;
    
    private PopupCloseNotifier	popupCloseNotifierRoleWindow;		// Notifica il chiudersi della popup di aggiunta ruoli
    private PopupCloseNotifier	variablesRightsPopupCloseNotifier;	// Notifica il chiudersi della popup di modifica ruoli
    
    
    

    @Override
    public void doAfterCompose(Component comp) throws Exception {
	super.doAfterCompose(comp);
	
	userDetailsList = new ArrayList<UserDetail>();
	usersDeleteList = new ArrayList<UserDetail>();
	
	// Each stored user becomes one row, added to both the working list and the model so they start
	// with the same order and content.
	Iterator<Users> iter = userRepository.findAll().iterator();

	while(iter.hasNext()){
	    Users user = iter.next();
	    UserDetail checkUser = checkUser(user);
	    userDetailsList.add(checkUser);
	    userDetailModel.add(checkUser);
	}
    
	
    }


    /**
     * Reload del model di registrazioni
     */
    private void updateModel(ListModelList model, List<UserDetail> list) {

	model.clear();
	model.addAll(list);

    }

    
    /**
     * Apertura della popup di modifica ruoli
     * @param userDetail
     * @throws InterruptedException 
     */
    public void onClick(final UserDetail userDetail) throws InterruptedException {
	
	// The row is passed to the role popup under USER_OLD and is replaced in the list when the
	// popup confirms.
	openRoleWindow("/config/installation/userRole.zul", userDetail);
	
    }




    /**
     * Cancella riga dalla tabella
     * @throws InterruptedException 
     */
    @SuppressWarnings("unchecked")
    public void onDeleteRow(final UserDetail userDetail) throws InterruptedException {
	MessageBoxUtil.showWarningQuestion("config.window.deleteMsg", new EventListener() {   
	    
	    @Override
	    public void onEvent(Event event) throws Exception {
		    // Only the OK answer of the confirmation acts; any other way of closing it leaves the
		    // table unchanged.
		    if (event.getName().equals("onOK")) {
			// The last remaining admin cannot be deleted. With two admin rows, deleting one is
			// allowed and the count drops to 1; trying to delete the other then shows an error.
			if(!(isAdminUser(userDetail) && adminUsersCount() <= 1)){
			    // The row is queued for deletion and removed from both the model and the working
			    // list, so later admin counts no longer include it.
			    usersDeleteList.add(userDetail);
			    userDetailModel.remove(userDetail);
			    userDetailsList.remove(userDetail);
			}else{
			    MessageBoxUtil.showError("config.field.admin");
			}
		    }
		}
        });
	
	
    }

    
    /**
     * Determina se il singolo utente è admin o no
     * @param user
     */
    private boolean isAdminUser(UserDetail user) {
	// Compares exact role names and expects a non-null roles list.
	for(Role role : user.getRoles()){
	    if(role.getName().equals(EnumRole.ROLE_ADMIN.toString())){
		return true;
	    }
	}
	return false;
    }
    

    /**
     * Numero di utenti admin attualmente nella tabella
     */
    private int adminUsersCount() {
	int count = 0;
	for(UserDetail user : userDetailsList){
	    // A substring test on the roles string, unlike the exact role-name comparison in
	    // isAdminUser.
	    if(user.getRolesString().contains(EnumRole.ROLE_ADMIN.toString())){
		count++;
	    }
	}
	return count;
    }


    /**
     * Save installazione
     */
    @SuppressWarnings("unchecked")
    public void saveButton(){
	MessageBoxUtil.showWarningQuestion("config.button.save", new EventListener() {   
	    
	    @Override
	    public void onEvent(Event event) throws Exception {
		    if (event.getName().equals("onOK")) {
			// Saving is refused when no admin row remains. Otherwise the queued deletions run
			// first, then every row still in the model is saved, changed or not.
			if(adminUsersCount() > 0){
			    deleteUsers(usersDeleteList);
			    saveUsers(userDetailModel.getInnerList());
			}else{
			    MessageBoxUtil.showError("config.field.admin");
			}
		    }
		}
        });

    }
    
    
    /**
     * Cancella gli elementi dalla tabella
     */
    public void deleteUsers(List<UserDetail> deleteList) {
	for(UserDetail element : deleteList){
	    userRepository.delete(element.getUsers());
	}
    }

    
    /**
     * Salvataggio degli utenti modificati
     */
    public void saveUsers(List<UserDetail> saveList) {
	for(UserDetail user : saveList){
	    // Saves the wrapped Users entity, not the row object.
	    userRepository.save(user.getUsers());
	}
    }



    /** 
     * Aggiunge la relativa riga al popolamento della griglia principale
     */
    public void plusRow(){
	// The new-user popup validates the entry and returns it under USER_NEW.
	openAddUserWindow("/config/installation/userNew.zul", popupCloseNotifierRoleWindow);
    }
    


    /*------------------ SUPPORTFUNCTIONS */

    /**
     * Ritorna con quale campo combobox deve essere collegato
     * @param user
     * @return oggetto UserDetail da inserire nel model userDetailModel
     */
    private UserDetail checkUser(Users user) {
	
	// Rows start out of edit mode. Each checkbox flag is set only when a role with the matching
	// enum name is present, so a user with a null or empty roles list gets all four flags false.
	// For roles ADMIN and APIR, only adminCbx and apiRCbx become true.
	UserDetail userDetail = new UserDetail();
	userDetail.setUsers(user);
	userDetail.setEditingStatus(false);
	
	if(userDetail.getRoles() != null && !userDetail.getRoles().isEmpty()){	// Controlla se l'utente ha almeno un ruolo
	    
	    for(Role role : userDetail.getRoles()){
		if(role.getName().equals(EnumRole.ROLE_ADMIN.name())){
		    userDetail.setAdminCbx(true);
		}
		if(role.getName().equals(EnumRole.ROLE_USER.name())){
		    userDetail.setUserCbx(true);
		}
		if(role.getName().equals(EnumRole.ROLE_APIR.name())){
		    userDetail.setApiRCbx(true);
		}
		if(role.getName().equals(EnumRole.ROLE_APIW.name())){
		    userDetail.setApiWCbx(true);
		}
	    }
	    
	}
	
	return userDetail;

    }
    
    
    /**
     * Apre finestra per la creazione di un nuovo utente
     * @param zulSource
     * @param variablesRightsPopupCloseNotifier
     */
    private void openAddUserWindow(String zulSource, PopupCloseNotifier variablesRightsPopupCloseNotifier){

	variablesRightsPopupCloseNotifier = new PopupCloseNotifier() {

	    @Override
	    public void onOkPressed() {
		
	    }

	    @Override
	    public void onDeletePressed() {
		
	    }

	    @Override
	    public void onCancelPressed() {
		
	    }

	    @Override
	    public void onOkPressed(Map<String, Object> returnParams) {

		// A null or empty map, or one without USER_NEW, changes nothing.
		if (returnParams != null && !returnParams.isEmpty()) {		// Controlla che non ci siano Param vuoti
		    if (returnParams.get(USER_NEW) != null) {
			UserDetail userNew = (UserDetail) returnParams.get(USER_NEW);
			
			// The new row is added to both, then the model is rebuilt from the list. With three
			// rows before, the list holds four and the cleared model is refilled with the same
			// four, so it holds no duplicate.
			userDetailModel.add(userNew);
			userDetailsList.add(userNew);
			
			updateModel(userDetailModel, userDetailsList);	// Update del model con la lista degli utenti
		    }
		}
	    }
	};

	Map<String, Object> args = new HashMap<>();		// Passaggio parametri alla popup
	// The popup receives the live working list and builds its list of taken usernames from it.
	args.put(USER_LIST, userDetailsList);

	args.put("popupCloseNotifier", variablesRightsPopupCloseNotifier);	// Event attivato dalla popup quando si chiude

	openWindow(zulSource, args);

    }
    
    
    /**
     * Apertura della popup di modifica ruoli
     * @param zulSource
     * @param userDetail
     */
    protected void openRoleWindow(String zulSource, final UserDetail userDetail) {

	/**
	 * Notificatore di chiusura popup che riceve i parametri
	 */
	variablesRightsPopupCloseNotifier = new PopupCloseNotifier() {

	    @Override
	    public void onOkPressed() {
		
	    }

	    @Override
	    public void onDeletePressed() {
		
	    }

	    @Override
	    public void onCancelPressed() {
		
	    }

	    @Override
	    public void onOkPressed(Map<String, Object> returnParams) {

		if (returnParams != null && !returnParams.isEmpty()) {		// Controlla che non ci siano Param vuoti
		    
		    UserDetail userModified = (UserDetail) returnParams.get(UserManagementController.USER_MODIFIED);
		    // The returned row goes to the position the original row had, so the original row must
		    // still be in the working list. The model is then rebuilt so the table shows the
		    // change.
		    userDetailsList.set(userDetailsList.indexOf(userDetail), userModified);	// Update lista degli utenti con l'utente modificato
		    updateModel(userDetailModel, userDetailsList);	// Update del model con la lista degli utenti
		}
	    }
	};

	Map<String, Object> args = new HashMap<>();		// Passaggio parametri alla popup
	// The row being edited is passed under USER_OLD; the same row is the one replaced on OK.
	args.put(UserManagementController.USER_OLD, userDetail);

	args.put("popupCloseNotifier", variablesRightsPopupCloseNotifier);	// Event attivato dalla popup quando si chiude

	openWindow(zulSource, args);
    }
    
    
    
    /**
     * Creazione della popup
     * @param zulSource
     * @param args
     */
    private void openWindow(String zulSource, Map<String, Object> args) {
	
	// A null parent creates the window at page level; the args map is what the popup controller
	// reads back through execution.getArg().
	Window window = (Window) Executions.createComponents(zulSource, null,	//Creo la pagina /  Omit parent
		args);
	try {
	    // Shows the window as modal; if that fails, the exception is printed and the method
	    // returns normally.
	    window.doModal();	// Apro la pagina come finestra modale
	} catch (SuspendNotAllowedException | InterruptedException e) {
	    e.printStackTrace();
	}

    }
    
    
}

/*
 * Row object for the user table and the new-user popup. It wraps a Users entity and adds UI state:
 * an editing flag and four checkbox flags for the admin, user, API reader and API writer roles.
 * The username, password, enabled and roles accessors read and write the wrapped entity directly,
 * so setUsers must be called before any of them.
 */
package com.dranomex.weblogger.web.client.controller.config.general.usermanager;

import com.dranomex.weblogger.model.entity.Role;
import com.dranomex.weblogger.model.entity.Users;

import java.util.List;

public class UserDetail {

    private boolean	editingStatus;	// Lo stato della riga è "in modifica"?
    /**
     * The four checkbox flags are only UI state; setting them does not touch the wrapped roles
     * list, which callers keep in step through SupportFunctions.
     */
    private boolean	adminCbx;
    private boolean	userCbx;
    private boolean	apiRCbx;
    private boolean	apiWCbx;
    private Users	users;

    public String getRolesString() {
	// Delegates to the wrapped Users; the user table counts admins by searching this string.
	return getUsers().getRolesString();
    }

    public boolean getEditingStatus() {
	return editingStatus;
    }

    public void setEditingStatus(boolean editingStatus) {
	this.editingStatus = editingStatus;
    }

    public boolean isAdminCbx() {
	return adminCbx;
    }

    public void setAdminCbx(boolean adminCbx) {
	this.adminCbx = adminCbx;
    }

    public boolean isUserCbx() {
	return userCbx;
    }

    public void setUserCbx(boolean userCbx) {
	this.userCbx = userCbx;
    }

    public boolean isApiRCbx() {
	return apiRCbx;
    }

    public void setApiRCbx(boolean apiRCbx) {
	this.apiRCbx = apiRCbx;
    }

    public boolean isApiWCbx() {
	return apiWCbx;
    }

    public void setApiWCbx(boolean apiWCbx) {
	this.apiWCbx = apiWCbx;
    }

    public Users getUsers() {
	return users;
    }

    public void setUsers(Users users) {
	this.users = users;
    }


    /*---------------- METODI VARI */


    public String getUsername() {
	return users.getUsername();
    }

    public void setUsername(String username) {
	users.setUsername(username);
    }
    
    public String getPassword() {
	return users.getPassword();
    }
    
    public void setPassword(String password) {
	this.users.setPassword(password);
    }
    
    public boolean isEnabled() {
	return users.isEnabled();
    }
    
    public void setEnabled(boolean enabled) {
	this.users.setEnabled(enabled);
    }
    
    public void setRoles(List<Role> roles){
	users.setRoles(roles);
    }
    
    public List<Role> getRoles(){
	return users.getRoles();
    }


}

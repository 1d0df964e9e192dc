/*
 * Static helpers that add or remove one role on the Users entity wrapped by a UserDetail,
 * resolving the Role entity by the enum's name through RolesRepository.
 */
package com.dranomex.weblogger.web.client.controller.config.general.usermanager;

import com.dranomex.remotecomm.costants.EnumRole;
import com.dranomex.weblogger.model.entity.Role;
import com.dranomex.weblogger.web.client.repository.RolesRepository;

import java.util.ArrayList;
import java.util.List;

public class SupportFunctions {

    /**
     * Aggiunge un ruolo
     * @param role
     * @param userDetail
     * @param roleRepository
     */
    public static void addRole(EnumRole role, UserDetail userDetail, RolesRepository roleRepository) {
	Role roleObj = roleRepository.findRoleByName(role.name());
	// A user without a roles list gets a new list holding just this role; otherwise the role is
	// appended with no check for an existing entry, so adding it twice stores it twice.
	if (userDetail.getUsers().getRoles() == null) {
	    List<Role> rolesList = new ArrayList<>();
	    rolesList.add(roleObj);
	    userDetail.getUsers().setRoles(rolesList);
	} else {
	    userDetail.getUsers().getRoles().add(roleObj);
	}
    }

    /**
     * Rimuove un ruolo
     * @param role
     * @param userDetail
     * @return il ruolo rimosso, oppure null se non presente
     */
    public static Role removeRole(EnumRole role, UserDetail userDetail) {
	List<Role> roles = userDetail.getUsers().getRoles();
	Role roleRemove = null;
	for (Role roleObj : roles) {
	    // Matches by role name and removes only the first match; if the role is absent it returns
	    // null and changes nothing.
	    if (roleObj.getName().equals(role.name())) {
		roleRemove = roleObj;
		break;
	    }
	}
	if (roleRemove != null) {
	    userDetail.getUsers().getRoles().remove(roleRemove);
	}
	return roleRemove;
    }
}

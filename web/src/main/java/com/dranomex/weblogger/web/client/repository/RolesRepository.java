/*
 * CRUD access to Role by String id, with a single-result lookup by name.
 */
package com.dranomex.weblogger.web.client.repository;

import com.dranomex.weblogger.model.entity.Role;

import org.springframework.data.repository.CrudRepository;

public interface RolesRepository extends CrudRepository<Role, String> {

	Role findRoleByName(String role_name);

}

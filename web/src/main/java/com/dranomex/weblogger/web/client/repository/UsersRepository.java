/*
 * CRUD access to Users keyed by String, with a single-result lookup by username.
 */
package com.dranomex.weblogger.web.client.repository;

import com.dranomex.weblogger.model.entity.Users;

import org.springframework.data.repository.CrudRepository;

public interface UsersRepository extends CrudRepository<Users, String> {

	Users findByUsername(String userName);

}

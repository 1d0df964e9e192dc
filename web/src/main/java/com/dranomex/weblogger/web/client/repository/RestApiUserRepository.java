/*
 * CRUD access to RestApiUserDao records keyed by String, with username lookup and a sorted
 * listing.
 */
package com.dranomex.weblogger.web.client.repository;

import com.dranomex.weblogger.model.entity.RestApiUserDao;

import java.util.List;

import org.springframework.data.domain.Sort;
import org.springframework.data.repository.CrudRepository;

public interface RestApiUserRepository extends CrudRepository<RestApiUserDao, String> {

	/**
	 * Returns null when no record has this username.
	 */
	RestApiUserDao findByUsername(String username);
	List<RestApiUserDao> findAll(Sort sort);
	
}

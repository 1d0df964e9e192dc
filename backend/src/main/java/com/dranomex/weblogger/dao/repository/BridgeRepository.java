/*
 * Spring Data CRUD access to ABridgeConfiguration keyed by String, with extra delete and lookup
 * overloads that take a numeric long id.
 */
package com.dranomex.weblogger.dao.repository;

import com.dranomex.weblogger.model.entity.ABridgeConfiguration;

import java.util.Optional;

import org.springframework.data.repository.CrudRepository;

public interface BridgeRepository extends CrudRepository<ABridgeConfiguration, String> {
	
	void deleteById(String id);
	
	void deleteById(long id);

	Optional<ABridgeConfiguration> findById(long id);
}

package com.dranomex.weblogger.dao.repository;

import com.dranomex.weblogger.model.entity.SystemProperty;

import java.util.Optional;

import org.springframework.data.repository.CrudRepository;

/**
 * Repository used to store system properties.
 */
public interface SystemPropertiesRepository extends CrudRepository<SystemProperty, String> {

	/**
	 * Search for a system property based on his name.
	 * @param name The system property name
	 * @return Optional containing the searched bean if it exists, empty otherwise.
	 */
	Optional<SystemProperty> findByName(String name);

	/**
	 * Delete a system property.
	 * @param name The name of the property to delete.
	 */
	void deleteByName(String name);

}

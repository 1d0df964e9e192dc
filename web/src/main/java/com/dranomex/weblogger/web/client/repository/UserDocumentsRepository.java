/*
 * CRUD access to UserDocuments by Long id, plus lookup by name and a sorted listing.
 */
package com.dranomex.weblogger.web.client.repository;

import com.dranomex.weblogger.model.entity.UserDocuments;

import java.util.List;

import org.springframework.data.domain.Sort;
import org.springframework.data.repository.CrudRepository;

public interface UserDocumentsRepository extends CrudRepository<UserDocuments, Long> {

	/**
	 * Returns a list, so several documents may share one name.
	 */
	List<UserDocuments> findByName(String name);

	List<UserDocuments> findAll(Sort sort);
}

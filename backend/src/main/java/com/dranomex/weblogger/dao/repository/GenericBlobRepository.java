/*
 * Spring Data CRUD repository for GenericBlob keyed by String, plus a derived lookup giving an
 * empty Optional when no identifier matches.
 */
package com.dranomex.weblogger.dao.repository;

import com.dranomex.weblogger.model.entity.GenericBlob;

import java.util.Optional;

import org.springframework.data.repository.CrudRepository;

/**
 * Blob repository
 */
public interface GenericBlobRepository extends CrudRepository<GenericBlob, String> {
	Optional<GenericBlob> findByIdentifier(String identifier);
}

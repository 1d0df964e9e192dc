/*
 * CRUD access to Favorites by Long id, plus lookup by name and a sorted listing.
 */
package com.dranomex.weblogger.web.client.repository;

import com.dranomex.weblogger.model.entity.Favorites;

import java.util.List;

import org.springframework.data.domain.Sort;
import org.springframework.data.repository.CrudRepository;

public interface FavoritesRepository extends CrudRepository<Favorites, Long> {

	/**
	 * Returns a list, so several favorites may share one name.
	 */
	List<Favorites> findByName(String name);
	List<Favorites> findAll(Sort sort);
	
}

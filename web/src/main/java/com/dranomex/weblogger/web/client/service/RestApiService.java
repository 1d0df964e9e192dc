/*
 * Saves and looks up REST API users through RestApiUserRepository, keeping a username-keyed
 * in-memory map so repeated lookups skip the database.
 */
package com.dranomex.weblogger.web.client.service;

import com.dranomex.weblogger.model.entity.RestApiUserDao;
import com.dranomex.weblogger.web.client.repository.RestApiUserRepository;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RestApiService {

	@Autowired
	private RestApiUserRepository restApiRepository;

	/**
	 * Synchronized map built in the constructor; entries leave only through clearCache.
	 */
	private Map<String, RestApiUserDao> cache;
	
	public RestApiService() {
		this.cache = Collections.synchronizedMap(new HashMap<>());
	}
	
	public RestApiUserDao save(RestApiUserDao user) {
		// Caches the caller's object, not the result that save returns.
		cache.put(user.getUsername(), user);
		return restApiRepository.save(user);
		
	}
	
	public RestApiUserDao findUsername(String username) {
		RestApiUserDao cached = cache.get(username);
		if (cached != null) {
			return cached;
		} else {
			// Only found users are cached, so an unknown name queries the repository every time.
			RestApiUserDao user = restApiRepository.findByUsername(username);
			if (user != null) {
				cache.put(user.getUsername(), user);
				return user;
			}
		}
		return null;
	}

	public void clearCache() {
		this.cache.clear();
	}
	
}

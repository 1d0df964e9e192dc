/*
 * Loads authorization sets from an XML file and keeps them in two places: the root's list, which
 * BaseXfileDAO holds, and a HashMap cache keyed by set id for fast lookup. Every method that
 * changes data updates both places together, and reads come only from the cache. New sets without
 * a chosen id take the lowest id that is not in use.
 */
package com.dranomex.weblogger.xml.permissions;

import com.dranomex.weblogger.schema.authorizations.AuthorizationList;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.xml.BaseXfileDAO;
import com.dranomex.weblogger.xml.exception.InvalidXmlConfigException;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthorizationsDAO extends BaseXfileDAO<AuthorizationList> {

	private transient Logger logger = LoggerFactory.getLogger(AuthorizationsDAO.class);
	/**
	 * Cache of sets by id, filled once in the constructor and kept in step with the root list by
	 * each change.
	 */
	private final Map<Integer,AuthorizationSet> authorizations = new HashMap<Integer, AuthorizationSet>();

	public AuthorizationsDAO(String authorizationsFilePath) throws InvalidXmlConfigException {
		super(authorizationsFilePath);
		populateCache();
	}

	private void populateCache() {
		logger.debug("Popolamento cache");
		// If the file has two sets with the same id, the later one replaces the earlier one in the
		// cache.
		for(AuthorizationSet auth : this.getRoot().getAuthorizationSet()) {
			authorizations.put(auth.getAuthorizationSetId(), auth);
		}
	}

	public List<AuthorizationSet> getAllAuthorizations() {
		logger.debug("Recupero tutti i permessi");
		// Returns an immutable snapshot, in HashMap order, so later changes do not show in it and
		// callers cannot change the cache through it.
		return ImmutableList.copyOf(authorizations.values());
	}

	public List<AuthorizationSet> getAuthorizationSetByService(String service) {
		List<AuthorizationSet> toReturn = new ArrayList<AuthorizationSet>();
		// A null or empty service gives an empty list. Otherwise service types are matched
		// case-insensitively.
		if(!StringUtils.isEmpty(service)) {
			for(AuthorizationSet set : authorizations.values()) {
				if(set.getServiceType().equalsIgnoreCase(service)) {
					toReturn.add(set);
				}
			}
		}
		return toReturn;
	}

	public AuthorizationSet getAuthorizationSet(Integer authorizationSetId) {
		if(authorizationSetId!=null) {
			return authorizations.get(authorizationSetId);
		}
		return null;
	}

	public boolean removeAuthorizationSet(Integer authorizationSetId) {
		if(authorizationSetId!=null) {
			// Removes only the first set in the list with this id, then drops it from the cache.
			// The result is false if no set in the list has the id.
			Iterator<AuthorizationSet> iterator = this.getRoot().getAuthorizationSet().iterator();
			while(iterator.hasNext()) {
				AuthorizationSet set = iterator.next();
				if(Objects.equals(set.getAuthorizationSetId(), authorizationSetId)) {
					iterator.remove();
					authorizations.remove(authorizationSetId);
					return true;
				}
			}
		}
		return false;
	}

	public boolean authorizationSetExist(Integer authorizationSetId) {
		if(authorizationSetId!=null) {
			return authorizations.containsKey(authorizationSetId);
		}
		return false;
	}

	// Lowest id not yet used by a cached set
	private int getFreeAuthorizationSetId() {
		int id = 0;
		// For example, if ids 0, 1 and 3 are in use, this returns 2.
		while(authorizations.containsKey(id)) {
			id++;
		}
		return id;
	}

	public AuthorizationSet createNewAuthorizationSet(String serviceType) {
		AuthorizationSet set = new AuthorizationSet();
		set.setServiceType(serviceType);
		set.setAuthorizationSetId(getFreeAuthorizationSetId());
		this.getRoot().getAuthorizationSet().add(set);
		authorizations.put(set.getAuthorizationSetId(),set);

		return set;
	}
	
	/**
	 * The id is not checked here, so callers must pass an id that is not in use to keep the list
	 * and the cache in step.
	 */
	public AuthorizationSet createNewAuthorizationSet(String serviceType, int setId) {
		AuthorizationSet set = new AuthorizationSet();
		set.setServiceType(serviceType);
		set.setAuthorizationSetId(setId);
		this.getRoot().getAuthorizationSet().add(set);
		authorizations.put(set.getAuthorizationSetId(),set);

		return set;
	}
	
	/**
	 * Inserts the set, or replaces the saved set that has the same id. A replaced set keeps its
	 * id. A new set has its own id overwritten with the lowest free id, so with ids 0 and 1 saved,
	 * a set carrying id 5 is stored as 2. A null set gives false.
	 */
	public boolean addAuthorizationSet(AuthorizationSet set) {
		boolean alreadyExists = false;
		if(set!=null) {
			
			Iterator<AuthorizationSet> iterator = this.getRoot().getAuthorizationSet().iterator();
			while(iterator.hasNext()) {
				AuthorizationSet saved = iterator.next();
				if(Objects.equals(set.getAuthorizationSetId(), saved.getAuthorizationSetId())) {
					iterator.remove();
					// The old entry leaves the cache before the free id is computed, so its id
					// counts as free there as well.
					authorizations.remove(set.getAuthorizationSetId());
					alreadyExists = true;
					break;
				}
			}
			int idx = alreadyExists ? set.getAuthorizationSetId() : getFreeAuthorizationSetId();
			set.setAuthorizationSetId(idx);
			this.getRoot().getAuthorizationSet().add(set);
			authorizations.put(set.getAuthorizationSetId(),set);
			
			return true;
		}
		return false;
	}
}

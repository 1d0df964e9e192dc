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

/**
 * Keeps an id-keyed cache over the root's authorization-set list. Every mutator here changes both,
 * so lookups by id match the sets in the root.
 */
public class AuthorizationsDAO extends BaseXfileDAO<AuthorizationList> {

	private transient Logger logger = LoggerFactory.getLogger(AuthorizationsDAO.class);

	/**
	 * Holds the same AuthorizationSet instances as the root list, so edits made on a returned set
	 * show up in both.
	 */
	private final Map<Integer, AuthorizationSet> authorizations = new HashMap<Integer, AuthorizationSet>();

	public AuthorizationsDAO(String authorizationsFilePath)
			throws InvalidXmlConfigException {
		super(authorizationsFilePath);

		// Runs after super, so the root read by the base class is available through getRoot().
		populateCache();
	}

	private void populateCache() {
		logger.debug("Popolamento cache");
		for (AuthorizationSet auth : getRoot().getAuthorizationSet()) {
			// If the file has duplicate ids, the last one wins in the map while the root list
			// keeps all of them.
			authorizations.put(auth.getAuthorizationSetId(), auth);
		}

	}

	/**
	 * Recupera tutti i gruppi di autorizzazioni definiti sul sistema
	 * @return i set di autorizzazioni
	 */
	public List<AuthorizationSet> getAllAuthorizations() {
		logger.debug("Recupero tutti i permessi");
		// This is a snapshot copy: later additions or removals do not change it, but its elements
		// are the live sets. The order follows the HashMap, not the file.
		return ImmutableList.copyOf(authorizations.values());
	}

	/**
	 * Recupera tutti i gruppi di autorizzazioni relativi ad un serviceType
	 * specifico
	 * 
	 * @param service
	 *            service per il quale filtrare i permessi
	 * @return i set di autorizzazioni per il servizio specificato
	 */
	public List<AuthorizationSet> getAuthorizationSetByService(String service) {
		List<AuthorizationSet> toReturn = new ArrayList<AuthorizationSet>();
		// A null or empty service gives an empty list, not all sets. Matching ignores case.
		if (!StringUtils.isEmpty(service)) {
			for (AuthorizationSet set : authorizations.values()) {
				if (set.getServiceType().equalsIgnoreCase(service)) {
					toReturn.add(set);
				}
			}
		}
		return toReturn;
	}

	/**
	 * Recupera il set di autorizzazioni specificato
	 * 
	 * @param authorizationSetId
	 *            id del set di autorizzazioni da recuperare
	 * @return il set di autorizzazioni identificato dall'id passato
	 */
	public AuthorizationSet getAuthorizationSet(Integer authorizationSetId) {
		if (authorizationSetId != null) {
			return authorizations.get(authorizationSetId);
		}

		return null;
	}

	/**
	 * Rimuove il set di autorizzazioni specificato
	 * 
	 * @param authorizationSetId
	 *            id del set di autorizzazioni da rimuovere
	 * @return true se il set di autorizzazioni e' stato rimosso
	 */
	public boolean removeAuthorizationSet(Integer authorizationSetId) {
		// Only the first root-list entry with this id is removed. Returns false for a null or
		// unknown id.
		if (authorizationSetId != null) {
			Iterator<AuthorizationSet> iterator = getRoot()
					.getAuthorizationSet().iterator();
			while (iterator.hasNext()) {
				AuthorizationSet set = iterator.next();
				if (authorizationSetId.equals(set.getAuthorizationSetId())) {
					iterator.remove();
					authorizations.remove(authorizationSetId);
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Verifica se il set di autorizzazioni esiste
	 * 
	 * @param authorizationSetId
	 *            id del set di autorizzazioni da verificare
	 * @return true se il set di autorizzazioni identificato dall'id passato esiste
	 */
	public boolean authorizationSetExist(Integer authorizationSetId) {
		if (authorizationSetId != null) {
			return authorizations.containsKey(authorizationSetId);
		}
		return false;
	}

	/**
	 * Ottiene un nuovo id non ancora utilizzato per associare un
	 * nuovo set di autorizzazioni
	 * 
	 * @return l'id libero
	 */
	private int getFreeAuthorizationSetId() {
		// Finds the smallest non-negative id not in the cache, so gaps left by removals are
		// reused. Example: ids 0, 1 and 3 give 2.
		int id = 0;
		while (authorizations.containsKey(id)) {
			id++;
		}
		return id;
	}

	/**
	 * Crea un nuovo set di autorizzazioni per il servizio specificato e lo
	 * aggiunge al DAO
	 * 
	 * @param serviceType
	 *            serviceType per il quale creare il nuovo set
	 * @return il set di autorizzazioni creato
	 */
	public AuthorizationSet createNewAuthorizationSet(String serviceType) {
		AuthorizationSet set = new AuthorizationSet();
		set.setServiceType(serviceType);
		set.setAuthorizationSetId(getFreeAuthorizationSetId());

		getRoot().getAuthorizationSet().add(set);
		authorizations.put(set.getAuthorizationSetId(), set);
		return set;
	}

	/**
	 * Crea un nuovo set di autorizzazioni per il servizio specificato e lo
	 * aggiunge al DAO
	 * 
	 * @param serviceType
	 *            serviceType per il quale creare il nuovo set
	 * @return il set di autorizzazioni creato
	 */
	public AuthorizationSet createNewAuthorizationSet(String serviceType,
			int setId) {
		// Unlike the overload, setId is taken as given. If it is already used, the map entry is
		// replaced while the root list ends up holding both sets.
		AuthorizationSet set = new AuthorizationSet();
		set.setServiceType(serviceType);
		set.setAuthorizationSetId(setId);

		getRoot().getAuthorizationSet().add(set);
		authorizations.put(set.getAuthorizationSetId(), set);
		return set;
	}

	/**
	 * Aggiunge il set di autorizzazioni al DAO. Se un set di autorizzazioni
	 * con lo stesso id esiste viene sostituito dall'oggetto passato
	 * 
	 * @param authorizationSet
	 *            set di autorizzazioni da aggiungere
	 * @return true se l'operazione va a buon fine
	 */
	public boolean addAuthorizationSet(AuthorizationSet authorizationSet) {
		boolean alreadyExists = false;

		if (authorizationSet != null) {
			Iterator<AuthorizationSet> iterator = getRoot()
					.getAuthorizationSet().iterator();

			while (iterator.hasNext()) {
				AuthorizationSet saved = iterator.next();

				// Objects.equals lets a null id be compared without throwing.
				if (Objects.equals(authorizationSet.getAuthorizationSetId(),
						saved.getAuthorizationSetId())) {
					// The old set is dropped here and the passed one is appended below, so the
					// replacement moves to the end of the root list.
					iterator.remove();
					authorizations.remove(authorizationSet
							.getAuthorizationSetId());

					alreadyExists = true;
					break;
				}
			}

			// A set whose id matches no stored set gets a fresh free id, overwriting whatever id
			// it carried.
			int idx = alreadyExists ? authorizationSet.getAuthorizationSetId()
					: getFreeAuthorizationSetId();

			authorizationSet.setAuthorizationSetId(idx);
			getRoot().getAuthorizationSet().add(authorizationSet);
			authorizations.put(authorizationSet.getAuthorizationSetId(),
					authorizationSet);
			return true;
		}

		return false;
	}

}

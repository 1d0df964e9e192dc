/*
 * Static helpers for a REST API user page: they find users by username, either in a list of
 * RestUser rows or by scanning every RestApiUserDao in the repository, and pass additions, updates
 * and removals to a RestApiManager. Each user can own an AuthorizationSet in the shared
 * AuthorizationsService. Removing a user first drops that set. Every save or remove on the service
 * is persisted right away. updateModel rebuilds a ZK list model from a list so both hold the same
 * rows.
 */
package com.dranomex.weblogger.web.client.controller.config.general.restapi;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.model.entity.RestApiUserDao;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.web.client.repository.RestApiUserRepository;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;

import java.util.Iterator;
import java.util.List;

import org.zkoss.zul.ListModelList;

public class SupportFunctionsRestApiController {
    
    /**
     * Shared by every static method. It is fetched once from WebLoggerRegistry when the class is
     * initialised, so the registry must already hold an AuthorizationsService by then.
     */
    private static transient AuthorizationsService	authService;
    static {
	authService = WebLoggerRegistry.get(AuthorizationsService.class);
    }
    

    /**
     * Ritorna l'indice di un utente in una lista
     * @param list
     * @param username
     */
    public static Integer GetIndexFromList(List<RestUser> list, String username) {
	boolean find = false;
	Integer index = null;
	// Linear scan that stops at the first match: with rows [a, b, a] and username a the result is
	// 0, and a name that is not present leaves null.
	for (int i = 0; !find && i < list.size(); i++) {
	    if (list.get(i).getUsername().equals(username)) {
		find = true;
		index = i;
	    }
	}
	return index;
    }
    
    /**
     * Cancella gli elementi dalla tabella
     */
    public static void deleteUsers(List<RestUser> deleteList, RestApiUserRepository restApiRepository, RestApiManager apiManager) {
	for(RestUser element : deleteList){
	    if (element.getId() == null) {
		// Rows created in the UI may have no id yet, so the id is looked up by username before
		// removal; it stays null if no stored user has that name.
		element.setId(getIdUser(element.getUsername(), restApiRepository));
	    }
	    // The user's authorization set is dropped and persisted before the user itself is removed;
	    // a null auth id skips this step.
	    removeServiceConfigurationIfExists(element.getId_auth());
	    apiManager.remove(element, restApiRepository);
	}
    }

    /**
     * Ricerca l'id di un utente in base allo username
     * @param username
     * @param restApiRepository
     */
    public static Integer getIdUser(String username, RestApiUserRepository restApiRepository) {
	Integer id = null;
	// Reads every stored user and compares usernames exactly; the first equal one wins.
	Iterator<RestApiUserDao> iter = restApiRepository.findAll().iterator();
	boolean trovato = false;
	while (!trovato && iter.hasNext()) {
	    RestApiUserDao user = iter.next();
	    if (user.getUsername().equals(username)) {
		trovato = true;
		id = user.getId();
	    }
	}
	return id;
    }

    /**
     * Salvataggio degli utenti modificati
     */
    public static void saveUsers(List<RestUser> saveList, RestApiUserRepository restApiRepository, RestApiManager apiManager) {
	for (RestUser user : saveList) {
	    apiManager.addOrUpdateRestUser(user, restApiRepository);
	}
    }

    /**
     * Reload del model
     */
    public static void updateModel(ListModelList model, List<RestUser> list) {
	model.clear();
	model.addAll(list);
    }

    /**
     * Salva la AuthorizationSet;
     * @param authSet
     */
    public static boolean save(AuthorizationSet authSet) {
	// Every set saved here is tagged as a REST API configuration, and the result is always true.
	authSet.setServiceType(ServiceType.RESTAPI.toString());
	authService.setAuthorizationSet(authSet);
	authService.persist();
	return true;
    }


    /**
     * Rimuove la AuthorizationSet se esiste;
     * @param authorizationSetId
     */
    public static boolean removeServiceConfigurationIfExists(Integer authorizationSetId) {
	// With a null id nothing is removed or persisted and the result is false.
	if(authorizationSetId != null){
	    authService.removeAuthorizationSet(authorizationSetId);
	    authService.persist();
	    return true;
	}
	return false;	
    }


    /**
     * Ritorna la AuthorizationSet se esiste;
     * @param authId
     */
    public static AuthorizationSet getServiceConfigurationIfExists(Integer authId) {
	// Returns whatever the service holds for this id, or null when it holds nothing.
	AuthorizationSet authorizationSet = authService.getAuthorizationSet(authId);
	if(authorizationSet != null){
	    return authorizationSet;
	}
	return null;
    }
}

/*
 * Deletes authorization sets of one service type that are no longer in the caller's list of used
 * ids, then persists the result once.
 */
package com.dranomex.weblogger.configurationmanager;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;

import java.util.List;

public class ConfigurationManagerUtil {
    public static void cleanAuthorizationSetIdsUnused(List<Integer> authorizationSetIdsList, String serviceType) {
        AuthorizationsService authService = WebLoggerRegistry.get(AuthorizationsService.class);
        List<AuthorizationSet> authorizationSetByService = authService.getAuthorizationSetByService(serviceType);
        for( AuthorizationSet auth : authorizationSetByService ) {
            Integer authorizationSetId = auth.getAuthorizationSetId();
            // Any id missing from the list is removed, so an empty list removes every set of that
            // type; contains compares the ids with Integer equality.
            if( !authorizationSetIdsList.contains(authorizationSetId) ) {
                authService.removeAuthorizationSet(authorizationSetId);
            }
        }
        authService.persist();
    }
}

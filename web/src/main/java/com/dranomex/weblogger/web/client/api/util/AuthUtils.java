/*
 * Resolves the caller of a REST request to an authorization set and derives from it the devices,
 * variables, alarms and events that caller may see. getUserAuthorizationSet is the entry point: it
 * reads the username from a Basic Authorization header, looks the user up through RestApiService
 * and fetches the set from the registry's AuthorizationsService. The other methods take that set
 * and turn its string lists into integer identifiers, or check membership against global ids built
 * by GlobalIdUtil.
 */
package com.dranomex.weblogger.web.client.api.util;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.model.entity.RestApiUserDao;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.web.client.service.RestApiService;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ws.rs.core.HttpHeaders;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthUtils {

	private static final Logger logger = LoggerFactory.getLogger(AuthUtils.class);
	
	public static AuthorizationSet getUserAuthorizationSet(HttpHeaders headers, RestApiService restApiService){
		final String AUTHENTICATION_SCHEME = "Basic ";
		try {
			List<String> authorizationHeader = headers.getRequestHeader(HttpHeaders.AUTHORIZATION);
			// A missing header, an unknown user or any failure yields an empty AuthorizationSet
			// instead of an exception.
			if(authorizationHeader==null){
                return new AuthorizationSet();
            }
            // Only the first Authorization value is used; the scheme prefix is removed and the
            // rest is Base64-decoded into user:password.
            String encodedCredentials = authorizationHeader.get(0).
                replaceFirst(AUTHENTICATION_SCHEME,"");
            String decodedCredentials = new String(Base64.decodeBase64(encodedCredentials));
            // Only the text before the first colon is taken, so admin:secret gives admin.
            String username = decodedCredentials.split(":")[0];
            RestApiUserDao restUser = restApiService.findUsername(username);
            if(restUser!=null){
                return WebLoggerRegistry.get(AuthorizationsService.class).getAuthorizationSet(restUser.getId_auth());
            }
        } catch (Exception e) {
            // Any exception, for instance from a malformed header, is logged and falls through to
            // the empty set below.
            logger.error(e.getMessage());
        }
		return new AuthorizationSet();
	}
	
	public static Set<Integer> getAvailableDevicesSet(AuthorizationSet set){
		Set<Integer> availableDevices = new HashSet<Integer>();
		// Each enabled global id maps to its device id, so several variables on one device
		// collapse into one entry.
		for(String globalId : set.getCustomStudiesActualValueEnabledList()){
			availableDevices.add(GlobalIdUtil.getDeviceId(globalId));
		}
		return availableDevices;
	}

    public static boolean isVariableAvailable(AuthorizationSet set, int devId, int varId) {
        // A variable is readable only if the global id built from its device and variable ids is
        // in the enabled list.
        return set.getCustomStudiesActualValueEnabledList().contains(GlobalIdUtil.createGlobalId(devId, varId));
    }

    public static boolean isVariableWriteAvailable(AuthorizationSet set, int devId, int varId) {
        // Same check as isVariableAvailable, but against the writable list.
        return set.getWritablesList().contains(GlobalIdUtil.createGlobalId(devId, varId));
    }

	/**
	 * @param set - user authorization set
	 * @return all alarm identifiers visible by the current user, both prepared profiles & user defined ones.
	 */
	public static Set<Integer> getAvailableAlarmSet(AuthorizationSet set) {
        Set<Integer> availableDevices = new HashSet<Integer>();
        // Each alarmable variable is looked up in XvarService; items that are missing or have no
        // alarm are skipped, and the others add their alarm id.
        for (String globalId : set.getAlarmablesList()) {
            Item item = WebLoggerRegistry.get(XvarService.class).getItem(globalId);
            if ((item != null) && (item.getAlarm() != null))
                availableDevices.add(item.getAlarm().getAlarmId());
        }
        // Custom alarm ids are stored as strings and parsed; a non-numeric entry throws
        // NumberFormatException.
        for (String alarmId : set.getCustomAlarmsList())
            availableDevices.add(Integer.parseInt(alarmId));
		return availableDevices;
	}

	/**
	 * 
	 * @param set AuthorizationSet relativo all'utente
	 * @return L'insieme di identificativi di eventi accessibili all'utente.
	 */
	public static Set<Integer> getAvailableEventsSet(AuthorizationSet set) {
		Set<Integer> availableDevices = new HashSet<Integer>();
		// Event ids are parsed the same way and also throw NumberFormatException on a non-numeric
		// entry.
		for (String eventId : set.getEventsList())
			availableDevices.add(Integer.parseInt(eventId));
			
		return availableDevices;
	}
	
}

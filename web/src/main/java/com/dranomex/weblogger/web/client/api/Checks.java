/*
 * Validates REST API requests against the device, variable and alarm configuration held by the
 * registry's services, and authenticates callers with HTTP Basic credentials or a LoRaWAN token.
 * The checks that return a Response share one convention: null means the request passed, and
 * anything else is a ready 404 or 403 carrying a VariableDataSetReply for the caller to send back
 * unchanged. Device identifiers given as strings may be numbers or aliases, and both are resolved
 * through the same scan of the device list. Alarm validity walks alarm and variable references
 * recursively, with shared sets serving both as results and as visited markers.
 */
package com.dranomex.weblogger.web.client.api;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.fileconfig.Properties;
import com.dranomex.weblogger.model.entity.RestApiUserDao;
import com.dranomex.weblogger.properties.Props;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.schema.xvvar.Xvvar;
import com.dranomex.weblogger.web.client.api.bean.VariableDataSetReply;
import com.dranomex.weblogger.web.client.service.RestApiService;
import com.dranomex.weblogger.xml.expression.JEXLExpressionManager;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;
import com.google.common.collect.Sets;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.encoding.ShaPasswordEncoder;

public class Checks {
	private static final Logger logger = LoggerFactory.getLogger(Checks.class);
	
	/**
	 * Confirms that a numeric device id resolves. Any exception from the lookup counts as absence
	 * and becomes a 404, and a null id returns the same reply without any lookup.
	 */
	public static Response checkDeviceExistance (Integer device) {
		if (device == null) {
			return Response.status(HttpStatus.SC_NOT_FOUND).entity(new VariableDataSetReply(false, "Device not found")).build();
		}

		try {
			WebLoggerRegistry.get(XcfgService.class).getDevice(device);
		}catch (Exception e) {
			return Response.status(HttpStatus.SC_NOT_FOUND).entity(new VariableDataSetReply(false, "Device not found")).build();
		}
		return null;
	}

	/**
	 * Treats a device without a port id as not connected and answers 404. The device must already
	 * be known to exist, because the result of getDevice is dereferenced directly.
	 */
	public static Response checkDeviceEnabled (Integer deviceId) {
		Device xcfgDevice = WebLoggerRegistry.get(XcfgService.class).getDevice(deviceId);
    	if (xcfgDevice.getPortId() == null) {
			return Response.status(HttpStatus.SC_NOT_FOUND).entity(new VariableDataSetReply(false,"Device " + deviceId + " isn't connected actually")).build();
		}
    	return null;
	}

	/**
	 * Device id -1 selects the custom (virtual) variable space, looked up by the global id built
	 * from -1 and the variable id. Any other id is looked up as a device variable, and any lookup
	 * failure becomes "Variable not found".
	 */
	public static Response checkVariableExistance (Integer deviceId, Integer variableId) {
		if (deviceId == null) {
			return Response.status(HttpStatus.SC_NOT_FOUND).entity(new VariableDataSetReply(false, "Device not found")).build();
		}

		try {
			if (deviceId == -1) {
				WebLoggerRegistry.get(XvvarService.class).getVirtualVar(GlobalIdUtil.createGlobalId(deviceId, variableId));
			}else {
				WebLoggerRegistry.get(XvarService.class).getItem(deviceId, variableId);
			}
		}catch (Exception e) {
			return Response.status(HttpStatus.SC_NOT_FOUND).entity(new VariableDataSetReply(false, "Variable not found")).build();
		}
		return null;
	}

	/**
	 * Uses the same lookup split as checkVariableExistance, then reads the enabled flag from the
	 * virtual variable itself or from the item's xvar element. A disabled variable yields 404
	 * "Variable not enabled", while a lookup failure yields "Variable not found".
	 */
	public static Response checkVariableEnabled (Integer deviceId, Integer variableId) {
		if (deviceId == null) {
			return Response.status(HttpStatus.SC_NOT_FOUND).entity(new VariableDataSetReply(false, "Device not found")).build();
		}

		try {
			if (deviceId == -1) {
				final Xvvar xvvar = WebLoggerRegistry.get(XvvarService.class).getVirtualVar(GlobalIdUtil.createGlobalId(deviceId, variableId));
				if (!xvvar.isEnabled()) {
					return Response.status(HttpStatus.SC_NOT_FOUND).entity(new VariableDataSetReply(false, "Variable not enabled")).build();
				}
			}else {
				final Item item = WebLoggerRegistry.get(XvarService.class).getItem(deviceId, variableId);
				if (!item.getXvarElement().isEnabled()) {
					return Response.status(HttpStatus.SC_NOT_FOUND).entity(new VariableDataSetReply(false, "Variable not enabled")).build();
				}
			}
		}catch (Exception e) {
			return Response.status(HttpStatus.SC_NOT_FOUND).entity(new VariableDataSetReply(false, "Variable not found")).build();
		}
		return null;
	}

	public static Response checkVariableWritable (Integer deviceId, Integer variableId) {
		if (deviceId == null) {
			return Response.status(HttpStatus.SC_NOT_FOUND).entity(new VariableDataSetReply(false, "Device not found")).build();
		}

		try {
			// Custom variables (device -1) are refused with 403 before any lookup is made.
			if (deviceId == -1) {
				return Response.status(HttpStatus.SC_FORBIDDEN).entity(new VariableDataSetReply(false, "Custom variables cannot be written")).build();
			}

			// Writability comes from the module definition, not from the device: the device's xmod
			// key selects the module, and the variable id picks the definition whose isWrite flag
			// decides. A failure anywhere in this chain reports 404 rather than 403.
			final boolean writable = WebLoggerRegistry.get(XmodService.class).getVariable(WebLoggerRegistry.get(XcfgService.class).getDeviceXmodKey(deviceId.intValue()), variableId).isWrite();
			if (!writable) {
				return Response.status(HttpStatus.SC_FORBIDDEN).entity(new VariableDataSetReply(false, "Variable cannot be written")).build();
			}
		}catch (Exception e) {
			return Response.status(HttpStatus.SC_NOT_FOUND).entity(new VariableDataSetReply(false, "Variable not found")).build();
		}
		return null;
	}

	public static Response checkCustomVariableExistance (Integer variableId) {
		try {
			WebLoggerRegistry.get(XvvarService.class).getVirtualVar(GlobalIdUtil.createGlobalId(-1, variableId));
		}catch (Exception e) {
			return Response.status(HttpStatus.SC_NOT_FOUND).entity(new VariableDataSetReply(false, "Custom variable not found")).build();
		}
		return null;
	}

	public static Response checkCustomVariableEnabled (Integer variableId) {
		try {
			final Xvvar xvvar = WebLoggerRegistry.get(XvvarService.class).getVirtualVar(GlobalIdUtil.createGlobalId(-1, variableId));
			// Only an enabled variable returns null here. A disabled one leaves the try block and
			// falls through to the final "not enabled" reply.
			if (xvvar.isEnabled()) {
				return null;
			}
		}catch (Exception e) {
			return Response.status(HttpStatus.SC_NOT_FOUND).entity(new VariableDataSetReply(false, "Custom variable not found")).build();
		}
		return Response.status(HttpStatus.SC_NOT_FOUND).entity(new VariableDataSetReply(false, "Custom variable not enabled")).build();
	}

	public static Response checkWritableSupportedProtocol(int deviceId) {
		// The device's protocol is lowercased before the comparison, so entries here must be lower
		// case. For example, a device with protocol "Modbus" matches "modbus". A device lookup
		// failure reports "Device not found" instead.
		final List<String> supportedProtocols = Arrays.asList("fanuc", "heidenhain", "focas", "heidenhaindnc", "siemens", "modbus", "magazzino", "mitsubishidnc", "meldas", "ngc", "opc", "isac", "melsec", "irc5", "s7", "codenet", "comau", "dummy", "ethernetip", "fins", "nemesis", "opcda", "pvi", "file", "csv", "db", "osai", "newdb", "lasit", "cigiemme", "euromap63", "cli", "sermac");
		try {
			final Device dev = WebLoggerRegistry.get(XcfgService.class).getDevice(deviceId);
			if (!supportedProtocols.contains(dev.getProtocol().toLowerCase())) {
				return Response.status(HttpStatus.SC_NOT_FOUND).entity(new VariableDataSetReply(false, "Device " + deviceId + " doesn't support writes")).build();
			}
		}catch (Exception e) {
			return Response.status(HttpStatus.SC_NOT_FOUND).entity(new VariableDataSetReply(false, "Device not found")).build();
		}
		return null;
	}
	
	/**
	 * Boolean counterpart of the write check, with its own protocol list. Any lookup failure
	 * yields false rather than an error.
	 */
	public static boolean checkPartProgramsExchangeSupportedProtocol(final int devId) {
		final List<String> supportedProtocols = Arrays.asList("fanuc", "heidenhain", "focas", "heidenhaindnc", "siemens", "modbus", "magazzino", "mitsubishidnc", "meldas", "ngc", "opc", "isac", "irc5", "gallus", "codenet", "csv", "printos", "fins", "mtconnect", "db", "osai", "newdb", "lasit", "file", "cli", "sermac");
		try {
			final Device dev = WebLoggerRegistry.get(XcfgService.class).getDevice(devId);
			if (!supportedProtocols.contains(dev.getProtocol().toLowerCase()))
				return false;
		}catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Resolves the string as an alias first and only otherwise as an integer, so a device whose
	 * alias is "5" is found by its alias even if a device with id 5 exists. A string that is
	 * neither an alias nor a number makes parseInt throw, which is reported as false.
	 */
	public static boolean checkDeviceExistence (String device) {
		Integer devId = null;
		if (!StringUtils.isEmpty(device)) {
			try {
				if (isDeviceAlias(device)) { 
					devId = getDevIdFromAlias(device);
				} else {
					devId = Integer.parseInt(device);
				}
				WebLoggerRegistry.get(XcfgService.class).getDevice(devId);
			}catch (Exception e) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Accepts only relative paths without parent-directory steps. "progs/p1.nc" passes, while
	 * "a/../b", "/etc/x", "\\share\\x" and "C:file" are all rejected.
	 */
	public static boolean checkPathValidated (final String path) {
		if (path.contains("../") || path.contains("..\\") || path.startsWith("/") || path.startsWith("\\") || path.matches("^[A-Za-z]:.*"))
			return false;
		return true;
	}
	
	/**
	 * Uses the same alias-then-number resolution as checkDeviceExistence but does not confirm that
	 * the device exists. Empty input or an unparseable string returns null.
	 */
	public static Integer retrieveDeviceId (String device) {
		if (!StringUtils.isEmpty(device)) {
			try {
				return isDeviceAlias(device) ? getDevIdFromAlias(device).intValue() : Integer.parseInt(device);
			}catch (Exception e) {
				return null;
			}
		}
		return null;
	}
	
	public static boolean isRestAuthEnabled () {
		// An absent property turns REST authentication off rather than raising an error.
		return Properties.exists(Props.REST_SECURITY_ENABLED.toString())?Properties.getBooleanProperty(Props.REST_SECURITY_ENABLED.toString()) : false;
	}
	
	/**
	 * Decodes an HTTP Basic Authorization header and accepts only an enabled stored user whose
	 * stored hash matches the supplied password. Every parsing or lookup failure is logged and
	 * answered with false.
	 */
	public static Boolean checkRestApiAuthentication(HttpHeaders headers, RestApiService restApiService) {
        final String AUTHENTICATION_SCHEME = "Basic ";
        List<String> authorizationHeader = headers.getRequestHeader(HttpHeaders.AUTHORIZATION);
        if (authorizationHeader == null) {
        	return false;
        }else {
        	try {
	            // Only the first header value is read. An empty value list or bad encoding throws
	            // and is caught below.
	            String encodedCredentials = authorizationHeader.get(0).replaceFirst(AUTHENTICATION_SCHEME, "");
	            String decodedCredentials = new String(Base64.decodeBase64(encodedCredentials));
	            String username  = decodedCredentials.split(":")[0];
	            // The limit of 2 keeps colons inside the password, so "user:pa:ss" yields user
	            // "user" and password "pa:ss". Credentials without any colon throw on index 1 and
	            // end in false.
	            String password = decodedCredentials.split(":", 2)[1];
	            
	    		RestApiUserDao restUser = restApiService.findUsername(username);
	    		if (restUser == null || !restUser.isEnabled() 
	    				|| StringUtils.isEmpty(username)
	    				|| StringUtils.isEmpty(password)
	    				|| !passwordMatches(restUser.getPassword(), password)) {
	    			return false;
	    		}
        	}catch (Exception e) {
				logger.error(e.getMessage());
				return false;
			}
        }
        return true;
    }
	
	/**
	 * Accepts the request when the first "token" header value equals the decrypted configured
	 * token of any lorawan device, with the protocol name matched case-insensitively. A missing
	 * header throws and returns false, and finding no match also returns false.
	 */
	public static Boolean checkLorawanApiAuthentication(HttpHeaders headers, RestApiService restApiService) {
        try {
			PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();
			String token = headers.getRequestHeader("token").get(0);
			
    		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
    		List<Device> devices = xcfgService.getDevices();
    		for(Device dev : devices) {
    			if(dev.getProtocol().equalsIgnoreCase("lorawan")) {
    				if(crypter.decrypt(dev.getConfig().getToken()).equals(token))
    					return true;
    			}
    		}
        }catch (Exception e) {
			logger.error(e.getMessage());
			return false;
		}
        return false;
    }
	
	/**
	 * Authenticates exactly as checkRestApiAuthentication does, then grants read access when the
	 * path ends with one of the readable entries in the user's authorization set. For example, the
	 * entry "p1.nc" admits "dir/p1.nc". A missing set or an empty list denies access.
	 */
	public static Boolean checkReadPermission(HttpHeaders headers, RestApiService restApiService, String path) {
        final String AUTHENTICATION_SCHEME = "Basic ";
        List<String> authorizationHeader = headers.getRequestHeader(HttpHeaders.AUTHORIZATION);
        if (authorizationHeader == null) return false;
        else {
        	try {
	            String encodedCredentials = authorizationHeader.get(0).replaceFirst(AUTHENTICATION_SCHEME, "");
	            String decodedCredentials = new String(Base64.decodeBase64(encodedCredentials));
	            String username  = decodedCredentials.split(":")[0];
	            String password = decodedCredentials.split(":", 2)[1];
	            
	    		RestApiUserDao restUser = restApiService.findUsername(username);
	    		if (restUser == null || !restUser.isEnabled() 
	    				|| StringUtils.isEmpty(username)
	    				|| StringUtils.isEmpty(password)
	    				|| !passwordMatches(restUser.getPassword(), password)) {
	    			return false;
	    		}else {
	    			//checking permissions
	    			AuthorizationsService authService = WebLoggerRegistry.get(AuthorizationsService.class);
	    			AuthorizationSet set = authService.getAuthorizationSet(restUser.getId_auth());
	    			if(set == null || set.getReadablesPprogramsList().isEmpty()) return false;
	    			
	    			for(String readables : set.getReadablesPprogramsList()) {
	    				if(path.endsWith(readables))
	    					return true;
	    			}
	    		}
        	}catch (Exception e) {
				logger.error(e.getMessage());
				return false;
			}
        }
        return false;
    }
	
/**
 * Mirrors checkReadPermission but consults the writable list of the authorization set.
 */
public static Boolean checkWritePermission(HttpHeaders headers, RestApiService restApiService, String path) {
        final String AUTHENTICATION_SCHEME = "Basic ";
        List<String> authorizationHeader = headers.getRequestHeader(HttpHeaders.AUTHORIZATION);
        if (authorizationHeader == null) {
        	return false;
        }else {
        	try {
	            String encodedCredentials = authorizationHeader.get(0).replaceFirst(AUTHENTICATION_SCHEME, "");
	            String decodedCredentials = new String(Base64.decodeBase64(encodedCredentials));
	            String username  = decodedCredentials.split(":")[0];
	            String password = decodedCredentials.split(":", 2)[1];
	            
	    		RestApiUserDao restUser = restApiService.findUsername(username);
	    		if (restUser == null || !restUser.isEnabled() 
	    				|| StringUtils.isEmpty(username)
	    				|| StringUtils.isEmpty(password)
	    				|| !passwordMatches(restUser.getPassword(), password)) {
	    			return false;
	    		}else {
	    			AuthorizationsService authService = WebLoggerRegistry.get(AuthorizationsService.class);
	    			AuthorizationSet set = authService.getAuthorizationSet(restUser.getId_auth());
	    			if(set == null || set.getWritablesPprogramsList().isEmpty()) return false;
	    			
	    			for(String writables : set.getWritablesPprogramsList()) {
	    				if(path.endsWith(writables))
	    					return true;
	    			}
	    		}
        	}catch (Exception e) {
				logger.error(e.getMessage());
				return false;
			}
        }
        return false;
    }

/**
 * A folder path is recognised only by a trailing slash or backslash. Null or empty input is not a
 * folder.
 */
public static boolean isFolderPath (String path) {
	if (!StringUtils.isEmpty(path) && (path.endsWith("/") || path.endsWith("\\"))) {
		return true;
	}
	return false;
}

/**
 * Complement of isFolderPath for non-empty input: a file path must not end with a separator, and
 * null or empty input is rejected.
 */
public static boolean checkFilePath (String filePath) {
	if (!StringUtils.isEmpty(filePath) && !filePath.endsWith("/") && !filePath.endsWith("\\")) {
		return true;
	}
	return false;
}

/**
 * An alarm is valid when it, and every alarm reachable through its condition, is enabled. In
 * addition, every real device behind the variables those conditions reference, directly or through
 * virtual variables, must have a port id. Exceptions from the services are not caught here and
 * reach the caller.
 */
public static boolean checkAlarmValidity(final Alarm alarm) throws IllegalArgumentException {
	final XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
	final XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
	
	// Test registered alarms and retrieve referenced data
	final Set<Integer> alarmIds = new HashSet<>();
	final Set<String> globalIds = new HashSet<>();
	final Set<Integer> alarmIdsToTest = Sets.newHashSet(alarm.getAlarmId());
	// The root alarm is added to alarmIds inside this call, so the loop below checks its enabled
	// flag along with those of the alarms it references.
	populateAlarmAndGlobalIds(alarmIdsToTest, globalIds, alarmIds);
	for (final int alarmId : alarmIds) {
		final Alarm alarmTmp = xvarService.getAlarm(alarmId);
		if (!alarmTmp.isEnabled())
			return false;
	}
	
	// Test devices
	final Set<Integer> deviceIds = new HashSet<>();
	for (final String globalId: globalIds) {
		// Virtual variables have no device of their own, and the ids they reference were already
		// expanded into globalIds.
		if (!xvvarService.isVirtualVar(globalId)) {
			deviceIds.add(xvarService.getDeviceId(globalId));
		}
	}
	for (final Integer deviceId : deviceIds) {
		final Device xcfgDevice = WebLoggerRegistry.get(XcfgService.class).getDevice(deviceId);
    	if (xcfgDevice.getPortId() == null) {	
			return false;
		}
	}
	
	return true;
}

/**
 * Recursively collects alarm ids from JEXL conditions. alarmIds is both the output and the visited
 * set, and ids already present are dropped before recursing, so cycles terminate. For example, if
 * alarm 1 references 2 and 2 references 1, the call for {1} adds 1 and recurses with {2}. That
 * call adds 2 and recurses with {1}, which finds nothing new and stops.
 */
private static void populateAlarmAndGlobalIds(final Set<Integer> alarmIdsToTestIn, final Set<String> globalIds, final Set<Integer> alarmIds) {
	final Set<Integer> alarmIdsToTest = new HashSet<>();
	// Works on a copy, so removing already-seen ids leaves the caller's set untouched.
	alarmIdsToTest.addAll(alarmIdsToTestIn);
	alarmIdsToTest.removeAll(alarmIds);
	if (!alarmIdsToTest.isEmpty()) {
		alarmIds.addAll(alarmIdsToTest);
		final XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		for (final Integer alarmId : alarmIdsToTest) {
			final Alarm alarm = xvarService.getAlarm(alarmId);
			final String jexlExpression = alarm.getCondition();
			final Set<String> globalIdsToTest = JEXLExpressionManager.getReferencedGlobalIds(jexlExpression);
			populateGlobalIds(globalIdsToTest, globalIds);
			final Set<Integer> otherAlarmIdsToTest = JEXLExpressionManager.getReferencedAlarmIds(jexlExpression);
			populateAlarmAndGlobalIds(otherAlarmIdsToTest, globalIds, alarmIds);
		}
	}
}

/**
 * Adds referenced global ids to globalIds, expanding only virtual variables into the ids their
 * definitions reference. Ids already collected are skipped, which ends recursion on cyclic
 * virtual-variable references.
 */
private static void populateGlobalIds(final Set<String> globalIdsToTestIn, Set<String> globalIds) {
	final Set<String> globalIdsToTest = new HashSet<>();
	globalIdsToTest.addAll(globalIdsToTestIn);
	globalIdsToTest.removeAll(globalIds);
	if (!globalIdsToTest.isEmpty()) {
		globalIds.addAll(globalIdsToTest);
		final XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
		for (final String globalIdToTest : globalIdsToTest) {
			if (xvvarService.isVirtualVar(globalIdToTest)) {
				final Set<String> otherGlobalIdsToTest = xvvarService.getReferencedGlobalIds(globalIdToTest);
				populateGlobalIds(otherGlobalIdsToTest, globalIds);
			}
		}
	}
}

/**
 * 
 * @param device
 * @return True if passed parameter is an alias of an existing device 
 */
private static boolean isDeviceAlias (String device) {
	
	// Aliases match exactly and case-sensitively, in device-list order. A null device list means
	// no alias matches.
	if (!StringUtils.isEmpty(device)) {
		List<Device> devices = WebLoggerRegistry.get(XcfgService.class).getDevices();
		if (devices != null) {
			for (Device dev : devices) {
				if (dev.getAlias().equals(device)) {
					return true;
				}
			}
		}
	}
	
	return false;
}

/**
 * 
 * @param device
 * @return Id of device corresponding to passed alias or null if there's no device corresponding to the alias
 */
private static Integer getDevIdFromAlias (String device) {
	
	// Scans the list the same way as isDeviceAlias and returns the id of the first device with a
	// matching alias.
	if (!StringUtils.isEmpty(device)) {
		List<Device> devices = WebLoggerRegistry.get(XcfgService.class).getDevices();
		if (devices != null) {
			for (Device dev : devices) {
				if (dev.getAlias().equals(device)) {
					return dev.getDeviceId();
				}
			}
		}
	}
	
	return null;
}

/**
 * Hashes the plain password with ShaPasswordEncoder and no salt, then compares the UTF-8 bytes of
 * both encoded strings with MessageDigest.isEqual. A user without a stored hash never matches.
 */
private static boolean passwordMatches (String storedHash, String password) {
	if (storedHash == null) {
		return false;
	}
	final String hash = new ShaPasswordEncoder().encodePassword(password, null);
	return MessageDigest.isEqual(storedHash.getBytes(StandardCharsets.UTF_8), hash.getBytes(StandardCharsets.UTF_8));
}

}

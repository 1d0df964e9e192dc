/*
 * Serves two read-only JSON endpoints under /v2: an inventory of the configured devices and the
 * configuration of one device. Both start the same way: when Checks reports REST authentication
 * enabled, a failed authentication ends the request with 401, otherwise the caller's
 * AuthorizationSet is loaded and later narrowed with AuthUtils.getAvailableDevicesSet to hide
 * devices the caller may not see. With authentication disabled, authSet stays null and every
 * device known to XcfgService is visible. Inventory entries carry hypermedia links built against
 * the request's base URI, read from the UriInfo that the JAX-RS runtime injects.
 */
package com.dranomex.weblogger.web.client.api;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.web.client.api.bean.DeviceConfigData;
import com.dranomex.weblogger.web.client.api.bean.DeviceInventoryData;
import com.dranomex.weblogger.web.client.api.util.AuthUtils;
import com.dranomex.weblogger.web.client.service.RestApiService;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Link;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

import org.apache.cxf.jaxrs.impl.RuntimeDelegateImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@Path("/v2")
@Produces("application/json")
public class DeviceConfigServiceV2 
{
	private static final Logger 	logger = LoggerFactory.getLogger(DeviceConfigServiceV2.class);
	
	/**
	 * Injected by the JAX-RS runtime; only its base URI is read, to prefix the links attached to
	 * each inventory entry.
	 */
	@Context
	private UriInfo uri;
	
	@Autowired
	RestApiService restApiService;
		
	@GET
	@Path("/devices")
	public Response getDeviceInventory(@Context HttpHeaders headers)
	{
		logger.debug("Richiesta inventory device");
		// Stays null when REST authentication is disabled, and a null set means no per-device
		// filtering in the loop below.
		AuthorizationSet authSet = null;
		if(Checks.isRestAuthEnabled())
		{
			if(!Checks.checkRestApiAuthentication(headers, restApiService))
				return Response.status(401).build();
			else
			{
				authSet = AuthUtils.getUserAuthorizationSet(headers, restApiService);
			}
		}
		List<DeviceInventoryData> retList = Lists.newArrayList();
		for(Device xcfgDevice : WebLoggerRegistry.get(XcfgService.class).getDevices())
		{
			if(authSet != null)
			{
				// The available set depends only on authSet, so recomputing it for every device
				// yields the same set on each pass.
				Set<Integer> availableDevices = AuthUtils.getAvailableDevicesSet(authSet);
				if(!availableDevices.contains(xcfgDevice.getDeviceId()))
					continue;
			}
			
			DeviceInventoryData deviceData = new DeviceInventoryData(xcfgDevice.getDeviceId());
			
			RuntimeDelegateImpl runtimeDelegate = new RuntimeDelegateImpl();
			// The link path comes from the path template of the named resource method, and build()
			// fills its placeholder with the device id.
			UriBuilder uribuilder = runtimeDelegate.createUriBuilder().path(DeviceConfigService.class, "getDeviceConfig");
			// The link base is the request base URI text with "v2" appended directly, with no
			// separator added, so the resulting link depends on how that base URI ends.
			Link config_variables = runtimeDelegate.createLinkBuilder().uriBuilder(uribuilder).rel("config-device").title("Device variables configuration").baseUri(uri.getBaseUri().toString()+"v2").build(xcfgDevice.getDeviceId());
			deviceData.addLink(config_variables);
			
			// The second link reuses the same builder pattern, pointing at the variables resource
			// of the same device.
			uribuilder = runtimeDelegate.createUriBuilder().path(VariablesConfigService.class, "getAllVariablesConfig");
			config_variables = runtimeDelegate.createLinkBuilder().uriBuilder(uribuilder).rel("config-variables").title("Device variables configuration").baseUri(uri.getBaseUri().toString()+"v2").build(xcfgDevice.getDeviceId());
			deviceData.addLink(config_variables);
			
			retList.add(deviceData);
		}
		
		// An empty list, whether no devices are configured or the authorization filter removed
		// them all, becomes 204 with no body instead of 200 with an empty array.
		return retList.isEmpty() ? Response.status(204).build() : Response.status(200).entity(retList).build();
	}
	
	/**
	 * Consente il reperimento della configurazione di default del dispositivo.
	 * Richiesta da REST API.
	 * 
	 * @param device  Id numerico o globalId del dispositivo
	 * @return        DeviceConfigData
	 */
	@GET
	@Path("/devices/{device}/config")
	public Response getDeviceConfig(@PathParam("device") String device,
									@Context HttpHeaders headers)
	{
		logger.debug("Richiesta configurazione device {}",device);
		Response response = null;
		AuthorizationSet authSet = null;
		if(Checks.isRestAuthEnabled())
		{
			if(!Checks.checkRestApiAuthentication(headers, restApiService))
				return Response.status(401).build();
			else
			{
				authSet = AuthUtils.getUserAuthorizationSet(headers, restApiService);
			}
		}
		
		// Checks turns the path text into a numeric id; each following check returns a ready error
		// Response on failure or null to go on, so existence is tested before enabled state and
		// both before the XcfgService lookup below.
		Integer deviceId = Checks.retrieveDeviceId(device);
		if((response = Checks.checkDeviceExistance(deviceId)) != null)
			return response;
		
		if((response = Checks.checkDeviceEnabled(deviceId)) != null)
			return response;
		
		if(authSet != null)
		{
			Set<Integer> availableDevices = AuthUtils.getAvailableDevicesSet(authSet);
			// A device outside the caller's authorizations answers 204, the same status as an
			// empty result, instead of an access error.
			if(!availableDevices.contains(deviceId))
				return Response.status(204).build(); //dispositivo privo di variabili per l'utente
		}
			
		Device xcfgDevice = WebLoggerRegistry.get(XcfgService.class).getDevice(deviceId);
		DeviceConfigData deviceConfigData = new DeviceConfigData(deviceId, xcfgDevice.getSupplier(), xcfgDevice.getModel(), xcfgDevice.getVersion());
		deviceConfigData.setDescription(xcfgDevice.getDescription());
		deviceConfigData.setAlias(xcfgDevice.getAlias());
		// The category is looked up in XmodService under the key that XcfgService derives from the
		// device.
		deviceConfigData.setCategory(WebLoggerRegistry.get(XmodService.class).getDeviceCategory(XcfgService.getDeviceXmodKey(xcfgDevice)));
		return Response.status(200).entity(deviceConfigData).build();
	}

}

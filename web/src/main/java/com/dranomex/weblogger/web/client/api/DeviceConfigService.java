/*
 * Serves JSON views of locally configured devices under /v1. One endpoint returns a per-device
 * descriptor that combines xcfg device data with the device's xmod category. The other returns an
 * inventory of linked devices, with links to each device's configuration endpoints. Both read
 * their services from WebLoggerRegistry on every call and authenticate through
 * Checks.checkRestApiAuthentication using the injected RestApiService. Devices without a port id
 * are treated as not linked.
 */
package com.dranomex.weblogger.web.client.api;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.web.client.api.bean.DeviceConfigData;
import com.dranomex.weblogger.web.client.api.bean.DeviceInventoryData;
import com.dranomex.weblogger.web.client.service.RestApiService;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.google.common.collect.Lists;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

import org.apache.cxf.jaxrs.impl.RuntimeDelegateImpl;
import org.apache.http.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Web service to get the configuration of the local devices, in terms of type
 * and various settings.
 * 
 */
@Path("/v1")
@Produces({ MediaType.APPLICATION_JSON })
public class DeviceConfigService {
	private static final Logger logger = LoggerFactory.getLogger(DeviceConfigService.class);
	
	@Context private UriInfo uri;
	@Autowired RestApiService restApiService;
	  
	/** Contains information on devices configured in the local site */
	private XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
	/** Contains information on protocols and devices supported */
	private XmodService xmodService = WebLoggerRegistry.get(XmodService.class);

	/**
	 * Gets the configuration descriptor of a single device.
	 * 
	 * @param deviceId Device ID
	 * @return Configuration descriptor for the selected device
	 */
	@GET
	@Path("/devices/{deviceId}/config")
	public Response getDeviceConfig(@PathParam("deviceId") int deviceId, @Context HttpHeaders headers) {
		logger.debug("Richiesta configurazione device {}", deviceId);
		
		final XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		final XmodService xmodService = WebLoggerRegistry.get(XmodService.class);		
		final Device xcfgDevice = xcfgService.getDevice(deviceId);
    	// An unlinked device ends the request with IllegalArgumentException, which is left to the
    	// JAX-RS runtime to map to a response.
    	if (xcfgDevice.getPortId() == null) {			
			throw new IllegalArgumentException("Device non letto");
		}
    	
    	if (!Checks.checkRestApiAuthentication(headers, restApiService)) return Response.status(HttpStatus.SC_UNAUTHORIZED).build();
    	
		DeviceConfigData deviceConfigData = new DeviceConfigData(deviceId, xcfgDevice.getSupplier(), xcfgDevice.getModel(), xcfgDevice.getVersion());
		deviceConfigData.setDescription(xcfgDevice.getDescription());
		deviceConfigData.setAlias(xcfgDevice.getAlias());
		// The category comes from the module definition keyed by the device's xmod key, not from
		// the device record itself.
		deviceConfigData.setCategory(xmodService.getDeviceCategory(XcfgService.getDeviceXmodKey(xcfgDevice)));

		return Response.status(HttpStatus.SC_OK).entity(deviceConfigData).build();
	}

	/**
	 * Gets a configuration descriptor on all local devices.
	 * 
	 * @return Configuration descriptor for all local devices
	 */
    @GET
	@Path("/devices")
	public Response getDeviceInventory(@Context HttpHeaders headers) {
		logger.debug("Richiesta inventory device");
		
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);			

		List<DeviceInventoryData> retList = Lists.newArrayList();
		List<Device> xcfgDevices = xcfgService.getDevices();
		for (Device xcfgDevice : xcfgDevices) {			
			// Authentication is re-checked for every linked device. The first failure returns 401
			// and discards the entries built so far, while unlinked devices are skipped without
			// any check.
			if (xcfgDevice.getPortId() == null) {
				// Devices that are not linked are left out of the inventory
				continue;
			} else {
				// Device is linked, check authentication
				if (!Checks.checkRestApiAuthentication(headers, restApiService)) return Response.status(HttpStatus.SC_UNAUTHORIZED).build();
			}
			DeviceInventoryData deviceData = new DeviceInventoryData(xcfgDevice.getDeviceId()); 
			RuntimeDelegateImpl runtimeDelegate = new RuntimeDelegateImpl();
			// path(Class, method) takes the method's own @Path template,
			// "/devices/{deviceId}/config". The class-level "/v1" is not part of that template,
			// which is why "v1" is appended to the base URI below. build(deviceId) fills the
			// template, so for a base ending in "/api/" and device 7, the link ends in
			// "/api/v1/devices/7/config".
			UriBuilder uribuilder = runtimeDelegate.createUriBuilder().path(DeviceConfigService.class, "getDeviceConfig");
			deviceData.addLink(
				runtimeDelegate
					.createLinkBuilder()
					.uriBuilder(uribuilder)
					.rel("config-device")
					.title("Device variables configuration")
					.baseUri(uri.getBaseUri().toString() + "v1")
				 	.build(xcfgDevice.getDeviceId()));
			
			// Builds the link to VariablesConfigService's variables endpoint the same way, filling
			// its template with the same device id.
			uribuilder = runtimeDelegate
					.createUriBuilder()
					.path(VariablesConfigService.class, "getAllVariablesConfig");
			deviceData.addLink(
				runtimeDelegate
					.createLinkBuilder()
					.uriBuilder(uribuilder)
					.rel("config-variables")
					.title("Device variables configuration")
					.baseUri(uri.getBaseUri().toString() + "v1")
				 	.build(xcfgDevice.getDeviceId()));

			retList.add(deviceData);
		}

		return Response.status(HttpStatus.SC_OK).entity(retList).build();
	}
    
}

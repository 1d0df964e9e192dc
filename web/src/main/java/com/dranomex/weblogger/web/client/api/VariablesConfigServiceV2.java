/*
 * Serves read-only JSON descriptions of variable configuration under /v2: one device variable, the
 * variables of one device or of every device, one custom (virtual) variable, or all of them. Each
 * single-item endpoint runs the same gates in order: optional REST authentication, then device and
 * variable existence and enablement through Checks, then per-user authorization. Only then does it
 * merge the xmod variable definition with the device's xvar item into a VariableConfigData. The
 * list endpoints iterate the registry's devices or virtual variables and call the single-item
 * methods, keeping only results with status 200, so every check and authorization rule is applied
 * per item. Services are fetched from WebLoggerRegistry on each call, and the only instance state
 * is the injected UriInfo and RestApiService.
 */
package com.dranomex.weblogger.web.client.api;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.schema.xvar.XvarElement;
import com.dranomex.weblogger.schema.xvvar.Xvvar;
import com.dranomex.weblogger.web.client.api.bean.VariableConfigData;
import com.dranomex.weblogger.web.client.api.util.AuthUtils;
import com.dranomex.weblogger.web.client.service.RestApiService;
import com.dranomex.weblogger.web.client.virtualvars.VirtualVariableUtils;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.jaxrs.impl.RuntimeDelegateImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@Path("/v2")
@Produces("application/json")
public class VariablesConfigServiceV2 {

	// sl4j logger
	private static final Logger logger = LoggerFactory.getLogger(VariablesConfigService.class);

	/**
	 * Injected by JAX-RS; its base URI prefixes the current-value links built by the single-item
	 * endpoints.
	 */
	@Context
	private UriInfo	uri;
	
	/**
	 * Spring-injected; handed to Checks and AuthUtils to validate the request headers and load the
	 * caller's authorizations.
	 */
	@Autowired
	RestApiService restApiService;

	/**
	 * Get of variable configuration
	 * 
	 * @param device - Device
	 * @param variableId - Variable identifier
	 * @return variable configuration
	 */
	@GET
	@Path("/devices/{device}/variables/{variableId}/config")
	public Response getVariableConfig(@PathParam("device") String device, @PathParam("variableId") int variableId, @Context HttpHeaders headers) {
		// Stays null when REST authentication is disabled, which makes every later authorization
		// test pass.
		AuthorizationSet authSet = null;

		Response response = null;

		// Check authentication
		if (Checks.isRestAuthEnabled()) {
			// A failed authentication returns 401 before any device lookup is attempted.
			if (!Checks.checkRestApiAuthentication(headers, restApiService)) {
				return Response.status(Status.UNAUTHORIZED).build();
			} else {
				authSet = AuthUtils.getUserAuthorizationSet(headers, restApiService);
			}
		}

		// Retrieve device
		Integer deviceId = Checks.retrieveDeviceId(device);		
		// Each Checks call returns null on success or the error response to send; assigning inside
		// the condition captures it, so the first failing check ends the request.
		if ((response = Checks.checkDeviceExistance(deviceId)) != null)
			return response;
		if ((response = Checks.checkDeviceEnabled(deviceId)) != null)
			return response;

		// Check data
		if ((response = Checks.checkVariableExistance(deviceId, variableId)) != null)
			return response;
		if ((response = Checks.checkVariableEnabled(deviceId, variableId)) != null)
			return response;

		// Check authorization
		if (authSet != null && !AuthUtils.getAvailableDevicesSet(authSet).contains(deviceId))
			return Response.status(Status.NO_CONTENT).build();
		// A device or variable outside the caller's authorization set answers 204 rather than an
		// error, and the list endpoints then simply leave it out.
		if (authSet != null && !AuthUtils.isVariableAvailable(authSet, deviceId, variableId))
			return Response.status(Status.NO_CONTENT).build();

		// Retrieve variable xmod and create data config string
		Variable xmodVar = WebLoggerRegistry.get(XmodService.class).getVariable(XcfgService.getDeviceXmodKey(WebLoggerRegistry.get(XcfgService.class).getDevice(deviceId)), variableId);
		XvarElement elem = WebLoggerRegistry.get(XvarService.class).getItem(deviceId, xmodVar.getVariableId()).getXvarElement();
		VariableConfigData data = new VariableConfigData(xmodVar.getVariableId(), elem.getDescription());
		data.setEngUnit(xmodVar.getEngUnit());

		// Limits prefer the xvar value and fall back to the xmod one, and stay unset when both are
		// null. For example, an xvar maximum of 80 with an xmod maximum of 100 reports 80.
		if (elem.getMaximum() != null) {
			data.setMaximum(elem.getMaximum());
		} else if (xmodVar.getMaximum() != null) {
			data.setMaximum(xmodVar.getMaximum());
		}

		if (elem.getMinimum() != null) {
			data.setMinimum(elem.getMinimum());
		} else if (xmodVar.getMinimum() != null) {
			data.setMinimum(xmodVar.getMinimum());
		}

		data.setDataType(xmodVar.getReturnDataType().value());

		logger.debug("link valore attuale");
		RuntimeDelegateImpl runtimeDelegate = new RuntimeDelegateImpl();
		// The link template is taken from the @Path of VariableDataService.getCurrentValue; build
		// fills its placeholders in order with deviceId, then variableId, under the base URI plus
		// "v2".
		UriBuilder uribuilder = runtimeDelegate.createUriBuilder().path(VariableDataService.class, "getCurrentValue");
		data.setCurrentDataLink(runtimeDelegate.createLinkBuilder().uriBuilder(uribuilder).rel("data").baseUri(uri.getBaseUri().toString() + "v2").build(deviceId, variableId));

		data.setWritable(xmodVar.isWrite());
		// A variable is alarmable exactly when its xmod definition has an alarm element.
		data.setAlarmable(xmodVar.getAlarm()!=null);

		XmodKey xmodKey = WebLoggerRegistry.get(XcfgService.class).getDeviceXmodKey(deviceId);
		if (xmodKey != null) {
			Set<String> categories = WebLoggerRegistry.get(XmodService.class).getVariableCategories(xmodKey, xmodVar.getVariableId());
			// Categories are joined with commas in set iteration order, e.g. {"temp","motor"} may
			// become "temp,motor"; an empty set leaves the category unset.
			if (!categories.isEmpty()) {
				data.setCategory(StringUtils.join(categories, ","));
			}
		}

		// The block name becomes the section, which the per-device list endpoint filters on after
		// mapping names to block ids.
		String blockName = WebLoggerRegistry.get(XmodService.class).getVariableBlockName(xmodKey, xmodVar.getVariableId());
		data.setSection(blockName);
		return Response.status(Status.OK).entity(data).build();
	}


	/**
	 * get of all variable for all device
	 * 
	 * @return info about all variables configuration
	 */
	@GET
	@Path("/devices/variables/config")
	public Response getAllVariablesConfig(@Context HttpHeaders headers)
	{
		AuthorizationSet authSet = null;

		Response response = null;

		// Check authentication
		if (Checks.isRestAuthEnabled()) {
			if (!Checks.checkRestApiAuthentication(headers, restApiService)) {
				return Response.status(Status.UNAUTHORIZED).build();
			} else {
				authSet = AuthUtils.getUserAuthorizationSet(headers, restApiService);
			}
		}

		// Device existence and enablement are not checked here; getVariableConfig repeats those
		// checks for each variable, and any non-200 result is dropped.
		List<VariableConfigData> returnData = Lists.newArrayList();
		for(Device dev: WebLoggerRegistry.get(XcfgService.class).getDevices())
		{
			List<Variable> xmodDeviceVars = WebLoggerRegistry.get(XmodService.class).getDeviceVariables(XcfgService.getDeviceXmodKey(WebLoggerRegistry.get(XcfgService.class).getDevice(dev.getDeviceId())));
			for (Variable xmodVar : xmodDeviceVars) {
				try {
					int variableId = xmodVar.getVariableId();

					// Check authorization
					if (!(authSet == null || (authSet != null && AuthUtils.isVariableAvailable(authSet, dev.getDeviceId(), variableId)))) {
						continue;
					}

					XvarService xvar = WebLoggerRegistry.get(XvarService.class);
					Item variable = xvar.getItem(dev.getDeviceId(), variableId);
					// Disabled xvar items are skipped before the full per-variable lookup is run.
					if(variable.getXvarElement().isEnabled())
					{
						try{
							// Calls the single-variable endpoint with the same headers, so
							// authentication and every check run again for each variable.
							response = getVariableConfig(String.valueOf(dev.getDeviceId()), variableId, headers);
							if (response.getStatus()== Status.OK.getStatusCode())
								returnData.add((VariableConfigData)this.getVariableConfig(String.valueOf(dev.getDeviceId()), variableId, headers).getEntity());
						}
						catch(IllegalArgumentException e)
						{
							logger.error(e.getMessage());
						}
					}
				} catch (Exception e) {
					// An exception for one variable is logged and the loop moves on, so a single
					// bad entry does not cut off the rest of the result.
					logger.error(e.getMessage());
				}
			}
		}

		// An empty result, whether caused by filters, authorization or errors, answers 204 instead
		// of an empty array.
		if(!returnData.isEmpty())
			response = Response.status(Status.OK).entity(returnData).build();
		else
			response = Response.status(Status.NO_CONTENT).build();

		return response;
	}


	/**
	 * get of all variable for a device
	 * 
	 * @param device - Device
	 * @return info about the device variables configuration
	 */
	@GET
	@Path("/devices/{device}/variables/config")
	public Response getAllVariablesConfig(@PathParam("device") String device, @QueryParam("id") List<Integer> variableIds, @QueryParam("section") List<String> blocksNames, @QueryParam("category") List<String> categoryIds, @Context HttpHeaders headers) {
		AuthorizationSet authSet = null;

		Response response = null;

		// Check authentication
		if (Checks.isRestAuthEnabled()) {
			if (!Checks.checkRestApiAuthentication(headers, restApiService)) {
				return Response.status(Status.UNAUTHORIZED).build();
			} else {
				authSet = AuthUtils.getUserAuthorizationSet(headers, restApiService);
			}
		}

		// Retrieve device
		Integer deviceId = Checks.retrieveDeviceId(device);		
		if ((response = Checks.checkDeviceExistance(deviceId)) != null)
			return response;
		if ((response = Checks.checkDeviceEnabled(deviceId)) != null)
			return response;

		// Check authorization
		if (authSet != null && !AuthUtils.getAvailableDevicesSet(authSet).contains(deviceId))
			return Response.status(Status.NO_CONTENT).build();

		List<VariableConfigData> returnData = Lists.newArrayList();

		// Normalizzare il blockname per l'xmod
		List<String> blocksIdFilter = new ArrayList<String>();
		if(blocksNames != null)
		{
			for (String blockName : blocksNames) {
				String bkId = WebLoggerRegistry.get(XmodService.class).getBlockIdByBlockName(XcfgService.getDeviceXmodKey(WebLoggerRegistry.get(XcfgService.class).getDevice(deviceId)), blockName);
				if (!StringUtils.isEmpty(bkId))
					blocksIdFilter.add(bkId);
			}
		}

		List<Variable> xmodDeviceVars = WebLoggerRegistry.get(XmodService.class).getDeviceVariables(XcfgService.getDeviceXmodKey(WebLoggerRegistry.get(XcfgService.class).getDevice(deviceId)));
		for (Variable xmodVar : xmodDeviceVars) {
			try {
				int variableId = xmodVar.getVariableId();
				String blockId = xmodVar.getBlockId();
				String category = xmodVar.getCategory();

				// Check authorization
				if (!(authSet == null || (authSet != null && AuthUtils.isVariableAvailable(authSet, deviceId, variableId)))) {
					continue;
				}

				// Each filter passes when its query list is empty; otherwise the variable must
				// match one entry, and the three filters are combined with AND. E.g.
				// ?id=5&id=7&category=temp keeps variables 5 and 7 only if their category is
				// "temp".
				boolean variableBool = variableIds.isEmpty() || Iterables.contains(variableIds, variableId);
				boolean blockBool = blocksNames.isEmpty() || Iterables.contains(blocksIdFilter, blockId);
				boolean categoryBool = categoryIds.isEmpty() || Iterables.contains(categoryIds, category);


				XvarService xvar = WebLoggerRegistry.get(XvarService.class);
				Item variable = xvar.getItem(deviceId, variableId);

				if (variableBool && blockBool && categoryBool
						&& variable.getXvarElement().isEnabled()) {
					try {
						// The device path segment is passed on unchanged, so getVariableConfig
						// resolves and checks it again.
						response = getVariableConfig(device, variableId, headers);
						if (response.getStatus() == Status.OK.getStatusCode())
							returnData.add((VariableConfigData)this.getVariableConfig(device, variableId, headers).getEntity());
					}
					catch(IllegalArgumentException e) {
						logger.error(e.getMessage());
					}
				}
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
		}

		if (!returnData.isEmpty()) {
			response = Response.status(Status.OK).entity(returnData).build();
		} else {
			response = Response.status(Status.NO_CONTENT).build();
		}

		return response;
	}


	/**
	 * Get of variable configuration
	 * 
	 * @param variableId - Virtual variable identifier
	 * @return variable configuration
	 */
	@GET
	@Path("/devices/custom/variables/{variableId}/config")
	public Response getVirtualVariableConfig(@PathParam("variableId") int variableId, @Context HttpHeaders headers) {
		logger.debug("Richiesta configurazione variabile virtuale {}", variableId);

		Response response = null;

		// Check authentication
		if (Checks.isRestAuthEnabled()) {
			if (!Checks.checkRestApiAuthentication(headers, restApiService)) {
				return Response.status(Status.UNAUTHORIZED).build();
			}
		}

		// Check data
		if ((response = Checks.checkCustomVariableExistance(variableId)) != null) {
			return response;
		}
		if ((response = Checks.checkCustomVariableEnabled(variableId)) != null) {
			return response;
		}

		// Retrieve virtual config
		Xvvar xvvar = WebLoggerRegistry.get(XvvarService.class).getVirtualVar(GlobalIdUtil.createGlobalId(-1, variableId));		
		VariableConfigData data = new VariableConfigData(variableId, VirtualVariableUtils.getLabel(xvvar.getGlobalId()));
		data.setEngUnit(xvvar.getEngUnit());
		// Limits are copied straight from the virtual definition, with no fallback chain.
		data.setMaximum(xvvar.getMaximum());
		data.setMinimum(xvvar.getMinimum());
		data.setDataType(xvvar.getReturnDataType().value());

		RuntimeDelegateImpl runtimeDelegate = new RuntimeDelegateImpl();
		UriBuilder uribuilder = runtimeDelegate.createUriBuilder().path(
				VariableDataService.class, 
				"getVirtualCurrentValue");
		// Only variableId fills the link template of VariableDataService.getVirtualCurrentValue.
		data.setCurrentDataLink(runtimeDelegate.createLinkBuilder().uriBuilder(uribuilder).rel("data").baseUri(uri.getBaseUri().toString() + "v2").build(variableId));

		// Virtual variables are always reported as read-only and carry no category or section.
		data.setWritable(false);
		data.setAlarmable(xvvar.getAlarm()!=null);
		data.setCategory(null);
		data.setSection(null);

		return Response.status(Status.OK).entity(data).build();
	}

	/**
	 * get of all virtual variables
	 * 
	 * @return info about all virtual variables configuration
	 */
	@GET
	@Path("/devices/custom/variables/config")
	public Response getVirtualVariablesConfig(@QueryParam("id") List<Integer> variableIds, @Context HttpHeaders headers) {
		logger.debug("Richiesta configurazione variabili virtuali");

		Response response = null;

		// Check authentication
		if (Checks.isRestAuthEnabled()) {
			if (!Checks.checkRestApiAuthentication(headers, restApiService)) {
				return Response.status(Status.UNAUTHORIZED).build();
			}
		}

		List<VariableConfigData> returnData = Lists.newArrayList();
		for (Xvvar xvvar : WebLoggerRegistry.get(XvvarService.class).getVirtualVars()) {
			int variableId = xvvar.getVariableId();

			// Filtro
			if (!variableIds.isEmpty() && !Iterables.contains(variableIds, variableId)) {
				continue;
			}

			try {
				// The entity of this single response is reused; an IllegalArgumentException omits
				// that variable without logging.
				response = getVirtualVariableConfig(variableId, headers);
				if (response.getStatus() == Status.OK.getStatusCode()) {
					returnData.add((VariableConfigData)response.getEntity());
				}
			} catch(IllegalArgumentException e) {
			}
		}

		if (!returnData.isEmpty()) {
			response = Response.status(Status.OK).entity(returnData).build();
		} else {
			response = Response.status(Status.NO_CONTENT).build();
		}

		return response;
	}
}

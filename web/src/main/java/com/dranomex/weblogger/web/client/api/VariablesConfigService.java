/*
 * Serves read-only JSON descriptions of variable configuration under /v1, both for variables of a
 * configured device and for virtual variables. Each single-variable endpoint builds a
 * VariableConfigData by merging a variable's protocol definition from the xmod service with
 * per-device settings from the xvar service, or from a virtual variable definition. Each list
 * endpoint walks the candidate variables and reuses the single-variable endpoint, dropping any
 * variable whose lookup throws IllegalArgumentException. Every endpoint checks REST authentication
 * first when it is enabled and returns 401 with no body on failure.
 */
package com.dranomex.weblogger.web.client.api;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.protocol.ethernetip.schema.xmod.EthernetipVariable;
import com.dranomex.weblogger.protocol.fanuc.schema.xmod.FanucVariable;
import com.dranomex.weblogger.protocol.modbus.schema.xmod.ModbusVariable;
import com.dranomex.weblogger.protocol.s7.schema.xmod.S7Variable;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xvar.XvarElement;
import com.dranomex.weblogger.schema.xvvar.Xvvar;
import com.dranomex.weblogger.web.client.api.bean.VariableConfigData;
import com.dranomex.weblogger.web.client.service.RestApiService;
import com.dranomex.weblogger.web.client.virtualvars.VirtualVariableUtils;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.jaxrs.impl.RuntimeDelegateImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Resource class whose methods all answer under the /v1 prefix and produce JSON.
 */
@Path("/v1")
@Produces(MediaType.APPLICATION_JSON)
public class VariablesConfigService {
	
	private static final Logger logger = LoggerFactory.getLogger(VariablesConfigService.class);

	/**
	 * Injected by the JAX-RS runtime and used only for its base URI when building the current-data
	 * links.
	 */
	@Context
	private UriInfo uri;
	
	@Autowired
	RestApiService restApiService;
	
	/**
	 * The four configuration services are fetched from the registry once, when the instance is
	 * created, and are shared by all requests it serves.
	 */
	private XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
	private XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
	private XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
	private XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
	
	
	/**
	 * Returns one device variable's configuration, or 401 when authentication is enabled and
	 * fails; a disabled variable raises IllegalArgumentException instead of producing a response.
	 */
	@GET
	@Path("/devices/{deviceId}/variables/{variableId}/config")
	public Response getVariableConfig(@PathParam("deviceId") int deviceId, @PathParam("variableId") int variableId, @Context HttpHeaders headers) {
		logger.debug("Richiesta configurazione variabile {} del device {}", variableId, deviceId);

		if(Checks.isRestAuthEnabled()){
			if(!Checks.checkRestApiAuthentication(headers, restApiService)){
				return Response.status(Status.UNAUTHORIZED).build();
			}
		}
		
		Checks.checkDeviceEnabled(deviceId);
		// The variable is resolved through the device's xmod key, and its own variable ID (not the
		// path value) is then used for the xvar and category lookups.
		Variable xmodVar = xmodService.getVariable(XcfgService.getDeviceXmodKey(xcfgService.getDevice(deviceId)), variableId);
		XvarElement elem = xvarService.getItem(deviceId, xmodVar.getVariableId()).getXvarElement();
		
		if(!elem.isEnabled()) {
			throw new IllegalArgumentException("Variabile non abilitata");
		}
		
		VariableConfigData data = new VariableConfigData(xmodVar.getVariableId(), elem.getDescription());
		data.setEngUnit(xmodVar.getEngUnit());
		
		//Applico i massimi e minimi ad eventualmente sovrascritti nel file xvar
		if(elem.getMaximum() != null) {
			data.setMaximum(elem.getMaximum());
		} else if (xmodVar.getMaximum() !=null) {
			data.setMaximum(xmodVar.getMaximum());
		}
		
		if(elem.getMinimum() != null) {
				data.setMinimum(elem.getMinimum());
		} else if (xmodVar.getMinimum() != null) {
			data.setMinimum(xmodVar.getMinimum());
		}
		
		data.setDataType(xmodVar.getReturnDataType().value());
		
		// The link targets VariableDataService.getCurrentValue under the request's base URI plus
		// "v1", and its path placeholders are filled in order by deviceId and variableId.
		RuntimeDelegateImpl runtimeDelegate = new org.apache.cxf.jaxrs.impl.RuntimeDelegateImpl();
		UriBuilder uribuilder = runtimeDelegate.createUriBuilder().path(VariableDataService.class, "getCurrentValue");
		data.setCurrentDataLink(runtimeDelegate.createLinkBuilder().uriBuilder(uribuilder).rel("data").baseUri(uri.getBaseUri().toString()+"v1").build(deviceId, variableId));
		
		
		// Only the Modbus, S7, EtherNet/IP and Fanuc variable types carry a write flag; any other
		// variable type is reported as not writable.
		if(xmodVar instanceof ModbusVariable) {
			data.setWritable(((ModbusVariable) xmodVar).isWrite());
		} else if (xmodVar instanceof S7Variable) {
			data.setWritable(((S7Variable) xmodVar).isWrite());
		} else if (xmodVar instanceof EthernetipVariable){
			data.setWritable(((EthernetipVariable) xmodVar).isWrite());
		} else if (xmodVar instanceof FanucVariable){
			data.setWritable(((FanucVariable) xmodVar).isWrite());
		} else {
			data.setWritable(false);
		}
		
		//Se ha configurazione allarme è allarmabile
		data.setAlarmable(xmodVar.getAlarm() != null);
		
		//Ottengo le categorie della variabile dalle chiavi del device
		XmodKey xmodKey = xcfgService.getDeviceXmodKey(deviceId);
		Set<String> categories = null;
		// With no xmod key the category stays unset; an empty category set also leaves it unset,
		// otherwise the categories are joined with commas, e.g. "a,b".
		if(xmodKey != null){
			categories = xmodService.getVariableCategories(xmodKey, xmodVar.getVariableId());
			if(!categories.isEmpty()) {
				data.setCategory(StringUtils.join(categories, ","));
			}
		}
			
		//Ottengo il blocco di appartenza
		String blockName = xmodService.getVariableBlockName(xmodKey, xmodVar.getVariableId());
		data.setSection(blockName);
		
		return Response.status(Status.OK).entity(data).build();
	}
	
	/**
	 * Lists configurations for a device's variables, filtered by variable IDs, block IDs and
	 * categories; an omitted filter list places no constraint, and the filters given are combined
	 * with AND.
	 */
	@GET
	@Path("/devices/{deviceId}/variables/config")
	public Response getAllVariablesConfig(@PathParam("deviceId") int deviceId, @QueryParam("id") List<Integer> variableIds, @QueryParam("blockId") List<String> blockIds, @QueryParam("category") List<String> categoryIds, @Context HttpHeaders headers){
		logger.debug("Richiesta configurazione variabili del device {}", deviceId);
		
		if(Checks.isRestAuthEnabled()){
			if(!Checks.checkRestApiAuthentication(headers, restApiService)){
				return Response.status(Status.UNAUTHORIZED).build();
			}
		}
		
		Checks.checkDeviceEnabled(deviceId);
		
		List<VariableConfigData> returnData = Lists.newArrayList();
		List<Variable> xmodDeviceVars = xmodService.getDeviceVariables(XcfgService.getDeviceXmodKey(xcfgService.getDevice(deviceId)));
		for(Variable xmodVar : xmodDeviceVars){ 
			
			int variableId = xmodVar.getVariableId();
			String blockId = xmodVar.getBlockId();
			String category = xmodVar.getCategory();
			
			// Iterables.contains is false for an empty list, so each flag is true only when its
			// filter was supplied and matches this variable.
			boolean variableBool = Iterables.contains(variableIds, variableId);
			boolean blockBool = Iterables.contains(blockIds, blockId);
			boolean categoryBool = Iterables.contains(categoryIds, category);
			
			//Controllo il filtraggio sulle variabili, sui blocchi e sulle categorie
			if(variableBool && blockBool && categoryBool) {
				try{
					// The nested call repeats the authentication check and builds the full record;
					// only IllegalArgumentException, raised for a disabled variable, is swallowed
					// here, while other failures propagate.
					returnData.add((VariableConfigData) getVariableConfig(deviceId, variableId, headers).getEntity());
				} catch (IllegalArgumentException e){
					//Variabile non abilitata: esclusa dal risultato
				}
			}
			//Controllo il filtraggio sulle variabili
			if(variableBool && blockIds.isEmpty() && categoryIds.isEmpty()) {
				try{
					returnData.add((VariableConfigData) getVariableConfig(deviceId, variableId, headers).getEntity());
				} catch (IllegalArgumentException e){
					//Variabile non abilitata: esclusa dal risultato
				}
			}
			//Controllo il filtraggio sui blocchi
			if(variableIds.isEmpty() && blockBool && categoryIds.isEmpty()) {
				try{
					returnData.add((VariableConfigData) getVariableConfig(deviceId, variableId, headers).getEntity());
				} catch (IllegalArgumentException e){
					//Variabile non abilitata: esclusa dal risultato
				}
			}
			//Controllo il filtraggio sulle categorie
			if(variableIds.isEmpty() && blockIds.isEmpty() && categoryBool) {
				try{
					returnData.add((VariableConfigData) getVariableConfig(deviceId, variableId, headers).getEntity());
				} catch (IllegalArgumentException e){
					//Variabile non abilitata: esclusa dal risultato
				}
			}
			//Controllo il filtraggio sulle variabili e sui blocchi
			if(variableBool && blockBool && categoryIds.isEmpty()) {
				try{
					returnData.add((VariableConfigData) getVariableConfig(deviceId, variableId, headers).getEntity());
				} catch (IllegalArgumentException e){
					//Variabile non abilitata: esclusa dal risultato
				}
			}
			//Controllo il filtraggio sulle variabili e sulle categorie
			if(variableBool && blockIds.isEmpty() && categoryBool) {
				try{
					returnData.add((VariableConfigData) getVariableConfig(deviceId, variableId, headers).getEntity());
				} catch (IllegalArgumentException e){
					//Variabile non abilitata: esclusa dal risultato
				}
			}
			//Controllo il filtraggio sui blocchi e sulle categorie
			if(variableIds.isEmpty() && blockBool && categoryBool) {
				try{
					returnData.add((VariableConfigData) getVariableConfig(deviceId, variableId, headers).getEntity());
				} catch (IllegalArgumentException e){
					//Variabile non abilitata: esclusa dal risultato
				}
			}
			//Nessun filtro: restituisco tutte le variabili
			if(variableIds.isEmpty() && blockIds.isEmpty() && categoryIds.isEmpty()) {
				try{
					returnData.add((VariableConfigData) getVariableConfig(deviceId, variableId, headers).getEntity());
				} catch (IllegalArgumentException e){
					//Variabile non abilitata: esclusa dal risultato
				}
			}
		}
		
		return Response.status(Status.OK).entity(returnData).build();
	}
	
	/**
	 * Returns one virtual variable's configuration by its variable ID; an unknown or disabled ID
	 * raises IllegalArgumentException.
	 */
	@GET
	@Path("/devices/custom/variables/{variableId}/config")
	public Response getVirtualVariableConfig(@PathParam("variableId") int variableId, @Context HttpHeaders headers){
		logger.debug("Richiesta configurazione variabile virtuale {}", variableId);
		
		if(Checks.isRestAuthEnabled()){
			if(!Checks.checkRestApiAuthentication(headers, restApiService)){
				return Response.status(Status.UNAUTHORIZED).build();
			}
		}
		
		Xvvar xvvar = null;
		
		// The loop does not stop at the first match, so if several virtual variables share the ID,
		// the last one in the list wins.
		for(Xvvar xv : xvvarService.getVirtualVars()) {
			if(xv.getVariableId()!=variableId) {
				continue;
			}
			xvvar = xv;
		}
		
		if(xvvar==null) {
			logger.warn("Variabile virtuale {} non trovata", variableId);
			throw new IllegalArgumentException("Variabile virtuale "+variableId+" non trovata");
		}
		if(!xvvar.isEnabled()) {
			logger.warn("Variabile virtuale {} non abilitata", variableId);
			throw new IllegalArgumentException("Variabile virtuale non abilitata");
		}
		
		// The description comes from VirtualVariableUtils using the global ID, not from a stored
		// description field.
		VariableConfigData data = new VariableConfigData(variableId, VirtualVariableUtils.getLabel(xvvar.getGlobalId()));
		data.setEngUnit(xvvar.getEngUnit());
	
		// Virtual limits are copied straight across with no override layer, so null stays null.
		data.setMaximum(xvvar.getMaximum());
		data.setMinimum(xvvar.getMinimum());
	
		
		data.setDataType(xvvar.getReturnDataType().value());
		
		RuntimeDelegateImpl runtimeDelegate = new org.apache.cxf.jaxrs.impl.RuntimeDelegateImpl();
		// The link targets VariableDataService.getVirtualCurrentValue and fills its single
		// placeholder with the variable ID.
		UriBuilder uribuilder = runtimeDelegate.createUriBuilder().path(VariableDataService.class, "getVirtualCurrentValue");
		data.setCurrentDataLink(runtimeDelegate.createLinkBuilder().uriBuilder(uribuilder).rel("data").baseUri(uri.getBaseUri().toString()+"v1").build(variableId));
		
		
		// Virtual variables are always reported as not writable, with no category and no section.
		data.setWritable(false);
		
		//Se ha configurazione allarme è allarmabile
		data.setAlarmable(xvvar.getAlarm() != null);
		
		
		data.setCategory(null);
			
		
		data.setSection(null);
		
		return Response.status(Status.OK).entity(data).build();
	}
	
	/**
	 * Lists virtual variable configurations; an empty or missing id list returns every enabled
	 * virtual variable, otherwise only the listed IDs.
	 */
	@GET
	@Path("/devices/custom/variables/config")
	public Response getVirtualVariablesConfig(@QueryParam("id") List<Integer> variableIds, @Context HttpHeaders headers) {
		logger.debug("Richiesta configurazione variabili virtuali");
		
		if(Checks.isRestAuthEnabled()){
			if(!Checks.checkRestApiAuthentication(headers, restApiService)){
				return Response.status(Status.UNAUTHORIZED).build();
			}
		}
		
		List<VariableConfigData> returnData = Lists.newArrayList();
		for(Xvvar xvvar : xvvarService.getVirtualVars()) {
			int variableId = xvvar.getVariableId();
			
			// A non-empty filter skips IDs it does not contain, so for id=[5,7] only virtual
			// variables 5 and 7 are attempted.
			if(!variableIds.isEmpty() && !Iterables.contains(variableIds, variableId)) {
				continue;
			}
			try{
				// Each ID comes from the current virtual variable list, so the nested call finds
				// it; a disabled variable throws and is left out of the result.
				returnData.add((VariableConfigData) getVirtualVariableConfig(variableId, headers).getEntity());
			} catch(IllegalArgumentException e) {
				//Variabile virtuale non abilitata: esclusa dal risultato
			}
		}
		return Response.status(Status.OK).entity(returnData).build();
	}
}

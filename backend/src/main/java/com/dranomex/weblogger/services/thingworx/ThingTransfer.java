/*
 * Exposes telemetry as properties of a ThingWorx virtual thing. The constructor defines one
 * property for each global id listed under this thing's name, typed from that id's return data
 * type, then initializes the thing. Each scan request parses the JSON held in the current message,
 * writes value, quality and timestamp into the properties that have matching telemetry, and pushes
 * subscribed properties to the server. setMessage replaces the message that the next scan reads.
 */
package com.dranomex.weblogger.services.thingworx;

import com.dranomex.weblogger.beans.FullTelemetry;
import com.dranomex.weblogger.beans.FullTelemetryList;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.xvar.XvarElement;
import com.dranomex.weblogger.serviceconfig.AdvancedServiceConfiguration;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.google.gson.Gson;
import com.thingworx.communications.client.ConnectedThingClient;
import com.thingworx.communications.client.things.VirtualThing;
import com.thingworx.types.BaseTypes;
import com.thingworx.types.collections.AspectCollection;
import com.thingworx.types.constants.DataChangeType;
import com.thingworx.types.constants.QualityStatus;
import com.thingworx.types.primitives.BooleanPrimitive;
import com.thingworx.types.primitives.NumberPrimitive;
import com.thingworx.types.primitives.StringPrimitive;
import com.thingworx.types.primitives.structs.VTQ;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThingTransfer extends VirtualThing{

	private static final long serialVersionUID = 8183063188557596856L;
	private static final Logger logger = LoggerFactory.getLogger(ThingTransfer.class);
	private List<String> listId;
	private ThingMessage message;
	private Gson gson = new Gson();
	
	public ThingTransfer(String name, String description, ConnectedThingClient client, ThingMessage message, HashMap<String, List<String>> listThings, AdvancedServiceConfiguration config) throws Exception{
		super(name, description, client);
		logger.error("inizializzo ThingTransfer");
		XvarService xmodService = WebLoggerRegistry.get(XvarService.class);
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		this.message = message;
		// The map must hold an entry for this name; a missing one leaves listId null and the loop
		// below throws.
		listId = listThings.get(name);


		for (String globalId : listId) {
			XvarElement s2ml = xvarService.getItem(globalId).getXvarElement();
			
			
			BaseTypes baseType = null;
			
			// Return types other than numeric, boolean and string leave baseType null.
			switch(xmodService.getReturnDataType(globalId)){
				case NUMERIC:
					baseType = BaseTypes.NUMBER;
					break;	
				
				case BOOLEAN:
					baseType = BaseTypes.BOOLEAN;
					break;	

				case STRING:
					baseType = BaseTypes.STRING;
					break;	

				default:
					break;
			}
			
			AspectCollection aspects = new AspectCollection();
			aspects.setStringAspect("dataChangeType", DataChangeType.VALUE.name());
			aspects.setStringAspect("pushType", DataChangeType.VALUE.name());
			aspects.setStringAspect("isPersistent", "TRUE");
			
			// isReadOnly is set only for ids in the authorization set's writables list, and is the
			// inverse of the id's writable flag.
			if(config.getAuthorizationSet() != null && config.getAuthorizationSet().getWritablesList().contains(globalId)){
				aspects.setBooleanAspect("isReadOnly", !xmodService.getIsWritable(globalId));
			}
			
			this.defineProperty(globalId, s2ml.getDescription(), baseType, aspects);
		}
		
		// Called after the loop, so every property is already defined when the thing is
		// initialized.
		initialize();
	}


	@Override
	public void processScanRequest() {
		scanDevices(message.getMessage());
	}
	
	//updates the thing properties from the telemetry message
	public void scanDevices(String jsonMessage){
	
		String newValueString = new String();
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		// Parsing sits outside the try, so malformed JSON reaches the caller instead of being
		// logged below.
		FullTelemetryList fromJson = gson.fromJson(jsonMessage, FullTelemetryList.class);
		List<FullTelemetry> telemetryDataList = fromJson.getTelemetryDataList();
		
		try{

			
			// Each id is split into device and variable ids, and only the first telemetry entry
			// matching both is used; the break skips later duplicates.
			for (String globalId : listId){
				int deviceId = GlobalIdUtil.getDeviceId(globalId);
				int variableId = GlobalIdUtil.getVariableId(globalId);
				for(FullTelemetry fullTelemetry : telemetryDataList){
					if(fullTelemetry.getDevId().equals(deviceId) && fullTelemetry.getVarId().equals(variableId)) {
						newValueString= String.valueOf(fullTelemetry.getValue());
						if(!StringUtils.isEmpty(newValueString)){
							VTQ v = new VTQ();
								
							v.setQuality( fullTelemetry.isQuality() ? QualityStatus.GOOD :QualityStatus.BAD);
								
							v.setTime(new DateTime(fullTelemetry.getMillisUTC()));
			                        
							switch(xvarService.getReturnDataType(globalId)){
								case NUMERIC:
									NumberPrimitive n =new NumberPrimitive();
									// A value that is not a number throws NumberFormatException,
									// which goes to the catch below and skips all remaining ids.
									n.setValue(new Double(newValueString));
									v.setValue(n);
									break;	
							
								case BOOLEAN:
									// Any text other than "true", ignoring case, becomes false.
									v.setValue(new BooleanPrimitive(Boolean.parseBoolean(newValueString)));
									break;	

								case STRING:
									v.setValue(new StringPrimitive(newValueString));
									break;	

								default:
									break;
							}
                        
							// For return types outside the three cases, the VTQ is written with
							// only quality and time set.
							this.setPropertyVTQ(globalId,v,true);
						}
						
						// Runs once for each matched id, even when the value string was empty and
						// no property was set.
						this.updateSubscribedProperties(10000);
						break;
					}
				}
				
			}


		} 
		catch(Exception e){
			logger.error("Exception occurred while updating properties.",e);
		}
	


	}
	
	public void setMessage(ThingMessage message) {
		this.message = message;
	}

}

/*
 * Exposes a set of telemetry items as properties of a ThingWorx virtual thing and fills them from
 * a JSON message. The constructor looks up this thing's item ids by its name and defines one
 * property per id, typed from the item's return data type, before calling initialize. On each scan
 * request the current message (replaceable through setMessage) is parsed, and each id's device and
 * variable numbers are matched against the telemetry entries to write value, quality and time into
 * that property.
 */
package com.dranomex.weblogger.services.vodafone;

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

public class VodafoneTransfer extends VirtualThing {
	
    // serial version UID
    private static final long serialVersionUID = 8183063188557596856L;
    
    private static final Logger logger = LoggerFactory.getLogger(VodafoneTransfer.class);

    /**
     * Item ids for this thing, taken from listThings under the thing's name; they serve both as
     * property names and as the keys matched during scans. A name missing from the map leaves this
     * null, and the constructor loop then throws a NullPointerException.
     */
    private List<String> listId;
    /**
     * Source of the JSON text parsed on every scan.
     */
    private VodafoneMessage message;
    private Gson gson = new Gson();
    
    /**
     * Thing transfer Constructor
     * @param name
     * @throws Exception
     */
    public VodafoneTransfer(String name, String description, ConnectedThingClient client, VodafoneMessage message, 
							HashMap<String, List<String>> listThings, AdvancedServiceConfiguration config) throws Exception {
		
		super(name, description, client);
	 
		logger.error("inizializzo ThingTransfer");
		
		XvarService xmodService = WebLoggerRegistry.get(XvarService.class);
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		
		this.message = message;
		listId = listThings.get(name);
		
		for (final String itemId : listId) {
		    XvarElement xvarElem = xvarService.getItem(itemId).getXvarElement();
	
		    BaseTypes baseType = null;
		    // Only numeric, boolean and string types get a base type; any other type leaves
		    // baseType null.
		    switch (xmodService.getReturnDataType(itemId)) {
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
			    // Do nothing
			    break;
	       	}
		    
		    AspectCollection aspects = new AspectCollection();
		    aspects.setStringAspect("dataChangeType", DataChangeType.VALUE.name());
			aspects.setStringAspect("pushType", DataChangeType.VALUE.name());
			aspects.setStringAspect("isPersistent", "TRUE");
			
			// Check if property (variable) must be editable
			if (config.getAuthorizationSet() != null && config.getAuthorizationSet().getWritablesList().contains(itemId)) {   
			    // Only ids listed in the authorization set's writables get this aspect, and it is
			    // the inverse of the item's writable flag, so a listed but non-writable item is
			    // still marked read-only.
			    aspects.setBooleanAspect("isReadOnly", !(xmodService.getIsWritable(itemId)));
			}
		    
		    // Define the property
		    defineProperty(itemId, xvarElem.getDescription(), baseType, aspects);
		    
		}
		
		// Runs only after every property has been defined.
		initialize();	
	}
	
	@Override
    public void processScanRequest() {
		scanDevices(message.getMessage());
    }

    public void scanDevices(final String jsonMessage) {
	    XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
	    // Parsing sits outside the try block, so a malformed message's exception reaches the
	    // caller instead of being logged.
	    FullTelemetryList fromJson = gson.fromJson(jsonMessage, FullTelemetryList.class);
	    List<FullTelemetry> telemetryDataList = fromJson.getTelemetryDataList();
	    try {
	    	for (String globalId : listId) {
	    		int deviceId = GlobalIdUtil.getDeviceId(globalId);
	    		int variableId = GlobalIdUtil.getVariableId(globalId);
	    		for (FullTelemetry fullTelemetry : telemetryDataList ) {
	    			// The first entry whose device and variable ids both match is used; the break
	    			// below skips any later duplicates.
	    			if (fullTelemetry.getDevId().equals(deviceId) 
	    					&& fullTelemetry.getVarId().equals(variableId)) {
	    				
	    				 // Get the value (as string)
			            String newValueString = String.valueOf(fullTelemetry.getValue());
			
			            // Check if is not empty and update the property
			            if (StringUtils.isEmpty(newValueString) == false) {
			            	
			                VTQ v = new VTQ();
			                v.setQuality(fullTelemetry.isQuality() ? QualityStatus.GOOD : QualityStatus.BAD);
			                v.setTime(new DateTime(fullTelemetry.getMillisUTC()));
			                        
			                switch (xvarService.getReturnDataType(globalId)) {
				                case NUMERIC:
				                    NumberPrimitive n = new NumberPrimitive();
				                    // A null telemetry value arrives as the text "null", which is
				                    // not empty, so it throws a NumberFormatException here; "12.5"
				                    // becomes 12.5.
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
				                    // Do nothing
				                    break;
			                }
			                this.setPropertyVTQ(globalId, v, true);
			                
			            }
			            // Runs once per matched entry, even when the value was empty and nothing
			            // was set.
			            this.updateSubscribedProperties(10000);
			            break;
	    			}
	    		}
	    	}
	    } catch (Exception e) {
	        // An exception aborts the whole scan, so ids after the failing one keep their old
	        // values.
	        logger.error("Exception occurred while updating properties.", e);
	    }
    }


    public void setMessage(VodafoneMessage message) {
    	this.message = message;
    }

}

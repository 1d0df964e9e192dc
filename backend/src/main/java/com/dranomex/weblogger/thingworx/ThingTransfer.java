/*
 * Exposes a fixed set of variables as properties of a Thingworx virtual thing and fills them from
 * telemetry JSON. The constructor looks up the global IDs listed for this thing's name, defines
 * one typed property per ID and initializes the thing. Each scan request then parses the held
 * message's JSON and writes matching telemetry values into those properties. setMessage swaps the
 * message, so fresh telemetry must be supplied between scans.
 */
package com.dranomex.weblogger.thingworx;

import com.dranomex.weblogger.services.thingworx.ThingMessage;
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

public class ThingTransfer extends VirtualThing  {

	private static final long serialVersionUID = 8183063188557596856L;

	private transient static final Logger logger = LoggerFactory.getLogger(ThingTransfer.class);

	/**
	 * Global IDs of the variables shown as properties, taken from the map entry for this thing's
	 * name. Both the constructor and every scan iterate it, and a name absent from the map leaves
	 * it null.
	 */
	private List<String> listId;
	
	/**
	 * Telemetry message read on each scan and replaced through setMessage.
	 */
	private ThingMessage message;

	private Gson gson = new Gson();

	public ThingTransfer(String name, String description, ConnectedThingClient client,ThingMessage message, HashMap<String, List<String>> listThings,AdvancedServiceConfiguration config) throws Exception {
		super(name,description,client);
		
		logger.error("inizializzo ThingTransfer");

		XvarService xmodService = WebLoggerRegistry.get(XvarService.class);
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		
		this.message = message;

		listId = listThings.get(name);
		
		for(String globalId : listId){

			XvarElement xvarElem = xvarService.getItem(globalId).getXvarElement();
			
			BaseTypes baseType = null;
			
			// map the variable's return data type to a Thingworx base type
			switch(xmodService.getReturnDataType(globalId)){

			// Numeric, boolean and string return types map to the matching Thingworx base type.
			// Any other type leaves the base type null.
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
			
			// Create an aspect collection
			AspectCollection aspects = new AspectCollection();

			// Add aspects
			aspects.setStringAspect("dataChangeType", DataChangeType.VALUE.name());
			aspects.setStringAspect("pushType", DataChangeType.VALUE.name());
			// Every property is marked for value-change pushes and persistence.
			aspects.setStringAspect("isPersistent","TRUE");
			
			// isReadOnly is set only when an authorization set exists and lists the ID as
			// writable. It is true when the module service reports the variable as not writable.
			if(config.getAuthorizationSet() != null && config.getAuthorizationSet().getWritablesList().contains(globalId))
				aspects.setBooleanAspect("isReadOnly", !xmodService.getIsWritable(globalId));


			// The property is named by the global ID, so scanDevices writes to it by the same key.
			this.defineProperty(globalId,xvarElem.getDescription(),baseType,aspects);
		}

		// Called once every property is defined, so the thing is set up with the full property
		// list.
		initialize();
		
	}
	
	  /**
	   * Runs on each scan request by reading the JSON of the message currently held.
	   */
	  @Override
	  public void processScanRequest() {
		  scanDevices(message.getMessage());
	  }

	  /**
	   * Leggo il json e, per ogni globalId, cerco la telemetria con lo stesso
	   * deviceId e variableId e ne scrivo il valore nella property corrispondente
	   */
	  public void scanDevices(String jsonMessage)  {

		  XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		  // The JSON is parsed into a telemetry list once per scan, and each global ID is then
		  // matched against it.
		  FullTelemetryList fromJson = gson.fromJson(jsonMessage, FullTelemetryList.class);
		  List<FullTelemetry> telemetryDataList = fromJson.getTelemetryDataList();
		  try {
			  for (String globalId : listId) {
				// The device and variable IDs derived from the global ID are compared with each
				// telemetry entry. Only the first entry matching both is used, and the break skips
				// later ones.
				int deviceId = GlobalIdUtil.getDeviceId(globalId);
				int variableId = GlobalIdUtil.getVariableId(globalId);
				for (FullTelemetry fullTelemetry : telemetryDataList) {
					//confronto deviceId e variableId di ogni fullTelemetry con gli id ricavati dal globalId
					if(fullTelemetry.getDevId().equals((deviceId)) && fullTelemetry.getVarId().equals((variableId))){
						//se id del FullTelemetry corrispondono scrivo il valore nella property corrispondente
						String newValueString = String.valueOf(fullTelemetry.getValue());
						// An empty value string skips the write, but subscribed properties are
						// still pushed and the search for this ID stops.
						if(!StringUtils.isEmpty(newValueString)){
							//definisco un vtq
							VTQ v = new VTQ();
							// creo la VTQ e tip struct in base al datatype
							v.setQuality(fullTelemetry.isQuality() ? QualityStatus.GOOD : QualityStatus.BAD);
							// Quality follows the entry's flag, GOOD or BAD, and the timestamp is
							// the entry's UTC milliseconds.
							v.setTime(new DateTime(fullTelemetry.getMillisUTC()));
							// The value is converted by return data type. Numeric text is parsed
							// as a double. Boolean text is true for any casing of true and false
							// otherwise. Any other type leaves the VTQ without a value.
							switch (xvarService.getReturnDataType(globalId)) {
							case NUMERIC:
								NumberPrimitive n = new NumberPrimitive();
								n.setValue(new Double(newValueString));
								v.setValue(n);
								break;
							case BOOLEAN:
								v.setValue(new BooleanPrimitive(Boolean.parseBoolean(newValueString)));
								break;
							case STRING:
								v.setValue(new StringPrimitive(newValueString));
								break;
							default:
								break;
							}
							//faccio setPropertyVTQ con quel vtq
							this.setPropertyVTQ(globalId,v,true);
						}
						// Pushes subscribed property changes after each matched ID, waiting up to
						// 10,000 ms.
						updateSubscribedProperties(10_000);
						break;
					}
				}	
			  }
		  } catch (Exception e) {
			  // A failure on any ID, such as non-numeric text for a numeric property, stops the
			  // rest of this scan and is logged.
			  logger.error("Exception occurred while updating properties.", e);
		  }
		  
 	}

	public void setMessage(ThingMessage message) {
		this.message = message;
	}

}

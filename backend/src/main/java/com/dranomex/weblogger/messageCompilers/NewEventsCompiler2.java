/*
 * Builds the current state of one event, the first id in the request, rather than reading stored
 * history. The event definition comes from the xvar service, the current values of its snapshot
 * variables from DataBuffer, and its on/off state from EventStatus. The reply holds a single
 * EventData stamped with the current time, or is null when the event may not be read.
 */
package com.dranomex.weblogger.messageCompilers;

import com.dranomex.weblogger.beans.EventData;
import com.dranomex.weblogger.beans.SnapshotData;
import com.dranomex.weblogger.beans.VariableBean;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.messagebeans.EventsDataMessage;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.schema.xvar.Event;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.status.EventStatus;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class NewEventsCompiler2 implements IMessageCompiler {

    private ServiceConfiguration config; 
    private AuthorizationsService authService;
    
    public NewEventsCompiler2(ServiceConfiguration config) {
    	this.config = config;
		authService = WebLoggerRegistry.get(AuthorizationsService.class);
    }

    @Override
    public ISendableMessage getCompiledMessage(ReceivableMessage message) {
        EventsDataMessage eventsDataMessage = new EventsDataMessage();
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		DataBuffer buffer = WebLoggerRegistry.get(DataBuffer.class);        
		EventStatus eventStatus = WebLoggerRegistry.get(EventStatus.class);
        
		List<VariableBean> eventsDataList = new ArrayList<VariableBean>();

		// A null id list throws NullPointerException and an empty one throws
		// IndexOutOfBoundsException; any ids after the first are ignored.
		int eventId = message.getVarId().get(0);
        
        if(authService.isReadableEvent(config.getAuthorizationSet(), eventId)){
        Event eventDetails = xvarService.getEvent(eventId);
        
        List<SnapshotData> snapshotDatas = new ArrayList<SnapshotData>();

        // Snapshot ids are split on commas with no trimming, so "A,B" gives A and B while "A, B"
        // keeps the leading space in " B"; a null field gives no snapshots.
        List<String> ids = eventDetails.getSnapshotGlobalIds() == null ? new ArrayList<String>() : Arrays.asList(eventDetails.getSnapshotGlobalIds().split(","));

        for (String globalId : ids) {
    		// A variable with no data in the buffer gets a null value instead of being left out.
    		snapshotDatas.add(new SnapshotData(globalId, 
        			buffer.dataExists(globalId) ? buffer.getData(globalId).getValue() :null));
		}

        // Events of type onchange, in any letter case, always report "true"; other types report
        // "true" or "false" from EventStatus.
        String status = eventDetails.getType().equalsIgnoreCase("onchange") ? 
        		"true" :
    			String.valueOf(eventStatus.isEventOn(eventDetails.getEventId()));
        	// The second argument is null and the event time is the moment this reply is compiled.
        	EventData newEvent = new EventData(eventDetails.getEventId(), null , eventDetails.getName(), eventDetails.getType(), eventDetails.getCondition(), eventDetails.getSnapshotGlobalIds(), eventDetails.getComparisonOperator(), eventDetails.getNumericCompareValue(), new Date(), snapshotDatas, status);
        	eventsDataList.add(newEvent);
        }
        
		// The list is empty only when the permission check failed, and then null is returned.
		if(eventsDataList == null || eventsDataList.isEmpty()){
			return null;
		}
		
        eventsDataMessage.setNewEventsList(eventsDataList);
        return eventsDataMessage;
    }

}

/*
 * Returns stored event records for the requested event ids, read through EventDbHelper from a
 * start time onward and limited to events the configuration may read. With no ids, the request is
 * filled with every event known to the xvar service. A request with exactly one id counts as a
 * thread call and gets null when nothing is found; other calls always get a message, possibly with
 * an empty list.
 */
package com.dranomex.weblogger.messageCompilers;

import com.dranomex.weblogger.beans.EventData;
import com.dranomex.weblogger.beans.VariableBean;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.event.EventDbHelper;
import com.dranomex.weblogger.messagebeans.EventsDataMessage;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.schema.xvar.Event;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewEventsCompiler implements IMessageCompiler {

    private ServiceConfiguration config; 
    private AuthorizationsService authService;
    
    public NewEventsCompiler(ServiceConfiguration config) {
    	this.config = config;
		authService = WebLoggerRegistry.get(AuthorizationsService.class);
    }

    @Override
    public ISendableMessage getCompiledMessage(ReceivableMessage message) { // TODO variare per i filtri dell'utente
    	
    	// Decided before the ids are filled in, so an empty request later filled with a single
    	// event still counts as a client call.
    	boolean threadCalled = message.getVarId() != null && message.getVarId().size() == 1; //'true' se la chiamata proviene dal thread
    	
        EventsDataMessage eventsDataMessage = new EventsDataMessage();
        List<VariableBean> eventsDataList = new ArrayList<VariableBean>();
        // Without a start time the epoch is used, so the search is not limited by date.
        Date startDate = (message.getStartTime() != null) ? new Date(message.getStartTime()) : new Date(0);
       
          if(message.getVarId() == null || message.getVarId().isEmpty()){
        	  /**
        	   * Il metodo client getNewEvents() deve restituire un array pieno
        	   * qualora non venga specificato nessun argomento.
        	   */
			XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
			List<Event> list = xvarService.getAllEvents(true);
			List<Integer> eventIdList = new ArrayList<Integer>();
			for (Event ev : list) {
				eventIdList.add(ev.getEventId());
			}
			// The request object is changed in place, and later steps use this full list.
			message.setVarId(eventIdList);
        }
        
        for (Integer id : message.getVarId()) {
        	// Ids the authorization set cannot read are skipped without any error.
        	if(authService.isReadableEvent(config.getAuthorizationSet(), id)){
	            try {
	            	List<EventData> logsList = EventDbHelper.getEventsInfoGreaterThanStartTime(id, startDate);
	            	if(logsList != null){
		            	for (EventData log : logsList) {
	                		// A record is kept only if its event id is among the requested ids;
	                		// after the fill-in above, the list is never empty here.
	                		if(message.getVarId() == null || message.getVarId().isEmpty() || message.getVarId().contains(log.getEventId())){ 
	                			//Se la lista non è vuota, controllo se la variabile del log è tra quelle di interesse
	                				eventsDataList.add(log);
	                		}
		            	}
	            	}
				} catch (Exception e) {
					// A failure for one id is printed and the loop moves on, so other ids still
					// contribute records.
					e.printStackTrace();
				}
        	}
        }
        eventsDataMessage.setNewEventsList(eventsDataList);
        // For example, one id with no records gives null, while two ids with no records give a
        // message with an empty list.
        if(threadCalled ){ //se la chiamata arriva dal thread
	        if(!eventsDataList.isEmpty())
	        	return eventsDataMessage;
	        else
	        	return null;
        }else //client chiama
        	return eventsDataMessage;
    }

}

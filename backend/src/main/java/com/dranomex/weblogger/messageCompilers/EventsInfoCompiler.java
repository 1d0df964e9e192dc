/*
 * Answers an events info request by listing the definitions of the events from the variable
 * configuration service that the request selects and the caller may read. Each match is copied
 * into an EventInfo bean with its name, type, condition, comparison operator, compare value and
 * snapshot global ids.
 */
package com.dranomex.weblogger.messageCompilers;

import com.dranomex.weblogger.beans.EventInfo;
import com.dranomex.weblogger.beans.VariableBean;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.messagebeans.EventInfoMessage;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.schema.xvar.Event;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.util.ArrayList;
import java.util.List;

/**
 * Compiler for the reception of a events info request from the UI.
 */
public class EventsInfoCompiler implements IMessageCompiler{

	private ServiceConfiguration config;
	private AuthorizationsService authService;
	
	public EventsInfoCompiler(final ServiceConfiguration config){
		super();
		this.config = config;
		// The authorization service comes from the registry at construction, so it must be
		// registered beforehand.
		this.authService = WebLoggerRegistry.get(AuthorizationsService.class);
	}
	/**
	 * Build the sendable message that contain the request given. 
	 * @return the message a message that contains events info list with all the information about it or 
	 * 			empty list.
	 */
	@Override
	public ISendableMessage getCompiledMessage(final ReceivableMessage message) {
		final EventInfoMessage eventInfoMessage = new EventInfoMessage();
		final List<VariableBean> retList = new ArrayList<VariableBean>();
		final XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		final List<Event> events = xvarService.getAllEvents(true);
		// When the service returns null, the reply carries an empty list.
		if(events != null){
			for(final Event ev : events){
				// The request's varId list is read as event ids: null or empty selects every
				// event, and in every case the event must also be readable under this connection's
				// authorization set.
				if((message.getVarId() == null || message.getVarId().isEmpty() || message.getVarId().contains(ev.getEventId())) 
				    && authService.isReadableEvent(config.getAuthorizationSet(), ev.getEventId())){
					final EventInfo info = new EventInfo();
					info.setEventId(ev.getEventId());
					info.setEventName(ev.getName());
					info.setType(ev.getType());
					info.setCondition(ev.getCondition());
					info.setComparisonOperator(ev.getComparisonOperator());
					info.setNumericCompareValue(ev.getNumericCompareValue());
					info.setSnapshotGlobalIds(ev.getSnapshotGlobalIds());
					retList.add(info);
				}
			}
		}
		eventInfoMessage.setEventsInfoList(retList);
		return eventInfoMessage;
	}

  
	
}

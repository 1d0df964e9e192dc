/*
 * Answers an event history request for exactly one event id by reading logged occurrences within a
 * time window from the event database. Each readable entry, with its optional variable snapshot,
 * is copied into an EventHistory bean. Read permission is checked per log entry against the
 * authorization set of the configuration given at construction, using the AuthorizationsService
 * taken from the registry.
 */
package com.dranomex.weblogger.messageCompilers;

import com.dranomex.weblogger.beans.EventHistory;
import com.dranomex.weblogger.beans.VariableBean;
import com.dranomex.weblogger.beans.VariableData;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.event.EventDbHelper;
import com.dranomex.weblogger.messagebeans.EventHistoryMessage;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.model.entity.EventLogData;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Compiler for the reception of an events history request from the UI.
 */
public class EventHistoryCompiler implements IMessageCompiler{

  private ServiceConfiguration config;
  private AuthorizationsService authService;
  
  public EventHistoryCompiler(final ServiceConfiguration config) {
    super();
    this.config = config;
    // The authorization service is looked up once here, so it must already be registered when the
    // compiler is built.
    this.authService = WebLoggerRegistry.get(AuthorizationsService.class);
  }

  /**
	 * Build the sendable message that contain the request given. 
	 * @return the message a message that contains events history with all the information about it or 
	 * 			empty list.
	 */
  @Override
  public ISendableMessage getCompiledMessage(final ReceivableMessage message) {
    final EventHistoryMessage eventHistoryMessage = new EventHistoryMessage();
    final List<VariableBean> eventHistoryList = new ArrayList<>();
    // Zero ids or more than one id are rejected by throwing JsonSyntaxException instead of
    // returning a reply.
    if(message.getVarId() == null || message.getVarId().isEmpty() || message.getVarId().size() != 1){
      throw new JsonSyntaxException("Give only one eventId");
    }
    // Missing bounds widen the window: no start means the epoch and no end means now, so a request
    // with only startTime 1000 covers 1000 ms after the epoch up to the current time.
    final Date startTime = (message.getStartTime() != null)? new Date(message.getStartTime()): new Date(0);
    final Date endTime = (message.getEndTime() != null)? new Date(message.getEndTime()): new Date();
    List<EventLogData> listFromDb = null;
    try {
      listFromDb = EventDbHelper.getEventsInfo(message.getVarId().get(0), startTime, (endTime != null)? endTime: null);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if(listFromDb != null){
      for(EventLogData log: listFromDb){
        if(authService.isReadableEvent(config.getAuthorizationSet(), log.getEventId())){
          final EventHistory history = new EventHistory();
          history.setEventId(log.getEventId());
          history.setEventName(log.getEventName());
          history.setState(log.isState());
          history.setTimestamp(log.getTimestamp());
          if(log.getVariablesSnapshot() != null){
            final List<VariableData> list = new ArrayList<VariableData>();
            // The loop variable is the entity class of the same simple name; each entry is copied
            // field by field into the message bean.
            for(com.dranomex.weblogger.model.entity.VariableData data: log.getVariablesSnapshot()){
              final VariableData dt = new VariableData();
              dt.setDevId(data.getDevId());
              dt.setVarId(data.getVarId());
              dt.setValue(data.getValue());
              dt.setQuality(data.isQuality());
              list.add(dt);
            }
            history.setVariablesSnapshot(list);
          }
          eventHistoryList.add(history);
        }
      }
    }
    eventHistoryMessage.setEventHistoryList(eventHistoryList);
    return eventHistoryMessage;
  }

}

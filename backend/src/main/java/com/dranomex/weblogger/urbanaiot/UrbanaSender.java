/*
 * Listens to AlarmStatus and, for an active alarm covered by the service's authorization set,
 * builds a ticket describing it and sends it through ZendeskApiCalls. The constructor registers
 * the observer and marks the service configuration as active. update matches the notified alarm id
 * against the authorized variables and the custom alarm ids. sendAlarm fills in the subject,
 * comment and metadata extras from the alarm condition and the current buffered values. The
 * helpers turn global ids into device$variable descriptions and find the device that owns an
 * alarm.
 */
package com.dranomex.weblogger.urbanaiot;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.schema.xvar.CustomAlarm;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.serviceconfig.ZendeskServiceConfiguration;
import com.dranomex.weblogger.status.AlarmStatus;
import com.dranomex.weblogger.util.GenericVariable;
import com.dranomex.weblogger.util.VariablesBunch;
import com.dranomex.weblogger.xml.expression.JEXLExpressionManager;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.zendesk.ZendeskApiCalls;
import com.dranomex.weblogger.zendesk.bean.Comment;
import com.dranomex.weblogger.zendesk.bean.Extra;
import com.dranomex.weblogger.zendesk.bean.Metadata;
import com.dranomex.weblogger.zendesk.bean.Ticket;
import com.dranomex.weblogger.zendesk.bean.ZendeskMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Observes alarm status changes and sends the authorized alarms to a Zendesk server.
 */
public class UrbanaSender implements Observer{
  boolean interrupted = false;
  ZendeskServiceConfiguration ser;

  public UrbanaSender(ZendeskServiceConfiguration ser)
  {
  this.ser = ser;
    // Registered inside the constructor, so updates can arrive as soon as the constructor has run.
    WebLoggerRegistry.get(AlarmStatus.class).addObserver(this);
    this.ser.setstatus(true);
  }

  public UUID getServiceId()
  {
    return ser.getServiceUUID();
  }

  @Override
  public void update(Observable observable, Object arg) {
  boolean connException = false;
  // The notification argument must be an Integer alarm id; any other type fails this cast.
  int alarmId = (int) arg;

  // Only alarms that are currently active are reported; a notification for a cleared alarm sends
  // nothing.
  if (WebLoggerRegistry.get(AlarmStatus.class).isAlarmed(alarmId))
  {
    List<String> alarmableslist = ser.getAuthorizationSet().getAlarmablesList();

    for(String globalid : alarmableslist)
    {
      GenericVariable var = VariablesBunch.getGenericVariable(globalid);

      // A variable is reported only when it is itself alarmed and its alarm has the notified id;
      // each matching variable produces its own ticket.
      if (WebLoggerRegistry.get(AlarmStatus.class).isAlarmed(globalid) && var.getAlarm().getAlarmId() == alarmId)
      {

        sendAlarm(var.getAlarm(), alarmId);

      }
    }

    List<String> alarmlist = ser.getAuthorizationSet().getCustomAlarmsList();

    for(String id : alarmlist)
    {
      // Custom alarm ids are stored as strings and parsed on each notification; a non-numeric
      // entry throws NumberFormatException.
      if(alarmId == Integer.parseInt(id))
      {
        sendAlarm(WebLoggerRegistry.get(XvarService.class).getAlarm(alarmId), alarmId);
      }
    }


  }

  }

  public void sendAlarm(Alarm alarm, int alarmid)
  {
    // The condition is evaluated again at send time, so the reported value is the one current
    // while the ticket is built.
    String alarmValue = JEXLExpressionManager.evaluate(alarm.getCondition()).toString();

    ZendeskMessage message = new ZendeskMessage();
    Ticket ticket = new Ticket();

    // Custom alarms use their name in the subject and other alarms use their value text, e.g.
    // "Alarm " followed by that text.
    ticket.setSubject("Alarm " + (alarm instanceof CustomAlarm ? alarm.getName() : alarm.getValue()));

    Comment comment = new Comment();
    comment.setBody("Alarm message:" + alarm.getValue() + " Value:" + alarmValue);

    Metadata metadata = new Metadata();
    // The id is the description of the device that owns the alarm, or "Custom" when no item
    // carries it; the status is always "1".
    metadata.setId(getOwnerDeviceDescription(alarmid));
    metadata.setStatus("1");

    // Adds one extra per global id referenced by the condition, keyed by its description and
    // valued with the current buffered data.
    for (String glbId : JEXLExpressionManager.getReferencedGlobalIds(alarm.getCondition()))
    {
      if (metadata.getExtra() == null)
      {
        metadata.setExtra(new ArrayList<Extra>());
      }

      Extra extra = new Extra();

      extra.setKey(getVariableDescription(glbId));
      extra.setValue(WebLoggerRegistry.get(DataBuffer.class).getData(glbId).getValue().toString());

      metadata.getExtra().add(extra);
    }

    // The condition, with ids replaced by descriptions, is always appended as the last extra.
    Extra extra = new Extra();
    extra.setKey("Condition");
    extra.setValue(getConditionString(alarm));

    if (metadata.getExtra() == null)
    {
      metadata.setExtra(new ArrayList<Extra>());
    }
    metadata.getExtra().add(extra);

    ticket.setComment(comment);
    ticket.setMetadata(metadata);

    message.setTicket(ticket);

    // The ticket is always built, but it is sent only when url, username and password are all
    // non-empty; otherwise it is dropped without a log entry.
    if (!StringUtils.isEmpty(ser.geturl()) && !StringUtils.isEmpty(ser.getusername()) && !StringUtils.isEmpty(ser.getpassword()))
    {
      ZendeskApiCalls.call(message, ser.geturl(), ser.getusername(), ser.getpassword());
    }

  }

  private String getVariableDescription(String globalId){
    if (!StringUtils.isEmpty(globalId))
    {
      // The description is the device description, "$", then the variable description, e.g.
      // "Boiler$Temperature".
      return WebLoggerRegistry.get(XcfgService.class).getDevice(GlobalIdUtil.getDeviceId(globalId)).getDescription() + "$"
              + WebLoggerRegistry.get(XvarService.class).getItem(globalId).getXvarElement().getDescription();
    }
    return "";
  }

  private String getConditionString(Alarm alarm){
    if (alarm != null)
    {
      Map<String, String> varsDescription = new HashMap<String, String>();
      for (String glbId : JEXLExpressionManager.getReferencedGlobalIds(alarm.getCondition()))
      {
        varsDescription.put(glbId, getVariableDescription(glbId));
      }

      String cond = alarm.getCondition();

      for (String var : varsDescription.keySet())
      {
        // Plain text replacement, e.g. an id inside "id > 5" becomes "Boiler$Temperature > 5".
        cond = cond.replace(var, varsDescription.get(var));
      }

      return cond;
    }

    return "";
  }

  private String getOwnerDeviceDescription(int alarmId){
    // Linear scan over every item; the first item whose alarm has this id decides the device.
    for (Item item : WebLoggerRegistry.get(XvarService.class).getItems())
    {
      if (item.getAlarm() != null)
      {
        if (item.getAlarm().getAlarmId() == alarmId)
        {
          return WebLoggerRegistry.get(XcfgService.class).getDevice(item.getXvarElement().getDeviceId()).getDescription();
        }
      }
    }

    return "Custom";
  }
}

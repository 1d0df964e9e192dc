package com.dranomex.weblogger.isctasks;

import com.dranomex.weblogger.isctasks.ISCTask.TaskAttribute;
import com.dranomex.weblogger.isctasks.ISCTask.TaskStatus;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.serviceconfig.PeriodicServiceConfiguration;

/**
 * Help class to import/export task statistics.
 *
 */
public class ISCTaskHelper {

	/**
	 * Helpers methods
	 */
	
	/**
	 * Inserts the queue length attribute of the task.
	 * @param serviceId service id
	 * @param queueLength queue's length
	 */
	public static void setQueueLengthAttribute(int serviceId, long queueLength) {
		
		// Does nothing when no task has this id. The value is stored as a Long, which
		// getQueueLengthAttribute relies on.
		if(ISCServiceSchedulator.get().getISCTask(serviceId) != null)
			ISCServiceSchedulator.get().getISCTask(serviceId).getAttributes().put(TaskAttribute.QUEUE.name(), queueLength);
		
	}
	/**
	 * Gets the queue length attribute of the task.
	 * @param serviceId service id
	 */
	public static long getQueueLengthAttribute(int serviceId) {
		
		// Returns 0 when the task or the attribute is missing. The cast expects a Long, so any
		// other type under QUEUE throws ClassCastException.
		return (ISCServiceSchedulator.get().getISCTask(serviceId) != null && ISCServiceSchedulator.get().getISCTask(serviceId).getAttributes().containsKey(TaskAttribute.QUEUE.name())) ? (long) ISCServiceSchedulator.get().getISCTask(serviceId).getAttributes().get(TaskAttribute.QUEUE.name()) : 0;
	
	}
	/**
	 * Gets the number of readable variables associated with the service.
	 * @param serviceId
	 * @return
	 */
	public static int getReadableVariablesCount(int serviceId) {
		
		ISCTask tsk = ISCServiceSchedulator.get().getISCTask(serviceId);
		if(tsk != null) {
			
			// Expects the configuration to carry an authorization set. A null list counts as 0.
			AuthorizationSet set = tsk.getServiceConfiguration().getAuthorizationSet();
			return (set.getReadablesList() != null) ? set.getReadablesList().size() : 0;
		}
		else
			return 0;
	}
	/**
	 * Gets the number of writable variables associated with the service
	 * @param serviceId
	 * @return
	 */
	public static int getWritableVariablesCount(int serviceId) {
		
		ISCTask tsk = ISCServiceSchedulator.get().getISCTask(serviceId);
		if(tsk != null) {
			
			AuthorizationSet set = tsk.getServiceConfiguration().getAuthorizationSet();
			return (set.getWritablesList() != null) ? set.getWritablesList().size() : 0;
		}
		else
			return 0;
	}
	/**
	 * Gets the number of alarms variables coonfigured for the service 
	 * @param serviceId
	 */
	public static int getAlarmsCount(int serviceId) {
		
		ISCTask tsk = ISCServiceSchedulator.get().getISCTask(serviceId);
		if(tsk != null) {
			
			AuthorizationSet set = tsk.getServiceConfiguration().getAuthorizationSet();
			// Sum of alarmables and custom alarms, each null list counting as 0.
			int total = (set.getAlarmablesList() != null) ? set.getAlarmablesList().size() : 0;
			total += (set.getCustomAlarmsList() != null) ?  set.getCustomAlarmsList().size() : 0;
			return total;
		}
		else
			return 0;
	}
	/**
	 * Gets the number of events configured for the service 
	 * @param serviceId
	 */
	public static int getEventsCount(int serviceId) {
		
		ISCTask tsk = ISCServiceSchedulator.get().getISCTask(serviceId);
		if(tsk != null) {
			
			AuthorizationSet set = tsk.getServiceConfiguration().getAuthorizationSet();
			return (set.getEventsList() != null) ?  set.getEventsList().size() : 0;
		}
		else
			return 0;
	}
	/**
	 * Gets the delay time for periodic configuration.
	 * @param serviceId
	 * @return
	 */
	public static String getDelayTimeString(int serviceId) {
		
		ISCTask tsk = ISCServiceSchedulator.get().getISCTask(serviceId);
		if(tsk != null && tsk.getServiceConfiguration() instanceof PeriodicServiceConfiguration) {
			

			// Read as milliseconds and split into h/min/sec/ms with zero parts left out. 3723004
			// gives "1h 2min 3sec 4ms", 90000 gives "1min 30sec", and 0 or a negative value gives
			// "".
			int millis =  ((PeriodicServiceConfiguration) tsk.getServiceConfiguration()).getLogTimeDelay();
			
			long hours = millis / 3600000;
			millis = millis % 3600000;
			long minutes = millis / 60000;
			millis = millis % 60000;

			long seconds = millis / 1000;
			millis = millis % 1000;
			StringBuilder sb = new StringBuilder();

			if (hours > 0)
			    sb.append(hours).append("h ");
			if (minutes > 0)
			    sb.append(minutes).append("min ");
			if (seconds > 0)
			    sb.append(seconds).append("sec ");
			if (millis > 0)
			    sb.append(millis).append("ms");

			// trim drops the trailing space left when the ms part is omitted.
			return sb.toString().trim();
		}
		else
			return "";
	}
	
	/**
	 * Gets the error message of the task, if it is in an error status.
	 * @param serviceId
	 * @return
	 */
	public static String getErrorMessage(int serviceId) {
		
		ISCTask tsk = ISCServiceSchedulator.get().getISCTask(serviceId);
		// Gated on status because the stored message is never cleared after recovery. It can still
		// be null when the exception carried no message.
		if(tsk != null && (tsk.getStatus().compareTo(TaskStatus.ERROR) == 0 || tsk.getStatus().compareTo(TaskStatus.FATAL_ERROR) ==0 )) {
			

			return (ISCServiceSchedulator.get().getISCTask(serviceId).getAttributes().containsKey(TaskAttribute.EXCEPTION_STACK_MESSAGE.name())) ? (String) ISCServiceSchedulator.get().getISCTask(serviceId).getAttributes().get(TaskAttribute.EXCEPTION_STACK_MESSAGE.name()) : null;

		}
		else
			return null;
	}

}

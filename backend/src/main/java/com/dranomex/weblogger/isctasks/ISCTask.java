package com.dranomex.weblogger.isctasks;

import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generic task scheduled by ISCServiceSchedulator.
 *
 */
public abstract class ISCTask implements Runnable {

	private final static Logger LOGGER = LoggerFactory.getLogger(ISCTask.class);
	
	/**
	 * Set by run(): RUNNING just before execute, ERROR on a recoverable failure, FATAL_ERROR or
	 * STOPPED on the dispose paths. PAUSE is never set in this class.
	 */
	public enum TaskStatus {
		
		RUNNING,STOPPED,ERROR,FATAL_ERROR,PAUSE
	}
	
	/**
	 * Names are used through name() as keys of the attributes map.
	 */
	public enum TaskAttribute {
		
		STATUS_MESSAGE,EXCEPTION_STACK_MESSAGE,QUEUE
	}

	
	private int taskId; 
	private String name; 
	private ServiceType serviceType;
	private ServiceConfiguration serviceConfig;
	private TaskStatus status; 
	private long initialDelay; 
	private long delay;
	private TimeUnit timeUnit;
	private long startTime;
	private long lastRun;
	private long lastRunningAmount;
	
	
	/**
	 * Keyed by TaskAttribute names. Entries are never removed here, so an error message stays
	 * after a later successful run.
	 */
	private Map<String,Object> attributes;
	
	private ScheduledFuture<?> scheduledFuture;
	
	/**
	 * Creates a new instance of an ISCTask.
	 * @param taskId id of the task
	 * @param serviceConfig configuration of the service
	 * @param initialDelay delay before sart run function.
	 * @param delay delay between single executions.
	 * @param timeUnit a <tt>TimeUnit</tt> object, unit of the initialDelay and delay values.
	 */
	public ISCTask(int taskId, ServiceConfiguration serviceConfig, long initialDelay, long delay, TimeUnit timeUnit) {
	
		super();
		
		this.taskId = taskId;
		// The name defaults to the id string. getTaskName treats a name equal to it as no custom
		// name and adds no "(taskId:...)" suffix.
		this.name = String.valueOf(this.taskId);
		// serviceConfig is dereferenced here, so a null configuration fails construction.
		this.serviceType = serviceConfig.getServiceType();
		this.serviceConfig = serviceConfig;
		this.status = TaskStatus.STOPPED;
		this.initialDelay = initialDelay; 
		this.delay = delay;
		
		this.timeUnit = timeUnit;
		// Start time is construction time, not the first run.
		this.startTime = System.currentTimeMillis();
		this.attributes = new HashMap<String, Object>();
	}
	
	/**
	 * Creates a new instance of an ISCTask.
	 * @param taskId id of the task
	 * @param name name of the task
	 * @param serviceConfig configuration of the service
	 * @param initialDelay delay before sart run function.
	 * @param delay delay between single executions.
	 * @param timeUnit a <tt>TimeUnit</tt> object, unit of the initialDelay and delay values.
	 */
	public ISCTask(int taskId, String name, ServiceConfiguration serviceConfig, long initialDelay, long delay, TimeUnit timeUnit) {
	
		super();
		
		this.taskId = taskId;
		this.name = name;
		this.serviceType = serviceConfig.getServiceType();
		this.serviceConfig = serviceConfig;
		this.status = TaskStatus.STOPPED;
		
		this.initialDelay = initialDelay; 
		this.delay = delay;
		
		this.timeUnit = timeUnit;
		this.startTime = System.currentTimeMillis();
		this.attributes = new HashMap<String, Object>();
	}
	

	/**
	 * Set only after onStart returns, so an onStart that throws is tried again on the next run.
	 */
	private boolean startRoutineExecuted = false;
	/**
	 * Routines to run once on service start (once).
	 */
	public abstract void onStart() throws ISCTaskInitException, ISCTaskUrrecoverableException;
	/**
	 * Executes initialization task routines (run on each execution)
	 */
	public abstract void initialize()  throws ISCTaskInitException, ISCTaskUrrecoverableException;
	/**
	 * Executes the tasks algorithm.
	 */
	public abstract void execute() throws ISCTaskException;
	
	/**
	 * Cleans task routines.
	 */
	public abstract void clean();
	/**
	 * Disposes task routine
	 */
	public abstract void dispose();
	/**
	 * Actions to perform when the task service is deleted.
	 */
	public abstract void onDeleteService();

	/**
	 * Runners the task.
	 */
	public void run() {
		
		
		// Taken before any work, so lastRunningAmount covers onStart, initialize, execute and
		// clean.
		this.lastRun= System.currentTimeMillis();
 		
		boolean disposed = false;
		try
		{
			
			// Thread.interrupted clears the flag. The InterruptedException handler sets it again
			// so the running thread still sees the interrupt.
			if(Thread.interrupted()) {
				LOGGER.warn(taskId + " - scheduler is asking for interrupt");
				throw new InterruptedException();
			}
			else {
				
				if(!startRoutineExecuted) {
					onStart();
					startRoutineExecuted = true;
				}
				initialize();
				// RUNNING is set only after initialize succeeds. A failing initialize keeps the
				// earlier status until a catch sets ERROR.
				this.status = TaskStatus.RUNNING;
				execute();
			
			}

			
		}catch(ISCTaskUrrecoverableException ure) {
			
			
			// Unrecoverable: the task is marked for dispose in the finally block. A recoverable
			// ERROR keeps the task for its next run.
			this.status = TaskStatus.FATAL_ERROR;
			LOGGER.error( taskId + "", ure);
			this.attributes.put(TaskAttribute.EXCEPTION_STACK_MESSAGE.name(),  ure.getMessage());

			clean();
			disposed = true;
			
			
		}catch(ISCTaskException tee) {
			
			this.status = TaskStatus.ERROR;
			LOGGER.error( taskId + "", tee);
			this.attributes.put(TaskAttribute.EXCEPTION_STACK_MESSAGE.name(),  tee.getMessage());
	
			
		}catch(ISCTaskInitException tie) {
			
			this.status = TaskStatus.ERROR;
			LOGGER.error( taskId + "", tie);
			this.attributes.put(TaskAttribute.EXCEPTION_STACK_MESSAGE.name(),  tie.getMessage());
	
		}
		catch(InterruptedException ie) {
			
			Thread.currentThread().interrupt();
			clean();
			disposed = true;
			this.status = TaskStatus.STOPPED;
		
			
		}catch(Exception e) {
			
			// Catching every Exception keeps run from throwing. Under a periodic
			// ScheduledExecutorService schedule, an escaping exception would suppress all later
			// runs.
			this.status = TaskStatus.ERROR;
			LOGGER.error( taskId + "", e);
			this.attributes.put(TaskAttribute.EXCEPTION_STACK_MESSAGE.name(),  e.getMessage());
		}
		
		finally
		{
			
			try
			{
				// clean runs after every attempt, failed ones too. On the dispose paths it has
				// already run once in the catch, so it must tolerate a second call.
				clean();
				this.lastRunningAmount = System.currentTimeMillis() - this.lastRun;
				
				if(disposed) {
					
					disposed = true;
					// Reached only after an unrecoverable error or an interrupt. The status then
					// ends STOPPED.
					dispose();
					this.status = TaskStatus.STOPPED;
				}
				
			}
			catch(Exception e)
			{
				// A failure here is logged and stored but not rethrown. If clean throws,
				// lastRunningAmount and dispose are skipped.
				LOGGER.error("ERROR", e);
				this.attributes.put(TaskAttribute.EXCEPTION_STACK_MESSAGE.name(), e.getMessage());
			}
			
		}

	}
	
	/**
	 * @return the taskId
	 */
	public int getTaskId() {
		
		return taskId;
	}


	public boolean isEnabled() {
		
		// False when there is no configuration or the service is switched off.
		return serviceConfig != null && serviceConfig.isServiceEnabled();
	}
	/**
	 * @return the name
	 */
	public String getName() {
		
		return name;
	}
	
	/**
	 * @return the service configuration.
	 */
	public ServiceConfiguration getServiceConfiguration() {
		
		return serviceConfig; 
	}
	
	/**
	 * @return the initialDelay
	 */
	public long getInitialDelay() {
	
		return initialDelay;
	}

	/**
	 * @return the delay
	 */
	public long getDelay() {
	
		return delay;
	}

	/**
	 * @return the timeUnit
	 */
	public TimeUnit getTimeUnit() {
	
		return timeUnit;
	}
	/**
	 * 
	 * @return the scheduled's current status
	 */
	public TaskStatus getStatus() {
		return  status;
	}
	
	public long getStartTime() {
		
		return startTime;
	}
	
	public long getLastRun(){
		
		return lastRun;
	}
	
	public long getLastRunningTime(){
		
		return lastRunningAmount;
	}
	/**
	 * @return the serviceType
	 */
	public ServiceType getServiceType() {
		
		return serviceType;
	}
	
	/**
	 * @return the attributes
	 */
	public Map<String, Object> getAttributes() {
		// Returns the live map, not a copy, so callers' puts change the task's state.
		return attributes;
	}
	/**
	 * @return the scheduledFuture
	 */
	public ScheduledFuture<?> getScheduledFuture() {
		return scheduledFuture;
	}
	/**
	 * sets the scheduledFuture object
	 * @param scheduledFuture
	 */
	public void setScheduledFuture(ScheduledFuture<?> scheduledFuture) {
		
		this.scheduledFuture = scheduledFuture;
	}
	/**
	 * check if an associated scheduledFuture has started.
	 * @return
	 */
	public boolean isStarted() {

		// True as soon as a future is assigned, whether or not it has run or been cancelled.
		return scheduledFuture != null;
	}
	/**
	 * gets the concatenated name of this task.
	 * @return
	 */
	public String getTaskName() {

		StringBuilder nameBuilder = new StringBuilder();
		// Service type name, " - ", then the name. A custom name gets the id appended: name "pump"
		// with id 7 gives "<type> - pump (taskId:7)", name "7" gives "<type> - 7". A null type or
		// name leaves that part empty.
		nameBuilder.append(serviceType != null ? serviceType.name() : "")
		.append(" - ").append(name != null ? (!name.equals(String.valueOf(taskId)) ? name + " (taskId:" + taskId + ")" : name) : "" );
		
		return nameBuilder.toString();
	}
	
	
}

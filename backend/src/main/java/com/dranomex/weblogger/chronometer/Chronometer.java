package com.dranomex.weblogger.chronometer;

import org.apache.commons.lang3.StringUtils;

/**
 * Accumulates elapsed milliseconds over any number of start/stop intervals; the running interval
 * counts only while started.
 */
public class Chronometer {
	
	private long cumulativeStartingMillis;
	private long begin;
	private long end;
	
	private boolean started;
	
	
	public Chronometer() {
		this.cumulativeStartingMillis=0;
		started=false;
		
	}
	
	/**
	 * Resumes from a saved total, for example a value read back from a properties file; the timer
	 * starts stopped.
	 */
	public Chronometer( long cumulativeStartingMillis) {
		this.cumulativeStartingMillis=cumulativeStartingMillis;
		
		
	}
	
	/**
	 * Reset the timer
	 */
	public void reset() {
		// Also discards any running interval, because begin is ignored until the next start.
		this.cumulativeStartingMillis=0;
		started=false;
	}
	
	/**
	 * Start the chrono
	 */
	public void start() {
		// A second start while running keeps the first begin, so the running interval is not
		// restarted.
		if (!started) {
			begin = System.currentTimeMillis();  
			started=true;
		}
		
	}

	/**
	 * Stop the chrono
	 */
	public void stop() {
		if (started) {
			end = System.currentTimeMillis();
			// Only the interval just ended is added to the total.
			this.cumulativeStartingMillis+=end - begin;
			started=false;
		}
	}
	
	/**
	 * Check if the timer is started
	 * @return true if the timer is running
	 */
	public boolean isStarted (){
		return started;
	}

	/**
	 * @return the number of millisecond from the start or the instanziation
	 */
	public long getTime() {
		return started ? cumulativeStartingMillis+(System.currentTimeMillis() - begin) : cumulativeStartingMillis  ;
		
	}
	
	/**
	 * @return the seconds part of the elapsed time (0-59)
	 */
	public long getSeconds() {
		long millis=getTime();
		return (millis / 1000) % 60;
	}
	
	/**
	 * @return the minutes part of the elapsed time (0-59)
	 */
	public long getMinutes() {
		long millis=getTime();
		
	
		// Example: 3723000 ms gives 3 seconds and (3723000 - 3000) / 60000 = 62, so 2 minutes.
		return  ( (millis - (getSeconds()*1000) ) / 60000 ) % 60;
	}
	
	/**
	 * @return the whole hours of the elapsed time
	 */
	public long getHours()
	{
		long  millis=getTime();
		
		 // Hours are not wrapped. Example: 3723000 ms gives (3723000 - 3000 - 120000) / 3600000 =
		 // 1.
		 return (millis - (getSeconds()*1000) -  (getMinutes()*60 *1000 )) / 3600000;
		
	}
	
	/**
	 * @return the elapsed time formatted as h:mm:ss
	 */
	public String getTimerString()
	{
		// Example: 3723000 ms gives "1:02:03". Hours are not padded, so 36000000 ms gives
		// "10:00:00".
		return  getHours()+":"+ StringUtils.leftPad(String.valueOf(getMinutes()), 2, '0')+":"+StringUtils.leftPad(String.valueOf(getSeconds()) , 2, '0') ;
	}
}

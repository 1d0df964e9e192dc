/*
 * Process-wide single instance of IPollingCycleTimeAppender that keeps the latest cycle time for
 * each device id. getIstance and init both create the instance lazily on their first call. init
 * only creates it, so callers can set it up without using the result.
 */
package com.dranomex.weblogger;

import java.util.HashMap;

public class HighPriorityPollingCycleTimeAppender implements IPollingCycleTimeAppender {

    private HashMap<Integer, Long> cyclesTimeMap;

    private static HighPriorityPollingCycleTimeAppender istance = null;



    private HighPriorityPollingCycleTimeAppender() {
        cyclesTimeMap = new HashMap<Integer, Long>();
    }

    public static IPollingCycleTimeAppender getIstance(){
        if(istance == null){
            istance = new HighPriorityPollingCycleTimeAppender();
        }
        return istance;
    }

    public static void init(){
        if(istance == null){
            istance = new HighPriorityPollingCycleTimeAppender();
        }
    }

    @Override
    public void setTime(int deviceId,long cycleTime) {
        // put replaces any earlier value, so only the most recent time for each device is kept.
        cyclesTimeMap.put(deviceId,cycleTime);
    }

    @Override
    public Long getLastCycleTime(int deviceId) {
        // A device that was never set gives null, not zero, so callers must check the result
        // before unboxing it.
        if(cyclesTimeMap.containsKey(deviceId)){
            return cyclesTimeMap.get(deviceId);
        }
        return null;
    }

}

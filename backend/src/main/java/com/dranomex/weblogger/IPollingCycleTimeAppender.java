/*
 * Contract for storing a cycle time per device and reading it back.
 */
package com.dranomex.weblogger;

public interface IPollingCycleTimeAppender {

     void setTime(int deviceId, long cycleTime);

     Long getLastCycleTime(int deviceId);
}

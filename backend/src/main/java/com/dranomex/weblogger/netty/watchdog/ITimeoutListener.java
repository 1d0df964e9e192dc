/*
 * Callback that WatchDog calls on every registered listener once its timer elapses.
 */
package com.dranomex.weblogger.netty.watchdog;

public interface ITimeoutListener {
  
    void timedOut();
}

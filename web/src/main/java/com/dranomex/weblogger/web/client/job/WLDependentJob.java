/*
 * Base class for Runnable jobs that should only work while the backend is started. run asks the
 * injected controller for its status and calls doJob only when it equals STARTED. For any other
 * status it returns without doing anything.
 */
package com.dranomex.weblogger.web.client.job;

import com.dranomex.weblogger.web.client.wlintegration.BackEndStatusEnum;
import com.dranomex.weblogger.web.client.wlintegration.WebLoggerController;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public abstract class WLDependentJob implements Runnable {

    @Autowired
    private WebLoggerController wlCtl;

    @Override
    public void run() {
	if (wlCtl.getBackEndStatus() != BackEndStatusEnum.STARTED) {
	    return;
	}
	doJob();
    }

    /**
     * Implement a runnable that must be executed only when backend is started.
     */
    public abstract void doJob();
}

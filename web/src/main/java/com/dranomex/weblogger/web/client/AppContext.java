/*
 * Spring calls setApplicationContext once it has built this component, and the context is stored
 * in a static field. Code that Spring does not create reads the field through
 * getApplicationContext. Both methods use the same class lock. Any call made before Spring has
 * built the component gets null.
 */
package com.dranomex.weblogger.web.client;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Mantiene il riferimento al context Spring della web application, per le classi che non sono
 * bean Spring (listener ZK, model, validatori...). Spring lo imposta all'avvio del context.
 */
@Component
public class AppContext implements ApplicationContextAware {

    /**
     * Static, so every instance and every caller shares one value; each call of
     * setApplicationContext replaces the one stored before.
     */
    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext ctx) throws BeansException {
	setContext(ctx);
    }

    /**
     * Static and synchronized, so the write and the read in getApplicationContext share the class
     * lock, and a thread that reads afterwards sees the context another thread stored.
     */
    private static synchronized void setContext(ApplicationContext ctx) {
	applicationContext = ctx;
    }

    public static synchronized ApplicationContext getApplicationContext() {
	return applicationContext;
    }
}

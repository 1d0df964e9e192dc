package com.dranomex.weblogger.beans;

/**
 * Identificativo per i beans utilizzati nella definizione delle variabili del
 * server
 * 
 */
public interface VariableBean {

}

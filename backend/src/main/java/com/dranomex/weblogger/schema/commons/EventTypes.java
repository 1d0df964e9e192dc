/*
 * Holds two event type names as string constants; the private constructor prevents creating
 * instances.
 */
package com.dranomex.weblogger.schema.commons;

public final class EventTypes {
    
    public static final String BOOLEAN = "boolean";
    
    public static final String ON_CHANGE = "onChange";
    
    private EventTypes() {
    }
    
}

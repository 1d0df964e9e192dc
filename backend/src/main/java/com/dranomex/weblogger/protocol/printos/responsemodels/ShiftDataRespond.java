/*
 * A map subclass with no fields of its own. All its behavior comes from LinkedHashMap, so the
 * instance from the no-args constructor is filled one entry at a time by the deserializer.
 */
package com.dranomex.weblogger.protocol.printos.responsemodels;

import java.util.LinkedHashMap;

/**
 * Gson model of the "shiftDataRespond" object of a data entry. Its keys are kept as they arrive,
 * in order, so scripts read them as properties (e.g. shiftDataRespond.someKey). Values follow the
 * same rules as the Object fields of Datum: numbers become Double, objects maps, arrays lists.
 */
public class ShiftDataRespond extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    /**
     * No args constructor for use in serialization
     * 
     */
    public ShiftDataRespond() {
    }

}

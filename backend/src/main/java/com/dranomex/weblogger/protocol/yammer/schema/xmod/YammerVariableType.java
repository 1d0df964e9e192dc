package com.dranomex.weblogger.protocol.yammer.schema.xmod;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Tipologie di comandi associati alle variabili di tipo Yammer.
 * 
 */
@XmlType(name = "yammerVariableType")
@XmlEnum
public enum YammerVariableType {

    /**
     * Comando per richiedere l'ID dell'ultimo post inviato su Yammer.
     * 
     */
    @XmlEnumValue("sentPostId")
    SENT_POST_ID("sentPostId"),
    /**
     * Comando per richiedere il messaggio dell'ultimo post inviato su Yammer.
     * 
     */
    @XmlEnumValue("sentPostMessage")
    SENT_POST_MESSAGE("sentPostMessage"),
    /**
     * Comando per richiedere la lista di gruppi a cui l'utente Yammer appartiene.
     */
    @XmlEnumValue("userGroups")
    USER_GROUPS("userGroups"),
    /**
     * Comando per richiedere l'ID dell'ultimo post ricevuto su Yammer.
     * 
     */
    @XmlEnumValue("receivedPostId")
    RECEIVED_POST_ID("receivedPostId"),
    /**
     * Comando per richiedere il messaggio dell'ultimo post ricevuto su Yammer.
     * 
     */
    @XmlEnumValue("receivedPostMessage")
    RECEIVED_POST_MESSAGE("receivedPostMessage"),
    /**
     * Comando per richiedere la lista dei gruppi a cui appartiene il mittente dell'ultimo post ricevuto su Yammer.
     * 
     */
    @XmlEnumValue("receivedPostGroups")
    RECEIVED_POST_GROUPS("receivedPostGroups");
    private final String value;

    YammerVariableType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * This is a linear scan with an exact, case-sensitive match. An unknown string or null throws
     * IllegalArgumentException instead of returning null.
     */
    public static YammerVariableType fromValue(String v) {
        for (YammerVariableType c: YammerVariableType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}

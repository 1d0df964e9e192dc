/*
 * Read-only pair of a group id and its full name; both are set by the constructor and have no
 * setters.
 */
package com.dranomex.weblogger.yammer.bean;

/**
 * Informazioni di base di un gruppo di Yammer: id e nome completo.
 *
 */
public class YammerGroupBasicInfo {

    private int id;

    private String fullName;

    public YammerGroupBasicInfo(int id, String fullName) {
        this.id = id;
        this.fullName = fullName;
    }

    public int getId() {
        return id;
    }

    public String getFullName() {
        return fullName;
    }
}

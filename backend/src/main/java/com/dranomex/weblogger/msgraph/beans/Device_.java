/*
 * Bean with an id and a display name, both set and read through plain accessors with no checks. A
 * value that is never set stays null.
 */
package com.dranomex.weblogger.msgraph.beans;

/**
 * Identity facet (id and display name) of the "lastModifiedBy" element of a Microsoft Graph
 * driveItem.
 */
public class Device_ {

    private String id;
    private String displayName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

}

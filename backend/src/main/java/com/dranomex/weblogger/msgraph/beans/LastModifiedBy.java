/*
 * Holds four optional parts, each with a getter and setter, plus a map that collects any further
 * named values. Nothing is checked or derived, so unset fields stay null.
 */
package com.dranomex.weblogger.msgraph.beans;

import java.util.HashMap;
import java.util.Map;

public class LastModifiedBy {

    private Application_ application;
    private User_ user;
    private Device_ device;
    private OneDriveSync_ oneDriveSync;
    /**
     * Starts empty and is never replaced, so callers always get a non-null map.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Application_ getApplication() {
        return application;
    }

    public void setApplication(Application_ application) {
        this.application = application;
    }

    public User_ getUser() {
        return user;
    }

    public void setUser(User_ user) {
        this.user = user;
    }

    public Device_ getDevice() {
        return device;
    }

    public void setDevice(Device_ device) {
        this.device = device;
    }

    public OneDriveSync_ getOneDriveSync() {
        return oneDriveSync;
    }

    public void setOneDriveSync(OneDriveSync_ oneDriveSync) {
        this.oneDriveSync = oneDriveSync;
    }

    /**
     * Returns the live map itself, so changes made through it show up in this object.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * Repeating a name overwrites the earlier value, as Map.put does.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}

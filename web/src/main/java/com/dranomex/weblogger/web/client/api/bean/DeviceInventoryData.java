/*
 * Holds one device id, fixed at construction, in a LinksData subclass.
 */
package com.dranomex.weblogger.web.client.api.bean;

public class DeviceInventoryData extends LinksData {
    private final int id;
    
    public DeviceInventoryData(final int id) {
        this.id = id;
    }
    
    public int getId() {
        return this.id;
    }
}

/*
 * Extends the gateway snapshot with two maps of counts keyed by LicenseItemsEnum, one for
 * available items and one for items in use. Both constructors run the inherited constructor first,
 * so host and device data are collected either way.
 */
package com.dranomex.weblogger.sitemanager.restapirequests;

import com.dranomex.remotecomm.costants.LicenseItemsEnum;

import java.util.Map;

public class GatewayResourcesMessageBean extends BaseGatewayMessageBean {
    Map<LicenseItemsEnum, Long> availableItems;
    Map<LicenseItemsEnum, Long> inUseItems;

    /**
     * Leaves both maps null until their setters are called.
     */
    public GatewayResourcesMessageBean() {
    }

    /**
     * Keeps the caller's map references, so later changes to those maps show through this bean.
     */
    public GatewayResourcesMessageBean(Map<LicenseItemsEnum, Long> available, Map<LicenseItemsEnum, Long> inUse) {
        this.availableItems = available;
        this.inUseItems = inUse;
    }

    public Map<LicenseItemsEnum, Long> getAvailableItems() {
        return availableItems;
    }

    public void setAvailableItems(Map<LicenseItemsEnum, Long> availableItems) {
        this.availableItems = availableItems;
    }

    public Map<LicenseItemsEnum, Long> getInUseItems() {
        return inUseItems;
    }

    public void setInUseItems(Map<LicenseItemsEnum, Long> inUseItems) {
        this.inUseItems = inUseItems;
    }
}

/*
 * Orders devices in a grouped list. Devices are compared first by category, which XmodService
 * looks up from each device's xmod key, then by model, then by description. Each value is trimmed
 * and compared ignoring case, and a null counts as empty. compare calls compareGroup first, so
 * devices of one category stay together.
 */
package com.dranomex.weblogger.web.client.ui.util;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodService;

import org.apache.commons.lang3.StringUtils;
import org.zkoss.zul.GroupComparator;

/**
 * Comparatore per definire l'ordine di presentazione di gruppo e degli elementi in esso contenuti.
 * 
 */
public class XcfgDeviceGroupComparator implements GroupComparator {

    /* (non-Javadoc)
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    public int compare(final Object o1, final Object o2) {
        // A nonzero category result decides the order; model and description only break ties
        // within a category.
        int cmpGrp = this.compareGroup(o1, o2);
        if (cmpGrp != 0) {
            return cmpGrp;
        }

        Device device1 = (Device) o1;
        Device device2 = (Device) o2;
        // stripToEmpty turns null into "", so a device with no model sorts before any device that
        // has one.
        String model1 = StringUtils.stripToEmpty(device1.getModel());
        String model2 = StringUtils.stripToEmpty(device2.getModel());
        int cmpMdl = model1.compareToIgnoreCase(model2);
        if (cmpMdl != 0) {
            return cmpMdl;
        }

        String desc1 = StringUtils.stripToEmpty(device1.getDescription());
        String desc2 = StringUtils.stripToEmpty(device2.getDescription());
        return desc1.compareToIgnoreCase(desc2);
    }

    @Override
    public int compareGroup(Object o1, Object o2) {
        // Both arguments are cast to Device, so any other object throws ClassCastException.
        String category1 = StringUtils.stripToEmpty(getCategory((Device) o1));
        String category2 = StringUtils.stripToEmpty(getCategory((Device) o2));
        return category1.compareToIgnoreCase(category2);
    }

    /**
     * The service is fetched from the registry on every call, so each compareGroup does two
     * lookups.
     */
    private String getCategory(Device device) {
        XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
        return xmodService.getDeviceCategory(XcfgService.getDeviceXmodKey(device));
    }

}

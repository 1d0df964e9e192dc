/*
 * Wraps a sequence of device entries as the root deviceList element, exposing them through one
 * lazily created live list. equals, hashCode and toString treat a list that was never created the
 * same as an empty one.
 */
package com.dranomex.weblogger.schema.xcfg;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "device"
})
@XmlRootElement(name = "deviceList")
public class DeviceList implements ToString
{

    // Stays null until getDevice is first called; there is no setter, so entries are added through
    // the returned list.
    protected List<Device> device;

    // Creates the list on first use and returns the same stored list each time, so adding or
    // removing items changes this object directly.
    public List<Device> getDevice()
    {
        if (device == null) {
            device = new ArrayList<Device>();
        }
        return this.device;
    }

    public boolean equals(Object object) {
        if (!(object instanceof DeviceList)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final DeviceList that = ((DeviceList) object);
        {
            List<Device> lhs;
            // Null and empty lists both become null before comparing, and reading the field
            // directly avoids creating a list as a side effect. Non-empty lists compare element by
            // element in order, using Device.equals.
            lhs = ((this.device!= null)&&(!this.device.isEmpty()) ?this.getDevice():null);
            List<Device> rhs;
            rhs = ((that.device!= null)&&(!that.device.isEmpty()) ?that.getDevice():null);
            if (lhs!= null) {
                if (rhs == null) {
                    return false;
                }
                if (!lhs.equals(rhs)) {
                    return false;
                }
            } else {
                if (rhs!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    public int hashCode() {
        int currentHashCode = 1;
        currentHashCode *= 31;
        {
            List<Device> theDevice;
            // A null or empty list leaves the result at 31; otherwise it adds the list's hash,
            // which depends on element order.
            theDevice = ((this.device!= null)&&(!this.device.isEmpty())?this.getDevice():null);
            if (theDevice!= null) {
                currentHashCode += theDevice.hashCode();
            }
        }
        return currentHashCode;
    }

    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            List<Device> theDevice;
            // An empty list is printed as null, the same as one that was never created.
            theDevice = ((this.device!= null)&&(!this.device.isEmpty())?this.getDevice():null);
            strategy.appendField(locator, this, "device", buffer, theDevice);
        }
        return buffer;
    }

}

package com.dranomex.weblogger.schema.modbusgw;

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

/**
 * Defines the structure of the modbus gateway configuration
 * 
 * <p>Classe Java per anonymous complex type.
 * 
 * <p>Il seguente frammento di schema specifica il contenuto previsto contenuto in questa classe.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="device" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "device"
})
@XmlRootElement(name = "modbusGwMapping")
public class ModbusGwMapping implements ToString {

    // The document may hold no devices at all. The field stays null until getDevice is called or
    // unmarshalling fills it.
    protected List<Device> device;

    /**
     * Gets the value of the device property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the device property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDevice().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Device }
     * 
     * 
     */
    public List<Device> getDevice() {
        // Because the list is created lazily, reading this property on an empty mapping leaves an
        // empty, non-null list behind.
        if (device == null) {
            device = new ArrayList<>();
        }
        return this.device;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof ModbusGwMapping)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final ModbusGwMapping that = ((ModbusGwMapping) object);
        List<Device> lhsDevice;
        // Null and empty lists compare equal. Reading the field directly keeps equals from
        // allocating a list on either side.
        if (((this.device!= null)&&(!this.device.isEmpty()))) {
            lhsDevice = this.getDevice();
        } else {
            lhsDevice = null;
        }
        List<Device> rhsDevice;
        if (((that.device!= null)&&(!that.device.isEmpty()))) {
            rhsDevice = that.getDevice();
        } else {
            rhsDevice = null;
        }
        if (lhsDevice!= null) {
            if (rhsDevice == null) {
                return false;
            }
            // Device order matters, because list equality compares the elements position by
            // position.
            if (!lhsDevice.equals(rhsDevice)) {
                return false;
            }
        } else {
            if (rhsDevice!= null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // An empty mapping hashes to 31, which is 1 times 31 with nothing added for the absent
        // list. As in equals, null and empty give the same value.
        int currentHashCode = 1;
        currentHashCode *= 31;
        List<Device> theDevice;
        if (((this.device!= null)&&(!this.device.isEmpty()))) {
            theDevice = this.getDevice();
        } else {
            theDevice = null;
        }
        if (theDevice!= null) {
            currentHashCode += theDevice.hashCode();
        }
        return currentHashCode;
    }

    @Override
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
            // An empty device list is printed as null, the same way equals treats it.
            if (((this.device!= null)&&(!this.device.isEmpty()))) {
                theDevice = this.getDevice();
            } else {
                theDevice = null;
            }
            strategy.appendField(locator, this, "device", buffer, theDevice);
        }
        return buffer;
    }

}

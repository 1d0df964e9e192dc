/*
 * Binds the root settings element, which holds a Ports list, a DeviceList and an optional Modem in
 * that order. The propOrder on the class fixes that order for marshalling. Equality, hashing and
 * printing are null-safe for each child and pass the real work to the child's own methods. As a
 * result, how Ports treats an empty port list carries over into how Settings compares.
 */
package com.dranomex.weblogger.schema.xcfg;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * 
 *         Application settings document
 *     
 * 
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="xcfg:ports"/>
 *         &lt;element ref="xcfg:deviceList"/>
 *         &lt;element ref="xcfg:modem" minOccurs="0"/>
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
    "ports",
    "deviceList",
    "modem"
})
@XmlRootElement(name = "settings")
public class Settings implements ToString
{

    // Marked required for the schema, but without validation an unmarshalled document may still
    // leave this null; equals and hashCode allow for that.
    @XmlElement(required = true)
    protected Ports ports;
    @XmlElement(required = true)
    protected DeviceList deviceList;
    // With no annotation, field access still maps this to the modem element; null means the
    // optional element is left out when marshalled.
    protected Modem modem;

    /**
     * Gets the value of the ports property.
     * 
     * @return
     *     possible object is
     *     {@link Ports }
     *     
     */
    public Ports getPorts() {
        // Returns the held object itself, so changes made to it by the caller show up in this
        // Settings.
        return ports;
    }

    /**
     * Sets the value of the ports property.
     * 
     * @param value
     *     allowed object is
     *     {@link Ports }
     *     
     */
    public void setPorts(Ports value) {
        this.ports = value;
    }

    /**
     * Gets the value of the deviceList property.
     * 
     * @return
     *     possible object is
     *     {@link DeviceList }
     *     
     */
    public DeviceList getDeviceList() {
        return deviceList;
    }

    /**
     * Sets the value of the deviceList property.
     * 
     * @param value
     *     allowed object is
     *     {@link DeviceList }
     *     
     */
    public void setDeviceList(DeviceList value) {
        this.deviceList = value;
    }

    /**
     * Gets the value of the modem property.
     * 
     * @return
     *     possible object is
     *     {@link Modem }
     *     
     */
    public Modem getModem() {
        return modem;
    }

    /**
     * Sets the value of the modem property.
     * 
     * @param value
     *     allowed object is
     *     {@link Modem }
     *     
     */
    public void setModem(Modem value) {
        this.modem = value;
    }

    // Each child is compared in schema order and the method returns at the first difference; a
    // null argument fails the instanceof test.
    public boolean equals(Object object) {
        if (!(object instanceof Settings)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final Settings that = ((Settings) object);
        {
            Ports lhsPorts;
            lhsPorts = this.getPorts();
            Ports rhsPorts;
            rhsPorts = that.getPorts();
            // Two null children count as equal and one null counts as unequal; otherwise the
            // comparison is passed on to Ports.equals, which treats a null port list and an empty
            // one as the same.
            if (lhsPorts!= null) {
                if (rhsPorts!= null) {
                    if (!lhsPorts.equals(rhsPorts)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsPorts!= null) {
                    return false;
                }
            }
        }
        {
            DeviceList lhsDeviceList;
            lhsDeviceList = this.getDeviceList();
            DeviceList rhsDeviceList;
            rhsDeviceList = that.getDeviceList();
            if (lhsDeviceList!= null) {
                if (rhsDeviceList!= null) {
                    if (!lhsDeviceList.equals(rhsDeviceList)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsDeviceList!= null) {
                    return false;
                }
            }
        }
        {
            Modem lhsModem;
            lhsModem = this.getModem();
            Modem rhsModem;
            rhsModem = that.getModem();
            if (lhsModem!= null) {
                if (rhsModem!= null) {
                    if (!lhsModem.equals(rhsModem)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsModem!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    // Each child adds its own hash after a multiply by 31, and a null child adds nothing. With all
    // three null the value goes 1, 31, 961, 29791.
    public int hashCode() {
        int currentHashCode = 1;
        currentHashCode *= 31;
        Ports thePorts;
        thePorts = this.getPorts();
        if (thePorts!= null) {
            // Depends on Ports.hashCode giving equal values for Ports that Ports.equals finds
            // equal; that holds because both use the same empty-list rule.
            currentHashCode += thePorts.hashCode();
        }
        currentHashCode *= 31;
        DeviceList theDeviceList;
        theDeviceList = this.getDeviceList();
        if (theDeviceList!= null) {
            currentHashCode += theDeviceList.hashCode();
        }
        currentHashCode *= 31;
        Modem theModem;
        theModem = this.getModem();
        if (theModem!= null) {
            currentHashCode += theModem.hashCode();
        }
        return currentHashCode;
    }

    // Prints the whole tree through the JAXB strategy; child objects are handed to the strategy as
    // they are, not printed here.
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Brackets the fields with the strategy's start and end markers and returns the same builder,
    // so calls can be chained.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Null children are passed to the strategy as they are, so an absent modem is printed by the
    // strategy rather than skipped.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            Ports thePorts;
            thePorts = this.getPorts();
            strategy.appendField(locator, this, "ports", buffer, thePorts);
        }
        {
            DeviceList theDeviceList;
            theDeviceList = this.getDeviceList();
            strategy.appendField(locator, this, "deviceList", buffer, theDeviceList);
        }
        {
            Modem theModem;
            theModem = this.getModem();
            strategy.appendField(locator, this, "modem", buffer, theModem);
        }
        return buffer;
    }

}

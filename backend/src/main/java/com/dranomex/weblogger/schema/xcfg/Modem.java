package com.dranomex.weblogger.schema.xcfg;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * Details of a modem
 * 
 * <p>Java class for anonymous complex type, bound to the root element "modem".
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "modem")
public class Modem implements ToString {

    /**
     * Every attribute is optional and has no default, so every getter here can return null.
     */
    @XmlAttribute(name = "portId")
    protected Integer portId;
    /**
     * The pin is held as a number, so leading zeros in the attribute value are not kept: 0123
     * reads back as 123.
     */
    @XmlAttribute(name = "pin")
    protected Integer pin;
    @XmlAttribute(name = "smsc")
    protected String smsc;
    @XmlAttribute(name = "manufacturer")
    protected String manufacturer;
    @XmlAttribute(name = "model")
    protected String model;

    /**
     * Gets the value of the portId property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getPortId() {
        return portId;
    }

    /**
     * Sets the value of the portId property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setPortId(Integer value) {
        this.portId = value;
    }

    /**
     * Gets the value of the pin property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getPin() {
        return pin;
    }

    /**
     * Sets the value of the pin property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setPin(Integer value) {
        this.pin = value;
    }

    /**
     * Gets the value of the smsc property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSmsc() {
        return smsc;
    }

    /**
     * Sets the value of the smsc property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSmsc(String value) {
        this.smsc = value;
    }

    /**
     * Gets the value of the manufacturer property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getManufacturer() {
        return manufacturer;
    }

    /**
     * Sets the value of the manufacturer property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setManufacturer(String value) {
        this.manufacturer = value;
    }

    /**
     * Gets the value of the model property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getModel() {
        return model;
    }

    /**
     * Sets the value of the model property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setModel(String value) {
        this.model = value;
    }

    public boolean equals(Object object) {
        // A null argument also returns false here. Instances of subclasses pass this check.
        if (!(object instanceof Modem)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final Modem that = ((Modem) object);
        {
            Integer lhsPortId;
            lhsPortId = this.getPortId();
            Integer rhsPortId;
            rhsPortId = that.getPortId();
            // This comparison is null-safe: two nulls match, but a null and a value do not.
            if ((lhsPortId!= null)?(!lhsPortId.equals(rhsPortId)):(rhsPortId!= null)) {
                return false;
            }
        }
        {
            Integer lhsPin;
            lhsPin = this.getPin();
            Integer rhsPin;
            rhsPin = that.getPin();
            if ((lhsPin!= null)?(!lhsPin.equals(rhsPin)):(rhsPin!= null)) {
                return false;
            }
        }
        {
            String lhsSmsc;
            lhsSmsc = this.getSmsc();
            String rhsSmsc;
            rhsSmsc = that.getSmsc();
            if ((lhsSmsc!= null)?(!lhsSmsc.equals(rhsSmsc)):(rhsSmsc!= null)) {
                return false;
            }
        }
        {
            String lhsManufacturer;
            lhsManufacturer = this.getManufacturer();
            String rhsManufacturer;
            rhsManufacturer = that.getManufacturer();
            if ((lhsManufacturer!= null)?(!lhsManufacturer.equals(rhsManufacturer)):(rhsManufacturer!= null)) {
                return false;
            }
        }
        {
            String lhsModel;
            lhsModel = this.getModel();
            String rhsModel;
            rhsModel = that.getModel();
            if ((lhsModel!= null)?(!lhsModel.equals(rhsModel)):(rhsModel!= null)) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        // Fields are folded in a fixed order with factor 31, starting at 1, and a null field adds
        // 0. A modem with nothing set hashes to 31^5 = 28629151, the same as an all-unset
        // MicConfig.
        int currentHashCode = 1;
        {
            Integer thePortId;
            thePortId = this.getPortId();
            currentHashCode = ((currentHashCode * 31) + ((thePortId!= null)?thePortId.hashCode(): 0));
        }
        {
            Integer thePin;
            thePin = this.getPin();
            currentHashCode = ((currentHashCode * 31) + ((thePin!= null)?thePin.hashCode(): 0));
        }
        {
            String theSmsc;
            theSmsc = this.getSmsc();
            currentHashCode = ((currentHashCode * 31) + ((theSmsc!= null)?theSmsc.hashCode(): 0));
        }
        {
            String theManufacturer;
            theManufacturer = this.getManufacturer();
            currentHashCode = ((currentHashCode * 31) + ((theManufacturer!= null)?theManufacturer.hashCode(): 0));
        }
        {
            String theModel;
            theModel = this.getModel();
            currentHashCode = ((currentHashCode * 31) + ((theModel!= null)?theModel.hashCode(): 0));
        }
        return currentHashCode;
    }

    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // A null locator marks this object as the top of the printed tree.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Start, fields and end must stay in this order so that the strategy's opening and closing
        // output encloses the fields.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            // Null values go to the strategy unchanged, and it decides how to print them.
            Integer thePortId;
            thePortId = this.getPortId();
            strategy.appendField(locator, this, "portId", buffer, thePortId);
        }
        {
            Integer thePin;
            thePin = this.getPin();
            strategy.appendField(locator, this, "pin", buffer, thePin);
        }
        {
            String theSmsc;
            theSmsc = this.getSmsc();
            strategy.appendField(locator, this, "smsc", buffer, theSmsc);
        }
        {
            String theManufacturer;
            theManufacturer = this.getManufacturer();
            strategy.appendField(locator, this, "manufacturer", buffer, theManufacturer);
        }
        {
            String theModel;
            theModel = this.getModel();
            strategy.appendField(locator, this, "model", buffer, theModel);
        }
        return buffer;
    }

}

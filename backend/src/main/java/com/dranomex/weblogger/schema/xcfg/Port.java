/*
 * Maps the abstract port element's six XML attributes straight onto fields, because field access
 * is set, and gives value-based equals, hashCode and toString over them. Subtypes declared on the
 * class are bound along with it, so a list typed as Port can be filled with concrete ports. The
 * optional undeletable and hidden flags are held as nullable Booleans, but every read here turns
 * null into false, so an absent flag and an explicit false are treated as the same value. A
 * subclass adds its own fields by calling super.equals, super.hashCode and super.appendFields, as
 * SerialPort does.
 */
package com.dranomex.weblogger.schema.xcfg;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * 
 *                 Base class for ports
 *             
 * 
 * <p>Java class for port complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="port">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="portId" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="timeout" use="required" type="{http://www.w3.org/2001/XMLSchema}short" />
 *       &lt;attribute name="retries" use="required" type="{http://www.w3.org/2001/XMLSchema}byte" />
 *       &lt;attribute name="pollDelayTime" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="undeletable" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="hidden" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "port")
@XmlSeeAlso({
    // Listing the concrete subtypes makes JAXB include them whenever Port is bound; Port itself is
    // abstract and can never be created on unmarshal.
    Netport.class,
    SerialPort.class
})
public abstract class Port implements ToString
{

    // Primitive required attributes: JAXB does not enforce required without schema validation, so
    // an absent attribute leaves the field at 0.
    @XmlAttribute(name = "portId", required = true)
    protected int portId;
    @XmlAttribute(name = "timeout", required = true)
    protected short timeout;
    // Held as a byte to match xs:byte, so only -128..127 fit.
    @XmlAttribute(name = "retries", required = true)
    protected byte retries;
    @XmlAttribute(name = "pollDelayTime", required = true)
    protected int pollDelayTime;
    // A Boolean object rather than a primitive, so the attribute can be absent; null leaves it out
    // when marshalled.
    @XmlAttribute(name = "undeletable")
    protected Boolean undeletable;
    @XmlAttribute(name = "hidden")
    protected Boolean hidden;

    /**
     * Gets the value of the portId property.
     * 
     */
    public int getPortId() {
        return portId;
    }

    /**
     * Sets the value of the portId property.
     * 
     */
    public void setPortId(int value) {
        this.portId = value;
    }

    /**
     * Gets the value of the timeout property.
     * 
     */
    public short getTimeout() {
        return timeout;
    }

    /**
     * Sets the value of the timeout property.
     * 
     */
    public void setTimeout(short value) {
        this.timeout = value;
    }

    /**
     * Gets the value of the retries property.
     * 
     */
    public byte getRetries() {
        return retries;
    }

    /**
     * Sets the value of the retries property.
     * 
     */
    public void setRetries(byte value) {
        this.retries = value;
    }

    /**
     * Gets the value of the pollDelayTime property.
     * 
     */
    public int getPollDelayTime() {
        return pollDelayTime;
    }

    /**
     * Sets the value of the pollDelayTime property.
     * 
     */
    public void setPollDelayTime(int value) {
        this.pollDelayTime = value;
    }

    /**
     * Gets the value of the undeletable property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isUndeletable() {
        // A missing attribute reads as false, never null, so callers can use the result directly
        // in conditions.
        if (undeletable == null) {
            return false;
        } else {
            return undeletable;
        }
    }

    /**
     * Sets the value of the undeletable property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setUndeletable(Boolean value) {
        this.undeletable = value;
    }

    /**
     * Gets the value of the hidden property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isHidden() {
        if (hidden == null) {
            return false;
        } else {
            return hidden;
        }
    }

    /**
     * Sets the value of the hidden property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setHidden(Boolean value) {
        this.hidden = value;
    }

    public boolean equals(Object object) {
        // The instanceof test also returns false for a null argument before any field is read.
        if (!(object instanceof Port)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final Port that = ((Port) object);
        {
            int lhsPortId;
            lhsPortId = this.getPortId();
            int rhsPortId;
            rhsPortId = that.getPortId();
            if (lhsPortId != rhsPortId) {
                return false;
            }
        }
        {
            short lhsTimeout;
            lhsTimeout = this.getTimeout();
            short rhsTimeout;
            rhsTimeout = that.getTimeout();
            if (lhsTimeout != rhsTimeout) {
                return false;
            }
        }
        {
            byte lhsRetries;
            lhsRetries = this.getRetries();
            byte rhsRetries;
            rhsRetries = that.getRetries();
            if (lhsRetries != rhsRetries) {
                return false;
            }
        }
        {
            int lhsPollDelayTime;
            lhsPollDelayTime = this.getPollDelayTime();
            int rhsPollDelayTime;
            rhsPollDelayTime = that.getPollDelayTime();
            if (lhsPollDelayTime != rhsPollDelayTime) {
                return false;
            }
        }
        {
            boolean lhsUndeletable;
            // The null check gives the same result as isUndeletable's own fallback: null and FALSE
            // both become false and compare equal.
            lhsUndeletable = ((this.undeletable!= null)?this.isUndeletable(): false);
            boolean rhsUndeletable;
            rhsUndeletable = ((that.undeletable!= null)?that.isUndeletable(): false);
            if (lhsUndeletable != rhsUndeletable) {
                return false;
            }
        }
        {
            boolean lhsHidden;
            lhsHidden = ((this.hidden!= null)?this.isHidden(): false);
            boolean rhsHidden;
            rhsHidden = ((that.hidden!= null)?that.isHidden(): false);
            if (lhsHidden != rhsHidden) {
                return false;
            }
        }
        return true;
    }

    // Folds each field into a running value with multiplier 31. For portId, timeout, retries and
    // pollDelayTime all 0 and both flags null, the value goes 1, 31, 961, 29791, 923521, 28629151,
    // then 28630388 after adding 1237 and 887543265 after the last flag.
    public int hashCode() {
        int currentHashCode = 1;
        currentHashCode *= 31;
        int thePortId;
        thePortId = this.getPortId();
        currentHashCode += thePortId;
        currentHashCode *= 31;
        short theTimeout;
        theTimeout = this.getTimeout();
        // The short and byte values widen to int with their sign kept, so a negative timeout or
        // retries lowers the sum.
        currentHashCode += theTimeout;
        currentHashCode *= 31;
        byte theRetries;
        theRetries = this.getRetries();
        currentHashCode += theRetries;
        currentHashCode *= 31;
        int thePollDelayTime;
        thePollDelayTime = this.getPollDelayTime();
        currentHashCode += thePollDelayTime;
        currentHashCode *= 31;
        boolean theUndeletable;
        theUndeletable = ((this.undeletable!= null)?this.isUndeletable(): false);
        // 1231 for true and 1237 for false are the constants Boolean.hashCode uses; flags are
        // normalised the same way as in equals, which keeps the two methods consistent.
        currentHashCode += (theUndeletable? 1231 : 1237);
        currentHashCode *= 31;
        boolean theHidden;
        theHidden = ((this.hidden!= null)?this.isHidden(): false);
        currentHashCode += (theHidden? 1231 : 1237);
        return currentHashCode;
    }

    // Uses the shared JAXB strategy with no locator, since this object is the root of the printed
    // tree.
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Start, fields and end are written in that order; appendFields is called through this, so a
    // subclass override adds its fields inside the same brackets.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Fields are appended in schema attribute order; subclasses call this first, so base fields
    // always print before their own.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            int thePortId;
            thePortId = this.getPortId();
            strategy.appendField(locator, this, "portId", buffer, thePortId);
        }
        {
            short theTimeout;
            theTimeout = this.getTimeout();
            strategy.appendField(locator, this, "timeout", buffer, theTimeout);
        }
        {
            byte theRetries;
            theRetries = this.getRetries();
            strategy.appendField(locator, this, "retries", buffer, theRetries);
        }
        {
            int thePollDelayTime;
            thePollDelayTime = this.getPollDelayTime();
            strategy.appendField(locator, this, "pollDelayTime", buffer, thePollDelayTime);
        }
        {
            boolean theUndeletable;
            // Flags are printed after null becomes false, so the output never shows null for them.
            theUndeletable = ((this.undeletable!= null)?this.isUndeletable(): false);
            strategy.appendField(locator, this, "undeletable", buffer, theUndeletable);
        }
        {
            boolean theHidden;
            theHidden = ((this.hidden!= null)?this.isHidden(): false);
            strategy.appendField(locator, this, "hidden", buffer, theHidden);
        }
        return buffer;
    }

}

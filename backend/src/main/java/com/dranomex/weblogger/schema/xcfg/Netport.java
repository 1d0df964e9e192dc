/*
 * Adds two optional poll-delay attributes to the attributes inherited from Port, and folds them
 * into equality, hashing and toString after the superclass's own fields. The getters give defaults
 * for unset values, while equals, hashCode and appendFields read an unset value as 0. equals and
 * hashCode call the Port versions first, so Port's fields also decide the result here.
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
 * <p>Java class for netport complex type, an extension of port.
 * 
 * <p>When unset, the high priority poll delay defaults to 1 and the
 * low priority poll delay to 10000.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "netport")
@XmlSeeAlso({
    // Listing these subtypes makes a JAXB context built from Netport bind all four classes as
    // well, so their content can be read into Netport-typed references.
    Loopback.class,
    Simulation.class,
    MqttPort.class,
    EthernetPort.class
})
public class Netport
    extends Port
    implements ToString
{

    // Both are nullable Integers, so an absent attribute stays absent when marshalled; the
    // getters, not the fields, hold the defaults.
    @XmlAttribute(name = "highPriorityPollDelayTime")
    protected Integer highPriorityPollDelayTime;
    @XmlAttribute(name = "lowPriorityPollDelayTime")
    protected Integer lowPriorityPollDelayTime;

    /**
     * Gets the value of the highPriorityPollDelayTime property.
     * 
     */
    public int getHighPriorityPollDelayTime() {
        if (highPriorityPollDelayTime == null) {
            return  1;
        } else {
            return highPriorityPollDelayTime;
        }
    }

    /**
     * Sets the value of the highPriorityPollDelayTime property.
     * 
     */
    public void setHighPriorityPollDelayTime(Integer value) {
        // Setting null makes the getter return its default again.
        this.highPriorityPollDelayTime = value;
    }

    /**
     * Gets the value of the lowPriorityPollDelayTime property.
     * 
     */
    public int getLowPriorityPollDelayTime() {
        if (lowPriorityPollDelayTime == null) {
            return  10000;
        } else {
            return lowPriorityPollDelayTime;
        }
    }

    /**
     * Sets the value of the lowPriorityPollDelayTime property.
     * 
     */
    public void setLowPriorityPollDelayTime(Integer value) {
        this.lowPriorityPollDelayTime = value;
    }

    // After the type and identity checks, Port's equals must also hold before the two delays are
    // compared. Each delay reads as 0 when unset, so a high-priority delay explicitly set to 1
    // differs from an unset one, even though getHighPriorityPollDelayTime returns 1 for both.
    public boolean equals(Object object) {
        if (!(object instanceof Netport)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(object)) {
            return false;
        }
        final Netport that = ((Netport) object);
        {
            int lhsHighPriorityPollDelayTime;
            lhsHighPriorityPollDelayTime = (((this.highPriorityPollDelayTime!= null)?this.getHighPriorityPollDelayTime(): 0));
            int rhsHighPriorityPollDelayTime;
            rhsHighPriorityPollDelayTime = (((that.highPriorityPollDelayTime!= null)?that.getHighPriorityPollDelayTime(): 0));
            if (lhsHighPriorityPollDelayTime != rhsHighPriorityPollDelayTime) {
                return false;
            }
        }
        {
            int lhsLowPriorityPollDelayTime;
            lhsLowPriorityPollDelayTime = (((this.lowPriorityPollDelayTime!= null)?this.getLowPriorityPollDelayTime(): 0));
            int rhsLowPriorityPollDelayTime;
            rhsLowPriorityPollDelayTime = (((that.lowPriorityPollDelayTime!= null)?that.getLowPriorityPollDelayTime(): 0));
            if (lhsLowPriorityPollDelayTime != rhsLowPriorityPollDelayTime) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        int currentHashCode = 1;
        // The superclass hash is mixed in first, then each delay, with null read as 0. For
        // example, with both delays unset and a Port hash of s, the result is (31 + s) * 31 * 31,
        // wrapping on int overflow.
        currentHashCode = ((currentHashCode * 31) + super.hashCode());
        {
            int theHighPriorityPollDelayTime;
            theHighPriorityPollDelayTime = (((this.highPriorityPollDelayTime!= null)?this.getHighPriorityPollDelayTime(): 0));
            currentHashCode = ((currentHashCode * 31) + theHighPriorityPollDelayTime);
        }
        {
            int theLowPriorityPollDelayTime;
            theLowPriorityPollDelayTime = (((this.lowPriorityPollDelayTime!= null)?this.getLowPriorityPollDelayTime(): 0));
            currentHashCode = ((currentHashCode * 31) + theLowPriorityPollDelayTime);
        }
        return currentHashCode;
    }

    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // The overridden append writes the strategy's start and end markers for this object; the
    // appendFields call inside it runs the most specific override, so subclass fields are
    // included.
    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Port's fields are written first, so in the output they come before the two delays.
        super.appendFields(locator, buffer, strategy);
        {
            int theHighPriorityPollDelayTime;
            theHighPriorityPollDelayTime = (((this.highPriorityPollDelayTime!= null)?this.getHighPriorityPollDelayTime(): 0));
            strategy.appendField(locator, this, "highPriorityPollDelayTime", buffer, theHighPriorityPollDelayTime);
        }
        {
            int theLowPriorityPollDelayTime;
            theLowPriorityPollDelayTime = (((this.lowPriorityPollDelayTime!= null)?this.getLowPriorityPollDelayTime(): 0));
            strategy.appendField(locator, this, "lowPriorityPollDelayTime", buffer, theLowPriorityPollDelayTime);
        }
        return buffer;
    }

}

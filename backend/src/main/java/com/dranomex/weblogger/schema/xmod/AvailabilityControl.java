/*
 * Binds the availabilityControl root element to two optional xsd:time bounds held as
 * XMLGregorianCalendar. The getters and setters are plain and accept null. equals, hashCode and
 * toString handle each bound separately and treat two nulls as a match. Nothing ties the two
 * bounds together or checks that start comes before end.
 */
package com.dranomex.weblogger.schema.xmod;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * Root element availabilityControl: the daily time band in which the device must be online.
 * Either bound may be absent (null); the offline alarm then uses the start or the end of the day.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "startTime",
    "endTime"
})
@XmlRootElement(name = "availabilityControl")
public class AvailabilityControl implements ToString {

    // Null means the start bound is absent; otherwise only the time-of-day fields allowed by
    // xsd:time are expected to be set.
    @XmlSchemaType(name = "time")
    protected XMLGregorianCalendar startTime;
    // Set independently of startTime, so nothing keeps it later than the start.
    @XmlSchemaType(name = "time")
    protected XMLGregorianCalendar endTime;

    public XMLGregorianCalendar getStartTime() {
        return startTime;
    }

    // Stores the reference it is given without copying or validating it, so later changes to that
    // calendar object show up here.
    public void setStartTime(XMLGregorianCalendar value) {
        this.startTime = value;
    }

    public XMLGregorianCalendar getEndTime() {
        return endTime;
    }

    // Like setStartTime, this keeps the given reference and accepts null.
    public void setEndTime(XMLGregorianCalendar value) {
        this.endTime = value;
    }

    public boolean equals(Object object) {
        if (!(object instanceof AvailabilityControl)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final AvailabilityControl that = ((AvailabilityControl) object);
        {
            // A bound set on one side and null on the other makes the objects unequal; null on
            // both sides counts as a match.
            XMLGregorianCalendar lhsStartTime;
            lhsStartTime = this.getStartTime();
            XMLGregorianCalendar rhsStartTime;
            rhsStartTime = that.getStartTime();
            if (lhsStartTime!= null) {
                if (rhsStartTime!= null) {
                    // Delegates to XMLGregorianCalendar.equals, so the two times match only when
                    // that class considers them equal.
                    if (!lhsStartTime.equals(rhsStartTime)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsStartTime!= null) {
                    return false;
                }
            }
        }
        {
            // The end bound gets the same null-safe check as the start; both must match for equals
            // to return true.
            XMLGregorianCalendar lhsEndTime;
            lhsEndTime = this.getEndTime();
            XMLGregorianCalendar rhsEndTime;
            rhsEndTime = that.getEndTime();
            if (lhsEndTime!= null) {
                if (rhsEndTime!= null) {
                    if (!lhsEndTime.equals(rhsEndTime)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsEndTime!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    public int hashCode() {
        // With both bounds null the result is 1 * 31 = 31, then 31 * 31 = 961. With hashes s and e
        // it is (31 + s) * 31 + e, so swapping the start and end values changes the hash.
        int currentHashCode = 1;
        currentHashCode *= 31;
        {
            XMLGregorianCalendar theStartTime;
            theStartTime = this.getStartTime();
            if (theStartTime!= null) {
                currentHashCode += theStartTime.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            XMLGregorianCalendar theEndTime;
            theEndTime = this.getEndTime();
            if (theEndTime!= null) {
                currentHashCode += theEndTime.hashCode();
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
            // A null bound is still handed to the strategy, so the field appears in the text even
            // when it is absent.
            XMLGregorianCalendar theStartTime;
            theStartTime = this.getStartTime();
            strategy.appendField(locator, this, "startTime", buffer, theStartTime);
        }
        {
            XMLGregorianCalendar theEndTime;
            theEndTime = this.getEndTime();
            strategy.appendField(locator, this, "endTime", buffer, theEndTime);
        }
        return buffer;
    }

}

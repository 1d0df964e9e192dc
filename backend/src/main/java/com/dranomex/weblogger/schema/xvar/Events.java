package com.dranomex.weblogger.schema.xvar;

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
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}event" maxOccurs="unbounded" minOccurs="0"/>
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
    "event"
})
@XmlRootElement(name = "events")
public class Events implements ToString {

    // Stays null until getEvent is first called or JAXB fills it during unmarshalling. The other
    // members read the field directly, so comparing or printing never allocates the list.
    protected List<Event> event;

    /**
     * Gets the value of the event property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the event property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getEvent().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Event }
     * 
     * 
     */
    public List<Event> getEvent() {
        // Lazy creation means this getter never returns null. Callers change the event list
        // through the returned reference, since there is no setter.
        if (event == null) {
            event = new ArrayList<Event>();
        }
        return this.event;
    }

    public boolean equals(Object object) {
        if (!(object instanceof Events)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final Events that = ((Events) object);
        {
            List<Event> lhsEvent;
            // A null list and an empty list count as the same state, so an instance whose list was
            // only touched by getEvent still equals a fresh one.
            lhsEvent = ((this.event == null)||this.event.isEmpty())?null:this.getEvent();
            List<Event> rhsEvent;
            rhsEvent = ((that.event == null)||that.event.isEmpty())?null:that.getEvent();
            if (lhsEvent!= null) {
                if (rhsEvent == null) {
                    return false;
                }
                // List equality depends on order and on Event.equals for each element. The same
                // events in another order are unequal.
                if (!lhsEvent.equals(rhsEvent)) {
                    return false;
                }
            } else {
                if (rhsEvent!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    public int hashCode() {
        int currentHashCode = 1;
        currentHashCode *= 31;
        List<Event> theEvent;
        // Uses the same null-or-empty rule as equals. With no events the result is 1 * 31 = 31;
        // otherwise it is 31 plus the list's hash.
        theEvent = ((this.event == null)||this.event.isEmpty())?null:this.getEvent();
        if (theEvent!= null) {
            currentHashCode += theEvent.hashCode();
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
            List<Event> theEvent;
            // An empty list prints the same as an absent one.
            theEvent = ((this.event == null)||this.event.isEmpty())?null:this.getEvent();
            strategy.appendField(locator, this, "event", buffer, theEvent);
        }
        return buffer;
    }

}

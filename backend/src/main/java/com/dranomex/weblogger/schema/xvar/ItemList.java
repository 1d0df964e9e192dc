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
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "item",
    "customAlarms",
    "events"
})
@XmlRootElement(name = "itemList")
public class ItemList
    implements ToString
{

    // Null until first read through getItem or filled by unmarshalling. There is no setter, so
    // callers change the list that getItem returns.
    protected List<Item> item;
    protected CustomAlarms customAlarms;
    protected Events events;

    /**
     * Gets the value of the item property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the item property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getItem().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Item }
     * 
     * 
     */
    public List<Item> getItem() {
        // Creates the list lazily, so getItem never returns null. A plain read leaves an empty
        // list behind in the field.
        if (item == null) {
            item = new ArrayList<Item>();
        }
        return this.item;
    }

    /**
     * Gets the value of the customAlarms property.
     * 
     * @return
     *     possible object is
     *     {@link CustomAlarms }
     *     
     */
    public CustomAlarms getCustomAlarms() {
        return customAlarms;
    }

    /**
     * Sets the value of the customAlarms property.
     * 
     * @param value
     *     allowed object is
     *     {@link CustomAlarms }
     *     
     */
    public void setCustomAlarms(CustomAlarms value) {
        this.customAlarms = value;
    }

    /**
     * Gets the value of the events property.
     * 
     * @return
     *     possible object is
     *     {@link Events }
     *     
     */
    public Events getEvents() {
        return events;
    }

    /**
     * Sets the value of the events property.
     * 
     * @param value
     *     allowed object is
     *     {@link Events }
     *     
     */
    public void setEvents(Events value) {
        this.events = value;
    }

    // The instanceof test runs first, so a null argument returns false.
    public boolean equals(Object object) {
        if (!(object instanceof ItemList)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final ItemList that = ((ItemList) object);
        {
            List<Item> lhsItem;
            // Reads the field rather than getItem, so comparing never allocates a list. A null
            // list and an empty list both map to null here. An ItemList that never had items
            // therefore equals one whose items were all removed.
            lhsItem = (((this.item!= null)&&(!this.item.isEmpty()))?this.getItem():null);
            List<Item> rhsItem;
            rhsItem = (((that.item!= null)&&(!that.item.isEmpty()))?that.getItem():null);
            if (lhsItem!= null) {
                if (rhsItem == null) {
                    return false;
                }
                // List equality depends on order and on Item.equals for each element.
                if (!lhsItem.equals(rhsItem)) {
                    return false;
                }
            } else {
                if (rhsItem!= null) {
                    return false;
                }
            }
        }
        {
            CustomAlarms lhsCustomAlarms;
            lhsCustomAlarms = this.getCustomAlarms();
            CustomAlarms rhsCustomAlarms;
            rhsCustomAlarms = that.getCustomAlarms();
            if (lhsCustomAlarms!= null) {
                if (rhsCustomAlarms == null) {
                    return false;
                }
                if (!lhsCustomAlarms.equals(rhsCustomAlarms)) {
                    return false;
                }
            } else {
                if (rhsCustomAlarms!= null) {
                    return false;
                }
            }
        }
        {
            Events lhsEvents;
            lhsEvents = this.getEvents();
            Events rhsEvents;
            rhsEvents = that.getEvents();
            if (lhsEvents!= null) {
                if (rhsEvents == null) {
                    return false;
                }
                if (!lhsEvents.equals(rhsEvents)) {
                    return false;
                }
            } else {
                if (rhsEvents!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    // Must agree with equals. Null and empty lists both contribute 0, and the list hash covers
    // each Item in order.
    public int hashCode() {
        int currentHashCode = 1;
        currentHashCode *= 31;
        List<Item> theItem;
        theItem = (((this.item!= null)&&(!this.item.isEmpty()))?this.getItem():null);
        if (theItem!= null) {
            currentHashCode += theItem.hashCode();
        }
        currentHashCode *= 31;
        CustomAlarms theCustomAlarms;
        theCustomAlarms = this.getCustomAlarms();
        if (theCustomAlarms!= null) {
            currentHashCode += theCustomAlarms.hashCode();
        }
        currentHashCode *= 31;
        Events theEvents;
        theEvents = this.getEvents();
        if (theEvents!= null) {
            currentHashCode += theEvents.hashCode();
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
            List<Item> theItem;
            // An empty list prints the same as an absent one, which keeps toString in line with
            // equals.
            theItem = (((this.item!= null)&&(!this.item.isEmpty()))?this.getItem():null);
            strategy.appendField(locator, this, "item", buffer, theItem);
        }
        {
            CustomAlarms theCustomAlarms;
            theCustomAlarms = this.getCustomAlarms();
            strategy.appendField(locator, this, "customAlarms", buffer, theCustomAlarms);
        }
        {
            Events theEvents;
            theEvents = this.getEvents();
            strategy.appendField(locator, this, "events", buffer, theEvents);
        }
        return buffer;
    }

}

/*
 * Carries a string-to-string map in XML as a list of entry elements, each with a key attribute and
 * the value as its text; XmlHashMapTypeAdapter converts between this form and a HashMap. getEntry
 * creates the list lazily. equals, hashCode and toString read the field directly, so they never
 * allocate the list, and they treat a null list and an empty list alike. Entry follows the same
 * pattern as the other bound classes: a null-safe equals, a 31-based hash and a strategy-driven
 * toString over value and then key.
 */
package com.dranomex.weblogger.schema.commons;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * With field access, the unannotated entry field is still bound, as repeated elements named entry
 * in the package namespace.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "xmlHashMapType", propOrder = {
        "entry"
})
public class XmlHashMapType
    implements ToString
{

    // Stays null until getEntry is first called or JAXB fills it. Entries keep document order, and
    // duplicate keys are not merged here.
    protected List<Entry> entry;

    /**
     * Gets the value of the entry property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the entry property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getEntry().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link XmlHashMapType.Entry }
     * 
     * 
     */
    public List<Entry> getEntry() {
        // Lazy creation means getEntry never returns null. The returned list is the live field, so
        // adding to it changes this object.
        if (entry == null) {
            entry = new ArrayList<Entry>();
        }
        return this.entry;
    }

    @Override
    public boolean equals(final Object object) {
        if (!(object instanceof XmlHashMapType)) {
            return false;
        }

        if (this == object) {
            return true;
        }

        final XmlHashMapType that = ((XmlHashMapType) object);

        {
            List<Entry> lhsEntry;
            // Null and empty both become null here, so an instance that never touched its list
            // equals one whose list was created and left empty. The field is read directly to
            // avoid creating the list as a side effect.
            lhsEntry = ((this.entry!= null)&&(!this.entry.isEmpty()))?this.getEntry():null;
            List<Entry> rhsEntry;
            rhsEntry = ((that.entry!= null)&&(!that.entry.isEmpty()))?that.getEntry():null;
            if (lhsEntry!= null) {
                if (rhsEntry == null) {
                    return false;
                }
                // List.equals is order-sensitive: the same entries in a different order make two
                // instances unequal, even though they convert to equal HashMaps.
                if (!lhsEntry.equals(rhsEntry)) {
                    return false;
                }
            }
            else {
                if (rhsEntry!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int currentHashCode = 1;
        {
            currentHashCode*= 31;
            List<Entry> theEntry;
            // A null or empty list adds nothing, so either one hashes to 1*31 = 31, keeping
            // hashCode consistent with equals.
            theEntry = ((this.entry!= null)&&(!this.entry.isEmpty()))?this.getEntry():null;
            if (theEntry!= null) {
                currentHashCode += theEntry.hashCode();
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
            List<Entry> theEntry;
            // An empty list is passed to the strategy as null, so it prints the same as a missing
            // one.
            theEntry = ((this.entry!= null)&&(!this.entry.isEmpty()))?this.getEntry():null;
            strategy.appendField(locator, this, "entry", buffer, theEntry);
        }
        return buffer;
    }

    // Anonymous nested type (empty name), so it has no global type in the schema and appears only
    // inside the map element.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "value"
    })
    public static class Entry
        implements ToString
    {

        // The element text is the entry's value; it may be null when the map held a null value.
        @XmlValue
        protected String value;
        // Required in the schema but not checked here, so an entry without it unmarshals with a
        // null key.
        @XmlAttribute(name = "key", required = true)
        protected String key;

        /**
         * Gets the value of the value property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getValue() {
            return value;
        }

        /**
         * Sets the value of the value property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setValue(String value) {
            this.value = value;
        }

        /**
         * Gets the value of the key property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getKey() {
            return key;
        }

        /**
         * Sets the value of the key property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setKey(String value) {
            this.key = value;
        }

        @Override
        public boolean equals(final Object object) {
            if (!(object instanceof Entry)) {
                return false;
            }

            if (this == object) {
                return true;
            }

            final Entry that = ((Entry) object);

            {
                String lhsValue;
                lhsValue = this.getValue();
                String rhsValue;
                rhsValue = that.getValue();
                // Null-safe compare of value and then key; any mismatch returns false immediately.
                if (lhsValue!= null) {
                    if (rhsValue == null) {
                        return false;
                    }
                    if (!lhsValue.equals(rhsValue)) {
                        return false;
                    }
                }
                else {
                    if (rhsValue!= null) {
                        return false;
                    }
                }
            }
            {
                String lhsKey;
                lhsKey = this.getKey();
                String rhsKey;
                rhsKey = that.getKey();
                if (lhsKey!= null) {
                    if (rhsKey == null) {
                        return false;
                    }
                    if (!lhsKey.equals(rhsKey)) {
                        return false;
                    }
                }
                else {
                    if (rhsKey!= null) {
                        return false;
                    }
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Folds value and then key with multiplier 31. An entry with both fields null hashes
            // to 1*31*31 = 961, and swapping the two blocks would change every hash.
            int currentHashCode = 1;
            {
                currentHashCode*= 31;
                String theValue;
                theValue = this.getValue();
                if (theValue!= null) {
                    currentHashCode += theValue.hashCode();
                }
            }
            {
                currentHashCode*= 31;
                String theKey;
                theKey = this.getKey();
                if (theKey!= null) {
                    currentHashCode += theKey.hashCode();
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

        // Wraps the two fields in the strategy's start and end text and returns the same buffer
        // for chaining.
        public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
            strategy.appendStart(locator, this, buffer);
            appendFields(locator, buffer, strategy);
            strategy.appendEnd(locator, this, buffer);
            return buffer;
        }

        public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
            {
                String theValue;
                theValue = this.getValue();
                strategy.appendField(locator, this, "value", buffer, theValue);
            }
            {
                String theKey;
                theKey = this.getKey();
                strategy.appendField(locator, this, "key", buffer, theKey);
            }
            return buffer;
        }

    }

}

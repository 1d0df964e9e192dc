package com.dranomex.weblogger.schema.xmod;

import java.util.ArrayList;
import java.util.List;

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
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}placeholder" maxOccurs="unbounded"/>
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
                "placeholder"
})
@XmlRootElement(name = "sobstitutionParameters")
public class SobstitutionParameters implements ToString {

    // The list is created lazily, so the field stays null until getPlaceholder() is first called
    // or a value is assigned.
    @XmlElement(required = true)
    protected List<Placeholder> placeholder;

    /**
     * Gets the value of the placeholder property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the placeholder property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getPlaceholder().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Placeholder }
     * 
     * 
     */
    public List<Placeholder> getPlaceholder() {
        // Even a plain read attaches an empty list to this object. Every call returns the same
        // live list.
        if (placeholder == null) {
            placeholder = new ArrayList<Placeholder>();
        }
        return this.placeholder;
    }

    public boolean equals(Object object) {
        if (!(object instanceof SobstitutionParameters)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final SobstitutionParameters that = ((SobstitutionParameters) object);
        {
            List<Placeholder> lhsPlaceholder;
            // The field is read directly so that comparing never creates a list, and an empty list
            // is treated as null. An untouched instance therefore equals one whose list was
            // fetched but left empty.
            lhsPlaceholder = (((this.placeholder!= null)&&(!this.placeholder.isEmpty()))?this.getPlaceholder():null);
            List<Placeholder> rhsPlaceholder;
            rhsPlaceholder = (((that.placeholder!= null)&&(!that.placeholder.isEmpty()))?that.getPlaceholder():null);
            if (lhsPlaceholder != null) {
                if (rhsPlaceholder == null) {
                    return false;
                }
                // List.equals is order-sensitive and compares elements with Placeholder.equals, so
                // the same placeholders in a different order are unequal.
                if (!lhsPlaceholder.equals(rhsPlaceholder)) {
                    return false;
                }
            } else if (rhsPlaceholder != null) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        int currentHashCode = 1;
        {
            currentHashCode *= 31;
            List<Placeholder> thePlaceholder;
            // The same empty-as-null rule as in equals keeps the hash codes consistent. A null or
            // empty list gives 31.
            thePlaceholder = (((this.placeholder!= null)&&(!this.placeholder.isEmpty()))?this.getPlaceholder():null);
            if (thePlaceholder != null) {
                currentHashCode += thePlaceholder.hashCode();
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
            List<Placeholder> thePlaceholder;
            // An empty list prints like a missing one, so the output cannot tell the two apart.
            thePlaceholder = (((this.placeholder!= null)&&(!this.placeholder.isEmpty()))?this.getPlaceholder():null);
            strategy.appendField(locator, this, "placeholder", buffer, thePlaceholder);
        }
        return buffer;
    }

}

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
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 *
 * <pre>
 * &lt;complexType&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element ref="allowedFileType" maxOccurs="unbounded"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "allowedFileType" })
@XmlRootElement(name = "allowedFileTypesList")
public class AllowedFileTypesList implements ToString {

    // Each entry is bound to an allowedFileType element holding a Filter. The list stays null
    // until unmarshalling fills it or the getter is first called. The schema's rule of at least
    // one entry is not enforced here.
    @XmlElement(required = true)
    protected List<Filter> allowedFileType;

    /**
     * Gets the value of the allowedFileType property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot.
     * Therefore any modification you make to the returned list will be present
     * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
     * for the allowedFileType property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getAllowedFileType().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Filter }
     *
     *
     */
    public List<Filter> getAllowedFileType() {
        // Because creation is lazy, a plain read allocates the list. equals and hashCode treat an
        // empty list as absent, so that allocation never changes equality.
        if (allowedFileType == null) {
            allowedFileType = new ArrayList<Filter>();
        }
        return this.allowedFileType;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof AllowedFileTypesList)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final AllowedFileTypesList that = ((AllowedFileTypesList) object);
        {
            // An empty list compares like a missing one
            List<Filter> lhsAllowedFileType;
            // The field is tested directly so that comparing never allocates a list. A null list
            // and an empty one compare as equal.
            lhsAllowedFileType = ((this.allowedFileType == null) || this.allowedFileType.isEmpty()) ? null : this.getAllowedFileType();
            List<Filter> rhsAllowedFileType;
            rhsAllowedFileType = ((that.allowedFileType == null) || that.allowedFileType.isEmpty()) ? null : that.getAllowedFileType();
            if (lhsAllowedFileType != null) {
                if (rhsAllowedFileType == null) {
                    return false;
                }
                // List equality is order-sensitive and checks entries one by one with Filter's own
                // equals.
                if (!lhsAllowedFileType.equals(rhsAllowedFileType)) {
                    return false;
                }
            } else {
                if (rhsAllowedFileType != null) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int currentHashCode = 1;
        currentHashCode *= 31;
        {
            List<Filter> theAllowedFileType;
            // A null or empty list adds nothing, so the hash is 31. This must match the
            // empty-as-missing rule in equals.
            theAllowedFileType = ((this.allowedFileType == null) || this.allowedFileType.isEmpty()) ? null : this.getAllowedFileType();
            if (theAllowedFileType != null) {
                currentHashCode += theAllowedFileType.hashCode();
            }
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

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            List<Filter> theAllowedFileType;
            // An empty list prints as null, so it looks the same as one never created.
            theAllowedFileType = ((this.allowedFileType == null) || this.allowedFileType.isEmpty()) ? null : this.getAllowedFileType();
            strategy.appendField(locator, this, "allowedFileType", buffer, theAllowedFileType);
        }
        return buffer;
    }

}

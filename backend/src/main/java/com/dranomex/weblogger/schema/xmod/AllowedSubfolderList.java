/*
 * Binds the allowedSubfolderList root element to an ordered list of Filter entries for subfolder
 * names. The getter creates the list on first use. equals, hashCode and toString all map an empty
 * list to null, so "never touched" and "empty" behave identically in comparison, hashing and
 * printing. Because List.equals is used, the order of entries is part of equality.
 */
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
 * Root element allowedSubfolderList: the subfolder name filters a folder accepts, one
 * allowedSubfolder each.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "allowedSubfolder"
})
@XmlRootElement(name = "allowedSubfolderList")
public class AllowedSubfolderList implements ToString {

    // Stays null until getAllowedSubfolder is called; equals, hashCode and appendFields read the
    // field itself, so they never allocate it.
    @XmlElement(required = true)
    protected List<Filter> allowedSubfolder;

    // Hands out the live list with no copy; callers add filters through it because there is no
    // setter.
    public List<Filter> getAllowedSubfolder() {
        if (allowedSubfolder == null) {
            allowedSubfolder = new ArrayList<Filter>();
        }
        return this.allowedSubfolder;
    }

    public boolean equals(Object object) {
        if (!(object instanceof AllowedSubfolderList)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final AllowedSubfolderList that = ((AllowedSubfolderList) object);
        {
            List<Filter> lhsAllowedSubfolder;
            // Null and empty both normalise to null, so two objects with no filters are equal
            // however each was built.
            lhsAllowedSubfolder = ((this.allowedSubfolder!= null)&&(!this.allowedSubfolder.isEmpty())?this.getAllowedSubfolder(): null);
            List<Filter> rhsAllowedSubfolder;
            rhsAllowedSubfolder = ((that.allowedSubfolder!= null)&&(!that.allowedSubfolder.isEmpty())?that.getAllowedSubfolder(): null);
            if (lhsAllowedSubfolder!= null) {
                if (rhsAllowedSubfolder!= null) {
                    // Element-wise, in order, using Filter's equals: the same filters in a
                    // different order make the lists unequal.
                    if (!lhsAllowedSubfolder.equals(rhsAllowedSubfolder)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsAllowedSubfolder!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    public int hashCode() {
        // With no filters the hash stays at 31; otherwise the list's own hash is added, so equal
        // objects always hash alike.
        int currentHashCode = 1;
        currentHashCode *= 31;
        {
            List<Filter> theAllowedSubfolder;
            theAllowedSubfolder = ((this.allowedSubfolder!= null)&&(!this.allowedSubfolder.isEmpty())?this.getAllowedSubfolder(): null);
            if (theAllowedSubfolder!= null) {
                currentHashCode += theAllowedSubfolder.hashCode();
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
            List<Filter> theAllowedSubfolder;
            theAllowedSubfolder = ((this.allowedSubfolder!= null)&&(!this.allowedSubfolder.isEmpty())?this.getAllowedSubfolder(): null);
            // An empty list is printed as null, in the same way as one that was never created.
            strategy.appendField(locator, this, "allowedSubfolder", buffer, theAllowedSubfolder);
        }
        return buffer;
    }

}

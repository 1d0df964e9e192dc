/*
 * Binds the allowedFilesList root element to an ordered list of Filter entries. The list is
 * created lazily by its getter. equals, hashCode and toString treat a null list and an empty one
 * alike, so an object never filled and one whose getter was only called compare equal, hash to the
 * same value and print the same. Comparison uses List.equals, so entry order matters.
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
 * Root element allowedFilesList: the file name filters a folder accepts, one allowedFile each.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "allowedFile"
})
@XmlRootElement(name = "allowedFilesList")
public class AllowedFilesList implements ToString {

    // Null until getAllowedFile first runs; the methods below read the field directly so that they
    // do not create the list.
    @XmlElement(required = true)
    protected List<Filter> allowedFile;

    // Returns the live list, not a copy, so adding or removing entries changes this object; there
    // is no setter.
    public List<Filter> getAllowedFile() {
        if (allowedFile == null) {
            allowedFile = new ArrayList<Filter>();
        }
        return this.allowedFile;
    }

    public boolean equals(Object object) {
        if (!(object instanceof AllowedFilesList)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final AllowedFilesList that = ((AllowedFilesList) object);
        {
            List<Filter> lhsAllowedFile;
            // Both null and empty become null here, so an empty list on one side and a missing
            // list on the other still count as equal.
            lhsAllowedFile = ((this.allowedFile!= null)&&(!this.allowedFile.isEmpty())?this.getAllowedFile(): null);
            List<Filter> rhsAllowedFile;
            rhsAllowedFile = ((that.allowedFile!= null)&&(!that.allowedFile.isEmpty())?that.getAllowedFile(): null);
            if (lhsAllowedFile!= null) {
                if (rhsAllowedFile!= null) {
                    // Compares entries pair by pair in order through Filter's equals; the same
                    // filters in a different order are unequal.
                    if (!lhsAllowedFile.equals(rhsAllowedFile)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsAllowedFile!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    public int hashCode() {
        // An empty or missing list leaves the hash at 1 * 31 = 31, which matches equals treating
        // the two cases alike.
        int currentHashCode = 1;
        currentHashCode *= 31;
        {
            List<Filter> theAllowedFile;
            theAllowedFile = ((this.allowedFile!= null)&&(!this.allowedFile.isEmpty())?this.getAllowedFile(): null);
            if (theAllowedFile!= null) {
                currentHashCode += theAllowedFile.hashCode();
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
            List<Filter> theAllowedFile;
            theAllowedFile = ((this.allowedFile!= null)&&(!this.allowedFile.isEmpty())?this.getAllowedFile(): null);
            // An empty list is passed to the strategy as null, so it prints like a missing one.
            strategy.appendField(locator, this, "allowedFile", buffer, theAllowedFile);
        }
        return buffer;
    }

}

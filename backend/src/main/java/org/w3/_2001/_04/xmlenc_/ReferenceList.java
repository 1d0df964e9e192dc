/*
 * Maps the root ReferenceList element, in an anonymous schema type, to one live list of child DOM
 * elements. JAXB fills the list, getDataReferenceOrKeyReference hands it out, and equals, hashCode
 * and the JAXBToStringStrategy-based toString use only that list. An absent list and an empty one
 * are handled the same way throughout.
 */
package org.w3._2001._04.xmlenc_;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;
import org.w3c.dom.Element;

/**
 * Root element ReferenceList of XML Encryption: its DataReference and KeyReference children, kept
 * as DOM elements in document order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "dataReferenceOrKeyReference"
})
@XmlRootElement(name = "ReferenceList")
public class ReferenceList implements ToString {

    // Any child element is accepted, not only the two names the field suggests; order is kept as
    // in the document.
    @XmlAnyElement
    protected List<Element> dataReferenceOrKeyReference;

    // The list is created on first call and returned live, not copied, so callers change the
    // element's children through it.
    public List<Element> getDataReferenceOrKeyReference() {
        if (dataReferenceOrKeyReference == null) {
            dataReferenceOrKeyReference = new ArrayList<Element>();
        }
        return this.dataReferenceOrKeyReference;
    }

    public boolean equals(Object object) {
        if (!(object instanceof ReferenceList)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final ReferenceList that = ((ReferenceList) object);
        {
            List<Element> lhsDataReferenceOrKeyReference;
            // Null and empty both become null, so a never-read list equals an empty one. Non-empty
            // lists must hold equal elements in the same order, so the same references in swapped
            // positions are not equal.
            lhsDataReferenceOrKeyReference = ((this.dataReferenceOrKeyReference!= null)&&(!this.dataReferenceOrKeyReference.isEmpty())?this.getDataReferenceOrKeyReference(): null);
            List<Element> rhsDataReferenceOrKeyReference;
            rhsDataReferenceOrKeyReference = ((that.dataReferenceOrKeyReference!= null)&&(!that.dataReferenceOrKeyReference.isEmpty())?that.getDataReferenceOrKeyReference(): null);
            if (lhsDataReferenceOrKeyReference!= null) {
                if (rhsDataReferenceOrKeyReference!= null) {
                    if (!lhsDataReferenceOrKeyReference.equals(rhsDataReferenceOrKeyReference)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsDataReferenceOrKeyReference!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    // One multiply then the list hash. Absent or empty list: 1 × 31 = 31; otherwise 31 plus the
    // order-sensitive List.hashCode of the elements.
    public int hashCode() {
        int currentHashCode = 1;
        currentHashCode *= 31;
        {
            List<Element> theDataReferenceOrKeyReference;
            theDataReferenceOrKeyReference = ((this.dataReferenceOrKeyReference!= null)&&(!this.dataReferenceOrKeyReference.isEmpty())?this.getDataReferenceOrKeyReference(): null);
            if (theDataReferenceOrKeyReference!= null) {
                currentHashCode += theDataReferenceOrKeyReference.hashCode();
            }
        }
        return currentHashCode;
    }

    // Prints through the shared strategy with a null locator as the root object.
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
            List<Element> theDataReferenceOrKeyReference;
            // An empty list is printed as null, matching how equals and hashCode see it.
            theDataReferenceOrKeyReference = ((this.dataReferenceOrKeyReference!= null)&&(!this.dataReferenceOrKeyReference.isEmpty())?this.getDataReferenceOrKeyReference(): null);
            strategy.appendField(locator, this, "dataReferenceOrKeyReference", buffer, theDataReferenceOrKeyReference);
        }
        return buffer;
    }

}

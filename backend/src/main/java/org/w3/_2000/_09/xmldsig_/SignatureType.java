/*
 * Maps the Signature element to a live list of child DOM elements plus the Id attribute, with JAXB
 * reading and writing the fields directly. equals and hashCode compare only the list and the Id.
 * Both treat a list that was never created like an empty one. toString goes through append and
 * appendFields with JAXBToStringStrategy, so one strategy decides how every field is printed.
 */
package org.w3._2000._09.xmldsig_;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;
import org.w3c.dom.Element;

/**
 * Binds the XML Signature element (SignedInfo, SignatureValue, KeyInfo, Object). The children are
 * kept as DOM elements, so a signed document is written back exactly as it was read; checking the
 * signature is left to the XML signature validator.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignatureType", propOrder = {
    "content"
})
public class SignatureType implements ToString {

    // Holds every child element, whatever its name, in document order; JAXB fills it on
    // unmarshalling and writes each one back on marshalling.
    @XmlAnyElement
    protected List<Element> content;
    @XmlAttribute(name = "Id")
    @XmlSchemaType(name = "ID")
    protected String id;

    // Creates the list on first call and returns it directly, not a copy, so callers add or remove
    // children through it; the list is never null after this call.
    public List<Element> getContent() {
        if (content == null) {
            content = new ArrayList<Element>();
        }
        return this.content;
    }

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    // Any other type, and null, fails the instanceof test first. Otherwise content and Id are
    // compared, each with null matching only null.
    public boolean equals(Object object) {
        if (!(object instanceof SignatureType)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final SignatureType that = ((SignatureType) object);
        {
            List<Element> lhsContent;
            // A null list and an empty list both become null here, so an object whose getContent()
            // was only read still equals one never touched; non-empty lists compare in order,
            // element by element, using each Element's own equals.
            lhsContent = ((this.content!= null)&&(!this.content.isEmpty())?this.getContent(): null);
            List<Element> rhsContent;
            rhsContent = ((that.content!= null)&&(!that.content.isEmpty())?that.getContent(): null);
            if (lhsContent!= null) {
                if (rhsContent!= null) {
                    if (!lhsContent.equals(rhsContent)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsContent!= null) {
                    return false;
                }
            }
        }
        {
            String lhsId;
            lhsId = this.getId();
            String rhsId;
            rhsId = that.getId();
            if (lhsId!= null) {
                if (rhsId!= null) {
                    if (!lhsId.equals(rhsId)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsId!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    // Folds the fields in equals' order, multiplying by 31 before each one; an absent or empty
    // list and a null Id add nothing. With no content and Id "a": 1 → 31 → 31 → 961 → 961 + 97 =
    // 1058. Int overflow simply wraps.
    public int hashCode() {
        int currentHashCode = 1;
        currentHashCode *= 31;
        {
            List<Element> theContent;
            theContent = ((this.content!= null)&&(!this.content.isEmpty())?this.getContent(): null);
            if (theContent!= null) {
                currentHashCode += theContent.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            String theId;
            theId = this.getId();
            if (theId!= null) {
                currentHashCode += theId.hashCode();
            }
        }
        return currentHashCode;
    }

    // Uses the shared strategy instance with a null locator, because this object is the root of
    // what is printed.
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Lets the strategy write the opening and closing around the fields, so a strategy can nest
    // this object inside another's output.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            List<Element> theContent;
            // An empty list is passed as null, so it prints the same as a list that was never
            // created.
            theContent = ((this.content!= null)&&(!this.content.isEmpty())?this.getContent(): null);
            strategy.appendField(locator, this, "content", buffer, theContent);
        }
        {
            String theId;
            theId = this.getId();
            strategy.appendField(locator, this, "id", buffer, theId);
        }
        return buffer;
    }

}

/*
 * Keeps the children of a customization element as raw DOM elements, so content outside the schema
 * is carried through unchanged. getAny creates the list on first use and hands out the live list,
 * which is the only way to change it. equals, hashCode and appendFields read the field without
 * creating it and treat a null list like an empty one. Comparing content is left to the Element
 * objects.
 */
package com.dranomex.weblogger.schema.xmod;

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
 * Root element customization of a release. Its content is free: every child element is kept as
 * it was read (DOM) and written back unchanged.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "any"
})
@XmlRootElement(name = "customization")
public class Customization implements ToString {

    // Every child element, whatever its name, is stored here as an Element in document order.
    @XmlAnyElement
    protected List<Element> any;

    // Never returns null; the list it returns is the one this object holds, so edits to it are
    // edits to this object.
    public List<Element> getAny() {
        if (any == null) {
            any = new ArrayList<Element>();
        }
        return this.any;
    }

    public boolean equals(Object object) {
        if (!(object instanceof Customization)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final Customization that = ((Customization) object);
        {
            List<Element> lhsAny;
            // Null and empty lists both map to null here, so a Customization that was never filled
            // equals one with an empty list, and the getter never allocates during equals.
            lhsAny = ((this.any!= null)&&(!this.any.isEmpty())?this.getAny(): null);
            List<Element> rhsAny;
            rhsAny = ((that.any!= null)&&(!that.any.isEmpty())?that.getAny(): null);
            if (lhsAny!= null) {
                if (rhsAny!= null) {
                    // Order matters, and each pair of elements is compared by the DOM
                    // implementation's own equals.
                    if (!lhsAny.equals(rhsAny)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsAny!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    public int hashCode() {
        // Null or empty gives 31; a filled list adds its List hash to 31, wrapping on int
        // overflow.
        int currentHashCode = 1;
        currentHashCode *= 31;
        {
            List<Element> theAny;
            theAny = ((this.any!= null)&&(!this.any.isEmpty())?this.getAny(): null);
            if (theAny!= null) {
                currentHashCode += theAny.hashCode();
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
            List<Element> theAny;
            // Empty prints as null, the same way equals sees it.
            theAny = ((this.any!= null)&&(!this.any.isEmpty())?this.getAny(): null);
            strategy.appendField(locator, this, "any", buffer, theAny);
        }
        return buffer;
    }

}

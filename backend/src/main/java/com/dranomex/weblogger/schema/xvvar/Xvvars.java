/*
 * Holds the xvvar children of the xvvars root element as one list, which JAXB fills through the
 * field during unmarshalling. equals, hashCode and the toString chain treat a list that was never
 * created and an empty list as the same state, so whether getXvvar was ever called does not change
 * their results.
 */
package com.dranomex.weblogger.schema.xvvar;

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
 * Root element xvvars: the list of the virtual variables (xvvar).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "xvvar"
})
@XmlRootElement(name = "xvvars")
public class Xvvars implements ToString {

    // Without @XmlElement each item is written as an element named after the field, xvvar.
    protected List<Xvvar> xvvar;

    // Creates the list on first call and returns the live list; there is no setter.
    public List<Xvvar> getXvvar() {
        if (xvvar == null) {
            xvvar = new ArrayList<Xvvar>();
        }
        return this.xvvar;
    }

    public boolean equals(Object object) {
        if (!(object instanceof Xvvars)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final Xvvars that = ((Xvvars) object);
        {
            List<Xvvar> lhsXvvar;
            // An empty list is turned into null, so an instance whose list is null and one whose
            // list is empty compare equal; the ternary reads the field before calling the getter,
            // so comparing never creates the list. Non-empty lists are compared element by element
            // with Xvvar.equals.
            lhsXvvar = ((this.xvvar!= null)&&(!this.xvvar.isEmpty())?this.getXvvar(): null);
            List<Xvvar> rhsXvvar;
            rhsXvvar = ((that.xvvar!= null)&&(!that.xvvar.isEmpty())?that.getXvvar(): null);
            if (lhsXvvar!= null) {
                if (rhsXvvar!= null) {
                    if (!lhsXvvar.equals(rhsXvvar)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsXvvar!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    public int hashCode() {
        int currentHashCode = 1;
        currentHashCode *= 31;
        {
            List<Xvvar> theXvvar;
            // The same null-for-empty rule keeps hashing consistent with equals: both cases give
            // 31.
            theXvvar = ((this.xvvar!= null)&&(!this.xvvar.isEmpty())?this.getXvvar(): null);
            if (theXvvar!= null) {
                currentHashCode += theXvvar.hashCode();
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
            List<Xvvar> theXvvar;
            // An empty list is shown as null, the same as a list that was never created.
            theXvvar = ((this.xvvar!= null)&&(!this.xvvar.isEmpty())?this.getXvvar(): null);
            strategy.appendField(locator, this, "xvvar", buffer, theXvvar);
        }
        return buffer;
    }

}

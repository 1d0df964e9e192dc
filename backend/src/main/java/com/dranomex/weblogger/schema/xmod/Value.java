package com.dranomex.weblogger.schema.xmod;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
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
 *       &lt;attribute ref="{}in use="required""/>
 *       &lt;attribute ref="{}out use="required""/>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "value")
public class Value implements ToString {

    /**
     * Both attributes are required by the schema, but the fields are plain Strings that stay null
     * until set, so every method checks for null.
     */
    @XmlAttribute(name = "in", required = true)
    protected String in;
    @XmlAttribute(name = "out", required = true)
    protected String out;

    /**
     * Gets the value of the in property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getIn() {
        return in;
    }

    /**
     * Sets the value of the in property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setIn(String value) {
        this.in = value;
    }

    /**
     * Gets the value of the out property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getOut() {
        return out;
    }

    /**
     * Sets the value of the out property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setOut(String value) {
        this.out = value;
    }

    /**
     * The instanceof test precedes the identity check, so null returns false. The in field is
     * compared before out, and the first mismatch returns.
     */
    public boolean equals(Object object) {
        if (!(object instanceof Value)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final Value that = ((Value) object);
        {
            String lhsIn;
            lhsIn = this.getIn();
            String rhsIn;
            rhsIn = that.getIn();
            if (lhsIn != null) {
                if (rhsIn == null) {
                    return false;
                }
                // String.equals is exact and case-sensitive, so "A" and "a" as in values make two
                // objects unequal.
                if (!lhsIn.equals(rhsIn)) {
                    return false;
                }
            } else if (rhsIn != null) {
                return false;
            }
        }
        {
            String lhsOut;
            lhsOut = this.getOut();
            String rhsOut;
            rhsOut = that.getOut();
            if (lhsOut != null) {
                if (rhsOut == null) {
                    return false;
                }
                if (!lhsOut.equals(rhsOut)) {
                    return false;
                }
            } else if (rhsOut != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * This is consistent with equals: hash = (31 + hash(in)) * 31 + hash(out), where a null adds
     * 0. Swapping the fields changes the result. With in "a" and out null it is (31 + 97) * 31 =
     * 3968, while with in null and out "a" it is 31 * 31 + 97 = 1058.
     */
    public int hashCode() {
        int currentHashCode = 1;
        {
            currentHashCode *= 31;
            String theIn;
            theIn = this.getIn();
            if (theIn != null) {
                currentHashCode += theIn.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theOut;
            theOut = this.getOut();
            if (theOut != null) {
                currentHashCode += theOut.hashCode();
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

    /**
     * appendStart, appendFields and appendEnd must run in this order so that the field text sits
     * between the strategy's opening and closing parts. The same buffer is returned so calls can
     * be chained.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            String theIn;
            theIn = this.getIn();
            strategy.appendField(locator, this, "in", buffer, theIn);
        }
        {
            String theOut;
            theOut = this.getOut();
            strategy.appendField(locator, this, "out", buffer, theOut);
        }
        return buffer;
    }

}

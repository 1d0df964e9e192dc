/*
 * Binds the solumVariable XML type to a Java object that extends Variable with six string
 * attributes: method, endpoint and jsonTagName are marked required, while jsonArrayId,
 * jsonArrayName and objectArrayId are optional. JAXB reads and writes the fields directly because
 * access is set to FIELD, so the getters and setters serve application code and are not used by
 * the binding. equals, hashCode and toString each defer to Variable first and then walk the six
 * attributes in declaration order. The same fields therefore drive equality, hashing and printing.
 */
package com.dranomex.weblogger.protocol.solum.schema.xmod;

import com.dranomex.weblogger.schema.xmod.Variable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * <p>
 * Java class for solumVariable complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "solumVariable")
public class SolumVariable
        extends Variable
        implements ToString {

    /**
     * Required by the binding, but the field can still be null on an object built in code; equals
     * and hashCode treat null as an ordinary value.
     */
    @XmlAttribute(name = "method", required = true)
    protected String method;

    @XmlAttribute(name = "endpoint", required = true)
    protected String endpoint;

    @XmlAttribute(name = "jsonTagName", required = true)
    protected String jsonTagName;

    /**
     * Optional attribute, left null when the XML omits it. A null contributes 0 to the hash.
     */
    @XmlAttribute(name = "jsonArrayId")
    protected String jsonArrayId;

    @XmlAttribute(name = "jsonArrayName")
    protected String jsonArrayName;

    /**
     * Optional like the two fields above, and handled the same way by equals, hashCode and
     * toString.
     */
    @XmlAttribute(name = "objectArrayId")
    protected String objectArrayId;

    /**
     * Gets the value of the method property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getMethod() {
        return method;
    }

    /**
     * Sets the value of the method property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setMethod(String value) {
        // Stores the value without checks, so null and empty strings are accepted as they are.
        this.method = value;
    }

    /**
     * Gets the value of the endpoint property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getEndpoint() {
        return endpoint;
    }

    /**
     * Sets the value of the endpoint property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setEndpoint(String value) {
        this.endpoint = value;
    }

    /**
     * Gets the value of the jsonTagName property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getJsonTagName() {
        return jsonTagName;
    }

    /**
     * Sets the value of the jsonTagName property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setJsonTagName(String value) {
        this.jsonTagName = value;
    }

    /**
     * Gets the value of the jsonArrayId property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getJsonArrayId() {
        return jsonArrayId;
    }

    /**
     * Sets the value of the jsonArrayId property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setJsonArrayId(String value) {
        this.jsonArrayId = value;
    }

    /**
     * Gets the value of the jsonArrayName property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getJsonArrayName() {
        return jsonArrayName;
    }

    /**
     * Sets the value of the jsonArrayName property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setJsonArrayName(String value) {
        this.jsonArrayName = value;
    }

    /**
     * Gets the value of the objectArrayId property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getObjectArrayId() {
        return objectArrayId;
    }

    /**
     * Sets the value of the objectArrayId property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setObjectArrayId(String value) {
        this.objectArrayId = value;
    }

    @Override
    public boolean equals(Object object) {
        // Null and unrelated types fail this test before the identity check, while a subclass
        // instance passes it.
        if (!(object instanceof SolumVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Defers to Variable's comparison first, so objects that differ only in inherited fields
        // return false before any attribute here is read.
        if (!super.equals(object)) {
            return false;
        }
        final SolumVariable that = ((SolumVariable) object);
        {
            // Each block returns false on the first mismatch: both null counts as equal, exactly
            // one null does not, and otherwise String.equals decides, so the comparison is
            // case-sensitive.
            String lhsMethod;
            lhsMethod = this.getMethod();
            String rhsMethod;
            rhsMethod = that.getMethod();
            if (lhsMethod != null) {
                if (rhsMethod == null) {
                    return false;
                }
                if (!lhsMethod.equals(rhsMethod)) {
                    return false;
                }
            } else {
                if (rhsMethod != null) {
                    return false;
                }
            }
        }
        {
            String lhsEndpoint;
            lhsEndpoint = this.getEndpoint();
            String rhsEndpoint;
            rhsEndpoint = that.getEndpoint();
            if (lhsEndpoint != null) {
                if (rhsEndpoint == null) {
                    return false;
                }
                if (!lhsEndpoint.equals(rhsEndpoint)) {
                    return false;
                }
            } else {
                if (rhsEndpoint != null) {
                    return false;
                }
            }
        }
        {
            String lhsJsonTagName;
            lhsJsonTagName = this.getJsonTagName();
            String rhsJsonTagName;
            rhsJsonTagName = that.getJsonTagName();
            if (lhsJsonTagName != null) {
                if (rhsJsonTagName == null) {
                    return false;
                }
                if (!lhsJsonTagName.equals(rhsJsonTagName)) {
                    return false;
                }
            } else {
                if (rhsJsonTagName != null) {
                    return false;
                }
            }
        }
        {
            // The optional attributes use the same null rule, so an object without a jsonArrayId
            // equals only another object that also lacks one.
            String lhsJsonArrayId;
            lhsJsonArrayId = this.getJsonArrayId();
            String rhsJsonArrayId;
            rhsJsonArrayId = that.getJsonArrayId();
            if (lhsJsonArrayId != null) {
                if (rhsJsonArrayId == null) {
                    return false;
                }
                if (!lhsJsonArrayId.equals(rhsJsonArrayId)) {
                    return false;
                }
            } else {
                if (rhsJsonArrayId != null) {
                    return false;
                }
            }
        }
        {
            String lhsJsonArrayName;
            lhsJsonArrayName = this.getJsonArrayName();
            String rhsJsonArrayName;
            rhsJsonArrayName = that.getJsonArrayName();
            if (lhsJsonArrayName != null) {
                if (rhsJsonArrayName == null) {
                    return false;
                }
                if (!lhsJsonArrayName.equals(rhsJsonArrayName)) {
                    return false;
                }
            } else {
                if (rhsJsonArrayName != null) {
                    return false;
                }
            }
        }
        {
            String lhsObjectArrayId;
            lhsObjectArrayId = this.getObjectArrayId();
            String rhsObjectArrayId;
            rhsObjectArrayId = that.getObjectArrayId();
            if (lhsObjectArrayId != null) {
                if (rhsObjectArrayId == null) {
                    return false;
                }
                if (!lhsObjectArrayId.equals(rhsObjectArrayId)) {
                    return false;
                }
            } else {
                if (rhsObjectArrayId != null) {
                    return false;
                }
            }
        }
        // Reached only when the inherited fields and all six attributes match.
        return true;
    }

    @Override
    public int hashCode() {
        // The hash starts at 1, is multiplied by 31 and has the Variable hash added, and then for
        // each of the six attributes is multiplied by 31 again and has the String hash added, or 0
        // for null.
        int currentHashCode = 1;
        currentHashCode = ((currentHashCode * 31) + super.hashCode());
        {
            // Worked example: with super hash h and every attribute null, the result is (31 + h) *
            // 31^6, where 31^6 is 887503681. Because this is computed in int, the result wraps
            // silently on overflow.
            currentHashCode *= 31;
            String theMethod;
            theMethod = this.getMethod();
            if (theMethod != null) {
                currentHashCode += theMethod.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theEndpoint;
            theEndpoint = this.getEndpoint();
            if (theEndpoint != null) {
                currentHashCode += theEndpoint.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theJsonTagName;
            theJsonTagName = this.getJsonTagName();
            if (theJsonTagName != null) {
                currentHashCode += theJsonTagName.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theJsonArrayId;
            theJsonArrayId = this.getJsonArrayId();
            if (theJsonArrayId != null) {
                currentHashCode += theJsonArrayId.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theJsonArrayName;
            theJsonArrayName = this.getJsonArrayName();
            if (theJsonArrayName != null) {
                currentHashCode += theJsonArrayName.hashCode();
            }
        }
        {
            // Every field hashed here is also compared in equals. Hashing a field that equals
            // ignores would give equal objects different hash codes.
            currentHashCode *= 31;
            String theObjectArrayId;
            theObjectArrayId = this.getObjectArrayId();
            if (theObjectArrayId != null) {
                currentHashCode += theObjectArrayId.hashCode();
            }
        }
        return currentHashCode;
    }

    @Override
    public String toString() {
        // Uses the shared JAXB strategy instance and a null locator, because the printout starts
        // at this object rather than inside a parent.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Public so that a caller printing an enclosing object can pass its own locator and
        // buffer. The strategy's start and end markers frame the field list.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields are printed before the six attributes, which follow in declaration
        // order under their XML attribute names.
        super.appendFields(locator, buffer, strategy);
        {
            String theMethod;
            theMethod = this.getMethod();
            strategy.appendField(locator, this, "method", buffer, theMethod);
        }
        {
            String theEndpoint;
            theEndpoint = this.getEndpoint();
            strategy.appendField(locator, this, "endpoint", buffer, theEndpoint);
        }
        {
            String theJsonTagName;
            theJsonTagName = this.getJsonTagName();
            strategy.appendField(locator, this, "jsonTagName", buffer, theJsonTagName);
        }
        {
            String theJsonArrayId;
            theJsonArrayId = this.getJsonArrayId();
            strategy.appendField(locator, this, "jsonArrayId", buffer, theJsonArrayId);
        }
        {
            String theJsonArrayName;
            theJsonArrayName = this.getJsonArrayName();
            strategy.appendField(locator, this, "jsonArrayName", buffer, theJsonArrayName);
        }
        {
            String theObjectArrayId;
            theObjectArrayId = this.getObjectArrayId();
            // Null values are handed to the strategy unchanged rather than skipped, so how an
            // absent optional attribute appears depends on the strategy.
            strategy.appendField(locator, this, "objectArrayId", buffer, theObjectArrayId);
        }
        return buffer;
    }

}

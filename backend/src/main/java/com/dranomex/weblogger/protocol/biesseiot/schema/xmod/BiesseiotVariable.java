package com.dranomex.weblogger.protocol.biesseiot.schema.xmod;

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
 * Biesse IoT variable.
 * 
 * <p>Java class for biesseiotVariable complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="biesseiotVariable">
 *   &lt;complexContent>
 *     &lt;extension base="variable">
 *       &lt;attribute name="method" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="endpoint" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="jsonTagName" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="jsonArrayId" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="jsonArrayName" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "biesseiotVariable")
public class BiesseiotVariable
    extends Variable
    implements ToString
{

    /**
     * method, endpoint and jsonTagName are required by the schema. jsonArrayId and jsonArrayName
     * may be absent, and then they stay null.
     */
    @XmlAttribute(name = "method", required = true)
    protected String method;
    @XmlAttribute(name = "endpoint", required = true)
    protected String endpoint;
    @XmlAttribute(name = "jsonTagName", required = true)
    protected String jsonTagName;
    @XmlAttribute(name = "jsonArrayId")
    protected String jsonArrayId;
    @XmlAttribute(name = "jsonArrayName")
    protected String jsonArrayName;

    /**
     * Gets the value of the method property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMethod() {
        return method;
    }

    /**
     * Sets the value of the method property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMethod(String value) {
        this.method = value;
    }

    /**
     * Gets the value of the endpoint property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEndpoint() {
        return endpoint;
    }

    /**
     * Sets the value of the endpoint property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEndpoint(String value) {
        this.endpoint = value;
    }

    /**
     * Gets the value of the jsonTagName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getJsonTagName() {
        return jsonTagName;
    }

    /**
     * Sets the value of the jsonTagName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setJsonTagName(String value) {
        this.jsonTagName = value;
    }

    /**
     * Gets the value of the jsonArrayId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getJsonArrayId() {
        return jsonArrayId;
    }

    /**
     * Sets the value of the jsonArrayId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setJsonArrayId(String value) {
        this.jsonArrayId = value;
    }

    /**
     * Gets the value of the jsonArrayName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getJsonArrayName() {
        return jsonArrayName;
    }

    /**
     * Sets the value of the jsonArrayName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setJsonArrayName(String value) {
        this.jsonArrayName = value;
    }

    @Override
    public boolean equals(Object object) {
        // This type test runs before the identity test, so null and unrelated types give false
        // without calling super. Instances of subclasses still pass this check.
        if (!(object instanceof BiesseiotVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited Variable fields are compared first, and any mismatch there ends the check.
        if (!super.equals(object)) {
            return false;
        }
        final BiesseiotVariable that = ((BiesseiotVariable) object);
        {
            String theMethod;
            theMethod = this.getMethod();
            String thatMethod;
            thatMethod = that.getMethod();
            // The comparison is null-safe: two nulls are equal, and null never equals a value.
            if ((theMethod == null) ? (thatMethod != null) : !theMethod.equals(thatMethod)) {
                return false;
            }
        }
        {
            String theEndpoint;
            theEndpoint = this.getEndpoint();
            String thatEndpoint;
            thatEndpoint = that.getEndpoint();
            if ((theEndpoint == null) ? (thatEndpoint != null) : !theEndpoint.equals(thatEndpoint)) {
                return false;
            }
        }
        {
            String theJsonTagName;
            theJsonTagName = this.getJsonTagName();
            String thatJsonTagName;
            thatJsonTagName = that.getJsonTagName();
            if ((theJsonTagName == null) ? (thatJsonTagName != null) : !theJsonTagName.equals(thatJsonTagName)) {
                return false;
            }
        }
        {
            String theJsonArrayId;
            theJsonArrayId = this.getJsonArrayId();
            String thatJsonArrayId;
            thatJsonArrayId = that.getJsonArrayId();
            if ((theJsonArrayId == null) ? (thatJsonArrayId != null) : !theJsonArrayId.equals(thatJsonArrayId)) {
                return false;
            }
        }
        {
            String theJsonArrayName;
            theJsonArrayName = this.getJsonArrayName();
            String thatJsonArrayName;
            thatJsonArrayName = that.getJsonArrayName();
            if ((theJsonArrayName == null) ? (thatJsonArrayName != null) : !theJsonArrayName.equals(thatJsonArrayName)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int currentHashCode = 1;
        // Each step multiplies by 31 and then adds the next part, in the same field order as
        // equals, so equal objects get equal hashes. For example, if super.hashCode() were 0 and
        // all five fields were null, the result is 31^6 = 887503681.
        currentHashCode = ((currentHashCode * 31) + super.hashCode());
        {
            String theMethod;
            theMethod = this.getMethod();
            // A null field contributes 0. Overflow wraps silently under int arithmetic.
            currentHashCode = ((currentHashCode * 31) + ((theMethod == null) ? 0 : theMethod.hashCode()));
        }
        {
            String theEndpoint;
            theEndpoint = this.getEndpoint();
            currentHashCode = ((currentHashCode * 31) + ((theEndpoint == null) ? 0 : theEndpoint.hashCode()));
        }
        {
            String theJsonTagName;
            theJsonTagName = this.getJsonTagName();
            currentHashCode = ((currentHashCode * 31) + ((theJsonTagName == null) ? 0 : theJsonTagName.hashCode()));
        }
        {
            String theJsonArrayId;
            theJsonArrayId = this.getJsonArrayId();
            currentHashCode = ((currentHashCode * 31) + ((theJsonArrayId == null) ? 0 : theJsonArrayId.hashCode()));
        }
        {
            String theJsonArrayName;
            theJsonArrayName = this.getJsonArrayName();
            currentHashCode = ((currentHashCode * 31) + ((theJsonArrayName == null) ? 0 : theJsonArrayName.hashCode()));
        }
        return currentHashCode;
    }

    @Override
    public String toString() {
        // The text is built through append with the shared JAXB strategy, so the output format
        // comes entirely from that strategy.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // appendFields is kept apart from the start and end markers so a subtype can chain it
        // through super, as this class does with Variable.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields are written before this type's own fields, which follow in declaration
        // order.
        super.appendFields(locator, buffer, strategy);
        {
            String theMethod;
            theMethod = this.getMethod();
            // Null values are passed to the strategy as they are.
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
        return buffer;
    }

}

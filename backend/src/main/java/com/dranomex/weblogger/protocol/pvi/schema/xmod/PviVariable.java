/*
 * Maps a variable's method, endpoint and tagname attributes (marked required) and its optional
 * datatype and writeEndpoint attributes onto a subclass of Variable. getDatatype returns "string"
 * when datatype was never set. equals, hashCode and toString read datatype through that getter, so
 * unset and explicit "string" are indistinguishable to them. The other four fields are compared on
 * raw values. Every comparison, hash and field listing starts with Variable's own before walking
 * these five in declaration order, which any added attribute must follow in all three methods.
 */
package com.dranomex.weblogger.protocol.pvi.schema.xmod;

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
 * FIELD access binds the protected fields directly, so the "string" default in getDatatype is not
 * written out and an absent datatype stays absent on marshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pviVariable")
public class PviVariable
    extends Variable
    implements ToString
{

    /**
     * required marks the attribute as mandatory only in schema terms; without schema validation a
     * missing one unmarshals as null, which equals and hashCode handle.
     */
    @XmlAttribute(name = "method", required = true)
    protected String method;
    @XmlAttribute(name = "endpoint", required = true)
    protected String endpoint;
    @XmlAttribute(name = "tagname", required = true)
    protected String tagname;
    /**
     * Optional; null when absent, read as "string" through getDatatype.
     */
    @XmlAttribute(name = "datatype")
    protected String datatype;
    /**
     * Optional; stays null when absent, and equals and hashCode handle that case.
     */
    @XmlAttribute(name = "writeEndpoint")
    protected String writeEndpoint;

    public String getMethod() {
        return method;
    }

    public void setMethod(String value) {
        this.method = value;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String value) {
        this.endpoint = value;
    }

    public String getTagname() {
        return tagname;
    }

    public void setTagname(String value) {
        this.tagname = value;
    }

    /**
     * Returns "string" for an unset attribute while the field keeps null, so this getter never
     * returns null.
     */
    public String getDatatype() {
        if (datatype == null) {
            return "string";
        } else {
            return datatype;
        }
    }

    public void setDatatype(String value) {
        this.datatype = value;
    }

    public String getWriteEndpoint() {
        return writeEndpoint;
    }

    public void setWriteEndpoint(String value) {
        this.writeEndpoint = value;
    }

    /**
     * instanceof rejects null and other types before the cast; Variable's equality must hold
     * before the five fields are compared.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof PviVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(object)) {
            return false;
        }
        final PviVariable that = ((PviVariable) object);
        {
            String lhsMethod;
            lhsMethod = this.getMethod();
            String rhsMethod;
            rhsMethod = that.getMethod();
            // Null-safe check used for the raw fields: two nulls match, null against a value
            // fails, otherwise case-sensitive String.equals decides.
            if (this.method!= null) {
                if (that.method!= null) {
                    if (!lhsMethod.equals(rhsMethod)) {
                        return false;
                    }
                }
                else {
                    return false;
                }
            }
            else {
                if (that.method!= null) {
                    return false;
                }
            }
        }
        {
            String lhsEndpoint;
            lhsEndpoint = this.getEndpoint();
            String rhsEndpoint;
            rhsEndpoint = that.getEndpoint();
            if (this.endpoint!= null) {
                if (that.endpoint!= null) {
                    if (!lhsEndpoint.equals(rhsEndpoint)) {
                        return false;
                    }
                }
                else {
                    return false;
                }
            }
            else {
                if (that.endpoint!= null) {
                    return false;
                }
            }
        }
        {
            String lhsTagname;
            lhsTagname = this.getTagname();
            String rhsTagname;
            rhsTagname = that.getTagname();
            if (this.tagname!= null) {
                if (that.tagname!= null) {
                    if (!lhsTagname.equals(rhsTagname)) {
                        return false;
                    }
                }
                else {
                    return false;
                }
            }
            else {
                if (that.tagname!= null) {
                    return false;
                }
            }
        }
        {
            // Compares getter results, so an unset datatype on one side matches "string" on the
            // other, keeping equals in step with hashCode below.
            String lhsDatatype;
            lhsDatatype = this.getDatatype();
            String rhsDatatype;
            rhsDatatype = that.getDatatype();
            if (lhsDatatype!= null) {
                if (rhsDatatype!= null) {
                    if (!lhsDatatype.equals(rhsDatatype)) {
                        return false;
                    }
                }
                else {
                    return false;
                }
            }
            else {
                if (rhsDatatype!= null) {
                    return false;
                }
            }
        }
        {
            String lhsWriteEndpoint;
            lhsWriteEndpoint = this.getWriteEndpoint();
            String rhsWriteEndpoint;
            rhsWriteEndpoint = that.getWriteEndpoint();
            if (this.writeEndpoint!= null) {
                if (that.writeEndpoint!= null) {
                    if (!lhsWriteEndpoint.equals(rhsWriteEndpoint)) {
                        return false;
                    }
                }
                else {
                    return false;
                }
            }
            else {
                if (that.writeEndpoint!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Seeds with 1 and folds in Variable's hash, then each field in order. With superclass
        // hash S and every attribute unset, only datatype adds anything: ((31 + S) * 31^4 + h) *
        // 31, where h is the hash of "string", wrapping on int overflow.
        int currentHashCode = 1;
        currentHashCode = ((currentHashCode* 31)+ super.hashCode());
        {
            currentHashCode *= 31;
            {
                String theMethod;
                theMethod = this.getMethod();
                if (this.method!= null) {
                    currentHashCode += theMethod.hashCode();
                }
            }
        }
        {
            currentHashCode *= 31;
            {
                String theEndpoint;
                theEndpoint = this.getEndpoint();
                if (this.endpoint!= null) {
                    currentHashCode += theEndpoint.hashCode();
                }
            }
        }
        {
            currentHashCode *= 31;
            {
                String theTagname;
                theTagname = this.getTagname();
                if (this.tagname!= null) {
                    currentHashCode += theTagname.hashCode();
                }
            }
        }
        {
            // The multiply happens even for null fields, so each field keeps its own position in
            // the sum.
            currentHashCode *= 31;
            {
                String theDatatype;
                theDatatype = this.getDatatype();
                // Hashes the defaulted getter value, like equals does, so unset and "string" give
                // the same contribution.
                if (theDatatype!= null) {
                    currentHashCode += theDatatype.hashCode();
                }
            }
        }
        {
            currentHashCode *= 31;
            {
                String theWriteEndpoint;
                theWriteEndpoint = this.getWriteEndpoint();
                if (this.writeEndpoint!= null) {
                    currentHashCode += theWriteEndpoint.hashCode();
                }
            }
        }
        return currentHashCode;
    }

    /**
     * Uses the shared JAXB strategy with a null locator; an unset datatype prints as "string".
     */
    @Override
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * Wraps appendFields between the strategy's start and end markers and returns the buffer
     * passed in.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Superclass fields first, then method, endpoint, tagname, datatype (defaulted) and
        // writeEndpoint, null values passed to the strategy as they are.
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
            String theTagname;
            theTagname = this.getTagname();
            strategy.appendField(locator, this, "tagname", buffer, theTagname);
        }
        {
            String theDatatype;
            theDatatype = this.getDatatype();
            strategy.appendField(locator, this, "datatype", buffer, theDatatype);
        }
        {
            String theWriteEndpoint;
            theWriteEndpoint = this.getWriteEndpoint();
            strategy.appendField(locator, this, "writeEndpoint", buffer, theWriteEndpoint);
        }
        return buffer;
    }

}

/*
 * Maps a variable entry to Java through JAXB, adding two required string attributes,
 * identifierTagName and value, to what Variable holds. equals, hashCode and toString each run the
 * Variable version first, then handle these two attributes in the same order, so a new field has
 * to be added to all three.
 */
package com.dranomex.weblogger.protocol.mtconnect.schema.xmod;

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
 * Field access with no element fields: both members bind as XML attributes, and JAXB reads and
 * writes them without going through the setters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "mtconnectVariable")
public class MtconnectVariable extends Variable implements ToString {
    
    /**
     * required = true is schema metadata; the setter still accepts null, which equals and hashCode
     * handle.
     */
    @XmlAttribute(name = "identifierTagName", required = true)
    protected String identifierTagName;

    @XmlAttribute(name = "value", required = true)
    protected String value;

    public String getIdentifierTagName() {
        return identifierTagName;
    }

    public void setIdentifierTagName(String value) {
        this.identifierTagName = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object object) {
        // instanceof also rejects null; it runs before the identity shortcut and the base-class
        // comparison.
        if (!(object instanceof MtconnectVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(object)) {
            return false;
        }
        final MtconnectVariable that = ((MtconnectVariable) object);
        // Null-safe comparison: two nulls match, one null returns false, otherwise String.equals
        // decides.
        String lhsIdentifierTagName;
        lhsIdentifierTagName = this.getIdentifierTagName();
        String rhsIdentifierTagName;
        rhsIdentifierTagName = that.getIdentifierTagName();
        if (lhsIdentifierTagName != null) {
            if (rhsIdentifierTagName == null) {
                return false;
            }
            if (!lhsIdentifierTagName.equals(rhsIdentifierTagName)) {
                return false;
            }
        } else {
            if (rhsIdentifierTagName != null) {
                return false;
            }
        }
        String lhsValue;
        lhsValue = this.getValue();
        String rhsValue;
        rhsValue = that.getValue();
        if (lhsValue != null) {
            if (rhsValue == null) {
                return false;
            }
            if (!lhsValue.equals(rhsValue)) {
                return false;
            }
        } else {
            if (rhsValue != null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Worked example, if the base hash were 0, identifierTagName null and value "a" (hash 97):
        // 1*31+0 gives 31, times 31 gives 961, the null tag adds 0, times 31 gives 29791, and
        // adding 97 gives 29888.
        int currentHashCode = 1;
        int baseHash = super.hashCode();
        currentHashCode = ((currentHashCode * 31) + baseHash);
        currentHashCode *= 31;
        String theIdentifierTagName;
        theIdentifierTagName = this.getIdentifierTagName();
        if (theIdentifierTagName != null) {
            currentHashCode += theIdentifierTagName.hashCode();
        }
        currentHashCode *= 31;
        String theValue;
        theValue = this.getValue();
        if (theValue != null) {
            currentHashCode += theValue.hashCode();
        }
        return currentHashCode;
    }

    @Override
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // Passes a null locator; append wraps the fields in the strategy's start and end markers.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator objectLocator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(objectLocator, this, buffer);
        appendFields(objectLocator, buffer, strategy);
        strategy.appendEnd(objectLocator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator objectLocator, StringBuilder buffer, ToStringStrategy strategy) {
        // Base-class fields come first, followed by identifierTagName and then value.
        super.appendFields(objectLocator, buffer, strategy);
        String theIdentifierTagName;
        theIdentifierTagName = this.getIdentifierTagName();
        strategy.appendField(objectLocator, this, "identifierTagName", buffer, theIdentifierTagName);
        String theValue;
        theValue = this.getValue();
        strategy.appendField(objectLocator, this, "value", buffer, theValue);
        return buffer;
    }
}

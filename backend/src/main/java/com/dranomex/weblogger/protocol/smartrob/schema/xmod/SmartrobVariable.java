/*
 * JAXB-bound model of one smartrob variable. It extends the generic Variable with a repeated
 * identifier element and the tagName, type and idx attributes. Accessors expose the bound fields.
 * equals, hashCode and the ToString methods handle the superclass state first and then these four
 * fields in the same order. A null identifier list and an empty one are treated alike in all
 * three, so an unmarshalled object without identifiers equals one whose list the getter created
 * but that was never filled.
 */
package com.dranomex.weblogger.protocol.smartrob.schema.xmod;

import com.dranomex.weblogger.schema.xmod.Variable;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * Field access means JAXB reads and writes the fields directly. identifier has no attribute
 * annotation, so it maps to child elements ordered by propOrder.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "smartrobVariable", propOrder = {
    "identifier"
})
public class SmartrobVariable
    extends Variable
    implements ToString
{

    // Stays null until getIdentifier first needs it.
    protected List<Identifier> identifier;
    @XmlAttribute(name = "tagName", required = true)
    protected String tagName;
    @XmlAttribute(name = "type")
    protected String type;
    // Boxed so that an absent attribute stays null rather than 0. equals and hashCode keep null
    // and 0 distinct.
    @XmlAttribute(name = "idx")
    protected Integer idx;

    // Creates the list lazily and returns the field itself, so callers add identifiers through it.
    // There is no setter.
    public List<Identifier> getIdentifier() {
        if (identifier == null) {
            identifier = new ArrayList<Identifier>();
        }
        return identifier;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String value) {
        this.tagName = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public Integer getIdx() {
        return idx;
    }

    public void setIdx(Integer value) {
        this.idx = value;
    }

    @Override
    public boolean equals(Object object) {
        // The instanceof test also rejects null.
        if (!(object instanceof SmartrobVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // The superclass fields must match before this class's fields are compared.
        if (!super.equals(object)) {
            return false;
        }
        final SmartrobVariable that = ((SmartrobVariable) object);
        List<Identifier> lhsIdentifier;
        // An empty list counts as absent, so a null list and an empty list compare equal.
        lhsIdentifier = ((this.identifier != null) && (!this.identifier.isEmpty()) ? this.getIdentifier() : null);
        List<Identifier> rhsIdentifier;
        rhsIdentifier = ((that.identifier != null) && (!that.identifier.isEmpty()) ? that.getIdentifier() : null);
        if (lhsIdentifier!= null) {
            if (rhsIdentifier!= null) {
                if (!lhsIdentifier.equals(rhsIdentifier)) {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            if (rhsIdentifier!= null) {
                return false;
            }
        }
        String lhsTagName;
        lhsTagName = this.getTagName();
        String rhsTagName;
        rhsTagName = that.getTagName();
        if (lhsTagName!= null) {
            if (rhsTagName!= null) {
                if (!lhsTagName.equals(rhsTagName)) {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            if (rhsTagName!= null) {
                return false;
            }
        }
        String lhsType;
        lhsType = this.getType();
        String rhsType;
        rhsType = that.getType();
        if (lhsType!= null) {
            if (rhsType!= null) {
                if (!lhsType.equals(rhsType)) {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            if (rhsType!= null) {
                return false;
            }
        }
        Integer lhsIdx;
        lhsIdx = this.getIdx();
        Integer rhsIdx;
        rhsIdx = that.getIdx();
        if (lhsIdx!= null) {
            if (rhsIdx!= null) {
                if (!lhsIdx.equals(rhsIdx)) {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            if (rhsIdx!= null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int currentHashCode = 1;
        // The hash starts from the superclass hash and is multiplied by 31 before each field is
        // added, and an absent field adds 0. With all four fields absent the result is (31 +
        // super.hashCode()) * 923521, which is 31 to the fourth power.
        currentHashCode = ((currentHashCode* 31)+ super.hashCode());
        currentHashCode *= 31;
        List<Identifier> theIdentifier;
        // An empty list is treated as null, as in equals, so objects that are equal also hash
        // alike.
        theIdentifier = ((this.identifier != null) && (!this.identifier.isEmpty()) ? this.getIdentifier() : null);
        if (theIdentifier!= null) {
            currentHashCode += theIdentifier.hashCode();
        }
        currentHashCode *= 31;
        String theTagName;
        theTagName = this.getTagName();
        if (theTagName!= null) {
            currentHashCode += theTagName.hashCode();
        }
        currentHashCode *= 31;
        String theType;
        theType = this.getType();
        if (theType!= null) {
            currentHashCode += theType.hashCode();
        }
        currentHashCode *= 31;
        Integer theIdx;
        theIdx = this.getIdx();
        if (theIdx!= null) {
            currentHashCode += theIdx.hashCode();
        }
        return currentHashCode;
    }

    @Override
    public String toString() {
        // Formatting comes from JAXBToStringStrategy, and field order from appendFields.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Superclass fields are printed before identifier, tagName, type and idx. An empty
        // identifier list prints as null.
        super.appendFields(locator, buffer, strategy);
        List<Identifier> theIdentifier;
        theIdentifier = ((this.identifier!= null)&&(!this.identifier.isEmpty())?this.getIdentifier():null);
        strategy.appendField(locator, this, "identifier", buffer, theIdentifier);
        String theTagName;
        theTagName = this.getTagName();
        strategy.appendField(locator, this, "tagName", buffer, theTagName);
        String theType;
        theType = this.getType();
        strategy.appendField(locator, this, "type", buffer, theType);
        Integer theIdx;
        theIdx = this.getIdx();
        strategy.appendField(locator, this, "idx", buffer, theIdx);
        return buffer;
    }

}

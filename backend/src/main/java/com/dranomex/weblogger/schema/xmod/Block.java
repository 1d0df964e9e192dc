/*
 * Binds a block element, whose two required attributes blockId and name become fields, and gives
 * it value equality and a readable text form. JAXB fills the fields directly through field access,
 * so the getters and setters serve other callers only. equals and hashCode read the same two
 * properties, which keeps them consistent for hash sets and maps. toString goes through append and
 * appendFields using the shared JAXB strategy.
 */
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
 * Root element block: a named group of variables. Variables point at it through their blockId.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "block")
public class Block implements ToString {

    /**
     * Required only shapes the schema: a read document without this attribute leaves null here,
     * and equals, hashCode and appendFields all accept that.
     */
    @XmlAttribute(name = "blockId", required = true)
    protected String blockId;
    @XmlAttribute(name = "name", required = true)
    protected String name;

    public String getBlockId() {
        return blockId;
    }

    public void setBlockId(String value) {
        this.blockId = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean equals(Object object) {
        // The instanceof test also returns false for null, so no separate null check is needed.
        if (!(object instanceof Block)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final Block that = ((Block) object);
        {
            String lhsBlockId;
            lhsBlockId = this.getBlockId();
            String rhsBlockId;
            rhsBlockId = that.getBlockId();
            // Two null ids count as equal and one null as different; otherwise String.equals
            // decides, case-sensitively.
            if (lhsBlockId!= null) {
                if (rhsBlockId!= null) {
                    if (!lhsBlockId.equals(rhsBlockId)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsBlockId!= null) {
                    return false;
                }
            }
        }
        {
            String lhsName;
            lhsName = this.getName();
            String rhsName;
            rhsName = that.getName();
            if (lhsName!= null) {
                if (rhsName!= null) {
                    if (!lhsName.equals(rhsName)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsName!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    public int hashCode() {
        // Starts at 1 and multiplies by 31 before adding each field, and a null adds 0. With both
        // fields null this gives 31 * 31 = 961. Larger sums wrap silently in int arithmetic.
        int currentHashCode = 1;
        currentHashCode *= 31;
        {
            String theBlockId;
            theBlockId = this.getBlockId();
            if (theBlockId!= null) {
                currentHashCode += theBlockId.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            String theName;
            theName = this.getName();
            if (theName!= null) {
                currentHashCode += theName.hashCode();
            }
        }
        return currentHashCode;
    }

    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // A null locator marks this object as the top of the printed tree.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * Encloses the fields in the strategy's start and end markers and returns the same buffer, so
     * a parent can print this object into its own buffer.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    /**
     * Prints blockId and then name, including nulls, so the order here sets the order in the text.
     */
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            String theBlockId;
            theBlockId = this.getBlockId();
            strategy.appendField(locator, this, "blockId", buffer, theBlockId);
        }
        {
            String theName;
            theName = this.getName();
            strategy.appendField(locator, this, "name", buffer, theName);
        }
        return buffer;
    }

}

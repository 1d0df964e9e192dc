package com.dranomex.weblogger.protocol.sermac.schema.xmod;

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
 * JAXB binding for a device variable. The identifier list is an element, and command and parsing
 * are required attributes. writeField is optional.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sermacVariable", propOrder = {
	"identifier"
})
public class SermacVariable
    extends Variable implements ToString
{

    protected List<Identifier> identifier;
    @XmlAttribute(name = "command", required = true)
    protected String command;
    @XmlAttribute(name = "parsing", required = true)
    protected String parsing;
    @XmlAttribute(name = "writeField")
    protected Boolean writeField;

    /**
     * Gets the value of the identifier property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the identifier property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getIdentifier().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Identifier }
     * 
     * 
     */
    public List<Identifier> getIdentifier() {
        // The list is created on first access, so a caller never gets null. The list returned is
        // the one the object holds.
        if (identifier == null) {
            identifier = new ArrayList<Identifier>();
        }
        return this.identifier;
    }

    /**
     * Gets the value of the command property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCommand() {
        return command;
    }

    /**
     * Sets the value of the command property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCommand(String value) {
        this.command = value;
    }

    /**
     * Gets the value of the parsing property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParsing() {
        return parsing;
    }

    /**
     * Sets the value of the parsing property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParsing(String value) {
        this.parsing = value;
    }

    /**
     * Gets the value of the writeField property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isWriteField() {
        return writeField;
    }

    /**
     * Sets the value of the writeField property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setWriteField(Boolean value) {
        this.writeField = value;
    }

    public boolean equals(Object object) {
        if (!(object instanceof SermacVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(object)) {
            return false;
        }
        final SermacVariable that = ((SermacVariable) object);
        List<Identifier> lhsIdentifier;
        // A null list and an empty list count as equal. The fields are read directly so that this
        // comparison does not create a list.
        lhsIdentifier = ((this.identifier!= null)&&(!this.identifier.isEmpty()) ? this.getIdentifier(): null);
        List<Identifier> rhsIdentifier;
        rhsIdentifier = ((that.identifier!= null)&&(!that.identifier.isEmpty()) ? that.getIdentifier(): null);
        if (lhsIdentifier!= null) {
            if (rhsIdentifier == null) {
                return false;
            }
            if (!(lhsIdentifier.equals(rhsIdentifier))) {
                return false;
            }
        } else {
            if (rhsIdentifier!= null) {
                return false;
            }
        }
        String lhsCommand;
        lhsCommand = this.getCommand();
        String rhsCommand;
        rhsCommand = that.getCommand();
        if (lhsCommand!= null) {
            if (rhsCommand == null) {
                return false;
            }
            if (!(lhsCommand.equals(rhsCommand))) {
                return false;
            }
        } else {
            if (rhsCommand!= null) {
                return false;
            }
        }
        String lhsParsing;
        lhsParsing = this.getParsing();
        String rhsParsing;
        rhsParsing = that.getParsing();
        if (lhsParsing!= null) {
            if (rhsParsing == null) {
                return false;
            }
            if (!(lhsParsing.equals(rhsParsing))) {
                return false;
            }
        } else {
            if (rhsParsing!= null) {
                return false;
            }
        }
        Boolean lhsWriteField;
        lhsWriteField = this.isWriteField();
        Boolean rhsWriteField;
        rhsWriteField = that.isWriteField();
        // A null writeField differs from false. Two values are equal only when both are null or
        // both are the same Boolean.
        if (lhsWriteField!= null) {
            if (rhsWriteField == null) {
                return false;
            }
            if (!(lhsWriteField.equals(rhsWriteField))) {
                return false;
            }
        } else {
            if (rhsWriteField!= null) {
                return false;
            }
        }
        return true;
    }

    // Mixes the parent hash and each field with factor 31. An absent or empty list and a null
    // field add nothing. This matches the rules in equals, so equal objects get equal hashes.
    public int hashCode() {
        int currentHashCode = 1;
        currentHashCode = ((currentHashCode* 31)+ super.hashCode());
        currentHashCode *= 31;
        List<Identifier> theIdentifier;
        theIdentifier = ((this.identifier!= null)&&(!this.identifier.isEmpty()) ? this.getIdentifier(): null);
        if (theIdentifier!= null) {
            currentHashCode += theIdentifier.hashCode();
        }
        currentHashCode *= 31;
        String theCommand;
        theCommand = this.getCommand();
        if (theCommand!= null) {
            currentHashCode += theCommand.hashCode();
        }
        currentHashCode *= 31;
        String theParsing;
        theParsing = this.getParsing();
        if (theParsing!= null) {
            currentHashCode += theParsing.hashCode();
        }
        currentHashCode *= 31;
        Boolean theWriteField;
        theWriteField = this.isWriteField();
        if (theWriteField!= null) {
            currentHashCode += theWriteField.hashCode();
        }
        return currentHashCode;
    }

    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // A null locator starts the output at this object, which is the root.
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
        // The parent's fields are written first, then this class's fields in declaration order. An
        // empty identifier list is written as null.
        super.appendFields(locator, buffer, strategy);
        List<Identifier> theIdentifier;
        theIdentifier = ((this.identifier!= null)&&(!this.identifier.isEmpty()) ? this.getIdentifier(): null);
        strategy.appendField(locator, this, "identifier", buffer, theIdentifier);
        String theCommand;
        theCommand = this.getCommand();
        strategy.appendField(locator, this, "command", buffer, theCommand);
        String theParsing;
        theParsing = this.getParsing();
        strategy.appendField(locator, this, "parsing", buffer, theParsing);
        Boolean theWriteField;
        theWriteField = this.isWriteField();
        strategy.appendField(locator, this, "writeField", buffer, theWriteField);
        return buffer;
    }

}

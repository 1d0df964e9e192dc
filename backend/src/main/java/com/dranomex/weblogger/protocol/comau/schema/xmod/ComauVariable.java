package com.dranomex.weblogger.protocol.comau.schema.xmod;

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
 * <p>
 * Java class for comauVariable complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "comauVariable", propOrder = { "identifier" })
public class ComauVariable extends Variable
    implements
        ToString
{

    // No @XmlAttribute here, so with field access this maps to a child element named "identifier".
    // It is the only entry in propOrder because attributes have no order. It stays null until
    // getIdentifier is first called.
    protected List<Identifier> identifier;
    @XmlAttribute(name = "type")
    protected String type;
    @XmlAttribute(name = "reading_command")
    protected String readingCommand;
    @XmlAttribute(name = "writing_command")
    protected String writingCommand;
    @XmlAttribute(name = "FC")
    protected String fc;
    // required = true marks the attribute as required in the schema. Without schema validation an
    // unmarshalled object can still hold null here, and equals, hashCode and toString all accept
    // that.
    @XmlAttribute(name = "DataType", required = true)
    protected String dataType;

    /**
     * Gets the value of the identifier property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <CODE>set</CODE> method for the identifier property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getIdentifier().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Identifier }
     * 
     * 
     */
    public List<Identifier> getIdentifier() {
        // The list is created on first read, so just calling this getter turns a null field into
        // an empty list. The live list is returned, and there is no setter.
        if (identifier == null) {
            identifier = new ArrayList<Identifier>();
        }
        return this.identifier;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setType(String value) {
        this.type = value;
    }

    /**
     * Gets the value of the readingCommand property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getReadingCommand() {
        return readingCommand;
    }

    /**
     * Sets the value of the readingCommand property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setReadingCommand(String value) {
        this.readingCommand = value;
    }

    /**
     * Gets the value of the writingCommand property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getWritingCommand() {
        return writingCommand;
    }

    /**
     * Sets the value of the writingCommand property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setWritingCommand(String value) {
        this.writingCommand = value;
    }

    /**
     * Gets the value of the fc property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getFC() {
        return fc;
    }

    /**
     * Sets the value of the fc property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setFC(String value) {
        this.fc = value;
    }

    /**
     * Gets the value of the dataType property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDataType() {
        return dataType;
    }

    /**
     * Sets the value of the dataType property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setDataType(String value) {
        this.dataType = value;
    }

    @Override
    public boolean equals(Object object) {
        // This also rejects null, since instanceof is false for null.
        if (!(object instanceof ComauVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // The inherited Variable state must match before the fields declared here are compared.
        if (!super.equals(object)) {
            return false;
        }
        final ComauVariable that = ((ComauVariable) object);
        {
            List<Identifier> lhsIdentifier;
            // This reads the field directly and treats an empty list as null. An object whose list
            // was only created by getIdentifier still equals one that never had a list.
            lhsIdentifier = (((this.identifier != null)&&(!this.identifier.isEmpty()))?this.getIdentifier():null);
            List<Identifier> rhsIdentifier;
            rhsIdentifier = (((that.identifier != null)&&(!that.identifier.isEmpty()))?that.getIdentifier():null);
            if ((lhsIdentifier == null) ? (rhsIdentifier != null) : !lhsIdentifier.equals(rhsIdentifier)) {
                return false;
            }
        }
        {
            String lhsType;
            lhsType = this.getType();
            String rhsType;
            rhsType = that.getType();
            // Null-safe comparison: two nulls are equal, and null never equals a non-null value.
            if ((lhsType == null) ? (rhsType != null) : !lhsType.equals(rhsType)) {
                return false;
            }
        }
        {
            String lhsReadingCommand;
            lhsReadingCommand = this.getReadingCommand();
            String rhsReadingCommand;
            rhsReadingCommand = that.getReadingCommand();
            if ((lhsReadingCommand == null) ? (rhsReadingCommand != null) : !lhsReadingCommand.equals(rhsReadingCommand)) {
                return false;
            }
        }
        {
            String lhsWritingCommand;
            lhsWritingCommand = this.getWritingCommand();
            String rhsWritingCommand;
            rhsWritingCommand = that.getWritingCommand();
            if ((lhsWritingCommand == null) ? (rhsWritingCommand != null) : !lhsWritingCommand.equals(rhsWritingCommand)) {
                return false;
            }
        }
        {
            String lhsFC;
            lhsFC = this.getFC();
            String rhsFC;
            rhsFC = that.getFC();
            if ((lhsFC == null) ? (rhsFC != null) : !lhsFC.equals(rhsFC)) {
                return false;
            }
        }
        {
            String lhsDataType;
            lhsDataType = this.getDataType();
            String rhsDataType;
            rhsDataType = that.getDataType();
            if ((lhsDataType == null) ? (rhsDataType != null) : !lhsDataType.equals(rhsDataType)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int currentHashCode = 1;
        // The inherited hash is folded in first, which keeps this consistent with equals calling
        // super.equals.
        currentHashCode = ((currentHashCode * 31) + super.hashCode());
        {
            // Multiplying by 31 even when the value is null keeps each field in its own position.
            // With every field here null, the result is (31 + super.hashCode()) * 31^6, wrapping
            // silently on int overflow.
            currentHashCode = (currentHashCode * 31);
            List<Identifier> theIdentifier;
            // An empty list adds nothing, the same as null, which matches the null/empty rule in
            // equals.
            theIdentifier = (((this.identifier != null)&&(!this.identifier.isEmpty()))?this.getIdentifier():null);
            if (theIdentifier != null) {
                currentHashCode += theIdentifier.hashCode();
            }
        }
        {
            currentHashCode = (currentHashCode * 31);
            String theType;
            theType = this.getType();
            if (theType != null) {
                currentHashCode += theType.hashCode();
            }
        }
        {
            currentHashCode = (currentHashCode * 31);
            String theReadingCommand;
            theReadingCommand = this.getReadingCommand();
            if (theReadingCommand != null) {
                currentHashCode += theReadingCommand.hashCode();
            }
        }
        {
            currentHashCode = (currentHashCode * 31);
            String theWritingCommand;
            theWritingCommand = this.getWritingCommand();
            if (theWritingCommand != null) {
                currentHashCode += theWritingCommand.hashCode();
            }
        }
        {
            currentHashCode = (currentHashCode * 31);
            String theFC;
            theFC = this.getFC();
            if (theFC != null) {
                currentHashCode += theFC.hashCode();
            }
        }
        {
            currentHashCode = (currentHashCode * 31);
            String theDataType;
            theDataType = this.getDataType();
            if (theDataType != null) {
                currentHashCode += theDataType.hashCode();
            }
        }
        return currentHashCode;
    }

    @Override
    public String toString() {
        // The locator is null because this object is the root of the rendered text.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // appendStart and appendEnd bracket the fields, while appendFields writes only the fields,
        // so subclasses can extend it.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields are written before the ones declared in this class.
        super.appendFields(locator, buffer, strategy);
        {
            List<Identifier> theIdentifier;
            // An empty list is printed as null, the same way equals and hashCode treat it.
            theIdentifier = (((this.identifier != null)&&(!this.identifier.isEmpty()))?this.getIdentifier():null);
            strategy.appendField(locator, this, "identifier", buffer, theIdentifier);
        }
        {
            String theType;
            theType = this.getType();
            strategy.appendField(locator, this, "type", buffer, theType);
        }
        {
            String theReadingCommand;
            theReadingCommand = this.getReadingCommand();
            strategy.appendField(locator, this, "readingCommand", buffer, theReadingCommand);
        }
        {
            String theWritingCommand;
            theWritingCommand = this.getWritingCommand();
            strategy.appendField(locator, this, "writingCommand", buffer, theWritingCommand);
        }
        {
            String theFC;
            theFC = this.getFC();
            strategy.appendField(locator, this, "fc", buffer, theFC);
        }
        {
            String theDataType;
            theDataType = this.getDataType();
            strategy.appendField(locator, this, "dataType", buffer, theDataType);
        }
        return buffer;
    }

}

/*
 * Holds one variable definition read from XML and extends the shared Variable type with four
 * string attributes: a required command, two optional parameters and an optional write function.
 * Access is set to FIELD, so JAXB fills the fields directly from the attributes of the same names
 * and the accessors play no part in unmarshalling. equals and hashCode first defer to Variable and
 * then fold in the four strings, with null matching only null. toString builds its text through
 * append and appendFields, which write the inherited fields before this type's own.
 */
package com.dranomex.weblogger.protocol.mitsubishidnc.schema.xmod;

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
 * <p>Java class for mitsubishidncVariable complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "mitsubishidncVariable")
public class MitsubishidncVariable
    extends Variable
    implements ToString
{

    /**
     * Marked required in the schema binding, but without schema validation a document that omits
     * it just leaves the field null, and equals, hashCode and the text methods all accept that
     * null.
     */
    @XmlAttribute(name = "command", required = true)
    protected String command;
    /**
     * Optional, and null when the attribute is absent; null is kept apart from any string value in
     * equals and hashCode.
     */
    @XmlAttribute(name = "param0")
    protected String param0;
    /**
     * Handled like param0, but compared and hashed at its own position, so swapping the values of
     * param0 and param1 gives an unequal object.
     */
    @XmlAttribute(name = "param1")
    protected String param1;
    /**
     * Optional text, null when missing, and stored without any checking here.
     */
    @XmlAttribute(name = "writeFunction")
    protected String writeFunction;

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
        // Stores the reference as given, with no trimming or null check; null makes the object
        // compare as though the attribute had been left out of the XML.
        this.command = value;
    }

    /**
     * Gets the value of the param0 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParam0() {
        return param0;
    }

    /**
     * Sets the value of the param0 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParam0(String value) {
        this.param0 = value;
    }

    /**
     * Gets the value of the param1 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParam1() {
        return param1;
    }

    /**
     * Sets the value of the param1 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParam1(String value) {
        this.param1 = value;
    }

    /**
     * Gets the value of the writeFunction property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getWriteFunction() {
        return writeFunction;
    }

    /**
     * Sets the value of the writeFunction property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setWriteFunction(String value) {
        this.writeFunction = value;
    }

    /**
     * The instanceof test also rejects a null argument, so no separate null check is needed.
     * Identity is then tried as a shortcut, and Variable's own comparison must pass before any
     * field here is read.
     */
    public boolean equals(Object object) {
        if (!(object instanceof MitsubishidncVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(object)) {
            return false;
        }
        // The cast cannot fail, because the instanceof test above admits only
        // MitsubishidncVariable and its subclasses.
        final MitsubishidncVariable that = ((MitsubishidncVariable) object);
        {
            String lhsCommand;
            lhsCommand = this.getCommand();
            String rhsCommand;
            rhsCommand = that.getCommand();
            // Two nulls count as equal and a null against a value counts as different; otherwise
            // String.equals decides, so case and whitespace matter. The same pattern repeats for
            // each attribute below.
            if ((lhsCommand == null) ? (rhsCommand != null) : !lhsCommand.equals(rhsCommand)) {
                return false;
            }
        }
        {
            String lhsParam0;
            lhsParam0 = this.getParam0();
            String rhsParam0;
            rhsParam0 = that.getParam0();
            if ((lhsParam0 == null) ? (rhsParam0 != null) : !lhsParam0.equals(rhsParam0)) {
                return false;
            }
        }
        {
            String lhsParam1;
            lhsParam1 = this.getParam1();
            String rhsParam1;
            rhsParam1 = that.getParam1();
            if ((lhsParam1 == null) ? (rhsParam1 != null) : !lhsParam1.equals(rhsParam1)) {
                return false;
            }
        }
        {
            String lhsWriteFunction;
            lhsWriteFunction = this.getWriteFunction();
            String rhsWriteFunction;
            rhsWriteFunction = that.getWriteFunction();
            if ((lhsWriteFunction == null) ? (rhsWriteFunction != null) : !lhsWriteFunction.equals(rhsWriteFunction)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hashes exactly the values equals compares, the inherited hash plus the four strings, so
     * equal objects get equal hashes.
     */
    public int hashCode() {
        int currentHashCode = 1;
        // Starting from 1, each step multiplies by 31 and adds the next value, so field order
        // matters. For example, if super.hashCode() returns 0 and command is null, the value goes
        // 1, then 31, then 961. Any int overflow simply wraps around.
        currentHashCode = ((currentHashCode * 31) + super.hashCode());
        {
            String theCommand;
            theCommand = this.getCommand();
            // A null attribute adds 0 instead of calling hashCode on it.
            currentHashCode = ((currentHashCode * 31) + ((theCommand == null) ? 0 : theCommand.hashCode()));
        }
        {
            String theParam0;
            theParam0 = this.getParam0();
            currentHashCode = ((currentHashCode * 31) + ((theParam0 == null) ? 0 : theParam0.hashCode()));
        }
        {
            String theParam1;
            theParam1 = this.getParam1();
            currentHashCode = ((currentHashCode * 31) + ((theParam1 == null) ? 0 : theParam1.hashCode()));
        }
        {
            String theWriteFunction;
            theWriteFunction = this.getWriteFunction();
            currentHashCode = ((currentHashCode * 31) + ((theWriteFunction == null) ? 0 : theWriteFunction.hashCode()));
        }
        return currentHashCode;
    }

    /**
     * Uses the shared JAXBToStringStrategy instance and a null locator, because this object is the
     * top of what is being printed; the strategy decides the formatting.
     */
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * Places the field list between the strategy's start and end markers. A caller printing this
     * as a nested object passes its own locator and buffer, and gets the same buffer back for
     * chaining.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields are written first, so the output lists Variable's state before command,
        // param0, param1 and writeFunction, in that order.
        super.appendFields(locator, buffer, strategy);
        {
            String theCommand;
            theCommand = this.getCommand();
            strategy.appendField(locator, this, "command", buffer, theCommand);
        }
        {
            String theParam0;
            theParam0 = this.getParam0();
            strategy.appendField(locator, this, "param0", buffer, theParam0);
        }
        {
            String theParam1;
            theParam1 = this.getParam1();
            strategy.appendField(locator, this, "param1", buffer, theParam1);
        }
        {
            String theWriteFunction;
            theWriteFunction = this.getWriteFunction();
            strategy.appendField(locator, this, "writeFunction", buffer, theWriteFunction);
        }
        return buffer;
    }

}

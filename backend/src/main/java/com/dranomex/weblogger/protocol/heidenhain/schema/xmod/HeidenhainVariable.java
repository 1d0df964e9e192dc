package com.dranomex.weblogger.protocol.heidenhain.schema.xmod;

import com.dranomex.weblogger.schema.xmod.Variable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * Java class for heidenhainVariable complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "heidenhainVariable")
public class HeidenhainVariable
    extends Variable
    implements ToString
{

    /**
     * Declared required in the XML mapping, but an instance built in code can still hold null
     * here. equals, hashCode and appendFields all accept a null function.
     */
    @XmlAttribute(name = "function", required = true)
    protected String function;
    @XmlAttribute(name = "writeFunction")
    protected String writeFunction;
    @XmlAttribute(name = "channel")
    @XmlSchemaType(name = "anySimpleType")
    protected String channel;
    /**
     * The six paramN fields hold the attribute as read, or null when it is absent. Their getters
     * never return null.
     */
    @XmlAttribute(name = "param0")
    @XmlSchemaType(name = "anySimpleType")
    protected String param0;
    @XmlAttribute(name = "param1")
    @XmlSchemaType(name = "anySimpleType")
    protected String param1;
    @XmlAttribute(name = "param2")
    @XmlSchemaType(name = "anySimpleType")
    protected String param2;
    @XmlAttribute(name = "param3")
    @XmlSchemaType(name = "anySimpleType")
    protected String param3;
    @XmlAttribute(name = "param4")
    @XmlSchemaType(name = "anySimpleType")
    protected String param4;
    @XmlAttribute(name = "param5")
    @XmlSchemaType(name = "anySimpleType")
    protected String param5;
    @XmlAttribute(name = "plcPassword")
    @XmlSchemaType(name = "anySimpleType")
    protected String plcPassword;
    @XmlAttribute(name = "replyStructure")
    protected String replyStructure;
    /**
     * Null when the attribute is absent. There is no default index.
     */
    @XmlAttribute(name = "replyDataIndex")
    protected Integer replyDataIndex;

    /**
     * Gets the value of the function property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getFunction() {
        return function;
    }

    /**
     * Sets the value of the function property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setFunction(String value) {
        this.function = value;
    }

    /**
     * Gets the value of the writeFunction property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getWriteFunction() {
        return writeFunction;
    }

    /**
     * Sets the value of the writeFunction property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setWriteFunction(String value) {
        this.writeFunction = value;
    }

    /**
     * Gets the value of the channel property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getChannel() {
        return channel;
    }

    /**
     * Sets the value of the channel property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setChannel(String value) {
        this.channel = value;
    }

    /**
     * Gets the value of the param0 property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getParam0() {
        // An unset param0 reads as the empty string. Through this getter, an absent attribute and
        // param0="" look the same in equals, hashCode and toString.
        if (param0 == null) {
            return "";
        } else {
            return param0;
        }
    }

    /**
     * Sets the value of the param0 property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setParam0(String value) {
        this.param0 = value;
    }

    /**
     * Gets the value of the param1 property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getParam1() {
        // Same null-to-empty substitution as getParam0.
        if (param1 == null) {
            return "";
        } else {
            return param1;
        }
    }

    /**
     * Sets the value of the param1 property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setParam1(String value) {
        this.param1 = value;
    }

    /**
     * Gets the value of the param2 property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getParam2() {
        // Same null-to-empty substitution as getParam0.
        if (param2 == null) {
            return "";
        } else {
            return param2;
        }
    }

    /**
     * Sets the value of the param2 property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setParam2(String value) {
        this.param2 = value;
    }

    /**
     * Gets the value of the param3 property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getParam3() {
        // Same null-to-empty substitution as getParam0.
        if (param3 == null) {
            return "";
        } else {
            return param3;
        }
    }

    /**
     * Sets the value of the param3 property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setParam3(String value) {
        this.param3 = value;
    }

    /**
     * Gets the value of the param4 property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getParam4() {
        // Same null-to-empty substitution as getParam0.
        if (param4 == null) {
            return "";
        } else {
            return param4;
        }
    }

    /**
     * Sets the value of the param4 property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setParam4(String value) {
        this.param4 = value;
    }

    /**
     * Gets the value of the param5 property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getParam5() {
        // Same null-to-empty substitution as getParam0.
        if (param5 == null) {
            return "";
        } else {
            return param5;
        }
    }

    /**
     * Sets the value of the param5 property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setParam5(String value) {
        this.param5 = value;
    }

    /**
     * Gets the value of the plcPassword property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getPlcPassword() {
        return plcPassword;
    }

    /**
     * Sets the value of the plcPassword property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setPlcPassword(String value) {
        this.plcPassword = value;
    }

    /**
     * Gets the value of the replyStructure property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getReplyStructure() {
        return replyStructure;
    }

    /**
     * Sets the value of the replyStructure property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setReplyStructure(String value) {
        this.replyStructure = value;
    }

    /**
     * Gets the value of the replyDataIndex property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public Integer getReplyDataIndex() {
        return replyDataIndex;
    }

    /**
     * Sets the value of the replyDataIndex property.
     * 
     * @param value allowed object is {@link Integer }
     * 
     */
    public void setReplyDataIndex(Integer value) {
        this.replyDataIndex = value;
    }

    /**
     * Compares this object field by field with another HeidenhainVariable, including the inherited fields.
     * 
     */
    @Override
    public boolean equals(final Object object) {
        // The type test comes before the identity check, so a null argument returns false at once.
        if (!(object instanceof HeidenhainVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // The inherited Variable state is compared first, and any difference there ends the
        // comparison.
        if (!super.equals(object)) {
            return false;
        }
        // The cast is valid because the instanceof test above has passed.
        final HeidenhainVariable that = ((HeidenhainVariable) object);
        {
            String lhsFunction = this.getFunction();
            String rhsFunction = that.getFunction();
            if (lhsFunction != null) {
                if (rhsFunction == null || !lhsFunction.equals(rhsFunction)) {
                    return false;
                }
            } else if (rhsFunction != null) {
                return false;
            }
        }
        {
            String lhsWriteFunction = this.getWriteFunction();
            String rhsWriteFunction = that.getWriteFunction();
            if (lhsWriteFunction != null) {
                if (rhsWriteFunction == null || !lhsWriteFunction.equals(rhsWriteFunction)) {
                    return false;
                }
            } else if (rhsWriteFunction != null) {
                return false;
            }
        }
        {
            String lhsChannel = this.getChannel();
            String rhsChannel = that.getChannel();
            if (lhsChannel != null) {
                if (rhsChannel == null || !lhsChannel.equals(rhsChannel)) {
                    return false;
                }
            } else if (rhsChannel != null) {
                return false;
            }
        }
        {
            // getParam0 through getParam5 never return null, so only the equals branch can decide
            // these blocks. An unset param equals one set to "".
            String lhsParam0 = this.getParam0();
            String rhsParam0 = that.getParam0();
            if (lhsParam0 != null) {
                if (rhsParam0 == null || !lhsParam0.equals(rhsParam0)) {
                    return false;
                }
            } else if (rhsParam0 != null) {
                return false;
            }
        }
        {
            String lhsParam1 = this.getParam1();
            String rhsParam1 = that.getParam1();
            if (lhsParam1 != null) {
                if (rhsParam1 == null || !lhsParam1.equals(rhsParam1)) {
                    return false;
                }
            } else if (rhsParam1 != null) {
                return false;
            }
        }
        {
            String lhsParam2 = this.getParam2();
            String rhsParam2 = that.getParam2();
            if (lhsParam2 != null) {
                if (rhsParam2 == null || !lhsParam2.equals(rhsParam2)) {
                    return false;
                }
            } else if (rhsParam2 != null) {
                return false;
            }
        }
        {
            String lhsParam3 = this.getParam3();
            String rhsParam3 = that.getParam3();
            if (lhsParam3 != null) {
                if (rhsParam3 == null || !lhsParam3.equals(rhsParam3)) {
                    return false;
                }
            } else if (rhsParam3 != null) {
                return false;
            }
        }
        {
            String lhsParam4 = this.getParam4();
            String rhsParam4 = that.getParam4();
            if (lhsParam4 != null) {
                if (rhsParam4 == null || !lhsParam4.equals(rhsParam4)) {
                    return false;
                }
            } else if (rhsParam4 != null) {
                return false;
            }
        }
        {
            String lhsParam5 = this.getParam5();
            String rhsParam5 = that.getParam5();
            if (lhsParam5 != null) {
                if (rhsParam5 == null || !lhsParam5.equals(rhsParam5)) {
                    return false;
                }
            } else if (rhsParam5 != null) {
                return false;
            }
        }
        {
            // plcPassword takes part in equality, so two variables that differ only in password
            // are not equal.
            String lhsPlcPassword = this.getPlcPassword();
            String rhsPlcPassword = that.getPlcPassword();
            if (lhsPlcPassword != null) {
                if (rhsPlcPassword == null || !lhsPlcPassword.equals(rhsPlcPassword)) {
                    return false;
                }
            } else if (rhsPlcPassword != null) {
                return false;
            }
        }
        {
            String lhsReplyStructure = this.getReplyStructure();
            String rhsReplyStructure = that.getReplyStructure();
            if (lhsReplyStructure != null) {
                if (rhsReplyStructure == null || !lhsReplyStructure.equals(rhsReplyStructure)) {
                    return false;
                }
            } else if (rhsReplyStructure != null) {
                return false;
            }
        }
        {
            // Uses Integer.equals rather than ==, so equal indexes match even when they are
            // distinct Integer objects.
            Integer lhsReplyDataIndex = this.getReplyDataIndex();
            Integer rhsReplyDataIndex = that.getReplyDataIndex();
            if (lhsReplyDataIndex != null) {
                if (rhsReplyDataIndex == null || !lhsReplyDataIndex.equals(rhsReplyDataIndex)) {
                    return false;
                }
            } else if (rhsReplyDataIndex != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a hash code value for the object.
     * 
     */
    @Override
    public int hashCode() {
        // Fields are folded in the same order equals compares them. Each step multiplies by 31
        // before adding, so reordering fields changes every hash. Arithmetic wraps on int overflow
        // without error.
        int currentHashCode = 1;
        // This mirrors the super.equals call so that inherited fields also feed the hash. Example:
        // if super.hashCode() is 0 and only function "a" (hash 97) is set, the first two steps
        // give (1*31+0)*31+97 = 1058. Each later field then multiplies by 31 and adds 0.
        currentHashCode = ((currentHashCode * 31) + super.hashCode());
        {
            currentHashCode *= 31;
            String theFunction = this.getFunction();
            // A null field adds nothing beyond the multiplication by 31.
            if (theFunction != null) {
                currentHashCode += theFunction.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theWriteFunction = this.getWriteFunction();
            if (theWriteFunction != null) {
                currentHashCode += theWriteFunction.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theChannel = this.getChannel();
            if (theChannel != null) {
                currentHashCode += theChannel.hashCode();
            }
        }
        {
            // getParam0 maps null to "", and "".hashCode() is 0. An unset and an empty param0
            // therefore hash alike, as equals requires.
            currentHashCode *= 31;
            String theParam0 = this.getParam0();
            if (theParam0 != null) {
                currentHashCode += theParam0.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theParam1 = this.getParam1();
            if (theParam1 != null) {
                currentHashCode += theParam1.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theParam2 = this.getParam2();
            if (theParam2 != null) {
                currentHashCode += theParam2.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theParam3 = this.getParam3();
            if (theParam3 != null) {
                currentHashCode += theParam3.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theParam4 = this.getParam4();
            if (theParam4 != null) {
                currentHashCode += theParam4.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theParam5 = this.getParam5();
            if (theParam5 != null) {
                currentHashCode += theParam5.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String thePlcPassword = this.getPlcPassword();
            if (thePlcPassword != null) {
                currentHashCode += thePlcPassword.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theReplyStructure = this.getReplyStructure();
            if (theReplyStructure != null) {
                currentHashCode += theReplyStructure.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            // A null index adds 0, so it hashes the same as an index of 0, but equals still tells
            // them apart.
            Integer theReplyDataIndex = this.getReplyDataIndex();
            if (theReplyDataIndex != null) {
                currentHashCode += theReplyDataIndex.hashCode();
            }
        }
        return currentHashCode;
    }

    /**
     * Generates a String representation of the contents of this type.
     * 
     */
    @Override
    public String toString() {
        // A shared strategy instance is used. Each call still builds its own buffer, so calls do
        // not share output.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // No locator is passed, because this object is the starting point of the output.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * Appends this object, with its start and end markers, to a <code>StringBuilder</code>.
     * 
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // appendFields writes no start or end marker itself, so this method places them around it.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    /**
     * Appends fields to a <code>StringBuilder</code>.
     * 
     */
    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields are written before the fields of this class.
        super.appendFields(locator, buffer, strategy);
        {
            String theFunction;
            theFunction = this.getFunction();
            // A null function is handed to the strategy as it is.
            strategy.appendField(locator, this, "function", buffer, theFunction);
        }
        {
            String theWriteFunction;
            theWriteFunction = this.getWriteFunction();
            strategy.appendField(locator, this, "writeFunction", buffer, theWriteFunction);
        }
        {
            String theChannel;
            theChannel = this.getChannel();
            strategy.appendField(locator, this, "channel", buffer, theChannel);
        }
        {
            // The params print as "" when unset, never as null, because the getters substitute the
            // empty string.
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
            String theParam2;
            theParam2 = this.getParam2();
            strategy.appendField(locator, this, "param2", buffer, theParam2);
        }
        {
            String theParam3;
            theParam3 = this.getParam3();
            strategy.appendField(locator, this, "param3", buffer, theParam3);
        }
        {
            String theParam4;
            theParam4 = this.getParam4();
            strategy.appendField(locator, this, "param4", buffer, theParam4);
        }
        {
            String theParam5;
            theParam5 = this.getParam5();
            strategy.appendField(locator, this, "param5", buffer, theParam5);
        }
        {
            // The password value goes into the string output just as stored.
            String thePlcPassword;
            thePlcPassword = this.getPlcPassword();
            strategy.appendField(locator, this, "plcPassword", buffer, thePlcPassword);
        }
        {
            String theReplyStructure;
            theReplyStructure = this.getReplyStructure();
            strategy.appendField(locator, this, "replyStructure", buffer, theReplyStructure);
        }
        {
            Integer theReplyDataIndex;
            theReplyDataIndex = this.getReplyDataIndex();
            // A null index is passed through to the strategy unchanged.
            strategy.appendField(locator, this, "replyDataIndex", buffer, theReplyDataIndex);
        }
        return buffer;
    }

}

/*
 * Binds a variable element that extends the shared Variable type with a required cmd attribute and
 * an optional read attribute. It defines value equality, hashing and a strategy-driven toString,
 * and each of them combines the parent's results with these two fields. Note that read has two
 * meanings: the getter reports true when read is unset, while equals, hashCode and appendFields
 * all treat an unset value as false.
 */
package com.dranomex.weblogger.protocol.yammer.schema.xmod;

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
 * Java class for yammerVariable complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 *         &lt;extension base="{http://www.dranomex.com/schema/xmod}variable"&gt;
 *         &lt;attribute name="cmd" use="required" type="{http://www.dranomex.com/schema/xmod/yammer}yammerVariableType" /&gt;
 *         &lt;attribute name="read" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" /&gt;
 *       &lt;/extension&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "yammerVariable")
public class YammerVariable
    extends Variable
    implements ToString
{

    /**
     * The schema marks this attribute as required, yet the field can still be null in Java, and
     * equals and hashCode both handle that case.
     */
    @XmlAttribute(name = "cmd", required = true)
    protected YammerVariableType cmd;
    /**
     * Kept as a Boolean so that an absent attribute (null) stays different from an explicit false.
     */
    @XmlAttribute(name = "read")
    protected Boolean read;

    /**
     * Gets the value of the cmd property.
     * 
     * @return
     *     possible object is
     *     {@link YammerVariableType }
     *     
     */
    public YammerVariableType getCmd() {
        return cmd;
    }

    /**
     * Sets the value of the cmd property.
     * 
     * @param value
     *     allowed object is
     *     {@link YammerVariableType }
     *     
     */
    public void setCmd(YammerVariableType value) {
        this.cmd = value;
    }

    /**
     * Gets the value of the read property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isRead() {
        // A missing attribute reports true, which matches the schema default.
        if (read == null) {
            return true;
        } else {
            return read;
        }
    }

    /**
     * Sets the value of the read property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setRead(Boolean value) {
        this.read = value;
    }

    public boolean equals(Object object) {
        // instanceof is false for null, so a null argument returns false before any field is read.
        if (!(object instanceof YammerVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited fields are compared first, so two objects that differ only in parent state are
        // never equal.
        if (!super.equals(object)) {
            return false;
        }
        final YammerVariable that = ((YammerVariable) object);
        {
            YammerVariableType lhsCmd;
            lhsCmd = this.getCmd();
            YammerVariableType rhsCmd;
            rhsCmd = that.getCmd();
            // A null cmd is equal only to another null cmd.
            if (lhsCmd!= null) {
                if (rhsCmd!= null) {
                    if (!lhsCmd.equals(rhsCmd)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsCmd!= null) {
                    return false;
                }
            }
        }
        {
            boolean lhsRead;
            // An unset read counts as false here, not as isRead's true. So an object with read
            // unset equals one with read=false and differs from one with read=true, even though
            // isRead() returns true for both of those.
            lhsRead = ((this.read!= null)?this.isRead():false);
            boolean rhsRead;
            rhsRead = ((that.read!= null)?that.isRead():false);
            if (lhsRead!= rhsRead) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        int currentHashCode = 1;
        // The hash starts at 1 and folds in the parent's hash, then cmd, then read, each time
        // multiplying by 31.
        currentHashCode = ((currentHashCode* 31)+ super.hashCode());
        {
            YammerVariableType theCmd;
            theCmd = this.getCmd();
            currentHashCode = (currentHashCode * 31)+ ((theCmd!= null)?theCmd.hashCode():0);
        }
        {
            boolean theRead;
            theRead = ((this.read!= null)?this.isRead():false);
            // 1231 and 1237 are the values Boolean.hashCode gives for true and false. An unset
            // read hashes as false, which keeps the hash consistent with equals.
            currentHashCode = (currentHashCode * 31)+ (theRead?1231 :1237);
        }
        return currentHashCode;
    }

    public String toString() {
        // Uses the shared JAXB strategy instance. The locator is null because this object is
        // printed as the top level.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Start and end markers from the strategy wrap the field list, and the same buffer is
        // returned so calls can be chained.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Parent fields are printed first, then cmd, then read.
        super.appendFields(locator, buffer, strategy);
        {
            YammerVariableType theCmd;
            theCmd = this.getCmd();
            strategy.appendField(locator, this, "cmd", buffer, theCmd);
        }
        {
            boolean theRead;
            // An unset read is printed as false, even though isRead() would return true.
            theRead = ((this.read!= null)?this.isRead():false);
            strategy.appendField(locator, this, "read", buffer, theRead);
        }
        return buffer;
    }

}

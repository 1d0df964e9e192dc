/*
 * Maps a variable element that adds command, idx, sensorType and decrypted attributes to the
 * inherited Variable fields, converting between XML and Java through JAXB. Because access is by
 * field, JAXB reads and writes the protected fields directly; the getters and setters only serve
 * Java callers. Equality, hashing and the text form each run the base class first and then take
 * the four attributes in the same order, which keeps them consistent with one another. An absent
 * decrypted attribute is read as false in each of these paths.
 */
package com.dranomex.weblogger.protocol.lorawan.schema.xmod;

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
 * <p>Java class for lorawanVariable complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="lorawanVariable">
 *   &lt;complexContent>
 *     &lt;extension base="variable">
 *       &lt;attribute name="command" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="idx" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="sensorType" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="decrypted" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "lorawanVariable")
public class LorawanVariable
    extends Variable
    implements ToString
{

    /**
     * A null value means the attribute was absent from the input and is left out when the object
     * is written back to XML.
     */
    @XmlAttribute(name = "command")
    protected String command;
    /**
     * Boxed rather than int so that an absent attribute stays null instead of turning into 0.
     */
    @XmlAttribute(name = "idx")
    protected Integer idx;
    @XmlAttribute(name = "sensorType")
    protected String sensorType;
    /**
     * Kept as a nullable Boolean so an absent attribute can be told apart from an explicit false;
     * readers should go through isDecrypted to get the schema default.
     */
    @XmlAttribute(name = "decrypted")
    protected Boolean decrypted;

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
     * Gets the value of the idx property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getIdx() {
        return idx;
    }

    /**
     * Sets the value of the idx property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setIdx(Integer value) {
        this.idx = value;
    }

    /**
     * Gets the value of the sensorType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSensorType() {
        return sensorType;
    }

    /**
     * Sets the value of the sensorType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSensorType(String value) {
        this.sensorType = value;
    }

    /**
     * Gets the value of the decrypted property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isDecrypted() {
        // Null stands for the omitted attribute, so the schema default false is returned; any
        // stored value is unboxed as it is.
        if (decrypted == null) {
            return false;
        } else {
            return decrypted;
        }
    }

    /**
     * Sets the value of the decrypted property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setDecrypted(Boolean value) {
        this.decrypted = value;
    }

    /**
     * The instanceof test runs before the identity check and also rejects null; an instance of a
     * subclass can pass it. Next come the base-class fields, then each attribute in turn, and the
     * first mismatch returns false.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof LorawanVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(object)) {
            return false;
        }
        final LorawanVariable that = ((LorawanVariable) object);
        {
            String leftCommand;
            leftCommand = this.getCommand();
            String rightCommand;
            rightCommand = that.getCommand();
            // Two nulls match, null against a value does not, and two values are compared with
            // String.equals.
            if (leftCommand != null) {
                if (rightCommand == null) {
                    return false;
                }
                if (!leftCommand.equals(rightCommand)) {
                    return false;
                }
            } else {
                if (rightCommand!= null) {
                    return false;
                }
            }
        }
        {
            Integer leftIdx;
            leftIdx = this.getIdx();
            Integer rightIdx;
            rightIdx = that.getIdx();
            // Integer.equals compares the numeric values, so two separate boxes holding 5 still
            // match.
            if (leftIdx!= null) {
                if (rightIdx == null) {
                    return false;
                }
                if (!leftIdx.equals(rightIdx)) {
                    return false;
                }
            } else {
                if (rightIdx!= null) {
                    return false;
                }
            }
        }
        {
            String leftSensorType;
            leftSensorType = this.getSensorType();
            String rightSensorType;
            rightSensorType = that.getSensorType();
            if (leftSensorType!= null) {
                if (rightSensorType == null) {
                    return false;
                }
                if (!leftSensorType.equals(rightSensorType)) {
                    return false;
                }
            } else {
                if (rightSensorType!= null) {
                    return false;
                }
            }
        }
        {
            boolean leftDecrypted;
            // The effective flag is compared rather than the raw field, so an unset flag and an
            // explicit false count as equal.
            leftDecrypted = (this.decrypted!= null)?this.isDecrypted():false;
            boolean rightDecrypted;
            rightDecrypted = (that.decrypted!= null)?that.isDecrypted():false;
            if (leftDecrypted != rightDecrypted) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts at 1, folds in the base hash, then for each attribute multiplies by 31 and adds that
     * attribute's hash, with null adding 0. For example, with command null and idx 5, the command
     * step only multiplies by 31 and the idx step multiplies again and adds 5. Arithmetic wraps on
     * int overflow.
     */
    @Override
    public int hashCode() {
        int currentHashCode = 1;
        currentHashCode = ((currentHashCode* 31)+ super.hashCode());
        {
            currentHashCode = (currentHashCode* 31);
            String theCommand;
            theCommand = this.getCommand();
            if (theCommand!= null) {
                currentHashCode += theCommand.hashCode();
            }
        }
        {
            currentHashCode = (currentHashCode* 31);
            Integer theIdx;
            theIdx = this.getIdx();
            if (theIdx!= null) {
                currentHashCode += theIdx.hashCode();
            }
        }
        {
            currentHashCode = (currentHashCode* 31);
            String theSensorType;
            theSensorType = this.getSensorType();
            if (theSensorType!= null) {
                currentHashCode += theSensorType.hashCode();
            }
        }
        {
            currentHashCode = (currentHashCode* 31);
            boolean theDecrypted;
            theDecrypted = ((this.decrypted!= null)?this.isDecrypted():false);
            // These are the constants Boolean.hashCode uses, so true adds 1231 while false or
            // unset adds 1237; an unset flag therefore hashes like false, which matches equals.
            currentHashCode += (theDecrypted?1231 : 1237);
        }
        return currentHashCode;
    }

    /**
     * Uses the shared JAXB strategy with no locator, so the layout of the text comes from that
     * strategy, wrapped around whatever appendFields writes.
     */
    @Override
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * Puts the strategy's start and end markers around appendFields and returns the same buffer,
     * so a caller can chain or nest calls.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // The base fields are written first, so they come before this class's attributes in the
        // output.
        super.appendFields(locator, buffer, strategy);
        {
            String theCommand;
            theCommand = this.getCommand();
            strategy.appendField(locator, this, "command", buffer, theCommand);
        }
        {
            Integer theIdx;
            theIdx = this.getIdx();
            strategy.appendField(locator, this, "idx", buffer, theIdx);
        }
        {
            String theSensorType;
            theSensorType = this.getSensorType();
            strategy.appendField(locator, this, "sensorType", buffer, theSensorType);
        }
        {
            boolean theDecrypted;
            // The effective value is written, so an unset flag prints as false.
            theDecrypted = ((this.decrypted!= null)?this.isDecrypted():false);
            strategy.appendField(locator, this, "decrypted", buffer, theDecrypted);
        }
        return buffer;
    }

}

package com.dranomex.weblogger.schema.xcfg;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * 
 *             serial port configuration
 *             parity:
 *                          - 0 = none
 *                          - 1 = odd
 *                          - 2 = even
 *                          - 3 = mark
 *                          - 4 = space
 *             dataBits: usually 8 bits
 *             stopBits:
 *                        - 0 = none
 *                        - 1 = one
 *                        - 2 = two
 *                        - 3 = oneAndHalf
 *             flowControlIn: controllo di flusso in input
 *             flowControlOut: controllo di flusso in output
 *             flow control values:
 *                        - 0 = None
 *                        - 1 = XOnXOff
 *                        - 2 = RtsCts
 *                        - 3 = DtrDsr
 *             
 * 
 * <p>Java class for serialPort complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="serialPort">
 *   &lt;complexContent>
 *     &lt;extension base="xcfg:port">
 *       &lt;attribute name="stopBits" use="required" type="{http://www.w3.org/2001/XMLSchema}byte" />
 *       &lt;attribute name="portName" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="parity" use="required" type="{http://www.w3.org/2001/XMLSchema}byte" />
 *       &lt;attribute name="flowControlOut" use="required" type="{http://www.w3.org/2001/XMLSchema}byte" />
 *       &lt;attribute name="flowControlIn" use="required" type="{http://www.w3.org/2001/XMLSchema}byte" />
 *       &lt;attribute name="dataBits" use="required" type="{http://www.w3.org/2001/XMLSchema}byte" />
 *       &lt;attribute name="baudRate" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "serialPort")
public class SerialPort
    extends Port
    implements ToString
{

    /**
     * stopBits, parity, flowControlIn and flowControlOut hold the numeric codes listed in the
     * class comment. They are stored exactly as given, and nothing here checks that a value is one
     * of the listed codes.
     */
    @XmlAttribute(name = "stopBits", required = true)
    protected byte stopBits;
    /**
     * portName is the only reference field of this class. It is null when the attribute is missing
     * or has not been set, and equals, hashCode and appendFields all accept null.
     */
    @XmlAttribute(name = "portName", required = true)
    protected String portName;
    @XmlAttribute(name = "parity", required = true)
    protected byte parity;
    @XmlAttribute(name = "flowControlOut", required = true)
    protected byte flowControlOut;
    @XmlAttribute(name = "flowControlIn", required = true)
    protected byte flowControlIn;
    @XmlAttribute(name = "dataBits", required = true)
    protected byte dataBits;
    @XmlAttribute(name = "baudRate", required = true)
    protected int baudRate;

    /**
     * Gets the value of the stopBits property.
     * 
     */
    public byte getStopBits() {
        return stopBits;
    }

    /**
     * Sets the value of the stopBits property.
     * 
     */
    public void setStopBits(byte value) {
        this.stopBits = value;
    }

    /**
     * Gets the value of the portName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPortName() {
        return portName;
    }

    /**
     * Sets the value of the portName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPortName(String value) {
        this.portName = value;
    }

    /**
     * Gets the value of the parity property.
     * 
     */
    public byte getParity() {
        return parity;
    }

    /**
     * Sets the value of the parity property.
     * 
     */
    public void setParity(byte value) {
        this.parity = value;
    }

    /**
     * Gets the value of the flowControlOut property.
     * 
     */
    public byte getFlowControlOut() {
        return flowControlOut;
    }

    /**
     * Sets the value of the flowControlOut property.
     * 
     */
    public void setFlowControlOut(byte value) {
        this.flowControlOut = value;
    }

    /**
     * Gets the value of the flowControlIn property.
     * 
     */
    public byte getFlowControlIn() {
        return flowControlIn;
    }

    /**
     * Sets the value of the flowControlIn property.
     * 
     */
    public void setFlowControlIn(byte value) {
        this.flowControlIn = value;
    }

    /**
     * Gets the value of the dataBits property.
     * 
     */
    public byte getDataBits() {
        return dataBits;
    }

    /**
     * Sets the value of the dataBits property.
     * 
     */
    public void setDataBits(byte value) {
        this.dataBits = value;
    }

    /**
     * Gets the value of the baudRate property.
     * 
     */
    public int getBaudRate() {
        return baudRate;
    }

    /**
     * Sets the value of the baudRate property.
     * 
     */
    public void setBaudRate(int value) {
        this.baudRate = value;
    }

    /**
     * Because of the instanceof test, a Port of any other subclass never equals a SerialPort. The
     * inherited fields are then compared through super.equals before the serial fields.
     */
    public boolean equals(Object object) {
        if (!(object instanceof SerialPort)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Base fields such as portId and timeout must match too. Dropping this call would make two
        // serial ports with different ids equal.
        if (!super.equals(object)) {
            return false;
        }
        final SerialPort that = ((SerialPort) object);
        {
            byte lhsStopBits;
            lhsStopBits = this.getStopBits();
            byte rhsStopBits;
            rhsStopBits = that.getStopBits();
            if (lhsStopBits != rhsStopBits) {
                return false;
            }
        }
        {
            String lhsPortName;
            lhsPortName = this.getPortName();
            String rhsPortName;
            rhsPortName = that.getPortName();
            // Two null names are equal, and null against a non-null name is not. Non-null names
            // are compared case-sensitively with String.equals.
            if (lhsPortName!= null) {
                if (rhsPortName!= null) {
                    if (!lhsPortName.equals(rhsPortName)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsPortName!= null) {
                    return false;
                }
            }
        }
        {
            byte lhsParity;
            lhsParity = this.getParity();
            byte rhsParity;
            rhsParity = that.getParity();
            if (lhsParity != rhsParity) {
                return false;
            }
        }
        {
            byte lhsFlowControlOut;
            lhsFlowControlOut = this.getFlowControlOut();
            byte rhsFlowControlOut;
            rhsFlowControlOut = that.getFlowControlOut();
            if (lhsFlowControlOut != rhsFlowControlOut) {
                return false;
            }
        }
        {
            byte lhsFlowControlIn;
            lhsFlowControlIn = this.getFlowControlIn();
            byte rhsFlowControlIn;
            rhsFlowControlIn = that.getFlowControlIn();
            if (lhsFlowControlIn != rhsFlowControlIn) {
                return false;
            }
        }
        {
            byte lhsDataBits;
            lhsDataBits = this.getDataBits();
            byte rhsDataBits;
            rhsDataBits = that.getDataBits();
            if (lhsDataBits != rhsDataBits) {
                return false;
            }
        }
        {
            int lhsBaudRate;
            lhsBaudRate = this.getBaudRate();
            int rhsBaudRate;
            rhsBaudRate = that.getBaudRate();
            if (lhsBaudRate != rhsBaudRate) {
                return false;
            }
        }
        return true;
    }

    /**
     * Folds the base hash in first and then continues the multiply-by-31-and-add pattern over the
     * serial fields. Example: with a base hash of H, the first step gives 31 + H.
     */
    public int hashCode() {
        int currentHashCode = 1;
        currentHashCode = (currentHashCode* 31)+ super.hashCode();
        currentHashCode *= 31;
        byte theStopBits;
        theStopBits = this.getStopBits();
        currentHashCode += theStopBits;
        currentHashCode *= 31;
        String thePortName;
        thePortName = this.getPortName();
        // A null name adds 0, the same as an empty name. The hashes match but the objects are not
        // equal, which the hashCode contract allows.
        if (thePortName!= null) {
            currentHashCode += thePortName.hashCode();
        }
        currentHashCode *= 31;
        byte theParity;
        theParity = this.getParity();
        currentHashCode += theParity;
        currentHashCode *= 31;
        byte theFlowControlOut;
        theFlowControlOut = this.getFlowControlOut();
        currentHashCode += theFlowControlOut;
        currentHashCode *= 31;
        byte theFlowControlIn;
        theFlowControlIn = this.getFlowControlIn();
        currentHashCode += theFlowControlIn;
        currentHashCode *= 31;
        byte theDataBits;
        theDataBits = this.getDataBits();
        currentHashCode += theDataBits;
        currentHashCode *= 31;
        int theBaudRate;
        theBaudRate = this.getBaudRate();
        currentHashCode += theBaudRate;
        return currentHashCode;
    }

    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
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
        // The base fields are printed first, so portId through hidden always come before stopBits.
        super.appendFields(locator, buffer, strategy);
        {
            byte theStopBits;
            theStopBits = this.getStopBits();
            strategy.appendField(locator, this, "stopBits", buffer, theStopBits);
        }
        {
            String thePortName;
            thePortName = this.getPortName();
            // A null name is passed on as-is, and the strategy decides how to print it.
            strategy.appendField(locator, this, "portName", buffer, thePortName);
        }
        {
            byte theParity;
            theParity = this.getParity();
            strategy.appendField(locator, this, "parity", buffer, theParity);
        }
        {
            byte theFlowControlOut;
            theFlowControlOut = this.getFlowControlOut();
            strategy.appendField(locator, this, "flowControlOut", buffer, theFlowControlOut);
        }
        {
            byte theFlowControlIn;
            theFlowControlIn = this.getFlowControlIn();
            strategy.appendField(locator, this, "flowControlIn", buffer, theFlowControlIn);
        }
        {
            byte theDataBits;
            theDataBits = this.getDataBits();
            strategy.appendField(locator, this, "dataBits", buffer, theDataBits);
        }
        {
            int theBaudRate;
            theBaudRate = this.getBaudRate();
            strategy.appendField(locator, this, "baudRate", buffer, theBaudRate);
        }
        return buffer;
    }

}

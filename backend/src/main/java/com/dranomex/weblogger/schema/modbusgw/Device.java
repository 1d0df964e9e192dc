package com.dranomex.weblogger.schema.modbusgw;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * Defines a map of IO points to Modbus tags
 * 
 * <p>Classe Java per anonymous complex type.
 * 
 * <p>Il seguente frammento di schema specifica il contenuto previsto contenuto in questa classe.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="variable" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *       &lt;attribute name="deviceId" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="slaveId" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="tcpPort" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "variable"
})
@XmlRootElement(name = "device")
public class Device implements ToString {

    // The document expects at least one variable, but the field stays null until it is read,
    // filled or unmarshalled. equals, hashCode and toString treat a null list and an empty list
    // alike.
    @XmlElement(required = true)
    protected List<Variable> variable;
    // The int attributes read 0 until they are set, so a stored 0 cannot be told apart from a
    // value that was never set.
    @XmlAttribute(name = "deviceId", required = true)
    protected int deviceId;
    @XmlAttribute(name = "name", required = true)
    protected String name;
    @XmlAttribute(name = "slaveId", required = true)
    protected int slaveId;
    @XmlAttribute(name = "tcpPort", required = true)
    protected int tcpPort;

    /**
     * Gets the value of the variable property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the variable property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getVariable().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Variable }
     * 
     * 
     */
    public List<Variable> getVariable() {
        // Because the list is created lazily, any call here, even a plain read, leaves the field
        // non-null. The caller edits this same list, not a copy.
        if (variable == null) {
            variable = new ArrayList<>();
        }
        return this.variable;
    }

    /**
     * Recupera il valore della proprietÓ deviceId.
     * 
     */
    public int getDeviceId() {
        return deviceId;
    }

    /**
     * Imposta il valore della proprietÓ deviceId.
     * 
     */
    public void setDeviceId(int value) {
        this.deviceId = value;
    }

    /**
     * Device name
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Imposta il valore della proprietÓ name.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Slave Id
     * 
     */
    public int getSlaveId() {
        return slaveId;
    }

    /**
     * Imposta il valore della proprietÓ slaveId.
     * 
     */
    public void setSlaveId(int value) {
        this.slaveId = value;
    }

    /**
     * Gets the value of the tcpPort property.
     * 
     */
    public int getTcpPort() {
        return tcpPort;
    }

    /**
     * Sets the value of the tcpPort property.
     * 
     */
    public void setTcpPort(int value) {
        this.tcpPort = value;
    }

    // The instanceof test returns false for null and runs before the identity check. Because it
    // uses instanceof, an instance of a subclass can also compare equal to a Device.
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Device)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final Device that = ((Device) object);
        List<Variable> lhsVariable;
        // The field is read directly so that equals never allocates a list. An empty list counts
        // as null, so a fresh Device equals one whose list was filled and then emptied.
        if (((this.variable!= null)&&(!this.variable.isEmpty()))) {
            lhsVariable = this.getVariable();
        } else {
            lhsVariable = null;
        }
        List<Variable> rhsVariable;
        if (((that.variable!= null)&&(!that.variable.isEmpty()))) {
            rhsVariable = that.getVariable();
        } else {
            rhsVariable = null;
        }
        if (lhsVariable!= null) {
            if (rhsVariable == null) {
                return false;
            }
            // List equality depends on order, so the same variables in a different order make two
            // devices unequal.
            if (!lhsVariable.equals(rhsVariable)) {
                return false;
            }
        } else {
            if (rhsVariable!= null) {
                return false;
            }
        }
        int lhsDeviceId;
        lhsDeviceId = this.getDeviceId();
        int rhsDeviceId;
        rhsDeviceId = that.getDeviceId();
        if (lhsDeviceId!= rhsDeviceId) {
            return false;
        }
        String lhsName;
        lhsName = this.getName();
        String rhsName;
        rhsName = that.getName();
        if (lhsName!= null) {
            if (rhsName == null) {
                return false;
            }
            if (!lhsName.equals(rhsName)) {
                return false;
            }
        } else {
            if (rhsName!= null) {
                return false;
            }
        }
        int lhsSlaveId;
        lhsSlaveId = this.getSlaveId();
        int rhsSlaveId;
        rhsSlaveId = that.getSlaveId();
        if (lhsSlaveId!= rhsSlaveId) {
            return false;
        }
        int lhsTcpPort;
        lhsTcpPort = this.getTcpPort();
        int rhsTcpPort;
        rhsTcpPort = that.getTcpPort();
        if (lhsTcpPort!= rhsTcpPort) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Each field is added after the running value is multiplied by 31, and int overflow wraps
        // silently. With no variables, a null name and all ids at 0, the steps give 31, 961,
        // 29791, 923521 and 28629151.
        int currentHashCode = 1;
        currentHashCode *= 31;
        List<Variable> theVariable;
        // This uses the same null-or-empty rule as equals, so devices that are equal also have
        // equal hashes.
        if (((this.variable!= null)&&(!this.variable.isEmpty()))) {
            theVariable = this.getVariable();
        } else {
            theVariable = null;
        }
        if (theVariable!= null) {
            currentHashCode += theVariable.hashCode();
        }
        currentHashCode *= 31;
        int theDeviceId;
        theDeviceId = this.getDeviceId();
        currentHashCode += theDeviceId;
        currentHashCode *= 31;
        String theName;
        theName = this.getName();
        if (theName!= null) {
            currentHashCode += theName.hashCode();
        }
        currentHashCode *= 31;
        int theSlaveId;
        theSlaveId = this.getSlaveId();
        currentHashCode += theSlaveId;
        currentHashCode *= 31;
        int theTcpPort;
        theTcpPort = this.getTcpPort();
        currentHashCode += theTcpPort;
        return currentHashCode;
    }

    @Override
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // A null locator marks this device as the top of the printed path.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Start, fields and end must run in this order to produce one enclosed block for this
        // object.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            List<Variable> theVariable;
            // An empty list is printed as null, which matches how equals treats it.
            if (((this.variable!= null)&&(!this.variable.isEmpty()))) {
                theVariable = this.getVariable();
            } else {
                theVariable = null;
            }
            strategy.appendField(locator, this, "variable", buffer, theVariable);
        }
        {
            int theDeviceId;
            theDeviceId = this.getDeviceId();
            strategy.appendField(locator, this, "deviceId", buffer, theDeviceId);
        }
        {
            String theName;
            theName = this.getName();
            strategy.appendField(locator, this, "name", buffer, theName);
        }
        {
            int theSlaveId;
            theSlaveId = this.getSlaveId();
            strategy.appendField(locator, this, "slaveId", buffer, theSlaveId);
        }
        {
            int theTcpPort;
            theTcpPort = this.getTcpPort();
            strategy.appendField(locator, this, "tcpPort", buffer, theTcpPort);
        }
        return buffer;
    }

}

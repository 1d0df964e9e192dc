/*
 * Binds the communication element. It has a required protocol string, required serial and ethernet
 * children, a request delay number and three optional children for batching and availability
 * control. Child objects are held by reference and compared and hashed through their own equals
 * and hashCode, so a change in any nested type changes how this one behaves. equals, hashCode and
 * appendFields walk the seven properties in the same order as propOrder, which also sets the order
 * in which elements are written. Apart from the delay, which starts at 0, every property is null
 * until a setter or the unmarshaller fills it.
 */
package com.dranomex.weblogger.schema.xmod;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * Root element communication: the protocol of the device, the connections it supports, the delay
 * between requests and the optional batch and availability settings.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "protocol",
    "serial",
    "ethernet",
    "requestDelay",
    "modbusBatch",
    "batchRead",
    "availabilityControl"
})
@XmlRootElement(name = "communication")
public class Communication implements ToString {

    // Free text: no set of allowed protocol names is checked here.
    @XmlElement(required = true)
    protected String protocol;
    // Required in the schema together with ethernet, so a valid document carries both connection
    // blocks; either may still be null here.
    @XmlElement(required = true)
    protected Serial serial;
    @XmlElement(required = true)
    protected Ethernet ethernet;
    // A primitive int, so it is never absent. It is 0 until set or read, it is always written
    // back, and equals and hashCode use it without a null test.
    protected int requestDelay;
    // The last three children are optional: null means the element was absent, and a null field is
    // left out when writing.
    protected ModbusBatch modbusBatch;
    protected BatchRead batchRead;
    protected AvailabilityControl availabilityControl;

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String value) {
        this.protocol = value;
    }

    // Returns the held object itself, so changes made through it also change this Communication.
    public Serial getSerial() {
        return serial;
    }

    // Accepts null, which leaves the serial element out when writing.
    public void setSerial(Serial value) {
        this.serial = value;
    }

    public Ethernet getEthernet() {
        return ethernet;
    }

    public void setEthernet(Ethernet value) {
        this.ethernet = value;
    }

    public int getRequestDelay() {
        return requestDelay;
    }

    // No range check: negative values are stored as given.
    public void setRequestDelay(int value) {
        this.requestDelay = value;
    }

    public ModbusBatch getModbusBatch() {
        return modbusBatch;
    }

    public void setModbusBatch(ModbusBatch value) {
        this.modbusBatch = value;
    }

    public BatchRead getBatchRead() {
        return batchRead;
    }

    public void setBatchRead(BatchRead value) {
        this.batchRead = value;
    }

    public AvailabilityControl getAvailabilityControl() {
        return availabilityControl;
    }

    public void setAvailabilityControl(AvailabilityControl value) {
        this.availabilityControl = value;
    }

    // Returns false at the first property that differs. Nested children decide through their own
    // equals, so two objects are equal only when every pair of children is.
    public boolean equals(Object object) {
        if (!(object instanceof Communication)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final Communication that = ((Communication) object);
        {
            String lhsProtocol;
            lhsProtocol = this.getProtocol();
            String rhsProtocol;
            rhsProtocol = that.getProtocol();
            // Each reference property follows one rule: both null is a match, one null is a
            // mismatch, and otherwise the value's equals decides.
            if (lhsProtocol!= null) {
                if (rhsProtocol!= null) {
                    if (!lhsProtocol.equals(rhsProtocol)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsProtocol!= null) {
                    return false;
                }
            }
        }
        {
            Serial lhsSerial;
            lhsSerial = this.getSerial();
            Serial rhsSerial;
            rhsSerial = that.getSerial();
            if (lhsSerial!= null) {
                if (rhsSerial!= null) {
                    if (!lhsSerial.equals(rhsSerial)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsSerial!= null) {
                    return false;
                }
            }
        }
        {
            Ethernet lhsEthernet;
            lhsEthernet = this.getEthernet();
            Ethernet rhsEthernet;
            rhsEthernet = that.getEthernet();
            if (lhsEthernet!= null) {
                if (rhsEthernet!= null) {
                    if (!lhsEthernet.equals(rhsEthernet)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsEthernet!= null) {
                    return false;
                }
            }
        }
        {
            int lhsRequestDelay;
            lhsRequestDelay = this.getRequestDelay();
            int rhsRequestDelay;
            rhsRequestDelay = that.getRequestDelay();
            // Compared by value: 0 on both sides counts as equal, even if one side came from a
            // missing element.
            if (lhsRequestDelay != rhsRequestDelay) {
                return false;
            }
        }
        {
            ModbusBatch lhsModbusBatch;
            lhsModbusBatch = this.getModbusBatch();
            ModbusBatch rhsModbusBatch;
            rhsModbusBatch = that.getModbusBatch();
            if (lhsModbusBatch!= null) {
                if (rhsModbusBatch!= null) {
                    if (!lhsModbusBatch.equals(rhsModbusBatch)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsModbusBatch!= null) {
                    return false;
                }
            }
        }
        {
            BatchRead lhsBatchRead;
            lhsBatchRead = this.getBatchRead();
            BatchRead rhsBatchRead;
            rhsBatchRead = that.getBatchRead();
            if (lhsBatchRead!= null) {
                if (rhsBatchRead!= null) {
                    if (!lhsBatchRead.equals(rhsBatchRead)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsBatchRead!= null) {
                    return false;
                }
            }
        }
        {
            AvailabilityControl lhsAvailabilityControl;
            lhsAvailabilityControl = this.getAvailabilityControl();
            AvailabilityControl rhsAvailabilityControl;
            rhsAvailabilityControl = that.getAvailabilityControl();
            if (lhsAvailabilityControl!= null) {
                if (rhsAvailabilityControl!= null) {
                    if (!lhsAvailabilityControl.equals(rhsAvailabilityControl)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsAvailabilityControl!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    public int hashCode() {
        // A multiply by 31 comes before each of the seven properties, and nulls add 0. Example
        // with every reference null and requestDelay 5: 31, 961, 29791, then 923521 + 5 = 923526,
        // then 28629306, 887508486, and 27512763066, which wraps in int to 1742959290. The result
        // depends on field order, so reordering these blocks changes every hash.
        int currentHashCode = 1;
        currentHashCode *= 31;
        {
            String theProtocol;
            theProtocol = this.getProtocol();
            if (theProtocol!= null) {
                currentHashCode += theProtocol.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            Serial theSerial;
            theSerial = this.getSerial();
            if (theSerial!= null) {
                currentHashCode += theSerial.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            Ethernet theEthernet;
            theEthernet = this.getEthernet();
            if (theEthernet!= null) {
                currentHashCode += theEthernet.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            int theRequestDelay;
            theRequestDelay = this.getRequestDelay();
            // Added as is, so a negative delay lowers the running sum.
            currentHashCode += theRequestDelay;
        }
        currentHashCode *= 31;
        {
            ModbusBatch theModbusBatch;
            theModbusBatch = this.getModbusBatch();
            if (theModbusBatch!= null) {
                currentHashCode += theModbusBatch.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            BatchRead theBatchRead;
            theBatchRead = this.getBatchRead();
            if (theBatchRead!= null) {
                currentHashCode += theBatchRead.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            AvailabilityControl theAvailabilityControl;
            theAvailabilityControl = this.getAvailabilityControl();
            if (theAvailabilityControl!= null) {
                currentHashCode += theAvailabilityControl.hashCode();
            }
        }
        return currentHashCode;
    }

    public String toString() {
        // Each call starts a fresh buffer with a null locator, so the whole object is printed from
        // the top.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // The strategy's markers enclose the field list, and the same buffer is returned for chaining.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Prints all seven properties in propOrder order, nulls included. Nested children go to the
    // strategy as objects, and the strategy decides how to print them.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            String theProtocol;
            theProtocol = this.getProtocol();
            strategy.appendField(locator, this, "protocol", buffer, theProtocol);
        }
        {
            Serial theSerial;
            theSerial = this.getSerial();
            strategy.appendField(locator, this, "serial", buffer, theSerial);
        }
        {
            Ethernet theEthernet;
            theEthernet = this.getEthernet();
            strategy.appendField(locator, this, "ethernet", buffer, theEthernet);
        }
        {
            int theRequestDelay;
            theRequestDelay = this.getRequestDelay();
            // Handed over as an int, so a delay that was never set prints as 0.
            strategy.appendField(locator, this, "requestDelay", buffer, theRequestDelay);
        }
        {
            ModbusBatch theModbusBatch;
            theModbusBatch = this.getModbusBatch();
            strategy.appendField(locator, this, "modbusBatch", buffer, theModbusBatch);
        }
        {
            BatchRead theBatchRead;
            theBatchRead = this.getBatchRead();
            strategy.appendField(locator, this, "batchRead", buffer, theBatchRead);
        }
        {
            AvailabilityControl theAvailabilityControl;
            theAvailabilityControl = this.getAvailabilityControl();
            strategy.appendField(locator, this, "availabilityControl", buffer, theAvailabilityControl);
        }
        return buffer;
    }

}

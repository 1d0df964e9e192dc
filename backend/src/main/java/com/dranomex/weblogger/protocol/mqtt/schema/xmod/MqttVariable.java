/*
 * Maps one variable entry of an XML configuration to Java through JAXB. It adds to the fields of
 * Variable a repeated identifier child element and six string attributes, such as topicName and
 * writeTopicName. Because the access type is FIELD, JAXB reads and writes the fields directly, so
 * the getters and setters serve application code. equals, hashCode and the toString chain each
 * call the Variable version first, then walk the same seven fields in the same order, treating a
 * null identifier list and an empty one alike.
 */
package com.dranomex.weblogger.protocol.mqtt.schema.xmod;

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
 * With field access, the unannotated identifier list binds as a child element, the only one named
 * in propOrder, while the other fields bind as attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "mqttVariable", propOrder = {"identifier"})
public class MqttVariable extends Variable implements ToString {

    // Stays null until getIdentifier is first called or JAXB fills it during unmarshalling; there
    // is no setter, so callers change the list returned by the getter.
    protected List<Identifier> identifier;

    // required = true is schema metadata; setTopicName still accepts null, and equals and hashCode
    // both handle a null value.
    @XmlAttribute(name = "topicName", required = true)
    protected String topicName;

    @XmlAttribute(name = "writeTopicName")
    protected String writeTopicName;

    @XmlAttribute(name = "qosIdentifier")
    protected String qosIdentifier;

    @XmlAttribute(name = "valueIdentifier")
    protected String valueIdentifier;

    @XmlAttribute(name = "command")
    protected String command;

    @XmlAttribute(name = "writeCommand")
    protected String writeCommand;

    // Returns the live backing list, creating an empty ArrayList on the first call, so adding to
    // the result changes this object; after any call the field is no longer null.
    public List<Identifier> getIdentifier() {
        if (identifier == null) {
            identifier = new ArrayList<>();
        }
        return this.identifier;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String value) {
        this.topicName = value;
    }

    public String getWriteTopicName() {
        return writeTopicName;
    }

    public void setWriteTopicName(String value) {
        this.writeTopicName = value;
    }

    public String getQosIdentifier() {
        return qosIdentifier;
    }

    public void setQosIdentifier(String value) {
        this.qosIdentifier = value;
    }

    public String getValueIdentifier() {
        return valueIdentifier;
    }

    public void setValueIdentifier(String value) {
        this.valueIdentifier = value;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String value) {
        this.command = value;
    }

    public String getWriteCommand() {
        return writeCommand;
    }

    public void setWriteCommand(String value) {
        this.writeCommand = value;
    }

    @Override
    public boolean equals(Object object) {
        // The type test runs before the identity check and also rejects null; since it uses
        // instanceof, an instance of a subclass passes this step.
        if (!(object instanceof MqttVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Fields declared in Variable are compared by the base class before this class's own seven
        // fields are checked.
        if (!super.equals(object)) {
            return false;
        }
        final MqttVariable that = ((MqttVariable) object);

        // A null list and an empty list both become null here, so an object whose getIdentifier
        // was called but never filled equals one whose list was never touched; the field is read
        // directly so the comparison never creates a list.
        List<Identifier> lhsIdentifier;
        lhsIdentifier = ((this.identifier != null) && (!this.identifier.isEmpty())) ? this.getIdentifier() : null;

        List<Identifier> rhsIdentifier;
        rhsIdentifier = ((that.identifier != null) && (!that.identifier.isEmpty())) ? that.getIdentifier() : null;

        if (lhsIdentifier != null) {
            if (rhsIdentifier == null) {
                return false;
            }
            if (!lhsIdentifier.equals(rhsIdentifier)) {
                return false;
            }
        } else {
            if (rhsIdentifier != null) {
                return false;
            }
        }



        // Each remaining attribute follows the same null-safe pattern: two nulls match, one null
        // returns false, otherwise String.equals decides, and the first mismatch ends the method.
        String lhsTopicName;
        lhsTopicName = this.getTopicName();
        String rhsTopicName;
        rhsTopicName = that.getTopicName();
        if (lhsTopicName != null) {
            if (rhsTopicName == null) {
                return false;
            }
            if (!lhsTopicName.equals(rhsTopicName)) {
                return false;
            }
        } else {
            if (rhsTopicName != null) {
                return false;
            }
        }
        String lhsWriteTopicName;
        lhsWriteTopicName = this.getWriteTopicName();
        String rhsWriteTopicName;
        rhsWriteTopicName = that.getWriteTopicName();
        if (lhsWriteTopicName != null) {
            if (rhsWriteTopicName == null) {
                return false;
            }
            if (!lhsWriteTopicName.equals(rhsWriteTopicName)) {
                return false;
            }
        } else {
            if (rhsWriteTopicName != null) {
                return false;
            }
        }
        String lhsQosIdentifier;
        lhsQosIdentifier = this.getQosIdentifier();
        String rhsQosIdentifier;
        rhsQosIdentifier = that.getQosIdentifier();
        if (lhsQosIdentifier != null) {
            if (rhsQosIdentifier == null) {
                return false;
            }
            if (!lhsQosIdentifier.equals(rhsQosIdentifier)) {
                return false;
            }
        } else {
            if (rhsQosIdentifier != null) {
                return false;
            }
        }
        String lhsValueIdentifier;
        lhsValueIdentifier = this.getValueIdentifier();
        String rhsValueIdentifier;
        rhsValueIdentifier = that.getValueIdentifier();
        if (lhsValueIdentifier != null) {
            if (rhsValueIdentifier == null) {
                return false;
            }
            if (!lhsValueIdentifier.equals(rhsValueIdentifier)) {
                return false;
            }
        } else {
            if (rhsValueIdentifier != null) {
                return false;
            }
        }
        String lhsCommand;
        lhsCommand = this.getCommand();
        String rhsCommand;
        rhsCommand = that.getCommand();
        if (lhsCommand != null) {
            if (rhsCommand == null) {
                return false;
            }
            if (!lhsCommand.equals(rhsCommand)) {
                return false;
            }
        } else {
            if (rhsCommand != null) {
                return false;
            }
        }
        String lhsWriteCommand;
        lhsWriteCommand = this.getWriteCommand();
        String rhsWriteCommand;
        rhsWriteCommand = that.getWriteCommand();
        if (lhsWriteCommand != null) {
            if (rhsWriteCommand == null) {
                return false;
            }
            if (!lhsWriteCommand.equals(rhsWriteCommand)) {
                return false;
            }
        } else {
            if (rhsWriteCommand != null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses a 31-multiplier hash: start at 1, fold in the base-class hash, then multiply by 31
        // before each field and add that field's hash, with null adding 0; int arithmetic wraps on
        // overflow without error.
        int currentHashCode = 1;
        int baseHash = super.hashCode();
        currentHashCode = ((currentHashCode * 31) + baseHash);
        currentHashCode *= 31;

        // Null and empty lists add nothing, which matches equals treating them as equal.
        List<Identifier> theIdentifier;
        theIdentifier = ((this.identifier != null) && (!this.identifier.isEmpty())) ? this.getIdentifier() : null;

        if (theIdentifier != null) {
            currentHashCode += theIdentifier.hashCode();
        }
        // The multiplication runs even when a field is null, which keeps positions distinct, so
        // the same string in topicName or in writeTopicName gives different hashes.
        currentHashCode *= 31;
        String theTopicName;
        theTopicName = this.getTopicName();
        if (theTopicName != null) {
            currentHashCode += theTopicName.hashCode();
        }
        currentHashCode *= 31;
        String theWriteTopicName;
        theWriteTopicName = this.getWriteTopicName();
        if (theWriteTopicName != null) {
            currentHashCode += theWriteTopicName.hashCode();
        }
        currentHashCode *= 31;
        String theQosIdentifier;
        theQosIdentifier = this.getQosIdentifier();
        if (theQosIdentifier != null) {
            currentHashCode += theQosIdentifier.hashCode();
        }
        currentHashCode *= 31;
        String theValueIdentifier;
        theValueIdentifier = this.getValueIdentifier();
        if (theValueIdentifier != null) {
            currentHashCode += theValueIdentifier.hashCode();
        }
        currentHashCode *= 31;
        String theCommand;
        theCommand = this.getCommand();
        if (theCommand != null) {
            currentHashCode += theCommand.hashCode();
        }
        currentHashCode *= 31;
        String theWriteCommand;
        theWriteCommand = this.getWriteCommand();
        if (theWriteCommand != null) {
            currentHashCode += theWriteCommand.hashCode();
        }
        return currentHashCode;
    }

    @Override
    public String toString() {
        // Builds the text with the shared JAXBToStringStrategy instance and no locator, leaving
        // the layout to append.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // appendStart and appendEnd wrap the field list; the strategy decides the delimiters and the
    // object header.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Base-class fields are written first, so the output lists Variable's fields ahead of this
        // class's.
        super.appendFields(locator, buffer, strategy);
        List<Identifier> theIdentifier;
        // An empty list is reported as null, consistent with equals and hashCode.
        theIdentifier = ((this.identifier != null) && (!this.identifier.isEmpty())) ? this.getIdentifier() : null;
        strategy.appendField(locator, this, "identifier", buffer, theIdentifier );
        String theTopicName;
        theTopicName = this.getTopicName();
        strategy.appendField(locator, this, "topicName", buffer, theTopicName);
        String theWriteTopicName;
        theWriteTopicName = this.getWriteTopicName();
        strategy.appendField(locator, this, "writeTopicName", buffer, theWriteTopicName);
        String theQosIdentifier;
        theQosIdentifier = this.getQosIdentifier();
        strategy.appendField(locator, this, "qosIdentifier", buffer, theQosIdentifier);
        String theValueIdentifier;
        theValueIdentifier = this.getValueIdentifier();
        strategy.appendField(locator, this, "valueIdentifier", buffer, theValueIdentifier);
        String theCommand;
        theCommand = this.getCommand();
        strategy.appendField(locator, this, "command", buffer, theCommand);
        String theWriteCommand;
        theWriteCommand = this.getWriteCommand();
        strategy.appendField(locator, this, "writeCommand", buffer, theWriteCommand);
        return buffer;
    }

}

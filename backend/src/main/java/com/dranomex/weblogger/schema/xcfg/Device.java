/*
 * Holds one device entry of a configuration document as a JAXB-bound object, with three child
 * elements and a set of XML attributes that JAXB reads and writes straight into the fields.
 * Getters for the optional flags and for the simulation speed turn an absent value into a default,
 * so callers get a plain value while the field still records whether the attribute was present.
 * equals, hashCode and the jaxb2-commons toString support all walk the same fields in the same
 * order. Each of them treats a missing flag as false, and a missing speed as 0 rather than as the
 * getter's 1.0.
 */
package com.dranomex.weblogger.schema.xcfg;

import com.dranomex.weblogger.schema.xmod.PartProgramManager;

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
 * Field access makes JAXB bind the fields directly instead of going through the getters, so the
 * defaults in the getters never reach the XML. propOrder fixes the child element order as
 * description, config, partProgramManager when marshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "description",
    "config",
    "partProgramManager"
})
@XmlRootElement(name = "device")
public class Device implements ToString
{

    // Child element marked required in the schema mapping; a null value here is still possible on
    // an object built in code.
    @XmlElement(required = true)
    protected String description;
    @XmlElement(required = true)
    protected Config config;
    // The only child element bound to the xmod namespace; it is optional and may stay null.
    @XmlElement(namespace = "http://www.dranomex.com/schema/xmod")
    protected PartProgramManager partProgramManager;
    // Attributes that use wrapper types keep null to mean "not present", and JAXB leaves a null
    // attribute out when marshalling.
    @XmlAttribute(name = "alias")
    protected String alias;
    @XmlAttribute(name = "portId")
    protected Integer portId;
    // A primitive int, so it can never be null; an object whose id was never set or read holds the
    // Java default 0.
    @XmlAttribute(name = "deviceId", required = true)
    protected int deviceId;
    @XmlAttribute(name = "supplier", required = true)
    protected String supplier;
    @XmlAttribute(name = "model", required = true)
    protected String model;
    @XmlAttribute(name = "version", required = true)
    protected String version;
    @XmlAttribute(name = "protocol", required = true)
    protected String protocol;
    // Optional flags are Boolean so that absent and explicit false can be told apart in the XML,
    // while the is-getters report both as false.
    @XmlAttribute(name = "undeletable")
    protected Boolean undeletable;
    @XmlAttribute(name = "hidden")
    protected Boolean hidden;
    // Unlike the other locked attributes this one is an Integer, and its getter passes null
    // through instead of supplying a default.
    @XmlAttribute(name = "lockedPortId")
    protected Integer lockedPortId;
    @XmlAttribute(name = "lockedId")
    protected Boolean lockedId;
    @XmlAttribute(name = "lockedName")
    protected Boolean lockedName;
    @XmlAttribute(name = "lockedIpAddress")
    protected Boolean lockedIpAddress;
    @XmlAttribute(name = "lockedTCPPort")
    protected Boolean lockedTCPPort;
    @XmlAttribute(name = "lockedRTUEncap")
    protected Boolean lockedRTUEncap;
    @XmlAttribute(name = "lockedS7Rack")
    protected Boolean lockedS7Rack;
    @XmlAttribute(name = "lockedS7Slot")
    protected Boolean lockedS7Slot;
    // Stored as a Float so that absence survives a round trip; getSimulationSpeed supplies 1.0
    // when it is null.
    @XmlAttribute(name = "simulationSpeed")
    protected Float simulationSpeed;
    @XmlAttribute(name = "simulationPath")
    protected String simulationPath;

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String value)
    {
        this.description = value;
    }

    public Config getConfig()
    {
        return config;
    }

    public void setConfig(Config value)
    {
        this.config = value;
    }

    public PartProgramManager getPartProgramManager()
    {
        return partProgramManager;
    }

    public void setPartProgramManager(PartProgramManager value)
    {
        this.partProgramManager = value;
    }

    public String getAlias()
    {
        return alias;
    }

    public void setAlias(String value)
    {
        this.alias = value;
    }

    public Integer getPortId()
    {
        return portId;
    }

    public void setPortId(Integer value)
    {
        this.portId = value;
    }

    public int getDeviceId()
    {
        return deviceId;
    }

    public void setDeviceId(int value)
    {
        this.deviceId = value;
    }

    public String getSupplier()
    {
        return supplier;
    }

    public void setSupplier(String value)
    {
        this.supplier = value;
    }

    public String getModel()
    {
        return model;
    }

    public void setModel(String value)
    {
        this.model = value;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String value)
    {
        this.version = value;
    }

    public String getProtocol()
    {
        return protocol;
    }

    public void setProtocol(String value)
    {
        this.protocol = value;
    }

    // Unboxes the flag and maps null to false, for example an entry without an undeletable
    // attribute gives false here and never throws on unboxing.
    public boolean isUndeletable()
    {
        if (undeletable == null) {
            return false;
        } else {
            return undeletable;
        }
    }

    // Passing null clears the attribute so it is omitted on output; setting false instead writes
    // it explicitly, yet both read back as false and compare equal.
    public void setUndeletable(Boolean value)
    {
        this.undeletable = value;
    }

    public boolean isHidden()
    {
        if (hidden == null) {
            return false;
        } else {
            return hidden;
        }
    }

    public void setHidden(Boolean value)
    {
        this.hidden = value;
    }

    public Integer getLockedPortId()
    {
        return lockedPortId;
    }

    public void setLockedPortId(Integer value)
    {
        this.lockedPortId = value;
    }

    // Same null-to-false pattern as isUndeletable; the other locked flags below repeat it.
    public boolean isLockedId()
    {
        if (lockedId == null) {
            return false;
        } else {
            return lockedId;
        }
    }

    public void setLockedId(Boolean value)
    {
        this.lockedId = value;
    }

    public boolean isLockedName()
    {
        if (lockedName == null) {
            return false;
        } else {
            return lockedName;
        }
    }

    public void setLockedName(Boolean value)
    {
        this.lockedName = value;
    }

    public boolean isLockedIpAddress()
    {
        if (lockedIpAddress == null) {
            return false;
        } else {
            return lockedIpAddress;
        }
    }

    public void setLockedIpAddress(Boolean value)
    {
        this.lockedIpAddress = value;
    }

    public boolean isLockedTCPPort()
    {
        if (lockedTCPPort == null) {
            return false;
        } else {
            return lockedTCPPort;
        }
    }

    public void setLockedTCPPort(Boolean value)
    {
        this.lockedTCPPort = value;
    }

    public boolean isLockedRTUEncap()
    {
        if (lockedRTUEncap == null) {
            return false;
        } else {
            return lockedRTUEncap;
        }
    }

    public void setLockedRTUEncap(Boolean value)
    {
        this.lockedRTUEncap = value;
    }

    public boolean isLockedS7Rack()
    {
        if (lockedS7Rack == null) {
            return false;
        } else {
            return lockedS7Rack;
        }
    }

    public void setLockedS7Rack(Boolean value)
    {
        this.lockedS7Rack = value;
    }

    public boolean isLockedS7Slot()
    {
        if (lockedS7Slot == null) {
            return false;
        } else {
            return lockedS7Slot;
        }
    }

    public void setLockedS7Slot(Boolean value)
    {
        this.lockedS7Slot = value;
    }

    // Falls back to 1.0F when the attribute is absent and otherwise unboxes the stored value, so a
    // stored 2.5 returns 2.5.
    public float getSimulationSpeed()
    {
        if (simulationSpeed == null) {
            return 1.0F;
        } else {
            return simulationSpeed;
        }
    }

    // Passing null removes the attribute and brings back the 1.0 default in the getter.
    public void setSimulationSpeed(Float value)
    {
        this.simulationSpeed = value;
    }

    public String getSimulationPath()
    {
        return simulationPath;
    }

    public void setSimulationPath(String value)
    {
        this.simulationPath = value;
    }

    // Compares all twenty-one fields in declaration order and returns false at the first one that
    // differs.
    public boolean equals(Object object)
    {
        // The instanceof test also rejects null. It runs before the identity check, so comparing
        // an object with itself still pays for one type test.
        if (!(object instanceof Device)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Each following block is a null-safe comparison: two nulls match, one null against a
        // value does not, and two values are compared with their own equals.
        final Device that = ((Device) object);
        {
            String lhs;
            lhs = this.getDescription();
            String rhs;
            rhs = that.getDescription();
            if (lhs!= null) {
                if (rhs == null) {
                    return false;
                }
                if (!lhs.equals(rhs)) {
                    return false;
                }
            } else {
                if (rhs!= null) {
                    return false;
                }
            }
        }
        {
            Config lhs;
            lhs = this.getConfig();
            Config rhs;
            rhs = that.getConfig();
            if (lhs!= null) {
                if (rhs == null) {
                    return false;
                }
                if (!lhs.equals(rhs)) {
                    return false;
                }
            } else {
                if (rhs!= null) {
                    return false;
                }
            }
        }
        {
            PartProgramManager lhs;
            lhs = this.getPartProgramManager();
            PartProgramManager rhs;
            rhs = that.getPartProgramManager();
            if (lhs!= null) {
                if (rhs == null) {
                    return false;
                }
                if (!lhs.equals(rhs)) {
                    return false;
                }
            } else {
                if (rhs!= null) {
                    return false;
                }
            }
        }
        {
            String lhs;
            lhs = this.getAlias();
            String rhs;
            rhs = that.getAlias();
            if (lhs!= null) {
                if (rhs == null) {
                    return false;
                }
                if (!lhs.equals(rhs)) {
                    return false;
                }
            } else {
                if (rhs!= null) {
                    return false;
                }
            }
        }
        {
            Integer lhs;
            lhs = this.getPortId();
            Integer rhs;
            rhs = that.getPortId();
            if (lhs!= null) {
                if (rhs == null) {
                    return false;
                }
                if (!lhs.equals(rhs)) {
                    return false;
                }
            } else {
                if (rhs!= null) {
                    return false;
                }
            }
        }
        {
            // The primitive id is compared by value; two objects that never set it both hold 0 and
            // match.
            int lhs;
            lhs = this.getDeviceId();
            int rhs;
            rhs = that.getDeviceId();
            if (lhs!= rhs) {
                return false;
            }
        }
        {
            String lhs;
            lhs = this.getSupplier();
            String rhs;
            rhs = that.getSupplier();
            if (lhs!= null) {
                if (rhs == null) {
                    return false;
                }
                if (!lhs.equals(rhs)) {
                    return false;
                }
            } else {
                if (rhs!= null) {
                    return false;
                }
            }
        }
        {
            String lhs;
            lhs = this.getModel();
            String rhs;
            rhs = that.getModel();
            if (lhs!= null) {
                if (rhs == null) {
                    return false;
                }
                if (!lhs.equals(rhs)) {
                    return false;
                }
            } else {
                if (rhs!= null) {
                    return false;
                }
            }
        }
        {
            String lhs;
            lhs = this.getVersion();
            String rhs;
            rhs = that.getVersion();
            if (lhs!= null) {
                if (rhs == null) {
                    return false;
                }
                if (!lhs.equals(rhs)) {
                    return false;
                }
            } else {
                if (rhs!= null) {
                    return false;
                }
            }
        }
        {
            String lhs;
            lhs = this.getProtocol();
            String rhs;
            rhs = that.getProtocol();
            if (lhs!= null) {
                if (rhs == null) {
                    return false;
                }
                if (!lhs.equals(rhs)) {
                    return false;
                }
            } else {
                if (rhs!= null) {
                    return false;
                }
            }
        }
        {
            // A null flag is read as false before comparing, so an absent attribute equals an
            // explicit false.
            boolean lhs;
            lhs = ((this.undeletable!= null)?this.isUndeletable():false);
            boolean rhs;
            rhs = ((that.undeletable!= null)?that.isUndeletable():false);
            if (lhs!= rhs) {
                return false;
            }
        }
        {
            boolean lhs;
            lhs = ((this.hidden!= null)?this.isHidden():false);
            boolean rhs;
            rhs = ((that.hidden!= null)?that.isHidden():false);
            if (lhs!= rhs) {
                return false;
            }
        }
        {
            Integer lhs;
            lhs = this.getLockedPortId();
            Integer rhs;
            rhs = that.getLockedPortId();
            if (lhs!= null) {
                if (rhs == null) {
                    return false;
                }
                if (!lhs.equals(rhs)) {
                    return false;
                }
            } else {
                if (rhs!= null) {
                    return false;
                }
            }
        }
        {
            boolean lhs;
            lhs = ((this.lockedId!= null)?this.isLockedId():false);
            boolean rhs;
            rhs = ((that.lockedId!= null)?that.isLockedId():false);
            if (lhs!= rhs) {
                return false;
            }
        }
        {
            boolean lhs;
            lhs = ((this.lockedName!= null)?this.isLockedName():false);
            boolean rhs;
            rhs = ((that.lockedName!= null)?that.isLockedName():false);
            if (lhs!= rhs) {
                return false;
            }
        }
        {
            boolean lhs;
            lhs = ((this.lockedIpAddress!= null)?this.isLockedIpAddress():false);
            boolean rhs;
            rhs = ((that.lockedIpAddress!= null)?that.isLockedIpAddress():false);
            if (lhs!= rhs) {
                return false;
            }
        }
        {
            boolean lhs;
            lhs = ((this.lockedTCPPort!= null)?this.isLockedTCPPort():false);
            boolean rhs;
            rhs = ((that.lockedTCPPort!= null)?that.isLockedTCPPort():false);
            if (lhs!= rhs) {
                return false;
            }
        }
        {
            boolean lhs;
            lhs = ((this.lockedRTUEncap!= null)?this.isLockedRTUEncap():false);
            boolean rhs;
            rhs = ((that.lockedRTUEncap!= null)?that.isLockedRTUEncap():false);
            if (lhs!= rhs) {
                return false;
            }
        }
        {
            boolean lhs;
            lhs = ((this.lockedS7Rack!= null)?this.isLockedS7Rack():false);
            boolean rhs;
            rhs = ((that.lockedS7Rack!= null)?that.isLockedS7Rack():false);
            if (lhs!= rhs) {
                return false;
            }
        }
        {
            boolean lhs;
            lhs = ((this.lockedS7Slot!= null)?this.isLockedS7Slot():false);
            boolean rhs;
            rhs = ((that.lockedS7Slot!= null)?that.isLockedS7Slot():false);
            if (lhs!= rhs) {
                return false;
            }
        }
        {
            // An absent speed counts as 0 here, not as the getter's 1.0, so an unset speed and an
            // explicit 1.0 compare unequal. Because the test uses float !=, two distinct objects
            // that both hold NaN never compare equal.
            float lhs;
            lhs = ((this.simulationSpeed!= null)?this.getSimulationSpeed():0f);
            float rhs;
            rhs = ((that.simulationSpeed!= null)?that.getSimulationSpeed():0f);
            if (lhs!= rhs) {
                return false;
            }
        }
        {
            String lhs;
            lhs = this.getSimulationPath();
            String rhs;
            rhs = that.getSimulationPath();
            if (lhs!= null) {
                if (rhs == null) {
                    return false;
                }
                if (!lhs.equals(rhs)) {
                    return false;
                }
            } else {
                if (rhs!= null) {
                    return false;
                }
            }
        }
        // Reached only when every field matched.
        return true;
    }

    // Builds the hash by multiplying the running value by 31 and then adding each field's
    // contribution, in the same field order and with the same null and default handling as equals,
    // so equal objects hash alike.
    public int hashCode() {
        // Worked start: 1 times 31 is 31, and a description of "a" (hash 97) brings it to 128
        // before the next multiply. A null object field adds nothing.
        int currentHashCode = 1;
        currentHashCode *= 31;
        {
            String theDescription;
            theDescription = this.getDescription();
            if (theDescription!= null) {
                currentHashCode += theDescription.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            Config theConfig;
            theConfig = this.getConfig();
            if (theConfig!= null) {
                currentHashCode += theConfig.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            PartProgramManager thePartProgramManager;
            thePartProgramManager = this.getPartProgramManager();
            if (thePartProgramManager!= null) {
                currentHashCode += thePartProgramManager.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            String theAlias;
            theAlias = this.getAlias();
            if (theAlias!= null) {
                currentHashCode += theAlias.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            Integer thePortId;
            thePortId = this.getPortId();
            if (thePortId!= null) {
                currentHashCode += thePortId.hashCode();
            }
        }
        // The id is added as it is; an unset id adds 0.
        currentHashCode *= 31;
        {
            int theDeviceId;
            theDeviceId = this.getDeviceId();
            currentHashCode += theDeviceId;
        }
        currentHashCode *= 31;
        {
            String theSupplier;
            theSupplier = this.getSupplier();
            if (theSupplier!= null) {
                currentHashCode += theSupplier.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            String theModel;
            theModel = this.getModel();
            if (theModel!= null) {
                currentHashCode += theModel.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            String theVersion;
            theVersion = this.getVersion();
            if (theVersion!= null) {
                currentHashCode += theVersion.hashCode();
            }
        }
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
            boolean theUndeletable;
            theUndeletable = ((this.undeletable!= null)?this.isUndeletable():false);
            // 1231 and 1237 are the values Boolean.hashCode uses for true and false, so an absent
            // flag contributes 1237 just like false.
            currentHashCode += (theUndeletable? 1231 : 1237);
        }
        currentHashCode *= 31;
        {
            boolean theHidden;
            theHidden = ((this.hidden!= null)?this.isHidden():false);
            currentHashCode += (theHidden? 1231 : 1237);
        }
        currentHashCode *= 31;
        {
            Integer theLockedPortId;
            theLockedPortId = this.getLockedPortId();
            if (theLockedPortId!= null) {
                currentHashCode += theLockedPortId.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            boolean theLockedId;
            theLockedId = ((this.lockedId!= null)?this.isLockedId():false);
            currentHashCode += (theLockedId? 1231 : 1237);
        }
        currentHashCode *= 31;
        {
            boolean theLockedName;
            theLockedName = ((this.lockedName!= null)?this.isLockedName():false);
            currentHashCode += (theLockedName? 1231 : 1237);
        }
        currentHashCode *= 31;
        {
            boolean theLockedIpAddress;
            theLockedIpAddress = ((this.lockedIpAddress!= null)?this.isLockedIpAddress():false);
            currentHashCode += (theLockedIpAddress? 1231 : 1237);
        }
        currentHashCode *= 31;
        {
            boolean theLockedTCPPort;
            theLockedTCPPort = ((this.lockedTCPPort!= null)?this.isLockedTCPPort():false);
            currentHashCode += (theLockedTCPPort? 1231 : 1237);
        }
        currentHashCode *= 31;
        {
            boolean theLockedRTUEncap;
            theLockedRTUEncap = ((this.lockedRTUEncap!= null)?this.isLockedRTUEncap():false);
            currentHashCode += (theLockedRTUEncap? 1231 : 1237);
        }
        currentHashCode *= 31;
        {
            boolean theLockedS7Rack;
            theLockedS7Rack = ((this.lockedS7Rack!= null)?this.isLockedS7Rack():false);
            currentHashCode += (theLockedS7Rack? 1231 : 1237);
        }
        currentHashCode *= 31;
        {
            boolean theLockedS7Slot;
            theLockedS7Slot = ((this.lockedS7Slot!= null)?this.isLockedS7Slot():false);
            currentHashCode += (theLockedS7Slot? 1231 : 1237);
        }
        currentHashCode *= 31;
        {
            float theSimulationSpeed;
            theSimulationSpeed = ((this.simulationSpeed!= null)?this.getSimulationSpeed():0f);
            // The cast truncates toward zero, so speeds of 2.1 and 2.9 both add 2, and a speed of
            // 0.5 adds the same 0 as an unset speed. This stays consistent with equals, because
            // values that compare equal still hash alike.
            currentHashCode += ((int) theSimulationSpeed);
        }
        currentHashCode *= 31;
        {
            String theSimulationPath;
            theSimulationPath = this.getSimulationPath();
            if (theSimulationPath!= null) {
                currentHashCode += theSimulationPath.hashCode();
            }
        }
        // int arithmetic wraps silently on overflow, so the result can be any int, including a
        // negative one.
        return currentHashCode;
    }

    // Renders the object through the shared JAXB string strategy with no locator, wrapping the
    // field list between the strategy's start and end markers.
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Lets an enclosing object's toString embed this one by passing its own locator and buffer;
    // the same buffer is returned for chaining.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Appends every field by name in declaration order, using the normalised values from equals
    // rather than the getters' defaults.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            String theDescription;
            theDescription = this.getDescription();
            strategy.appendField(locator, this, "description", buffer, theDescription);
        }
        {
            Config theConfig;
            theConfig = this.getConfig();
            strategy.appendField(locator, this, "config", buffer, theConfig);
        }
        {
            PartProgramManager thePartProgramManager;
            thePartProgramManager = this.getPartProgramManager();
            strategy.appendField(locator, this, "partProgramManager", buffer, thePartProgramManager);
        }
        {
            String theAlias;
            theAlias = this.getAlias();
            strategy.appendField(locator, this, "alias", buffer, theAlias);
        }
        {
            Integer thePortId;
            thePortId = this.getPortId();
            strategy.appendField(locator, this, "portId", buffer, thePortId);
        }
        {
            int theDeviceId;
            theDeviceId = this.getDeviceId();
            strategy.appendField(locator, this, "deviceId", buffer, theDeviceId);
        }
        {
            String theSupplier;
            theSupplier = this.getSupplier();
            strategy.appendField(locator, this, "supplier", buffer, theSupplier);
        }
        {
            String theModel;
            theModel = this.getModel();
            strategy.appendField(locator, this, "model", buffer, theModel);
        }
        {
            String theVersion;
            theVersion = this.getVersion();
            strategy.appendField(locator, this, "version", buffer, theVersion);
        }
        {
            String theProtocol;
            theProtocol = this.getProtocol();
            strategy.appendField(locator, this, "protocol", buffer, theProtocol);
        }
        {
            boolean theUndeletable;
            // An absent flag is printed as false, so the text cannot show whether the attribute
            // was present.
            theUndeletable = ((this.undeletable!= null)?this.isUndeletable():false);
            strategy.appendField(locator, this, "undeletable", buffer, theUndeletable);
        }
        {
            boolean theHidden;
            theHidden = ((this.hidden!= null)?this.isHidden():false);
            strategy.appendField(locator, this, "hidden", buffer, theHidden);
        }
        {
            Integer theLockedPortId;
            theLockedPortId = this.getLockedPortId();
            strategy.appendField(locator, this, "lockedPortId", buffer, theLockedPortId);
        }
        {
            boolean theLockedId;
            theLockedId = ((this.lockedId!= null)?this.isLockedId():false);
            strategy.appendField(locator, this, "lockedId", buffer, theLockedId);
        }
        {
            boolean theLockedName;
            theLockedName = ((this.lockedName!= null)?this.isLockedName():false);
            strategy.appendField(locator, this, "lockedName", buffer, theLockedName);
        }
        {
            boolean theLockedIpAddress;
            theLockedIpAddress = ((this.lockedIpAddress!= null)?this.isLockedIpAddress():false);
            strategy.appendField(locator, this, "lockedIpAddress", buffer, theLockedIpAddress);
        }
        {
            boolean theLockedTCPPort;
            theLockedTCPPort = ((this.lockedTCPPort!= null)?this.isLockedTCPPort():false);
            strategy.appendField(locator, this, "lockedTCPPort", buffer, theLockedTCPPort);
        }
        {
            boolean theLockedRTUEncap;
            theLockedRTUEncap = ((this.lockedRTUEncap!= null)?this.isLockedRTUEncap():false);
            strategy.appendField(locator, this, "lockedRTUEncap", buffer, theLockedRTUEncap);
        }
        {
            boolean theLockedS7Rack;
            theLockedS7Rack = ((this.lockedS7Rack!= null)?this.isLockedS7Rack():false);
            strategy.appendField(locator, this, "lockedS7Rack", buffer, theLockedS7Rack);
        }
        {
            boolean theLockedS7Slot;
            theLockedS7Slot = ((this.lockedS7Slot!= null)?this.isLockedS7Slot():false);
            strategy.appendField(locator, this, "lockedS7Slot", buffer, theLockedS7Slot);
        }
        {
            float theSimulationSpeed;
            // An absent speed is printed as 0.0, while getSimulationSpeed would return 1.0 for the
            // same object.
            theSimulationSpeed = ((this.simulationSpeed!= null)?this.getSimulationSpeed():0f);
            strategy.appendField(locator, this, "simulationSpeed", buffer, theSimulationSpeed);
        }
        {
            String theSimulationPath;
            theSimulationPath = this.getSimulationPath();
            strategy.appendField(locator, this, "simulationPath", buffer, theSimulationPath);
        }
        return buffer;
    }

}

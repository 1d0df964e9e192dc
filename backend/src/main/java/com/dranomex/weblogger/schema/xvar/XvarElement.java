/*
 * Binds one xvarElement XML element through JAXB: a required description child element plus
 * attributes that identify a variable on a device and carry optional limits, scaling, grouping,
 * user level, polling priority and a watched event. When an attribute is absent, isEnabled answers
 * true and getPollingPriority answers MEDIUM_PRIORITY. equals, hashCode and appendFields each walk
 * the same thirteen properties in the same order, so adding a property means adding its field and
 * accessors and touching all three methods. Those three methods read enabled from the raw field
 * but pollingPriority through its getter, so the two defaults act differently in comparisons and
 * output.
 */
package com.dranomex.weblogger.schema.xvar;

import com.dranomex.weblogger.schema.commons.PollingPriority;

import java.math.BigDecimal;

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
 * <p>Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "description"
})
@XmlRootElement(name = "xvarElement")
public class XvarElement
    implements ToString
{

    // The only child element; every other property is an XML attribute, which is why propOrder
    // lists just this one.
    @XmlElement(required = true)
    protected String description;
    // Required attribute kept as a String, so equals and hashCode use its exact text with no
    // trimming or case folding.
    @XmlAttribute(name = "globalId", required = true)
    protected String globalId;
    // Optional and held as a single String; nothing in this class splits it into separate groups.
    @XmlAttribute(name = "groups")
    protected String groups;
    // The Integer wrapper lets an absent attribute stay null, unlike the int fields below.
    @XmlAttribute(name = "userLevel")
    protected Integer userLevel;
    // BigDecimal keeps the attribute's decimal text exactly, including its scale, which equals and
    // hashCode below take into account.
    @XmlAttribute(name = "minimum")
    protected BigDecimal minimum;
    @XmlAttribute(name = "maximum")
    protected BigDecimal maximum;
    // Null means the attribute was absent; isEnabled then reports true.
    @XmlAttribute(name = "enabled")
    protected Boolean enabled;
    // Primitive int, so an absent attribute leaves 0, which cannot be told apart from an explicit
    // 0.
    @XmlAttribute(name = "variableId", required = true)
    protected int variableId;
    // Like variableId: a required int that reads 0 when never set.
    @XmlAttribute(name = "deviceId", required = true)
    protected int deviceId;
    @XmlAttribute(name = "offset")
    protected BigDecimal offset;
    @XmlAttribute(name = "scaleFactor")
    protected BigDecimal scaleFactor;
    // Null when absent; getPollingPriority substitutes MEDIUM_PRIORITY, so callers reading through
    // the getter see a value even then.
    @XmlAttribute(name = "pollingPriority")
    protected PollingPriority pollingPriority;
    // Optional Integer; stays null when the attribute is absent.
    @XmlAttribute(name = "watchedEvent")
    protected Integer watchedEvent;

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Gets the value of the globalId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGlobalId() {
        return globalId;
    }

    /**
     * Sets the value of the globalId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGlobalId(String value) {
        this.globalId = value;
    }

    /**
     * Gets the value of the groups property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGroups() {
        return groups;
    }

    /**
     * Sets the value of the groups property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGroups(String value) {
        this.groups = value;
    }

    /**
     * Gets the value of the userLevel property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getUserLevel() {
        return userLevel;
    }

    /**
     * Sets the value of the userLevel property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setUserLevel(Integer value) {
        this.userLevel = value;
    }

    /**
     * Gets the value of the minimum property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getMinimum() {
        return minimum;
    }

    /**
     * Sets the value of the minimum property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setMinimum(BigDecimal value) {
        this.minimum = value;
    }

    /**
     * Gets the value of the maximum property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getMaximum() {
        return maximum;
    }

    /**
     * Sets the value of the maximum property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setMaximum(BigDecimal value) {
        this.maximum = value;
    }

    /**
     * Gets the value of the enabled property; defaults to true when unset.
     * 
     */
    public boolean isEnabled() {
        // Maps the unset case to true and unboxes a stored Boolean as is. The default is not
        // written back, and JAXB reads the field directly, so the attribute stays absent on
        // marshalling.
        if (enabled == null) {
            return true;
        } else {
            return enabled;
        }
    }

    /**
     * Sets the value of the enabled property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setEnabled(Boolean value) {
        this.enabled = value;
    }

    /**
     * Gets the value of the variableId property.
     * 
     */
    public int getVariableId() {
        return variableId;
    }

    /**
     * Sets the value of the variableId property.
     * 
     */
    public void setVariableId(int value) {
        this.variableId = value;
    }

    /**
     * Gets the value of the deviceId property.
     * 
     */
    public int getDeviceId() {
        return deviceId;
    }

    /**
     * Sets the value of the deviceId property.
     * 
     */
    public void setDeviceId(int value) {
        this.deviceId = value;
    }

    /**
     * Gets the value of the offset property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getOffset() {
        return offset;
    }

    /**
     * Sets the value of the offset property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setOffset(BigDecimal value) {
        this.offset = value;
    }

    /**
     * Gets the value of the scaleFactor property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getScaleFactor() {
        return scaleFactor;
    }

    /**
     * Sets the value of the scaleFactor property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setScaleFactor(BigDecimal value) {
        this.scaleFactor = value;
    }

    /**
     * Gets the value of the pollingPriority property.
     * 
     * @return
     *     possible object is
     *     {@link PollingPriority }
     *     
     */
    public PollingPriority getPollingPriority() {
        // Supplies the default without storing it, so the field stays null and
        // setPollingPriority(null) restores the default. Because JAXB uses field access, the
        // attribute is still left out when marshalling.
        if (pollingPriority == null) {
            return PollingPriority.MEDIUM_PRIORITY;
        } else {
            return pollingPriority;
        }
    }

    /**
     * Sets the value of the pollingPriority property.
     * 
     * @param value
     *     allowed object is
     *     {@link PollingPriority }
     *     
     */
    public void setPollingPriority(PollingPriority value) {
        this.pollingPriority = value;
    }

    /**
     * Gets the value of the watchedEvent property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getWatchedEvent() {
        return watchedEvent;
    }

    /**
     * Sets the value of the watchedEvent property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setWatchedEvent(Integer value) {
        this.watchedEvent = value;
    }

    // Returns false at the first differing property, in the same order as appendFields; object
    // properties use a null-safe comparison and the int ids use !=.
    public boolean equals(Object object) {
        if (!(object instanceof XvarElement)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final XvarElement that = ((XvarElement) object);
        {
            String lhsDescription;
            lhsDescription = this.getDescription();
            String rhsDescription;
            rhsDescription = that.getDescription();
            // Null-safe pattern repeated for each object property: both null counts as equal,
            // exactly one null as different, otherwise equals decides. String comparison is
            // case-sensitive.
            if (lhsDescription!= null) {
                if (rhsDescription == null) {
                    return false;
                }
                if (!lhsDescription.equals(rhsDescription)) {
                    return false;
                }
            } else {
                if (rhsDescription!= null) {
                    return false;
                }
            }
        }
        {
            String lhsGlobalId;
            lhsGlobalId = this.getGlobalId();
            String rhsGlobalId;
            rhsGlobalId = that.getGlobalId();
            if (lhsGlobalId!= null) {
                if (rhsGlobalId == null) {
                    return false;
                }
                if (!lhsGlobalId.equals(rhsGlobalId)) {
                    return false;
                }
            } else {
                if (rhsGlobalId!= null) {
                    return false;
                }
            }
        }
        {
            String lhsGroups;
            lhsGroups = this.getGroups();
            String rhsGroups;
            rhsGroups = that.getGroups();
            if (lhsGroups!= null) {
                if (rhsGroups == null) {
                    return false;
                }
                if (!lhsGroups.equals(rhsGroups)) {
                    return false;
                }
            } else {
                if (rhsGroups!= null) {
                    return false;
                }
            }
        }
        {
            Integer lhsUserLevel;
            lhsUserLevel = this.getUserLevel();
            Integer rhsUserLevel;
            rhsUserLevel = that.getUserLevel();
            if (lhsUserLevel!= null) {
                if (rhsUserLevel == null) {
                    return false;
                }
                if (!lhsUserLevel.equals(rhsUserLevel)) {
                    return false;
                }
            } else {
                if (rhsUserLevel!= null) {
                    return false;
                }
            }
        }
        {
            BigDecimal lhsMinimum;
            lhsMinimum = this.getMinimum();
            BigDecimal rhsMinimum;
            rhsMinimum = that.getMinimum();
            // BigDecimal.equals also compares scale, so a minimum of 1.0 on one side and 1.00 on
            // the other makes the elements unequal even though the numbers match.
            if (lhsMinimum!= null) {
                if (rhsMinimum == null) {
                    return false;
                }
                if (!lhsMinimum.equals(rhsMinimum)) {
                    return false;
                }
            } else {
                if (rhsMinimum!= null) {
                    return false;
                }
            }
        }
        {
            BigDecimal lhsMaximum;
            lhsMaximum = this.getMaximum();
            BigDecimal rhsMaximum;
            rhsMaximum = that.getMaximum();
            if (lhsMaximum!= null) {
                if (rhsMaximum == null) {
                    return false;
                }
                if (!lhsMaximum.equals(rhsMaximum)) {
                    return false;
                }
            } else {
                if (rhsMaximum!= null) {
                    return false;
                }
            }
        }
        {
            boolean lhsEnabled;
            // Reads the raw field, so an unset enabled counts as false here instead of the true
            // that isEnabled reports. Traced: unset versus an explicit false compares equal, while
            // unset versus an explicit true does not.
            lhsEnabled = (this.enabled!= null)?this.isEnabled():false;
            boolean rhsEnabled;
            rhsEnabled = (that.enabled!= null)?that.isEnabled():false;
            if (lhsEnabled!= rhsEnabled) {
                return false;
            }
        }
        {
            int lhsVariableId;
            lhsVariableId = this.getVariableId();
            int rhsVariableId;
            rhsVariableId = that.getVariableId();
            // Compared by value; two elements that never had the id set both hold 0 and match
            // here.
            if (lhsVariableId!= rhsVariableId) {
                return false;
            }
        }
        {
            int lhsDeviceId;
            lhsDeviceId = this.getDeviceId();
            int rhsDeviceId;
            rhsDeviceId = that.getDeviceId();
            if (lhsDeviceId!= rhsDeviceId) {
                return false;
            }
        }
        {
            BigDecimal lhsOffset;
            lhsOffset = this.getOffset();
            BigDecimal rhsOffset;
            rhsOffset = that.getOffset();
            if (lhsOffset!= null) {
                if (rhsOffset == null) {
                    return false;
                }
                if (!lhsOffset.equals(rhsOffset)) {
                    return false;
                }
            } else {
                if (rhsOffset!= null) {
                    return false;
                }
            }
        }
        {
            BigDecimal lhsScaleFactor;
            lhsScaleFactor = this.getScaleFactor();
            BigDecimal rhsScaleFactor;
            rhsScaleFactor = that.getScaleFactor();
            if (lhsScaleFactor!= null) {
                if (rhsScaleFactor == null) {
                    return false;
                }
                if (!lhsScaleFactor.equals(rhsScaleFactor)) {
                    return false;
                }
            } else {
                if (rhsScaleFactor!= null) {
                    return false;
                }
            }
        }
        {
            PollingPriority lhsPollingPriority;
            // Goes through the getter, so an unset priority and an explicit MEDIUM_PRIORITY
            // compare equal.
            lhsPollingPriority = this.getPollingPriority();
            PollingPriority rhsPollingPriority;
            rhsPollingPriority = that.getPollingPriority();
            if (lhsPollingPriority!= null) {
                if (rhsPollingPriority == null) {
                    return false;
                }
                if (!lhsPollingPriority.equals(rhsPollingPriority)) {
                    return false;
                }
            } else {
                if (rhsPollingPriority!= null) {
                    return false;
                }
            }
        }
        {
            Integer lhsWatchedEvent;
            lhsWatchedEvent = this.getWatchedEvent();
            Integer rhsWatchedEvent;
            rhsWatchedEvent = that.getWatchedEvent();
            // Integer.equals compares the numbers, so two separately boxed values such as 500
            // match even though they are distinct objects.
            if (lhsWatchedEvent!= null) {
                if (rhsWatchedEvent == null) {
                    return false;
                }
                if (!lhsWatchedEvent.equals(rhsWatchedEvent)) {
                    return false;
                }
            } else {
                if (rhsWatchedEvent!= null) {
                    return false;
                }
            }
        }
        // Reached only when all thirteen properties match.
        return true;
    }

    // Folds all thirteen properties in equals order as h = 31 * h + part, with each absent object
    // property adding 0; int overflow wraps silently. Each property must be read the same way
    // equals reads it, so that equal elements hash alike.
    public int hashCode() {
        int currentHashCode = 1;
        currentHashCode *= 31;
        String theDescription;
        theDescription = this.getDescription();
        if (theDescription!= null) {
            currentHashCode += theDescription.hashCode();
        }
        currentHashCode *= 31;
        String theGlobalId;
        theGlobalId = this.getGlobalId();
        if (theGlobalId!= null) {
            currentHashCode += theGlobalId.hashCode();
        }
        currentHashCode *= 31;
        String theGroups;
        theGroups = this.getGroups();
        if (theGroups!= null) {
            currentHashCode += theGroups.hashCode();
        }
        currentHashCode *= 31;
        Integer theUserLevel;
        theUserLevel = this.getUserLevel();
        if (theUserLevel!= null) {
            currentHashCode += theUserLevel.hashCode();
        }
        currentHashCode *= 31;
        BigDecimal theMinimum;
        theMinimum = this.getMinimum();
        if (theMinimum!= null) {
            currentHashCode += theMinimum.hashCode();
        }
        currentHashCode *= 31;
        BigDecimal theMaximum;
        theMaximum = this.getMaximum();
        if (theMaximum!= null) {
            currentHashCode += theMaximum.hashCode();
        }
        currentHashCode *= 31;
        boolean theEnabled;
        // Raw field again, matching equals: an unset enabled hashes like false.
        theEnabled = (this.enabled!= null)?this.isEnabled():false;
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        currentHashCode += (theEnabled?1231 :1237);
        currentHashCode *= 31;
        int theVariableId;
        theVariableId = this.getVariableId();
        // The ints are added directly; for example, a variableId of 7 adds 7 before the next
        // multiplication by 31.
        currentHashCode += theVariableId;
        currentHashCode *= 31;
        int theDeviceId;
        theDeviceId = this.getDeviceId();
        currentHashCode += theDeviceId;
        currentHashCode *= 31;
        BigDecimal theOffset;
        theOffset = this.getOffset();
        // BigDecimal.hashCode also depends on scale, in step with its equals, so 1.0 and 1.00
        // usually hash differently.
        if (theOffset!= null) {
            currentHashCode += theOffset.hashCode();
        }
        currentHashCode *= 31;
        BigDecimal theScaleFactor;
        theScaleFactor = this.getScaleFactor();
        if (theScaleFactor!= null) {
            currentHashCode += theScaleFactor.hashCode();
        }
        currentHashCode *= 31;
        PollingPriority thePollingPriority;
        // Through the getter, matching equals, so an unset priority hashes like MEDIUM_PRIORITY.
        thePollingPriority = this.getPollingPriority();
        if (thePollingPriority!= null) {
            currentHashCode += thePollingPriority.hashCode();
        }
        currentHashCode *= 31;
        Integer theWatchedEvent;
        theWatchedEvent = this.getWatchedEvent();
        if (theWatchedEvent!= null) {
            currentHashCode += theWatchedEvent.hashCode();
        }
        return currentHashCode;
    }

    // Renders through the shared JAXBToStringStrategy with a null locator, because this element is
    // the root of the text.
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Can be called with another buffer and strategy so an enclosing object can render this
    // element inside its own text; returns the buffer it received.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // The names passed here are the labels in the output; keep the names and their order in step
    // with equals and hashCode.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            String theDescription;
            theDescription = this.getDescription();
            strategy.appendField(locator, this, "description", buffer, theDescription);
        }
        {
            String theGlobalId;
            theGlobalId = this.getGlobalId();
            strategy.appendField(locator, this, "globalId", buffer, theGlobalId);
        }
        {
            String theGroups;
            theGroups = this.getGroups();
            strategy.appendField(locator, this, "groups", buffer, theGroups);
        }
        {
            Integer theUserLevel;
            theUserLevel = this.getUserLevel();
            strategy.appendField(locator, this, "userLevel", buffer, theUserLevel);
        }
        {
            BigDecimal theMinimum;
            theMinimum = this.getMinimum();
            strategy.appendField(locator, this, "minimum", buffer, theMinimum);
        }
        {
            BigDecimal theMaximum;
            theMaximum = this.getMaximum();
            strategy.appendField(locator, this, "maximum", buffer, theMaximum);
        }
        {
            boolean theEnabled;
            // Shows the raw field the same way equals does, so an unset enabled prints as false
            // even though isEnabled would answer true.
            theEnabled = (this.enabled!= null)?this.isEnabled():false;
            strategy.appendField(locator, this, "enabled", buffer, theEnabled);
        }
        {
            int theVariableId;
            theVariableId = this.getVariableId();
            strategy.appendField(locator, this, "variableId", buffer, theVariableId);
        }
        {
            int theDeviceId;
            theDeviceId = this.getDeviceId();
            strategy.appendField(locator, this, "deviceId", buffer, theDeviceId);
        }
        {
            BigDecimal theOffset;
            theOffset = this.getOffset();
            strategy.appendField(locator, this, "offset", buffer, theOffset);
        }
        {
            BigDecimal theScaleFactor;
            theScaleFactor = this.getScaleFactor();
            strategy.appendField(locator, this, "scaleFactor", buffer, theScaleFactor);
        }
        {
            PollingPriority thePollingPriority;
            // Shows the getter's value, so an unset priority prints as MEDIUM_PRIORITY.
            thePollingPriority = this.getPollingPriority();
            strategy.appendField(locator, this, "pollingPriority", buffer, thePollingPriority);
        }
        {
            Integer theWatchedEvent;
            theWatchedEvent = this.getWatchedEvent();
            strategy.appendField(locator, this, "watchedEvent", buffer, theWatchedEvent);
        }
        // The same buffer that was passed in, now holding all thirteen properties.
        return buffer;
    }

}

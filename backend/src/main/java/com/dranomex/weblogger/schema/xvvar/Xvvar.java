/*
 * Binds an xvvar XML element with JAXB, reading and writing straight from the fields. It has five
 * child elements: a string map under strategyParams, a required label, and description, dbLogging
 * and alarm. It also has twelve attributes. Three Boolean attributes, enabled, undeletable and
 * totalizer, are exposed through is-getters that supply a default when the field is null. equals,
 * hashCode and appendFields walk all seventeen fields in declaration order, treating null as its
 * own value. Nested Label and Description instances are compared and hashed through their own
 * methods.
 */
package com.dranomex.weblogger.schema.xvvar;

import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.schema.commons.DbLogging;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.commons.XmlHashMapType;
import com.dranomex.weblogger.schema.commons.XmlHashMapTypeAdapter;

import java.math.BigDecimal;
import java.util.HashMap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * propOrder fixes the order in which the five child elements are written. Attributes are left out
 * of it because XML gives them no order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "strategyParams",
    "label",
    "description",
    "dbLogging",
    "alarm"
})
@XmlRootElement(name = "xvvar")
public class Xvvar
    implements ToString
{

    // The adapter converts between this HashMap and XmlHashMapType, so the map travels as an
    // XmlHashMapType element. The getter and setter hand over this same map object.
    @XmlElement(required = true, type = XmlHashMapType.class)
    @XmlJavaTypeAdapter(XmlHashMapTypeAdapter.class)
    protected HashMap<String, String> strategyParams;
    // required = true marks the label as mandatory in the schema sense only. Nothing in this class
    // checks that it is set, and null is handled in equals, hashCode and printing.
    @XmlElement(required = true)
    protected Label label;
    // These three fields have no annotation but are still bound as child elements named after the
    // field, because the access type is FIELD.
    protected Description description;
    protected DbLogging dbLogging;
    protected Alarm alarm;
    // Marked required, yet the object can still hold null here, and equals treats null as a value
    // that matches only null.
    @XmlAttribute(name = "globalId", required = true)
    protected String globalId;
    // A primitive int, so an absent attribute leaves 0 and there is no null case. equals and
    // hashCode use the raw number.
    @XmlAttribute(name = "variableId", required = true)
    protected int variableId;
    // BigDecimal.equals counts scale, so minimum 1.0 and 1.00 make two instances unequal even
    // though the numbers match. Either bound may be null.
    @XmlAttribute(name = "minimum")
    protected BigDecimal minimum;
    @XmlAttribute(name = "maximum")
    protected BigDecimal maximum;
    @XmlAttribute(name = "strategy", required = true)
    protected String strategy;
    @XmlAttribute(name = "strategyRepetitionSpeed")
    protected String strategyRepetitionSpeed;
    // Compared and hashed through its own equals and hashCode, with the same null handling as the
    // string attributes.
    @XmlAttribute(name = "returnDataType", required = true)
    protected ReturnDataType returnDataType;
    @XmlAttribute(name = "engUnit")
    protected String engUnit;
    // Kept as Boolean so that an absent attribute stays null and, because JAXB skips null
    // attributes, stays absent when written back. The is-getters turn null into a default.
    @XmlAttribute(name = "enabled")
    protected Boolean enabled;
    @XmlAttribute(name = "undeletable")
    protected Boolean undeletable;
    @XmlAttribute(name = "totalizer")
    protected Boolean totalizer;
    @XmlAttribute(name = "condition")
    protected String condition;

    // Returns the stored map itself, so changes made through it alter this instance's equals and
    // hashCode.
    public HashMap<String, String> getStrategyParams() {
        return strategyParams;
    }

    // Stores the caller's map object, so later changes to that map show through this instance.
    public void setStrategyParams(HashMap<String, String> value) {
        this.strategyParams = value;
    }

    public Label getLabel() {
        return label;
    }

    // Null removes the label element from the output, since JAXB skips null fields when writing.
    public void setLabel(Label value) {
        this.label = value;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description value) {
        this.description = value;
    }

    public DbLogging getDbLogging() {
        return dbLogging;
    }

    public void setDbLogging(DbLogging value) {
        this.dbLogging = value;
    }

    public Alarm getAlarm() {
        return alarm;
    }

    public void setAlarm(Alarm value) {
        this.alarm = value;
    }

    public String getGlobalId() {
        return globalId;
    }

    public void setGlobalId(String value) {
        this.globalId = value;
    }

    public int getVariableId() {
        return variableId;
    }

    // Any int is accepted, including 0 and negative values; nothing here checks the range.
    public void setVariableId(int value) {
        this.variableId = value;
    }

    public BigDecimal getMinimum() {
        return minimum;
    }

    // Nothing here checks minimum against maximum, and either one may be set to null.
    public void setMinimum(BigDecimal value) {
        this.minimum = value;
    }

    public BigDecimal getMaximum() {
        return maximum;
    }

    public void setMaximum(BigDecimal value) {
        this.maximum = value;
    }

    public String getStrategy() {
        return strategy;
    }

    public void setStrategy(String value) {
        this.strategy = value;
    }

    public String getStrategyRepetitionSpeed() {
        return strategyRepetitionSpeed;
    }

    public void setStrategyRepetitionSpeed(String value) {
        this.strategyRepetitionSpeed = value;
    }

    public ReturnDataType getReturnDataType() {
        return returnDataType;
    }

    public void setReturnDataType(ReturnDataType value) {
        this.returnDataType = value;
    }

    public String getEngUnit() {
        return engUnit;
    }

    public void setEngUnit(String value) {
        this.engUnit = value;
    }

    // A null field, meaning the attribute was absent or cleared, reads as true. Any set value is
    // returned as is.
    public boolean isEnabled() {
        if (enabled == null) {
            return true;
        } else {
            return enabled;
        }
    }

    // Passing null restores the default that isEnabled reports.
    public void setEnabled(Boolean value) {
        this.enabled = value;
    }

    // Null reads as false, so this returns true only when the field holds an explicit true.
    public boolean isUndeletable() {
        if (undeletable == null) {
            return false;
        } else {
            return undeletable;
        }
    }

    // Passing null restores the false default.
    public void setUndeletable(Boolean value) {
        this.undeletable = value;
    }

    // As with undeletable, null reads as false.
    public boolean isTotalizer() {
        if (totalizer == null) {
            return false;
        } else {
            return totalizer;
        }
    }

    public void setTotalizer(Boolean value) {
        this.totalizer = value;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String value) {
        this.condition = value;
    }

    // Compares the seventeen fields in declaration order and returns at the first difference. The
    // instanceof test also rejects null and lets a subclass instance compare equal. Reference
    // fields match when both are null or when they are equal by their own equals.
    public boolean equals(Object object) {
        if (!(object instanceof Xvvar)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // After the cast, each block reads one field from both sides through its getter and
        // compares the two values.
        final Xvvar that = ((Xvvar) object);
        {
            HashMap<String, String> lhsStrategyParams;
            lhsStrategyParams = this.getStrategyParams();
            HashMap<String, String> rhsStrategyParams;
            rhsStrategyParams = that.getStrategyParams();
            if (lhsStrategyParams!= null) {
                if (rhsStrategyParams == null) {
                    return false;
                }
                // HashMap equality compares the entries, not insertion order or capacity, so maps
                // filled in different orders but holding the same pairs match.
                if (!lhsStrategyParams.equals(rhsStrategyParams)) {
                    return false;
                }
            } else {
                if (rhsStrategyParams!= null) {
                    return false;
                }
            }
        }
        {
            Label lhsLabel;
            lhsLabel = this.getLabel();
            Label rhsLabel;
            rhsLabel = that.getLabel();
            if (lhsLabel!= null) {
                if (rhsLabel == null) {
                    return false;
                }
                // Delegates to Label.equals, which compares the label's text and its key
                // attribute.
                if (!lhsLabel.equals(rhsLabel)) {
                    return false;
                }
            } else {
                if (rhsLabel!= null) {
                    return false;
                }
            }
        }
        {
            Description lhsDescription;
            lhsDescription = this.getDescription();
            Description rhsDescription;
            rhsDescription = that.getDescription();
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
            // DbLogging and Alarm come from the commons package and are compared with their own
            // equals.
            DbLogging lhsDbLogging;
            lhsDbLogging = this.getDbLogging();
            DbLogging rhsDbLogging;
            rhsDbLogging = that.getDbLogging();
            if (lhsDbLogging!= null) {
                if (rhsDbLogging == null) {
                    return false;
                }
                if (!lhsDbLogging.equals(rhsDbLogging)) {
                    return false;
                }
            } else {
                if (rhsDbLogging!= null) {
                    return false;
                }
            }
        }
        {
            Alarm lhsAlarm;
            lhsAlarm = this.getAlarm();
            Alarm rhsAlarm;
            rhsAlarm = that.getAlarm();
            if (lhsAlarm!= null) {
                if (rhsAlarm == null) {
                    return false;
                }
                if (!lhsAlarm.equals(rhsAlarm)) {
                    return false;
                }
            } else {
                if (rhsAlarm!= null) {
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
            // A primitive, so it is compared directly with no null branch.
            int lhsVariableId;
            lhsVariableId = this.getVariableId();
            int rhsVariableId;
            rhsVariableId = that.getVariableId();
            if (lhsVariableId!= rhsVariableId) {
                return false;
            }
        }
        {
            BigDecimal lhsMinimum;
            lhsMinimum = this.getMinimum();
            BigDecimal rhsMinimum;
            rhsMinimum = that.getMinimum();
            if (lhsMinimum!= null) {
                if (rhsMinimum == null) {
                    return false;
                }
                // For example, a minimum of 5 against 5.0 fails here because BigDecimal.equals
                // also compares scale.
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
            String lhsStrategy;
            lhsStrategy = this.getStrategy();
            String rhsStrategy;
            rhsStrategy = that.getStrategy();
            if (lhsStrategy!= null) {
                if (rhsStrategy == null) {
                    return false;
                }
                if (!lhsStrategy.equals(rhsStrategy)) {
                    return false;
                }
            } else {
                if (rhsStrategy!= null) {
                    return false;
                }
            }
        }
        {
            String lhsStrategyRepetitionSpeed;
            lhsStrategyRepetitionSpeed = this.getStrategyRepetitionSpeed();
            String rhsStrategyRepetitionSpeed;
            rhsStrategyRepetitionSpeed = that.getStrategyRepetitionSpeed();
            if (lhsStrategyRepetitionSpeed!= null) {
                if (rhsStrategyRepetitionSpeed == null) {
                    return false;
                }
                if (!lhsStrategyRepetitionSpeed.equals(rhsStrategyRepetitionSpeed)) {
                    return false;
                }
            } else {
                if (rhsStrategyRepetitionSpeed!= null) {
                    return false;
                }
            }
        }
        {
            ReturnDataType lhsReturnDataType;
            lhsReturnDataType = this.getReturnDataType();
            ReturnDataType rhsReturnDataType;
            rhsReturnDataType = that.getReturnDataType();
            if (lhsReturnDataType!= null) {
                if (rhsReturnDataType == null) {
                    return false;
                }
                if (!lhsReturnDataType.equals(rhsReturnDataType)) {
                    return false;
                }
            } else {
                if (rhsReturnDataType!= null) {
                    return false;
                }
            }
        }
        {
            String lhsEngUnit;
            lhsEngUnit = this.getEngUnit();
            String rhsEngUnit;
            rhsEngUnit = that.getEngUnit();
            if (lhsEngUnit!= null) {
                if (rhsEngUnit == null) {
                    return false;
                }
                if (!lhsEngUnit.equals(rhsEngUnit)) {
                    return false;
                }
            } else {
                if (rhsEngUnit!= null) {
                    return false;
                }
            }
        }
        {
            // Each flag reads as false when its field is null, so an unset flag and an explicit
            // FALSE compare equal. hashCode and appendFields use the same expression, which keeps
            // them in step with this test.
            boolean lhsEnabled;
            lhsEnabled = ((this.enabled!= null)?this.isEnabled():false);
            boolean rhsEnabled;
            rhsEnabled = ((that.enabled!= null)?that.isEnabled():false);
            if (lhsEnabled!= rhsEnabled) {
                return false;
            }
        }
        {
            boolean lhsUndeletable;
            lhsUndeletable = ((this.undeletable!= null)?this.isUndeletable():false);
            boolean rhsUndeletable;
            rhsUndeletable = ((that.undeletable!= null)?that.isUndeletable():false);
            if (lhsUndeletable!= rhsUndeletable) {
                return false;
            }
        }
        {
            boolean lhsTotalizer;
            lhsTotalizer = ((this.totalizer!= null)?this.isTotalizer():false);
            boolean rhsTotalizer;
            rhsTotalizer = ((that.totalizer!= null)?that.isTotalizer():false);
            if (lhsTotalizer!= rhsTotalizer) {
                return false;
            }
        }
        {
            String lhsCondition;
            lhsCondition = this.getCondition();
            String rhsCondition;
            rhsCondition = that.getCondition();
            if (lhsCondition!= null) {
                if (rhsCondition == null) {
                    return false;
                }
                if (!lhsCondition.equals(rhsCondition)) {
                    return false;
                }
            } else {
                if (rhsCondition!= null) {
                    return false;
                }
            }
        }
        // Reached only when every field has matched.
        return true;
    }

    // Folds the fields in the same order as equals. The running value starts at 1; for each field
    // it is multiplied by 31 and the field's hash is added. Null adds 0 but still takes part in
    // the multiplication, so a field's position affects the result. The int arithmetic wraps on
    // overflow, which Java defines without error.
    public int hashCode() {
        int currentHashCode = 1;
        {
            // An empty HashMap hashes to 0, the same as null. A null map and an empty map
            // therefore give the same hash code here, although equals tells them apart.
            currentHashCode *= 31;
            HashMap<String, String> theStrategyParams;
            theStrategyParams = this.getStrategyParams();
            if (theStrategyParams!= null) {
                currentHashCode += theStrategyParams.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            Label theLabel;
            theLabel = this.getLabel();
            if (theLabel!= null) {
                currentHashCode += theLabel.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            Description theDescription;
            theDescription = this.getDescription();
            if (theDescription!= null) {
                currentHashCode += theDescription.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            DbLogging theDbLogging;
            theDbLogging = this.getDbLogging();
            if (theDbLogging!= null) {
                currentHashCode += theDbLogging.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            Alarm theAlarm;
            theAlarm = this.getAlarm();
            if (theAlarm!= null) {
                currentHashCode += theAlarm.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theGlobalId;
            theGlobalId = this.getGlobalId();
            if (theGlobalId!= null) {
                currentHashCode += theGlobalId.hashCode();
            }
        }
        {
            // The primitive id is added directly. With all other fields the same, ids 7 and 8
            // differ by exactly 1 at this step.
            currentHashCode *= 31;
            int theVariableId;
            theVariableId = this.getVariableId();
            currentHashCode += theVariableId;
        }
        {
            // BigDecimal.hashCode takes scale into account, matching its equals, so 2.0 and 2.00
            // generally add different amounts.
            currentHashCode *= 31;
            BigDecimal theMinimum;
            theMinimum = this.getMinimum();
            if (theMinimum!= null) {
                currentHashCode += theMinimum.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            BigDecimal theMaximum;
            theMaximum = this.getMaximum();
            if (theMaximum!= null) {
                currentHashCode += theMaximum.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theStrategy;
            theStrategy = this.getStrategy();
            if (theStrategy!= null) {
                currentHashCode += theStrategy.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theStrategyRepetitionSpeed;
            theStrategyRepetitionSpeed = this.getStrategyRepetitionSpeed();
            if (theStrategyRepetitionSpeed!= null) {
                currentHashCode += theStrategyRepetitionSpeed.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            ReturnDataType theReturnDataType;
            theReturnDataType = this.getReturnDataType();
            if (theReturnDataType!= null) {
                currentHashCode += theReturnDataType.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theEngUnit;
            theEngUnit = this.getEngUnit();
            if (theEngUnit!= null) {
                currentHashCode += theEngUnit.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            boolean theEnabled;
            theEnabled = ((this.enabled!= null)?this.isEnabled():false);
            // 1231 and 1237 are the values Boolean.hashCode uses for true and false. The flag is
            // read as in equals, with null counting as false.
            currentHashCode += ((theEnabled?1231:1237));
        }
        {
            currentHashCode *= 31;
            boolean theUndeletable;
            theUndeletable = ((this.undeletable!= null)?this.isUndeletable():false);
            currentHashCode += ((theUndeletable?1231:1237));
        }
        {
            currentHashCode *= 31;
            boolean theTotalizer;
            theTotalizer = ((this.totalizer!= null)?this.isTotalizer():false);
            currentHashCode += ((theTotalizer?1231:1237));
        }
        {
            currentHashCode *= 31;
            String theCondition;
            theCondition = this.getCondition();
            if (theCondition!= null) {
                currentHashCode += theCondition.hashCode();
            }
        }
        return currentHashCode;
    }

    // Prints with a null locator, starting a fresh path at this object.
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Used when this instance is printed inside another object: the strategy writes the opening,
    // then every field, then the close, all into the caller's buffer.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Writes the child elements first and then the attributes, in declaration order. Nested
    // objects are handed to the strategy as they are, and the strategy decides how to render them
    // and any nulls.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            HashMap<String, String> theStrategyParams;
            theStrategyParams = this.getStrategyParams();
            strategy.appendField(locator, this, "strategyParams", buffer, theStrategyParams);
        }
        {
            Label theLabel;
            theLabel = this.getLabel();
            strategy.appendField(locator, this, "label", buffer, theLabel);
        }
        {
            Description theDescription;
            theDescription = this.getDescription();
            strategy.appendField(locator, this, "description", buffer, theDescription);
        }
        {
            DbLogging theDbLogging;
            theDbLogging = this.getDbLogging();
            strategy.appendField(locator, this, "dbLogging", buffer, theDbLogging);
        }
        {
            Alarm theAlarm;
            theAlarm = this.getAlarm();
            strategy.appendField(locator, this, "alarm", buffer, theAlarm);
        }
        {
            String theGlobalId;
            theGlobalId = this.getGlobalId();
            strategy.appendField(locator, this, "globalId", buffer, theGlobalId);
        }
        {
            int theVariableId;
            theVariableId = this.getVariableId();
            // The id is an int, so this always prints a number, 0 when the attribute was absent.
            strategy.appendField(locator, this, "variableId", buffer, theVariableId);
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
            String theStrategy;
            theStrategy = this.getStrategy();
            strategy.appendField(locator, this, "strategy", buffer, theStrategy);
        }
        {
            String theStrategyRepetitionSpeed;
            theStrategyRepetitionSpeed = this.getStrategyRepetitionSpeed();
            strategy.appendField(locator, this, "strategyRepetitionSpeed", buffer, theStrategyRepetitionSpeed);
        }
        {
            ReturnDataType theReturnDataType;
            theReturnDataType = this.getReturnDataType();
            strategy.appendField(locator, this, "returnDataType", buffer, theReturnDataType);
        }
        {
            String theEngUnit;
            theEngUnit = this.getEngUnit();
            strategy.appendField(locator, this, "engUnit", buffer, theEngUnit);
        }
        {
            boolean theEnabled;
            theEnabled = ((this.enabled!= null)?this.isEnabled():false);
            // A null field is printed as false, by the same expression equals uses.
            strategy.appendField(locator, this, "enabled", buffer, theEnabled);
        }
        {
            boolean theUndeletable;
            theUndeletable = ((this.undeletable!= null)?this.isUndeletable():false);
            strategy.appendField(locator, this, "undeletable", buffer, theUndeletable);
        }
        {
            boolean theTotalizer;
            theTotalizer = ((this.totalizer!= null)?this.isTotalizer():false);
            strategy.appendField(locator, this, "totalizer", buffer, theTotalizer);
        }
        {
            String theCondition;
            theCondition = this.getCondition();
            strategy.appendField(locator, this, "condition", buffer, theCondition);
        }
        return buffer;
    }

}

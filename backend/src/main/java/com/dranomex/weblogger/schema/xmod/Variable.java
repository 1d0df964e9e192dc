/*
 * Holds one variable entry of the xmod XML schema, bound by JAXB straight to its fields: four
 * child elements (description, scale, decode, alarm) and eleven attributes, with variableId and
 * returnDataType marked required. Callers read and change it through plain getters and setters,
 * and the two Boolean flags read as false when unset. equals and hashCode walk all fifteen fields
 * in the same order, and both treat a null flag as false, so they stay consistent with each other.
 * toString runs through append and appendFields with the jaxb2_commons text strategy, and a
 * subclass extends appendFields to add its own fields after these.
 */
package com.dranomex.weblogger.schema.xmod;

import com.dranomex.weblogger.schema.commons.ReturnDataType;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * FIELD access makes JAXB read and write these fields directly and skip the getters, so the false
 * default of isWrite and isTotalizer never reaches the XML; a null field is simply left out when
 * marshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "variable", propOrder = {
    "description",
    "scale",
    "decode",
    "alarm"
})
@XmlSeeAlso({
    // Lists the concrete subclass so that a JAXB context built from this abstract type also knows
    // it and can bind it wherever a Variable is declared, for example in VariableList.
    XmodVirtualVariable.class
})
public abstract class Variable implements ToString
{
    // The only child element marked required; scale, decode and alarm may be absent and stay null.
    @XmlElement(required = true)
    protected String description;
    // Optional child elements whose own equals and hashCode feed into this class's equals and
    // hashCode.
    protected Scale scale;
    protected Decode decode;
    protected Alarm alarm;
    // Primitive int, so it is never null and reads as 0 until set; equals and hashCode compare it
    // as a plain number.
    @XmlAttribute(name = "variableId", required = true)
    protected int variableId;
    // The optional string attributes from here on are null when absent and are compared with
    // String.equals, so case and whitespace matter.
    @XmlAttribute(name = "blockId")
    protected String blockId;
    // Kept as BigDecimal, whose equals also compares scale, so a minimum of 1.0 in one object and
    // 1.00 in another makes them unequal even though the numbers are the same.
    @XmlAttribute(name = "minimum")
    protected BigDecimal minimum;
    @XmlAttribute(name = "maximum")
    protected BigDecimal maximum;
    @XmlAttribute(name = "category")
    protected String category;
    @XmlAttribute(name = "engUnit")
    protected String engUnit;
    // Boxed so that an absent attribute stays null; readers go through isWrite, which maps null to
    // false.
    @XmlAttribute(name = "write")
    protected Boolean write;
    @XmlAttribute(name = "customType")
    protected String customType;
    // Marked required like variableId, but as an object it can still be null in memory, and equals
    // and hashCode handle that case.
    @XmlAttribute(name = "returnDataType", required = true)
    protected ReturnDataType returnDataType;
    @XmlAttribute(name = "valueMask")
    protected String valueMask;
    // Same three-state handling as write: null when the attribute is absent, read as false by
    // isTotalizer.
    @XmlAttribute(name = "totalizer")
    protected Boolean totalizer;

    /**
    * @return  the description
    */
    public String getDescription()
    {
        return description;
    }

    /**
    * @param value  the description to set
    */
    public void setDescription(String value)
    {
        description = value;
    }

    /**
    * @return  the scale
    */
    public Scale getScale()
    {
        return scale;
    }

    /**
    * @param value  the scale to set
    */
    public void setScale(Scale value)
    {
        scale = value;
    }

    /**
    * @return  the decode
    */
    public Decode getDecode()
    {
        return decode;
    }

    /**
    * @param value  the decode to set
    */
    public void setDecode(Decode value)
    {
        decode = value;
    }

    /**
    * @return  the alarm
    */
    public Alarm getAlarm()
    {
        return alarm;
    }

    /**
    * @param value  the alarm to set
    */
    public void setAlarm(Alarm value)
    {
        alarm = value;
    }

    /**
    * @return  the variableId
    */
    public int getVariableId()
    {
        return variableId;
    }

    /**
    * @param value  the variableId to set
    */
    public void setVariableId(int value)
    {
        variableId = value;
    }

    /**
    * @return  the blockId
    */
    public String getBlockId()
    {
        return blockId;
    }

    /**
    * @param value  the blockId to set
    */
    public void setBlockId(String value)
    {
        blockId = value;
    }

    /**
    * @return  the minimum
    */
    public BigDecimal getMinimum()
    {
        return minimum;
    }

    /**
    * @param value  the minimum to set
    */
    public void setMinimum(BigDecimal value)
    {
        minimum = value;
    }

    /**
    * @return  the maximum
    */
    public BigDecimal getMaximum()
    {
        return maximum;
    }

    /**
    * @param value  the maximum to set
    */
    public void setMaximum(BigDecimal value)
    {
        maximum = value;
    }

    /**
    * @return  the category
    */
    public String getCategory()
    {
        return category;
    }

    /**
    * @param value  the category to set
    */
    public void setCategory(String value)
    {
        category = value;
    }

    /**
    * @return  the engUnit
    */
    public String getEngUnit()
    {
        return engUnit;
    }

    /**
    * @param value  the engUnit to set
    */
    public void setEngUnit(String value)
    {
        engUnit = value;
    }

    /**
    * @return  the write
    */
    public boolean isWrite()
    {
        // Null means the attribute was absent; it is reported as false instead of being unboxed,
        // which would throw a NullPointerException.
        if (write == null)
        {
            return false;
        }
        else
        {
            return write.booleanValue();
        }
    }

    /**
    * @param value  the write to set
    */
    public void setWrite(Boolean value)
    {
        // Accepts null, which leaves the attribute out on the next marshal while isWrite keeps
        // returning false.
        write = value;
    }

    /**
    * @return  the customType
    */
    public String getCustomType()
    {
        return customType;
    }

    /**
    * @param value  the customType to set
    */
    public void setCustomType(String value)
    {
        customType = value;
    }

    /**
    * @return  the returnDataType
    */
    public ReturnDataType getReturnDataType()
    {
        return returnDataType;
    }

    /**
    * @param value  the returnDataType to set
    */
    public void setReturnDataType(ReturnDataType value)
    {
        returnDataType = value;
    }

    /**
    * @return  the valueMask
    */
    public String getValueMask()
    {
        return valueMask;
    }

    /**
    * @param value  the valueMask to set
    */
    public void setValueMask(String value)
    {
        valueMask = value;
    }

    /**
    * @return  the totalizer
    */
    public boolean isTotalizer()
    {
        // Same null-to-false rule as isWrite.
        if (totalizer == null)
        {
            return false;
        }
        else
        {
            return totalizer.booleanValue();
        }
    }

    /**
    * @param value  the totalizer to set
    */
    public void setTotalizer(Boolean value)
    {
        totalizer = value;
    }

    @Override
    public boolean equals(Object object)
    {
        // instanceof is false for null, so equals(null) returns false here before any cast; the
        // identity test after it only skips the field walk.
        if (!(object instanceof Variable))
        {
            return false;
        }
        if (this == object)
        {
            return true;
        }
        // The instanceof test above guarantees this cast succeeds.
        Variable that = ((Variable) object);
        // Each reference field follows the same pattern: both null counts as equal, exactly one
        // null as unequal, otherwise the field's own equals decides, and the first mismatch
        // returns false at once.
        String lhsDescription = this.getDescription();
        String rhsDescription = that.getDescription();
        if (lhsDescription != null)
        {
            if (rhsDescription == null)
            {
                return false;
            }
            if (lhsDescription.equals(rhsDescription) == false)
            {
                return false;
            }
        }
        else
        {
            if (rhsDescription != null)
            {
                return false;
            }
        }
        // Scale, Decode and Alarm are compared with their own equals methods, so how deep this
        // comparison goes depends on those types.
        Scale lhsScale = this.getScale();
        Scale rhsScale = that.getScale();
        if (lhsScale != null)
        {
            if (rhsScale == null)
            {
                return false;
            }
            if (lhsScale.equals(rhsScale) == false)
            {
                return false;
            }
        }
        else
        {
            if (rhsScale != null)
            {
                return false;
            }
        }
        Decode lhsDecode = this.getDecode();
        Decode rhsDecode = that.getDecode();
        if (lhsDecode != null)
        {
            if (rhsDecode == null)
            {
                return false;
            }
            if (lhsDecode.equals(rhsDecode) == false)
            {
                return false;
            }
        }
        else
        {
            if (rhsDecode != null)
            {
                return false;
            }
        }
        Alarm lhsAlarm = this.getAlarm();
        Alarm rhsAlarm = that.getAlarm();
        if (lhsAlarm != null)
        {
            if (rhsAlarm == null)
            {
                return false;
            }
            if (lhsAlarm.equals(rhsAlarm) == false)
            {
                return false;
            }
        }
        else
        {
            if (rhsAlarm != null)
            {
                return false;
            }
        }
        // The int id is compared by value; two Variables that differ only here are unequal.
        int lhsVariableId = this.getVariableId();
        int rhsVariableId = that.getVariableId();
        if (lhsVariableId != rhsVariableId)
        {
            return false;
        }
        String lhsBlockId = this.getBlockId();
        String rhsBlockId = that.getBlockId();
        if (lhsBlockId != null)
        {
            if (rhsBlockId == null)
            {
                return false;
            }
            if (lhsBlockId.equals(rhsBlockId) == false)
            {
                return false;
            }
        }
        else
        {
            if (rhsBlockId != null)
            {
                return false;
            }
        }
        BigDecimal lhsMinimum = this.getMinimum();
        BigDecimal rhsMinimum = that.getMinimum();
        if (lhsMinimum != null)
        {
            if (rhsMinimum == null)
            {
                return false;
            }
            if (lhsMinimum.equals(rhsMinimum) == false)
            {
                return false;
            }
        }
        else
        {
            if (rhsMinimum != null)
            {
                return false;
            }
        }
        BigDecimal lhsMaximum = this.getMaximum();
        BigDecimal rhsMaximum = that.getMaximum();
        // Minimum and maximum are compared independently; nothing in this class checks that
        // minimum does not exceed maximum.
        if (lhsMaximum != null)
        {
            if (rhsMaximum == null)
            {
                return false;
            }
            if (lhsMaximum.equals(rhsMaximum) == false)
            {
                return false;
            }
        }
        else
        {
            if (rhsMaximum != null)
            {
                return false;
            }
        }
        String lhsCategory = this.getCategory();
        String rhsCategory = that.getCategory();
        if (lhsCategory != null)
        {
            if (rhsCategory == null)
            {
                return false;
            }
            if (lhsCategory.equals(rhsCategory) == false)
            {
                return false;
            }
        }
        else
        {
            if (rhsCategory != null)
            {
                return false;
            }
        }
        String lhsEngUnit = this.getEngUnit();
        String rhsEngUnit = that.getEngUnit();
        if (lhsEngUnit != null)
        {
            if (rhsEngUnit == null)
            {
                return false;
            }
            if (lhsEngUnit.equals(rhsEngUnit) == false)
            {
                return false;
            }
        }
        else
        {
            if (rhsEngUnit != null)
            {
                return false;
            }
        }
        // The flag is read from the field and resolved with isWrite, so a null write and an
        // explicit false compare equal: one object with write unset and one after setWrite(false)
        // pass this check.
        boolean lhsWrite;
        if (this.write != null)
        {
            lhsWrite = this.isWrite();
        }
        else
        {
            lhsWrite = false;
        }
        boolean rhsWrite;
        if (that.write!= null)
        {
            rhsWrite = that.isWrite();
        }
        else
        {
            rhsWrite = false;
        }
        // They differ only when one side resolves to true and the other to false.
        if (lhsWrite != rhsWrite)
        {
            return false;
        }
        String lhsCustomType = this.getCustomType();
        String rhsCustomType = that.getCustomType();
        if (lhsCustomType != null)
        {
            if (rhsCustomType == null)
            {
                return false;
            }
            if (lhsCustomType.equals(rhsCustomType) == false)
            {
                return false;
            }
        }
        else
        {
            if (rhsCustomType != null)
            {
                return false;
            }
        }
        ReturnDataType lhsReturnDataType = this.getReturnDataType();
        ReturnDataType rhsReturnDataType = that.getReturnDataType();
        if (lhsReturnDataType != null)
        {
            if (rhsReturnDataType == null)
            {
                return false;
            }
            if (lhsReturnDataType.equals(rhsReturnDataType) == false)
            {
                return false;
            }
        }
        else
        {
            if (rhsReturnDataType != null)
            {
                return false;
            }
        }
        String lhsValueMask = this.getValueMask();
        String rhsValueMask = that.getValueMask();
        if (lhsValueMask != null)
        {
            if (rhsValueMask == null)
            {
                return false;
            }
            if (lhsValueMask.equals(rhsValueMask) == false)
            {
                return false;
            }
        }
        else
        {
            if (rhsValueMask != null)
            {
                return false;
            }
        }
        // Same null-equals-false resolution as write; the matching block in hashCode keeps equal
        // objects hashing alike.
        boolean lhsTotalizer;
        if (this.totalizer!= null)
        {
            lhsTotalizer = this.isTotalizer();
        }
        else
        {
            lhsTotalizer = false;
        }
        boolean rhsTotalizer;
        if (that.totalizer!= null)
        {
            rhsTotalizer = that.isTotalizer();
        }
        else
        {
            rhsTotalizer = false;
        }
        if (lhsTotalizer != rhsTotalizer)
        {
            return false;
        }
        // Reached only when all fifteen fields matched.
        return true;
    }

    @Override
    public int hashCode()
    {
        // Starts at 1 and, for each field in the same order as equals, multiplies by 31 and then
        // adds that field's hash, adding nothing for null; int overflow simply wraps around.
        int currentHashCode = 1;
        currentHashCode = currentHashCode* 31;
        String theDescription = this.getDescription();
        if (theDescription != null)
        {
            // Example: with description "a" the running value becomes 1*31 + 97 = 128, and the
            // next step multiplies that by 31 before adding the scale hash.
            currentHashCode += theDescription.hashCode();
        }
        currentHashCode = currentHashCode* 31;
        Scale theScale = this.getScale();
        if (theScale != null)
        {
            currentHashCode += theScale.hashCode();
        }
        currentHashCode = currentHashCode* 31;
        Decode theDecode = this.getDecode();
        if (theDecode != null)
        {
            currentHashCode += theDecode.hashCode();
        }
        currentHashCode = currentHashCode* 31;
        Alarm theAlarm = this.getAlarm();
        if (theAlarm != null)
        {
            currentHashCode += theAlarm.hashCode();
        }
        currentHashCode = currentHashCode* 31;
        int theVariableId = this.getVariableId();
        // The id itself serves as its hash term, the same value Integer.hashCode gives.
        currentHashCode += theVariableId;
        currentHashCode = currentHashCode* 31;
        String theBlockId = this.getBlockId();
        if (theBlockId != null)
        {
            currentHashCode += theBlockId.hashCode();
        }
        currentHashCode = currentHashCode* 31;
        BigDecimal theMinimum = this.getMinimum();
        if (theMinimum != null)
        {
            currentHashCode += theMinimum.hashCode();
        }
        currentHashCode = currentHashCode* 31;
        BigDecimal theMaximum = this.getMaximum();
        if (theMaximum != null)
        {
            currentHashCode += theMaximum.hashCode();
        }
        currentHashCode = currentHashCode* 31;
        String theCategory = this.getCategory();
        if (theCategory != null)
        {
            currentHashCode += theCategory.hashCode();
        }
        currentHashCode = currentHashCode* 31;
        String theEngUnit = this.getEngUnit();
        if (theEngUnit != null)
        {
            currentHashCode += theEngUnit.hashCode();
        }
        // Example for the flag term: a Variable with write set to true adds 1231 here, and one
        // with write null adds 1237.
        currentHashCode = currentHashCode* 31;
        boolean theWrite;
        if (this.write!= null)
        {
            theWrite = this.isWrite();
        }
        else
        {
            theWrite = false;
        }
        // 1231 and 1237 are the values Boolean.hashCode returns for true and false; because null
        // was resolved to false above, an unset flag hashes like false, matching equals.
        currentHashCode += (theWrite ? 1231 : 1237);
        currentHashCode = currentHashCode* 31;
        String theCustomType = this.getCustomType();
        if (theCustomType != null)
        {
            currentHashCode += theCustomType.hashCode();
        }
        currentHashCode = currentHashCode* 31;
        ReturnDataType theReturnDataType = this.getReturnDataType();
        if (theReturnDataType != null)
        {
            currentHashCode += theReturnDataType.hashCode();
        }
        currentHashCode = currentHashCode* 31;
        String theValueMask = this.getValueMask();
        if (theValueMask != null)
        {
            currentHashCode += theValueMask.hashCode();
        }
        currentHashCode = currentHashCode* 31;
        boolean theTotalizer;
        if (this.totalizer!= null)
        {
            theTotalizer = this.isTotalizer();
        }
        else
        {
            theTotalizer = false;
        }
        currentHashCode += (theTotalizer ? 1231 : 1237);
        return currentHashCode;
    }

    @Override
    public String toString()
    {
        // Uses the shared JAXB strategy instance, and no locator because this object is the root
        // of the rendered text.
        ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        StringBuilder buffer = new StringBuilder();
        // Passing null as the locator marks this object as the root; nested values are rendered by
        // the same strategy.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy)
    {
        // The start and end markers come from the strategy; appendFields is called virtually, so a
        // subclass's override runs here and adds its fields between them.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Appends all fifteen fields in declaration order, each in its own block so the local variable
    // names can repeat.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy)
    {
        {
            String theDescription = this.getDescription();
            // Null values are passed through unchanged, and the strategy decides how to print
            // them.
            strategy.appendField(locator, this, "description", buffer, theDescription);
        }
        {
            Scale theScale = this.getScale();
            strategy.appendField(locator, this, "scale", buffer, theScale);
        }
        {
            Decode theDecode = this.getDecode();
            strategy.appendField(locator, this, "decode", buffer, theDecode);
        }
        {
            Alarm theAlarm = this.getAlarm();
            strategy.appendField(locator, this, "alarm", buffer, theAlarm);
        }
        {
            int theVariableId = this.getVariableId();
            strategy.appendField(locator, this, "variableId", buffer, theVariableId);
        }
        {
            String theBlockId = this.getBlockId();
            strategy.appendField(locator, this, "blockId", buffer, theBlockId);
        }
        {
            BigDecimal theMinimum = this.getMinimum();
            strategy.appendField(locator, this, "minimum", buffer, theMinimum);
        }
        {
            BigDecimal theMaximum = this.getMaximum();
            strategy.appendField(locator, this, "maximum", buffer, theMaximum);
        }
        {
            String theCategory = this.getCategory();
            strategy.appendField(locator, this, "category", buffer, theCategory);
        }
        {
            String theEngUnit = this.getEngUnit();
            strategy.appendField(locator, this, "engUnit", buffer, theEngUnit);
        }
        {
            // Prints the resolved flag, so an unset write shows as false, the same value that
            // equals and hashCode use.
            boolean theWrite;
            if (this.write!= null)
            {
                theWrite = this.isWrite();
            }
            else
            {
                theWrite = false;
            }
            strategy.appendField(locator, this, "write", buffer, theWrite);
        }
        {
            String theCustomType = this.getCustomType();
            strategy.appendField(locator, this, "customType", buffer, theCustomType);
        }
        {
            ReturnDataType theReturnDataType = this.getReturnDataType();
            strategy.appendField(locator, this, "returnDataType", buffer, theReturnDataType);
        }
        {
            String theValueMask = this.getValueMask();
            strategy.appendField(locator, this, "valueMask", buffer, theValueMask);
        }
        {
            boolean theTotalizer;
            if (this.totalizer!= null)
            {
                theTotalizer = this.isTotalizer();
            }
            else
            {
                theTotalizer = false;
            }
            strategy.appendField(locator, this, "totalizer", buffer, theTotalizer);
        }
        // Returns the same buffer it was given so calls can be chained.
        return buffer;
    }

}

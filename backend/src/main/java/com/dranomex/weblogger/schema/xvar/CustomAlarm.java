/*
 * Binds the customAlarm XML type, an Alarm subtype whose settings all travel as optional
 * attributes: the ids being alarmed and interlocked, a comparison operator with numeric, boolean
 * and string compare values, and time-of-day and day-of-week conditions. Three flags read as false
 * and the day mask reads as DaysOfWeekMask.ALL_DAYS_MASK when their attribute is unset. equals,
 * hashCode and appendFields apply the same defaults, so an unset attribute and its explicit
 * default behave alike. Each of those three methods handles the Alarm part first and then this
 * class's fields in declaration order.
 */
package com.dranomex.weblogger.schema.xvar;

import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.schema.commons.DaysOfWeekMask;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customAlarm")
public class CustomAlarm extends Alarm implements ToString {

	/**
	 * Kept as a single raw string; this class does no splitting or parsing of it.
	 */
	@XmlAttribute(name = "alarmedGlobalIds")
	protected String alarmedGlobalIds;
	
	/**
	 * Stored as free text; nothing here checks it against a set of operators.
	 */
	@XmlAttribute(name = "comparisonOperator")
	protected String comparisonOperator;
	
	/**
	 * Like alarmedGlobalIds, a raw string that this class does not parse.
	 */
	@XmlAttribute(name = "interlockIds")
	protected String interlockIds;
	
	/**
	 * Boxed so an absent attribute stays null and is left out when marshalled; the getter maps
	 * null to false.
	 */
	@XmlAttribute(name = "interlockNot")
	protected Boolean interlockNot;
	
	/**
	 * Boxed like interlockNot; isTimeCondEnabled maps null to false.
	 */
	@XmlAttribute(name = "timeCondEnabled")
	protected Boolean timeCondEnabled;
	
	/**
	 * Mapped to the XML Schema time type, so only a time of day is exchanged.
	 */
	@XmlAttribute(name = "startTime")
    @XmlSchemaType(name = "time")
	protected XMLGregorianCalendar startTime;
	
	/**
	 * Also bound to the time type and stored independently of startTime.
	 */
	@XmlAttribute(name = "endTime")
    @XmlSchemaType(name = "time")
	protected XMLGregorianCalendar endTime;
	
	/**
	 * One of three independent compare values; this class sets no rule that only one be present.
	 */
	@XmlAttribute(name = "numericCompareValue")
	protected BigDecimal numericCompareValue;
	
	/**
	 * Unlike the other Boolean fields this one has no default: its getter returns the raw value,
	 * null included.
	 */
	@XmlAttribute(name = "booleanCompareValue")
	protected Boolean booleanCompareValue;
	
	/**
	 * Third compare value, checked with String.equals, so a difference in letter case makes two
	 * alarms unequal.
	 */
	@XmlAttribute(name = "stringCompareValue")
	protected String stringCompareValue;
	
	/**
	 * Boxed like interlockNot; its getter maps null to false.
	 */
	@XmlAttribute(name = "weekCondEnabled")
	protected Boolean weekCondEnabled;
	
	/**
	 * Boxed; when null, getDaysOfWeekMask and the methods below substitute
	 * DaysOfWeekMask.ALL_DAYS_MASK.
	 */
	@XmlAttribute(name = "daysOfWeekMask")
	protected Integer daysOfWeekMask;

	/**
	 * Gets the value of the alarmedGlobalIds property.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getAlarmedGlobalIds() {
		return alarmedGlobalIds;
	}

	/**
	 * Sets the value of the alarmedGlobalIds property.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setAlarmedGlobalIds(String value) {
		this.alarmedGlobalIds = value;
	}
	
	/**
	 * Gets the value of the comparisonOperator property.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getComparisonOperator() {
		return comparisonOperator;
	}

	/**
	 * Sets the value of the comparisonOperator property.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setComparisonOperator(String value) {
		this.comparisonOperator = value;
	}
	
	/**
	 * Gets the value of the interlockIds property.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getInterlockIds() {
		return interlockIds;
	}

	/**
	 * Sets the value of the interlockIds property.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setInterlockIds(String value) {
		this.interlockIds = value;
	}
	
	/**
	 * Gets the value of the interlockNot property.
	 * 
	 * @return possible object is {@link Boolean }
	 */
	public boolean isInterlockNot() {
		// An absent attribute reads as false, so callers get a plain boolean and never unbox a
		// null.
		if (interlockNot == null) {
            return false;
        } else {
            return interlockNot;
        }
	}

	/**
	 * Sets the value of the interlockNot property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 */
	public void setInterlockNot(Boolean value) {
		// Passing null clears the attribute, which JAXB then omits on marshalling while the getter
		// still reports false.
		this.interlockNot = value;
	}
	
	/**
	 * Gets the value of the timeCondEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 */
	public boolean isTimeCondEnabled() {
		// Same null-to-false rule as isInterlockNot.
		if (timeCondEnabled == null) {
            return false;
        } else {
            return timeCondEnabled;
        }
	}

	/**
	 * Sets the value of the timeCondEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 */
	public void setTimeCondEnabled(Boolean value) {
		this.timeCondEnabled = value;
	}
	
	/**
	 * Gets the value of the startTime property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 */
	public XMLGregorianCalendar getStartTime() {
		return startTime;
	}

	/**
	 * Sets the value of the startTime property.
	 * 
	 * @param value allowed object is {@link XMLGregorianCalendar }
	 */
	public void setStartTime(XMLGregorianCalendar value) {
		// The value is stored as given; no check ties it to endTime.
		this.startTime = value;
	}
	
	/**
	 * Gets the value of the endTime property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 */
	public XMLGregorianCalendar getEndTime() {
		return endTime;
	}

	/**
	 * Sets the value of the endTime property.
	 * 
	 * @param value allowed object is {@link XMLGregorianCalendar }
	 */
	public void setEndTime(XMLGregorianCalendar value) {
		this.endTime = value;
	}
	
	/**
	 * Gets the value of the numericCompareValue property.
	 * 
	 * @return possible object is {@link BigDecimal }
	 */
	public BigDecimal getNumericCompareValue() {
		return numericCompareValue;
	}

	/**
	 * Sets the value of the numericCompareValue property.
	 * 
	 * @param value allowed object is {@link BigDecimal }
	 */
	public void setNumericCompareValue(BigDecimal value) {
		this.numericCompareValue = value;
	}
	
	/**
	 * Gets the value of the booleanCompareValue property.
	 * 
	 * @return possible object is {@link Boolean }
	 */
	public Boolean isBooleanCompareValue() {
		// Returns the boxed value, so callers must handle null themselves.
		return booleanCompareValue;
	}

	/**
	 * Sets the value of the booleanCompareValue property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 */
	public void setBooleanCompareValue(Boolean value) {
		this.booleanCompareValue = value;
	}
	
	/**
	 * Gets the value of the stringCompareValue property.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getStringCompareValue() {
		return stringCompareValue;
	}

	/**
	 * Sets the value of the stringCompareValue property.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setStringCompareValue(String value) {
		this.stringCompareValue = value;
	}
	
	/**
	 * Gets the value of the weekCondEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 */
	public boolean isWeekCondEnabled() {
		// Same null-to-false rule as the other two condition flags.
		if (weekCondEnabled == null) {
            return false;
        } else {
            return weekCondEnabled;
        }
	}

	/**
	 * Sets the value of the weekCondEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 */
	public void setWeekCondEnabled(Boolean value) {
		// null clears the attribute, and reads then return false.
		this.weekCondEnabled = value;
	}
	
	/**
	 * Gets the value of the daysOfWeekMask property.
	 * 
	 * @return possible object is {@link Integer }
	 */
	public int getDaysOfWeekMask() {
		// Unset reads as DaysOfWeekMask.ALL_DAYS_MASK, not as zero.
		if (daysOfWeekMask == null) {
            return DaysOfWeekMask.ALL_DAYS_MASK;
        } else {
            return daysOfWeekMask;
        }
	}

	/**
	 * Sets the value of the daysOfWeekMask property.
	 * 
	 * @param value allowed object is {@link Integer }
	 */
	public void setDaysOfWeekMask(Integer value) {
		// null brings back the all-days default on reads.
		this.daysOfWeekMask = value;
	}

	@Override
	public boolean equals(Object object) {
		// instanceof also rejects a null argument before any cast.
		if (!(object instanceof CustomAlarm)) {
			return false;
		}
		if (this == object) {
			return true;
		}
		// The Alarm part must match too; its equals runs before any of this class's fields are
		// compared.
		if (!super.equals(object)) {
			return false;
		}
		final CustomAlarm that = ((CustomAlarm) object);
		{
			String lhsAlarmedGlobalIds;
			lhsAlarmedGlobalIds = this.getAlarmedGlobalIds();
			String rhsAlarmedGlobalIds;
			rhsAlarmedGlobalIds = that.getAlarmedGlobalIds();
			// Null-safe comparison repeated for each reference field: both null is a match, and a
			// null on one side alone is a mismatch.
			if (lhsAlarmedGlobalIds != null) {
				if (rhsAlarmedGlobalIds != null) {
					if (!lhsAlarmedGlobalIds.equals(rhsAlarmedGlobalIds)) {
						return false;
					}
				} else {
					return false;
				}
			} else {
				if (rhsAlarmedGlobalIds != null) {
					return false;
				}
			}
		}
		{
			String lhsComparisonOperator;
			lhsComparisonOperator = this.getComparisonOperator();
			String rhsComparisonOperator;
			rhsComparisonOperator = that.getComparisonOperator();
			if (lhsComparisonOperator != null) {
				if (rhsComparisonOperator != null) {
					if (!lhsComparisonOperator.equals(rhsComparisonOperator)) {
						return false;
					}
				} else {
					return false;
				}
			} else {
				if (rhsComparisonOperator != null) {
					return false;
				}
			}
		}
		{
			String lhsInterlockIds;
			lhsInterlockIds = this.getInterlockIds();
			String rhsInterlockIds;
			rhsInterlockIds = that.getInterlockIds();
			if (lhsInterlockIds != null) {
				if (rhsInterlockIds != null) {
					if (!lhsInterlockIds.equals(rhsInterlockIds)) {
						return false;
					}
				} else {
					return false;
				}
			} else {
				if (rhsInterlockIds != null) {
					return false;
				}
			}
		}
		{
			boolean lhsInterlockNot;
			// The field is read directly to detect an unset value; unset counts as false, so a
			// null and an explicit false compare equal.
			if (this.interlockNot!= null) {
				lhsInterlockNot = this.isInterlockNot();
			} else {
				lhsInterlockNot = false;
			}
			boolean rhsInterlockNot;
			if (that.interlockNot!= null) {
				rhsInterlockNot = that.isInterlockNot();
			} else {
				rhsInterlockNot = false;
			}
			if (lhsInterlockNot != rhsInterlockNot) {
				return false;
			}
		}
		{
			boolean lhsTimeCondEnabled;
			// Same rule as interlockNot: unset matches false.
			if (this.timeCondEnabled!= null) {
				lhsTimeCondEnabled = this.isTimeCondEnabled();
			} else {
				lhsTimeCondEnabled = false;
			}
			boolean rhsTimeCondEnabled;
			if (that.timeCondEnabled!= null) {
				rhsTimeCondEnabled = that.isTimeCondEnabled();
			} else {
				rhsTimeCondEnabled = false;
			}
			if (lhsTimeCondEnabled != rhsTimeCondEnabled) {
				return false;
			}
		}
		{
			XMLGregorianCalendar lhsStartTime;
			lhsStartTime = this.getStartTime();
			XMLGregorianCalendar rhsStartTime;
			rhsStartTime = that.getStartTime();
			if (lhsStartTime != null) {
				if (rhsStartTime != null) {
					// Compared with XMLGregorianCalendar.equals on the whole value, with no extra
					// normalization added here.
					if (!lhsStartTime.equals(rhsStartTime)) {
						return false;
					}
				} else {
					return false;
				}
			} else {
				if (rhsStartTime != null) {
					return false;
				}
			}
		}
		{
			XMLGregorianCalendar lhsEndTime;
			lhsEndTime = this.getEndTime();
			XMLGregorianCalendar rhsEndTime;
			rhsEndTime = that.getEndTime();
			if (lhsEndTime != null) {
				if (rhsEndTime != null) {
					if (!lhsEndTime.equals(rhsEndTime)) {
						return false;
					}
				} else {
					return false;
				}
			} else {
				if (rhsEndTime != null) {
					return false;
				}
			}
		}
		{
			BigDecimal lhsNumericCompareValue;
			lhsNumericCompareValue = this.getNumericCompareValue();
			BigDecimal rhsNumericCompareValue;
			rhsNumericCompareValue = that.getNumericCompareValue();
			if (lhsNumericCompareValue != null) {
				if (rhsNumericCompareValue != null) {
					// BigDecimal.equals also compares scale, so 1.0 and 1.00 make two alarms
					// unequal even though they are numerically the same.
					if (!lhsNumericCompareValue.equals(rhsNumericCompareValue)) {
						return false;
					}
				} else {
					return false;
				}
			} else {
				if (rhsNumericCompareValue != null) {
					return false;
				}
			}
		}
		{
			Boolean lhsBooleanCompareValue;
			lhsBooleanCompareValue = this.isBooleanCompareValue();
			Boolean rhsBooleanCompareValue;
			rhsBooleanCompareValue = that.isBooleanCompareValue();
			// No default is applied here, so a null compare value differs from Boolean.FALSE.
			if (lhsBooleanCompareValue != null) {
				if (rhsBooleanCompareValue != null) {
					if (!lhsBooleanCompareValue.equals(rhsBooleanCompareValue)) {
						return false;
					}
				} else {
					return false;
				}
			} else {
				if (rhsBooleanCompareValue != null) {
					return false;
				}
			}
		}
		{
			String lhsStringCompareValue;
			lhsStringCompareValue = this.getStringCompareValue();
			String rhsStringCompareValue;
			rhsStringCompareValue = that.getStringCompareValue();
			if (lhsStringCompareValue != null) {
				if (rhsStringCompareValue != null) {
					if (!lhsStringCompareValue.equals(rhsStringCompareValue)) {
						return false;
					}
				} else {
					return false;
				}
			} else {
				if (rhsStringCompareValue != null) {
					return false;
				}
			}
		}
		{
			boolean lhsWeekCondEnabled;
			// Unset matches false, as for the other two flags.
			if (this.weekCondEnabled!= null) {
				lhsWeekCondEnabled = this.isWeekCondEnabled();
			} else {
				lhsWeekCondEnabled = false;
			}
			boolean rhsWeekCondEnabled;
			if (that.weekCondEnabled!= null) {
				rhsWeekCondEnabled = that.isWeekCondEnabled();
			} else {
				rhsWeekCondEnabled = false;
			}
			if (lhsWeekCondEnabled != rhsWeekCondEnabled) {
				return false;
			}
		}
		{
			int lhsDaysOfWeekMask;
			// Unset counts as DaysOfWeekMask.ALL_DAYS_MASK, so an alarm without the attribute
			// equals one that sets that mask explicitly.
			if (this.daysOfWeekMask!= null) {
				lhsDaysOfWeekMask = this.getDaysOfWeekMask();
			} else {
				lhsDaysOfWeekMask = DaysOfWeekMask.ALL_DAYS_MASK;
			}
			int rhsDaysOfWeekMask;
			if (that.daysOfWeekMask!= null) {
				rhsDaysOfWeekMask = that.getDaysOfWeekMask();
			} else {
				rhsDaysOfWeekMask = DaysOfWeekMask.ALL_DAYS_MASK;
			}
			if (lhsDaysOfWeekMask != rhsDaysOfWeekMask) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		int currentHashCode = 1;
		// The running value starts as 31 + super.hashCode(), keeping the hash in step with equals,
		// which also checks the superclass; each field then multiplies by 31 and adds its part,
		// wrapping silently as int arithmetic does.
		currentHashCode = (currentHashCode* 31)+ super.hashCode();
		{
			currentHashCode *= 31;
			String theAlarmedGlobalIds;
			theAlarmedGlobalIds = this.getAlarmedGlobalIds();
			if (theAlarmedGlobalIds != null) {
				currentHashCode += theAlarmedGlobalIds.hashCode();
			}
		}
		{
			currentHashCode *= 31;
			String theComparisonOperator;
			theComparisonOperator = this.getComparisonOperator();
			if (theComparisonOperator != null) {
				currentHashCode += theComparisonOperator.hashCode();
			}
		}
		{
			currentHashCode *= 31;
			String theInterlockIds;
			theInterlockIds = this.getInterlockIds();
			if (theInterlockIds != null) {
				currentHashCode += theInterlockIds.hashCode();
			}
		}
		{
			currentHashCode *= 31;
			boolean theInterlockNot;
			// Applies the same null-to-false default as equals, so an unset flag and an explicit
			// false both add 1237.
			if (this.interlockNot!= null) {
				theInterlockNot = this.isInterlockNot();
			} else {
				theInterlockNot = false;
			}
			currentHashCode += (theInterlockNot ? 1231 : 1237);
		}
		{
			currentHashCode *= 31;
			boolean theTimeCondEnabled;
			// Unset hashes as false.
			if (this.timeCondEnabled!= null) {
				theTimeCondEnabled = this.isTimeCondEnabled();
			} else {
				theTimeCondEnabled = false;
			}
			currentHashCode += (theTimeCondEnabled ? 1231 : 1237);
		}
		{
			currentHashCode *= 31;
			XMLGregorianCalendar theStartTime;
			theStartTime = this.getStartTime();
			if (theStartTime != null) {
				currentHashCode += theStartTime.hashCode();
			}
		}
		{
			currentHashCode *= 31;
			XMLGregorianCalendar theEndTime;
			theEndTime = this.getEndTime();
			if (theEndTime != null) {
				currentHashCode += theEndTime.hashCode();
			}
		}
		{
			currentHashCode *= 31;
			BigDecimal theNumericCompareValue;
			theNumericCompareValue = this.getNumericCompareValue();
			if (theNumericCompareValue != null) {
				currentHashCode += theNumericCompareValue.hashCode();
			}
		}
		{
			currentHashCode *= 31;
			Boolean theBooleanCompareValue;
			theBooleanCompareValue = this.isBooleanCompareValue();
			// A null adds nothing, unlike Boolean.FALSE, which adds 1237, matching the way equals
			// tells them apart.
			if (theBooleanCompareValue != null) {
				currentHashCode += theBooleanCompareValue.hashCode();
			}
		}
		{
			currentHashCode *= 31;
			String theStringCompareValue;
			theStringCompareValue = this.getStringCompareValue();
			if (theStringCompareValue != null) {
				currentHashCode += theStringCompareValue.hashCode();
			}
		}
		{
			// As in equals, an unset weekCondEnabled hashes as false, adding 1237.
			currentHashCode *= 31;
			boolean theWeekCondEnabled;
			if (this.weekCondEnabled!= null) {
				theWeekCondEnabled = this.isWeekCondEnabled();
			} else {
				theWeekCondEnabled = false;
			}
			currentHashCode += (theWeekCondEnabled ? 1231 : 1237);
		}
		{
			currentHashCode *= 31;
			int theDaysOfWeekMask;
			// Unset uses the all-days mask, keeping the hash in step with equals.
			if (this.daysOfWeekMask!= null) {
				theDaysOfWeekMask = this.getDaysOfWeekMask();
			} else {
				theDaysOfWeekMask = DaysOfWeekMask.ALL_DAYS_MASK;
			}
			// The mask's int value is added as it is, since an int hashes to itself.
			currentHashCode += theDaysOfWeekMask;
		}
		return currentHashCode;
	}

	@Override
	public String toString() {
		final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
		final StringBuilder buffer = new StringBuilder();
		// Starts a new rendering with no locator in a fresh buffer.
		append(null, buffer, strategy);
		return buffer.toString();
	}

	/**
	 * Frames the field output with the strategy's start and end markers and returns the caller's
	 * buffer so nested renderings can share it.
	 */
	public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
		strategy.appendStart(locator, this, buffer);
		appendFields(locator, buffer, strategy);
		strategy.appendEnd(locator, this, buffer);
		return buffer;
	}

	@Override
	public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
		// Alarm's fields are written before this class's own, in the same order that equals checks
		// them.
		super.appendFields(locator, buffer, strategy);
		{
			String theAlarmedGlobalIds;
			theAlarmedGlobalIds = this.getAlarmedGlobalIds();
			strategy.appendField(locator, this, "alarmedGlobalIds", buffer, theAlarmedGlobalIds);
		}
		{
			String theComparisonOperator;
			theComparisonOperator = this.getComparisonOperator();
			strategy.appendField(locator, this, "comparisonOperator", buffer, theComparisonOperator);
		}
		{
			String theInterlockIds;
			theInterlockIds = this.getInterlockIds();
			strategy.appendField(locator, this, "interlockIds", buffer, theInterlockIds);
		}
		{
			boolean theInterlockNot;
			// Rendered with the same default as the getter, so an unset flag shows as false rather
			// than null.
			if (this.interlockNot!= null) {
				theInterlockNot = this.isInterlockNot();
			} else {
				theInterlockNot = false;
			}
			strategy.appendField(locator, this, "interlockNot", buffer, theInterlockNot);
		}
		{
			boolean theTimeCondEnabled;
			if (this.timeCondEnabled!= null) {
				theTimeCondEnabled = this.isTimeCondEnabled();
			} else {
				theTimeCondEnabled = false;
			}
			strategy.appendField(locator, this, "timeCondEnabled", buffer, theTimeCondEnabled);
		}
		{
			XMLGregorianCalendar theStartTime;
			theStartTime = this.getStartTime();
			strategy.appendField(locator, this, "startTime", buffer, theStartTime);
		}
		{
			XMLGregorianCalendar theEndTime;
			theEndTime = this.getEndTime();
			strategy.appendField(locator, this, "endTime", buffer, theEndTime);
		}
		{
			BigDecimal theNumericCompareValue;
			theNumericCompareValue = this.getNumericCompareValue();
			// The BigDecimal is passed as an object, and the strategy decides its text.
			strategy.appendField(locator, this, "numericCompareValue", buffer, theNumericCompareValue);
		}
		{
			Boolean theBooleanCompareValue;
			theBooleanCompareValue = this.isBooleanCompareValue();
			// Rendered raw, so an unset value shows as null.
			strategy.appendField(locator, this, "booleanCompareValue", buffer, theBooleanCompareValue);
		}
		{
			String theStringCompareValue;
			theStringCompareValue = this.getStringCompareValue();
			strategy.appendField(locator, this, "stringCompareValue", buffer, theStringCompareValue);
		}
		{
			boolean theWeekCondEnabled;
			if (this.weekCondEnabled!= null) {
				theWeekCondEnabled = this.isWeekCondEnabled();
			} else {
				theWeekCondEnabled = false;
			}
			// Rendered with its default, like interlockNot.
			strategy.appendField(locator, this, "weekCondEnabled", buffer, theWeekCondEnabled);
		}
		{
			int theDaysOfWeekMask;
			if (this.daysOfWeekMask!= null) {
				theDaysOfWeekMask = this.getDaysOfWeekMask();
			} else {
				// An unset mask is shown as the all-days value, not as null.
				theDaysOfWeekMask = DaysOfWeekMask.ALL_DAYS_MASK;
			}
			strategy.appendField(locator, this, "daysOfWeekMask", buffer, theDaysOfWeekMask);
		}
		return buffer;
	}

}

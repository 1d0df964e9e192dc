/*
 * Extends the abstract xmod variable with one required aggregateFunction attribute. equals,
 * hashCode and appendFields first delegate to the Variable versions for the fifteen inherited
 * fields and then handle the new attribute, so the inherited rules, such as an unset flag counting
 * as false, carry over unchanged.
 */
package com.dranomex.weblogger.schema.xmod;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "xmodVirtualVariable")
public class XmodVirtualVariable
    extends Variable
    implements ToString
{
    /**
     * Compared with String.equals and printed after all inherited fields; it is marked required,
     * yet it is null until set.
     */
    @XmlAttribute(name = "aggregateFunction", required = true)
    protected String aggregateFunction;

    /**
     * Gets the value of the aggregateFunction property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAggregateFunction() {
        return aggregateFunction;
    }

    /**
     * Sets the value of the aggregateFunction property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAggregateFunction(String value) {
        this.aggregateFunction = value;
    }

    @Override
    public boolean equals(Object object)
    {
        // Requires the other object to be this subclass, then lets Variable.equals compare the
        // inherited fields before the attribute is checked.
        if (!(object instanceof XmodVirtualVariable))
        {
            return false;
        }
        if (this == object)
        {
            return true;
        }
        if (!super.equals(object)) {
            return false;
        }
        XmodVirtualVariable that = ((XmodVirtualVariable) object);
        {
            String lhsAggregateFunction = this.getAggregateFunction();
            String rhsAggregateFunction = that.getAggregateFunction();
            // Same null handling as the base fields: both null is equal, exactly one null is
            // unequal.
            if (lhsAggregateFunction != null)
            {
                if (rhsAggregateFunction == null)
                {
                    return false;
                }
                if (lhsAggregateFunction.equals(rhsAggregateFunction) == false)
                {
                    return false;
                }
            }
            else
            {
                if (rhsAggregateFunction != null)
                {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        int currentHashCode = 1;
        // Folds the whole base hash in as one term and the attribute as the next. Example: with
        // base hash H and aggregateFunction null, the result is (31 + H) * 31.
        currentHashCode = (currentHashCode* 31 + super.hashCode());
        currentHashCode = currentHashCode* 31;
        {
            String theAggregateFunction = this.getAggregateFunction();
            if (theAggregateFunction != null)
            {
                currentHashCode += theAggregateFunction.hashCode();
            }
        }
        return currentHashCode;
    }

    @Override
    public String toString()
    {
        // Same rendering path as Variable.toString, with the root locator left null.
        ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy)
    {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy)
    {
        // Calls super first so the inherited fields come out before aggregateFunction;
        // Variable.append also reaches this override through virtual dispatch.
        super.appendFields(locator, buffer, strategy);
        {
            String theAggregateFunction = this.getAggregateFunction();
            strategy.appendField(locator, this, "aggregateFunction", buffer, theAggregateFunction);
        }
        return buffer;
    }

}

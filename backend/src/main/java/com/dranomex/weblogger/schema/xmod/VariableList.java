/*
 * Root element of an xmod variable list document: an optional EncryptedData element from the XML
 * Encryption namespace followed by the variable entries, both bound by JAXB to fields. getVariable
 * creates the list lazily and hands out the field itself, so callers fill it by adding to the
 * returned list. equals, hashCode and toString read the list field directly and treat a null list
 * and an empty one alike, so comparing or printing never creates it.
 */
package com.dranomex.weblogger.schema.xmod;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;
import org.w3._2001._04.xmlenc_.EncryptedDataType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "encryptedData",
    "variable"
})
@XmlRootElement(name = "variableList")
public class VariableList implements ToString
{

    // The element name and namespace are given explicitly so that JAXB matches the standard
    // EncryptedData element instead of one in this package's namespace.
    @XmlElement(name = "EncryptedData", namespace = "http://www.w3.org/2001/04/xmlenc#")
    protected EncryptedDataType encryptedData;
    // No setter exists; JAXB fills the field directly under FIELD access, and Java callers reach
    // it through getVariable. Non-null entries are subclass instances because Variable is
    // abstract.
    protected List<Variable> variable;

    /**
     * Gets the value of the encryptedData property.
     * 
     * @return
     *     possible object is
     *     {@link EncryptedDataType }
     *     
     */
    public EncryptedDataType getEncryptedData() {
        return encryptedData;
    }

    /**
     * Sets the value of the encryptedData property.
     * 
     * @param value
     *     allowed object is
     *     {@link EncryptedDataType }
     *     
     */
    public void setEncryptedData(EncryptedDataType value) {
        this.encryptedData = value;
    }

    /**
     * @return  returns the list of all variables in the document
     */
    public List<Variable> getVariable()
    {
        // Creates the list on the first call and returns the field itself, so changes to the
        // returned list change this object; it is never null afterwards.
        if (variable == null)
        {
            variable = new ArrayList<Variable>();
        }
        return variable;
    }

    @Override
    public boolean equals(Object object)
    {
        // instanceof rejects null as well as other types.
        if (!(object instanceof VariableList))
        {
            return false;
        }
        if (this == object)
        {
            return true;
        }
        VariableList that = ((VariableList) object);
        {
            EncryptedDataType lhsEncryptedData = this.getEncryptedData();
            EncryptedDataType rhsEncryptedData = that.getEncryptedData();
            if (lhsEncryptedData != null)
            {
                if (rhsEncryptedData == null)
                {
                    return false;
                }
                if (lhsEncryptedData.equals(rhsEncryptedData) == false)
                {
                    return false;
                }
            }
            else
            {
                if (rhsEncryptedData != null)
                {
                    return false;
                }
            }
        }
        {
            List<Variable> lhsVariable;
            // Reads the field instead of calling getVariable, which would allocate a list as a
            // side effect; null and empty both become null so they compare equal. Example: one
            // list never touched and one created but left empty are equal.
            if ((this.variable != null)&&(this.variable.isEmpty()== false))
            {
                lhsVariable = this.getVariable();
            }
            else
            {
                lhsVariable = null;
            }
            List<Variable> rhsVariable;
            if ((that.variable != null)&&(that.variable.isEmpty()== false))
            {
                rhsVariable = that.getVariable();
            }
            else
            {
                rhsVariable = null;
            }
            if (lhsVariable != null)
            {
                if (rhsVariable == null)
                {
                    return false;
                }
                // List.equals compares element by element in order using each Variable's equals,
                // so the same variables in a different order make two lists unequal.
                if (lhsVariable.equals(rhsVariable) == false)
                {
                    return false;
                }
            }
            else
            {
                if (rhsVariable != null)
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
        currentHashCode = currentHashCode* 31;
        {
            EncryptedDataType theEncryptedData = this.getEncryptedData();
            if (theEncryptedData != null)
            {
                currentHashCode += theEncryptedData.hashCode();
            }
        }
        currentHashCode = currentHashCode* 31;
        {
            List<Variable> theVariable;
            // Collapses null and empty into the same no-contribution case as equals does, keeping
            // equal objects at equal hashes: both give (31 + encryptedDataHash) * 31.
            if ((this.variable != null)&&(this.variable.isEmpty()== false))
            {
                theVariable = this.getVariable();
            }
            else
            {
                theVariable = null;
            }
            if (theVariable != null)
            {
                currentHashCode += theVariable.hashCode();
            }
        }
        return currentHashCode;
    }

    @Override
    public String toString()
    {
        ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy)
    {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy)
    {
        {
            EncryptedDataType theEncryptedData = this.getEncryptedData();
            strategy.appendField(locator, this, "encryptedData", buffer, theEncryptedData);
        }
        
        {
            List<Variable> theVariable;
            // An empty list is printed as null, the same form an unset list takes.
            if ((this.variable != null)&&(this.variable.isEmpty()== false))
            {
                theVariable = this.getVariable();
            }
            else
            {
                theVariable = null;
            }
            strategy.appendField(locator, this, "variable", buffer, theVariable);
        }
        return buffer;
    }

}

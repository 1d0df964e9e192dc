/*
 * Holds one variable definition read from or written to XML, extending Variable with a repeated
 * identifier child element and the attributes bitstart, bitstop, command and all. JAXB fills the
 * fields directly. The identifier list has no setter: its getter creates it lazily and callers
 * change it in place. equals, hashCode and toString let Variable go first, then handle the five
 * properties in the same order, treating an empty identifier list exactly like an absent one.
 */
package com.dranomex.weblogger.protocol.codenet.schema.xmod;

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
 * propOrder makes identifier the only child element and fixes its position when marshalling; every
 * other property is an attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "codenetVariable", propOrder = {
    "identifier"
})
public class CodenetVariable
    extends Variable
    implements ToString
{

    // This field has no annotation, so under field access it maps to repeated child elements named
    // identifier. It stays null until the getter or unmarshalling fills it.
    protected List<Identifier> identifier;
    // Boxed, so an absent attribute reads as null rather than 0, and equals and hashCode keep null
    // and 0 apart.
    @XmlAttribute(name = "bitstart")
    protected Integer bitstart;
    @XmlAttribute(name = "bitstop")
    protected Integer bitstop;
    @XmlAttribute(name = "command", required = true)
    protected String command;
    // Boolean rather than boolean, so a missing attribute reads as null, not false. Callers of
    // isAll must check for null before unboxing.
    @XmlAttribute(name = "all")
    protected Boolean all;

    /**
     * Gets the value of the identifier property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the identifier property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getIdentifier().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Identifier }
     * 
     * 
     */
    public List<Identifier> getIdentifier() {
        // Calling the getter changes state: afterwards the field holds an empty list instead of
        // null. equals, hashCode and appendFields read the field directly and test for emptiness,
        // so comparing or printing never creates the list, and both states count the same.
        if (identifier == null) {
            identifier = new ArrayList<Identifier>();
        }
        return this.identifier;
    }

    /**
     * Recupera il valore della proprietÓ bitstart.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getBitstart() {
        return bitstart;
    }

    /**
     * Imposta il valore della proprietÓ bitstart.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setBitstart(Integer value) {
        this.bitstart = value;
    }

    /**
     * Recupera il valore della proprietÓ bitstop.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getBitstop() {
        return bitstop;
    }

    /**
     * Imposta il valore della proprietÓ bitstop.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setBitstop(Integer value) {
        this.bitstop = value;
    }

    /**
     * Recupera il valore della proprietÓ command.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCommand() {
        return command;
    }

    /**
     * Imposta il valore della proprietÓ command.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCommand(String value) {
        this.command = value;
    }

    /**
     * Recupera il valore della proprietÓ all.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isAll() {
        return all;
    }

    /**
     * Imposta il valore della proprietÓ all.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setAll(Boolean value) {
        this.all = value;
    }

    // Checks run in this order: the type test (null or another class gives false), identity,
    // Variable's comparison, then identifier, bitstart, bitstop, command and all.
    public boolean equals(Object object) {
        if (!(object instanceof CodenetVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(object)) {
            return false;
        }
        final CodenetVariable that = ((CodenetVariable) object);
        {
            List<Identifier> lhsIdentifier;
            // An empty list becomes null here. Worked case: a null field on one side and an empty
            // ArrayList on the other both become null, which reaches the branch where both are
            // null and passes.
            lhsIdentifier = ((this.identifier!= null)&&(!this.identifier.isEmpty()))?this.getIdentifier():null;
            List<Identifier> rhsIdentifier;
            rhsIdentifier = ((that.identifier!= null)&&(!that.identifier.isEmpty()))?that.getIdentifier():null;
            if (lhsIdentifier!= null) {
                if (rhsIdentifier == null) {
                    return false;
                }
                // List.equals compares element by element in order, so the same identifiers in a
                // different order are unequal, and the result relies on Identifier's own equals.
                if (!lhsIdentifier.equals(rhsIdentifier)) {
                    return false;
                }
            } else {
                if (rhsIdentifier!= null) {
                    return false;
                }
            }
        }
        {
            Integer lhsBitstart;
            lhsBitstart = this.getBitstart();
            Integer rhsBitstart;
            rhsBitstart = that.getBitstart();
            if (lhsBitstart!= null) {
                if (rhsBitstart == null) {
                    return false;
                }
                // Integer.equals compares values, so two separately boxed 300s match even where ==
                // on them would not.
                if (!lhsBitstart.equals(rhsBitstart)) {
                    return false;
                }
            } else {
                if (rhsBitstart!= null) {
                    return false;
                }
            }
        }
        {
            Integer lhsBitstop;
            lhsBitstop = this.getBitstop();
            Integer rhsBitstop;
            rhsBitstop = that.getBitstop();
            if (lhsBitstop!= null) {
                if (rhsBitstop == null) {
                    return false;
                }
                if (!lhsBitstop.equals(rhsBitstop)) {
                    return false;
                }
            } else {
                if (rhsBitstop!= null) {
                    return false;
                }
            }
        }
        {
            String lhsCommand;
            lhsCommand = this.getCommand();
            String rhsCommand;
            rhsCommand = that.getCommand();
            if (lhsCommand!= null) {
                if (rhsCommand == null) {
                    return false;
                }
                if (!lhsCommand.equals(rhsCommand)) {
                    return false;
                }
            } else {
                if (rhsCommand!= null) {
                    return false;
                }
            }
        }
        {
            Boolean lhsAll;
            lhsAll = this.isAll();
            Boolean rhsAll;
            rhsAll = that.isAll();
            if (lhsAll!= null) {
                if (rhsAll == null) {
                    return false;
                }
                // Compared by value, so null, TRUE and FALSE are three distinct states here.
                if (!lhsAll.equals(rhsAll)) {
                    return false;
                }
            } else {
                if (rhsAll!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    // Folds Variable's hash and the five properties together with multiplier 31, where a null or
    // empty list and any null attribute add 0 after the multiply. Worked case: with every property
    // null and an inherited hash of s, the result is (31 + s) * 31^5 = (31 + s) * 28629151,
    // wrapping on int overflow.
    public int hashCode() {
        int currentHashCode = 1;
        currentHashCode = ((currentHashCode* 31)+ super.hashCode());
        {
            List<Identifier> theIdentifier;
            // Uses the same empty-as-null rule as equals, so objects that equals treats as equal
            // also hash alike.
            theIdentifier = ((this.identifier!= null)&&(!this.identifier.isEmpty()))?this.getIdentifier():null;
            currentHashCode *= 31;
            if (theIdentifier!= null) {
                currentHashCode += theIdentifier.hashCode();
            }
        }
        {
            Integer theBitstart;
            theBitstart = this.getBitstart();
            currentHashCode *= 31;
            if (theBitstart!= null) {
                currentHashCode += theBitstart.hashCode();
            }
        }
        {
            Integer theBitstop;
            theBitstop = this.getBitstop();
            currentHashCode *= 31;
            if (theBitstop!= null) {
                currentHashCode += theBitstop.hashCode();
            }
        }
        {
            String theCommand;
            theCommand = this.getCommand();
            currentHashCode *= 31;
            if (theCommand!= null) {
                currentHashCode += theCommand.hashCode();
            }
        }
        {
            Boolean theAll;
            theAll = this.isAll();
            currentHashCode *= 31;
            if (theAll!= null) {
                currentHashCode += theAll.hashCode();
            }
        }
        return currentHashCode;
    }

    // Builds the text with the shared JAXBToStringStrategy and a null locator, so the locator path
    // starts at this object.
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Lets a containing object embed this one: opening, fields and closing go into the same
    // buffer, which is returned for chaining.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Parent fields come first, and an empty identifier list is printed as null, the same way
        // equals treats it.
        super.appendFields(locator, buffer, strategy);
        {
            List<Identifier> theIdentifier;
            theIdentifier = ((this.identifier!= null)&&(!this.identifier.isEmpty()))?this.getIdentifier():null;
            strategy.appendField(locator, this, "identifier", buffer, theIdentifier);
        }
        {
            Integer theBitstart;
            theBitstart = this.getBitstart();
            strategy.appendField(locator, this, "bitstart", buffer, theBitstart);
        }
        {
            Integer theBitstop;
            theBitstop = this.getBitstop();
            strategy.appendField(locator, this, "bitstop", buffer, theBitstop);
        }
        {
            String theCommand;
            theCommand = this.getCommand();
            strategy.appendField(locator, this, "command", buffer, theCommand);
        }
        {
            Boolean theAll;
            theAll = this.isAll();
            strategy.appendField(locator, this, "all", buffer, theAll);
        }
        return buffer;
    }

}

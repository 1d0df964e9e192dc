/*
 * JAXB-bound Variable subtype holding five optional attributes: table, command, colomnName, idx
 * and txtVariable. equals, hashCode and toString each run Variable's version first and then these
 * five fields in declaration order. Adding a field therefore means updating all three at the same
 * position in that order. None of the attributes is required, so every field may be null except
 * idx, which is a primitive.
 */
package com.dranomex.weblogger.protocol.lasit.schema.xmod;

import com.dranomex.weblogger.schema.xmod.Variable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * Java class for the lasitVariable complex type: the column colomnName of the query command
 * on table, taken at position idx of the result. txtVariable marks text values.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "lasitVariable")
public class LasitVariable
    extends Variable
    implements ToString
{

    /**
     * table and command are stored exactly as read from the XML; nothing here checks or trims
     * them.
     */
    @XmlAttribute(name = "table")
    protected String table;
    @XmlAttribute(name = "command")
    protected String command;
    /**
     * The XML attribute name is spelled colomnName; renaming it would stop existing files from
     * binding this value.
     */
    @XmlAttribute(name = "colomnName")
    protected String colomnName;
    /**
     * idx is a primitive int, so when the attribute is absent the field keeps Java's default 0; an
     * absent idx and idx="0" cannot be told apart.
     */
    @XmlAttribute(name = "idx")
    protected int idx;
    /**
     * txtVariable is a Boolean, not a boolean, so an absent attribute stays null, which equals
     * treats as different from false. isTxtVariable can therefore return null, and callers that
     * unbox it must check for that.
     */
    @XmlAttribute(name = "txtVariable")
    protected Boolean txtVariable;

    public String getTable() {
        return table;
    }

    public void setTable(String value) {
        this.table = value;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String value) {
        this.command = value;
    }

    public String getColomnName() {
        return colomnName;
    }

    public void setColomnName(String value) {
        this.colomnName = value;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int value) {
        this.idx = value;
    }

    public Boolean isTxtVariable() {
        return txtVariable;
    }

    public void setTxtVariable(Boolean value) {
        this.txtVariable = value;
    }

    public boolean equals(Object object) {
        // instanceof rejects null and other Variable subtypes first.
        if (!(object instanceof LasitVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // The inherited Variable fields decide first; the five fields here are checked only after
        // they match.
        if (!super.equals(object)) {
            return false;
        }
        final LasitVariable that = ((LasitVariable) object);
        {
            String lhsTable;
            lhsTable = this.getTable();
            String rhsTable;
            rhsTable = that.getTable();
            // Null matches only null; otherwise String.equals decides, case-sensitive.
            if (lhsTable!= null) {
                if (rhsTable!= null) {
                    if (!lhsTable.equals(rhsTable)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsTable!= null) {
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
                if (rhsCommand!= null) {
                    if (!lhsCommand.equals(rhsCommand)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsCommand!= null) {
                    return false;
                }
            }
        }
        {
            String lhsColomnName;
            lhsColomnName = this.getColomnName();
            String rhsColomnName;
            rhsColomnName = that.getColomnName();
            if (lhsColomnName!= null) {
                if (rhsColomnName!= null) {
                    if (!lhsColomnName.equals(rhsColomnName)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsColomnName!= null) {
                    return false;
                }
            }
        }
        {
            int lhsIdx;
            lhsIdx = this.getIdx();
            int rhsIdx;
            rhsIdx = that.getIdx();
            // idx needs no null check, being primitive.
            if (lhsIdx != rhsIdx) {
                return false;
            }
        }
        {
            Boolean lhsTxtVariable;
            lhsTxtVariable = this.isTxtVariable();
            Boolean rhsTxtVariable;
            rhsTxtVariable = that.isTxtVariable();
            // Boolean.equals keeps null, TRUE and FALSE as three distinct states here.
            if (lhsTxtVariable!= null) {
                if (rhsTxtVariable!= null) {
                    if (!lhsTxtVariable.equals(rhsTxtVariable)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsTxtVariable!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    public int hashCode() {
        int currentHashCode = 1;
        // Each field multiplies the hash by 31 and adds its own hash, with null adding 0 and idx
        // adding its value.
        currentHashCode = ((currentHashCode * 31) + super.hashCode());
        currentHashCode *= 31;
        {
            String theTable;
            theTable = this.getTable();
            if (theTable!= null) {
                currentHashCode += theTable.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            String theCommand;
            theCommand = this.getCommand();
            if (theCommand!= null) {
                currentHashCode += theCommand.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            String theColomnName;
            theColomnName = this.getColomnName();
            if (theColomnName!= null) {
                currentHashCode += theColomnName.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            int theIdx;
            theIdx = this.getIdx();
            // Worked example: with super hash h, idx 2 and every other field null, the running
            // value is 31 + h, then 961 + 31h, 29791 + 961h, 923521 + 29791h and 28629151 +
            // 923521h. idx then adds 2, and the last step times 31 gives 887503743 + 28629151h,
            // wrapping on int overflow.
            currentHashCode += theIdx;
        }
        currentHashCode *= 31;
        {
            Boolean theTxtVariable;
            theTxtVariable = this.isTxtVariable();
            // A null txtVariable adds 0, the same as skipping the step, while TRUE and FALSE add
            // Boolean's own hash codes.
            if (theTxtVariable!= null) {
                currentHashCode += theTxtVariable.hashCode();
            }
        }
        return currentHashCode;
    }

    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // append frames the field list with the strategy's start and end; toString passes a null
        // locator and JAXBToStringStrategy.INSTANCE.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields print first; idx prints as 0 even when the attribute was absent.
        super.appendFields(locator, buffer, strategy);
        {
            String theTable;
            theTable = this.getTable();
            strategy.appendField(locator, this, "table", buffer, theTable);
        }
        {
            String theCommand;
            theCommand = this.getCommand();
            strategy.appendField(locator, this, "command", buffer, theCommand);
        }
        {
            String theColomnName;
            theColomnName = this.getColomnName();
            strategy.appendField(locator, this, "colomnName", buffer, theColomnName);
        }
        {
            int theIdx;
            theIdx = this.getIdx();
            strategy.appendField(locator, this, "idx", buffer, theIdx);
        }
        {
            Boolean theTxtVariable;
            theTxtVariable = this.isTxtVariable();
            strategy.appendField(locator, this, "txtVariable", buffer, theTxtVariable);
        }
        return buffer;
    }

}

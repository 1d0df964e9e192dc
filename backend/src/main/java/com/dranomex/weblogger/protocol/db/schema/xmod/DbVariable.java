/*
 * Maps a dbVariable element onto a Variable subclass with six attributes. table, command and id
 * are required strings, row is an int, limit is a nullable Integer and dataType is an optional
 * string. JAXB fills the fields directly, and the accessors only read and write them. equals and
 * hashCode both start from Variable and then walk the same six attributes in declaration order,
 * which keeps equal objects on equal hashes. Adding an attribute means adding it to equals,
 * hashCode and appendFields alike.
 */
package com.dranomex.weblogger.protocol.db.schema.xmod;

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
 * Java class for the dbVariable complex type: a column (command) of a database table, read
 * from the record at row after ordering by the id column, at most limit records per query.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dbVariable")
public class DbVariable
    extends Variable
    implements ToString
{

    @XmlAttribute(name = "table", required = true)
    protected String table;
    @XmlAttribute(name = "command", required = true)
    protected String command;
    @XmlAttribute(name = "id", required = true)
    protected String id;
    /**
     * When row is absent the int stays 0, so a missing row and an explicit 0 read the same.
     */
    @XmlAttribute(name = "row")
    protected int row;
    /**
     * Boxed so that an absent limit stays null rather than 0, and equals, hashCode and toString
     * all keep that null apart from any number.
     */
    @XmlAttribute(name = "limit")
    protected Integer limit;
    @XmlAttribute(name = "dataType")
    protected String dataType;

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

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int value) {
        this.row = value;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer value) {
        this.limit = value;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String value) {
        this.dataType = value;
    }

    public boolean equals(Object object) {
        // A null argument, or any object that is not a DbVariable, fails here before any field is
        // read.
        if (!(object instanceof DbVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Fields declared in Variable are compared first, and a mismatch there ends the
        // comparison.
        if (!super.equals(object)) {
            return false;
        }
        final DbVariable that = ((DbVariable) object);
        {
            String lhsTable;
            lhsTable = this.getTable();
            String rhsTable;
            rhsTable = that.getTable();
            // Null-safe comparison: both null is a match, exactly one null is a mismatch, and
            // otherwise String.equals decides. The same pattern repeats for command, id, limit and
            // dataType.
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
            String lhsId;
            lhsId = this.getId();
            String rhsId;
            rhsId = that.getId();
            if (lhsId!= null) {
                if (rhsId!= null) {
                    if (!lhsId.equals(rhsId)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsId!= null) {
                    return false;
                }
            }
        }
        {
            int lhsRow;
            lhsRow = this.getRow();
            int rhsRow;
            rhsRow = that.getRow();
            // row is a primitive compared by value, so an absent row equals a row of 0.
            if (lhsRow != rhsRow) {
                return false;
            }
        }
        {
            Integer lhsLimit;
            lhsLimit = this.getLimit();
            Integer rhsLimit;
            rhsLimit = that.getLimit();
            // Integer.equals compares by value, so two separate boxes holding 10 are equal, while
            // null only matches null.
            if (lhsLimit!= null) {
                if (rhsLimit!= null) {
                    if (!lhsLimit.equals(rhsLimit)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsLimit!= null) {
                    return false;
                }
            }
        }
        {
            String lhsDataType;
            lhsDataType = this.getDataType();
            String rhsDataType;
            rhsDataType = that.getDataType();
            if (lhsDataType!= null) {
                if (rhsDataType!= null) {
                    if (!lhsDataType.equals(rhsDataType)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsDataType!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    public int hashCode() {
        int currentHashCode = 1;
        // Each of the six attributes passes through one multiply by 31, nulls adding nothing, so
        // earlier fields end up weighted by higher powers of 31, and the int arithmetic wraps on
        // overflow without error. For example, row 4 is followed by two more multiplies (for limit
        // and dataType), so it contributes 4*31*31 = 3844 before any wrapping.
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
            String theId;
            theId = this.getId();
            if (theId!= null) {
                currentHashCode += theId.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            int theRow;
            theRow = this.getRow();
            // The primitive row is added as is, so row 0 and an absent row hash the same.
            currentHashCode += theRow;
        }
        currentHashCode *= 31;
        {
            Integer theLimit;
            theLimit = this.getLimit();
            // Integer.hashCode is the int value itself, so a limit of 10 adds 10.
            if (theLimit!= null) {
                currentHashCode += theLimit.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            String theDataType;
            theDataType = this.getDataType();
            if (theDataType!= null) {
                currentHashCode += theDataType.hashCode();
            }
        }
        return currentHashCode;
    }

    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // The null locator prints this object as the root.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Variable's fields come first, then the six attributes in the order they are declared.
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
            String theId;
            theId = this.getId();
            strategy.appendField(locator, this, "id", buffer, theId);
        }
        {
            int theRow;
            theRow = this.getRow();
            strategy.appendField(locator, this, "row", buffer, theRow);
        }
        {
            Integer theLimit;
            theLimit = this.getLimit();
            // A null limit reaches the strategy as null, not as 0.
            strategy.appendField(locator, this, "limit", buffer, theLimit);
        }
        {
            String theDataType;
            theDataType = this.getDataType();
            strategy.appendField(locator, this, "dataType", buffer, theDataType);
        }
        return buffer;
    }

}

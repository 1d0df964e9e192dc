package com.dranomex.weblogger.protocol.remsoft.schema.xmod;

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
 * <p>Java class for remsoftVariable complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="remsoftVariable">
 *   &lt;complexContent>
 *     &lt;extension base="variable">
 *       &lt;attribute name="command" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="table" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="DataType" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="limit" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="row" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="triggered" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="query" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "remsoftVariable")
public class RemsoftVariable
    extends Variable
    implements ToString
{

    /**
     * Field access binds each attribute straight to its field, so JAXB does not go through the
     * getters and setters. required=true marks the attribute as mandatory in the schema, but the
     * field can still be null, as on an instance from ObjectFactory.
     */
    @XmlAttribute(name = "command", required = true)
    protected String command;
    @XmlAttribute(name = "table", required = true)
    protected String table;
    /**
     * The XML attribute is "DataType" with a capital D, and its name is matched case-sensitively.
     * The Java field and the toString label both use "dataType".
     */
    @XmlAttribute(name = "DataType", required = true)
    protected String dataType;
    @XmlAttribute(name = "id", required = true)
    protected String id;
    /**
     * Primitive int, so a missing attribute leaves 0 and an absent limit cannot be told apart from
     * limit="0". The same holds for row.
     */
    @XmlAttribute(name = "limit", required = true)
    protected int limit;
    @XmlAttribute(name = "row", required = true)
    protected int row;
    /**
     * Optional and boxed, so an absent attribute stays null, which is distinct from false.
     */
    @XmlAttribute(name = "triggered")
    protected Boolean triggered;
    @XmlAttribute(name = "query")
    protected String query;

    /**
     * Gets the value of the command property.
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
     * Sets the value of the command property.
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
     * Gets the value of the table property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTable() {
        return table;
    }

    /**
     * Sets the value of the table property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTable(String value) {
        this.table = value;
    }

    /**
     * Gets the value of the dataType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDataType() {
        return dataType;
    }

    /**
     * Sets the value of the dataType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDataType(String value) {
        this.dataType = value;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the limit property.
     * 
     */
    public int getLimit() {
        return limit;
    }

    /**
     * Sets the value of the limit property.
     * 
     */
    public void setLimit(int value) {
        this.limit = value;
    }

    /**
     * Gets the value of the row property.
     * 
     */
    public int getRow() {
        return row;
    }

    /**
     * Sets the value of the row property.
     * 
     */
    public void setRow(int value) {
        this.row = value;
    }

    /**
     * Gets the value of the triggered property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isTriggered() {
        // Returns the boxed value, so callers must check for null before unboxing it to boolean.
        return triggered;
    }

    /**
     * Sets the value of the triggered property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setTriggered(Boolean value) {
        this.triggered = value;
    }

    /**
     * Gets the value of the query property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getQuery() {
        return query;
    }

    /**
     * Sets the value of the query property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setQuery(String value) {
        this.query = value;
    }

    /**
     * equals, hashCode and appendFields must all cover the same fields. A new attribute has to be
     * added to all three.
     */
    @Override
    public boolean equals(final Object object) {
        // instanceof is false for null, so a null argument returns false here without a separate
        // check. Subclass instances also pass this test.
        if (!(object instanceof RemsoftVariable)) {
            return false;
        }
        // Identity shortcut, reached only after the type test.
        if (this == object) {
            return true;
        }
        // Inherited Variable state must match before the attributes declared here are compared.
        if (!super.equals(object)) {
            return false;
        }
        final RemsoftVariable that = ((RemsoftVariable) object);
        {
            String lhsCommand;
            lhsCommand = this.getCommand();
            String rhsCommand;
            rhsCommand = that.getCommand();
            // Null-safe comparison: two nulls are equal, and a null never equals a non-null. The
            // same pattern repeats for every reference field below.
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
            String lhsTable;
            lhsTable = this.getTable();
            String rhsTable;
            rhsTable = that.getTable();
            if (lhsTable!= null) {
                if (rhsTable == null) {
                    return false;
                }
                if (!lhsTable.equals(rhsTable)) {
                    return false;
                }
            } else {
                if (rhsTable!= null) {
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
                if (rhsDataType == null) {
                    return false;
                }
                if (!lhsDataType.equals(rhsDataType)) {
                    return false;
                }
            } else {
                if (rhsDataType!= null) {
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
                if (rhsId == null) {
                    return false;
                }
                if (!lhsId.equals(rhsId)) {
                    return false;
                }
            } else {
                if (rhsId!= null) {
                    return false;
                }
            }
        }
        {
            int lhsLimit;
            lhsLimit = this.getLimit();
            int rhsLimit;
            rhsLimit = that.getLimit();
            // Primitives compare by value and have no null case.
            if (lhsLimit!= rhsLimit) {
                return false;
            }
        }
        {
            int lhsRow;
            lhsRow = this.getRow();
            int rhsRow;
            rhsRow = that.getRow();
            if (lhsRow!= rhsRow) {
                return false;
            }
        }
        {
            Boolean lhsTriggered;
            lhsTriggered = this.isTriggered();
            Boolean rhsTriggered;
            rhsTriggered = that.isTriggered();
            if (lhsTriggered!= null) {
                if (rhsTriggered == null) {
                    return false;
                }
                // Boolean.equals compares values, so two distinct Boolean objects that both hold
                // true are equal.
                if (!lhsTriggered.equals(rhsTriggered)) {
                    return false;
                }
            } else {
                if (rhsTriggered!= null) {
                    return false;
                }
            }
        }
        {
            String lhsQuery;
            lhsQuery = this.getQuery();
            String rhsQuery;
            rhsQuery = that.getQuery();
            if (lhsQuery!= null) {
                if (rhsQuery == null) {
                    return false;
                }
                if (!lhsQuery.equals(rhsQuery)) {
                    return false;
                }
            } else {
                if (rhsQuery!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Uses the multiply-by-31 pattern, seeded with 1 and then the Variable hash, so equal objects
     * hash alike only while Variable keeps its own equals/hashCode contract. Null fields add 0.
     * Int overflow wraps silently, which does no harm to a hash. Reordering the steps changes the
     * values but keeps them consistent with equals.
     */
    @Override
    public int hashCode() {
        int currentHashCode = 1;
        // Example: with a superclass hash of 5, this step gives 1*31+5 = 36.
        currentHashCode = ((currentHashCode* 31)+ super.hashCode());
        {
            String theCommand;
            theCommand = this.getCommand();
            currentHashCode = ((currentHashCode* 31)+((theCommand!= null)?theCommand.hashCode():0));
        }
        {
            String theTable;
            theTable = this.getTable();
            currentHashCode = ((currentHashCode* 31)+((theTable!= null)?theTable.hashCode():0));
        }
        {
            String theDataType;
            theDataType = this.getDataType();
            currentHashCode = ((currentHashCode* 31)+((theDataType!= null)?theDataType.hashCode():0));
        }
        {
            String theId;
            theId = this.getId();
            currentHashCode = ((currentHashCode* 31)+((theId!= null)?theId.hashCode():0));
        }
        {
            int theLimit;
            theLimit = this.getLimit();
            // Example: a running value of 10 with limit 2 becomes 10*31+2 = 312. A limit of 0 adds
            // nothing beyond the multiplication, just like a null string.
            currentHashCode = ((currentHashCode* 31)+ theLimit);
        }
        {
            int theRow;
            theRow = this.getRow();
            currentHashCode = ((currentHashCode* 31)+ theRow);
        }
        {
            Boolean theTriggered;
            theTriggered = this.isTriggered();
            currentHashCode = ((currentHashCode* 31)+((theTriggered!= null)?theTriggered.hashCode():0));
        }
        {
            String theQuery;
            theQuery = this.getQuery();
            currentHashCode = ((currentHashCode* 31)+((theQuery!= null)?theQuery.hashCode():0));
        }
        return currentHashCode;
    }

    @Override
    public String toString() {
        // A null locator marks this object as the root of the rendered text.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * Wraps the field list in the strategy's start and end markers. It returns the same buffer it
     * was given, so calls can be chained.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited Variable fields are written first, then this class's attributes in declaration
        // order.
        super.appendFields(locator, buffer, strategy);
        {
            String theCommand;
            theCommand = this.getCommand();
            strategy.appendField(locator, this, "command", buffer, theCommand);
        }
        {
            String theTable;
            theTable = this.getTable();
            strategy.appendField(locator, this, "table", buffer, theTable);
        }
        {
            String theDataType;
            theDataType = this.getDataType();
            // Labelled "dataType", not with the XML attribute name "DataType".
            strategy.appendField(locator, this, "dataType", buffer, theDataType);
        }
        {
            String theId;
            theId = this.getId();
            strategy.appendField(locator, this, "id", buffer, theId);
        }
        {
            int theLimit;
            theLimit = this.getLimit();
            strategy.appendField(locator, this, "limit", buffer, theLimit);
        }
        {
            int theRow;
            theRow = this.getRow();
            strategy.appendField(locator, this, "row", buffer, theRow);
        }
        {
            Boolean theTriggered;
            theTriggered = this.isTriggered();
            strategy.appendField(locator, this, "triggered", buffer, theTriggered);
        }
        {
            String theQuery;
            theQuery = this.getQuery();
            strategy.appendField(locator, this, "query", buffer, theQuery);
        }
        return buffer;
    }

}

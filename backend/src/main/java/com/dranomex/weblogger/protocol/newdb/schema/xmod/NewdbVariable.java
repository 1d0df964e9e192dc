/*
 * Extends the base variable type with seven attributes: a required query string, three required
 * ints and three optional strings, all bound by JAXB straight from the fields. equals checks the
 * base first, then walks the fields in declaration order and stops at the first mismatch. hashCode
 * mixes the same seven fields in the same order with the factor 31, and the text form lists base
 * fields and then these seven. A new attribute must go into all three methods together, or equal
 * objects could hash differently or print incompletely.
 */
package com.dranomex.weblogger.protocol.newdb.schema.xmod;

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
 * <p>Java class for newdbVariable complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * <complexType name="newdbVariable">
 *   <complexContent>
 *     <extension base="variable">
 *       <attribute name="query" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       <attribute name="columnsCardinality" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       <attribute name="indexRow" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       <attribute name="indexColumn" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       <attribute name="queryUpdate" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       <attribute name="logWritableLogDataTableName" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       <attribute name="writeMode" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     </extension>
 *   </complexContent>
 * </complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "newdbVariable")
public class NewdbVariable
    extends Variable
    implements ToString
{

    /**
     * The schema requires this, but it is still a plain reference and is null until set; equals
     * and hashCode handle that case.
     */
    @XmlAttribute(name = "query", required = true)
    protected String query;
    /**
     * A primitive int, so it can never hold null; when nothing assigns it, it reads as 0, and
     * equals and hashCode use that 0 like any other value.
     */
    @XmlAttribute(name = "columnsCardinality", required = true)
    protected int columnsCardinality;
    /**
     * Follows the same int rule as columnsCardinality: it defaults to 0, is compared with != and
     * is added raw into the hash.
     */
    @XmlAttribute(name = "indexRow", required = true)
    protected int indexRow;
    /**
     * Also a required int that defaults to 0; no setter here checks a range, so negative values
     * are kept as given.
     */
    @XmlAttribute(name = "indexColumn", required = true)
    protected int indexColumn;
    /**
     * The three remaining attributes are optional strings; each is null when absent and counts as
     * equal only to another null.
     */
    @XmlAttribute(name = "queryUpdate")
    protected String queryUpdate;
    @XmlAttribute(name = "logWritableLogDataTableName")
    protected String logWritableLogDataTableName;
    @XmlAttribute(name = "writeMode")
    protected String writeMode;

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
        // Stores the value as given, with no trimming or null check.
        this.query = value;
    }

    /**
     * Gets the value of the columnsCardinality property.
     * 
     */
    public int getColumnsCardinality() {
        return columnsCardinality;
    }

    /**
     * Sets the value of the columnsCardinality property.
     * 
     */
    public void setColumnsCardinality(int value) {
        // Any int is accepted, including 0 and negatives, and nothing here ties it to indexRow or
        // indexColumn.
        this.columnsCardinality = value;
    }

    /**
     * Gets the value of the indexRow property.
     * 
     */
    public int getIndexRow() {
        return indexRow;
    }

    /**
     * Sets the value of the indexRow property.
     * 
     */
    public void setIndexRow(int value) {
        this.indexRow = value;
    }

    /**
     * Gets the value of the indexColumn property.
     * 
     */
    public int getIndexColumn() {
        return indexColumn;
    }

    /**
     * Sets the value of the indexColumn property.
     * 
     */
    public void setIndexColumn(int value) {
        this.indexColumn = value;
    }

    /**
     * Gets the value of the queryUpdate property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getQueryUpdate() {
        return queryUpdate;
    }

    /**
     * Sets the value of the queryUpdate property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setQueryUpdate(String value) {
        this.queryUpdate = value;
    }

    /**
     * Gets the value of the logWritableLogDataTableName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLogWritableLogDataTableName() {
        return logWritableLogDataTableName;
    }

    /**
     * Sets the value of the logWritableLogDataTableName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLogWritableLogDataTableName(String value) {
        this.logWritableLogDataTableName = value;
    }

    /**
     * Gets the value of the writeMode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getWriteMode() {
        return writeMode;
    }

    /**
     * Sets the value of the writeMode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setWriteMode(String value) {
        this.writeMode = value;
    }

    public boolean equals(Object object) {
        // A null argument or any object that is not a NewdbVariable fails here, which protects the
        // cast further down.
        if (!(object instanceof NewdbVariable)) {
            return false;
        }
        // The identity shortcut comes after the type test, so comparing an object with itself
        // skips all field work.
        if (this == object) {
            return true;
        }
        // Base-class state must match before any of the seven local fields is read.
        if (!super.equals(object)) {
            return false;
        }
        final NewdbVariable that = ((NewdbVariable) object);
        {
            String lhsquery;
            lhsquery = this.getQuery();
            String rhsquery;
            rhsquery = that.getQuery();
            // Every string field below uses the same null-safe rule: null equals null, null never
            // equals a value, and two values compare with String.equals.
            if (lhsquery!= null) {
                if (rhsquery!= null) {
                    if (!lhsquery.equals(rhsquery)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsquery!= null) {
                    return false;
                }
            }
        }
        {
            int lhscolumnsCardinality;
            lhscolumnsCardinality = this.getColumnsCardinality();
            int rhscolumnsCardinality;
            rhscolumnsCardinality = that.getColumnsCardinality();
            // The int fields compare by value directly, since primitives have no null case.
            if (lhscolumnsCardinality!= rhscolumnsCardinality) {
                return false;
            }
        }
        {
            int lhsindexRow;
            lhsindexRow = this.getIndexRow();
            int rhsindexRow;
            rhsindexRow = that.getIndexRow();
            if (lhsindexRow!= rhsindexRow) {
                return false;
            }
        }
        {
            int lhsindexColumn;
            lhsindexColumn = this.getIndexColumn();
            int rhsindexColumn;
            rhsindexColumn = that.getIndexColumn();
            if (lhsindexColumn!= rhsindexColumn) {
                return false;
            }
        }
        {
            String lhsqueryUpdate;
            lhsqueryUpdate = this.getQueryUpdate();
            String rhsqueryUpdate;
            rhsqueryUpdate = that.getQueryUpdate();
            if (lhsqueryUpdate!= null) {
                if (rhsqueryUpdate!= null) {
                    if (!lhsqueryUpdate.equals(rhsqueryUpdate)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsqueryUpdate!= null) {
                    return false;
                }
            }
        }
        {
            String lhslogWritableLogDataTableName;
            lhslogWritableLogDataTableName = this.getLogWritableLogDataTableName();
            String rhslogWritableLogDataTableName;
            rhslogWritableLogDataTableName = that.getLogWritableLogDataTableName();
            if (lhslogWritableLogDataTableName!= null) {
                if (rhslogWritableLogDataTableName!= null) {
                    if (!lhslogWritableLogDataTableName.equals(rhslogWritableLogDataTableName)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhslogWritableLogDataTableName!= null) {
                    return false;
                }
            }
        }
        {
            String lhswriteMode;
            lhswriteMode = this.getWriteMode();
            String rhswriteMode;
            rhswriteMode = that.getWriteMode();
            if (lhswriteMode!= null) {
                if (rhswriteMode!= null) {
                    if (!lhswriteMode.equals(rhswriteMode)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhswriteMode!= null) {
                    return false;
                }
            }
        }
        // Reached only when the base state and all seven local fields agree.
        return true;
    }

    public int hashCode() {
        int currentHashCode = 1;
        // Seeds the hash with 31 plus the base hash, so inherited fields affect the result.
        currentHashCode = ((currentHashCode* 31)+ super.hashCode());
        {
            // Each field multiplies the running total by 31 before adding its own part, so the
            // order of the blocks matters; a null string adds 0 but still shifts the total.
            currentHashCode = (currentHashCode* 31);
            String thequery;
            thequery = this.getQuery();
            if (thequery!= null) {
                currentHashCode += thequery.hashCode();
            }
        }
        {
            currentHashCode = (currentHashCode* 31);
            int thecolumnsCardinality;
            thecolumnsCardinality = this.getColumnsCardinality();
            // Ints add their raw value; e.g. with base hash 0, query null and columnsCardinality
            // 2, the total so far is 31*31*31+2 = 29793.
            currentHashCode += thecolumnsCardinality;
        }
        {
            currentHashCode = (currentHashCode* 31);
            int theindexRow;
            theindexRow = this.getIndexRow();
            currentHashCode += theindexRow;
        }
        {
            currentHashCode = (currentHashCode* 31);
            int theindexColumn;
            theindexColumn = this.getIndexColumn();
            // Continuing the example, indexRow 0 and indexColumn 1 give (29793*31)*31+1 =
            // 28631074; each null optional string then multiplies by 31 once more, and int
            // overflow wraps silently.
            currentHashCode += theindexColumn;
        }
        {
            currentHashCode = (currentHashCode* 31);
            String thequeryUpdate;
            thequeryUpdate = this.getQueryUpdate();
            if (thequeryUpdate!= null) {
                currentHashCode += thequeryUpdate.hashCode();
            }
        }
        {
            currentHashCode = (currentHashCode* 31);
            String thelogWritableLogDataTableName;
            thelogWritableLogDataTableName = this.getLogWritableLogDataTableName();
            if (thelogWritableLogDataTableName!= null) {
                currentHashCode += thelogWritableLogDataTableName.hashCode();
            }
        }
        {
            currentHashCode = (currentHashCode* 31);
            String thewriteMode;
            thewriteMode = this.getWriteMode();
            if (thewriteMode!= null) {
                currentHashCode += thewriteMode.hashCode();
            }
        }
        // Equal objects give the same value here as long as the base class keeps that rule too,
        // because equals and hashCode cover the same fields.
        return currentHashCode;
    }

    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // Each call fills a new buffer with the shared JAXB strategy, so the result reflects the
        // fields at the time of the call.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        // The start and end markers from the strategy bracket the field list.
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields come first, then the seven local ones in declaration order.
        super.appendFields(locator, buffer, strategy);
        {
            String thequery;
            thequery = this.getQuery();
            strategy.appendField(locator, this, "query", buffer, thequery);
        }
        {
            int thecolumnsCardinality;
            thecolumnsCardinality = this.getColumnsCardinality();
            strategy.appendField(locator, this, "columnsCardinality", buffer, thecolumnsCardinality);
        }
        {
            int theindexRow;
            theindexRow = this.getIndexRow();
            strategy.appendField(locator, this, "indexRow", buffer, theindexRow);
        }
        {
            int theindexColumn;
            theindexColumn = this.getIndexColumn();
            strategy.appendField(locator, this, "indexColumn", buffer, theindexColumn);
        }
        {
            String thequeryUpdate;
            thequeryUpdate = this.getQueryUpdate();
            // Optional strings are passed on even when null, and the strategy decides how null is
            // written.
            strategy.appendField(locator, this, "queryUpdate", buffer, thequeryUpdate);
        }
        {
            String thelogWritableLogDataTableName;
            thelogWritableLogDataTableName = this.getLogWritableLogDataTableName();
            strategy.appendField(locator, this, "logWritableLogDataTableName", buffer, thelogWritableLogDataTableName);
        }
        {
            String thewriteMode;
            thewriteMode = this.getWriteMode();
            strategy.appendField(locator, this, "writeMode", buffer, thewriteMode);
        }
        // Returns the same buffer it received, so calls can be chained.
        return buffer;
    }

}

/*
 * Models one synoptic screen: its name, window size, optional background, grid size, data block
 * and numeric id, bound by JAXB to a synoptic element. The five child elements are written in the
 * order fixed by propOrder, and the id comes from an attribute. equals, hashCode and the toString
 * path all visit the six fields in one order and delegate to each nested object's own methods. A
 * synoptic therefore compares and hashes by value through its nested objects, as deeply as their
 * own methods go. Any field added must be added to all three, so that equal synoptics keep hashing
 * alike.
 */
package com.dranomex.weblogger.web.client.schema.iasynoptic;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * Field access means JAXB sets and reads the fields directly. propOrder writes name, windowSize,
 * background, gridSize and data in this order. The id attribute is not listed in propOrder.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "name",
    "windowSize",
    "background",
    "gridSize",
    "data"
})
@XmlRootElement(name = "synoptic")
public class Synoptic
    implements ToString
{

    // A required element held as plain text; it is null until set or unmarshalled.
    @XmlElement(required = true)
    protected String name;
    @XmlElement(required = true)
    protected WindowSize windowSize;
    // The only child without a required flag, so it stays null when the XML leaves it out.
    protected Background background;
    @XmlElement(required = true)
    protected GridSize gridSize;
    @XmlElement(required = true)
    protected Data data;
    // As a primitive int, a missing or unset id reads as 0 and matches any other synoptic whose id
    // is 0.
    @XmlAttribute(name = "id", required = true)
    protected int id;

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the windowSize property.
     * 
     * @return
     *     possible object is
     *     {@link WindowSize }
     *     
     */
    public WindowSize getWindowSize() {
        return windowSize;
    }

    /**
     * Sets the value of the windowSize property.
     * 
     * @param value
     *     allowed object is
     *     {@link WindowSize }
     *     
     */
    public void setWindowSize(WindowSize value) {
        this.windowSize = value;
    }

    /**
     * Gets the value of the background property.
     * 
     * @return
     *     possible object is
     *     {@link Background }
     *     
     */
    public Background getBackground() {
        return background;
    }

    /**
     * Sets the value of the background property.
     * 
     * @param value
     *     allowed object is
     *     {@link Background }
     *     
     */
    public void setBackground(Background value) {
        this.background = value;
    }

    /**
     * Gets the value of the gridSize property.
     * 
     * @return
     *     possible object is
     *     {@link GridSize }
     *     
     */
    public GridSize getGridSize() {
        return gridSize;
    }

    /**
     * Sets the value of the gridSize property.
     * 
     * @param value
     *     allowed object is
     *     {@link GridSize }
     *     
     */
    public void setGridSize(GridSize value) {
        this.gridSize = value;
    }

    /**
     * Gets the value of the data property.
     * 
     * @return
     *     possible object is
     *     {@link Data }
     *     
     */
    public Data getData() {
        return data;
    }

    /**
     * Sets the value of the data property.
     * 
     * @param value
     *     allowed object is
     *     {@link Data }
     *     
     */
    public void setData(Data value) {
        this.data = value;
    }

    /**
     * Gets the value of the id property.
     * 
     */
    public int getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     */
    public void setId(int value) {
        this.id = value;
    }

    // Null or non-Synoptic arguments fail the instanceof test. Each of the five reference fields
    // follows the null-safe pattern: both null match, one null does not, and otherwise their
    // equals decides. id is compared last, with !=. The method returns false at the first
    // difference.
    public boolean equals(Object object) {
        if (!(object instanceof Synoptic)) {
            return false;
        }
        if (this == object) {
            // The same instance needs no field comparison.
            return true;
        }
        final Synoptic that = ((Synoptic) object);
        {
            String lhsName;
            lhsName = this.getName();
            String rhsName;
            rhsName = that.getName();
            if (lhsName!= null) {
                if (rhsName!= null) {
                    if (!lhsName.equals(rhsName)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsName!= null) {
                    return false;
                }
            }
        }
        {
            WindowSize lhsWindowSize;
            lhsWindowSize = this.getWindowSize();
            WindowSize rhsWindowSize;
            rhsWindowSize = that.getWindowSize();
            if (lhsWindowSize!= null) {
                if (rhsWindowSize!= null) {
                    // WindowSize, GridSize and Data are compared with their own equals, so
                    // equality here goes only as deep as theirs.
                    if (!lhsWindowSize.equals(rhsWindowSize)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsWindowSize!= null) {
                    return false;
                }
            }
        }
        {
            Background lhsBackground;
            lhsBackground = this.getBackground();
            Background rhsBackground;
            rhsBackground = that.getBackground();
            if (lhsBackground!= null) {
                if (rhsBackground!= null) {
                    // A synoptic without a background never equals one that has a background.
                    if (!lhsBackground.equals(rhsBackground)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsBackground!= null) {
                    return false;
                }
            }
        }
        {
            GridSize lhsGridSize;
            lhsGridSize = this.getGridSize();
            GridSize rhsGridSize;
            rhsGridSize = that.getGridSize();
            if (lhsGridSize!= null) {
                if (rhsGridSize!= null) {
                    if (!lhsGridSize.equals(rhsGridSize)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsGridSize!= null) {
                    return false;
                }
            }
        }
        {
            Data lhsData;
            lhsData = this.getData();
            Data rhsData;
            rhsData = that.getData();
            if (lhsData!= null) {
                if (rhsData!= null) {
                    if (!lhsData.equals(rhsData)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsData!= null) {
                    return false;
                }
            }
        }
        {
            int lhsId;
            lhsId = this.getId();
            int rhsId;
            rhsId = that.getId();
            // Two synoptics with the same id but different content are unequal; the id alone does
            // not decide equality.
            if (lhsId!= rhsId) {
                return false;
            }
        }
        return true;
    }

    // Applies 31-multiply-then-add over the six fields in the same order as equals: nulls add 0,
    // and id adds its own value. Example with all five references null and id 5: 1, 31, 961,
    // 29791, 923521, 28629151, then 28629151*31+5 = 887503686.
    public int hashCode() {
        int currentHashCode = 1;
        {
            currentHashCode *= 31;
            String theName;
            theName = this.getName();
            if (theName!= null) {
                currentHashCode += theName.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            WindowSize theWindowSize;
            theWindowSize = this.getWindowSize();
            if (theWindowSize!= null) {
                currentHashCode += theWindowSize.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            Background theBackground;
            theBackground = this.getBackground();
            if (theBackground!= null) {
                currentHashCode += theBackground.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            GridSize theGridSize;
            theGridSize = this.getGridSize();
            if (theGridSize!= null) {
                currentHashCode += theGridSize.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            Data theData;
            theData = this.getData();
            if (theData!= null) {
                currentHashCode += theData.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            int theId;
            theId = this.getId();
            // A primitive needs no null check; a negative id or an overflow just wraps the sum.
            currentHashCode += theId;
        }
        return currentHashCode;
    }

    // Renders the whole synoptic with the shared JAXBToStringStrategy, using a null locator as the
    // root.
    public String toString() {
        final org.jvnet.jaxb2_commons.lang.ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Writes the opening text, the fields and the closing text, in that order, into the caller's
    // buffer, and returns that buffer for chaining.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, org.jvnet.jaxb2_commons.lang.ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Field names are literal strings, in the same order as equals and hashCode, so renaming a
    // field means changing its string here. Nested objects are handed to the strategy as whole
    // values.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, org.jvnet.jaxb2_commons.lang.ToStringStrategy strategy) {
        {
            String theName;
            theName = this.getName();
            strategy.appendField(locator, this, "name", buffer, theName);
        }
        {
            WindowSize theWindowSize;
            theWindowSize = this.getWindowSize();
            strategy.appendField(locator, this, "windowSize", buffer, theWindowSize);
        }
        {
            Background theBackground;
            theBackground = this.getBackground();
            strategy.appendField(locator, this, "background", buffer, theBackground);
        }
        {
            GridSize theGridSize;
            theGridSize = this.getGridSize();
            strategy.appendField(locator, this, "gridSize", buffer, theGridSize);
        }
        {
            Data theData;
            theData = this.getData();
            strategy.appendField(locator, this, "data", buffer, theData);
        }
        {
            int theId;
            theId = this.getId();
            // id comes last, matching its place after the child elements in equals and hashCode.
            strategy.appendField(locator, this, "id", buffer, theId);
        }
        return buffer;
    }

}

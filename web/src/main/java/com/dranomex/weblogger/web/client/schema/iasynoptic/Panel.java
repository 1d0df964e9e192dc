/*
 * Describes one panel of a synoptic: two title lines, one nested display, its row and column
 * position, and a background colour, read from and written to a panel element by JAXB. title1 and
 * display are required child elements and title2 is optional. rowNum, colNum and bgColor come from
 * attributes. equals compares all six fields in declaration order, hashCode mixes the same six in
 * that order, and the toString path prints them in that order too, so the three must change
 * together. Comparing two panels also compares their displays, and through them the nested lamp
 * and button configs.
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
 * Field access means JAXB binds the fields directly. propOrder writes title1, title2 and display
 * in that order. The three attributes do not appear in propOrder.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "title1",
    "title2",
    "display"
})
@XmlRootElement(name = "panel")
public class Panel
    implements ToString
{

    // This is a required child element, but the field stays null until it is set or unmarshalled.
    @XmlElement(required = true)
    protected String title1;
    // The second title is optional and stays null when the XML has no title2 element.
    protected String title2;
    // This is a single field rather than a list, so a panel carries exactly one display.
    @XmlElement(required = true)
    protected Display display;
    // As a primitive int, an unset value reads as 0, and equals and hashCode cannot tell it apart
    // from an explicit 0.
    @XmlAttribute(name = "rowNum", required = true)
    protected int rowNum;
    @XmlAttribute(name = "colNum", required = true)
    protected int colNum;
    // The colour is kept as the attribute's raw text; no format is checked here.
    @XmlAttribute(name = "bgColor", required = true)
    protected String bgColor;

    /**
     * Gets the value of the title1 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTitle1() {
        return title1;
    }

    /**
     * Sets the value of the title1 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTitle1(String value) {
        this.title1 = value;
    }

    /**
     * Gets the value of the title2 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTitle2() {
        return title2;
    }

    /**
     * Sets the value of the title2 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTitle2(String value) {
        this.title2 = value;
    }

    /**
     * Gets the value of the display property.
     * 
     * @return
     *     possible object is
     *     {@link Display }
     *     
     */
    public Display getDisplay() {
        return display;
    }

    /**
     * Sets the value of the display property.
     * 
     * @param value
     *     allowed object is
     *     {@link Display }
     *     
     */
    public void setDisplay(Display value) {
        this.display = value;
    }

    /**
     * Gets the value of the rowNum property.
     * 
     */
    public int getRowNum() {
        return rowNum;
    }

    /**
     * Sets the value of the rowNum property.
     * 
     */
    public void setRowNum(int value) {
        this.rowNum = value;
    }

    /**
     * Gets the value of the colNum property.
     * 
     */
    public int getColNum() {
        return colNum;
    }

    /**
     * Sets the value of the colNum property.
     * 
     */
    public void setColNum(int value) {
        this.colNum = value;
    }

    /**
     * Gets the value of the bgColor property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBgColor() {
        return bgColor;
    }

    /**
     * Sets the value of the bgColor property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBgColor(String value) {
        this.bgColor = value;
    }

    // A null or non-Panel argument returns false. Reference fields use the null-safe pattern: both
    // null match, and one null does not. The two int positions are compared with !=. The first
    // difference ends the walk.
    public boolean equals(Object object) {
        if (!(object instanceof Panel)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final Panel that = ((Panel) object);
        {
            String lhsTitle1;
            lhsTitle1 = this.getTitle1();
            String rhsTitle1;
            rhsTitle1 = that.getTitle1();
            if (lhsTitle1!= null) {
                if (rhsTitle1!= null) {
                    if (!lhsTitle1.equals(rhsTitle1)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsTitle1!= null) {
                    return false;
                }
            }
        }
        {
            String lhsTitle2;
            lhsTitle2 = this.getTitle2();
            String rhsTitle2;
            rhsTitle2 = that.getTitle2();
            if (lhsTitle2!= null) {
                if (rhsTitle2!= null) {
                    if (!lhsTitle2.equals(rhsTitle2)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsTitle2!= null) {
                    return false;
                }
            }
        }
        {
            Display lhsDisplay;
            lhsDisplay = this.getDisplay();
            Display rhsDisplay;
            rhsDisplay = that.getDisplay();
            if (lhsDisplay!= null) {
                if (rhsDisplay!= null) {
                    // This is a deep comparison through Display.equals, so two panels holding
                    // distinct but equal Display objects are equal.
                    if (!lhsDisplay.equals(rhsDisplay)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsDisplay!= null) {
                    return false;
                }
            }
        }
        {
            int lhsRowNum;
            lhsRowNum = this.getRowNum();
            int rhsRowNum;
            rhsRowNum = that.getRowNum();
            // Primitives need no null handling. A panel at row 2 never equals one at row 3,
            // whatever else matches.
            if (lhsRowNum!= rhsRowNum) {
                return false;
            }
        }
        {
            int lhsColNum;
            lhsColNum = this.getColNum();
            int rhsColNum;
            rhsColNum = that.getColNum();
            if (lhsColNum!= rhsColNum) {
                return false;
            }
        }
        {
            String lhsBgColor;
            lhsBgColor = this.getBgColor();
            String rhsBgColor;
            rhsBgColor = that.getBgColor();
            if (lhsBgColor!= null) {
                if (rhsBgColor!= null) {
                    if (!lhsBgColor.equals(rhsBgColor)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsBgColor!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    // Multiplies by 31 before each of the six fields and adds that field's hash; the int fields
    // add their own value. Example with all reference fields null, rowNum 2 and colNum 3: 1, 31,
    // 961, 29791, then 923521+2 = 923523, then 28629213+3 = 28629216, and finally 28629216*31 =
    // 887505696.
    public int hashCode() {
        int currentHashCode = 1;
        {
            currentHashCode *= 31;
            String theTitle1;
            theTitle1 = this.getTitle1();
            if (theTitle1!= null) {
                currentHashCode += theTitle1.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theTitle2;
            theTitle2 = this.getTitle2();
            if (theTitle2!= null) {
                currentHashCode += theTitle2.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            Display theDisplay;
            theDisplay = this.getDisplay();
            if (theDisplay!= null) {
                // Display's hash includes the identity hash of its type enum, so a panel's hash is
                // stable only within one JVM run.
                currentHashCode += theDisplay.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            int theRowNum;
            theRowNum = this.getRowNum();
            // The sum can overflow int and wrap around, which is harmless for hashing.
            currentHashCode += theRowNum;
        }
        {
            currentHashCode *= 31;
            int theColNum;
            theColNum = this.getColNum();
            currentHashCode += theColNum;
        }
        {
            currentHashCode *= 31;
            String theBgColor;
            theBgColor = this.getBgColor();
            if (theBgColor!= null) {
                currentHashCode += theBgColor.hashCode();
            }
        }
        return currentHashCode;
    }

    // Produces root-level text through the shared JAXBToStringStrategy, with a null locator.
    public String toString() {
        final org.jvnet.jaxb2_commons.lang.ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Writes start, fields and end, in that order, into the caller's buffer. A parent object's
    // strategy may call this with its own locator.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, org.jvnet.jaxb2_commons.lang.ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // The literal names and their order match the fields, so renaming a field means editing its
    // string here.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, org.jvnet.jaxb2_commons.lang.ToStringStrategy strategy) {
        {
            String theTitle1;
            theTitle1 = this.getTitle1();
            strategy.appendField(locator, this, "title1", buffer, theTitle1);
        }
        {
            String theTitle2;
            theTitle2 = this.getTitle2();
            strategy.appendField(locator, this, "title2", buffer, theTitle2);
        }
        {
            Display theDisplay;
            theDisplay = this.getDisplay();
            // The nested display is handed to the strategy as a whole object, and the strategy
            // decides how to render it.
            strategy.appendField(locator, this, "display", buffer, theDisplay);
        }
        {
            int theRowNum;
            theRowNum = this.getRowNum();
            strategy.appendField(locator, this, "rowNum", buffer, theRowNum);
        }
        {
            int theColNum;
            theColNum = this.getColNum();
            strategy.appendField(locator, this, "colNum", buffer, theColNum);
        }
        {
            String theBgColor;
            theBgColor = this.getBgColor();
            strategy.appendField(locator, this, "bgColor", buffer, theBgColor);
        }
        return buffer;
    }

}

/*
 * JAXB-mapped root element gridSize with two required int attributes, which JAXB reads and writes
 * straight from the fields. Equality and hash code are computed from both values. The text form
 * goes from toString through append to appendFields, using the jaxb2-basics strategy the caller
 * passes in, so every method must list the same two fields to stay consistent.
 */
package com.dranomex.weblogger.web.client.schema.iasynoptic;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * <p>Classe Java per anonymous complex type.
 * 
 * <p>Il seguente frammento di schema specifica il contenuto previsto contenuto in questa classe.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="width" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="height" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "gridSize")
public class GridSize implements ToString
{

    /**
     * With FIELD access, JAXB binds this field directly to the width attribute when marshalling
     * and unmarshalling, without going through setWidth.
     */
    @XmlAttribute(name = "width", required = true)
    protected int width;
    @XmlAttribute(name = "height", required = true)
    protected int height;

    /**
     * Recupera il valore della proprietà width.
     * 
     */
    public int getWidth() {
        return width;
    }

    /**
     * Imposta il valore della proprietà width.
     * 
     */
    public void setWidth(int value) {
        this.width = value;
    }

    /**
     * Recupera il valore della proprietà height.
     * 
     */
    public int getHeight() {
        return height;
    }

    /**
     * Imposta il valore della proprietà height.
     * 
     */
    public void setHeight(int value) {
        this.height = value;
    }

    /**
     * Instances are equal when width and height both match. Because the instanceof test comes
     * first, a null argument returns false before any cast, and subclass instances are accepted.
     */
    public boolean equals(Object object) {
        if (!(object instanceof GridSize)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final GridSize that = ((GridSize) object);
        {
            int lhsWidth;
            lhsWidth = this.getWidth();
            int rhsWidth;
            rhsWidth = that.getWidth();
            if (lhsWidth!= rhsWidth) {
                return false;
            }
        }
        {
            int lhsHeight;
            lhsHeight = this.getHeight();
            int rhsHeight;
            rhsHeight = that.getHeight();
            if (lhsHeight!= rhsHeight) {
                return false;
            }
        }
        return true;
    }

    /**
     * Computes 31*(31*1 + width) + height, which agrees with equals. For example, width 4 and
     * height 3 give 31*35 + 3 = 1088. Large values wrap as ordinary int arithmetic does.
     */
    public int hashCode() {
        int currentHashCode = 1;
        currentHashCode *= 31;
        {
            int theWidth;
            theWidth = this.getWidth();
            currentHashCode += theWidth;
        }
        currentHashCode *= 31;
        {
            int theHeight;
            theHeight = this.getHeight();
            currentHashCode += theHeight;
        }
        return currentHashCode;
    }

    /**
     * Uses the shared JAXBToStringStrategy instance with a null locator, so the output layout
     * around the two fields is whatever that strategy writes.
     */
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * The order is fixed: the strategy writes its opening, then the fields, then its closing, all
     * into the same buffer. That buffer is returned so calls can be chained.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    /**
     * Writes width, then height, under their attribute names. A new field needs a matching block
     * here and in equals and hashCode.
     */
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            int theWidth;
            theWidth = this.getWidth();
            strategy.appendField(locator, this, "width", buffer, theWidth);
        }
        {
            int theHeight;
            theHeight = this.getHeight();
            strategy.appendField(locator, this, "height", buffer, theHeight);
        }
        return buffer;
    }

}

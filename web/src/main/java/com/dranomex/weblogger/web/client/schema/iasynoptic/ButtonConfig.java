/*
 * Maps the buttonConfig XML element, whose two required string attributes trueImage and falseImage
 * are held as plain fields. equals and hashCode compare both strings and treat null as a value of
 * its own. Because the two methods agree field by field, equal objects always get the same hash.
 * toString builds its text through append and appendFields with the shared JAXBToStringStrategy.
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
 *       &lt;attribute name="trueImage" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="falseImage" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "buttonConfig")
public class ButtonConfig implements ToString
{

    /**
     * Required in the schema, yet the field is null on a fresh object or after setTrueImage(null).
     * equals and hashCode handle that case.
     */
    @XmlAttribute(name = "trueImage", required = true)
    protected String trueImage;
    @XmlAttribute(name = "falseImage", required = true)
    protected String falseImage;

    /**
     * Recupera il valore della proprietà trueImage.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTrueImage() {
        return trueImage;
    }

    /**
     * Imposta il valore della proprietà trueImage.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTrueImage(String value) {
        this.trueImage = value;
    }

    /**
     * Recupera il valore della proprietà falseImage.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFalseImage() {
        return falseImage;
    }

    /**
     * Imposta il valore della proprietà falseImage.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFalseImage(String value) {
        this.falseImage = value;
    }

    /**
     * The type test comes first, so a null argument returns false through instanceof.
     */
    public boolean equals(Object object) {
        if (!(object instanceof ButtonConfig)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final ButtonConfig that = ((ButtonConfig) object);
        {
            String lhsTrueImage;
            lhsTrueImage = this.getTrueImage();
            String rhsTrueImage;
            rhsTrueImage = that.getTrueImage();
            // Two nulls match, one null against a string does not, and otherwise String.equals
            // decides. Example: null against "a.png" returns false.
            if (lhsTrueImage!= null) {
                if (rhsTrueImage == null) {
                    return false;
                }
                if (!lhsTrueImage.equals(rhsTrueImage)) {
                    return false;
                }
            } else {
                if (rhsTrueImage!= null) {
                    return false;
                }
            }
        }
        {
            String lhsFalseImage;
            lhsFalseImage = this.getFalseImage();
            String rhsFalseImage;
            rhsFalseImage = that.getFalseImage();
            // Applies the same three-way null rule to falseImage; this check is reached only when
            // the trueImage values already matched.
            if (lhsFalseImage!= null) {
                if (rhsFalseImage == null) {
                    return false;
                }
                if (!lhsFalseImage.equals(rhsFalseImage)) {
                    return false;
                }
            } else {
                if (rhsFalseImage!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    public int hashCode() {
        int currentHashCode = 1;
        currentHashCode *= 31;
        {
            String theTrueImage;
            theTrueImage = this.getTrueImage();
            // A null string adds nothing at its step. Example: with both fields null the hash is
            // 1*31 = 31, plus nothing, times 31, which is 961.
            if (theTrueImage!= null) {
                currentHashCode += theTrueImage.hashCode();
            }
        }
        // Multiplying by 31 between fields makes position matter, so swapping the two strings
        // normally changes the hash.
        currentHashCode *= 31;
        {
            String theFalseImage;
            theFalseImage = this.getFalseImage();
            if (theFalseImage!= null) {
                currentHashCode += theFalseImage.hashCode();
            }
        }
        return currentHashCode;
    }

    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // Passes no locator, so the text describes this object alone through the shared
        // JAXBToStringStrategy.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // appendStart and appendEnd frame the field list; the strategy decides the exact text.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            String theTrueImage;
            theTrueImage = this.getTrueImage();
            // Hands the string over as it is, null included, and leaves its rendering to the
            // strategy.
            strategy.appendField(locator, this, "trueImage", buffer, theTrueImage);
        }
        {
            String theFalseImage;
            theFalseImage = this.getFalseImage();
            strategy.appendField(locator, this, "falseImage", buffer, theFalseImage);
        }
        return buffer;
    }

}

/*
 * Maps the background XML element, with a required catalogImageId long and an optional visible
 * flag that reads as true when absent. equals, hashCode and the toString text all use both values,
 * but they read an unset visible as false, not as the true that isVisible returns. So an object
 * with no visible matches one set to false, and differs from one set to true, even though both
 * report isVisible() as true.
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
 *       &lt;attribute name="catalogImageId" use="required" type="{http://www.w3.org/2001/XMLSchema}long" />
 *       &lt;attribute name="visible" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "background")
public class Background implements ToString
{

    @XmlAttribute(name = "catalogImageId", required = true)
    protected long catalogImageId;
    /**
     * Held as a nullable Boolean so an absent attribute stays absent; JAXB leaves null attributes
     * out when marshalling.
     */
    @XmlAttribute(name = "visible")
    protected Boolean visible;

    /**
     * Recupera il valore della proprietà catalogImageId.
     * 
     */
    public long getCatalogImageId() {
        return catalogImageId;
    }

    /**
     * Imposta il valore della proprietà catalogImageId.
     * 
     */
    public void setCatalogImageId(long value) {
        this.catalogImageId = value;
    }

    /**
     * Recupera il valore della proprietà visible.
     * 
     */
    public boolean isVisible() {
        // Null falls back to the schema default; for example, an element with no visible attribute
        // gives isVisible() true.
        if (visible == null) {
            return true;
        } else {
            return visible;
        }
    }

    /**
     * Imposta il valore della proprietà visible.
     * 
     */
    public void setVisible(Boolean value) {
        this.visible = value;
    }

    public boolean equals(Object object) {
        if (!(object instanceof Background)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final Background that = ((Background) object);
        {
            long lhsCatalogImageId;
            lhsCatalogImageId = this.getCatalogImageId();
            long rhsCatalogImageId;
            rhsCatalogImageId = that.getCatalogImageId();
            if (lhsCatalogImageId != rhsCatalogImageId) {
                return false;
            }
        }
        {
            boolean lhsVisible;
            // The null check runs before isVisible, so an unset value counts as false here.
            // Example: visible null against Boolean.FALSE gives false and false, so the two
            // objects are equal.
            lhsVisible = ((this.visible != null) ? this.isVisible() : false);
            boolean rhsVisible;
            rhsVisible = ((that.visible != null) ? that.isVisible() : false);
            if (lhsVisible!= rhsVisible) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        int currentHashCode = 1;
        currentHashCode *= 31;
        {
            long theCatalogImageId;
            theCatalogImageId = this.getCatalogImageId();
            // Folds the long into an int by XOR of its high and low 32 bits, as Long.hashCode
            // does. Example: catalogImageId 5 gives 1*31 = 31, plus 5, which is 36.
            currentHashCode += ((int)(theCatalogImageId ^ (theCatalogImageId >>> 32)));
        }
        currentHashCode *= 31;
        {
            boolean theVisible;
            theVisible = ((this.visible!= null) ? this.isVisible() : false);
            // 1231 and 1237 are the values Boolean.hashCode uses for true and false. Continuing
            // the example, 36*31 = 1116, plus 1237 for an unset visible, gives 2353.
            currentHashCode += (theVisible ? 1231 : 1237);
        }
        return currentHashCode;
    }

    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // Passes no locator, so the text is built for this object alone through the shared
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
            long theCatalogImageId;
            theCatalogImageId = this.getCatalogImageId();
            strategy.appendField(locator, this, "catalogImageId", buffer, theCatalogImageId);
        }
        {
            boolean theVisible;
            // Uses the same null-as-false reading as equals, so the text shows false for an unset
            // attribute while isVisible() returns true.
            theVisible = ((this.visible!= null) ? this.isVisible() : false);
            strategy.appendField(locator, this, "visible", buffer, theVisible);
        }
        return buffer;
    }

}

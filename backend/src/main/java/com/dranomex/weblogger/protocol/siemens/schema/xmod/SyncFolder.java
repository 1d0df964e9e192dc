/*
 * Binds the syncFolder complex type: two folder-name strings held as child elements, in the order
 * cnFolder then issFolder as fixed by propOrder. Both values pass through plain getters and
 * setters with no defaults and no checks. equals, hashCode and toString all read the same two
 * fields in that order, so equal objects always hash alike.
 */
package com.dranomex.weblogger.protocol.siemens.schema.xmod;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * <p>Java class for syncFolder complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="syncFolder">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="cnFolder" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="issFolder" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "syncFolder", propOrder = {
    "cnFolder",
    "issFolder"
})
public class SyncFolder
    implements ToString
{

    // required=true describes the schema element only. The setter still accepts null, and equals,
    // hashCode and toString all handle a null value.
    @XmlElement(required = true)
    protected String cnFolder;
    @XmlElement(required = true)
    protected String issFolder;

    /**
     * Gets the value of the cnFolder property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCnFolder() {
        return cnFolder;
    }

    /**
     * Sets the value of the cnFolder property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCnFolder(String value) {
        this.cnFolder = value;
    }

    /**
     * Gets the value of the issFolder property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIssFolder() {
        return issFolder;
    }

    /**
     * Sets the value of the issFolder property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIssFolder(String value) {
        this.issFolder = value;
    }

    public boolean equals(Object object) {
        // Returns false for null and for any object that is not a SyncFolder, before the cast
        // below.
        if (!(object instanceof SyncFolder)) {
            return false;
        }
        // The same instance returns true at once without comparing any fields.
        if (this == object) {
            return true;
        }
        final SyncFolder that = ((SyncFolder) object);
        {
            String lhsCnFolder;
            lhsCnFolder = this.getCnFolder();
            String rhsCnFolder;
            rhsCnFolder = that.getCnFolder();
            // Two nulls match, a null against a value does not match, and otherwise String.equals
            // compares the two. issFolder below follows the same rule.
            if (this.cnFolder!= null) {
                if (that.cnFolder!= null) {
                    if (!lhsCnFolder.equals(rhsCnFolder)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (that.cnFolder!= null) {
                    return false;
                }
            }
        }
        {
            String lhsIssFolder;
            lhsIssFolder = this.getIssFolder();
            String rhsIssFolder;
            rhsIssFolder = that.getIssFolder();
            if (this.issFolder!= null) {
                if (that.issFolder!= null) {
                    if (!lhsIssFolder.equals(rhsIssFolder)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (that.issFolder!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    public int hashCode() {
        // Example: with both folders null the result is 1*31 = 31, then 31*31 = 961. Each field
        // that is set adds its String hash after its multiplication, and overflow wraps silently.
        int currentHashCode = 1;
        currentHashCode = (currentHashCode* 31);
        String theCnFolder;
        theCnFolder = this.getCnFolder();
        if (this.cnFolder!= null) {
            currentHashCode += theCnFolder.hashCode();
        }
        currentHashCode = (currentHashCode* 31);
        String theIssFolder;
        theIssFolder = this.getIssFolder();
        if (this.issFolder!= null) {
            currentHashCode += theIssFolder.hashCode();
        }
        return currentHashCode;
    }

    public String toString() {
        // Builds the text through the shared JAXBToStringStrategy with a null locator, by way of
        // append.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // The strategy writes the opening and closing text around the two fields.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            String theCnFolder;
            theCnFolder = this.getCnFolder();
            // Null values go to the strategy unchanged; how they are printed is up to the
            // strategy.
            strategy.appendField(locator, this, "cnFolder", buffer, theCnFolder);
        }
        {
            String theIssFolder;
            theIssFolder = this.getIssFolder();
            strategy.appendField(locator, this, "issFolder", buffer, theIssFolder);
        }
        return buffer;
    }

}

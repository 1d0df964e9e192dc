package com.dranomex.weblogger.schema.xcfg;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * 
 *             List of port configurations
 *         
 * 
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="xcfg:port" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "port"
})
@XmlRootElement(name = "ports")
public class Ports implements ToString
{

    // The field stays null until getPort is first called or a document is unmarshalled. There is
    // no setter, so the list is only ever changed in place.
    @XmlElement(required = true)
    protected List<Port> port;

    /**
     * Gets the value of the port property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the port property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getPort().add(newItem);
     * </pre>
     * 
     * 
     * Objects of the following type(s) are allowed in the list
     * {@link Port }
     * 
     * 
     */
    public List<Port> getPort() {
        // Creating the list on first use means getPort never returns null. The list it returns is
        // the stored one, so additions through it are kept.
        if (port == null) {
            port = new ArrayList<Port>();
        }
        return this.port;
    }

    public boolean equals(Object object) {
        if (!(object instanceof Ports)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final Ports that = ((Ports) object);
        {
            List<Port> lhsPort;
            // A null list and an empty list are both turned into null, so an untouched Ports
            // equals one whose list is empty. The field is read directly so the comparison does
            // not create a list on either side.
            lhsPort = ((this.port!= null)&&(!this.port.isEmpty())?this.getPort(): null);
            List<Port> rhsPort;
            rhsPort = ((that.port!= null)&&(!that.port.isEmpty())?that.getPort(): null);
            if (lhsPort!= null) {
                if (rhsPort!= null) {
                    if (!lhsPort.equals(rhsPort)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsPort!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    public int hashCode() {
        int currentHashCode = 1;
        currentHashCode *= 31;
        List<Port> thePort;
        // The same null/empty folding keeps hashCode consistent with equals. Both cases give 31,
        // and a non-empty list gives 31 plus the List hash, which depends on the Port elements in
        // order.
        thePort = ((this.port!= null)&&(!this.port.isEmpty())?this.getPort(): null);
        if (thePort!= null) {
            currentHashCode += thePort.hashCode();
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
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            List<Port> thePort;
            // An empty list prints the same as an absent one.
            thePort = ((this.port!= null)&&(!this.port.isEmpty())?this.getPort(): null);
            strategy.appendField(locator, this, "port", buffer, thePort);
        }
        return buffer;
    }

}

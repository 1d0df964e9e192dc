package com.dranomex.weblogger.web.client.schema.iasynoptic;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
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
 *       &lt;sequence>
 *         &lt;element ref="{}panel" maxOccurs="unbounded" minOccurs="0"/>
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
    "panel"
})
@XmlRootElement(name = "data")
public class Data implements ToString
{

    // Created lazily. A null list and an empty list are treated as the same value in equals,
    // hashCode and toString.
    protected List<Panel> panel;

    /**
     * Gets the value of the panel property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the panel property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPanel().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Panel }
     * 
     * 
     */
    public List<Panel> getPanel() {
        // Creating the list here lets callers add to it directly. IASynopticDAO relies on this
        // live list.
        if (panel == null) {
            panel = new ArrayList<Panel>();
        }
        return this.panel;
    }

    public boolean equals(Object object) {
        if (!(object instanceof Data)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final Data that = ((Data) object);
        {
            List<Panel> lhsPanel;
            // Reads the field instead of the getter first, so comparing does not create a list as
            // a side effect.
            lhsPanel = (((this.panel!= null)&&(!this.panel.isEmpty()))?this.getPanel():null);
            List<Panel> rhsPanel;
            rhsPanel = (((that.panel!= null)&&(!that.panel.isEmpty()))?that.getPanel():null);
            if (lhsPanel!= null) {
                if (rhsPanel == null) {
                    return false;
                }
                if (!lhsPanel.equals(rhsPanel)) {
                    return false;
                }
            } else {
                if (rhsPanel!= null) {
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
            List<Panel> thePanel;
            thePanel = (((this.panel!= null)&&(!this.panel.isEmpty()))?this.getPanel():null);
            if (thePanel!= null) {
                // Delegates to Panel.hashCode for each element. Absent and empty lists both give
                // 31.
                currentHashCode += thePanel.hashCode();
            }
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
            List<Panel> thePanel;
            // An empty list is printed as null, matching an absent one.
            thePanel = (((this.panel!= null)&&(!this.panel.isEmpty()))?this.getPanel():null);
            strategy.appendField(locator, this, "panel", buffer, thePanel);
        }
        return buffer;
    }

}

package com.dranomex.weblogger.schema.xmod;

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
 * <p>
 * Java class for anonymous complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 *
 * <pre>
 * &lt;complexType&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element ref="parameter" maxOccurs="unbounded"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "parameter" })
@XmlRootElement(name = "additionalParameters")
public class AdditionalParameters implements ToString {

    // This stays null until unmarshalling fills it or getParameter() is first called. The schema's
    // rule of at least one parameter is not enforced here.
    @XmlElement(required = true)
    protected List<Parameter> parameter;

    /**
     * Gets the value of the parameter property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot.
     * Therefore any modification you make to the returned list will be present
     * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
     * for the parameter property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getParameter().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Parameter }
     *
     *
     */
    public List<Parameter> getParameter() {
        // Because creation is lazy, the first read by any caller allocates an empty list. equals
        // and hashCode treat that list the same as null, so equality does not change.
        if (parameter == null) {
            parameter = new ArrayList<Parameter>();
        }
        return this.parameter;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof AdditionalParameters)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final AdditionalParameters that = ((AdditionalParameters) object);
        {
            // An empty list compares like a missing one
            List<Parameter> lhsParameter;
            // The field is tested rather than the getter, so comparing two instances never
            // allocates a list.
            lhsParameter = ((this.parameter == null) || this.parameter.isEmpty()) ? null : this.getParameter();
            List<Parameter> rhsParameter;
            rhsParameter = ((that.parameter == null) || that.parameter.isEmpty()) ? null : that.getParameter();
            if (lhsParameter != null) {
                if (rhsParameter == null) {
                    return false;
                }
                // The comparison is order-sensitive, so the same parameters in a different order
                // are unequal.
                if (!lhsParameter.equals(rhsParameter)) {
                    return false;
                }
            } else {
                if (rhsParameter != null) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int currentHashCode = 1;
        currentHashCode *= 31;
        {
            List<Parameter> theParameter;
            // A null or empty list yields 31, which keeps the hash consistent with equals.
            theParameter = ((this.parameter == null) || this.parameter.isEmpty()) ? null : this.getParameter();
            if (theParameter != null) {
                currentHashCode += theParameter.hashCode();
            }
        }
        return currentHashCode;
    }

    @Override
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            List<Parameter> theParameter;
            // An empty list prints as null, the same as an absent one.
            theParameter = ((this.parameter == null) || this.parameter.isEmpty()) ? null : this.getParameter();
            strategy.appendField(locator, this, "parameter", buffer, theParameter);
        }
        return buffer;
    }

}

package com.dranomex.weblogger.schema.xlog;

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
 *         &lt;element ref="loggingGroup" maxOccurs="unbounded"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "loggingGroup" })
@XmlRootElement(name = "loggingGroups")
public class LoggingGroups implements ToString {

    // This stays null until unmarshalling fills it or getLoggingGroup() is first called. The
    // schema asks for at least one entry, but nothing in this class enforces that.
    @XmlElement(required = true)
    protected List<LoggingGroup> loggingGroup;

    /**
     * Gets the value of the loggingGroup property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot.
     * Therefore any modification you make to the returned list will be present
     * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
     * for the loggingGroup property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getLoggingGroup().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list {@link LoggingGroup
     * }
     *
     *
     */
    public List<LoggingGroup> getLoggingGroup() {
        // The list is created lazily, so even a plain read allocates it. Equality and hash are
        // unaffected because an empty list counts as absent.
        if (loggingGroup == null) {
            loggingGroup = new ArrayList<LoggingGroup>();
        }
        return this.loggingGroup;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof LoggingGroups)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final LoggingGroups that = ((LoggingGroups) object);
        {
            // An empty list compares like a missing one
            List<LoggingGroup> lhsLoggingGroup;
            // The field is tested directly instead of through the getter, so comparing never
            // allocates a list.
            lhsLoggingGroup = ((this.loggingGroup == null) || this.loggingGroup.isEmpty()) ? null : this.getLoggingGroup();
            List<LoggingGroup> rhsLoggingGroup;
            rhsLoggingGroup = ((that.loggingGroup == null) || that.loggingGroup.isEmpty()) ? null : that.getLoggingGroup();
            if (lhsLoggingGroup != null) {
                if (rhsLoggingGroup == null) {
                    return false;
                }
                // List equality is order-sensitive, so the same groups in a different order are
                // unequal. Entries are compared with LoggingGroup.equals.
                if (!lhsLoggingGroup.equals(rhsLoggingGroup)) {
                    return false;
                }
            } else {
                if (rhsLoggingGroup != null) {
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
            List<LoggingGroup> theLoggingGroup;
            // A null or empty list adds nothing, giving 31. This has to match the empty-as-missing
            // rule in equals.
            theLoggingGroup = ((this.loggingGroup == null) || this.loggingGroup.isEmpty()) ? null : this.getLoggingGroup();
            if (theLoggingGroup != null) {
                currentHashCode += theLoggingGroup.hashCode();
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
            List<LoggingGroup> theLoggingGroup;
            // An empty list prints as null, the same as an absent one.
            theLoggingGroup = ((this.loggingGroup == null) || this.loggingGroup.isEmpty()) ? null : this.getLoggingGroup();
            strategy.appendField(locator, this, "loggingGroup", buffer, theLoggingGroup);
        }
        return buffer;
    }

}

/*
 * Adds one optional string attribute to the shared base variable type, and JAXB binds it directly
 * through the field. equals, hashCode and the string form all build on the base class result first
 * and then add this attribute. This keeps the three views of the object in step.
 */
package com.dranomex.weblogger.protocol.nemesis.schema.xmod;

import com.dranomex.weblogger.schema.xmod.Variable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * <p>Java class for nemesisVariable complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * <complexType name="nemesisVariable">
 *   <complexContent>
 *     <extension base="variable">
 *       <attribute name="programName" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     </extension>
 *   </complexContent>
 * </complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "nemesisVariable")
public class NemesisVariable
    extends Variable
    implements ToString
{

    /**
     * The schema makes this optional, so it stays null when the attribute is absent; the
     * comparison and hash below accept null.
     */
    @XmlAttribute(name = "programName")
    protected String programName;

    /**
     * Gets the value of the programName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProgramName() {
        return programName;
    }

    /**
     * Sets the value of the programName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProgramName(String value) {
        this.programName = value;
    }

    public boolean equals(Object object) {
        // A null or foreign argument fails this type check, which also guards the cast further
        // down.
        if (!(object instanceof NemesisVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // The parent's equals handles the base fields before programName is compared.
        if (!super.equals(object)) {
            return false;
        }
        final NemesisVariable that = ((NemesisVariable) object);
        {
            String lhsprogramName;
            lhsprogramName = this.getProgramName();
            String rhsprogramName;
            rhsprogramName = that.getProgramName();
            // Two nulls count as equal, null against a value does not, and two values compare by
            // String.equals, which is case-sensitive.
            if (lhsprogramName!= null) {
                if (rhsprogramName!= null) {
                    if (!lhsprogramName.equals(rhsprogramName)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsprogramName!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    public int hashCode() {
        int currentHashCode = 1;
        // With a base hash of h the result is (31+h)*31 when programName is null, plus the name's
        // hash otherwise; e.g. h=0 and name "a" give 31*31+97 = 1058.
        currentHashCode = ((currentHashCode* 31)+ super.hashCode());
        {
            currentHashCode = (currentHashCode* 31);
            String theProgramName;
            theProgramName = this.getProgramName();
            if (theProgramName!= null) {
                currentHashCode += theProgramName.hashCode();
            }
        }
        return currentHashCode;
    }

    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // Each call fills a new buffer with the library's shared JAXB strategy, so the text
        // reflects the fields at that moment.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        // appendFields sits between the start and end markers, so a subclass that overrides it
        // still gets wrapped exactly once.
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Calls the parent first so inherited fields print before programName.
        super.appendFields(locator, buffer, strategy);
        {
            String theProgramName;
            theProgramName = this.getProgramName();
            strategy.appendField(locator, this, "programName", buffer, theProgramName);
        }
        return buffer;
    }

}

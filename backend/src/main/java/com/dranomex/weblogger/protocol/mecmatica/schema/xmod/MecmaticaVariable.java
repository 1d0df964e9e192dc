/*
 * Holds one variable definition read from XML through JAXB and adds twelve attributes to the
 * shared Variable base: method, endpoint, tagName, idx, path, channel, param0 to param4 and
 * writeEndpoint. JAXB reads and writes the fields directly, so the defaults in getIdx, getPath and
 * getChannel (-1, 1 and 0 when unset) apply only to Java callers and never to the XML. equals,
 * hashCode and toString read those three optional numbers from the fields and use 0 when a field
 * is null. All three walk the twelve attributes after the base part in one fixed order. The text
 * form is built by the jaxb2-commons strategy, with the base fields first.
 */
package com.dranomex.weblogger.protocol.mecmatica.schema.xmod;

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
 * Mapping per xVariable specifico del protocollo Mecmatica
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "mecmaticaVariable")
public class MecmaticaVariable
    extends Variable
    implements ToString
{

    /**
     * method and endpoint are declared required, and the other attributes are optional and stay
     * null when missing from the element.
     */
    @XmlAttribute(name = "method", required = true)
    protected String method;
    @XmlAttribute(name = "endpoint", required = true)
    protected String endpoint;
    @XmlAttribute(name = "tagName")
    protected String tagName;
    /**
     * idx is boxed so that a missing idx can be told apart from a given one, and getIdx maps the
     * missing case to -1.
     */
    @XmlAttribute(name = "idx")
    protected Integer idx;
    /**
     * path is a Short, so the attribute holds a 16-bit value; a missing path stays null, and
     * getPath then reports 1.
     */
    @XmlAttribute(name = "path")
    protected Short path;
    /**
     * A missing channel stays null, and getChannel reports 0, the same value that equals and
     * hashCode use for it.
     */
    @XmlAttribute(name = "channel")
    protected Integer channel;
    /**
     * param0 to param4 are five separate optional strings, each null when absent, and each is
     * compared, hashed and printed on its own.
     */
    @XmlAttribute(name = "param0")
    protected String param0;
    @XmlAttribute(name = "param1")
    protected String param1;
    @XmlAttribute(name = "param2")
    protected String param2;
    @XmlAttribute(name = "param3")
    protected String param3;
    @XmlAttribute(name = "param4")
    protected String param4;
    /**
     * writeEndpoint is optional and null when absent, and this class applies no fallback from
     * endpoint to it.
     */
    @XmlAttribute(name = "writeEndpoint")
    protected String writeEndpoint;

    public String getMethod() {
        return method;
    }

    public void setMethod(String value) {
        this.method = value;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String value) {
        this.endpoint = value;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String value) {
        this.tagName = value;
    }

    /**
     * Unboxes idx and reports -1 when it was never set, so an explicit idx of -1 and a missing one
     * look the same through this getter.
     */
    public int getIdx() {
        if (idx == null) {
            return -1;
        } else {
            return idx;
        }
    }

    /**
     * Passing null clears idx, after which getIdx returns -1 again.
     */
    public void setIdx(Integer value) {
        this.idx = value;
    }

    /**
     * Reports 1 for a missing path and otherwise unboxes the stored Short.
     */
    public short getPath() {
        if (path == null) {
            return 1;
        } else {
            return path;
        }
    }

    public void setPath(Short value) {
        this.path = value;
    }

    /**
     * Reports 0 for a missing channel, so an unset channel behaves like channel 0 everywhere in
     * this class, although marshalled XML still leaves the attribute out.
     */
    public int getChannel() {
        if (channel == null) {
            return 0;
        } else {
            return channel;
        }
    }

    public void setChannel(Integer value) {
        this.channel = value;
    }

    public String getParam0() {
        return param0;
    }

    public void setParam0(String value) {
        this.param0 = value;
    }

    public String getParam1() {
        return param1;
    }

    public void setParam1(String value) {
        this.param1 = value;
    }

    public String getParam2() {
        return param2;
    }

    public void setParam2(String value) {
        this.param2 = value;
    }

    public String getParam3() {
        return param3;
    }

    public void setParam3(String value) {
        this.param3 = value;
    }

    public String getParam4() {
        return param4;
    }

    public void setParam4(String value) {
        this.param4 = value;
    }

    public String getWriteEndpoint() {
        return writeEndpoint;
    }

    public void setWriteEndpoint(String value) {
        this.writeEndpoint = value;
    }

    /**
     * Compares the base Variable part and then all twelve attributes in declaration order, and
     * returns false at the first field that differs.
     */
    public boolean equals(Object object) {
        // The instanceof test also makes equals(null) false and lets subclass instances through to
        // the field checks, and the identity shortcut comes after it.
        if (!(object instanceof MecmaticaVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Variable.equals compares the inherited fields before any of the twelve here is looked
        // at.
        if (!super.equals(object)) {
            return false;
        }
        final MecmaticaVariable that = ((MecmaticaVariable) object);
        {
            String lhsMethod;
            lhsMethod = this.getMethod();
            String rhsMethod;
            rhsMethod = that.getMethod();
            // Null-aware comparison used for every String attribute: two nulls match, one null
            // fails, and otherwise String.equals decides.
            if (this.method!= null) {
                if (that.method!= null) {
                    if (!lhsMethod.equals(rhsMethod)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (that.method!= null) {
                    return false;
                }
            }
        }
        {
            String lhsEndpoint;
            lhsEndpoint = this.getEndpoint();
            String rhsEndpoint;
            rhsEndpoint = that.getEndpoint();
            if (this.endpoint!= null) {
                if (that.endpoint!= null) {
                    if (!lhsEndpoint.equals(rhsEndpoint)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (that.endpoint!= null) {
                    return false;
                }
            }
        }
        {
            String lhsTagName;
            lhsTagName = this.getTagName();
            String rhsTagName;
            rhsTagName = that.getTagName();
            if (this.tagName!= null) {
                if (that.tagName!= null) {
                    if (!lhsTagName.equals(rhsTagName)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (that.tagName!= null) {
                    return false;
                }
            }
        }
        {
            // Optional numbers are compared as primitives, with 0 in place of null rather than the
            // getter's -1: idx null against idx 0 gives 0 == 0 and counts as equal, though getIdx
            // would report -1 and 0.
            int lhsIdx;
            lhsIdx = ((this.idx != null)?this.getIdx(): 0);
            int rhsIdx;
            rhsIdx = ((that.idx!= null)?that.getIdx(): 0);
            if (lhsIdx!= rhsIdx) {
                return false;
            }
        }
        {
            // path uses the same 0, so an unset path equals an explicit path of 0 but not an
            // explicit 1, even though getPath returns 1 in both of those cases.
            short lhsPath;
            lhsPath = ((this.path!= null)?this.getPath():((short) 0));
            short rhsPath;
            rhsPath = ((that.path!= null)?that.getPath():((short) 0));
            if (lhsPath!= rhsPath) {
                return false;
            }
        }
        {
            // For channel the 0 used here matches getChannel's own default, so null and 0 compare
            // equal in either view.
            int lhsChannel;
            lhsChannel = ((this.channel!= null)?this.getChannel(): 0);
            int rhsChannel;
            rhsChannel = ((that.channel!= null)?that.getChannel(): 0);
            if (lhsChannel!= rhsChannel) {
                return false;
            }
        }
        {
            String lhsParam0;
            lhsParam0 = this.getParam0();
            String rhsParam0;
            rhsParam0 = that.getParam0();
            if (this.param0!= null) {
                if (that.param0!= null) {
                    if (!lhsParam0.equals(rhsParam0)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (that.param0!= null) {
                    return false;
                }
            }
        }
        {
            String lhsParam1;
            lhsParam1 = this.getParam1();
            String rhsParam1;
            rhsParam1 = that.getParam1();
            if (this.param1!= null) {
                if (that.param1!= null) {
                    if (!lhsParam1.equals(rhsParam1)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (that.param1!= null) {
                    return false;
                }
            }
        }
        {
            String lhsParam2;
            lhsParam2 = this.getParam2();
            String rhsParam2;
            rhsParam2 = that.getParam2();
            if (this.param2!= null) {
                if (that.param2!= null) {
                    if (!lhsParam2.equals(rhsParam2)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (that.param2!= null) {
                    return false;
                }
            }
        }
        {
            String lhsParam3;
            lhsParam3 = this.getParam3();
            String rhsParam3;
            rhsParam3 = that.getParam3();
            if (this.param3!= null) {
                if (that.param3!= null) {
                    if (!lhsParam3.equals(rhsParam3)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (that.param3!= null) {
                    return false;
                }
            }
        }
        {
            String lhsParam4;
            lhsParam4 = this.getParam4();
            String rhsParam4;
            rhsParam4 = that.getParam4();
            if (this.param4!= null) {
                if (that.param4!= null) {
                    if (!lhsParam4.equals(rhsParam4)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (that.param4!= null) {
                    return false;
                }
            }
        }
        {
            // writeEndpoint is the last field compared, with the same null-aware string scheme.
            String lhsWriteEndpoint;
            lhsWriteEndpoint = this.getWriteEndpoint();
            String rhsWriteEndpoint;
            rhsWriteEndpoint = that.getWriteEndpoint();
            if (this.writeEndpoint!= null) {
                if (that.writeEndpoint!= null) {
                    if (!lhsWriteEndpoint.equals(rhsWriteEndpoint)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (that.writeEndpoint!= null) {
                    return false;
                }
            }
        }
        // Reached only when the base part and all twelve attributes matched.
        return true;
    }

    /**
     * Any field hashed here must also be compared in equals, or two equal objects could get
     * different hashes; null strings add 0, and the optional numbers add 0 when unset, as equals
     * treats them.
     */
    public int hashCode() {
        int currentHashCode = 1;
        // Starts from the Variable hash, so a base hash of 5 gives 1*31+5 = 36 before the first
        // field.
        currentHashCode = ((currentHashCode* 31)+ super.hashCode());
        {
            // Each field multiplies the running value by 31 before adding its own hash, so
            // swapping two string values between fields changes the result.
            currentHashCode *= 31;
            String theMethod;
            theMethod = this.getMethod();
            if (this.method!= null) {
                currentHashCode += theMethod.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theEndpoint;
            theEndpoint = this.getEndpoint();
            if (this.endpoint!= null) {
                currentHashCode += theEndpoint.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theTagName;
            theTagName = this.getTagName();
            if (this.tagName!= null) {
                currentHashCode += theTagName.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            int theIdx;
            // An unset idx adds 0, the same as idx 0, which keeps the hash in step with equals,
            // where those two are equal.
            theIdx = ((this.idx!= null)?this.getIdx(): 0);
            currentHashCode += theIdx;
        }
        {
            currentHashCode *= 31;
            short thePath;
            // The short widens to int before the addition, so a path of -1 takes 1 off the running
            // value, and an unset path adds 0.
            thePath = ((this.path!= null)?this.getPath():((short) 0));
            currentHashCode += thePath;
        }
        {
            currentHashCode *= 31;
            int theChannel;
            theChannel = ((this.channel!= null)?this.getChannel(): 0);
            currentHashCode += theChannel;
        }
        {
            currentHashCode *= 31;
            String theParam0;
            theParam0 = this.getParam0();
            if (this.param0!= null) {
                currentHashCode += theParam0.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theParam1;
            theParam1 = this.getParam1();
            if (this.param1!= null) {
                currentHashCode += theParam1.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theParam2;
            theParam2 = this.getParam2();
            if (this.param2!= null) {
                currentHashCode += theParam2.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theParam3;
            theParam3 = this.getParam3();
            if (this.param3!= null) {
                currentHashCode += theParam3.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theParam4;
            theParam4 = this.getParam4();
            if (this.param4!= null) {
                currentHashCode += theParam4.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theWriteEndpoint;
            theWriteEndpoint = this.getWriteEndpoint();
            if (this.writeEndpoint!= null) {
                currentHashCode += theWriteEndpoint.hashCode();
            }
        }
        return currentHashCode;
    }

    /**
     * Renders with the shared JAXBToStringStrategy instance and passes a null locator, so this
     * object is the root of the output.
     */
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * Places appendFields between the strategy's start and end markers and returns the caller's
     * buffer, so nested objects can render into one builder.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // The base Variable fields are written first, then the twelve attributes here in
        // declaration order.
        super.appendFields(locator, buffer, strategy);
        {
            String theMethod;
            theMethod = this.getMethod();
            strategy.appendField(locator, this, "method", buffer, theMethod);
        }
        {
            String theEndpoint;
            theEndpoint = this.getEndpoint();
            strategy.appendField(locator, this, "endpoint", buffer, theEndpoint);
        }
        {
            String theTagName;
            theTagName = this.getTagName();
            strategy.appendField(locator, this, "tagName", buffer, theTagName);
        }
        {
            int theIdx;
            // Prints 0 for an unset idx, not getIdx's -1, so the text matches what equals compares
            // rather than what the getter returns.
            theIdx = ((this.idx!= null)?this.getIdx(): 0);
            strategy.appendField(locator, this, "idx", buffer, theIdx);
        }
        {
            short thePath;
            // An unset path likewise prints as 0, although getPath would report 1.
            thePath = ((this.path!= null)?this.getPath():((short) 0));
            strategy.appendField(locator, this, "path", buffer, thePath);
        }
        {
            int theChannel;
            theChannel = ((this.channel!= null)?this.getChannel(): 0);
            strategy.appendField(locator, this, "channel", buffer, theChannel);
        }
        {
            String theParam0;
            theParam0 = this.getParam0();
            strategy.appendField(locator, this, "param0", buffer, theParam0);
        }
        {
            String theParam1;
            theParam1 = this.getParam1();
            strategy.appendField(locator, this, "param1", buffer, theParam1);
        }
        {
            String theParam2;
            theParam2 = this.getParam2();
            strategy.appendField(locator, this, "param2", buffer, theParam2);
        }
        {
            String theParam3;
            theParam3 = this.getParam3();
            strategy.appendField(locator, this, "param3", buffer, theParam3);
        }
        {
            String theParam4;
            theParam4 = this.getParam4();
            strategy.appendField(locator, this, "param4", buffer, theParam4);
        }
        {
            String theWriteEndpoint;
            theWriteEndpoint = this.getWriteEndpoint();
            strategy.appendField(locator, this, "writeEndpoint", buffer, theWriteEndpoint);
        }
        return buffer;
    }

}

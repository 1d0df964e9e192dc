/*
 * Extends the shared Variable XML binding with the attributes of a Gallus request: three strings
 * declared required (method, apirest, command), three optional numbers (idx, path, channel), five
 * optional parameter strings and an optional writeEndpoint, all bound by JAXB straight through the
 * fields. The getters for the optional numbers return defaults when the attribute is absent.
 * equals, hashCode and appendFields instead read the raw fields and substitute 0, so an absent
 * number and an explicit 0 are treated alike there. Each of those three methods handles the
 * Variable base first and then the fields in declaration order.
 */
package com.dranomex.weblogger.protocol.gallus.schema.xmod;

import com.dranomex.weblogger.schema.xmod.Variable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "gallusVariable")
public class GallusVariable extends Variable implements ToString {

    /**
     * Declared required in the mapping; the getter returns the field as stored, so it is null when
     * the field was never set.
     */
    @XmlAttribute(name = "method", required = true)
    protected String method;
    @XmlAttribute(name = "apirest", required = true)
    protected String apirest;
    @XmlAttribute(name = "command", required = true)
    protected String command;
    /**
     * Optional; left null when the attribute is absent, in which case getIdx reports -1.
     */
    @XmlAttribute(name = "idx")
    protected Integer idx;
    /**
     * Optional and boxed as a Short, so it can only hold values from -32768 to 32767; it is null
     * when absent, in which case getPath reports 1.
     */
    @XmlAttribute(name = "path")
    protected Short path;
    /**
     * Optional; null when absent, in which case getChannel reports 0, the same value that the
     * equality and hashing code substitute.
     */
    @XmlAttribute(name = "channel")
    protected Integer channel;
    /**
     * param0 to param4 are free-form optional strings, compared and hashed by value, with null
     * allowed on either side.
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
     * Optional string, null when the attribute is absent.
     */
    @XmlAttribute(name = "writeEndpoint")
    protected String writeEndpoint;

    /*
     * Getters and setters
     */

    public String getMethod() {
        return method;
    }

    public void setMethod(String value) {
        this.method = value;
    }

    public String getApirest() {
        return apirest;
    }

    public void setApirest(String value) {
        this.apirest = value;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String value) {
        this.command = value;
    }

    /**
     * Unboxes the stored value and returns -1 when idx was never set, so callers cannot tell an
     * absent idx from an explicit -1.
     */
    public int getIdx() {
        if (idx == null) {
            return -1;
        } else {
            return idx;
        }
    }

    /**
     * Passing null clears idx, which restores the -1 default reported by getIdx.
     */
    public void setIdx(Integer value) {
        this.idx = value;
    }

    /**
     * Returns 1 when path is absent; e.g. an unset path gives 1 and path 7 gives 7.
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
     * Returns 0 when channel is absent, so an absent channel and channel 0 look the same to
     * callers.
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

    /*
     * Equality methods
     */

    public boolean equals(final Object object) {
        // Rejects null and objects that are not GallusVariable before anything else; instances of
        // subclasses pass this test.
        if (!(object instanceof GallusVariable)) {
            return false;
        }

        if (this == object) {
            return true;
        }

        // Base-class state is compared first, and the Gallus fields are checked only when it
        // matches, stopping at the first difference.
        if (!super.equals(object)) {
            return false;
        }

        final GallusVariable that = ((GallusVariable) object);
        {
            // Each string field follows the same null-safe rule: both null is a match, exactly one
            // null is a mismatch, and otherwise String.equals decides.
            String lhsmethod;
            lhsmethod = this.getMethod();
            String rhsmethod;
            rhsmethod = that.getMethod();
            if (lhsmethod != null) {
                if (rhsmethod == null) {
                    return false;
                }
                if (!lhsmethod.equals(rhsmethod)) {
                    return false;
                }
            } else {
                if (rhsmethod != null) {
                    return false;
                }
            }
        }

        {
            String lhsapirest;
            lhsapirest = this.getApirest();
            String rhsapirest;
            rhsapirest = that.getApirest();
            if (lhsapirest != null) {
                if (rhsapirest == null) {
                    return false;
                }
                if (!lhsapirest.equals(rhsapirest)) {
                    return false;
                }
            } else {
                if (rhsapirest != null) {
                    return false;
                }
            }
        }

        {
            String lhscommand;
            lhscommand = this.getCommand();
            String rhscommand;
            rhscommand = that.getCommand();
            if (lhscommand != null) {
                if (rhscommand == null) {
                    return false;
                }
                if (!lhscommand.equals(rhscommand)) {
                    return false;
                }
            } else {
                if (rhscommand != null) {
                    return false;
                }
            }
        }

        {
            int lhsidx;
            // Reads the raw field rather than calling getIdx and maps null to 0, so an absent idx
            // equals an explicit idx of 0 here, although getIdx reports -1 for the first and 0 for
            // the second.
            lhsidx = ((this.idx != null) ? this.getIdx() : 0);
            int rhsidx;
            rhsidx = ((that.idx != null) ? that.getIdx() : 0);
            if (lhsidx != rhsidx) {
                return false;
            }
        }

        {
            short lhspath;
            // Same null-to-0 mapping, so an absent path matches path 0 but not path 1, although
            // getPath returns 1 for the absent one.
            lhspath = ((this.path != null) ? this.getPath() : 0);
            short rhspath;
            rhspath = ((that.path != null) ? that.getPath() : 0);
            if (lhspath != rhspath) {
                return false;
            }
        }

        {
            int lhschannel;
            // For channel the 0 substitute equals the getter's own default, so an absent channel
            // and an explicit 0 agree everywhere.
            lhschannel = ((this.channel != null) ? this.getChannel() : 0);
            int rhschannel;
            rhschannel = ((that.channel != null) ? that.getChannel() : 0);
            if (lhschannel != rhschannel) {
                return false;
            }
        }

        {
            String lhsparam0;
            lhsparam0 = this.getParam0();
            String rhsparam0;
            rhsparam0 = that.getParam0();
            if (lhsparam0 != null) {
                if (rhsparam0 == null) {
                    return false;
                }
                if (!lhsparam0.equals(rhsparam0)) {
                    return false;
                }
            } else {
                if (rhsparam0 != null) {
                    return false;
                }
            }
        }

        {
            String lhsparam1;
            lhsparam1 = this.getParam1();
            String rhsparam1;
            rhsparam1 = that.getParam1();
            if (lhsparam1 != null) {
                if (rhsparam1 == null) {
                    return false;
                }
                if (!lhsparam1.equals(rhsparam1)) {
                    return false;
                }
            } else {
                if (rhsparam1 != null) {
                    return false;
                }
            }
        }

        {
            String lhsparam2;
            lhsparam2 = this.getParam2();
            String rhsparam2;
            rhsparam2 = that.getParam2();
            if (lhsparam2 != null) {
                if (rhsparam2 == null) {
                    return false;
                }
                if (!lhsparam2.equals(rhsparam2)) {
                    return false;
                }
            } else {
                if (rhsparam2 != null) {
                    return false;
                }
            }
        }

        {
            String lhsparam3;
            lhsparam3 = this.getParam3();
            String rhsparam3;
            rhsparam3 = that.getParam3();
            if (lhsparam3 != null) {
                if (rhsparam3 == null) {
                    return false;
                }
                if (!lhsparam3.equals(rhsparam3)) {
                    return false;
                }
            } else {
                if (rhsparam3 != null) {
                    return false;
                }
            }
        }

        {
            String lhsparam4;
            lhsparam4 = this.getParam4();
            String rhsparam4;
            rhsparam4 = that.getParam4();
            if (lhsparam4 != null) {
                if (rhsparam4 == null) {
                    return false;
                }
                if (!lhsparam4.equals(rhsparam4)) {
                    return false;
                }
            } else {
                if (rhsparam4 != null) {
                    return false;
                }
            }
        }

        {
            // writeEndpoint is compared last, with the same null-safe rule as the other strings.
            String lhswriteEndpoint;
            lhswriteEndpoint = this.getWriteEndpoint();
            String rhswriteEndpoint;
            rhswriteEndpoint = that.getWriteEndpoint();
            if (lhswriteEndpoint != null) {
                if (rhswriteEndpoint == null) {
                    return false;
                }
                if (!lhswriteEndpoint.equals(rhswriteEndpoint)) {
                    return false;
                }
            } else {
                if (rhswriteEndpoint != null) {
                    return false;
                }
            }
        }

        // Reached only when the base and all twelve Gallus fields match.
        return true;
    }

    /**
     * Folds the base hash and then each field into a running value, multiplying by 31 before
     * adding each field's contribution; int arithmetic wraps on overflow, and the order of the
     * fields changes the result.
     */
    public int hashCode() {
        int currentHashCode = 1;
        // E.g. a base hash of 2 gives 1 * 31 + 2 = 33 before any Gallus field is mixed in.
        currentHashCode = currentHashCode * 31 + super.hashCode();
        {
            // A null string adds 0 after the multiply, so this step still shifts the earlier
            // contributions when the field is absent.
            currentHashCode *= 31;
            String theMethod;
            theMethod = this.getMethod();
            if (theMethod != null) {
                currentHashCode += theMethod.hashCode();
            }
        }

        {
            currentHashCode *= 31;
            String theApirest;
            theApirest = this.getApirest();
            if (theApirest != null) {
                currentHashCode += theApirest.hashCode();
            }
        }

        {
            currentHashCode *= 31;
            String theCommand;
            theCommand = this.getCommand();
            if (theCommand != null) {
                currentHashCode += theCommand.hashCode();
            }
        }

        {
            currentHashCode *= 31;
            int theIdx;
            // Uses the same null-to-0 mapping as equals, so objects that are equal there also
            // agree on this part of the hash; e.g. a running value h with idx 4 becomes h * 31 +
            // 4.
            theIdx = ((this.idx != null) ? this.getIdx() : 0);
            currentHashCode += theIdx;
        }

        {
            currentHashCode *= 31;
            short thePath;
            // The short is widened to int before it is added; an absent path adds 0, not the
            // getter's 1.
            thePath = ((this.path != null) ? this.getPath() : 0);
            currentHashCode += thePath;
        }

        {
            currentHashCode *= 31;
            int theChannel;
            theChannel = ((this.channel != null) ? this.getChannel() : 0);
            currentHashCode += theChannel;
        }

        {
            currentHashCode *= 31;
            String theParam0;
            theParam0 = this.getParam0();
            if (theParam0 != null) {
                currentHashCode += theParam0.hashCode();
            }
        }

        {
            currentHashCode *= 31;
            String theParam1;
            theParam1 = this.getParam1();
            if (theParam1 != null) {
                currentHashCode += theParam1.hashCode();
            }
        }

        {
            currentHashCode *= 31;
            String theParam2;
            theParam2 = this.getParam2();
            if (theParam2 != null) {
                currentHashCode += theParam2.hashCode();
            }
        }

        {
            currentHashCode *= 31;
            String theParam3;
            theParam3 = this.getParam3();
            if (theParam3 != null) {
                currentHashCode += theParam3.hashCode();
            }
        }

        {
            currentHashCode *= 31;
            String theParam4;
            theParam4 = this.getParam4();
            if (theParam4 != null) {
                currentHashCode += theParam4.hashCode();
            }
        }

        {
            currentHashCode *= 31;
            String theWriteEndpoint;
            theWriteEndpoint = this.getWriteEndpoint();
            if (theWriteEndpoint != null) {
                currentHashCode += theWriteEndpoint.hashCode();
            }
        }

        // The result depends on the base hash and on every field that equals compares.
        return currentHashCode;
    }

    /*
     * ToString methods
     */

    public String toString() {
        // Formats with the shared JAXB strategy and a null locator, writing into a fresh buffer
        // through append.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        this.append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Wraps the field list in the strategy's start and end markers and returns the same buffer
        // for chaining.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Base fields are written first, then the Gallus fields in declaration order.
        super.appendFields(locator, buffer, strategy);
        {
            String theMethod;
            theMethod = this.getMethod();
            strategy.appendField(locator, this, "method", buffer, theMethod);
        }

        {
            String theApirest;
            theApirest = this.getApirest();
            strategy.appendField(locator, this, "apirest", buffer, theApirest);
        }

        {
            String theCommand;
            theCommand = this.getCommand();
            strategy.appendField(locator, this, "command", buffer, theCommand);
        }

        {
            int theIdx;
            // Prints 0 for an absent idx, not the -1 that getIdx returns, matching the value used
            // by equals and hashCode.
            theIdx = ((this.idx != null) ? this.getIdx() : 0);
            strategy.appendField(locator, this, "idx", buffer, theIdx);
        }

        {
            short thePath;
            // Prints 0 for an absent path, whereas getPath returns 1.
            thePath = ((this.path != null) ? this.getPath() : 0);
            strategy.appendField(locator, this, "path", buffer, thePath);
        }

        {
            int theChannel;
            theChannel = ((this.channel != null) ? this.getChannel() : 0);
            // An absent channel prints as 0, the same as the getter's default.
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
            // Null strings are handed to the strategy as null rather than being replaced.
            strategy.appendField(locator, this, "writeEndpoint", buffer, theWriteEndpoint);
        }

        return buffer;
    }
}

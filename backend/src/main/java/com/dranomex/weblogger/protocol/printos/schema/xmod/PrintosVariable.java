/*
 * Maps a variable's request attributes (method, url, path, optional queryparams and command)
 * between XML attributes of the same names and a subclass of Variable. JAXB fills and reads the
 * protected fields directly, so the getters and setters are plain accessors for program code.
 * equals, hashCode and the toString chain each defer to Variable first and then walk the five
 * fields in one fixed order. A new attribute must be added to all three, or objects that compare
 * equal could hash differently or print incompletely.
 */
package com.dranomex.weblogger.protocol.printos.schema.xmod;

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
 * FIELD access binds the protected fields themselves, so any logic later put into a getter or
 * setter is bypassed when JAXB marshals or unmarshals this class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "printosVariable")
public class PrintosVariable
    extends Variable
    implements ToString
{

    /**
     * required only marks the attribute as mandatory in schema terms; without schema validation, a
     * document lacking it still unmarshals and leaves the field null, so equals and hashCode below
     * must treat every field as possibly null.
     */
    @XmlAttribute(name = "method", required = true)
    protected String method;
    @XmlAttribute(name = "url", required = true)
    protected String url;
    @XmlAttribute(name = "path", required = true)
    protected String path;
    /**
     * The one optional attribute here; when it is absent the field stays null and JAXB writes no
     * queryparams attribute on marshalling.
     */
    @XmlAttribute(name = "queryparams")
    protected String queryparams;
    @XmlAttribute(name = "command", required = true)
    protected String command;

    public String getMethod() {
        return method;
    }

    public void setMethod(String value) {
        this.method = value;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String value) {
        this.url = value;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String value) {
        this.path = value;
    }

    public String getQueryparams() {
        return queryparams;
    }

    public void setQueryparams(String value) {
        this.queryparams = value;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String value) {
        this.command = value;
    }

    /**
     * The instanceof test runs before the cast, so null or any unrelated type returns false at
     * once; an instance of a subclass can still pass it. Variable's own equality must hold before
     * the five fields are compared.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof PrintosVariable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(object)) {
            return false;
        }
        final PrintosVariable that = ((PrintosVariable) object);
        {
            String lhsMethod;
            lhsMethod = this.getMethod();
            String rhsMethod;
            rhsMethod = that.getMethod();
            // Null-safe comparison used for each field below: two nulls match, null against a
            // value fails, otherwise String.equals decides, which is case-sensitive, so "GET" and
            // "get" differ.
            if (this.method!= null) {
                if (that.method!= null) {
                    if (!lhsMethod.equals(rhsMethod)) {
                        return false;
                    }
                }
                else {
                    return false;
                }
            }
            else {
                if (that.method!= null) {
                    return false;
                }
            }
        }
        {
            String lhsUrl;
            lhsUrl = this.getUrl();
            String rhsUrl;
            rhsUrl = that.getUrl();
            if (this.url!= null) {
                if (that.url!= null) {
                    if (!lhsUrl.equals(rhsUrl)) {
                        return false;
                    }
                }
                else {
                    return false;
                }
            }
            else {
                if (that.url!= null) {
                    return false;
                }
            }
        }
        {
            String lhsPath;
            lhsPath = this.getPath();
            String rhsPath;
            rhsPath = that.getPath();
            if (this.path!= null) {
                if (that.path!= null) {
                    if (!lhsPath.equals(rhsPath)) {
                        return false;
                    }
                }
                else {
                    return false;
                }
            }
            else {
                if (that.path!= null) {
                    return false;
                }
            }
        }
        {
            String lhsQueryparams;
            lhsQueryparams = this.getQueryparams();
            String rhsQueryparams;
            rhsQueryparams = that.getQueryparams();
            if (this.queryparams!= null) {
                if (that.queryparams!= null) {
                    if (!lhsQueryparams.equals(rhsQueryparams)) {
                        return false;
                    }
                }
                else {
                    return false;
                }
            }
            else {
                if (that.queryparams!= null) {
                    return false;
                }
            }
        }
        {
            String lhsCommand;
            lhsCommand = this.getCommand();
            String rhsCommand;
            rhsCommand = that.getCommand();
            if (this.command!= null) {
                if (that.command!= null) {
                    if (!lhsCommand.equals(rhsCommand)) {
                        return false;
                    }
                }
                else {
                    return false;
                }
            }
            else {
                if (that.command!= null) {
                    return false;
                }
            }
        }
        // Reached only when the superclass check and all five fields matched.
        return true;
    }

    @Override
    public int hashCode() {
        // Starts at 1 and folds in Variable's hash with the usual multiply-by-31 step, so the hash
        // tracks the same state that equals compares, provided Variable's own equals and hashCode
        // agree.
        int currentHashCode = 1;
        currentHashCode = ((currentHashCode* 31)+ super.hashCode());
        {
            // Each field multiplies by 31 even when it is null, adding 0 in that case, so a
            // field's position still counts. With superclass hash S and all five fields null the
            // result is (31 + S) * 31^5, wrapping silently on int overflow.
            currentHashCode *= 31;
            {
                String theMethod;
                theMethod = this.getMethod();
                if (this.method!= null) {
                    currentHashCode += theMethod.hashCode();
                }
            }
        }
        {
            currentHashCode *= 31;
            {
                String theUrl;
                theUrl = this.getUrl();
                if (this.url!= null) {
                    currentHashCode += theUrl.hashCode();
                }
            }
        }
        {
            currentHashCode *= 31;
            {
                String thePath;
                thePath = this.getPath();
                if (this.path!= null) {
                    currentHashCode += thePath.hashCode();
                }
            }
        }
        {
            currentHashCode *= 31;
            {
                String theQueryparams;
                theQueryparams = this.getQueryparams();
                if (this.queryparams!= null) {
                    currentHashCode += theQueryparams.hashCode();
                }
            }
        }
        {
            currentHashCode *= 31;
            {
                String theCommand;
                theCommand = this.getCommand();
                if (this.command!= null) {
                    currentHashCode += theCommand.hashCode();
                }
            }
        }
        return currentHashCode;
    }

    /**
     * Renders through the shared JAXB strategy with a null locator into a fresh builder,
     * delegating all formatting to append.
     */
    @Override
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * Brackets the field list with the strategy's start and end markers; the fields themselves
     * come from appendFields, which superclass and subclass overrides chain together.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // The superclass fields are written first, then this class's five in declaration order;
        // null values go to the strategy unchanged.
        super.appendFields(locator, buffer, strategy);
        {
            String theMethod;
            theMethod = this.getMethod();
            strategy.appendField(locator, this, "method", buffer, theMethod);
        }
        {
            String theUrl;
            theUrl = this.getUrl();
            strategy.appendField(locator, this, "url", buffer, theUrl);
        }
        {
            String thePath;
            thePath = this.getPath();
            strategy.appendField(locator, this, "path", buffer, thePath);
        }
        {
            String theQueryparams;
            theQueryparams = this.getQueryparams();
            strategy.appendField(locator, this, "queryparams", buffer, theQueryparams);
        }
        {
            String theCommand;
            theCommand = this.getCommand();
            strategy.appendField(locator, this, "command", buffer, theCommand);
        }
        return buffer;
    }

}

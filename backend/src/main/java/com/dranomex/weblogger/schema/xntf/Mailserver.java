/*
 * Binds the mailserver element, which carries connection settings: serverName, port, an optional
 * username and password, an optional useSSL flag and a from value. Every field is an attribute, so
 * the object is flat and has no nested children. equals, hashCode and appendFields visit the six
 * fields in one order and read useSSL through the same null-to-false rule as isUseSSL. This means
 * an absent flag and an explicit false cannot be told apart by any of the three.
 */
package com.dranomex.weblogger.schema.xntf;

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
 * FIELD access binds the protected fields directly, and the absence of propOrder matches the
 * absence of child elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "mailserver")
public class Mailserver
    implements ToString
{

    /**
     * Required in the mapping, like port and from; as with every other String here, it can still
     * be null when set that way in code, and the methods below accept that.
     */
    @XmlAttribute(name = "serverName", required = true)
    protected String serverName;
    /**
     * Optional and null when absent; username and password are compared and hashed independently
     * of each other.
     */
    @XmlAttribute(name = "username")
    protected String username;
    /**
     * Primitive int, so a missing attribute leaves 0, and the class applies no range check, so any
     * int, including a negative one, is stored as given.
     */
    @XmlAttribute(name = "port", required = true)
    protected int port;
    /**
     * Boxed Boolean rather than boolean so that an absent attribute can stay null; the getter,
     * equals, hashCode and appendFields all map that null to false.
     */
    @XmlAttribute(name = "useSSL")
    protected Boolean useSSL;
    /**
     * Optional and held as a plain String, and appendFields passes it to the strategy like every
     * other field.
     */
    @XmlAttribute(name = "password")
    protected String password;
    @XmlAttribute(name = "from", required = true)
    protected String from;

    /**
     * Gets the value of the serverName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getServerName() {
        return serverName;
    }

    /**
     * Sets the value of the serverName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setServerName(String value) {
        this.serverName = value;
    }

    /**
     * Gets the value of the username property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUsername() {
        return username;
    }

    /**
     * Sets the value of the username property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUsername(String value) {
        this.username = value;
    }

    /**
     * Gets the value of the port property.
     * 
     */
    public int getPort() {
        return port;
    }

    /**
     * Sets the value of the port property.
     * 
     */
    public void setPort(int value) {
        this.port = value;
    }

    /**
     * Gets the value of the useSSL property, false when it is not set.
     * 
     */
    public boolean isUseSSL() {
        // Auto-unboxing a null Boolean throws NullPointerException, so the null case is handled
        // before the unboxing in the else branch.
        if (useSSL == null) {
            return false;
        } else {
            return useSSL;
        }
    }

    /**
     * Sets the value of the useSSL property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setUseSSL(Boolean value) {
        this.useSSL = value;
    }

    /**
     * Gets the value of the password property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPassword() {
        return password;
    }

    /**
     * Sets the value of the password property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPassword(String value) {
        this.password = value;
    }

    /**
     * Gets the value of the from property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFrom() {
        return from;
    }

    /**
     * Sets the value of the from property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFrom(String value) {
        this.from = value;
    }

    @Override
    public boolean equals(Object object) {
        // The type test comes first, so null and foreign objects return false without a cast, and
        // the identity check then short-circuits the field walk.
        if (!(object instanceof Mailserver)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final Mailserver that = ((Mailserver) object);
        {
            String lhsServerName;
            lhsServerName = this.getServerName();
            String rhsServerName;
            rhsServerName = that.getServerName();
            if (lhsServerName!= null) {
                if (rhsServerName == null) {
                    return false;
                }
                if (!lhsServerName.equals(rhsServerName)) {
                    return false;
                }
            } else {
                if (rhsServerName!= null) {
                    return false;
                }
            }
        }
        {
            String lhsUsername;
            lhsUsername = this.getUsername();
            String rhsUsername;
            rhsUsername = that.getUsername();
            if (lhsUsername!= null) {
                if (rhsUsername == null) {
                    return false;
                }
                if (!lhsUsername.equals(rhsUsername)) {
                    return false;
                }
            } else {
                if (rhsUsername!= null) {
                    return false;
                }
            }
        }
        {
            // Port compares as a plain int, so the 0 left by a missing attribute matches an
            // explicit 0.
            int lhsPort;
            lhsPort = this.getPort();
            int rhsPort;
            rhsPort = that.getPort();
            if (lhsPort!= rhsPort) {
                return false;
            }
        }
        {
            // Reads the field directly and falls back to false when it is null, so null on one
            // side and Boolean.FALSE on the other compare equal, while null against Boolean.TRUE
            // does not.
            boolean lhsUseSSL;
            lhsUseSSL = ((this.useSSL!= null)?this.isUseSSL():false);
            boolean rhsUseSSL;
            rhsUseSSL = ((that.useSSL!= null)?that.isUseSSL():false);
            if (lhsUseSSL!= rhsUseSSL) {
                return false;
            }
        }
        {
            String lhsPassword;
            lhsPassword = this.getPassword();
            String rhsPassword;
            rhsPassword = that.getPassword();
            if (lhsPassword!= null) {
                if (rhsPassword == null) {
                    return false;
                }
                if (!lhsPassword.equals(rhsPassword)) {
                    return false;
                }
            } else {
                if (rhsPassword!= null) {
                    return false;
                }
            }
        }
        {
            String lhsFrom;
            lhsFrom = this.getFrom();
            String rhsFrom;
            rhsFrom = that.getFrom();
            if (lhsFrom!= null) {
                if (rhsFrom == null) {
                    return false;
                }
                if (!lhsFrom.equals(rhsFrom)) {
                    return false;
                }
            } else {
                if (rhsFrom!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Worked example: with all strings null, port 25 and useSSL null, the steps give 31, 961,
        // 29791 + 25 = 29816, then 29816 * 31 + 1237 = 925533, then 28691523 and 889437213 for the
        // null password and from; long strings can push the sum past the int range, where it
        // wraps.
        int currentHashCode = 1;
        {
            currentHashCode *= 31;
            String theServerName;
            theServerName = this.getServerName();
            if (theServerName!= null) {
                currentHashCode += theServerName.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theUsername;
            theUsername = this.getUsername();
            if (theUsername!= null) {
                currentHashCode += theUsername.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            int thePort;
            thePort = this.getPort();
            currentHashCode += thePort;
        }
        {
            currentHashCode *= 31;
            boolean theUseSSL;
            // Uses the same null-to-false rule as equals, so objects that compare equal because of
            // that rule also hash alike, as the equals and hashCode contract requires.
            theUseSSL = ((this.useSSL!= null)?this.isUseSSL():false);
            currentHashCode += (theUseSSL? 1231 : 1237);
        }
        {
            currentHashCode *= 31;
            String thePassword;
            thePassword = this.getPassword();
            if (thePassword!= null) {
                currentHashCode += thePassword.hashCode();
            }
        }
        {
            currentHashCode *= 31;
            String theFrom;
            theFrom = this.getFrom();
            if (theFrom!= null) {
                currentHashCode += theFrom.hashCode();
            }
        }
        return currentHashCode;
    }

    @Override
    public String toString() {
        ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        StringBuilder buffer = new StringBuilder();
        // A null locator starts the rendering with this object as the root.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    /**
     * Field order matches equals and hashCode, and useSSL is passed as the normalized boolean, so
     * an unset flag renders the same as false.
     */
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            String theServerName;
            theServerName = this.getServerName();
            strategy.appendField(locator, this, "serverName", buffer, theServerName);
        }
        {
            String theUsername;
            theUsername = this.getUsername();
            strategy.appendField(locator, this, "username", buffer, theUsername);
        }
        {
            int thePort;
            thePort = this.getPort();
            strategy.appendField(locator, this, "port", buffer, thePort);
        }
        {
            boolean theUseSSL;
            theUseSSL = ((this.useSSL!= null)?this.isUseSSL():false);
            strategy.appendField(locator, this, "useSSL", buffer, theUseSSL);
        }
        {
            String thePassword;
            thePassword = this.getPassword();
            strategy.appendField(locator, this, "password", buffer, thePassword);
        }
        {
            String theFrom;
            theFrom = this.getFrom();
            strategy.appendField(locator, this, "from", buffer, theFrom);
        }
        return buffer;
    }

}

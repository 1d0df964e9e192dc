/*
 * Binds an XML element of type mqttPort to a bean that extends Netport with twenty optional or
 * required attributes: broker name, TCP address, credentials, protocol, two agent flags, client
 * id, certificate and keystore settings, and a service port. JAXB reads and writes the annotated
 * fields directly, while Java callers use the getters and setters, which store and return values
 * as given with no checks or defaults. equals, hashCode and toString each bring in Netport's
 * version, then walk this class's attributes in declaration order. Two entries match only if the
 * inherited state and every attribute agree, and null matches only null.
 */
package com.dranomex.weblogger.schema.xcfg;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * Field access means JAXB works on the annotated fields themselves and bypasses the getters and
 * setters, so any logic added to a setter would not run while XML is unmarshalled into this
 * object.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "mqttPort")
public class MqttPort
    extends Netport
    implements ToString
{

    /**
     * required = true is only metadata here: nothing in this class checks it. The field is null
     * after construction or after setBrokerName(null), and equals, hashCode and toString all
     * handle that null.
     */
    @XmlAttribute(name = "brokerName", required = true)
    protected String brokerName;
    /**
     * Carries the same unchecked required flag as brokerName. It is stored as one plain string,
     * and no host or port parsing or format check happens in this class.
     */
    @XmlAttribute(name = "tcpAddress", required = true)
    protected String tcpAddress;
    @XmlAttribute(name = "MQTTwallixaccount")
    protected String mqtTwallixaccount;
    /**
     * Optional like every attribute below: when the attribute is absent from the XML the field
     * stays null.
     */
    @XmlAttribute(name = "userName")
    protected String userName;
    /**
     * Stored as a plain string like every other attribute, and it takes part in equals, hashCode
     * and the toString text.
     */
    @XmlAttribute(name = "password")
    protected String password;
    /**
     * Free-form string; no list of allowed values is enforced anywhere in this class, so any text,
     * including an empty string, is kept.
     */
    @XmlAttribute(name = "protocol")
    protected String protocol;
    /**
     * A Boolean wrapper rather than boolean, so an absent attribute stays null and can be told
     * apart from an explicit false.
     */
    @XmlAttribute(name = "teamvieweragent")
    protected Boolean teamvieweragent;
    /**
     * Three-state like teamvieweragent: null when absent, otherwise TRUE or FALSE.
     */
    @XmlAttribute(name = "honoagent")
    protected Boolean honoagent;
    /**
     * Optional string; two entries whose clientId are both null count as equal on this attribute.
     */
    @XmlAttribute(name = "clientId")
    protected String clientId;
    /**
     * Plain string. No check ties its value to which of the certificate and keystore attributes
     * below are actually filled in.
     */
    @XmlAttribute(name = "certificateselected")
    protected String certificateselected;
    @XmlAttribute(name = "caCertificateKeystorePassword")
    protected String caCertificateKeystorePassword;
    /**
     * Three-state flag like the other Boolean attributes; callers must allow for null before
     * unboxing.
     */
    @XmlAttribute(name = "selfSignedCertificatesPemFormatted")
    protected Boolean selfSignedCertificatesPemFormatted;
    @XmlAttribute(name = "selfSignedCertificatesClientKeyPassword")
    protected String selfSignedCertificatesClientKeyPassword;
    /**
     * The selfSignedCertificatesInKeystores attributes come as a trusted keystore alias and
     * password, a client password, and a client key pair alias and password. Each is optional and
     * set on its own, so a pair may be only half filled.
     */
    @XmlAttribute(name = "selfSignedCertificatesInKeystoresTrustedKeystoreAlias")
    protected String selfSignedCertificatesInKeystoresTrustedKeystoreAlias;
    @XmlAttribute(name = "selfSignedCertificatesInKeystoresTrustedKeystorePassword")
    protected String selfSignedCertificatesInKeystoresTrustedKeystorePassword;
    @XmlAttribute(name = "selfSignedCertificatesInKeystoresClientPassword")
    protected String selfSignedCertificatesInKeystoresClientPassword;
    @XmlAttribute(name = "selfSignedCertificatesInKeystoresClientKeyPairAlias")
    protected String selfSignedCertificatesInKeystoresClientKeyPairAlias;
    @XmlAttribute(name = "selfSignedCertificatesInKeystoresClientKeyPairPassword")
    protected String selfSignedCertificatesInKeystoresClientKeyPairPassword;
    /**
     * Kept separate from selfSignedCertificatesPemFormatted above; the two flags are independent
     * and both may be null, TRUE or FALSE.
     */
    @XmlAttribute(name = "selfSignedCertificatesInKeystoresPemFormatted")
    protected Boolean selfSignedCertificatesInKeystoresPemFormatted;
    /**
     * Integer rather than int, so a missing attribute stays null. There is no range check, so any
     * int value given, negative or above 65535, is kept as it is.
     */
    @XmlAttribute(name = "servicePort")
    protected Integer servicePort;

    /**
     * This accessor and the ones below return or store the reference exactly as given, with no
     * copying, trimming or validation. Passing null to a setter clears the attribute, and JAXB
     * leaves null attributes out when marshalling.
     */
    public String getBrokerName() {
        return brokerName;
    }

    public void setBrokerName(String value) {
        this.brokerName = value;
    }

    public String getTcpAddress() {
        return tcpAddress;
    }

    public void setTcpAddress(String value) {
        this.tcpAddress = value;
    }

    /**
     * Accessor names keep the MQTTwallixaccount spelling of the XML attribute rather than the
     * field spelling.
     */
    public String getMQTTwallixaccount() {
        return mqtTwallixaccount;
    }

    public void setMQTTwallixaccount(String value) {
        this.mqtTwallixaccount = value;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String value) {
        this.userName = value;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String value) {
        this.protocol = value;
    }

    /**
     * Returns the wrapper as stored. Writing if (port.isTeamvieweragent()) auto-unboxes and throws
     * NullPointerException when the attribute was absent, so
     * Boolean.TRUE.equals(port.isTeamvieweragent()) is the form that tolerates null.
     */
    public Boolean isTeamvieweragent() {
        return teamvieweragent;
    }

    public void setTeamvieweragent(Boolean value) {
        this.teamvieweragent = value;
    }

    /**
     * Same null rule as isTeamvieweragent: unboxing an absent value throws.
     */
    public Boolean isHonoagent() {
        return honoagent;
    }

    public void setHonoagent(Boolean value) {
        this.honoagent = value;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String value) {
        this.clientId = value;
    }

    public String getCertificateselected() {
        return certificateselected;
    }

    public void setCertificateselected(String value) {
        this.certificateselected = value;
    }

    public String getCaCertificateKeystorePassword() {
        return caCertificateKeystorePassword;
    }

    public void setCaCertificateKeystorePassword(String value) {
        this.caCertificateKeystorePassword = value;
    }

    public Boolean isSelfSignedCertificatesPemFormatted() {
        return selfSignedCertificatesPemFormatted;
    }

    public void setSelfSignedCertificatesPemFormatted(Boolean value) {
        this.selfSignedCertificatesPemFormatted = value;
    }

    public String getSelfSignedCertificatesClientKeyPassword() {
        return selfSignedCertificatesClientKeyPassword;
    }

    public void setSelfSignedCertificatesClientKeyPassword(String value) {
        this.selfSignedCertificatesClientKeyPassword = value;
    }

    public String getSelfSignedCertificatesInKeystoresTrustedKeystoreAlias() {
        return selfSignedCertificatesInKeystoresTrustedKeystoreAlias;
    }

    public void setSelfSignedCertificatesInKeystoresTrustedKeystoreAlias(String value) {
        this.selfSignedCertificatesInKeystoresTrustedKeystoreAlias = value;
    }

    public String getSelfSignedCertificatesInKeystoresTrustedKeystorePassword() {
        return selfSignedCertificatesInKeystoresTrustedKeystorePassword;
    }

    public void setSelfSignedCertificatesInKeystoresTrustedKeystorePassword(String value) {
        this.selfSignedCertificatesInKeystoresTrustedKeystorePassword = value;
    }

    public String getSelfSignedCertificatesInKeystoresClientPassword() {
        return selfSignedCertificatesInKeystoresClientPassword;
    }

    public void setSelfSignedCertificatesInKeystoresClientPassword(String value) {
        this.selfSignedCertificatesInKeystoresClientPassword = value;
    }

    public String getSelfSignedCertificatesInKeystoresClientKeyPairAlias() {
        return selfSignedCertificatesInKeystoresClientKeyPairAlias;
    }

    public void setSelfSignedCertificatesInKeystoresClientKeyPairAlias(String value) {
        this.selfSignedCertificatesInKeystoresClientKeyPairAlias = value;
    }

    public String getSelfSignedCertificatesInKeystoresClientKeyPairPassword() {
        return selfSignedCertificatesInKeystoresClientKeyPairPassword;
    }

    public void setSelfSignedCertificatesInKeystoresClientKeyPairPassword(String value) {
        this.selfSignedCertificatesInKeystoresClientKeyPairPassword = value;
    }

    public Boolean isSelfSignedCertificatesInKeystoresPemFormatted() {
        return selfSignedCertificatesInKeystoresPemFormatted;
    }

    public void setSelfSignedCertificatesInKeystoresPemFormatted(Boolean value) {
        this.selfSignedCertificatesInKeystoresPemFormatted = value;
    }

    /**
     * Assigning the result to an int unboxes it and throws NullPointerException when the attribute
     * was absent, so test for null first.
     */
    public Integer getServicePort() {
        return servicePort;
    }

    public void setServicePort(Integer value) {
        this.servicePort = value;
    }

    /**
     * Compares the inherited state and then all twenty attributes of this class. Null on both
     * sides counts as a match, and null against a value counts as a mismatch.
     */
    @Override
    public boolean equals(final Object object) {
        // instanceof is false for null, so equals(null) returns false here without a separate null
        // test.
        if (!(object instanceof MqttPort)) {
            return false;
        }
        // Identity shortcut. It runs after the type test, so an object compared with itself still
        // passes both checks and returns true.
        if (this == object) {
            return true;
        }
        // Inherited state is compared first. If Netport's equals rejects the pair, no attribute of
        // this class is read at all.
        if (!super.equals(object)) {
            return false;
        }
        // The cast cannot fail here because the instanceof test above already passed.
        final MqttPort that = ((MqttPort) object);
        {
            // Every block below follows one pattern: both non-null and equal continues, both null
            // continues, and any other combination returns false at once. Example: this has
            // brokerName "b1" and that has null, so the outer branch is taken, the inner test
            // finds rhs null, and the method returns false without looking at later attributes.
            String lhsBrokerName;
            // Values are read through the getters rather than the fields, so a subclass that
            // overrides a getter changes what is compared.
            lhsBrokerName = this.getBrokerName();
            String rhsBrokerName;
            rhsBrokerName = that.getBrokerName();
            if (lhsBrokerName!= null) {
                if (rhsBrokerName!= null) {
                    if (lhsBrokerName.equals(rhsBrokerName)) {
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                // Both null falls through the empty else and moves on to the next attribute.
                if (rhsBrokerName!= null) {
                    return false;
                } else {
                }
            }
        }
        {
            // String.equals is case sensitive, so addresses that differ only in letter case or
            // surrounding spaces make the entries unequal.
            String lhsTcpAddress;
            lhsTcpAddress = this.getTcpAddress();
            String rhsTcpAddress;
            rhsTcpAddress = that.getTcpAddress();
            if (lhsTcpAddress!= null) {
                if (rhsTcpAddress!= null) {
                    if (lhsTcpAddress.equals(rhsTcpAddress)) {
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsTcpAddress!= null) {
                    return false;
                } else {
                }
            }
        }
        {
            // The lookup goes through getMQTTwallixaccount, which reads the mqtTwallixaccount
            // field.
            String lhsMQTTwallixaccount;
            lhsMQTTwallixaccount = this.getMQTTwallixaccount();
            String rhsMQTTwallixaccount;
            rhsMQTTwallixaccount = that.getMQTTwallixaccount();
            if (lhsMQTTwallixaccount!= null) {
                if (rhsMQTTwallixaccount!= null) {
                    if (lhsMQTTwallixaccount.equals(rhsMQTTwallixaccount)) {
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsMQTTwallixaccount!= null) {
                    return false;
                } else {
                }
            }
        }
        {
            // Compared exactly and case sensitively, like every string attribute here.
            String lhsUserName;
            lhsUserName = this.getUserName();
            String rhsUserName;
            rhsUserName = that.getUserName();
            if (lhsUserName!= null) {
                if (rhsUserName!= null) {
                    if (lhsUserName.equals(rhsUserName)) {
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsUserName!= null) {
                    return false;
                } else {
                }
            }
        }
        {
            // Entries that differ only in password are unequal, because every attribute takes part
            // in the comparison.
            String lhsPassword;
            lhsPassword = this.getPassword();
            String rhsPassword;
            rhsPassword = that.getPassword();
            if (lhsPassword!= null) {
                if (rhsPassword!= null) {
                    if (lhsPassword.equals(rhsPassword)) {
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsPassword!= null) {
                    return false;
                } else {
                }
            }
        }
        {
            // An empty protocol string and a null protocol are different here: "" against null
            // returns false.
            String lhsProtocol;
            lhsProtocol = this.getProtocol();
            String rhsProtocol;
            rhsProtocol = that.getProtocol();
            if (lhsProtocol!= null) {
                if (rhsProtocol!= null) {
                    if (lhsProtocol.equals(rhsProtocol)) {
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsProtocol!= null) {
                    return false;
                } else {
                }
            }
        }
        {
            // Boolean.equals compares values, so a TRUE read from XML matches a TRUE set in code,
            // while null matches only null and never FALSE.
            Boolean lhsTeamvieweragent;
            lhsTeamvieweragent = this.isTeamvieweragent();
            Boolean rhsTeamvieweragent;
            rhsTeamvieweragent = that.isTeamvieweragent();
            if (lhsTeamvieweragent!= null) {
                if (rhsTeamvieweragent!= null) {
                    if (lhsTeamvieweragent.equals(rhsTeamvieweragent)) {
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsTeamvieweragent!= null) {
                    return false;
                } else {
                }
            }
        }
        {
            // Same three-state comparison as teamvieweragent.
            Boolean lhsHonoagent;
            lhsHonoagent = this.isHonoagent();
            Boolean rhsHonoagent;
            rhsHonoagent = that.isHonoagent();
            if (lhsHonoagent!= null) {
                if (rhsHonoagent!= null) {
                    if (lhsHonoagent.equals(rhsHonoagent)) {
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsHonoagent!= null) {
                    return false;
                } else {
                }
            }
        }
        {
            // clientId takes part like any other attribute, so two entries that are identical
            // except for clientId are unequal.
            String lhsClientId;
            lhsClientId = this.getClientId();
            String rhsClientId;
            rhsClientId = that.getClientId();
            if (lhsClientId!= null) {
                if (rhsClientId!= null) {
                    if (lhsClientId.equals(rhsClientId)) {
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsClientId!= null) {
                    return false;
                } else {
                }
            }
        }
        {
            // Compared as raw text; no mapping between different spellings of the same choice is
            // done.
            String lhsCertificateselected;
            lhsCertificateselected = this.getCertificateselected();
            String rhsCertificateselected;
            rhsCertificateselected = that.getCertificateselected();
            if (lhsCertificateselected!= null) {
                if (rhsCertificateselected!= null) {
                    if (lhsCertificateselected.equals(rhsCertificateselected)) {
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsCertificateselected!= null) {
                    return false;
                } else {
                }
            }
        }
        {
            String lhsCaCertificateKeystorePassword;
            lhsCaCertificateKeystorePassword = this.getCaCertificateKeystorePassword();
            String rhsCaCertificateKeystorePassword;
            rhsCaCertificateKeystorePassword = that.getCaCertificateKeystorePassword();
            if (lhsCaCertificateKeystorePassword!= null) {
                if (rhsCaCertificateKeystorePassword!= null) {
                    if (lhsCaCertificateKeystorePassword.equals(rhsCaCertificateKeystorePassword)) {
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsCaCertificateKeystorePassword!= null) {
                    return false;
                } else {
                }
            }
        }
        {
            // Null and FALSE are treated as different values here, just as for the other Boolean
            // flags.
            Boolean lhsSelfSignedCertificatesPemFormatted;
            lhsSelfSignedCertificatesPemFormatted = this.isSelfSignedCertificatesPemFormatted();
            Boolean rhsSelfSignedCertificatesPemFormatted;
            rhsSelfSignedCertificatesPemFormatted = that.isSelfSignedCertificatesPemFormatted();
            if (lhsSelfSignedCertificatesPemFormatted!= null) {
                if (rhsSelfSignedCertificatesPemFormatted!= null) {
                    if (lhsSelfSignedCertificatesPemFormatted.equals(rhsSelfSignedCertificatesPemFormatted)) {
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsSelfSignedCertificatesPemFormatted!= null) {
                    return false;
                } else {
                }
            }
        }
        {
            String lhsSelfSignedCertificatesClientKeyPassword;
            lhsSelfSignedCertificatesClientKeyPassword = this.getSelfSignedCertificatesClientKeyPassword();
            String rhsSelfSignedCertificatesClientKeyPassword;
            rhsSelfSignedCertificatesClientKeyPassword = that.getSelfSignedCertificatesClientKeyPassword();
            if (lhsSelfSignedCertificatesClientKeyPassword!= null) {
                if (rhsSelfSignedCertificatesClientKeyPassword!= null) {
                    if (lhsSelfSignedCertificatesClientKeyPassword.equals(rhsSelfSignedCertificatesClientKeyPassword)) {
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsSelfSignedCertificatesClientKeyPassword!= null) {
                    return false;
                } else {
                }
            }
        }
        {
            // The keystore alias and password attributes are compared one by one, in the order
            // they are declared, each with the same null rule.
            String lhsSelfSignedCertificatesInKeystoresTrustedKeystoreAlias;
            lhsSelfSignedCertificatesInKeystoresTrustedKeystoreAlias = this.getSelfSignedCertificatesInKeystoresTrustedKeystoreAlias();
            String rhsSelfSignedCertificatesInKeystoresTrustedKeystoreAlias;
            rhsSelfSignedCertificatesInKeystoresTrustedKeystoreAlias = that.getSelfSignedCertificatesInKeystoresTrustedKeystoreAlias();
            if (lhsSelfSignedCertificatesInKeystoresTrustedKeystoreAlias!= null) {
                if (rhsSelfSignedCertificatesInKeystoresTrustedKeystoreAlias!= null) {
                    if (lhsSelfSignedCertificatesInKeystoresTrustedKeystoreAlias.equals(rhsSelfSignedCertificatesInKeystoresTrustedKeystoreAlias)) {
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsSelfSignedCertificatesInKeystoresTrustedKeystoreAlias!= null) {
                    return false;
                } else {
                }
            }
        }
        {
            String lhsSelfSignedCertificatesInKeystoresTrustedKeystorePassword;
            lhsSelfSignedCertificatesInKeystoresTrustedKeystorePassword = this.getSelfSignedCertificatesInKeystoresTrustedKeystorePassword();
            String rhsSelfSignedCertificatesInKeystoresTrustedKeystorePassword;
            rhsSelfSignedCertificatesInKeystoresTrustedKeystorePassword = that.getSelfSignedCertificatesInKeystoresTrustedKeystorePassword();
            if (lhsSelfSignedCertificatesInKeystoresTrustedKeystorePassword!= null) {
                if (rhsSelfSignedCertificatesInKeystoresTrustedKeystorePassword!= null) {
                    if (lhsSelfSignedCertificatesInKeystoresTrustedKeystorePassword.equals(rhsSelfSignedCertificatesInKeystoresTrustedKeystorePassword)) {
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsSelfSignedCertificatesInKeystoresTrustedKeystorePassword!= null) {
                    return false;
                } else {
                }
            }
        }
        {
            String lhsSelfSignedCertificatesInKeystoresClientPassword;
            lhsSelfSignedCertificatesInKeystoresClientPassword = this.getSelfSignedCertificatesInKeystoresClientPassword();
            String rhsSelfSignedCertificatesInKeystoresClientPassword;
            rhsSelfSignedCertificatesInKeystoresClientPassword = that.getSelfSignedCertificatesInKeystoresClientPassword();
            if (lhsSelfSignedCertificatesInKeystoresClientPassword!= null) {
                if (rhsSelfSignedCertificatesInKeystoresClientPassword!= null) {
                    if (lhsSelfSignedCertificatesInKeystoresClientPassword.equals(rhsSelfSignedCertificatesInKeystoresClientPassword)) {
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsSelfSignedCertificatesInKeystoresClientPassword!= null) {
                    return false;
                } else {
                }
            }
        }
        {
            String lhsSelfSignedCertificatesInKeystoresClientKeyPairAlias;
            lhsSelfSignedCertificatesInKeystoresClientKeyPairAlias = this.getSelfSignedCertificatesInKeystoresClientKeyPairAlias();
            String rhsSelfSignedCertificatesInKeystoresClientKeyPairAlias;
            rhsSelfSignedCertificatesInKeystoresClientKeyPairAlias = that.getSelfSignedCertificatesInKeystoresClientKeyPairAlias();
            if (lhsSelfSignedCertificatesInKeystoresClientKeyPairAlias!= null) {
                if (rhsSelfSignedCertificatesInKeystoresClientKeyPairAlias!= null) {
                    if (lhsSelfSignedCertificatesInKeystoresClientKeyPairAlias.equals(rhsSelfSignedCertificatesInKeystoresClientKeyPairAlias)) {
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsSelfSignedCertificatesInKeystoresClientKeyPairAlias!= null) {
                    return false;
                } else {
                }
            }
        }
        {
            String lhsSelfSignedCertificatesInKeystoresClientKeyPairPassword;
            lhsSelfSignedCertificatesInKeystoresClientKeyPairPassword = this.getSelfSignedCertificatesInKeystoresClientKeyPairPassword();
            String rhsSelfSignedCertificatesInKeystoresClientKeyPairPassword;
            rhsSelfSignedCertificatesInKeystoresClientKeyPairPassword = that.getSelfSignedCertificatesInKeystoresClientKeyPairPassword();
            if (lhsSelfSignedCertificatesInKeystoresClientKeyPairPassword!= null) {
                if (rhsSelfSignedCertificatesInKeystoresClientKeyPairPassword!= null) {
                    if (lhsSelfSignedCertificatesInKeystoresClientKeyPairPassword.equals(rhsSelfSignedCertificatesInKeystoresClientKeyPairPassword)) {
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsSelfSignedCertificatesInKeystoresClientKeyPairPassword!= null) {
                    return false;
                } else {
                }
            }
        }
        {
            // This flag is compared independently of selfSignedCertificatesPemFormatted; a match
            // on one says nothing about the other.
            Boolean lhsSelfSignedCertificatesInKeystoresPemFormatted;
            lhsSelfSignedCertificatesInKeystoresPemFormatted = this.isSelfSignedCertificatesInKeystoresPemFormatted();
            Boolean rhsSelfSignedCertificatesInKeystoresPemFormatted;
            rhsSelfSignedCertificatesInKeystoresPemFormatted = that.isSelfSignedCertificatesInKeystoresPemFormatted();
            if (lhsSelfSignedCertificatesInKeystoresPemFormatted!= null) {
                if (rhsSelfSignedCertificatesInKeystoresPemFormatted!= null) {
                    if (lhsSelfSignedCertificatesInKeystoresPemFormatted.equals(rhsSelfSignedCertificatesInKeystoresPemFormatted)) {
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsSelfSignedCertificatesInKeystoresPemFormatted!= null) {
                    return false;
                } else {
                }
            }
        }
        {
            // Integer.equals compares the int values, so two separately boxed 8080 values are
            // equal even though == on them could be false outside the small cached range.
            Integer lhsServicePort;
            lhsServicePort = this.getServicePort();
            Integer rhsServicePort;
            rhsServicePort = that.getServicePort();
            if (lhsServicePort!= null) {
                if (rhsServicePort!= null) {
                    if (lhsServicePort.equals(rhsServicePort)) {
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsServicePort!= null) {
                    return false;
                } else {
                }
            }
        }
        // Reached only when the type test, the inherited comparison and all twenty attribute
        // checks passed.
        return true;
    }

    /**
     * Kept consistent with equals: it mixes in the same inherited part and the same twenty
     * attributes, so entries that are equal always produce equal hashes.
     */
    @Override
    public int hashCode() {
        int currentHashCode = 1;
        currentHashCode = ((currentHashCode* 31)+ super.hashCode());
        // The multiply by 31 happens even when the attribute that follows is null. A null adds
        // nothing but still shifts every later contribution, so entries with different null
        // patterns usually hash apart.
        currentHashCode *= 31;
        String theBrokerName;
        theBrokerName = this.getBrokerName();
        if (theBrokerName!= null) {
            currentHashCode += theBrokerName.hashCode();
        }
        // int arithmetic wraps silently on overflow, so after a few of these steps the value may
        // be negative. That is acceptable for a hash code.
        currentHashCode *= 31;
        String theTcpAddress;
        theTcpAddress = this.getTcpAddress();
        if (theTcpAddress!= null) {
            currentHashCode += theTcpAddress.hashCode();
        }
        currentHashCode *= 31;
        String theMQTTwallixaccount;
        theMQTTwallixaccount = this.getMQTTwallixaccount();
        if (theMQTTwallixaccount!= null) {
            currentHashCode += theMQTTwallixaccount.hashCode();
        }
        currentHashCode *= 31;
        String theUserName;
        theUserName = this.getUserName();
        if (theUserName!= null) {
            currentHashCode += theUserName.hashCode();
        }
        currentHashCode *= 31;
        String thePassword;
        thePassword = this.getPassword();
        if (thePassword!= null) {
            currentHashCode += thePassword.hashCode();
        }
        currentHashCode *= 31;
        String theProtocol;
        theProtocol = this.getProtocol();
        if (theProtocol!= null) {
            currentHashCode += theProtocol.hashCode();
        }
        currentHashCode *= 31;
        Boolean theTeamvieweragent;
        theTeamvieweragent = this.isTeamvieweragent();
        // Boolean.hashCode gives 1231 for TRUE and 1237 for FALSE, while null adds 0, so all three
        // states change the sum differently.
        if (theTeamvieweragent!= null) {
            currentHashCode += theTeamvieweragent.hashCode();
        }
        currentHashCode *= 31;
        Boolean theHonoagent;
        theHonoagent = this.isHonoagent();
        if (theHonoagent!= null) {
            currentHashCode += theHonoagent.hashCode();
        }
        currentHashCode *= 31;
        String theClientId;
        theClientId = this.getClientId();
        if (theClientId!= null) {
            currentHashCode += theClientId.hashCode();
        }
        currentHashCode *= 31;
        String theCertificateselected;
        theCertificateselected = this.getCertificateselected();
        if (theCertificateselected!= null) {
            currentHashCode += theCertificateselected.hashCode();
        }
        currentHashCode *= 31;
        String theCaCertificateKeystorePassword;
        theCaCertificateKeystorePassword = this.getCaCertificateKeystorePassword();
        if (theCaCertificateKeystorePassword!= null) {
            currentHashCode += theCaCertificateKeystorePassword.hashCode();
        }
        currentHashCode *= 31;
        Boolean theSelfSignedCertificatesPemFormatted;
        theSelfSignedCertificatesPemFormatted = this.isSelfSignedCertificatesPemFormatted();
        if (theSelfSignedCertificatesPemFormatted!= null) {
            currentHashCode += theSelfSignedCertificatesPemFormatted.hashCode();
        }
        currentHashCode *= 31;
        String theSelfSignedCertificatesClientKeyPassword;
        theSelfSignedCertificatesClientKeyPassword = this.getSelfSignedCertificatesClientKeyPassword();
        if (theSelfSignedCertificatesClientKeyPassword!= null) {
            currentHashCode += theSelfSignedCertificatesClientKeyPassword.hashCode();
        }
        currentHashCode *= 31;
        String theSelfSignedCertificatesInKeystoresTrustedKeystoreAlias;
        theSelfSignedCertificatesInKeystoresTrustedKeystoreAlias = this.getSelfSignedCertificatesInKeystoresTrustedKeystoreAlias();
        if (theSelfSignedCertificatesInKeystoresTrustedKeystoreAlias!= null) {
            currentHashCode += theSelfSignedCertificatesInKeystoresTrustedKeystoreAlias.hashCode();
        }
        currentHashCode *= 31;
        String theSelfSignedCertificatesInKeystoresTrustedKeystorePassword;
        theSelfSignedCertificatesInKeystoresTrustedKeystorePassword = this.getSelfSignedCertificatesInKeystoresTrustedKeystorePassword();
        if (theSelfSignedCertificatesInKeystoresTrustedKeystorePassword!= null) {
            currentHashCode += theSelfSignedCertificatesInKeystoresTrustedKeystorePassword.hashCode();
        }
        currentHashCode *= 31;
        String theSelfSignedCertificatesInKeystoresClientPassword;
        theSelfSignedCertificatesInKeystoresClientPassword = this.getSelfSignedCertificatesInKeystoresClientPassword();
        if (theSelfSignedCertificatesInKeystoresClientPassword!= null) {
            currentHashCode += theSelfSignedCertificatesInKeystoresClientPassword.hashCode();
        }
        currentHashCode *= 31;
        String theSelfSignedCertificatesInKeystoresClientKeyPairAlias;
        theSelfSignedCertificatesInKeystoresClientKeyPairAlias = this.getSelfSignedCertificatesInKeystoresClientKeyPairAlias();
        if (theSelfSignedCertificatesInKeystoresClientKeyPairAlias!= null) {
            currentHashCode += theSelfSignedCertificatesInKeystoresClientKeyPairAlias.hashCode();
        }
        currentHashCode *= 31;
        String theSelfSignedCertificatesInKeystoresClientKeyPairPassword;
        theSelfSignedCertificatesInKeystoresClientKeyPairPassword = this.getSelfSignedCertificatesInKeystoresClientKeyPairPassword();
        if (theSelfSignedCertificatesInKeystoresClientKeyPairPassword!= null) {
            currentHashCode += theSelfSignedCertificatesInKeystoresClientKeyPairPassword.hashCode();
        }
        currentHashCode *= 31;
        Boolean theSelfSignedCertificatesInKeystoresPemFormatted;
        theSelfSignedCertificatesInKeystoresPemFormatted = this.isSelfSignedCertificatesInKeystoresPemFormatted();
        if (theSelfSignedCertificatesInKeystoresPemFormatted!= null) {
            currentHashCode += theSelfSignedCertificatesInKeystoresPemFormatted.hashCode();
        }
        currentHashCode *= 31;
        Integer theServicePort;
        theServicePort = this.getServicePort();
        if (theServicePort!= null) {
            // Integer.hashCode is the value itself, so a servicePort of 8080 adds 8080 at this
            // last step. Null adds nothing after the final multiply.
            currentHashCode += theServicePort.hashCode();
        }
        // Any new attribute must be added here and in equals together, or entries that are equal
        // could hash differently.
        return currentHashCode;
    }

    /**
     * Builds the text through the same append path that is used when this object is nested inside
     * another ToString bean, starting with no locator.
     */
    @Override
    public String toString() {
        // A shared strategy instance; it decides how the start, each field and the end are
        // rendered.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // A null locator marks this object as the root of the output.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // appendStart and appendEnd wrap whatever appendFields writes. All three write into the
        // buffer they were handed, and it is returned so calls can be chained.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    /**
     * Writes the inherited fields and then this class's twenty attributes, in the order they are
     * declared.
     */
    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields come first, so the output lists Netport state before any attribute of
        // this class.
        super.appendFields(locator, buffer, strategy);
        {
            String theBrokerName;
            theBrokerName = this.getBrokerName();
            // Each value is passed as it is, null included; how a null is shown is up to the
            // strategy.
            strategy.appendField(locator, this, "brokerName", buffer, theBrokerName);
        }
        {
            String theTcpAddress;
            theTcpAddress = this.getTcpAddress();
            strategy.appendField(locator, this, "tcpAddress", buffer, theTcpAddress);
        }
        {
            String theMQTTwallixaccount;
            theMQTTwallixaccount = this.getMQTTwallixaccount();
            // Labelled with the field spelling mqtTwallixaccount, not the XML attribute name
            // MQTTwallixaccount, so the text output and the XML use different spellings for the
            // same value.
            strategy.appendField(locator, this, "mqtTwallixaccount", buffer, theMQTTwallixaccount);
        }
        {
            String theUserName;
            theUserName = this.getUserName();
            strategy.appendField(locator, this, "userName", buffer, theUserName);
        }
        {
            String thePassword;
            thePassword = this.getPassword();
            // Every attribute, the password ones included, is handed to the strategy without
            // filtering, so whatever the strategy prints for it ends up in the result.
            strategy.appendField(locator, this, "password", buffer, thePassword);
        }
        {
            String theProtocol;
            theProtocol = this.getProtocol();
            strategy.appendField(locator, this, "protocol", buffer, theProtocol);
        }
        {
            Boolean theTeamvieweragent;
            theTeamvieweragent = this.isTeamvieweragent();
            // Boolean attributes are passed as wrappers, so null, TRUE and FALSE reach the
            // strategy as three distinct values.
            strategy.appendField(locator, this, "teamvieweragent", buffer, theTeamvieweragent);
        }
        {
            Boolean theHonoagent;
            theHonoagent = this.isHonoagent();
            strategy.appendField(locator, this, "honoagent", buffer, theHonoagent);
        }
        {
            String theClientId;
            theClientId = this.getClientId();
            strategy.appendField(locator, this, "clientId", buffer, theClientId);
        }
        {
            String theCertificateselected;
            theCertificateselected = this.getCertificateselected();
            strategy.appendField(locator, this, "certificateselected", buffer, theCertificateselected);
        }
        {
            String theCaCertificateKeystorePassword;
            theCaCertificateKeystorePassword = this.getCaCertificateKeystorePassword();
            strategy.appendField(locator, this, "caCertificateKeystorePassword", buffer, theCaCertificateKeystorePassword);
        }
        {
            Boolean theSelfSignedCertificatesPemFormatted;
            theSelfSignedCertificatesPemFormatted = this.isSelfSignedCertificatesPemFormatted();
            strategy.appendField(locator, this, "selfSignedCertificatesPemFormatted", buffer, theSelfSignedCertificatesPemFormatted);
        }
        {
            String theSelfSignedCertificatesClientKeyPassword;
            theSelfSignedCertificatesClientKeyPassword = this.getSelfSignedCertificatesClientKeyPassword();
            strategy.appendField(locator, this, "selfSignedCertificatesClientKeyPassword", buffer, theSelfSignedCertificatesClientKeyPassword);
        }
        {
            String theSelfSignedCertificatesInKeystoresTrustedKeystoreAlias;
            theSelfSignedCertificatesInKeystoresTrustedKeystoreAlias = this.getSelfSignedCertificatesInKeystoresTrustedKeystoreAlias();
            // Label strings here must be kept in step with the field names by hand; renaming a
            // field does not change its label.
            strategy.appendField(locator, this, "selfSignedCertificatesInKeystoresTrustedKeystoreAlias", buffer, theSelfSignedCertificatesInKeystoresTrustedKeystoreAlias);
        }
        {
            String theSelfSignedCertificatesInKeystoresTrustedKeystorePassword;
            theSelfSignedCertificatesInKeystoresTrustedKeystorePassword = this.getSelfSignedCertificatesInKeystoresTrustedKeystorePassword();
            strategy.appendField(locator, this, "selfSignedCertificatesInKeystoresTrustedKeystorePassword", buffer, theSelfSignedCertificatesInKeystoresTrustedKeystorePassword);
        }
        {
            String theSelfSignedCertificatesInKeystoresClientPassword;
            theSelfSignedCertificatesInKeystoresClientPassword = this.getSelfSignedCertificatesInKeystoresClientPassword();
            strategy.appendField(locator, this, "selfSignedCertificatesInKeystoresClientPassword", buffer, theSelfSignedCertificatesInKeystoresClientPassword);
        }
        {
            String theSelfSignedCertificatesInKeystoresClientKeyPairAlias;
            theSelfSignedCertificatesInKeystoresClientKeyPairAlias = this.getSelfSignedCertificatesInKeystoresClientKeyPairAlias();
            strategy.appendField(locator, this, "selfSignedCertificatesInKeystoresClientKeyPairAlias", buffer, theSelfSignedCertificatesInKeystoresClientKeyPairAlias);
        }
        {
            String theSelfSignedCertificatesInKeystoresClientKeyPairPassword;
            theSelfSignedCertificatesInKeystoresClientKeyPairPassword = this.getSelfSignedCertificatesInKeystoresClientKeyPairPassword();
            strategy.appendField(locator, this, "selfSignedCertificatesInKeystoresClientKeyPairPassword", buffer, theSelfSignedCertificatesInKeystoresClientKeyPairPassword);
        }
        {
            Boolean theSelfSignedCertificatesInKeystoresPemFormatted;
            theSelfSignedCertificatesInKeystoresPemFormatted = this.isSelfSignedCertificatesInKeystoresPemFormatted();
            strategy.appendField(locator, this, "selfSignedCertificatesInKeystoresPemFormatted", buffer, theSelfSignedCertificatesInKeystoresPemFormatted);
        }
        {
            Integer theServicePort;
            theServicePort = this.getServicePort();
            // Last attribute; its position matches the order used in equals and hashCode.
            strategy.appendField(locator, this, "servicePort", buffer, theServicePort);
        }
        // Returns the same buffer it was given, now holding the inherited fields followed by
        // these.
        return buffer;
    }

}

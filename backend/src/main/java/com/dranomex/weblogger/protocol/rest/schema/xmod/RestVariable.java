package com.dranomex.weblogger.protocol.rest.schema.xmod;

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
 * <p>Java class for restVariable complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="restVariable">
 *   &lt;complexContent>
 *     &lt;extension base="variable">
 *       &lt;attribute name="method" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="endpoint" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="jsonTagName" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="jsonArrayId" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="jsonArrayName" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="objectArrayId" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="command" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="user" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="matricola" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="lotid" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="qtlot" type="{http://www.w3.org/2001/XMLSchema}int" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "restVariable")
public class RestVariable
    extends Variable
    implements ToString
{

    /**
     * Field access binds each attribute straight to its field, bypassing the getters and setters.
     * Only method and endpoint are required in the schema, yet both fields can still be null, as
     * on an instance from ObjectFactory.
     */
    @XmlAttribute(name = "method", required = true)
    protected String method;
    @XmlAttribute(name = "endpoint", required = true)
    protected String endpoint;
    /**
     * This and the attributes below are optional and stay null when the XML leaves them out.
     */
    @XmlAttribute(name = "jsonTagName")
    protected String jsonTagName;
    @XmlAttribute(name = "jsonArrayId")
    protected String jsonArrayId;
    @XmlAttribute(name = "jsonArrayName")
    protected String jsonArrayName;
    @XmlAttribute(name = "objectArrayId")
    protected String objectArrayId;
    @XmlAttribute(name = "command")
    protected String command;
    @XmlAttribute(name = "user")
    protected String user;
    @XmlAttribute(name = "matricola")
    protected String matricola;
    /**
     * Boxed Integer, so a missing lotid or qtlot stays null rather than becoming 0. This differs
     * from the primitive limit and row in RemsoftVariable.
     */
    @XmlAttribute(name = "lotid")
    protected Integer lotid;
    @XmlAttribute(name = "qtlot")
    protected Integer qtlot;

    /**
     * Gets the value of the method property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMethod() {
        return method;
    }

    /**
     * Sets the value of the method property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMethod(String value) {
        this.method = value;
    }

    /**
     * Gets the value of the endpoint property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEndpoint() {
        return endpoint;
    }

    /**
     * Sets the value of the endpoint property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEndpoint(String value) {
        this.endpoint = value;
    }

    /**
     * Gets the value of the jsonTagName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getJsonTagName() {
        return jsonTagName;
    }

    /**
     * Sets the value of the jsonTagName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setJsonTagName(String value) {
        this.jsonTagName = value;
    }

    /**
     * Gets the value of the jsonArrayId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getJsonArrayId() {
        return jsonArrayId;
    }

    /**
     * Sets the value of the jsonArrayId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setJsonArrayId(String value) {
        this.jsonArrayId = value;
    }

    /**
     * Gets the value of the jsonArrayName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getJsonArrayName() {
        return jsonArrayName;
    }

    /**
     * Sets the value of the jsonArrayName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setJsonArrayName(String value) {
        this.jsonArrayName = value;
    }

    /**
     * Gets the value of the objectArrayId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getObjectArrayId() {
        return objectArrayId;
    }

    /**
     * Sets the value of the objectArrayId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setObjectArrayId(String value) {
        this.objectArrayId = value;
    }

    /**
     * Gets the value of the command property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCommand() {
        return command;
    }

    /**
     * Sets the value of the command property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCommand(String value) {
        this.command = value;
    }

    /**
     * Gets the value of the user property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUser() {
        return user;
    }

    /**
     * Sets the value of the user property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUser(String value) {
        this.user = value;
    }

    /**
     * Gets the value of the matricola property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMatricola() {
        return matricola;
    }

    /**
     * Sets the value of the matricola property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMatricola(String value) {
        this.matricola = value;
    }

    /**
     * Gets the value of the lotid property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getLotid() {
        // May return null, so check before unboxing to int.
        return lotid;
    }

    /**
     * Sets the value of the lotid property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setLotid(Integer value) {
        this.lotid = value;
    }

    /**
     * Gets the value of the qtlot property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getQtlot() {
        // May return null, so check before unboxing to int.
        return qtlot;
    }

    /**
     * Sets the value of the qtlot property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setQtlot(Integer value) {
        this.qtlot = value;
    }

    /**
     * equals, hashCode and appendFields must cover the same eleven attributes. A new attribute has
     * to be added to all three, or equal objects may hash differently.
     */
    @Override
    public boolean equals(final Object object) {
        // instanceof is false for null, so a null argument returns false here. Subclass instances
        // also pass this test.
        if (!(object instanceof RestVariable)) {
            return false;
        }
        // Identity shortcut, reached only after the type test.
        if (this == object) {
            return true;
        }
        // Inherited Variable state must match before the REST attributes are compared.
        if (!super.equals(object)) {
            return false;
        }
        final RestVariable that = ((RestVariable) object);
        {
            String lhsMethod;
            lhsMethod = this.getMethod();
            String rhsMethod;
            rhsMethod = that.getMethod();
            // Null-safe comparison: two nulls are equal, and a null never equals a non-null. Every
            // reference field below repeats this pattern.
            if (lhsMethod!= null) {
                if (rhsMethod == null) {
                    return false;
                }
                if (!lhsMethod.equals(rhsMethod)) {
                    return false;
                }
            } else {
                if (rhsMethod!= null) {
                    return false;
                }
            }
        }
        {
            String lhsEndpoint;
            lhsEndpoint = this.getEndpoint();
            String rhsEndpoint;
            rhsEndpoint = that.getEndpoint();
            if (lhsEndpoint!= null) {
                if (rhsEndpoint == null) {
                    return false;
                }
                if (!lhsEndpoint.equals(rhsEndpoint)) {
                    return false;
                }
            } else {
                if (rhsEndpoint!= null) {
                    return false;
                }
            }
        }
        {
            String lhsJsonTagName;
            lhsJsonTagName = this.getJsonTagName();
            String rhsJsonTagName;
            rhsJsonTagName = that.getJsonTagName();
            if (lhsJsonTagName!= null) {
                if (rhsJsonTagName == null) {
                    return false;
                }
                if (!lhsJsonTagName.equals(rhsJsonTagName)) {
                    return false;
                }
            } else {
                if (rhsJsonTagName!= null) {
                    return false;
                }
            }
        }
        {
            String lhsJsonArrayId;
            lhsJsonArrayId = this.getJsonArrayId();
            String rhsJsonArrayId;
            rhsJsonArrayId = that.getJsonArrayId();
            if (lhsJsonArrayId!= null) {
                if (rhsJsonArrayId == null) {
                    return false;
                }
                if (!lhsJsonArrayId.equals(rhsJsonArrayId)) {
                    return false;
                }
            } else {
                if (rhsJsonArrayId!= null) {
                    return false;
                }
            }
        }
        {
            String lhsJsonArrayName;
            lhsJsonArrayName = this.getJsonArrayName();
            String rhsJsonArrayName;
            rhsJsonArrayName = that.getJsonArrayName();
            if (lhsJsonArrayName!= null) {
                if (rhsJsonArrayName == null) {
                    return false;
                }
                if (!lhsJsonArrayName.equals(rhsJsonArrayName)) {
                    return false;
                }
            } else {
                if (rhsJsonArrayName!= null) {
                    return false;
                }
            }
        }
        {
            String lhsObjectArrayId;
            lhsObjectArrayId = this.getObjectArrayId();
            String rhsObjectArrayId;
            rhsObjectArrayId = that.getObjectArrayId();
            if (lhsObjectArrayId!= null) {
                if (rhsObjectArrayId == null) {
                    return false;
                }
                if (!lhsObjectArrayId.equals(rhsObjectArrayId)) {
                    return false;
                }
            } else {
                if (rhsObjectArrayId!= null) {
                    return false;
                }
            }
        }
        {
            String lhsCommand;
            lhsCommand = this.getCommand();
            String rhsCommand;
            rhsCommand = that.getCommand();
            if (lhsCommand!= null) {
                if (rhsCommand == null) {
                    return false;
                }
                if (!lhsCommand.equals(rhsCommand)) {
                    return false;
                }
            } else {
                if (rhsCommand!= null) {
                    return false;
                }
            }
        }
        {
            String lhsUser;
            lhsUser = this.getUser();
            String rhsUser;
            rhsUser = that.getUser();
            if (lhsUser!= null) {
                if (rhsUser == null) {
                    return false;
                }
                if (!lhsUser.equals(rhsUser)) {
                    return false;
                }
            } else {
                if (rhsUser!= null) {
                    return false;
                }
            }
        }
        {
            String lhsMatricola;
            lhsMatricola = this.getMatricola();
            String rhsMatricola;
            rhsMatricola = that.getMatricola();
            if (lhsMatricola!= null) {
                if (rhsMatricola == null) {
                    return false;
                }
                if (!lhsMatricola.equals(rhsMatricola)) {
                    return false;
                }
            } else {
                if (rhsMatricola!= null) {
                    return false;
                }
            }
        }
        {
            Integer lhsLotid;
            lhsLotid = this.getLotid();
            Integer rhsLotid;
            rhsLotid = that.getLotid();
            if (lhsLotid!= null) {
                if (rhsLotid == null) {
                    return false;
                }
                // Integer.equals compares values. Using == would compare references and can fail
                // for equal values outside the small cached range of -128 to 127.
                if (!lhsLotid.equals(rhsLotid)) {
                    return false;
                }
            } else {
                if (rhsLotid!= null) {
                    return false;
                }
            }
        }
        {
            Integer lhsQtlot;
            lhsQtlot = this.getQtlot();
            Integer rhsQtlot;
            rhsQtlot = that.getQtlot();
            if (lhsQtlot!= null) {
                if (rhsQtlot == null) {
                    return false;
                }
                if (!lhsQtlot.equals(rhsQtlot)) {
                    return false;
                }
            } else {
                if (rhsQtlot!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Uses the multiply-by-31 pattern, seeded with 1 and then the Variable hash, so it stays
     * consistent with equals only while Variable keeps its own contract. Int overflow wraps
     * silently, which does no harm to a hash. Each null field adds 0 after the multiplication.
     */
    @Override
    public int hashCode() {
        int currentHashCode = 1;
        // Example: with a superclass hash of 5, this step gives 1*31+5 = 36.
        currentHashCode = ((currentHashCode* 31)+ super.hashCode());
        {
            String theMethod;
            theMethod = this.getMethod();
            currentHashCode = ((currentHashCode* 31)+((theMethod!= null)?theMethod.hashCode():0));
        }
        {
            String theEndpoint;
            theEndpoint = this.getEndpoint();
            currentHashCode = ((currentHashCode* 31)+((theEndpoint!= null)?theEndpoint.hashCode():0));
        }
        {
            String theJsonTagName;
            theJsonTagName = this.getJsonTagName();
            currentHashCode = ((currentHashCode* 31)+((theJsonTagName!= null)?theJsonTagName.hashCode():0));
        }
        {
            String theJsonArrayId;
            theJsonArrayId = this.getJsonArrayId();
            currentHashCode = ((currentHashCode* 31)+((theJsonArrayId!= null)?theJsonArrayId.hashCode():0));
        }
        {
            String theJsonArrayName;
            theJsonArrayName = this.getJsonArrayName();
            currentHashCode = ((currentHashCode* 31)+((theJsonArrayName!= null)?theJsonArrayName.hashCode():0));
        }
        {
            String theObjectArrayId;
            theObjectArrayId = this.getObjectArrayId();
            currentHashCode = ((currentHashCode* 31)+((theObjectArrayId!= null)?theObjectArrayId.hashCode():0));
        }
        {
            String theCommand;
            theCommand = this.getCommand();
            currentHashCode = ((currentHashCode* 31)+((theCommand!= null)?theCommand.hashCode():0));
        }
        {
            String theUser;
            theUser = this.getUser();
            currentHashCode = ((currentHashCode* 31)+((theUser!= null)?theUser.hashCode():0));
        }
        {
            String theMatricola;
            theMatricola = this.getMatricola();
            currentHashCode = ((currentHashCode* 31)+((theMatricola!= null)?theMatricola.hashCode():0));
        }
        {
            Integer theLotid;
            theLotid = this.getLotid();
            // An Integer hashes to its own value: lotid 7 adds 7, while null and 0 both add 0.
            // Such objects collide in hashing, but equals still tells them apart.
            currentHashCode = ((currentHashCode* 31)+((theLotid!= null)?theLotid.hashCode():0));
        }
        {
            Integer theQtlot;
            theQtlot = this.getQtlot();
            currentHashCode = ((currentHashCode* 31)+((theQtlot!= null)?theQtlot.hashCode():0));
        }
        return currentHashCode;
    }

    @Override
    public String toString() {
        // A null locator marks this object as the root of the rendered text.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * Wraps the field list in the strategy's start and end markers. It returns the same buffer it
     * was given, so calls can be chained.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited Variable fields are written first, then this class's attributes in declaration
        // order.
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
            String theJsonTagName;
            theJsonTagName = this.getJsonTagName();
            strategy.appendField(locator, this, "jsonTagName", buffer, theJsonTagName);
        }
        {
            String theJsonArrayId;
            theJsonArrayId = this.getJsonArrayId();
            strategy.appendField(locator, this, "jsonArrayId", buffer, theJsonArrayId);
        }
        {
            String theJsonArrayName;
            theJsonArrayName = this.getJsonArrayName();
            strategy.appendField(locator, this, "jsonArrayName", buffer, theJsonArrayName);
        }
        {
            String theObjectArrayId;
            theObjectArrayId = this.getObjectArrayId();
            strategy.appendField(locator, this, "objectArrayId", buffer, theObjectArrayId);
        }
        {
            String theCommand;
            theCommand = this.getCommand();
            strategy.appendField(locator, this, "command", buffer, theCommand);
        }
        {
            String theUser;
            theUser = this.getUser();
            strategy.appendField(locator, this, "user", buffer, theUser);
        }
        {
            String theMatricola;
            theMatricola = this.getMatricola();
            strategy.appendField(locator, this, "matricola", buffer, theMatricola);
        }
        {
            Integer theLotid;
            theLotid = this.getLotid();
            strategy.appendField(locator, this, "lotid", buffer, theLotid);
        }
        {
            Integer theQtlot;
            theQtlot = this.getQtlot();
            strategy.appendField(locator, this, "qtlot", buffer, theQtlot);
        }
        return buffer;
    }

}

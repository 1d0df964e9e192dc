/*
 * JAXB-mapped root element that holds a list of authorization sets and gives it value equality,
 * hashing and text rendering. The getter creates the list on first access. Equals, hashCode and
 * appendFields each read the field directly and treat an empty list the same as a null one, so two
 * objects that differ only in that way compare equal, hash alike and print alike.
 */
package com.dranomex.weblogger.schema.authorizations;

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
 * With FIELD access, JAXB binds the field directly rather than going through the getter.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "authorizationSet"
})
@XmlRootElement(name = "authorizationList")
public class AuthorizationList implements ToString  {
	
	protected List<AuthorizationSet> authorizationSet;

	@SuppressWarnings("javadoc")
	public List<AuthorizationSet> getAuthorizationSet() {
        // There is no setter, so callers fill the list by adding to the live list this getter
        // returns.
        if (authorizationSet == null) {
        	authorizationSet = new ArrayList<AuthorizationSet>();
        }
        return this.authorizationSet;
    }
	
	@SuppressWarnings("javadoc")
	public boolean equals(Object object) {
        if (!(object instanceof AuthorizationList)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final AuthorizationList that = ((AuthorizationList) object);
        {
            // An empty list is treated the same as an absent one
            List<AuthorizationSet> lhsAuthorizationSet;
            // The field is checked before the getter is called, so comparing never allocates a
            // list on either object.
            lhsAuthorizationSet = (((this.authorizationSet!= null)&&(!this.authorizationSet.isEmpty()))?this.getAuthorizationSet():null);
            List<AuthorizationSet> rhsAuthorizationSet;
            rhsAuthorizationSet = (((that.authorizationSet!= null)&&(!that.authorizationSet.isEmpty()))?that.getAuthorizationSet():null);
            if (lhsAuthorizationSet != null) {
                if (rhsAuthorizationSet == null) {
                    return false;
                }
                if (!lhsAuthorizationSet.equals(rhsAuthorizationSet)) {
                    return false;
                }
            } else if (rhsAuthorizationSet != null) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("javadoc")
    public int hashCode() {
        // The hash starts at 1 and is multiplied to 31, then the list's hash is added. A null list
        // and an empty list both leave 31, which matches equals treating them alike.
        int currentHashCode = 1;
        currentHashCode *= 31;
        List<AuthorizationSet> theAuthorizationSet;
        theAuthorizationSet = (((this.authorizationSet!= null)&&(!this.authorizationSet.isEmpty()))?this.getAuthorizationSet():null);
        if (theAuthorizationSet != null) {
            currentHashCode += theAuthorizationSet.hashCode();
        }
        return currentHashCode;
    }
    
    @SuppressWarnings("javadoc")
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // The null locator marks this object as the root of the rendered text.
        append(null, buffer, strategy);
        return buffer.toString();
    }

	@SuppressWarnings("javadoc")
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }
    
	@SuppressWarnings("javadoc")
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            List<AuthorizationSet> theAuthorizationSet;
            // An empty list is passed as null so that it renders the same as an absent one.
            theAuthorizationSet = (((this.authorizationSet!= null)&&(!this.authorizationSet.isEmpty()))?this.getAuthorizationSet():null);
            strategy.appendField(locator, this, "authorizationSet", buffer, theAuthorizationSet);
        }
        return buffer;
    }
}

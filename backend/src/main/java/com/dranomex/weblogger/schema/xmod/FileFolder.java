/*
 * Maps one XML element of type fileFolder to a Java object whose data all comes from XML
 * attributes: eight strings and four permission flags. Field access lets JAXB fill the fields
 * directly, so the setters serve code that builds or edits an entry by hand. The flags are kept as
 * nullable Booleans so that an absent attribute stays distinct from an explicit value, and the
 * is-methods turn absence into a default. equals, hashCode and appendFields walk the same twelve
 * fields in the same order and read the flags the same way, so they stay consistent with each
 * other, though not with the is-method defaults.
 */
package com.dranomex.weblogger.schema.xmod;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * Field access binds every non-static, non-transient field. With no XmlRootElement the type is
 * read and written only as a nested element, such as the entries held by FileFolderList.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fileFolder")
public class FileFolder  implements ToString {

	@XmlAttribute(name = "type")
	protected String type;
	@XmlAttribute(name = "prefix")
	protected String prefix;
    /**
     * The required flag on path and alias shapes the generated schema only. Plain unmarshalling
     * without schema validation does not reject input that lacks them, so both can still be null
     * here.
     */
    @XmlAttribute(name = "path", required = true)
    protected String path;
    @XmlAttribute(name = "alias", required = true)
    protected String alias;
    @XmlAttribute(name = "description")
    protected String description;    
    @XmlAttribute(name = "domain")
    protected String domain;    
    @XmlAttribute(name = "username")
    protected String username;
    @XmlAttribute(name = "password")
    protected String password;
    /**
     * For each of the four flags, null means the attribute was absent. The matching is-method then
     * supplies a default instead of the stored value.
     */
    @XmlAttribute(name = "read")
    protected Boolean read;
    @XmlAttribute(name = "write")
    protected Boolean write;
    @XmlAttribute(name = "delete")
    protected Boolean delete;
    @XmlAttribute(name = "create")
    protected Boolean create;

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }
    
    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String value) {
       this.prefix = value;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String value) {
        this.path = value;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String value) {
        this.alias = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }
    
    public String getDomain() {
        return domain;
    }

    public void setDomain(String value) {
        this.domain = value;
    }    

    public String getUsername() {
        return username;
    }

    public void setUsername(String value) {
        this.username = value;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String value) {
        this.password = value;
    }
    
    /**
     * An absent read attribute grants read access. An explicit value is unboxed and returned as
     * given.
     */
    public boolean isRead() {
        if (read == null) {
            return true;
        } else {
            return read;
        }
    }

    /**
     * Passing null clears the explicit value. The getter then falls back to its default, while
     * equals, hashCode and appendFields treat the flag as false.
     */
    public void setRead(Boolean value) {
        this.read = value;
    }

    /**
     * An absent write attribute grants write access, as with read.
     */
    public boolean isWrite() {
        if (write == null) {
            return true;
        } else {
            return write;
        }
    }

    public void setWrite(Boolean value) {
        this.write = value;
    }
    
    /**
     * Unlike the other three flags, delete defaults to false when the attribute is absent, so
     * deletion has to be granted explicitly.
     */
    public boolean isDelete() {
        if (delete == null) {
            return false;
        } else {
            return delete;
        }
    }

    public void setDelete(Boolean value) {
        this.delete = value;
    }
    
    /**
     * An absent create attribute grants creation, the same default as read and write.
     */
    public boolean isCreate() {
        if (create == null) {
            return true;
        } else {
            return create;
        }
    }

    public void setCreate(Boolean value) {
        this.create = value;
    }    
    
    @Override
	public boolean equals(Object object) {
        if (!(object instanceof FileFolder)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        FileFolder that = ((FileFolder) object);
        String lhsType;
        lhsType = this.getType();
        String rhsType;
        rhsType = that.getType();
        if (lhsType!= null) {
            if (rhsType == null) {
                return false;
            }
            if (!lhsType.equals(rhsType)) {
                return false;
            }
        } else {
            if (rhsType != null) {
                return false;
            }
        }    	
        String lhsPrefix;
        lhsPrefix = this.getPrefix();
        String rhsPrefix;
        rhsPrefix = that.getPrefix();
        if (lhsPrefix!= null) {
            if (rhsPrefix == null) {
                return false;
            }
            if (!lhsPrefix.equals(rhsPrefix)) {
                return false;
            }
        } else {
            if (rhsPrefix != null) {
                return false;
            }
        }         
        String lhsPath;
        lhsPath = this.getPath();
        String rhsPath;
        rhsPath = that.getPath();
        if (lhsPath!= null) {
            if (rhsPath == null) {
                return false;
            }
            if (!lhsPath.equals(rhsPath)) {
                return false;
            }
        } else {
            if (rhsPath != null) {
                return false;
            }
        }    
        String lhsAlias;
        lhsAlias = this.getAlias();
        String rhsAlias;
        rhsAlias = that.getAlias();
        if (lhsAlias!= null) {
            if (rhsAlias == null) {
                return false;
            }
            if (!lhsAlias.equals(rhsAlias)) {
                return false;
            }
        } else {
            if (rhsAlias != null) {
                return false;
            }
        }
        String lhsDescription;
        lhsDescription = this.getDescription();
        String rhsDescription;
        rhsDescription = that.getDescription();
        if (lhsDescription!= null) {
            if (rhsDescription == null) {
                return false;
            }
            if (!lhsDescription.equals(rhsDescription)) {
                return false;
            }
        } else {
            if (rhsDescription != null) {
                return false;
            }
        }        
        String lhsDomain;
        lhsDomain = this.getDomain();
        String rhsDomain;
        rhsDomain = that.getDomain();
        if (lhsDomain!= null) {
            if (rhsDomain == null) {
                return false;
            }
            if (!lhsDomain.equals(rhsDomain)) {
                return false;
            }
        } else {
            if (rhsDomain != null) {
                return false;
            }
        }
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
        }
        else {
            if (rhsPassword != null) {
                return false;
            }
        }
        // Here the raw field decides, not the getter default: a null flag counts as false. So read
        // unset equals read set to false, yet read unset differs from read set to true, even
        // though isRead() returns true for both.
        boolean lhsRead;
        if (this.read!= null) {
            lhsRead = this.isRead();
        } else {
            lhsRead = false;
        }
        boolean rhsRead;
        if (that.read!= null) {
            rhsRead = that.isRead();
        } else {
            rhsRead = false;
        }
        if (lhsRead!= rhsRead) {
            return false;
        }
        boolean lhsWrite;
        if (this.write!= null) {
            lhsWrite = this.isWrite();
        } else {
            lhsWrite = false;
        }
        boolean rhsWrite;
        if (that.write!= null) {
            rhsWrite = that.isWrite();
        } else {
            rhsWrite = false;
        }
        if (lhsWrite!= rhsWrite) {
            return false;
        }
        // The same null-as-false rule applies. For delete it happens to match isDelete, whose own
        // default is also false.
        boolean lhsDelete;
        if (this.delete!= null) {
            lhsDelete = this.isDelete();
        } else {
            lhsDelete = false;
        }
        boolean rhsDelete;
        if (that.delete!= null) {
            rhsDelete = that.isDelete();
        } else {
            rhsDelete = false;
        }
        if (lhsDelete!= rhsDelete) {
            return false;
        }
        boolean lhsCreate;
        if (this.create!= null) {
            lhsCreate = this.isCreate();
        } else {
            lhsCreate = false;
        }
        boolean rhsCreate;
        if (that.create!= null) {
            rhsCreate = that.isCreate();
        } else {
            rhsCreate = false;
        }
        if (lhsCreate!= rhsCreate) {
            return false;
        }               
        return true;
    }

    @Override
	public int hashCode() {
        int currentHashCode = 1;
        currentHashCode *= 31;
        String theType;
        theType = this.getType();
        if (theType!= null) {
            currentHashCode += theType.hashCode();
        }
        currentHashCode *= 31;
        String thePrefix;
        thePrefix = this.getPrefix();
        if (thePrefix!= null) {
            currentHashCode += thePrefix.hashCode();
        }
        currentHashCode *= 31;
        String thePath;
        thePath = this.getPath();
        if (thePath!= null) {
            currentHashCode += thePath.hashCode();
        }
        currentHashCode *= 31;
        String theAlias;
        theAlias = this.getAlias();
        if (theAlias!= null) {
            currentHashCode += theAlias.hashCode();
        }
        currentHashCode *= 31;
        String theDescription;
        theDescription = this.getDescription();
        if (theDescription!= null) {
            currentHashCode += theDescription.hashCode();
        }
        currentHashCode *= 31;
        String theDomain;
        theDomain = this.getDomain();
        if (theDomain!= null) {
            currentHashCode += theDomain.hashCode();
        }
        currentHashCode *= 31;
        String theUsername;
        theUsername = this.getUsername();
        if (theUsername!= null) {
            currentHashCode += theUsername.hashCode();
        }
        currentHashCode *= 31;
        String thePassword;
        thePassword = this.getPassword();
        if (thePassword!= null) {
            currentHashCode += thePassword.hashCode();
        }
        // A flag adds 1231 when true and 1237 when false, the values Boolean.hashCode uses. Null
        // counts as false exactly as in equals, so an unset read turns a running hash h into
        // h*31+1237.
        currentHashCode *= 31;
        boolean theRead;
        if (this.read!= null) {
            theRead = this.isRead();
        } else {
            theRead = false;
        }
        currentHashCode += (theRead ? 1231 : 1237);
        currentHashCode *= 31;
        boolean theWrite;
        if (this.write!= null) {
            theWrite = this.isWrite();
        } else {
            theWrite = false;
        }
        currentHashCode += (theWrite ? 1231 : 1237);
        currentHashCode *= 31;
        boolean theDelete;
        if (this.delete!= null) {
            theDelete = this.isDelete();
        } else {
            theDelete = false;
        }
        currentHashCode += (theDelete ? 1231 : 1237);
        currentHashCode *= 31;
        boolean theCreate;
        if (this.create!= null) {
            theCreate = this.isCreate();
        } else {
            theCreate = false;
        }
        currentHashCode += (theCreate ? 1231 : 1237);        
        return currentHashCode;
    }

    @Override
	public String toString() {
        ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * Wraps appendFields between the strategy's start and end markers and returns the same buffer.
     * That lets the call be chained or embedded in an enclosing object's output.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    /**
     * Writes each field under its XML attribute name, in declaration order, into the caller's
     * buffer.
     */
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        String theType;
        theType = this.getType();
        strategy.appendField(locator, this, "type", buffer, theType);    
        String thePrefix;
        thePrefix = this.getPrefix();
        strategy.appendField(locator, this, "prefix", buffer, thePrefix);
        String thePath;
        thePath = this.getPath();
        strategy.appendField(locator, this, "path", buffer, thePath);
        String theAlias;
        theAlias = this.getAlias();
        strategy.appendField(locator, this, "alias", buffer, theAlias);
        String theDescription;
        theDescription = this.getDescription();
        strategy.appendField(locator, this, "description", buffer, theDescription);
        String theDomain;
        theDomain = this.getDomain();
        strategy.appendField(locator, this, "domain", buffer, theDomain);
        String theUsername;
        theUsername = this.getUsername();
        strategy.appendField(locator, this, "username", buffer, theUsername);
        String thePassword;
        thePassword = this.getPassword();
        strategy.appendField(locator, this, "password", buffer, thePassword);
        // Flags are printed with the null-as-false reading used by equals. An unset read therefore
        // shows as false even though isRead() returns true.
        boolean theRead;
        if (this.read!= null) {
            theRead = this.isRead();
        } else {
            theRead = false;
        }
        strategy.appendField(locator, this, "read", buffer, theRead);
        boolean theWrite;
        if (this.write!= null) {
            theWrite = this.isWrite();
        } else {
            theWrite = false;
        }
        strategy.appendField(locator, this, "write", buffer, theWrite);
        boolean theDelete;
        if (this.delete!= null) {
            theDelete = this.isDelete();
        } else {
            theDelete = false;
        }
        strategy.appendField(locator, this, "delete", buffer, theDelete);
        boolean theCreate;
        if (this.create!= null) {
            theCreate = this.isCreate();
        } else {
            theCreate = false;
        }
        strategy.appendField(locator, this, "create", buffer, theCreate);
        return buffer;
    }
}

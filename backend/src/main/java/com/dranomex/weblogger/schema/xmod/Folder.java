/*
 * Holds one folder entry that JAXB binds from XML: three nested list elements in a fixed order,
 * plus attributes for the folder's name, path and description, optional credentials, six
 * permission flags and three size limits. JAXB reads and writes the fields directly. The getters
 * and setters only pass values through, except the permission getters, which turn an unset flag
 * into a default. equals, hashCode and appendFields visit the same fields in the same order and
 * handle null the same way, so two instances that compare equal also hash alike. toString runs
 * through append and appendFields with the shared JAXB string strategy.
 */
package com.dranomex.weblogger.schema.xmod;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * Field access means JAXB fills and reads the protected fields directly and never calls the
 * setters, so logic added to a setter will not run during unmarshalling. propOrder fixes the order
 * of the three child elements when marshalling. Every other field is declared as an XML attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "folder", propOrder = {
    "allowedSubfolderList",
    "allowedFilesList",
    "allowedFileTypesList"
})
public class Folder implements ToString {

    // The three list fields have no annotation, so under field access each maps to a child element
    // named after the field. Each stays null when its element is absent from the XML.
    protected AllowedSubfolderList allowedSubfolderList;
    protected AllowedFilesList allowedFilesList;
    protected AllowedFileTypesList allowedFileTypesList;
    // folderName, absolutePath and folderDescription are marked required in the binding, but the
    // setters below accept null, so code that builds a Folder by hand can still leave them unset.
    @XmlAttribute(name = "folderName", required = true)
    protected String folderName;
    @XmlAttribute(name = "absolutePath", required = true)
    protected String absolutePath;
    @XmlAttribute(name = "folderDescription", required = true)
    protected String folderDescription;
    // userName and password are optional attributes and stay null when they are absent.
    @XmlAttribute(name = "userName")
    protected String userName;
    @XmlAttribute(name = "password")
    protected String password;
    // The six permission flags are boxed Booleans, so an absent attribute stays null and the
    // is-getters can tell it apart from an explicit value and substitute a default.
    @XmlAttribute(name = "read")
    protected Boolean read;
    @XmlAttribute(name = "createSubfolder")
    protected Boolean createSubfolder;
    @XmlAttribute(name = "createFile")
    protected Boolean createFile;
    @XmlAttribute(name = "deleteSubfolder")
    protected Boolean deleteSubfolder;
    @XmlAttribute(name = "deleteFile")
    protected Boolean deleteFile;
    @XmlAttribute(name = "updateFile")
    protected Boolean updateFile;
    // The three limits use BigInteger to hold an unbounded XML integer. No range or sign check is
    // done here, and null means the attribute was absent.
    @XmlAttribute(name = "maxFileSize")
    protected BigInteger maxFileSize;
    @XmlAttribute(name = "actualFreeMemory")
    protected BigInteger actualFreeMemory;
    @XmlAttribute(name = "maxFileNumber")
    protected BigInteger maxFileNumber;

    // Returns the bound list object itself, or null when the element was absent. Changes made
    // through the returned reference are seen by this folder.
    public AllowedSubfolderList getAllowedSubfolderList() {
        return allowedSubfolderList;
    }

    // Accepts null, which drops the element from the next marshal and makes equals treat it as
    // absent.
    public void setAllowedSubfolderList(AllowedSubfolderList value) {
        this.allowedSubfolderList = value;
    }

    public AllowedFilesList getAllowedFilesList() {
        return allowedFilesList;
    }

    public void setAllowedFilesList(AllowedFilesList value) {
        this.allowedFilesList = value;
    }

    public AllowedFileTypesList getAllowedFileTypesList() {
        return allowedFileTypesList;
    }

    public void setAllowedFileTypesList(AllowedFileTypesList value) {
        this.allowedFileTypesList = value;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String value) {
        this.folderName = value;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setAbsolutePath(String value) {
        this.absolutePath = value;
    }

    public String getFolderDescription() {
        return folderDescription;
    }

    public void setFolderDescription(String value) {
        this.folderDescription = value;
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

    // An unset read flag reports true, so the folder counts as readable unless the attribute is
    // given as false.
    public boolean isRead() {
        if (read == null) {
            return true;
        } else {
            return read;
        }
    }

    // Passing null puts the flag back to unset, after which isRead reports true again.
    public void setRead(Boolean value) {
        this.read = value;
    }

    // An unset createSubfolder reports false. The other write-style flags below default the same
    // way, so each one must be granted explicitly.
    public boolean isCreateSubfolder() {
        if (createSubfolder == null) {
            return false;
        } else {
            return createSubfolder;
        }
    }

    public void setCreateSubfolder(Boolean value) {
        this.createSubfolder = value;
    }

    public boolean isCreateFile() {
        if (createFile == null) {
            return false;
        } else {
            return createFile;
        }
    }

    public void setCreateFile(Boolean value) {
        this.createFile = value;
    }

    public boolean isDeleteSubfolder() {
        if (deleteSubfolder == null) {
            return false;
        } else {
            return deleteSubfolder;
        }
    }

    public void setDeleteSubfolder(Boolean value) {
        this.deleteSubfolder = value;
    }

    public boolean isDeleteFile() {
        if (deleteFile == null) {
            return false;
        } else {
            return deleteFile;
        }
    }

    public void setDeleteFile(Boolean value) {
        this.deleteFile = value;
    }

    public boolean isUpdateFile() {
        if (updateFile == null) {
            return false;
        } else {
            return updateFile;
        }
    }

    public void setUpdateFile(Boolean value) {
        this.updateFile = value;
    }

    // Returns null when the attribute was absent. Callers that compare sizes must handle that case
    // before calling compareTo.
    public BigInteger getMaxFileSize() {
        return maxFileSize;
    }

    public void setMaxFileSize(BigInteger value) {
        this.maxFileSize = value;
    }

    public BigInteger getActualFreeMemory() {
        return actualFreeMemory;
    }

    public void setActualFreeMemory(BigInteger value) {
        this.actualFreeMemory = value;
    }

    public BigInteger getMaxFileNumber() {
        return maxFileNumber;
    }

    public void setMaxFileNumber(BigInteger value) {
        this.maxFileNumber = value;
    }

    // Compares the fields in declaration order and returns at the first mismatch. The instanceof
    // test also returns false for a null argument before any field is read.
    public boolean equals(Object object) {
        if (!(object instanceof Folder)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        Folder that = ((Folder) object);
        {
            // Each block compares one field null-safely: two nulls match, a null against a value
            // fails, and two values are compared with their own equals, so the nested list types
            // decide how their contents compare.
            AllowedSubfolderList lhsAllowedSubfolderList;
            lhsAllowedSubfolderList = this.getAllowedSubfolderList();
            AllowedSubfolderList rhsAllowedSubfolderList;
            rhsAllowedSubfolderList = that.getAllowedSubfolderList();
            if (lhsAllowedSubfolderList!= null) {
                if (rhsAllowedSubfolderList!= null) {
                    if (!lhsAllowedSubfolderList.equals(rhsAllowedSubfolderList)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsAllowedSubfolderList!= null) {
                    return false;
                }
            }
        }
        {
            AllowedFilesList lhsAllowedFilesList;
            lhsAllowedFilesList = this.getAllowedFilesList();
            AllowedFilesList rhsAllowedFilesList;
            rhsAllowedFilesList = that.getAllowedFilesList();
            if (lhsAllowedFilesList!= null) {
                if (rhsAllowedFilesList!= null) {
                    if (!lhsAllowedFilesList.equals(rhsAllowedFilesList)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsAllowedFilesList!= null) {
                    return false;
                }
            }
        }
        {
            AllowedFileTypesList lhsAllowedFileTypesList;
            lhsAllowedFileTypesList = this.getAllowedFileTypesList();
            AllowedFileTypesList rhsAllowedFileTypesList;
            rhsAllowedFileTypesList = that.getAllowedFileTypesList();
            if (lhsAllowedFileTypesList!= null) {
                if (rhsAllowedFileTypesList!= null) {
                    if (!lhsAllowedFileTypesList.equals(rhsAllowedFileTypesList)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsAllowedFileTypesList!= null) {
                    return false;
                }
            }
        }
        {
            // String fields use String.equals, so the comparison is case-sensitive: the names
            // "Logs" and "logs" differ.
            String lhsFolderName;
            lhsFolderName = this.getFolderName();
            String rhsFolderName;
            rhsFolderName = that.getFolderName();
            if (lhsFolderName!= null) {
                if (rhsFolderName!= null) {
                    if (!lhsFolderName.equals(rhsFolderName)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsFolderName!= null) {
                    return false;
                }
            }
        }
        {
            String lhsAbsolutePath;
            lhsAbsolutePath = this.getAbsolutePath();
            String rhsAbsolutePath;
            rhsAbsolutePath = that.getAbsolutePath();
            if (lhsAbsolutePath!= null) {
                if (rhsAbsolutePath!= null) {
                    if (!lhsAbsolutePath.equals(rhsAbsolutePath)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsAbsolutePath!= null) {
                    return false;
                }
            }
        }
        {
            String lhsFolderDescription;
            lhsFolderDescription = this.getFolderDescription();
            String rhsFolderDescription;
            rhsFolderDescription = that.getFolderDescription();
            if (lhsFolderDescription!= null) {
                if (rhsFolderDescription!= null) {
                    if (!lhsFolderDescription.equals(rhsFolderDescription)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsFolderDescription!= null) {
                    return false;
                }
            }
        }
        {
            String lhsUserName;
            lhsUserName = this.getUserName();
            String rhsUserName;
            rhsUserName = that.getUserName();
            if (lhsUserName!= null) {
                if (rhsUserName!= null) {
                    if (!lhsUserName.equals(rhsUserName)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsUserName!= null) {
                    return false;
                }
            }
        }
        {
            String lhsPassword;
            lhsPassword = this.getPassword();
            String rhsPassword;
            rhsPassword = that.getPassword();
            if (lhsPassword!= null) {
                if (rhsPassword!= null) {
                    if (!lhsPassword.equals(rhsPassword)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsPassword!= null) {
                    return false;
                }
            }
        }
        {
            // Here an unset read counts as false, not the true that isRead reports. So a folder
            // with read unset equals one with read=false but differs from one with read=true, even
            // though isRead returns true for both.
            boolean lhsRead;
            lhsRead = (((this.read!= null)?this.isRead(): false));
            boolean rhsRead;
            rhsRead = (((that.read!= null)?that.isRead(): false));
            if (lhsRead!= rhsRead) {
                return false;
            }
        }
        {
            // The write flags count an unset value as false, which matches their getters, so unset
            // and an explicit false compare equal.
            boolean lhsCreateSubfolder;
            lhsCreateSubfolder = (((this.createSubfolder!= null)?this.isCreateSubfolder(): false));
            boolean rhsCreateSubfolder;
            rhsCreateSubfolder = (((that.createSubfolder!= null)?that.isCreateSubfolder(): false));
            if (lhsCreateSubfolder!= rhsCreateSubfolder) {
                return false;
            }
        }
        {
            boolean lhsCreateFile;
            lhsCreateFile = (((this.createFile!= null)?this.isCreateFile(): false));
            boolean rhsCreateFile;
            rhsCreateFile = (((that.createFile!= null)?that.isCreateFile(): false));
            if (lhsCreateFile!= rhsCreateFile) {
                return false;
            }
        }
        {
            boolean lhsDeleteSubfolder;
            lhsDeleteSubfolder = (((this.deleteSubfolder!= null)?this.isDeleteSubfolder(): false));
            boolean rhsDeleteSubfolder;
            rhsDeleteSubfolder = (((that.deleteSubfolder!= null)?that.isDeleteSubfolder(): false));
            if (lhsDeleteSubfolder!= rhsDeleteSubfolder) {
                return false;
            }
        }
        {
            boolean lhsDeleteFile;
            lhsDeleteFile = (((this.deleteFile!= null)?this.isDeleteFile(): false));
            boolean rhsDeleteFile;
            rhsDeleteFile = (((that.deleteFile!= null)?that.isDeleteFile(): false));
            if (lhsDeleteFile!= rhsDeleteFile) {
                return false;
            }
        }
        {
            boolean lhsUpdateFile;
            lhsUpdateFile = (((this.updateFile!= null)?this.isUpdateFile(): false));
            boolean rhsUpdateFile;
            rhsUpdateFile = (((that.updateFile!= null)?that.isUpdateFile(): false));
            if (lhsUpdateFile!= rhsUpdateFile) {
                return false;
            }
        }
        {
            // BigInteger.equals compares numeric value. An absent limit (null) does not equal a
            // limit of 0.
            BigInteger lhsMaxFileSize;
            lhsMaxFileSize = this.getMaxFileSize();
            BigInteger rhsMaxFileSize;
            rhsMaxFileSize = that.getMaxFileSize();
            if (lhsMaxFileSize!= null) {
                if (rhsMaxFileSize!= null) {
                    if (!lhsMaxFileSize.equals(rhsMaxFileSize)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsMaxFileSize!= null) {
                    return false;
                }
            }
        }
        {
            BigInteger lhsActualFreeMemory;
            lhsActualFreeMemory = this.getActualFreeMemory();
            BigInteger rhsActualFreeMemory;
            rhsActualFreeMemory = that.getActualFreeMemory();
            if (lhsActualFreeMemory!= null) {
                if (rhsActualFreeMemory!= null) {
                    if (!lhsActualFreeMemory.equals(rhsActualFreeMemory)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsActualFreeMemory!= null) {
                    return false;
                }
            }
        }
        {
            BigInteger lhsMaxFileNumber;
            lhsMaxFileNumber = this.getMaxFileNumber();
            BigInteger rhsMaxFileNumber;
            rhsMaxFileNumber = that.getMaxFileNumber();
            if (lhsMaxFileNumber!= null) {
                if (rhsMaxFileNumber!= null) {
                    if (!lhsMaxFileNumber.equals(rhsMaxFileNumber)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsMaxFileNumber!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    // Builds the hash with the usual 31-multiplier chain. It starts at 1, and for each field
    // multiplies by 31 and then adds the field's hash, adding nothing for null. int overflow wraps
    // silently. Because the running value is multiplied at every step, field order changes the
    // result, and the fields here must stay the same set as in equals.
    public int hashCode() {
        int currentHashCode = 1;
        // Example: if allowedSubfolderList is null, this step gives 1*31 = 31 and nothing is
        // added. The next step then multiplies by 31 again, giving 961 before the second field is
        // added.
        currentHashCode *= 31;
        {
            AllowedSubfolderList theAllowedSubfolderList;
            theAllowedSubfolderList = this.getAllowedSubfolderList();
            if (theAllowedSubfolderList!= null) {
                currentHashCode += theAllowedSubfolderList.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            AllowedFilesList theAllowedFilesList;
            theAllowedFilesList = this.getAllowedFilesList();
            if (theAllowedFilesList!= null) {
                currentHashCode += theAllowedFilesList.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            AllowedFileTypesList theAllowedFileTypesList;
            theAllowedFileTypesList = this.getAllowedFileTypesList();
            if (theAllowedFileTypesList!= null) {
                currentHashCode += theAllowedFileTypesList.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            String theFolderName;
            theFolderName = this.getFolderName();
            if (theFolderName!= null) {
                currentHashCode += theFolderName.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            String theAbsolutePath;
            theAbsolutePath = this.getAbsolutePath();
            if (theAbsolutePath!= null) {
                currentHashCode += theAbsolutePath.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            String theFolderDescription;
            theFolderDescription = this.getFolderDescription();
            if (theFolderDescription!= null) {
                currentHashCode += theFolderDescription.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            String theUserName;
            theUserName = this.getUserName();
            if (theUserName!= null) {
                currentHashCode += theUserName.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            String thePassword;
            thePassword = this.getPassword();
            if (thePassword!= null) {
                currentHashCode += thePassword.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            // As in equals, an unset read hashes as false. Booleans add 1231 for true and 1237 for
            // false, the same values Boolean.hashCode uses, so an unset read adds 1237.
            boolean theRead;
            theRead = (((this.read!= null)?this.isRead(): false));
            currentHashCode += ((theRead? 1231 : 1237));
        }
        currentHashCode *= 31;
        {
            boolean theCreateSubfolder;
            theCreateSubfolder = (((this.createSubfolder!= null)?this.isCreateSubfolder(): false));
            currentHashCode += ((theCreateSubfolder? 1231 : 1237));
        }
        currentHashCode *= 31;
        {
            boolean theCreateFile;
            theCreateFile = (((this.createFile!= null)?this.isCreateFile(): false));
            currentHashCode += ((theCreateFile? 1231 : 1237));
        }
        currentHashCode *= 31;
        {
            boolean theDeleteSubfolder;
            theDeleteSubfolder = (((this.deleteSubfolder!= null)?this.isDeleteSubfolder(): false));
            currentHashCode += ((theDeleteSubfolder? 1231 : 1237));
        }
        currentHashCode *= 31;
        {
            boolean theDeleteFile;
            theDeleteFile = (((this.deleteFile!= null)?this.isDeleteFile(): false));
            currentHashCode += ((theDeleteFile? 1231 : 1237));
        }
        currentHashCode *= 31;
        {
            boolean theUpdateFile;
            theUpdateFile = (((this.updateFile!= null)?this.isUpdateFile(): false));
            currentHashCode += ((theUpdateFile? 1231 : 1237));
        }
        currentHashCode *= 31;
        {
            BigInteger theMaxFileSize;
            theMaxFileSize = this.getMaxFileSize();
            if (theMaxFileSize!= null) {
                currentHashCode += theMaxFileSize.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            BigInteger theActualFreeMemory;
            theActualFreeMemory = this.getActualFreeMemory();
            if (theActualFreeMemory!= null) {
                currentHashCode += theActualFreeMemory.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            BigInteger theMaxFileNumber;
            theMaxFileNumber = this.getMaxFileNumber();
            if (theMaxFileNumber!= null) {
                currentHashCode += theMaxFileNumber.hashCode();
            }
        }
        return currentHashCode;
    }

    public String toString() {
        // The locator is null because this object is the top of the rendered graph. The strategy
        // renders the nested values itself.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Wraps the field output in the strategy's start and end markers and returns the same buffer
    // it was given, so a parent object can nest this output inside its own.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Appends each field under its XML name, in the same order as equals. Null values are passed
    // to the strategy unchanged.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            AllowedSubfolderList theAllowedSubfolderList;
            theAllowedSubfolderList = this.getAllowedSubfolderList();
            strategy.appendField(locator, this, "allowedSubfolderList", buffer, theAllowedSubfolderList);
        }
        {
            AllowedFilesList theAllowedFilesList;
            theAllowedFilesList = this.getAllowedFilesList();
            strategy.appendField(locator, this, "allowedFilesList", buffer, theAllowedFilesList);
        }
        {
            AllowedFileTypesList theAllowedFileTypesList;
            theAllowedFileTypesList = this.getAllowedFileTypesList();
            strategy.appendField(locator, this, "allowedFileTypesList", buffer, theAllowedFileTypesList);
        }
        {
            String theFolderName;
            theFolderName = this.getFolderName();
            strategy.appendField(locator, this, "folderName", buffer, theFolderName);
        }
        {
            String theAbsolutePath;
            theAbsolutePath = this.getAbsolutePath();
            strategy.appendField(locator, this, "absolutePath", buffer, theAbsolutePath);
        }
        {
            String theFolderDescription;
            theFolderDescription = this.getFolderDescription();
            strategy.appendField(locator, this, "folderDescription", buffer, theFolderDescription);
        }
        {
            String theUserName;
            theUserName = this.getUserName();
            strategy.appendField(locator, this, "userName", buffer, theUserName);
        }
        {
            String thePassword;
            thePassword = this.getPassword();
            strategy.appendField(locator, this, "password", buffer, thePassword);
        }
        {
            boolean theRead;
            // Unset flags are printed as false, including read, so for an unset read the printed
            // value differs from what isRead returns.
            theRead = (((this.read!= null)?this.isRead(): false));
            strategy.appendField(locator, this, "read", buffer, theRead);
        }
        {
            boolean theCreateSubfolder;
            theCreateSubfolder = (((this.createSubfolder!= null)?this.isCreateSubfolder(): false));
            strategy.appendField(locator, this, "createSubfolder", buffer, theCreateSubfolder);
        }
        {
            boolean theCreateFile;
            theCreateFile = (((this.createFile!= null)?this.isCreateFile(): false));
            strategy.appendField(locator, this, "createFile", buffer, theCreateFile);
        }
        {
            boolean theDeleteSubfolder;
            theDeleteSubfolder = (((this.deleteSubfolder!= null)?this.isDeleteSubfolder(): false));
            strategy.appendField(locator, this, "deleteSubfolder", buffer, theDeleteSubfolder);
        }
        {
            boolean theDeleteFile;
            theDeleteFile = (((this.deleteFile!= null)?this.isDeleteFile(): false));
            strategy.appendField(locator, this, "deleteFile", buffer, theDeleteFile);
        }
        {
            boolean theUpdateFile;
            theUpdateFile = (((this.updateFile!= null)?this.isUpdateFile(): false));
            strategy.appendField(locator, this, "updateFile", buffer, theUpdateFile);
        }
        {
            // An absent limit is handed to the strategy as null, not as zero.
            BigInteger theMaxFileSize;
            theMaxFileSize = this.getMaxFileSize();
            strategy.appendField(locator, this, "maxFileSize", buffer, theMaxFileSize);
        }
        {
            BigInteger theActualFreeMemory;
            theActualFreeMemory = this.getActualFreeMemory();
            strategy.appendField(locator, this, "actualFreeMemory", buffer, theActualFreeMemory);
        }
        {
            BigInteger theMaxFileNumber;
            theMaxFileNumber = this.getMaxFileNumber();
            strategy.appendField(locator, this, "maxFileNumber", buffer, theMaxFileNumber);
        }
        return buffer;
    }

}

/*
 * Root element fileFolderList holds a sequence of fileFolder entries as child elements, plus an
 * optional partProgramManager attribute. The list has no setter: getFilesFolders creates it on
 * first use and hands back the field itself, so callers add or remove entries through that list.
 * equals, hashCode and appendFields read the field directly and treat a null list and an empty
 * list alike. Thanks to that, an object whose list was never touched compares equal to one whose
 * list was only created by the getter.
 */
package com.dranomex.weblogger.schema.xmod;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "filesFolders" })
@XmlRootElement(name = "fileFolderList")
public class FileFolderList implements ToString {

    // With no explicit name, each entry is written as a child element named filesFolders in the
    // shape defined by FileFolder. As with FileFolder's attributes, required only affects the
    // schema.
    @XmlElement(required = true)
    protected List<FileFolder> filesFolders;    
    @XmlAttribute(name = "partProgramManager")
    protected String partProgramManager;
    
    // Lazily creates an empty ArrayList, so the result is never null. Changes made to the returned
    // list change this object directly.
    public List<FileFolder> getFilesFolders() {
        if (filesFolders == null) {
            filesFolders = new ArrayList<>();
        }
        return this.filesFolders;
    }
    
    public String getPartProgramManager() {
        return partProgramManager;
    }

    public void setPartProgramManager(String value) {
        this.partProgramManager = value;
    }    
    
    @Override
	public boolean equals(Object object) {
        if (!(object instanceof FileFolderList)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final FileFolderList that = ((FileFolderList) object);
        List<FileFolder> lhsFilesFolders;
        
        // The getter is only called when the list already holds entries, so comparing never
        // allocates one. Null and empty both end up as null, which makes an empty list equal to a
        // missing one.
        if ((((this.filesFolders!= null)&&(!this.filesFolders.isEmpty()))?this.getFilesFolders():null)!= null) {
        	lhsFilesFolders = (((this.filesFolders!= null)&&(!this.filesFolders.isEmpty()))?this.getFilesFolders():null);
        } else {
            lhsFilesFolders = null;
        }
        List<FileFolder> rhsFilesFolders = (((that.filesFolders!= null)&&(!that.filesFolders.isEmpty()))?that.getFilesFolders():null);
        if (lhsFilesFolders!= null) {
            if (rhsFilesFolders == null) {
                return false;
            }
            // Compares element by element with List.equals, which relies on FileFolder.equals, so
            // the order of entries matters.
            if (!lhsFilesFolders.equals(rhsFilesFolders)) {
                return false;
            }
        } else {
            if (rhsFilesFolders!= null) {
                return false;
            }
        }
        String lhsPartProgramManager;
        lhsPartProgramManager = this.getPartProgramManager();
        String rhsPartProgramManager;
        rhsPartProgramManager = that.getPartProgramManager();
        if (lhsPartProgramManager!= null) {
            if (rhsPartProgramManager == null) {
                return false;
            }
            if (!lhsPartProgramManager.equals(rhsPartProgramManager)) {
                return false;
            }
        } else {
            if (rhsPartProgramManager!= null) {
                return false;
            }
        }             
        return true;
    }

    @Override
	public int hashCode() {
        int currentHashCode = 1;
        currentHashCode *= 31;
        List<FileFolder> theFilesFolders;
        if ((((this.filesFolders!= null)&&(!this.filesFolders.isEmpty()))?this.getFilesFolders():null)!= null) {
            theFilesFolders = (((this.filesFolders!= null)&&(!this.filesFolders.isEmpty()))?this.getFilesFolders():null);
        } else {
            theFilesFolders = null;
        }
        if (theFilesFolders!= null) {
            // The List hash combines each entry's FileFolder.hashCode in order.
            currentHashCode += theFilesFolders.hashCode();
        }
        currentHashCode *= 31;
        String thePartProgramManager;
        thePartProgramManager = this.getPartProgramManager();
        if (thePartProgramManager!= null) {
            currentHashCode += thePartProgramManager.hashCode();
        }        
        return currentHashCode;
    }

    @Override
	public String toString() {
        ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // An empty list is printed as null, the same as a list that was never created, matching how
    // equals sees it.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        List<FileFolder> theFilesFolders;
        if ((((this.filesFolders!= null)&&(!this.filesFolders.isEmpty()))?this.getFilesFolders():null)!= null) {
            theFilesFolders = (((this.filesFolders!= null)&&(!this.filesFolders.isEmpty()))?this.getFilesFolders():null);
        } else {
            theFilesFolders = null;
        }
        strategy.appendField(locator, this, "filesFolders", buffer, theFilesFolders);
        String thePartProgramManager;
        thePartProgramManager = this.getPartProgramManager();
        strategy.appendField(locator, this, "partProgramManager", buffer, thePartProgramManager);        
        return buffer;
    }
    

}

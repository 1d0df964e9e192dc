/*
 * Binds the folderList root element, mapping each repeated folder child to a Folder held in a
 * list. getFolder creates the list on first use and returns the list itself, so callers add or
 * remove entries on it directly. equals, hashCode and the string output all treat a null list and
 * an empty list as the same absent value.
 */
package com.dranomex.weblogger.schema.xmod;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "folder"
})
@XmlRootElement(name = "folderList")
public class FolderList implements ToString {

    @XmlElement(required = true)
    protected List<Folder> folder;

    // There is no setter. This returns the backing list itself and creates an empty ArrayList on
    // the first call, so changes made through the returned reference are kept.
    public List<Folder> getFolder() {
        if (folder == null) {
            folder = new ArrayList<Folder>();
        }
        return this.folder;
    }

    public boolean equals(Object object) {
        if (!(object instanceof FolderList)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        FolderList that = ((FolderList) object);
        {
            List<Folder> lhsFolder;
            // Null and empty both become null here, so a new FolderList equals one whose list was
            // created but left empty. The field is read directly, so equals never creates the list
            // as a side effect. Non-empty lists compare element by element, in order, through
            // Folder.equals.
            lhsFolder = ((this.folder!= null)&&(!this.folder.isEmpty())?this.getFolder(): null);
            List<Folder> rhsFolder;
            rhsFolder = ((that.folder!= null)&&(!that.folder.isEmpty())?that.getFolder(): null);
            if (lhsFolder!= null) {
                if (rhsFolder!= null) {
                    if (!lhsFolder.equals(rhsFolder)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsFolder!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    public int hashCode() {
        int currentHashCode = 1;
        // A null or empty list adds nothing and yields 31, the same hash for every instance that
        // equals treats as empty.
        currentHashCode *= 31;
        {
            List<Folder> theFolder;
            theFolder = ((this.folder!= null)&&(!this.folder.isEmpty())?this.getFolder(): null);
            if (theFolder!= null) {
                currentHashCode += theFolder.hashCode();
            }
        }
        return currentHashCode;
    }

    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            List<Folder> theFolder;
            // An empty list is printed as null, matching how equals treats it.
            theFolder = ((this.folder!= null)&&(!this.folder.isEmpty())?this.getFolder(): null);
            strategy.appendField(locator, this, "folder", buffer, theFolder);
        }
        return buffer;
    }

}

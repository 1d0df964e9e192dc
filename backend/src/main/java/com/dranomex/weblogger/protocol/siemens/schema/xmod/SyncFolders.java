package com.dranomex.weblogger.protocol.siemens.schema.xmod;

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

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="folder" type="syncFolder" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "folder"
})
@XmlRootElement(name = "syncFolders")
public class SyncFolders
    implements ToString
{

    // Stays null until getFolder is first called. Equals, hashCode and toString read the field
    // directly, so they never create the list.
    @XmlElement(required = true)
    protected List<SyncFolder> folder;

    /**
     * Gets the value of the folder property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the folder property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getFolder().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link SyncFolder }
     * 
     * 
     */
    public List<SyncFolder> getFolder() {
        // Lazy creation means callers always get a non-null live list to add to. Any change made
        // through it alters this object's equality and hash.
        if (folder == null) {
            folder = new ArrayList<SyncFolder>();
        }
        return this.folder;
    }

    public boolean equals(Object object) {
        if (!(object instanceof SyncFolders)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final SyncFolders that = ((SyncFolders) object);
        {
            List<SyncFolder> lhsFolder;
            // A null list and an empty list are both treated as absent, so they compare equal.
            lhsFolder = ((this.folder!= null)&&(!this.folder.isEmpty())?this.getFolder(): null);
            List<SyncFolder> rhsFolder;
            rhsFolder = ((that.folder!= null)&&(!that.folder.isEmpty())?that.getFolder(): null);
            if (lhsFolder!= null) {
                if (rhsFolder!= null) {
                    // Lists match element by element in order, using SyncFolder.equals.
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
        // With no folders (null or empty) the result is 31; otherwise it is 31 plus the list's
        // hash.
        currentHashCode = (currentHashCode* 31);
        List<SyncFolder> theFolder;
        theFolder = ((this.folder!= null)&&(!this.folder.isEmpty())?this.getFolder(): null);
        if (theFolder!= null) {
            currentHashCode += theFolder.hashCode();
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
            List<SyncFolder> theFolder;
            // An empty list prints the same as a missing one.
            theFolder = ((this.folder!= null)&&(!this.folder.isEmpty())?this.getFolder(): null);
            strategy.appendField(locator, this, "folder", buffer, theFolder);
        }
        return buffer;
    }

}

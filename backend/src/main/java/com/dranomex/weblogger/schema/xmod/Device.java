/*
 * Binds the root "device" element of an XML document to a JAXB object tree, one field per child
 * element, with four children marked required, the rest optional, and an optional XML digital
 * signature last. JAXB fills and reads the fields directly, so the getters and setters serve
 * application code only. equals, hashCode and the toString, append and appendFields chain all walk
 * the same thirteen fields in the same order as propOrder. Each of them delegates to the child
 * object's own equals, hashCode or strategy output, so a Device is only as deep in its comparisons
 * as its child classes are.
 */
package com.dranomex.weblogger.schema.xmod;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;
import org.w3._2000._09.xmldsig_.SignatureType;

/**
 * Field access means JAXB reads and writes the protected fields directly by reflection, bypassing
 * the setters, so logic added to a setter would not run during unmarshalling or marshalling. The
 * empty type name makes this an anonymous type tied to the "device" root element. propOrder fixes
 * the order in which child elements are written, and each entry must match a field name exactly,
 * so renaming a field without updating this list makes the JAXB context fail to build.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "release",
    "description",
    "communication",
    "cloudportal",
    "sobstitutionParameters",
    "additionalParameters",
    "variableList",
    "blockList",
    "customExtension",
    "fileFolderList",
    "partProgramManager",
    "folderList",
    "signature"
})
@XmlRootElement(name = "device")
public class Device implements ToString
{

    // release, description, communication and variableList carry required=true, which marks them
    // mandatory in the element model; the equals, hashCode and appendFields code below still
    // accepts null for them exactly as for the optional fields.
    @XmlElement(required = true)
    protected Release release;
    @XmlElement(required = true)
    protected Description description;
    @XmlElement(required = true)
    protected Communication communication;
    // Fields without @XmlElement are still mapped because of field access, as child elements named
    // after the field; they stay null when the element is absent from the input and are omitted
    // when marshalling a null.
    protected Cloudportal cloudportal;
    protected SobstitutionParameters sobstitutionParameters;
    protected AdditionalParameters additionalParameters;
    @XmlElement(required = true)
    protected VariableList variableList;
    protected BlockList blockList;
    protected CustomExtension customExtension;
    protected FileFolderList fileFolderList;
    protected PartProgramManager partProgramManager;
    protected FolderList folderList;
    // The signature is bound to an element named "Signature" in the W3C XML-DSig namespace rather
    // than this schema's namespace, and its content is handled by the SignatureType binding from
    // that namespace's generated classes.
    @XmlElement(name = "Signature", namespace = "http://www.w3.org/2000/09/xmldsig#")
    protected SignatureType signature;

    // Getters return the stored child object itself, so changes made through the returned object
    // are visible in this Device and affect its equals and hashCode.
    public Release getRelease()
    {
        return release;
    }

    // Setters store the given reference as is, with no null check or copy; passing null removes
    // the element from the next marshalled output.
    public void setRelease(Release value)
    {
        this.release = value;
    }

    public Description getDescription()
    {
        return description;
    }

    public void setDescription(Description value)
    {
        this.description = value;
    }

    public Communication getCommunication()
    {
        return communication;
    }

    public void setCommunication(Communication value)
    {
        this.communication = value;
    }

    public Cloudportal getCloudportal()
    {
        return cloudportal;
    }

    public void setCloudportal(Cloudportal value)
    {
        this.cloudportal = value;
    }

    public SobstitutionParameters getSobstitutionParameters()
    {
        return sobstitutionParameters;
    }

    public void setSobstitutionParameters(SobstitutionParameters value)
    {
        this.sobstitutionParameters = value;
    }

    public AdditionalParameters getAdditionalParameters()
    {
        return additionalParameters;
    }

    public void setAdditionalParameters(AdditionalParameters value)
    {
        this.additionalParameters = value;
    }

    public VariableList getVariableList()
    {
        return variableList;
    }

    public void setVariableList(VariableList value)
    {
        this.variableList = value;
    }

    public BlockList getBlockList()
    {
        return blockList;
    }

    public void setBlockList(BlockList value)
    {
        this.blockList = value;
    }

    public CustomExtension getCustomExtension()
    {
        return customExtension;
    }

    public void setCustomExtension(CustomExtension value)
    {
        this.customExtension = value;
    }

    public FileFolderList getFileFolderList()
    {
        return fileFolderList;
    }

    public void setFileFolderList(FileFolderList value)
    {
        this.fileFolderList = value;
    }

    public PartProgramManager getPartProgramManager()
    {
        return partProgramManager;
    }

    public void setPartProgramManager(PartProgramManager value)
    {
        this.partProgramManager = value;
    }

    public FolderList getFolderList()
    {
        return folderList;
    }

    public void setFolderList(FolderList value)
    {
        this.folderList = value;
    }

    public SignatureType getSignature()
    {
        return signature;
    }

    public void setSignature(SignatureType value)
    {
        this.signature = value;
    }

    // Compares two devices field by field in propOrder order and returns false at the first
    // mismatch. Two null fields count as equal, one null and one non-null as unequal, and two
    // non-null values are compared with the child type's own equals.
    @Override
    public boolean equals(Object object)
    {
        // The instanceof test runs before anything else so that a null argument, or any object
        // that is not a Device or a subclass, yields false before the cast below.
        if (!(object instanceof Device))
        {
            return false;
        }
        // Identity shortcut: the same instance is equal to itself without walking the thirteen
        // fields.
        if (this == object)
        {
            return true;
        }
        // Each braced block below repeats one null-safe comparison for one field; a new field
        // needs its own block here, in hashCode and in appendFields, or equal objects could
        // produce different hashes or text.
        final Device that = ((Device) object);
        {
            Release lhsRelease;
            lhsRelease = this.getRelease();
            Release rhsRelease;
            rhsRelease = that.getRelease();
            // Left value present: the right one must also be present and equal by the child's
            // equals.
            if (lhsRelease!= null) 
            {
                if (rhsRelease== null) {
                    return false;
                }
                if (!lhsRelease.equals(rhsRelease)) 
                {
                    return false;
                }
            }
            else 
            {
                // Left value absent: equality holds only if the right value is absent too.
                if (rhsRelease!= null) 
                {
                    return false;
                }
            }
        }
        {
            Description lhsDescription;
            lhsDescription = this.getDescription();
            Description rhsDescription;
            rhsDescription = that.getDescription();
            if (lhsDescription!= null)
            {
                if (rhsDescription== null) 
                {
                    return false;
                }
                if (!lhsDescription.equals(rhsDescription)) 
                {
                    return false;
                }
            }
            else 
            {
                if (rhsDescription!= null) 
                {
                    return false;
                }
            }
        }
        {
            Communication lhsCommunication;
            lhsCommunication = this.getCommunication();
            Communication rhsCommunication;
            rhsCommunication = that.getCommunication();
            if (lhsCommunication!= null) 
            {
                if (rhsCommunication== null) 
                {
                    return false;
                }
                if (!lhsCommunication.equals(rhsCommunication)) 
                {
                    return false;
                }
            }
            else 
            {
                if (rhsCommunication!= null) 
                {
                    return false;
                }
            }
        }
        {
            Cloudportal lhsCloudportal;
            lhsCloudportal = this.getCloudportal();
            Cloudportal rhsCloudportal;
            rhsCloudportal = that.getCloudportal();
            if (lhsCloudportal!= null) 
            {
                if (rhsCloudportal== null) 
                {
                    return false;
                }
                if (!lhsCloudportal.equals(rhsCloudportal)) 
                {
                    return false;
                }
            }
            else 
            {
                if (rhsCloudportal!= null) 
                {
                    return false;
                }
            }
        }
        {
            SobstitutionParameters lhsSobstitutionParameters;
            lhsSobstitutionParameters = this.getSobstitutionParameters();
            SobstitutionParameters rhsSobstitutionParameters;
            rhsSobstitutionParameters = that.getSobstitutionParameters();
            if (lhsSobstitutionParameters!= null) 
            {
                if (rhsSobstitutionParameters== null) 
                {
                    return false;
                }
                if (!lhsSobstitutionParameters.equals(rhsSobstitutionParameters)) 
                {
                    return false;
                }
            }
            else 
            {
                if (rhsSobstitutionParameters!= null) 
                {
                    return false;
                }
            }
        }
        {
            AdditionalParameters lhsAdditionalParameters;
            lhsAdditionalParameters = this.getAdditionalParameters();
            AdditionalParameters rhsAdditionalParameters;
            rhsAdditionalParameters = that.getAdditionalParameters();
            if (lhsAdditionalParameters!= null) 
            {
                if (rhsAdditionalParameters== null) 
                {
                    return false;
                }
                if (!lhsAdditionalParameters.equals(rhsAdditionalParameters)) 
                {
                    return false;
                }
            }
            else 
            {
                if (rhsAdditionalParameters!= null) 
                {
                    return false;
                }
            }
        }
        {
            VariableList lhsVariableList;
            lhsVariableList = this.getVariableList();
            VariableList rhsVariableList;
            rhsVariableList = that.getVariableList();
            if (lhsVariableList!= null) 
            {
                if (rhsVariableList== null) 
                {
                    return false;
                }
                if (!lhsVariableList.equals(rhsVariableList)) 
                {
                    return false;
                }
            }
            else 
            {
                if (rhsVariableList!= null) 
                {
                    return false;
                }
            }
        }
        {
            BlockList lhsBlockList;
            lhsBlockList = this.getBlockList();
            BlockList rhsBlockList;
            rhsBlockList = that.getBlockList();
            if (lhsBlockList!= null)
            {
                if (rhsBlockList== null) 
                {
                    return false;
                }
                if (!lhsBlockList.equals(rhsBlockList)) 
                {
                    return false;
                }
            }
            else 
            {
                if (rhsBlockList!= null) {
                    return false;
                }
            }
        }
        {
            CustomExtension lhsCustomExtension;
            lhsCustomExtension = this.getCustomExtension();
            CustomExtension rhsCustomExtension;
            rhsCustomExtension = that.getCustomExtension();
            if (lhsCustomExtension!= null) 
            {
                if (rhsCustomExtension== null) 
                {
                    return false;
                }
                if (!lhsCustomExtension.equals(rhsCustomExtension)) 
                {
                    return false;
                }
            }
            else 
            {
                if (rhsCustomExtension!= null) 
                {
                    return false;
                }
            }
        }
        {
            FileFolderList lhsFileFolderList;
            lhsFileFolderList = this.getFileFolderList();
            FileFolderList rhsFileFolderList;
            rhsFileFolderList = that.getFileFolderList();
            if (lhsFileFolderList!= null) 
            {
                if (rhsFileFolderList== null) 
                {
                    return false;
                }
                if (!lhsFileFolderList.equals(rhsFileFolderList)) 
                {
                    return false;
                }
            }
            else 
            {
                if (rhsFileFolderList!= null) 
                {
                    return false;
                }
            }
        }
        {
            PartProgramManager lhsPartProgramManager;
            lhsPartProgramManager = this.getPartProgramManager();
            PartProgramManager rhsPartProgramManager;
            rhsPartProgramManager = that.getPartProgramManager();
            if (lhsPartProgramManager!= null) 
            {
                if (rhsPartProgramManager== null) 
                {
                    return false;
                }
                if (!lhsPartProgramManager.equals(rhsPartProgramManager)) 
                {
                    return false;
                }
            }
            else 
            {
                if (rhsPartProgramManager!= null) 
                {
                    return false;
                }
            }
        }
        {
            FolderList lhsFolderList;
            lhsFolderList = this.getFolderList();
            FolderList rhsFolderList;
            rhsFolderList = that.getFolderList();
            if (lhsFolderList!= null) 
            {
                if (rhsFolderList== null) 
                {
                    return false;
                }
                if (!lhsFolderList.equals(rhsFolderList)) 
                {
                    return false;
                }
            }
            else 
            {
                if (rhsFolderList!= null) 
                {
                    return false;
                }
            }
        }
        {
            // The signature is part of equality, so two devices with identical content but
            // different or missing signatures are not equal.
            SignatureType lhsSignature;
            lhsSignature = this.getSignature();
            SignatureType rhsSignature;
            rhsSignature = that.getSignature();
            if (lhsSignature!= null)
            {
                if (rhsSignature== null) 
                {
                    return false;
                }
                if (!lhsSignature.equals(rhsSignature)) 
                {
                    return false;
                }
            }
            else 
            {
                if (rhsSignature!= null) 
                {
                    return false;
                }
            }
        }
        // Reached only when all thirteen fields matched under the null-safe rule.
        return true;
    }

    // Builds the hash as a base-31 polynomial over the same fields in the same order as equals, so
    // devices that equals accepts always hash the same. Each step multiplies the running value by
    // 31 and then adds the field's hash, with null adding nothing; int overflow simply wraps.
    @Override
    public int hashCode()
    {
        // Starting from 1 rather than 0 means a device with every field null hashes to 31 to the
        // thirteenth power, wrapped to int, instead of 0.
        int currentHashCode = 1;
        {
            // Multiplying before adding makes position matter: with only release set and its hash
            // 5, the first step gives 1*31+5 = 36, which is then multiplied by 31 twelve more
            // times, while the same hash 5 in the signature slot is added only at the last step.
            currentHashCode = (currentHashCode* 31);
            Release theRelease;
            theRelease = this.getRelease();
            if (theRelease!= null) 
            {
                // Relies on the child's hashCode being consistent with its equals; otherwise this
                // Device breaks the equals and hashCode contract for hash-based collections.
                currentHashCode += theRelease.hashCode();
            }
        }
        {
            currentHashCode = (currentHashCode* 31);
            Description theDescription;
            theDescription = this.getDescription();
            if (theDescription!= null)
            {
                currentHashCode += theDescription.hashCode();
            }
        }
        {
            currentHashCode = (currentHashCode* 31);
            Communication theCommunication;
            theCommunication = this.getCommunication();
            if (theCommunication!= null)
            {
                currentHashCode += theCommunication.hashCode();
            }
        }
        {
            currentHashCode = (currentHashCode* 31);
            Cloudportal theCloudportal;
            theCloudportal = this.getCloudportal();
            if (theCloudportal!= null) 
            {
                currentHashCode += theCloudportal.hashCode();
            }
        }
        {
            currentHashCode = (currentHashCode* 31);
            SobstitutionParameters theSobstitutionParameters;
            theSobstitutionParameters = this.getSobstitutionParameters();
            if (theSobstitutionParameters!= null) 
            {
                currentHashCode += theSobstitutionParameters.hashCode();
            }
        }
        {
            currentHashCode = (currentHashCode* 31);
            AdditionalParameters theAdditionalParameters;
            theAdditionalParameters = this.getAdditionalParameters();
            if (theAdditionalParameters!= null) 
            {
                currentHashCode += theAdditionalParameters.hashCode();
            }
        }
        {
            currentHashCode = (currentHashCode* 31);
            VariableList theVariableList;
            theVariableList = this.getVariableList();
            if (theVariableList!= null) 
            {
                currentHashCode += theVariableList.hashCode();
            }
        }
        {
            currentHashCode = (currentHashCode* 31);
            BlockList theBlockList;
            theBlockList = this.getBlockList();
            if (theBlockList!= null) 
            {
                currentHashCode += theBlockList.hashCode();
            }
        }
        {
            currentHashCode = (currentHashCode* 31);
            CustomExtension theCustomExtension;
            theCustomExtension = this.getCustomExtension();
            if (theCustomExtension!= null) 
            {
                currentHashCode += theCustomExtension.hashCode();
            }
        }
        {
            currentHashCode = (currentHashCode* 31);
            FileFolderList theFileFolderList;
            theFileFolderList = this.getFileFolderList();
            if (theFileFolderList!= null) 
            {
                currentHashCode += theFileFolderList.hashCode();
            }
        }
        {
            currentHashCode = (currentHashCode* 31);
            PartProgramManager thePartProgramManager;
            thePartProgramManager = this.getPartProgramManager();
            if (thePartProgramManager!= null) 
            {
                currentHashCode += thePartProgramManager.hashCode();
            }
        }
        {
            currentHashCode = (currentHashCode* 31);
            FolderList theFolderList;
            theFolderList = this.getFolderList();
            if (theFolderList!= null) 
            {
                currentHashCode += theFolderList.hashCode();
            }
        }
        {
            currentHashCode = (currentHashCode* 31);
            SignatureType theSignature;
            theSignature = this.getSignature();
            if (theSignature!= null) 
            {
                currentHashCode += theSignature.hashCode();
            }
        }
        return currentHashCode;
    }

    // Renders the device using the shared JAXBToStringStrategy instance into a fresh buffer, so
    // the text format is set by that strategy rather than by this class.
    @Override
    public String toString()
    {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // A null locator marks this device as the root of the rendering, with no parent path.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Brackets the field output between the strategy's start and end markers for this object. It
    // writes into the caller's buffer and returns that same buffer, so calls can be chained and
    // several objects can share one buffer.
    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy)
    {
        // Start marker, field list and end marker must come in this order, or the opening and
        // closing parts would not enclose the fields.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Appends every field under its Java field name in propOrder order, including null ones; how a
    // null or a nested object is shown is left to the strategy.
    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy)
    {
        {
            Release theRelease;
            theRelease = this.getRelease();
            // The label string is written by hand and must be kept in step if the field is
            // renamed, since nothing ties it to the field.
            strategy.appendField(locator, this, "release", buffer, theRelease);
        }
        {
            Description theDescription;
            theDescription = this.getDescription();
            strategy.appendField(locator, this, "description", buffer, theDescription);
        }
        {
            Communication theCommunication;
            theCommunication = this.getCommunication();
            strategy.appendField(locator, this, "communication", buffer, theCommunication);
        }
        {
            Cloudportal theCloudportal;
            theCloudportal = this.getCloudportal();
            strategy.appendField(locator, this, "cloudportal", buffer, theCloudportal);
        }
        {
            SobstitutionParameters theSobstitutionParameters;
            theSobstitutionParameters = this.getSobstitutionParameters();
            strategy.appendField(locator, this, "sobstitutionParameters", buffer, theSobstitutionParameters);
        }
        {
            AdditionalParameters theAdditionalParameters;
            theAdditionalParameters = this.getAdditionalParameters();
            strategy.appendField(locator, this, "additionalParameters", buffer, theAdditionalParameters);
        }
        {
            VariableList theVariableList;
            theVariableList = this.getVariableList();
            strategy.appendField(locator, this, "variableList", buffer, theVariableList);
        }
        {
            BlockList theBlockList;
            theBlockList = this.getBlockList();
            strategy.appendField(locator, this, "blockList", buffer, theBlockList);
        }
        {
            CustomExtension theCustomExtension;
            theCustomExtension = this.getCustomExtension();
            strategy.appendField(locator, this, "customExtension", buffer, theCustomExtension);
        }
        {
            FileFolderList theFileFolderList;
            theFileFolderList = this.getFileFolderList();
            strategy.appendField(locator, this, "fileFolderList", buffer, theFileFolderList);
        }
        {
            PartProgramManager thePartProgramManager;
            thePartProgramManager = this.getPartProgramManager();
            strategy.appendField(locator, this, "partProgramManager", buffer, thePartProgramManager);
        }
        {
            FolderList theFolderList;
            theFolderList = this.getFolderList();
            strategy.appendField(locator, this, "folderList", buffer, theFolderList);
        }
        {
            SignatureType theSignature;
            theSignature = this.getSignature();
            // The XML-DSig signature is rendered like any other field, through the strategy, so
            // its output depends on SignatureType's own toString support.
            strategy.appendField(locator, this, "signature", buffer, theSignature);
        }
        // Returns the caller's buffer so append can continue with the end marker.
        return buffer;
    }

}

/*
 * Maps the EncryptedData element to a live list of child DOM elements plus four attributes: Id,
 * Type, MimeType and Encoding. JAXB reads and writes the fields directly. equals and hashCode walk
 * the same five fields in the same order, and treat a list that was never created like an empty
 * one. toString goes through append and appendFields with JAXBToStringStrategy.
 */
package org.w3._2001._04.xmlenc_;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;
import org.w3c.dom.Element;

/**
 * Binds an XML Encryption EncryptedData element (EncryptionMethod, KeyInfo, CipherData,
 * EncryptionProperties). The children are kept as DOM elements and written back unchanged;
 * decrypting them is not done here.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EncryptedDataType", propOrder = {
    "content"
})
public class EncryptedDataType implements ToString {

    // Keeps every child element, whatever its name, as a DOM element in document order; nothing
    // here interprets the children.
    @XmlAnyElement
    protected List<Element> content;
    // Stored as given; @XmlSchemaType only tells JAXB the schema type and does not check that the
    // value is unique.
    @XmlAttribute(name = "Id")
    @XmlSchemaType(name = "ID")
    protected String id;
    // Kept as an unchecked string; anyURI is only its schema type.
    @XmlAttribute(name = "Type")
    @XmlSchemaType(name = "anyURI")
    protected String type;
    // Plain string with no schema type, written back exactly as read.
    @XmlAttribute(name = "MimeType")
    protected String mimeType;
    // Also anyURI in the schema and stored without checks, like Type.
    @XmlAttribute(name = "Encoding")
    @XmlSchemaType(name = "anyURI")
    protected String encoding;

    // Lazily creates the list on first call and returns the live list itself, so adding to it
    // changes what is marshalled and what equals sees.
    public List<Element> getContent() {
        if (content == null) {
            content = new ArrayList<Element>();
        }
        return this.content;
    }

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String value) {
        this.mimeType = value;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String value) {
        this.encoding = value;
    }

    // Rejects other types and null through instanceof, then compares content, Id, Type, MimeType
    // and Encoding in turn. The first difference returns false.
    public boolean equals(Object object) {
        if (!(object instanceof EncryptedDataType)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final EncryptedDataType that = ((EncryptedDataType) object);
        {
            List<Element> lhsContent;
            // An absent list and an empty list both turn into null, so they count as equal; two
            // non-empty lists must match in order, element by element, under each Element's own
            // equals.
            lhsContent = ((this.content!= null)&&(!this.content.isEmpty())?this.getContent(): null);
            List<Element> rhsContent;
            rhsContent = ((that.content!= null)&&(!that.content.isEmpty())?that.getContent(): null);
            if (lhsContent!= null) {
                if (rhsContent!= null) {
                    if (!lhsContent.equals(rhsContent)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsContent!= null) {
                    return false;
                }
            }
        }
        {
            // For each string attribute, null equals only null; otherwise String.equals decides,
            // so case and whitespace count.
            String lhsId;
            lhsId = this.getId();
            String rhsId;
            rhsId = that.getId();
            if (lhsId!= null) {
                if (rhsId!= null) {
                    if (!lhsId.equals(rhsId)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsId!= null) {
                    return false;
                }
            }
        }
        {
            String lhsType;
            lhsType = this.getType();
            String rhsType;
            rhsType = that.getType();
            if (lhsType!= null) {
                if (rhsType!= null) {
                    if (!lhsType.equals(rhsType)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsType!= null) {
                    return false;
                }
            }
        }
        {
            String lhsMimeType;
            lhsMimeType = this.getMimeType();
            String rhsMimeType;
            rhsMimeType = that.getMimeType();
            if (lhsMimeType!= null) {
                if (rhsMimeType!= null) {
                    if (!lhsMimeType.equals(rhsMimeType)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsMimeType!= null) {
                    return false;
                }
            }
        }
        {
            String lhsEncoding;
            lhsEncoding = this.getEncoding();
            String rhsEncoding;
            rhsEncoding = that.getEncoding();
            if (lhsEncoding!= null) {
                if (rhsEncoding!= null) {
                    if (!lhsEncoding.equals(rhsEncoding)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsEncoding!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    // Each of the five steps multiplies by 31 and then adds the field's hash, or nothing if it is
    // absent, so a field's place changes its weight. All absent: 31⁵ = 28629151. Only Id "a": 1058
    // after the Id step, then ×31³, giving 31518878. Overflow wraps silently.
    public int hashCode() {
        int currentHashCode = 1;
        currentHashCode *= 31;
        {
            List<Element> theContent;
            theContent = ((this.content!= null)&&(!this.content.isEmpty())?this.getContent(): null);
            if (theContent!= null) {
                currentHashCode += theContent.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            String theId;
            theId = this.getId();
            if (theId!= null) {
                currentHashCode += theId.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            String theType;
            theType = this.getType();
            if (theType!= null) {
                currentHashCode += theType.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            String theMimeType;
            theMimeType = this.getMimeType();
            if (theMimeType!= null) {
                currentHashCode += theMimeType.hashCode();
            }
        }
        currentHashCode *= 31;
        {
            String theEncoding;
            theEncoding = this.getEncoding();
            if (theEncoding!= null) {
                currentHashCode += theEncoding.hashCode();
            }
        }
        return currentHashCode;
    }

    // Builds the text in a fresh StringBuilder with the shared strategy and a null locator, since
    // this object is printed as the root.
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Returns the same buffer it was given, so callers can chain several appends into one string.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            List<Element> theContent;
            // An empty list goes to the strategy as null, so it prints the same as one never
            // created.
            theContent = ((this.content!= null)&&(!this.content.isEmpty())?this.getContent(): null);
            strategy.appendField(locator, this, "content", buffer, theContent);
        }
        {
            String theId;
            theId = this.getId();
            strategy.appendField(locator, this, "id", buffer, theId);
        }
        {
            // The attributes print in declaration order, under their Java field names rather than
            // the XML attribute names.
            String theType;
            theType = this.getType();
            strategy.appendField(locator, this, "type", buffer, theType);
        }
        {
            String theMimeType;
            theMimeType = this.getMimeType();
            strategy.appendField(locator, this, "mimeType", buffer, theMimeType);
        }
        {
            String theEncoding;
            theEncoding = this.getEncoding();
            strategy.appendField(locator, this, "encoding", buffer, theEncoding);
        }
        return buffer;
    }

}

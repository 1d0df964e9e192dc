package com.dranomex.weblogger.protocol.rcitrubend.schemasbeans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Binding is by field, so propOrder lists Java field names, not XML names. Renaming a field
 * without updating propOrder makes JAXBContext creation fail. Elements are written in the listed
 * order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "timestamp",
    "reportedBy",
    "operatingState",
    "errorNo",
    "errorText"
})
@XmlRootElement(name = "OperatingStateFeedback")
public class OperatingStateFeedback {

    // required only shapes a schema derived from these classes. A null here is simply left out
    // when marshalling, with no error. The timestamp is kept as text and never parsed.
    @XmlElement(name = "Timestamp", required = true)
    protected String timestamp;
    @XmlElement(name = "ReportedBy", required = true)
    protected String reportedBy;
    // This is a primitive, so it is always written, as 0 when never set. A missing element also
    // reads back as 0, so the two cases cannot be told apart.
    @XmlElement(name = "OperatingState")
    protected int operatingState;
    // Because the type is Object, content read without an xsi:type arrives as a DOM element rather
    // than a String or number. A String set here is written with an xsi:type attribute.
    @XmlElement(name = "ErrorNo", required = true)
    protected Object errorNo;
    @XmlElement(name = "ErrorText", required = true)
    protected Object errorText;

    /**
     * Gets the value of the timestamp property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Sets the value of the timestamp property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setTimestamp(String value) {
        this.timestamp = value;
    }

    /**
     * Gets the value of the reportedBy property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getReportedBy() {
        return reportedBy;
    }

    /**
     * Sets the value of the reportedBy property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setReportedBy(String value) {
        this.reportedBy = value;
    }

    /**
     * Gets the value of the operatingState property.
     * 
     */
    public int getOperatingState() {
        return operatingState;
    }

    /**
     * Sets the value of the operatingState property.
     * 
     */
    public void setOperatingState(int value) {
        this.operatingState = value;
    }

    /**
     * Gets the value of the errorNo property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     */
    public Object getErrorNo() {
        return errorNo;
    }

    /**
     * Sets the value of the errorNo property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     */
    public void setErrorNo(Object value) {
        this.errorNo = value;
    }

    /**
     * Gets the value of the errorText property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     */
    public Object getErrorText() {
        return errorText;
    }

    /**
     * Sets the value of the errorText property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     */
    public void setErrorText(Object value) {
        this.errorText = value;
    }

}

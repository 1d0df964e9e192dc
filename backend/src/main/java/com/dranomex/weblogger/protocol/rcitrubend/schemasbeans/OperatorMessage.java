package com.dranomex.weblogger.protocol.rcitrubend.schemasbeans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Binding is by field, so propOrder must name every element field by its Java name, and it fixes
 * the order of the written elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "timestamp",
    "reportedBy",
    "messageNo",
    "messageText"
})
@XmlRootElement(name = "OperatorMessage")
public class OperatorMessage {

    @XmlElement(name = "Timestamp", required = true)
    protected String timestamp;
    @XmlElement(name = "ReportedBy", required = true)
    protected String reportedBy;
    // This is a primitive: it is always written, 0 when unset, and an absent MessageNo reads back
    // as 0.
    @XmlElement(name = "MessageNo")
    protected int messageNo;
    // MessageText is a String, unlike ErrorText in OperatingStateFeedback, so it reads back as
    // plain text with no DOM handling.
    @XmlElement(name = "MessageText", required = true)
    protected String messageText;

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
     * Gets the value of the messageNo property.
     * 
     */
    public int getMessageNo() {
        return messageNo;
    }

    /**
     * Sets the value of the messageNo property.
     * 
     */
    public void setMessageNo(int value) {
        this.messageNo = value;
    }

    /**
     * Gets the value of the messageText property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getMessageText() {
        return messageText;
    }

    /**
     * Sets the value of the messageText property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setMessageText(String value) {
        this.messageText = value;
    }

}

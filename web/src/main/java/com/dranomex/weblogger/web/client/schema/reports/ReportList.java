package com.dranomex.weblogger.web.client.schema.reports;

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
 * Field access means JAXB reads and writes the report field directly, bypassing getReport and its
 * lazy creation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "report"
})
@XmlRootElement(name = "reportList")
public class ReportList
    implements ToString
{

    // Stays null until getReport is called or unmarshalling fills it, so every method below must
    // allow for null.
    protected List<Report> report;

    /**
     * Gets the value of the report property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the report property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getReport().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Report }
     * 
     * 
     */
    public List<Report> getReport() {
        // A plain getter call turns null into an empty list. equals, hashCode and toString treat
        // null and empty alike, so this call changes none of them.
        if (report == null) {
            report = new ArrayList<Report>();
        }
        return this.report;
    }

    public boolean equals(Object object) {
        if (!(object instanceof ReportList)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final ReportList that = ((ReportList) object);
        {
            List<Report> lhsReport;
            // Null and empty both collapse to null, so a fresh list equals an emptied one.
            // Otherwise the reports must match one by one, in order, through Report.equals.
            lhsReport = (((this.report == null)||this.report.isEmpty())?null:this.getReport());
            List<Report> rhsReport;
            rhsReport = (((that.report == null)||that.report.isEmpty())?null:that.getReport());
            if (lhsReport!= null) {
                if (rhsReport == null) {
                    return false;
                }
                if (!lhsReport.equals(rhsReport)) {
                    return false;
                }
            } else if (rhsReport!= null) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        int currentHashCode = 1;
        {
            // Null and empty lists both give 1 * 31 = 31, matching equals. A non-empty list adds
            // its own hash, which is built from each Report.hashCode.
            currentHashCode *= 31;
            List<Report> theReport;
            theReport = (((this.report == null)||this.report.isEmpty())?null:this.getReport());
            if (theReport!= null) {
                currentHashCode += theReport.hashCode();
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

    // Start and end markers come from the strategy, and appendFields writes the single report
    // field between them.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            List<Report> theReport;
            // An empty list prints as null, the same as an unset one.
            theReport = (((this.report == null)||this.report.isEmpty())?null:this.getReport());
            strategy.appendField(locator, this, "report", buffer, theReport);
        }
        return buffer;
    }

}

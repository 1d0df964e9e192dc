/*
 * Maps one row of the UTF_REPORT table to a serializable JPA entity holding a global id, a report
 * date, a reading date, a plant total and three total/delta pairs of doubles. As with the
 * daily-interval entity, the mapping annotations sit on the getters, so the provider reads and
 * writes state through these getters and setters. Only the key, the global id and the two dates
 * are declared not-null, and every Double column may hold null.
 */
package com.dranomex.weblogger.model.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Entity implementation class for Entity: UtfReport
 */
@Entity
@Table(name = "UTF_REPORT")
public class UtfReport implements Serializable {

    private Long utfRecordId;

    private String globalId;

    private Date reportDate;

    private Double plantTotal;

    private Double f1Total;

    private Double f1Delta;

    private Double f2Total;

    private Double f2Delta;

    private Double f3Total;

    private Double f3Delta;

    private Date readingDate;
    
    static final long serialVersionUID = -5582730261601334127L;

    public UtfReport() {
        super();
    }

    /**
     * IDENTITY lets the database assign the key on insert, so on a new instance the id stays null
     * until the entity is persisted and flushed, and callers need not set it before saving.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "UTF_RECORD_ID", unique = true, nullable = false)
    public Long getUtfRecordId() {
        return this.utfRecordId;
    }

    public void setUtfRecordId(Long utfRecordId) {
        this.utfRecordId = utfRecordId;
    }

    @Column(name = "GLOBAL_ID", nullable = false)
    public String getGlobalId() {
        return this.globalId;
    }

    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    /**
     * DATE keeps only the calendar day, so any time of day set on this Date is dropped when stored
     * and does not come back on reload.
     */
    @Temporal(TemporalType.DATE)
    @Column(name = "REPORT_DATE", nullable = false)
    public Date getReportDate() {
        return this.reportDate;
    }

    public void setReportDate(Date reportDate) {
        this.reportDate = reportDate;
    }

    @Column(name = "PLANT_TOTAL")
    public Double getPlantTotal() {
        return this.plantTotal;
    }

    public void setPlantTotal(Double plantTotal) {
        this.plantTotal = plantTotal;
    }

    /**
     * The boxed Double lets an absent value stay null instead of becoming zero; code doing
     * arithmetic on these totals and deltas must check for null before unboxing.
     */
    @Column(name = "F1_TOTAL")
    public Double getF1Total() {
        return this.f1Total;
    }

    public void setF1Total(Double f1Total) {
        this.f1Total = f1Total;
    }

    @Column(name = "F1_DELTA")
    public Double getF1Delta() {
        return this.f1Delta;
    }

    public void setF1Delta(Double f1Delta) {
        this.f1Delta = f1Delta;
    }

    @Column(name = "F2_TOTAL")
    public Double getF2Total() {
        return this.f2Total;
    }

    public void setF2Total(Double f2Total) {
        this.f2Total = f2Total;
    }

    @Column(name = "F2_DELTA")
    public Double getF2Delta() {
        return this.f2Delta;
    }

    public void setF2Delta(Double f2Delta) {
        this.f2Delta = f2Delta;
    }

    @Column(name = "F3_TOTAL")
    public Double getF3Total() {
        return this.f3Total;
    }

    public void setF3Total(Double f3Total) {
        this.f3Total = f3Total;
    }

    @Column(name = "F3_DELTA")
    public Double getF3Delta() {
        return this.f3Delta;
    }

    public void setF3Delta(Double f3Delta) {
        this.f3Delta = f3Delta;
    }

    /**
     * Also DATE-typed, so two readings taken at different times on the same day compare equal
     * after a round trip through the database.
     */
    @Temporal(TemporalType.DATE)
    @Column(name = "READING_DATE", nullable = false)
    public Date getReadingDate() {
        return this.readingDate;
    }

    public void setReadingDate(Date readingDate) {
        this.readingDate = readingDate;
    }

}

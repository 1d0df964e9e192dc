/*
 * Maps one row of the ENERGY_READINGS table to a JPA entity keyed by a string id. Each row holds
 * three integer values, a Double total, a timestamp, and a Double offset for each of the four
 * values. The @Id annotation sits on a getter, so JPA uses property access: it reads and writes
 * every column through the getter and setter pairs rather than the fields, which means each mapped
 * getter needs a matching setter.
 */
package com.dranomex.weblogger.model.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "ENERGY_READINGS")
public class EnergyReadings implements Serializable {

    private Integer lf1;
    private Integer lf2;
    private Integer lf3;
    private Double ltot;
    private Date ldate;
    private Double lf1Offset;
    private Double lf2Offset;
    private Double lf3Offset;
    private Double ltotOffset;
    static final long serialVersionUID = 6720177470703408952L;
    private String globalId;

    /**
     * JPA needs this no-argument constructor to build instances when it loads rows, and every
     * value starts out null.
     */
    public EnergyReadings() {
    }

    @Id
    @Column(name = "GLOBAL_ID", unique = true, nullable = false)
    public String getGlobalId() {
        return globalId;
    }

    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    @Column(name = "LF1")
    public Integer getLf1() {
        return lf1;
    }

    public void setLf1(Integer lf1) {
    	this.lf1 = lf1;
    }

    @Column(name = "LF2")
    public Integer getLf2() {
        return lf2;
    }

    public void setLf2(Integer lf2) {
    	this.lf2 = lf2;
    }

    @Column(name = "LF3")
    public Integer getLf3() {
        return lf3;
    }

    public void setLf3(Integer lf3) {
    	this.lf3 = lf3;
    }

    @Column(name = "LTOT")
    public Double getLtot() {
        return ltot;
    }

    public void setLtot(Double ltot) {
    	this.ltot = ltot;
    }

    /**
     * TIMESTAMP keeps both the date and the time of day of the stored Date, where DATE or TIME
     * would drop one part.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "LDATE")
    public Date getLdate() {
        return ldate;
    }

    public void setLdate(Date ldate) {
        this.ldate = ldate;
    }

	/**
	 * @return the lf1Offset
	 */
	@Column(name = "LF1_OFFSET")
	public Double getLf1Offset() {
		return lf1Offset;
	}

	/**
	 * @param lf1Offset the lf1Offset to set
	 */
	public void setLf1Offset(Double lf1Offset) {
		this.lf1Offset = lf1Offset;
	}

	/**
	 * @return the lf2Offset
	 */
	@Column(name = "LF2_OFFSET")
	public Double getLf2Offset() {
		return lf2Offset;
	}

	/**
	 * @param lf2Offset the lf2Offset to set
	 */
	public void setLf2Offset(Double lf2Offset) {
		this.lf2Offset = lf2Offset;
	}

	/**
	 * @return the lf3Offset
	 */
	@Column(name = "LF3_OFFSET")
	public Double getLf3Offset() {
		return lf3Offset;
	}

	/**
	 * @param lf3Offset the lf3Offset to set
	 */
	public void setLf3Offset(Double lf3Offset) {
		this.lf3Offset = lf3Offset;
	}

	/**
	 * @return the ltotOffset
	 */
	@Column(name = "LTOT_OFFSET")
	public Double getLtotOffset() {
		return ltotOffset;
	}

	/**
	 * @param ltotOffset the ltotOffset to set
	 */
	public void setLtotOffset(Double ltotOffset) {
		this.ltotOffset = ltotOffset;
	}
}

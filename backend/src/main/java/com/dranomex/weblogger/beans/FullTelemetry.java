package com.dranomex.weblogger.beans;

import java.util.Date;

/**
 * Il bean che modella i dati di telemetria con valore e relativa data 
 * 
 */

public class FullTelemetry extends SaverTelemetry {

	/** La data della rilevazione */
	private Date date;
	
	/** La data della rilevazione in millisecondi dall'Epoch Time in UTC */
	private Long millisUTC;
	
	/** Il valore rilevato */
	private String decodedValue;
	
	public FullTelemetry() {
	}
	
	/**
	 * millisUTC is derived from the date: a date at 1000 ms after the epoch gives 1000.
	 * Date.getTime() is already UTC, so no time zone applies.
	 */
	public FullTelemetry(Date date, String decodedValue) {
		this.date = date;
		if(date != null)
			millisUTC = date.getTime();
		this.decodedValue = decodedValue;
	}
	
	public Date getDate() {
		return date;
	}

	/**
	 * A null date leaves any earlier millisUTC in place.
	 */
	public void setDate(Date date) {
		this.date = date;
		// al settaggio della data ne salva anche la rappresentazione in millisecondi
		if(date != null)
			millisUTC = date.getTime();
	}
	
	public String getDecodedValue() {
		return decodedValue;
	}
	
	public void setDecodedValue(String decodedValue) {
		this.decodedValue = decodedValue;
	}

	public Long getMillisUTC() {
		return millisUTC;
	}

	/**
	 * Does not update date, so the two fields can hold different instants.
	 */
	public void setMillisUTC(Long millisUTC) {
		this.millisUTC = millisUTC;
	}
}

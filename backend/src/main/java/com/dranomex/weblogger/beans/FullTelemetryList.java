package com.dranomex.weblogger.beans;

import java.util.List;

/**
 * Il bean che modella i dati di telemetria con valori e date 
 * 
 */
public class FullTelemetryList {

	/** La lista dei dati di telemetria con valori e date */
    List<FullTelemetry> telemetryDataList;
    
    /**
     * The list stays null until it is set.
     */
    public FullTelemetryList() {
	}
    
    public List<FullTelemetry> getTelemetryDataList() {
		return telemetryDataList;
	}

	public void setTelemetryDataList(List<FullTelemetry> telemetryDataList) {
		this.telemetryDataList = telemetryDataList;
	}
}

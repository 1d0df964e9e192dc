/*
 * Holds one buffered value with its timestamps, quality flag and declared return type, and
 * notifies registered Observers when it receives a non-null value. Constructors and update are
 * package-private, so only code in this package can create or write entries, while other code uses
 * the public getters.
 */
package com.dranomex.weblogger.databuffer;

import com.dranomex.weblogger.schema.commons.ReturnDataType;

import java.io.Serializable;
import java.util.Date;
import java.util.Observable;

public class Data extends Observable implements Serializable{
	
	private final String globalId; 
	private final ReturnDataType returnDataType;
	private Date lastUpdateTime;
	private Date lastValidUpdateTime;
	private Object value;
	private boolean quality;
	

	/**
	 * Starts with quality false and both timestamps null until the first update.
	 */
	Data(String globalId, Object value, ReturnDataType returnDataType){
		
		this.globalId = globalId;
		
		this.returnDataType=returnDataType;
		
		lastUpdateTime = null;
		lastValidUpdateTime=null;
		
		this.value = value;
		
		this.quality=false;
	
	}
	
	/**
	 * Snapshot copy: the dates are cloned through the getters, but value is shared by reference,
	 * and the copy starts with no observers of its own.
	 */
	Data(Data newData) {
		this.globalId = newData.globalId;
		this.returnDataType=newData.returnDataType;
		this.lastUpdateTime = newData.getLastUpdateTime();
		this.lastValidUpdateTime=newData.getLastValidUpdateTime();
		this.value=newData.value;
		this.quality=newData.quality;
	}

	void update(Date lastUpdateTime,Date lastValidUpdateTime,Object value,boolean quality){

		this.lastUpdateTime = lastUpdateTime;
		this.lastValidUpdateTime=lastValidUpdateTime;
		this.value = value;
		this.quality=quality;
		// A null value still overwrites every field but does not notify observers.
		if(value!=null){
			// Observable skips notification unless setChanged is called first.
			this.setChanged();
			this.notifyObservers();
		}
		

	}

	public String getGlobalId() {
		return globalId;
	}

	public Date getLastUpdateTime() {
		// Returns a clone so callers cannot alter the stored timestamp.
		return this.lastUpdateTime==null?null:(Date)this.lastUpdateTime.clone();
	}
	
	public Date getLastValidUpdateTime() {
		return this.lastValidUpdateTime==null?null:(Date)this.lastValidUpdateTime.clone();
	}


	public Object getValue() {
		return value;
	}

	public boolean isQuality() {
		return quality;
	}

	public ReturnDataType getReturnDataType() {
		return returnDataType;
	}

	@Override
	public String toString() {
		return "Data [globalId=" + globalId + ", returnDataType=" + returnDataType + ", lastUpdateTime="
				+ lastUpdateTime + ", lastValidUpdateTime=" + lastValidUpdateTime + ", value=" + value + ", quality="
				+ quality + "]";
	}

	
	
	

}

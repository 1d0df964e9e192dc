/*
 * Holds the robot status message parsed by Gson. All four fields stay strings, so the controller
 * strips quotes from ts and parses it as epoch milliseconds itself.
 */
package com.dranomex.weblogger.protocol.smartob.jsonclasses;

public class Status {
	
		private String ts;
		private String wt;
		private String status;
		private String version;
		
		public String getTs(){
			return ts;
		}
		
		public String getWt(){
			return wt;
		}
		
		public String getStatus(){
			return status;
		}
		
		public String getVersion(){
			return version;
		}
		
		public void setTs(String ts){
			this.ts=ts;
		}
		
		public void setWt(String wt){
			this.wt=wt;
		}
		
		public void setStatus(String status){
			this.status=status;
		}
		
		public void setVersion(String version){
			this.version=version;
		}

}

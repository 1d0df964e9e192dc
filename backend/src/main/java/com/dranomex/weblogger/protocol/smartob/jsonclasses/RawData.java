/*
 * Immutable triple, set once in the constructor. The value stays text whatever it holds, and ts is
 * boxed, so it may be null.
 */
package com.dranomex.weblogger.protocol.smartob.jsonclasses;

/**
 * One reading taken from a RawDatasArray: id, timestamp (epoch milliseconds) and value found at
 * the same index of its parallel lists.
 */
public class RawData {

		private String id;
		private Long ts;
		private String value;

		public RawData(String id, Long ts, String value){
			this.id=id;
			this.ts=ts;
			this.value=value;
		}

		public String getId(){
			return id;
		}

		public Long getTs(){
			return ts;
		}

		public String getValue(){
			return value;
		}

}

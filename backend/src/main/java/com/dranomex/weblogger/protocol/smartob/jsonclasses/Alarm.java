/*
 * Immutable holder of one alarm's six values: the constructor sets every field once and no method
 * changes them. All are boxed, so any may be null, and unboxing a null one throws
 * NullPointerException.
 */
package com.dranomex.weblogger.protocol.smartob.jsonclasses;

/**
 * One alarm taken from an AlarmsArray: the values found at the same index of its parallel lists.
 */
public class Alarm {

		private Long ts;
		private Long num;
		private Long cod;
		private Long sev;
		private String msg;
		private Long state;

		public Alarm(Long ts, Long num, Long cod, Long sev, String msg, Long state){
			this.ts=ts;
			this.num=num;
			this.cod=cod;
			this.sev=sev;
			this.msg=msg;
			this.state=state;
		}

		public Long getTs(){
			return ts;
		}

		public Long getNum(){
			return num;
		}

		public Long getCod(){
			return cod;
		}

		public Long getSev(){
			return sev;
		}

		public String getMsg(){
			return msg;
		}

		public Long getState(){
			return state;
		}

}

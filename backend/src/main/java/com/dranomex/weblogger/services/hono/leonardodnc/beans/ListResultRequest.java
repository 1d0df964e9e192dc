/*
 * Request body built in one step by its only constructor; it has no getters or setters, so its
 * fields can only be read reflectively.
 */
package com.dranomex.weblogger.services.hono.leonardodnc.beans;

import java.util.List;

/**
 * Body of the "listResult" call: the outcome of a folder listing requested by Leonardo DNC, with
 * the listed files when it succeeded.
 */
public class ListResultRequest {
	
	private int deviceId;
	private String devSN;
	private String ppId;
	private String otp;
	/**
	 * The list is kept by reference, so later changes the caller makes to it show in the body.
	 */
	private List<ListBean> list;
	private String result;
	private String errorDescription = "";
	
	public ListResultRequest(int deviceId, String devSN, String ppId, String otp, List<ListBean> list, String result,
			String errorDescription) {
		super();
		this.deviceId = deviceId;
		this.devSN = devSN;
		this.ppId = ppId;
		this.otp = otp;
		this.list = list;
		this.result = result;
		this.errorDescription = errorDescription;
	}
}

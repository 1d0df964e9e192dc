/*
 * Mutable bean carrying one part program file fetched from a device, together with the request id
 * and device id.
 */
package com.dranomex.weblogger.beans;

/**
 * Il bean che modella il contenuto di un part program scaricato da un dispositivo
 * 
 */
public class PartProgramFileContentData implements VariableBean {

	/** L'identificativo della richiesta */
	private String requestId;

	/** L'identificativo del dispositivo */
	private Integer devId;

	/** Il nome del file */
	private String filename;

	/** Il contenuto del file */
	private byte[] content;

	public PartProgramFileContentData() {
	}

	public PartProgramFileContentData(String requestId, Integer devId, String filename, byte[] content) {
		this.requestId = requestId;
		this.devId = devId;
		this.filename = filename;
		// The byte array is stored by reference, not copied.
		this.content = content;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public Integer getDevId() {
		return devId;
	}

	public void setDevId(Integer devId) {
		this.devId = devId;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * Returns the array held by the bean, so writes into it change the bean's content.
	 */
	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}
}

/*
 * Mutable bean for one entry of a device's part program listing, one instance per file or folder,
 * tagged with the request id and device id.
 */
package com.dranomex.weblogger.beans;

/**
 * Il bean che modella un elemento (file o cartella) dell'elenco dei part program di un dispositivo
 * 
 */
public class PartProgramListData implements VariableBean {

	/** L'identificativo della richiesta */
	private String requestId;

	/** L'identificativo del dispositivo */
	private Integer devId;

	/** true se l'elemento e' una cartella */
	private boolean folder;

	/** Il percorso (virtuale) dell'elemento; le cartelle terminano con "/" */
	private String path;

	/** La dimensione (null se non nota) */
	private Long length;

	public PartProgramListData() {
	}

	/**
	 * Values are stored as given; nothing here checks that a folder entry's path really ends in /.
	 */
	public PartProgramListData(String requestId, Integer devId, boolean folder, String path, Long length) {
		this.requestId = requestId;
		this.devId = devId;
		this.folder = folder;
		this.path = path;
		this.length = length;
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

	public boolean isFolder() {
		return folder;
	}

	public void setFolder(boolean folder) {
		this.folder = folder;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Long rather than long so an unknown size can be null. Unboxing it into a long without a null
	 * check throws NullPointerException.
	 */
	public Long getLength() {
		return length;
	}

	public void setLength(Long length) {
		this.length = length;
	}
}

/*
 * Holds the fields shared by every incoming request. They are set through plain setters that check
 * nothing, so any field, the id list and the part program included, may be null when a request
 * leaves it out. A reader takes component and operation first, then whichever of the id ranges,
 * time ranges, value or part program that pair needs. Reading JSON into a new instance and writing
 * this one back out are the two abstract methods each subclass supplies.
 */
package com.dranomex.weblogger.messagebeans;

import java.util.List;

/**
 * Base for incoming requests (from the cloud services and brokers): what is asked (component and
 * operation), which variables/alarms/events, the id and time ranges, a value to write and, for
 * the file operations, the part program. The subclasses add how the devices are addressed
 * (numeric ids or aliases) and parse themselves from JSON.
 */
public abstract class ReceivableMessage {

	/**
	 * What the request is about.
	 */
	public enum Components {
		INFO, DEVICES, ALARMS, EVENTS
	}

	/**
	 * What to do on the component.
	 */
	public enum Operations {
		LIST, DATA, CONFIG, LOGDATA, SET, ACTIVE, HISTORY, INFO, UPLOAD, DOWNLOAD, LISTFILES, DELETE, CREATESUBFOLDER, DELETESUBFOLDER
	}

	/**
	 * Part program carried by the file operations: requestId is echoed in the replies, path
	 * (or dirname + filename) addresses the file, content holds the bytes to upload.
	 */
	public static class PartProgram {
		private String requestId;
		private String path;
		private String dirname;
		private String filename;
		private byte[] content;

		/**
		 * Leaves every field null, to be filled through the setters.
		 */
		public PartProgram() {
		}

		/**
		 * content is stored as given, not copied, so later changes to the caller's array show up
		 * here.
		 */
		public PartProgram(String requestId, String path, String dirname, String filename, byte[] content) {
			this.requestId = requestId;
			this.path = path;
			this.dirname = dirname;
			this.filename = filename;
			this.content = content;
		}

		public String getRequestId() {
			return requestId;
		}

		public void setRequestId(String requestId) {
			this.requestId = requestId;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public String getDirname() {
			return dirname;
		}

		public void setDirname(String dirname) {
			this.dirname = dirname;
		}

		public String getFilename() {
			return filename;
		}

		public void setFilename(String filename) {
			this.filename = filename;
		}

		public byte[] getContent() {
			return content;
		}

		public void setContent(byte[] content) {
			this.content = content;
		}
	}

	protected Components component;
	protected Operations operation;
	/**
	 * Stays null until set, so an absent list and an empty one are two different states for
	 * whoever reads the request.
	 */
	protected List<Integer> varId;
	/**
	 * The bounds are boxed Longs, so an unset bound stays null instead of reading as 0.
	 */
	protected Long startEventId;
	protected Long endEventId;
	protected Long startTime;
	protected Long endTime;
	/**
	 * Kept as a String; no conversion to the variable's type happens in this class.
	 */
	protected String value;
	protected PartProgram partProgram;

	public Components getComponent() {
		return component;
	}

	public void setComponent(Components component) {
		this.component = component;
	}

	public Operations getOperation() {
		return operation;
	}

	public void setOperation(Operations operation) {
		this.operation = operation;
	}

	public List<Integer> getVarId() {
		return varId;
	}

	public void setVarId(List<Integer> varId) {
		this.varId = varId;
	}

	public Long getStartEventId() {
		return startEventId;
	}

	public void setStartEventId(Long startEventId) {
		this.startEventId = startEventId;
	}

	public Long getEndEventId() {
		return endEventId;
	}

	public void setEndEventId(Long endEventId) {
		this.endEventId = endEventId;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public PartProgram getPartProgram() {
		return partProgram;
	}

	public void setPartProgram(PartProgram partProgram) {
		this.partProgram = partProgram;
	}

	/**
	 * Serialization is left to each subclass, since the base holds only the shared fields.
	 */
	public abstract String toJson();

	/**
	 * Returns a new instance parsed from json; this one is left unchanged.
	 */
	public abstract ReceivableMessage parseMessageFromJson(String json);
}

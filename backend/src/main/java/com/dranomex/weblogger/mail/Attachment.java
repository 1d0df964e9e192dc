/*
 * Holds one attachment's data in final fields set only by the constructor. The byte array is
 * stored and returned as given, not copied, so later changes to it show through.
 */
package com.dranomex.weblogger.mail;

/**
 * A mail attachment: its bytes, the file name shown to the recipient and its MIME type.
 */
public class Attachment {

	private final byte[] content;
	private final String fileName;
	private final String mimeType;

	public Attachment(byte[] content, String fileName, String mimeType) {
		this.content = content;
		this.fileName = fileName;
		this.mimeType = mimeType;
	}

	public byte[] getContent() {
		return content;
	}

	public String getFileName() {
		return fileName;
	}

	public String getMimeType() {
		return mimeType;
	}
}

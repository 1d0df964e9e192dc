/*
 * Read-only bean for a part program reply: with no setters and no constructor, its fields can only
 * be filled reflectively, and overwrite stays false unless the reply sets it.
 */
package com.dranomex.weblogger.services.hono.leonardodnc.beans;

import java.util.Base64;

/**
 * Reply of the "getPartProgram" call: the part program to upload to the CNC, with its file name,
 * the CNC path and whether an existing file may be overwritten.
 */
public class GetPartProgramResponse {

	private String partProgramFileName;
	private String path;
	/**
	 * Base64 text of the file, as bytes (the same form DownloadResultRequest sends).
	 */
	private byte[] ppContent;
	private boolean overwrite;

	public String getPartProgramFileName() {
		return partProgramFileName;
	}

	public String getPath() {
		return path;
	}

	/**
	 * The decoded file content, or null when none was sent.
	 */
	public byte[] getPpContent() {
		// Null and empty arrays are returned unchanged; otherwise every call builds a new decoded
		// array, and content that is not valid Base64 makes Base64.Decoder throw
		// IllegalArgumentException.
		if (ppContent == null || ppContent.length <= 0) {
			return ppContent;
		}
		return Base64.getDecoder().decode(ppContent);
	}

	public boolean isOverwrite() {
		return overwrite;
	}
}

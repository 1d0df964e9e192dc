/*
 * Stand-in for the maker's remote-communication library (com.dranomex.remotecomm, not available):
 * a file carried by name and content.
 */

package com.dranomex.remotecomm.mqtt.payloads;

import com.dranomex.remotecomm.mqtt.basemessages.IPayload;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FilePayloadV1 implements IPayload {

	private static final long serialVersionUID = 1L;

	private String fileName;
	private byte[] file;

	public FilePayloadV1() {
	}

	/**
	 * Reads the whole file into the payload.
	 */
	public FilePayloadV1(File file) throws IOException {
		this.fileName = file.getName();
		this.file = Files.readAllBytes(file.toPath());
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public byte[] getFile() {
		return file;
	}

	public void setFile(byte[] file) {
		this.file = file;
	}

}

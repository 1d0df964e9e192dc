/*
 * Checked exception carrying the FTP reply code of a failed command. The message form appends " -
 * codice " and the code, for example "Upload fallito - codice 550".
 */
package com.dranomex.weblogger.transfer;

public class FTPCommandFailedException extends Exception {

	private final int replyCode;
	
	public FTPCommandFailedException(final int replyCode) {
		super();
		this.replyCode = replyCode;
	}
	public FTPCommandFailedException(final int replyCode, final String errorMessage) {
		super(errorMessage + " - codice " + replyCode);
		this.replyCode = replyCode;
	}

	public int getReplyCode() {
		return replyCode;
	}
	
}

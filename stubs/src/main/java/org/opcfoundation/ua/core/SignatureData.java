/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * a signature and its algorithm.
 */

package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ByteString;

public class SignatureData {

	private String algorithm;
	private ByteString signature;

	public SignatureData() {
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	public ByteString getSignature() {
		return signature;
	}

	public void setSignature(ByteString signature) {
		this.signature = signature;
	}

}

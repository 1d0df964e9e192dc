/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * user name and password identity.
 */

package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ByteString;

/**
 * Unlike the real stack's class, this one has no no-argument constructor, so every instance needs
 * all four values.
 */
public class UserNameIdentityToken extends UserIdentityToken {

	private String userName;
	private ByteString password;
	private String encryptionAlgorithm;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public ByteString getPassword() {
		return password;
	}

	public void setPassword(ByteString password) {
		this.password = password;
	}

	public String getEncryptionAlgorithm() {
		return encryptionAlgorithm;
	}

	public void setEncryptionAlgorithm(String encryptionAlgorithm) {
		this.encryptionAlgorithm = encryptionAlgorithm;
	}

	public UserNameIdentityToken(String policyId, String userName, ByteString password, String encryptionAlgorithm) {
		super(policyId);
		this.userName = userName;
		this.password = password;
		this.encryptionAlgorithm = encryptionAlgorithm;
	}

}

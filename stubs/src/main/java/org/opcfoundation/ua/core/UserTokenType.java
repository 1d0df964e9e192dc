/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * kinds of user identity token.
 */

package org.opcfoundation.ua.core;

public enum UserTokenType {
	Anonymous, UserName, Certificate, IssuedToken
}

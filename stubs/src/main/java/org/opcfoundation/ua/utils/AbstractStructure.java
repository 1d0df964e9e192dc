/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * base of the structure classes.
 */

package org.opcfoundation.ua.utils;

import org.opcfoundation.ua.encoding.IEncodeable;

public abstract class AbstractStructure implements IEncodeable, Cloneable {

	@Override
	public AbstractStructure clone() {
		try {
			return (AbstractStructure) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}

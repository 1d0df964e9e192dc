/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * the selected fields of one event.
 */

package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.Variant;

public class EventFieldList {

	private UnsignedInteger clientHandle;
	private Variant[] eventFields;

	public EventFieldList() {
	}

	public EventFieldList(UnsignedInteger clientHandle, Variant[] eventFields) {
		this.clientHandle = clientHandle;
		this.eventFields = eventFields;
	}

	public UnsignedInteger getClientHandle() {
		return clientHandle;
	}

	public void setClientHandle(UnsignedInteger clientHandle) {
		this.clientHandle = clientHandle;
	}

	public Variant[] getEventFields() {
		return eventFields;
	}

	public void setEventFields(Variant[] eventFields) {
		this.eventFields = eventFields;
	}

}

/*
 * Holds one node's namespace, identifier, names, type data and value in mutable fields filled by
 * the full constructor or the setters. compareTo gives nodes a sort order built from five of those
 * fields. No state is shared between instances.
 */
package com.dranomex.weblogger.protocol.isac.protocolcontroller;

import com.dranomex.weblogger.schema.commons.ReturnDataType;

/**
 * Plain holder for one node's address, metadata and current value; the value is kept only as text.
 */
public class Node implements Comparable<Node> {

	private int namespace;
	private String idType;
	private Object identifier;
	private String displayName;
	/**
	 * The full constructor never sets browseName, so it stays null until setBrowseName is called.
	 */
	private String browseName;
	private String value;
	private int []arrayDimension;
	private boolean writable;
	private String dataType;
	private ReturnDataType returnDataType;
	private String customType;
	
	public Node(){
		
	}
	
	public Node(int namespace, String idType, Object identifier, String displayName, Object value, int [] arrayDimension, boolean writable, String dataType, ReturnDataType returnDataType, String customType) {
	
		this.namespace = namespace;
		this.idType = idType;
		this.identifier = identifier;
		this.displayName = displayName;
		// The value is stored as its toString() text, so a null value throws NullPointerException
		// here.
		this.value = value.toString();
		// The array is kept by reference, not copied, so later changes by the caller show through
		// getArrayDimension.
		this.arrayDimension = arrayDimension;
		this.writable = writable;
		this.dataType = dataType;
		this.returnDataType = returnDataType;
		this.customType = customType;
	}
	
	public int getNamespace() {
		return namespace;
	}
	public void setNamespace(int namespace) {
		this.namespace = namespace;
	}
	public String getIdType() {
		return idType;
	}
	public void setIdType(String idType) {
		this.idType = idType;
	}
	public Object getIdentifier() {
		return identifier;
	}
	public void setIdentifier(Object identifier) {
		this.identifier = identifier;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getValue() {
		return value;
	}
	/**
	 * Any text is stored as given, including null, and a null value later makes compareTo throw.
	 */
	public void setValue(String value) {
		this.value = value;
	}
	public int [] getArrayDimension() {
		return arrayDimension;
	}
	public void setArrayDimension(int [] arrayDimension) {
		this.arrayDimension = arrayDimension;
	}
	public boolean isWritable() {
		return writable;
	}
	public void setWritable(boolean writable) {
		this.writable = writable;
	}
	
	public ReturnDataType getReturnDataType() {
		return returnDataType;
	}

	public void setReturnDataType(ReturnDataType returnDataType) {
		this.returnDataType = returnDataType;
	}

	public String getCustomType() {
		return customType;
	}

	public void setCustomType(String customType) {
		this.customType = customType;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
		
	/**
	 * displayName, browseName, writable, dataType, customType and arrayDimension play no part in
	 * the order. A sorted set therefore keeps only one of two nodes that differ only in those
	 * fields.
	 */
	@Override
	public int compareTo(Node arg) {
		
		// Orders by namespace, idType, identifier, returnDataType and value, returning 0 when
		// all five match. Other fields are ignored. A null idType or value throws
		// NullPointerException.
		int ret = Integer.compare(this.getNamespace(), arg.getNamespace());
		
		if (ret == 0) ret = this.getIdType().compareTo(arg.getIdType());
		// String.valueOf turns a null identifier into "null", so it is compared as that text
		// instead of throwing. It also makes an Integer 42 and a String "42" compare equal;
		// returnDataType on the next line is compared the same way.
		if (ret == 0) ret = String.valueOf(this.getIdentifier()).compareTo(String.valueOf(arg.getIdentifier()));
		if (ret == 0) ret = String.valueOf(this.getReturnDataType()).compareTo(String.valueOf(arg.getReturnDataType()));
		if (ret == 0) ret = this.getValue().compareTo(arg.getValue());
		return ret;

	}

	public String getBrowseName() {
		return browseName;
	}

	public void setBrowseName(String browseName) {
		this.browseName = browseName;
	}

}

/*
 * Describes one OPC node as seen by the application: its address (namespace, id type, identifier),
 * display name, value as text, array dimensions, writability, and type information. It has a
 * natural ordering over a subset of these fields, defined in compareTo.
 */
package com.dranomex.weblogger.protocol.opc.protocolcontroller;

import com.dranomex.weblogger.schema.commons.ReturnDataType;

public class Node implements Comparable<Node> {
	
	private int namespace;
	private String idType;
	private Object identifier;
	private String displayName; 
	private String value;
	/**
	 * The getter and setter hand over this array reference directly, so a caller that modifies the
	 * array also changes this node.
	 */
	private int[] arrayDimension;
	private boolean writable;
	private String dataType;
	private ReturnDataType returnDataType;
	private String customType;

	/**
	 * Leaves every field at its default (0, null, false) for the setters to fill in.
	 */
	public Node () {
		
	}
	
	public Node (
			int namespace,
			String idType,
			Object identifier,
			String displayName,
			Object value,
			int[] arrayDimension,
			boolean writable,
			String dataType,
			ReturnDataType returnDataType,
			String customType) {
		
		this.namespace = namespace;
		this.idType = idType;
		this.identifier = identifier;
		this.displayName = displayName;
		// Only the text form of value is kept, so value must be non-null here; a null value throws
		// NullPointerException.
		this.value = value.toString();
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
		return this.idType;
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
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	public int[] getArrayDimension() {
		return arrayDimension;
	}

	public void setArrayDimension(int[] arrayDimension) {
		this.arrayDimension = arrayDimension;
	}

	public boolean isWritable() {
		return writable;
	}
	
	public void setWritable(boolean writable) {
		this.writable = writable;
	}
	
	public ReturnDataType getReturnDataType() {
		return this.returnDataType;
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
	 * Orders by namespace, then idType, identifier, returnDataType and value, each compared by its
	 * string form. Returns 0 when all of them match.
	 */
	@Override
	public int compareTo(Node arg) {
		// String.valueOf maps a null field to the text "null", so nulls are ordered as that word
		// instead of throwing. Because identifiers are compared as text, an identifier of 10 sorts
		// before 9 ("10" < "9"). displayName, arrayDimension, writable, dataType and customType
		// take no part in the ordering, so nodes that differ only in those fields compare as 0.
		int ret = Integer.compare(namespace, arg.getNamespace());
		if (ret == 0) ret = String.valueOf(idType).compareTo(String.valueOf(arg.getIdType()));
		if (ret == 0) ret = String.valueOf(identifier).compareTo(String.valueOf(arg.getIdentifier()));
		if (ret == 0) ret = String.valueOf(returnDataType).compareTo(String.valueOf(arg.getReturnDataType()));
		if (ret == 0) ret = String.valueOf(value).compareTo(String.valueOf(arg.getValue()));
		
		return ret;
	}

}

/*
 * Holds a flat, text-based copy of a node's attributes that can be serialized and printed. The
 * Node constructor pulls each attribute from a Node, turns the identifier and return type into
 * text, and replaces a missing value or custom type with an empty string. It also collapses the
 * array dimensions into one summed count kept as text. toString reads that count back with
 * parseInt and prints one line per element when it is positive, or a single line otherwise.
 */
package com.dranomex.weblogger.protocol.isac.protocolcontroller;

import java.io.Serializable;

public class SerializableNode implements Serializable {

	private static final long serialVersionUID = 123456789L;
	private int namespace;
	private String idType;
	private String identifier;
	private String displayName;
	private String value;
	private String arrayDimension;
	private boolean writable;
	private String dataType;
	private String returnDataType;
	private String customType;
	
	public SerializableNode(int namespace, String idType, String identifier, String displayName, String value, String arrayDimension, boolean writable, String dataType, String returnDataType, String customType) {
		
		
		this.namespace = namespace;
		this.idType = idType;
		this.identifier = identifier;
		this.displayName = displayName;
		this.value = value;
		this.arrayDimension = arrayDimension;
		this.writable = writable;
		this.dataType = dataType;
		this.returnDataType = returnDataType;
		this.customType = customType;
	}
	
	/**
	 * Copies a Node; getIdentifier and getReturnDataType are dereferenced without null checks, so
	 * both must be set on the source node.
	 */
	public SerializableNode(Node node){
		
		this.namespace = node.getNamespace();
		this.idType = node.getIdType();
		this.identifier = node.getIdentifier().toString();
		this.displayName = node.getDisplayName();
		this.value = node.getValue() != null ? node.getValue() : "";
		// Sums every dimension rather than multiplying them: dimensions {2, 3} give 5, and a null
		// array leaves the sum at 0.
		int totaldimension=0;
		if (node.getArrayDimension()!=null)
		{
			for (int index=0;index<node.getArrayDimension().length;index++)
			{
				totaldimension+=node.getArrayDimension()[index];
			}
		}

		// An empty string, not "0", marks a node with no dimension array, and toString then prints
		// it as a plain single-entry node.
		this.arrayDimension = node.getArrayDimension() != null ? new String ("" + totaldimension) : "";
		this.writable = node.isWritable();
		this.dataType = node.getDataType();
		this.returnDataType = node.getReturnDataType().value();
		this.customType = node.getCustomType() != null ? node.getCustomType() : "";
		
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
	public String getIdentifier() {
		return identifier;
	}
	public void setIdentifier(String identifier) {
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
	public void setValue(String value) {
		this.value = value;
	}
	public String getArrayDimension() {
		return arrayDimension;
	}
	public void setArrayDimension(String arrayDimension) {
		this.arrayDimension = arrayDimension;
	}
	public boolean isWritable() {
		return writable;
	}
	
	public void setWritable(boolean writable) {
		this.writable = writable;
	}
	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	
	public String getReturnDataType() {
		return returnDataType;
	}

	public void setReturnDataType(String returnDataType) {
		this.returnDataType = returnDataType;
	}

	public String getCustomType() {
		return customType;
	}

	public void setCustomType(String customType) {
		this.customType = customType;
	}

	
	/**
	 * @return the serialVersionUID
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	@Override
	public String toString() {
		// The empty-string check comes first so parseInt is never called on that marker; with
		// arrayDimension "3" the loop emits three lines tagged idx=0, 1 and 2, each ending in a
		// newline.
		if (!arrayDimension.equals("") && Integer.parseInt(arrayDimension)>0)
		{
			String message = "";
			for (int index=0;index<Integer.parseInt(arrayDimension);index++)
			{
				message = message.concat("namespace=" + namespace + ", idType=" + idType + ", identifier=" + identifier
					+ ", displayName=" + displayName + ", value=" + value + ", arrayDimension=" + arrayDimension
					+ ", writable=" + writable + ", dataType=" + dataType + ", returnDataType=" + returnDataType
					+ ", customType=" + customType + ", idx=" + index + "\n");
			}
			return message;
		}
		// Used for an empty or non-positive dimension count; this form has no idx field and no
		// trailing newline.
		return "namespace=" + namespace + ", idType=" + idType + ", identifier=" + identifier
				+ ", displayName=" + displayName + ", value=" + value + ", arrayDimension=" + arrayDimension
				+ ", writable=" + writable + ", dataType=" + dataType + ", returnDataType=" + returnDataType
				+ ", customType=" + customType;
	}
	
}

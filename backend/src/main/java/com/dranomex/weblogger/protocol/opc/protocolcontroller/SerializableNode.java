/*
 * String-only, Serializable copy of a Node. The Node-based constructor flattens the identifier,
 * the return data type and the array dimensions into text, and replaces a null value or custom
 * type with "". toString then writes one line per array element when the stored dimension is
 * positive, and a single line otherwise.
 */
package com.dranomex.weblogger.protocol.opc.protocolcontroller;

import java.io.Serializable;

public class SerializableNode implements Serializable {

	/**
	 * Fixed explicitly so the serialized class identity stays stable; changing it makes previously
	 * serialized instances fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 123456789L;
	
	private int namespace;
	private String idType;
	private String identifier;
	private String displayName; 
	private String value;
	/**
	 * Decimal text of the summed Node dimensions, or "" when the Node had none; toString parses it
	 * as a count.
	 */
	private String arrayDimension;
	private boolean writable;
	private String dataType;
	private String returnDataType;
	private String customType;

	public SerializableNode (
			int namespace,
			String idType,
			String identifier,
			String displayName,
			String value,
			String arrayDimension,
			boolean writable,
			String dataType,
			String returnDataType,
			String customType) {
		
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
	 * The Node's identifier and returnDataType must be non-null, because toString() and value()
	 * are called on them. idType, displayName and dataType are copied as they are and may stay
	 * null.
	 */
	public SerializableNode(Node node) {
		this.namespace = node.getNamespace();
		this.idType = node.getIdType();
		this.identifier = node.getIdentifier().toString();
		this.displayName = node.getDisplayName();
		this.value = (node.getValue() != null ? node.getValue() : "");		
		// Dimensions are added together, not multiplied: {2, 3} gives 5. An empty array gives "0",
		// while a null array gives "".
		int totaldimension = 0;
		if(node.getArrayDimension() != null) {
			for(int index=0; index<node.getArrayDimension().length; index++) {
				totaldimension += node.getArrayDimension()[index];
			}
		}	
		this.arrayDimension = (node.getArrayDimension() != null ? new String(totaldimension + "") : "");
		this.writable = node.isWritable();
		this.dataType = node.getDataType();
		// Stores the string that ReturnDataType.value() returns rather than the object itself.
		this.returnDataType = node.getReturnDataType().value();
		this.customType = (node.getCustomType() != null ? node.getCustomType() : "") ;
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
		return this.value;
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
		return this.returnDataType;
	}

	public void setReturnDataType(String dataType) {
		this.returnDataType = dataType;
	}
	
	public String getCustomType() {
		return customType;
	}

	public void setCustomType(String customType) {
		this.customType = customType;
	}

	/**
	 * Static accessor that exposes the serialization version constant.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
		
	@Override
	public String toString() {
		// arrayDimension must be non-null and either "" or an integer, or equals or parseInt
		// throws. For "3" the loop builds three newline-ended lines with idx=0, 1 and 2. "0" or ""
		// falls through to one line that has no idx and no trailing newline.
		if(!arrayDimension.equals("") && Integer.parseInt(arrayDimension) > 0) {
			String message = "";
			for(int index = 0; index < Integer.parseInt(arrayDimension); index++) {
				message = message.concat("namespace=" + namespace 
						+ ", idType=" + idType
						+ ", identifier=" + identifier 
						+ ", displayName=" + displayName 
						+ ", value=" + value 
						+ ", arrayDimension=" + arrayDimension 
						+ ", writable=" + writable 
						+ ", dataType=" + dataType 
						+ ", returnDataType=" + returnDataType 
						+ ", customType=" + customType 
						+ ", idx=" + index 
						+ "\n");
			}
			
			return message;
		} else {
			return "namespace=" + namespace 
					+ ", idType=" + idType
					+ ", identifier=" + identifier 
					+ ", displayName=" + displayName 
					+ ", value=" + value 
					+ ", arrayDimension=" + arrayDimension 
					+ ", writable=" + writable 
					+ ", dataType=" + dataType 
					+ ", returnDataType=" + returnDataType
					+ ", customType=" + customType;
		}
	}

}

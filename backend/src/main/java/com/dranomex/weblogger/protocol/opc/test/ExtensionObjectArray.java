/*
 * Holds a data value with source and server timestamps, their picosecond parts and an array of
 * extension objects, as a structure the OPC UA stack can encode and decode once a serializer for
 * it is registered. Its four static node ids give the type id and the binary, XML and JSON
 * encoding ids that the getters return and that a serializer can be built on. clone, equals and
 * hashCode all treat the array by its elements, so two instances whose arrays hold equal elements
 * compare equal and hash alike.
 */
package com.dranomex.weblogger.protocol.opc.test;

import java.util.Arrays;

import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.common.NamespaceTable;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.utils.AbstractStructure;
import org.opcfoundation.ua.utils.ObjectUtils;

public class ExtensionObjectArray extends AbstractStructure {

  /**
   * Leaves every field null, for code that fills the fields one by one through the setters
   * afterwards, as the decoding path does.
   */
  public ExtensionObjectArray() {

  }

  /**
   * Stores the given references as they are, the array included, so later changes to the caller's
   * array show through getValue.
   */
  public ExtensionObjectArray(DateTime SourceTimestamp, UnsignedInteger SourcePicoseconds, DateTime ServerTimestamp,
      UnsignedInteger ServerPicoseconds, ExtensionObject[] Value) {
    this.SourceTimestamp     = SourceTimestamp;
    this.SourcePicoseconds   = SourcePicoseconds;
    this.ServerTimestamp     = ServerTimestamp;
    this.ServerPicoseconds   = ServerPicoseconds;
    this.Value               = Value;
  }

  public ExtensionObject[] getValue() {
    return Value;
  }

  /**
   * Replaces the array reference without copying the array.
   */
  public void setValue(ExtensionObject[] extensionObjectArray) {
    this.Value = extensionObjectArray;
  }


  public DateTime getSourceTimestamp() {
    return SourceTimestamp;
  }

  public void setSourceTimestamp(DateTime SourceTimestamp) {
    this.SourceTimestamp = SourceTimestamp;
  }

  public UnsignedInteger getSourcePicoseconds() {
    return SourcePicoseconds;
  }

  public void setSourcePicoseconds(UnsignedInteger SourcePicoseconds) {
    this.SourcePicoseconds = SourcePicoseconds;
  }

  public void setServerTimestamp(DateTime ServerTimestamp) {
    this.ServerTimestamp = ServerTimestamp;
  }

  public DateTime getServerTimestamp() {
    return ServerTimestamp;
  }

  public UnsignedInteger getServerPicoseconds() {
    return ServerPicoseconds;
  }

  public void setServerPicoseconds(UnsignedInteger ServerPicoseconds) {
    this.ServerPicoseconds = ServerPicoseconds;
  }


  @Override
  public ExtensionObjectArray clone() {
    // super.clone() already copies the fields; these assignments keep the timestamp and picosecond
    // objects shared between the two instances.
    ExtensionObjectArray result                = (ExtensionObjectArray) super.clone();
    result.SourceTimestamp                     = SourceTimestamp;
    result.SourcePicoseconds                   = SourcePicoseconds;
    result.ServerTimestamp                     = ServerTimestamp;
    result.ServerPicoseconds                   = ServerPicoseconds;
    // Only the array is cloned, and an array clone is shallow: the copy gets its own slots but the
    // same ExtensionObject elements, so replacing an element in one instance leaves the other
    // unchanged.
    result.Value                               = Value == null ? null : Value.clone();
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    // Requires the exact same class, so an instance of a subclass never equals an instance of this
    // class.
    if (getClass() != obj.getClass()) return false;
    ExtensionObjectArray other = (ExtensionObjectArray) obj;
    if (SourceTimestamp == null) {
      if (other.SourceTimestamp != null) return false;
    } else
    if (!SourceTimestamp.equals(other.SourceTimestamp)) return false;
    if (SourcePicoseconds == null) {
      if (other.SourcePicoseconds != null) return false;
    } else
    if (!SourcePicoseconds.equals(other.SourcePicoseconds)) return false;
    if (ServerTimestamp == null) {
      if (other.ServerTimestamp != null) return false;
    } else
    if (!ServerTimestamp.equals(other.ServerTimestamp)) return false;
    if (ServerPicoseconds == null) {
      if (other.ServerPicoseconds != null) return false;
    } else
    if (!ServerPicoseconds.equals(other.ServerPicoseconds)) return false;
    // Arrays.equals compares element by element with each element's equals, so two distinct arrays
    // with equal contents count as equal; a null array only equals a null array.
    if (Value == null) {
      if (other.Value != null) return false;
    } else
    if (!Arrays.equals(Value, other.Value)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Combines the five fields in the same order as equals, using 0 for a null field; with every
    // field null the result is 31 to the fifth power, 28629151.
    final int prime  = 31;
    int result       = 1;
    result           = prime * result + (SourceTimestamp == null ? 0 : SourceTimestamp.hashCode());
    result           = prime * result + (SourcePicoseconds == null ? 0 : SourcePicoseconds.hashCode());
    result           = prime * result + (ServerTimestamp == null ? 0 : ServerTimestamp.hashCode());
    result           = prime * result + (ServerPicoseconds == null ? 0 : ServerPicoseconds.hashCode());
    // Arrays.hashCode hashes by content, which keeps this consistent with the Arrays.equals check
    // in equals.
    result           = prime * result + (Value == null ? 0 : Arrays.hashCode(Value));
    return result;
  }

  public ExpandedNodeId getTypeId() {
    return ID;
  }

  public ExpandedNodeId getXmlEncodeId() {
    return XML;
  }

  public ExpandedNodeId getBinaryEncodeId() {
    return BINARY;
  }

  public ExpandedNodeId getJsonEncodeId() {
    return JSON;
  }

  @Override
  public String toString() {
    return "CustomArgument: " + ObjectUtils.printFieldsDeep(this);
  }

  /**
   * The type id and the three encoding ids reuse the standard identifiers of VariableNode and its
   * default encodings in the OPC UA namespace.
   */
  public final static ExpandedNodeId ID = new ExpandedNodeId(null, NamespaceTable.OPCUA_NAMESPACE, Identifiers.VariableNode.getValue());
  public final static ExpandedNodeId BINARY = new ExpandedNodeId(null, NamespaceTable.OPCUA_NAMESPACE, Identifiers.VariableNode_Encoding_DefaultBinary.getValue());
  public final static ExpandedNodeId XML = new ExpandedNodeId(null, NamespaceTable.OPCUA_NAMESPACE, Identifiers.VariableNode_Encoding_DefaultXml.getValue());
  public final static ExpandedNodeId JSON = new ExpandedNodeId(null, NamespaceTable.OPCUA_NAMESPACE, Identifiers.VariableNode_Encoding_DefaultJson.getValue());

  /**
   * These fields are protected and read directly by equals, hashCode and clone rather than through
   * the getters.
   */
  protected DateTime SourceTimestamp;

  protected UnsignedInteger SourcePicoseconds;

  protected DateTime ServerTimestamp;

  protected UnsignedInteger ServerPicoseconds;

  protected ExtensionObject[] Value;
  
}

/*
 * Holds a five-field OPC UA structure value (a name, an integer data-type code, and a string, int
 * and float payload) and a nested codec that turns it into and out of OPC UA binary through the
 * Milo stack. Decode reads the fields in a fixed order: String, Int32, String, Int32, Float.
 * Encode writes them in that same order, and because the binary stream carries no field tags, both
 * methods must keep that order. The type and binary-encoding ids are static values parsed once
 * from a namespace-URI and string-id expression. Equality and hashing cover all five fields.
 */
package com.dranomex.weblogger.protocol.opc.milo.types;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import org.eclipse.milo.opcua.stack.core.UaSerializationException;
import org.eclipse.milo.opcua.stack.core.serialization.OpcUaBinaryStreamDecoder;
import org.eclipse.milo.opcua.stack.core.serialization.OpcUaBinaryStreamEncoder;
import org.eclipse.milo.opcua.stack.core.serialization.SerializationContext;
import org.eclipse.milo.opcua.stack.core.serialization.UaStructure;
import org.eclipse.milo.opcua.stack.core.serialization.codecs.OpcUaBinaryDataTypeCodec;
import org.eclipse.milo.opcua.stack.core.types.builtin.ExpandedNodeId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomStructType implements UaStructure {

    /**
     * Parsed by ExpandedNodeId.parse from an "nsu=<namespace URI>;s=<string id>" expression built
     * with String.format, once when the class loads.
     */
    public static final ExpandedNodeId TYPE_ID = ExpandedNodeId
    .parse(String.format("nsu=%s;s=%s", "urn:UnifiedAutomation:CppDemoServer:BuildingAutomation", ""));

    public static final ExpandedNodeId BINARY_ENCODING_ID = ExpandedNodeId
        .parse(String.format("nsu=%s;s=%s", "urn:UnifiedAutomation:CppDemoServer:BuildingAutomation", ""));

    /**
     * Shared by the codec, which logs each field at debug level as it reads or writes it.
     */
    private static final Logger logger = LoggerFactory.getLogger(CustomStructType.class);


    /**
     * Fields are boxed and may be null; the no-arg constructor leaves all of them null until the
     * setters fill them in.
     */
    private String name;
    private Integer dataType;
    private String stringValue;
    private Integer intValue;
    private Float floatValue;

    public void setStringValue(String StringValue) {
        this.stringValue = StringValue;
    }

    public void setDataType(Integer dataType) {
        this.dataType = dataType;
    }

    public void setFloatValue(Float floatValue) {
        this.floatValue = floatValue;
    }

    public void setIntValue(Integer intValue) {
        this.intValue = intValue;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CustomStructType() {
        this(null, null, null, null, null);
    }

    /**
     * Arguments follow the same order that decode reads from the wire, which lets decode pass its
     * locals straight through.
     */
    public CustomStructType(String Name, Integer DataType, String StringValue, Integer IntValue,Float FloatValue) {
        this.name = Name;
        this.dataType = DataType;
        this.stringValue = StringValue;
        this.intValue = IntValue;
        this.floatValue = FloatValue;
    }

    // getters

 
    public Integer getDataType() {
        return dataType;
    }

    
    public Float getFloatValue() {
        return floatValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    public String getName() {
        return name;
    }

    public Integer getIntValue() {
        return intValue;
    }


    public ExpandedNodeId getTypeId() {
        return TYPE_ID;
    }

    public ExpandedNodeId getBinaryEncodingId() {
        return BINARY_ENCODING_ID;
    }

    /**
     * No XML encoding is defined, so ExpandedNodeId.NULL_VALUE is returned instead of an id.
     */
    public ExpandedNodeId getXmlEncodingId() {
        return ExpandedNodeId.NULL_VALUE;
    }

    /**
     * Requires the exact same runtime class, so a subclass instance never equals a
     * CustomStructType. Fields are compared with the null-safe Objects.equal, so two all-null
     * instances are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CustomStructType that = (CustomStructType) o;
        return Objects.equal(this.stringValue, that.stringValue) &&
        Objects.equal(this.name, that.name) &&
        Objects.equal(this.dataType, that.dataType)&&
        Objects.equal(this.floatValue, that.floatValue)&&
        Objects.equal(this.intValue, that.intValue);

    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, which keeps equal objects with equal
        // hash codes.
        return Objects.hashCode(name, dataType, stringValue, intValue,floatValue);
   }

    @Override
    public String toString() {
        // Fields are listed as Name, DataType, IntValue, FloatValue, StringValue, which is not the
        // wire order, so this output can't be used to infer the encoding layout.
        return MoreObjects.toStringHelper(this)
        .add("Name", name)
        .add("DataType", dataType)
        .add("IntValue", intValue)
        .add("FloatValue", floatValue)
        .add("StringValue", stringValue)
        .toString();
    }

    
    /**
     * Stateless; getType ties this codec to CustomStructType so the serialization context can pick
     * it for that class.
     */
    public static class Codec implements OpcUaBinaryDataTypeCodec<CustomStructType> {

        public Class<CustomStructType> getType() {
            return CustomStructType.class;
        }

        @Override
        public CustomStructType decode(SerializationContext context, OpcUaBinaryStreamDecoder decoder)
        throws UaSerializationException {
            // Read order is Name, DataType, StringValue, IntValue, FloatValue; it must match
            // encode and the peer's structure layout, or every later field is misread.
            String Name = decoder.readString();
            logger.debug("Name=" + Name);
            Integer DataType = decoder.readInt32();
            logger.debug("DataType=" + DataType);
            String StringValue = decoder.readString();
            logger.debug("StringValue=" + StringValue);
            Integer IntValue= decoder.readInt32();
            logger.debug("IntValue=" + IntValue);
            Float FloatValue=decoder.readFloat();
            logger.debug("FloatValue=" + FloatValue);

            // The decoded values go into the full constructor in the same order they were read.
            return new CustomStructType(Name,DataType, StringValue,IntValue,FloatValue);
        }

        @Override
        public void encode(SerializationContext context, OpcUaBinaryStreamEncoder encoder, CustomStructType value)
        throws UaSerializationException {
            // Writes in exactly the order decode reads; the string labels name each field for the
            // encoder.
            logger.debug("Name=" + value.name);
            encoder.writeString("Name",value.name);
            logger.debug("DataType=" + value.dataType);
            encoder.writeInt32("DataType",value.dataType);
            logger.debug("StringValue=" + value.stringValue);
            encoder.writeString("StringValue",value.stringValue);
            logger.debug("IntValue=" + value.intValue);
            encoder.writeInt32("IntValue",value.intValue);
            logger.debug("FloatValue=" + value.floatValue);
            encoder.writeFloat("FloatValue",value.floatValue);
            
        }

    }
    
}

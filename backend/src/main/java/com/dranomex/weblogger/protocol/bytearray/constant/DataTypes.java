package com.dranomex.weblogger.protocol.bytearray.constant;

import java.util.Map;
import java.util.TreeMap;

/**
 * Names and byte sizes of the field types allowed in a reply structure.
 */
public final class DataTypes {
    public static final String U8B = "u8b"; // Unsigned character (1 byte) with bit selection
    public static final String U8 = "u8"; // Unsigned character (1 byte)
    public static final String U16 = "u16"; // Unsigned integer (2 bytes)
    public static final String U32 = "u32"; // Unsigned long integer (4 bytes)
    public static final String I8 = "i8"; // Signed character (1 byte)
    public static final String I16 = "i16"; // Signed integer (2 bytes)
    public static final String I32 = "i32"; // Signed long integer (4 bytes)
    public static final String F = "f"; // Float (4 bytes)
    public static final String D = "d"; // Double (8 bytes)

    /**
     * The case-insensitive order lets "U16" and "u16" resolve to the same size.
     */
    private static final Map<String, Integer> SIZES =
            new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);

    private DataTypes() {
        super();
    }

    static {
        SIZES.put(U8B, 1);
        SIZES.put(U8, 1);
        SIZES.put(U16, 2);
        SIZES.put(U32, 4);
        SIZES.put(I8, 1);
        SIZES.put(I16, 2);
        SIZES.put(I32, 4);
        SIZES.put(F, 4);
        SIZES.put(D, 8);
    }

    /**
     * Throws a NullPointerException for null or an unknown name instead of returning a size.
     */
    public static int getSize(String dataType) {
        return SIZES.get(dataType).intValue();
    }
}

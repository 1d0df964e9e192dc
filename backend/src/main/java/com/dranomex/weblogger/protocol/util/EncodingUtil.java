/*
 * Static, stateless helpers for byte protocols. One turns a byte array into spaced upper-case hex
 * for logs; the others split an int into its four big-endian bytes or its 32 bits. Only the hex
 * digit table is shared.
 */
package com.dranomex.weblogger.protocol.util;

/**
 * Conversioni di supporto per i protocolli a byte: stringa esadecimale, byte e bit di un intero.
 */
public class EncodingUtil
{

    /**
     * Indexed by a nibble value 0..15, so each hex digit is a single table lookup.
     */
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Byte in esadecimale separati da spazio. Example: {0x7E, 0x0A} gives "7E 0A".
     */
    public static String getHexString( byte[] data )
    {
        // A null array gives an empty string instead of an exception; an empty array also gives ""
        // because the loop never runs.
        if ( data == null )
        {
            return "";
        }
        // Two digits plus a separator per byte; the last byte has no trailing space, so the
        // capacity is one more than needed.
        StringBuilder sb = new StringBuilder( data.length * 3 );
        for ( int i = 0; i < data.length; i++ )
        {
            if ( i > 0 )
            {
                sb.append( ' ' );
            }
            // The mask undoes sign extension when the byte becomes an int: 0xF0 is -16, and the
            // unsigned shift alone would leave high bits set, so only the mask brings the index
            // back to 0xF.
            sb.append( HEX_DIGITS[( data[i] >>> 4 ) & 0x0F] );
            sb.append( HEX_DIGITS[data[i] & 0x0F] );
        }
        return sb.toString();
    }

    /**
     * I 4 byte dell'intero, il piu' significativo per primo. Example: 0x1234 gives {0x00, 0x00,
     * 0x12, 0x34}.
     */
    public static byte[] intToByteArray( int value )
    {
        // Each cast keeps the low 8 bits of the shifted value, so negative numbers work too: -1
        // gives four 0xFF bytes.
        return new byte[] { (byte) ( value >>> 24 ), (byte) ( value >>> 16 ), (byte) ( value >>> 8 ), (byte) value };
    }

    /**
     * I 32 bit dell'intero, indice 0 = bit meno significativo. Example: 5 gives true, false, true,
     * false...
     */
    public static boolean[] intToBinaryArray( int value )
    {
        boolean[] bits = new boolean[Integer.SIZE];
        for ( int i = 0; i < bits.length; i++ )
        {
            // The unsigned shift moves bit i to position 0; for example -1 sets all 32 entries to
            // true.
            bits[i] = ( ( value >>> i ) & 1 ) == 1;
        }
        return bits;
    }

}

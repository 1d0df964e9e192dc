/*
 * Computes the 16-bit X.25 frame check sequence one bit at a time, without a lookup table, for
 * byte protocols that append it to their frames.
 */
package com.dranomex.weblogger.protocol.util;

/**
 * CRC-16 X.25 (polinomio 0x1021 riflesso = 0x8408, valore iniziale 0xFFFF, complemento finale),
 * lo stesso FCS-16 del PPP.
 */
public class X25CheckSumUtil
{

    private static final int POLY = 0x8408;

    /**
     * Example: the ASCII bytes "123456789" give 0x906E. The result is 0..0xFFFF and goes on the
     * wire low byte first.
     */
    public static int calculateCRC( byte[] data )
    {
        int crc = 0xFFFF;
        for ( byte b : data )
        {
            // The mask stops a negative byte's sign bits from entering the 16-bit register.
            crc ^= b & 0xFF;
            for ( int i = 0; i < 8; i++ )
            {
                if ( ( crc & 1 ) != 0 )
                {
                    crc = ( crc >>> 1 ) ^ POLY;
                }
                else
                {
                    crc >>>= 1;
                }
            }
        }
        // An empty array gives ~0xFFFF & 0xFFFF = 0; a null array throws NullPointerException in
        // the for-each loop.
        return ~crc & 0xFFFF;
    }

}

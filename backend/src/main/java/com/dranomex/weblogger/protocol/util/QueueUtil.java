/*
 * Reads and writes little-endian integers on a ByteQueue, low byte first. One method pushes a
 * two-byte value, and the others pop two, three or four bytes and rebuild the value by shifting
 * each later byte eight bits higher.
 */
package com.dranomex.weblogger.protocol.util;

import com.serotonin.util.queue.ByteQueue;

public class QueueUtil
{

    /**
     * Example: 0x1234 pushes 0x34 and then 0x12.
     */
    public static void pushU2BLittleEndian( int value , ByteQueue queue )
    {
        int valueH = value >>> 8;
        int valueL = value & 0xFF;
        queue.push( valueL );
        queue.push( valueH );
    }

    public static int popU2BLittleEndian( ByteQueue queue )
    {
        int data1 = queue.popU1B();
        int data2 = queue.popU1B();

        // The first popped byte is the low one, so popping 0x34 and then 0x12 gives 0x1234.
        return data2 << 8 | data1;
    }

    public static int popU3BLittleEndian( ByteQueue queue )
    {
        int data1 = queue.popU1B();
        int data2 = queue.popU1B();
        int data3 = queue.popU1B();

        return data3 << 16 | data2 << 8 | data1;
    }

    /**
     * The fourth byte fills bits 24 to 31 of an int, so a top byte of 0x80 or more gives a
     * negative result.
     */
    public static int popS4BLittleEndian( ByteQueue queue )
    {
        int data1 = queue.popU1B();
        int data2 = queue.popU1B();
        int data3 = queue.popU1B();
        int data4 = queue.popU1B();

        return data4 << 24 | data3 << 16 | data2 << 8 | data1;
    }

    public static long popU4BLittleEndian( ByteQueue queue )
    {
        // The bytes are widened to long before shifting, so the fourth byte cannot reach the int
        // sign bit. Four 0xFF bytes give 4294967295.
        long data1 = queue.popU1B();
        long data2 = queue.popU1B();
        long data3 = queue.popU1B();
        long data4 = queue.popU1B();

        return ( data4 << 24 ) | data3 << 16 | data2 << 8 | data1;
    }

}

/*
 * Holds only a no-argument constructor and has no state or behaviour.
 */
package com.dranomex.weblogger.protocol.util;

public class ResponseUtil
{

    public ResponseUtil()
    {

    }

}

/*
 * Base type for outgoing packets; each subclass supplies the bytes to send.
 */
package com.dranomex.weblogger.protocol.froniussc.request;

public abstract class FroniusSCRequest {

    public abstract byte[] getRawData();

}

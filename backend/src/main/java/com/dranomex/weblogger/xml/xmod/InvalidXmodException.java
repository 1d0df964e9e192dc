/*
 * Unchecked exception carrying a message; XmodCache logs it as an invalid xmod file.
 */
package com.dranomex.weblogger.xml.xmod;

@SuppressWarnings("serial")
public class InvalidXmodException extends RuntimeException {

    public InvalidXmodException(String msg) {
        super(msg);
    }

}

/*
 * Checked exception that carries only a message and no wrapped cause.
 */
package com.dranomex.weblogger;

public class CloudportalException extends Exception {
    public CloudportalException(String message) {
        super(message);
    }
}

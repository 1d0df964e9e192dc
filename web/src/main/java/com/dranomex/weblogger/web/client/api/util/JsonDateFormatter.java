/*
 * Formats and parses JSON timestamps with milliseconds and a numeric zone offset such as +0100.
 */
package com.dranomex.weblogger.web.client.api.util;

import java.text.SimpleDateFormat;

public class JsonDateFormatter extends SimpleDateFormat {
    
    public static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    
    public JsonDateFormatter() {
        super(FORMAT);
    }

}

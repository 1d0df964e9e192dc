/*
 * Immutable pair of display text and quality flag for one home page value.
 */
package com.dranomex.weblogger.web.client.pvmodule.controller.home;

import java.io.Serializable;

public class StringData implements Serializable {

    /**
     * Already formatted with number and unit, so the controller sets it without further
     * formatting.
     */
    private final String value;
    private final boolean quality;

    public StringData(String value, boolean quality) {
        this.value = value;
        this.quality = quality;
    }

    public String getValue() {
        return value;
    }

    public boolean isQuality() {
        return quality;
    }
}

/*
 * Immutable result of one HTTP call: the status code and the response text, both final and fixed
 * by the constructor, with no parsing applied.
 */
package com.dranomex.weblogger.yammer.bean;

/**
 * Risposta di una richiesta HTTP verso le API Yammer: il codice di stato e il testo ricevuto.
 *
 */
public class YammerHttpResponse {

    private final int responseCode;

    private final String response;

    public YammerHttpResponse(int responseCode, String response) {
        this.responseCode = responseCode;
        this.response = response;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponse() {
        return response;
    }
}

package com.dranomex.weblogger.yammer.bean;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe base per la gestione di informazioni in formato json di
 * Yammer.
 *
 */
public abstract class YammerJSONData {

    /**
     * Logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(YammerJSONData.class);

    /**
     * Json object interno.
     */
    private JSONObject json;

    /**
     * getJson() returns null when the text is not valid JSON or isValid() rejects it. isValid()
     * runs here, while the subclass constructor has not finished yet.
     */
    public YammerJSONData(String data) {
        try {
            json = new JSONObject(data);
            if (!isValid()) {
                json = null;
            }
        } catch (JSONException e) {
            // The error is logged and json stays null, so the failure is not thrown to the caller.
            logger.error("Dati non in formato json");
        }
    }

    /**
     * Controlla se il contenuto del json è valido.
     * @return true se il json è valido, false altrimenti.
     */
    public abstract boolean isValid();

    protected JSONObject getJson() {
        return json;
    }

}

package com.dranomex.weblogger.msgraph.beans;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class JSONData {
    protected static final Logger logger = LoggerFactory.getLogger(JSONData.class);

    protected static final String ERROR_KEY = "error";

    protected JSONObject json;

    /**
     * Crea l'oggetto interpretando data come stringa in notazione JSON
     * 
     * @param data
     */
    public JSONData(String data) {
        try {
            json = new JSONObject(data);

            // isValid() is virtual, so a subclass override runs here, before the subclass's own
            // fields are set. Overrides may use only json and static members. A failed check
            // leaves json null.
            if (!isValid())
                json = null;

        } catch (JSONException e) {
            logger.error("Dati non in formato json");
        }
    }

    /**
     * L'oggetto è valido se i dati sono in formato json e non contengono un elemento di nome ERROR_KEY
     */
    public boolean isValid() {
        // A parse failure in the constructor also leaves json null, so this returns false for
        // malformed input.
        return json != null && !json.has(ERROR_KEY);
    }
}

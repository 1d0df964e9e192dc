package com.dranomex.weblogger.yammer.bean;

import org.json.JSONObject;

/**
 * Rappresenta le informazioni del token di Yammer in formato JSON.
 *
 */
public class YammerTokenData extends YammerJSONData {

    /**
     * chiave JSON accesso al token.
     */
    private static final String ACCESS_TOKEN_KEY = "access_token";

    /**
     * chiave JSon per accesso all'id utente.
     */
    private static final String USER_ID_KEY = "user_id";

    /**
     * Chiave JSon per la consultazione del token.
     */
    private static final String TOKEN_KEY = "token";

    public YammerTokenData(String data) {
        super(data);
    }

    /**
     * Restituisce l'id dell'utente.
     *
     * @return l'id dell'utente.
     */
    public int getUserId() {
        // isValid() does not require user_id, so getInt throws JSONException when it is missing.
        return getJson().getJSONObject(ACCESS_TOKEN_KEY).getInt(USER_ID_KEY);
    }

    /**
     * Restituisce il token di accesso a Yammer.
     *
     * @return il token di accesso a Yammer.
     */
    public String getAccessToken() {
        return getJson().getJSONObject(ACCESS_TOKEN_KEY).getString(TOKEN_KEY);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isValid() {
        JSONObject json = getJson();
        // Valid data has the shape {"access_token":{"token":...}}. Anything else leaves getJson()
        // null.
        return json != null && json.has(ACCESS_TOKEN_KEY)
                && json.getJSONObject(ACCESS_TOKEN_KEY).has(TOKEN_KEY);
    }
}

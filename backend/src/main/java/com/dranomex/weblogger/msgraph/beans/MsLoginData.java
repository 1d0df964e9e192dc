/*
 * Parses a token response with Gson and exposes its access and refresh tokens. Malformed text
 * clears the valid flag, and isValid also demands a JSON object with a non-empty access_token, so
 * callers check it before reading the tokens.
 */
package com.dranomex.weblogger.msgraph.beans;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import org.apache.commons.lang3.StringUtils;

/**
 * Classe utilizzata per recuperare le informazioni relative al refresh token e all'access token
 */
public class MsLoginData {
    private static final String ACCESS_TOKEN_KEY = "access_token";
    private static final String REFRESH_TOKEN_KEY = "refresh_token";

    private JsonElement jsonMessage = null;
    boolean valid = true;

    public MsLoginData(String data) {
        try {
            jsonMessage = new JsonParser().parse(data);
        } catch(JsonSyntaxException e){
            // Leaves jsonMessage null, and isValid then reports false.
            valid = false;
        }
    }

    public boolean isValid() {
        if (!valid || jsonMessage == null || !jsonMessage.isJsonObject())
            return false;
        JsonElement accessToken = jsonMessage.getAsJsonObject().get(ACCESS_TOKEN_KEY);
        // A missing key, an explicit JSON null or an empty string all count as invalid.
        return accessToken != null && !accessToken.isJsonNull() && !StringUtils.isEmpty(accessToken.getAsString());
    }

    public String getAccessToken() {
        return jsonMessage.getAsJsonObject().get(ACCESS_TOKEN_KEY).getAsString();
    }
    
    public String getRefreshToken() {
        try {
            // Any failure, such as an absent key making get return null, yields null instead of an
            // exception.
            return jsonMessage.getAsJsonObject().get(REFRESH_TOKEN_KEY).getAsString();
        } catch(Exception e){
            return null;
        }
    }
}

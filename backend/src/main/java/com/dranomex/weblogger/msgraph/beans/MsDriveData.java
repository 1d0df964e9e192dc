/*
 * Parses drive JSON and exposes the owner's display name, accepting the data only when the nested
 * owner, user, displayName path exists.
 */
package com.dranomex.weblogger.msgraph.beans;

import org.json.JSONObject;

public class MsDriveData extends JSONData {
    private static final String OWNER_KEY = "owner";
    private static final String USER_KEY = "user";
    private static final String DISPLAY_NAME_KEY = "displayName";


    public MsDriveData(String data) {
        super(data);
    }

    @Override
    public boolean isValid() {
        // Runs from the JSONData constructor, and a false result makes it drop the parsed object,
        // leaving json null.
        return super.isValid() && json.has(OWNER_KEY) && json.getJSONObject(OWNER_KEY).has(USER_KEY) && json.getJSONObject(OWNER_KEY).getJSONObject(USER_KEY).has(DISPLAY_NAME_KEY);
    }


    /**
     * @return il display name dell'utente associato a questo drive
     */
    public String getDisplayName() {
        JSONObject user = json.getJSONObject(OWNER_KEY).getJSONObject(USER_KEY);
        return user.getString(DISPLAY_NAME_KEY);
    }
}

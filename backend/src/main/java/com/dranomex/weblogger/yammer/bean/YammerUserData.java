package com.dranomex.weblogger.yammer.bean;

import com.dranomex.weblogger.yammer.utils.YammerPropertiesConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rappresenta le informazioni dell'utente di Yammer in formato JSON.
 *
 */
public class YammerUserData extends YammerJSONData {

    /**
     * Json key per accedere ai gruppi.
     */
    private static final String GROUP_MEMBERSHIP_KEY = "group_memberships";

    /**
     * Json key per accedere al nome completo del gruppo.
     */
    private static final String FULL_NAME_KEY = "full_name";

    /**
     * Chiave json per l'accesso al nome della rete.
     */
    private static final String NETWORK_NAME = "network_name";

    /**
     * Json key per l'accesso all'id di gruppo.
     */
    private static final String ID_KEY = "id";

    public YammerUserData(String data) {
        super(data);
    }

    /**
     * Restituisce le informazioni sui gruppi di Yammer.
     *
     * @return lista delle informazioni di tutti i gruppi Yammer.
     */
    public List<YammerGroupInfo> getGroups() {
        // The result has one entry per element of group_memberships, kept in the same order.
        List<YammerGroupInfo> groups = new ArrayList<>();
        JSONArray groupMemberships = getGroupMemberships();
        int length = groupMemberships.length();
        // A group is marked enabled only if its id is in the configured list of enabled groups.
        List<Integer> yammerEnabledGroups = YammerPropertiesConfiguration.getYammerEnabledGroups();
        // itero sui gruppi
        for (int i = 0; i < length; i++) {
            JSONObject object = (JSONObject) groupMemberships.get(i);
            int id = object.getInt(ID_KEY);
            // creo l'oggetto con le informazioni del gruppo di Yammer
            groups.add(new YammerGroupInfo(id, getNetworkName(),
                    object.getString(FULL_NAME_KEY), yammerEnabledGroups.contains(id)));
        }
        return groups;
    }

    /**
     * Restituisce la stringa del nome della rete di Yammer.
     *
     * @return stringa del nome della rete di Yammer.
     */
    private String getNetworkName() {
        return getJson().getString(NETWORK_NAME);
    }

    /**
     * Restituisce la lista dei gruppi.
     *
     * @return lista dei gruppi.
     */
    private JSONArray getGroupMemberships() {
        return getJson().getJSONArray(GROUP_MEMBERSHIP_KEY);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isValid() {
        JSONObject json = getJson();
        // Only the presence of group_memberships is checked. An empty array is valid and gives an
        // empty list.
        return json != null && json.has(GROUP_MEMBERSHIP_KEY);
    }
}

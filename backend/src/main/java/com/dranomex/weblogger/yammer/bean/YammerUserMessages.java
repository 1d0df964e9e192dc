package com.dranomex.weblogger.yammer.bean;

import com.dranomex.weblogger.yammer.utils.YammerPropertiesConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rappresenta le informazioni dei messaggi dell'utente di Yammer in formato JSON.
 *
 */
public class YammerUserMessages extends YammerJSONData {

    /**
     * Logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(YammerUserMessages.class);

    /**
     * Identificativo dei messaggi e le relative proprietà.
     */
    private static final String MESSAGES = "messages";

    /**
     * Chiave json per l'accesso al corpo dei messaggi.
     */
    private static final String BODY_KEY = "body";

    /**
     * Chiave json per l'accesso ai dati in formato 'plain' dei messaggi.
     */
    private static final String PLAIN_KEY = "plain";

    /**
     * Chiave json per l'accesso all'id del messaggio.
     */
    private static final String ID_KEY = "id";

    /**
     * Chiave json per l'accesso all'id del mittente del messaggio.
     */
    private static final String SENDER_ID_KEY = "sender_id";

    public YammerUserMessages(String data) {
        super(data);
    }

    /**
     * Restituisce le informazioni dei post inviati dall'utente.
     *
     * @return post inviati dall'utente.
     */
    public List<YammerPostInfo> getPosts() {
        List<YammerPostInfo> posts = new ArrayList<>();
        // A null json means empty, invalid or unparsable data. In that case an empty list is
        // returned.
        if (getJson() != null) {
            JSONArray messages = getMessages();
            int length = messages.length();
            // This is the id saved for this machine's own account. It is used to drop messages the
            // machine itself posted.
            Integer machineSenderId = YammerPropertiesConfiguration.getUserId();
            // itero sui messaggi
            for (int i = 0 ; i < length ; i++) {
                JSONObject object = (JSONObject) messages.get(i);
                int senderId = object.getInt(SENDER_ID_KEY);
                // se il mittente non sono io
                if (machineSenderId != null && senderId != machineSenderId) {
                    int id = object.getInt(ID_KEY);
                    JSONObject body = object.getJSONObject(BODY_KEY);
                    // inserisco il post tra quelli da ritornare
                    String message = body.getString(PLAIN_KEY);
                    posts.add(new YammerPostInfo(id, message));
                }
                // This check runs inside the loop, so the error is logged once for every message.
                if (machineSenderId == null) {
                    logger.error("Filtraggio messaggi non possibile, non è stato trovato lo userId salvato");
                }
            }
        }
        return posts;
    }

    /**
     * Restituisce i messaggi.
     *
     * @return i messaggi della rete.
     */
    private JSONArray getMessages() {
        return getJson().getJSONArray(MESSAGES);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isValid() {
        JSONObject json = getJson();
        // An empty messages array counts as invalid, so it ends in the null-json path of
        // getPosts().
        return json != null && json.has(MESSAGES)
                && json.getJSONArray(MESSAGES).length() > 0;
    }
}

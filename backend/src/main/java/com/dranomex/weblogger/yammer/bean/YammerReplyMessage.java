package com.dranomex.weblogger.yammer.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Classe base per i messaggi di replica a discussioni di Yammer.
 *
 */
public class YammerReplyMessage implements YammerMessage {

    /**
     * Corpo del messaggio
     */
    @SerializedName("body")
    private String body;

    /**
     * Id del messaggio a cui si risponde.
     */
    @SerializedName("replied_to_id")
    private Integer repliedToId;

    /**
     * Costruttore per il messaggio.
     * @param body corpo del messaggio.
     * @param repliedToId id del messaggio originale.
     */
    public YammerReplyMessage(String body, Integer repliedToId) {
        this.body = body;
        this.repliedToId = repliedToId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getBody() {
        return body;
    }

    /**
     * Restituisce l'id del messaggio a cui si risponde.
     *
     * @return l'id del messaggio a cui rispondere.
     */
    public Integer getRepliedToId() {
        return repliedToId;
    }

    @Override
    public String toString() {
        Gson jsonizer = new Gson();
        return jsonizer.toJson(this);
    }
}

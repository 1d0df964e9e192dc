package com.dranomex.weblogger.yammer.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Rappresenta un messaggio da indirizzare a yammer per l'apertura
 * di una nuova discussione.
 *
 */
public class YammerOpenThreadMessage implements YammerMessage {

    /**
     * Corpo del messaggio da mandare.
     */
    @SerializedName("body")
    private String body;

    /**
     * Gruppo a cui indirizzare il messaggio.
     */
    @SerializedName("group_id")
    private Integer groupId;

    /**
     * Costruttore del messaggio.
     * @param body corpo del messaggio.
     * @param groupId il gruppo a cui indirizzare il messaggio.
     */
    public YammerOpenThreadMessage(String body, Integer groupId) {
        this.body = body;
        this.groupId = groupId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getBody() {
        return body;
    }

    /**
     * Restituisce il gruppo a cui indirizzare il messaggio.
     *
     * @return gruppo Yammer.
     */
    public Integer getGroupId() {
        return groupId;
    }

    @Override
    public String toString() {
        Gson jsonizer = new Gson();
        return jsonizer.toJson(this);
    }
}

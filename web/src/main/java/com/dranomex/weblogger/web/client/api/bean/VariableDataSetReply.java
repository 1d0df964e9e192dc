/*
 * Immutable reply: the constructor fixes both values, and the field annotations give the JSON
 * names success and message, in that order.
 */
package com.dranomex.weblogger.web.client.api.bean;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Reply to a request that changes something: whether it succeeded and a message for the caller.
 */
@JsonPropertyOrder({"success", "message"})
public class VariableDataSetReply {
    @JsonProperty("success")
    private final boolean success;
    @JsonProperty("message")
    private final String message;

    public VariableDataSetReply(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}

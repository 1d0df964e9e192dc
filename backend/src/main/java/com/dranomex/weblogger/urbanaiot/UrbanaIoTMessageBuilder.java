/*
 * Fluent builder for UrbanaMsg. Each setter stores one field and returns the same builder, so
 * calls chain from builder(). Service UUID and topic have no defaults, and build throws a checked
 * Exception when either is null. Message and isCommand have defaults.
 */
package com.dranomex.weblogger.urbanaiot;

import com.dranomex.weblogger.urbanaiot.beans.UrbanaMsg;

import java.util.Date;
import java.util.UUID;

/**
 * Classe per costruire i messaggi da inviare su broker mqtt;
 *
 */
public class UrbanaIoTMessageBuilder {
    
    private UUID serviceUUID;
    private String topic;
    
    public UUID getServiceUUID() {
        return serviceUUID;
    }

    public UrbanaIoTMessageBuilder setServiceUUID(UUID serviceUUID) {
        this.serviceUUID = serviceUUID;
        return this;
    }
    private String message = "";
    /**
     * Set when the builder is created, not when build is called, unless setCreationDate overrides
     * it.
     */
    private Date creationDate = new Date();
    private boolean isCommand = false;

    private UrbanaIoTMessageBuilder() {}

    public static UrbanaIoTMessageBuilder builder() {
        return new UrbanaIoTMessageBuilder();
    }

    public UrbanaIoTMessageBuilder setTopic(String topic) {
        this.topic = topic;
        return this;
    }

    public UrbanaIoTMessageBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public UrbanaIoTMessageBuilder setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
        return this;
    }

    public UrbanaIoTMessageBuilder setIsCommand(boolean isCommand) {
        this.isCommand = isCommand;
        return this;
    }
    
    public UrbanaMsg build() throws Exception {
        if (serviceUUID != null && topic != null) {
            return new UrbanaMsg(serviceUUID, topic, message, creationDate, isCommand);
        } else {
            throw new Exception("Essential info for creating mqtt message missing");
        }
    }
}

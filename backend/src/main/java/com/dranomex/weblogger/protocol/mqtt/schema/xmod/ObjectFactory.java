/*
 * JAXB registry whose methods create empty Identifier and MqttVariable instances for the binding
 * context to fill.
 */
package com.dranomex.weblogger.protocol.mqtt.schema.xmod;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }

    public Identifier createIdentifier() {
        return new Identifier();
    }

    public MqttVariable createMqttVariable() {
        return new MqttVariable();
    }
}

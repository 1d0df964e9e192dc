/*
 * Holds the settings of a service that talks MQTT over a configured port. These are the port id, a
 * flag that enables the command topic, a daily message cap with its own enable flag, and a QOS
 * value. Every field can be changed later through its setter.
 */
package com.dranomex.weblogger.serviceconfig;

/**
 * Configurazione di un servizio di comunicazione MQTT con CumulocityMqttService
 */
public class CumulocityMqttServiceConfiguration extends AdvancedServiceConfiguration
{

    /**
     * Porta mqtt sulla quale si appoggia il servizio
     */
    private Integer mqttPortId;

    /**
     * Abilita il topic per la ricezione dei comandi
     */
    private boolean commandTopicEnabled = true;

    /**
     * Configurazione max daily msgs abilitata
     */
    private boolean maxDailyMessagesEnabled = false;

    /**
     * Numero massimo di messaggi giornalieri
     */
    private int maxDailyMessages = 1000;

    /**
     * QOS
     */
    private int QOS = 1;

    /**
     * Leaves mqttPortId null. The command topic is enabled, QOS is 1 and the daily cap is off at
     * 1000, all from the field initialisers.
     */
    public CumulocityMqttServiceConfiguration( int serviceId, ServiceType serviceType )
    {
        super( serviceId, serviceType );
    }

    /**
     * Stores the port id, the command flag and QOS as passed. The daily cap settings keep their
     * defaults.
     */
    public CumulocityMqttServiceConfiguration( int serviceId,
                                               ServiceType serviceType,
                                               Integer portId,
                                               String telemetryTopic,
                                               String alarmsTopic,
                                               String eventsTopic,
                                               String receivedCommandsTopic,
                                               boolean commandTopicEnabled,
                                               int QOS )
    {
        super( serviceId, serviceType );
        this.mqttPortId = portId;
        this.commandTopicEnabled = commandTopicEnabled;
        this.QOS = QOS;
    }

    /**
     * Null when the short constructor was used and no port was set afterwards.
     */
    public Integer getMqttPortId()
    {
        return mqttPortId;
    }

    public void setMqttPortId( Integer mqttPortId )
    {
        this.mqttPortId = mqttPortId;
    }

    public boolean isCommandTopicEnabled()
    {
        return commandTopicEnabled;
    }

    public void setCommandTopicEnabled( boolean commandTopicEnabled )
    {
        this.commandTopicEnabled = commandTopicEnabled;
    }

    public boolean isMaxDailyMessagesEnabled()
    {
        return maxDailyMessagesEnabled;
    }

    /**
     * Only the flag changes here, and the cap value keeps whatever was last set.
     */
    public void setMaxDailyMessagesEnabled( boolean maxDailyMessagesEnabled )
    {
        this.maxDailyMessagesEnabled = maxDailyMessagesEnabled;
    }

    public int getMaxDailyMessages()
    {
        return maxDailyMessages;
    }

    public void setMaxDailyMessages( int maxDailyMessages )
    {
        this.maxDailyMessages = maxDailyMessages;
    }

    /**
     * Returns the stored value as given, with no range check on set.
     */
    public int getQOS()
    {
        return QOS;
    }

    public void setQOS( int qOS )
    {
        QOS = qOS;
    }

}

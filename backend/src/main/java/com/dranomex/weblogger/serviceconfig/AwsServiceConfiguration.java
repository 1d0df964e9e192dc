/*
 * Holds the settings of a service that sends to an endpoint over topics. These are the client
 * endpoint, the telemetry, alarms and events topics, a commands topic with its enable flag, and a
 * daily message cap with its own enable flag. The short constructor builds the four topics from
 * the system name. The long one takes every topic as given.
 */
package com.dranomex.weblogger.serviceconfig;

import com.dranomex.weblogger.util.SystemUtils;

/**
 * Configurazione di un servizio aws
 *
 */
public class AwsServiceConfiguration extends AdvancedServiceConfiguration
{

    /**
     * Client endpoint
     */
    private String ClientEndpoint;

    /**
     * Topic per l'invio dei telemetric data
     */
    private String telemetryTopic;

    /**
     * Topic per l'invio degli alarm
     */
    private String alarmsTopic;

    /**
     * Topic per l'invio degli eventi
     */
    private String eventsTopic;

    /**
     * Topic per la ricezione dei comandi
     */
    private String receivedCommandsTopic;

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
     * The topics become the system name plus a suffix, so a system named X gets "X/telemetry",
     * "X/alarms", "X/events" and "X/commands". The endpoint starts null. From the field
     * initialisers, the command topic is enabled and the daily cap is off, at 1000.
     */
    public AwsServiceConfiguration( int serviceId, ServiceType serviceType )
    {
        super( serviceId, serviceType );
        ClientEndpoint = null;
        telemetryTopic = SystemUtils.getSystemName() + "/telemetry";
        alarmsTopic = SystemUtils.getSystemName() + "/alarms";
        eventsTopic = SystemUtils.getSystemName() + "/events";
        receivedCommandsTopic = SystemUtils.getSystemName() + "/commands";

    }

    /**
     * Values are stored as passed, with no system-name defaults, so null topics stay null. The
     * daily cap settings keep their field defaults.
     */
    public AwsServiceConfiguration( int serviceId,
                                    ServiceType serviceType,
                                    String ClientEndpoint,
                                    String telemetryTopic,
                                    String alarmsTopic,
                                    String eventsTopic,
                                    String receivedCommandsTopic,
                                    boolean commandTopicEnabled )
    {
        super( serviceId, serviceType );
        this.ClientEndpoint = ClientEndpoint;
        this.telemetryTopic = telemetryTopic;
        this.alarmsTopic = alarmsTopic;
        this.eventsTopic = eventsTopic;
        this.receivedCommandsTopic = receivedCommandsTopic;
        this.commandTopicEnabled = commandTopicEnabled;
    }

    /**
     * The endpoint field name starts with a capital letter. The setter assigns it directly because
     * its parameter name differs in case.
     */
    public String getClientEndpoint()
    {
        return ClientEndpoint;
    }

    public void setClientEndpoint( String clientEndpoint )
    {
        ClientEndpoint = clientEndpoint;
    }

    public String getTelemetryTopic()
    {
        return telemetryTopic;
    }

    public void setTelemetryTopic( String telemetryTopic )
    {
        this.telemetryTopic = telemetryTopic;
    }

    public String getAlarmsTopic()
    {
        return alarmsTopic;
    }

    public void setAlarmsTopic( String alarmsTopic )
    {
        this.alarmsTopic = alarmsTopic;
    }

    public String getEventsTopic()
    {
        return eventsTopic;
    }

    public void setEventsTopic( String eventsTopic )
    {
        this.eventsTopic = eventsTopic;
    }

    public String getReceivedCommandsTopic()
    {
        return receivedCommandsTopic;
    }

    public void setReceivedCommandsTopic( String receivedCommandsTopic )
    {
        this.receivedCommandsTopic = receivedCommandsTopic;
    }

    /**
     * Defaults to true unless a constructor or this setter changes it.
     */
    public boolean isCommandTopicEnabled()
    {
        return commandTopicEnabled;
    }

    public void setCommandTopicEnabled( boolean commandTopicEnabled )
    {
        this.commandTopicEnabled = commandTopicEnabled;
    }

    /**
     * The cap flag and the cap value are stored separately, and setting one leaves the other
     * unchanged.
     */
    public boolean isMaxDailyMessagesEnabled()
    {
        return maxDailyMessagesEnabled;
    }

    public void setMaxDailyMessagesEnabled( boolean maxDailyMessagesEnabled )
    {
        this.maxDailyMessagesEnabled = maxDailyMessagesEnabled;
    }

    public int getMaxDailyMessages()
    {
        return maxDailyMessages;
    }

    /**
     * Any int is stored, including zero or a negative value.
     */
    public void setMaxDailyMessages( int maxDailyMessages )
    {
        this.maxDailyMessages = maxDailyMessages;
    }
}

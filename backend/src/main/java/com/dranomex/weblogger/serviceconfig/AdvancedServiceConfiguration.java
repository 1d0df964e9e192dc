package com.dranomex.weblogger.serviceconfig;

import java.util.UUID;

/**
 * Configurazione di un servizio avanzato
 */
public abstract class AdvancedServiceConfiguration extends PeriodicServiceConfiguration
{

    /**
     * Numero di ripetizioni del campionamento
     */
    private int samplingNumber = 1;

    /**
     * Salvataggio dei dati sul db
     */
    private boolean saveData = false;

    /**
     * Invio del saver telemetry?
     */
    private boolean saverTelemetry = false;

    /**
     * Invio del completeTelemetry?
     */
    private boolean completeTelemetry = false;

    /**
     * Invio del telemetry con formato JTS?
     */
    private boolean jtsTelemetry = false;

    /**
     * Invia solo la streaming?
     */
    private boolean onlyStreaming = false;

    /**
     * Invia il JSON con l'alias della variabile?
     */
    private boolean includeAlias = false;

    /**
     * Numero di periodi tra l'invio del completo e l'invio del minimo
     */
    private int periodsForFullSend = 10;

    /**
     * Gestisci compressione dei payload da inviare
     */
    private boolean gzipPayload = false;

    /**
     * Gestisci compressione dei comandi ricevuti
     */
    private boolean gzipCommands = false;

    /**
     * Dimensione dei file dei messaggi in coda
     */
    private int messageinqueue = 100;

    /**
     * Spazio massimo su disco in Mb
     */
    private int maxSpaceOnDisk;

    /**
     * Defaults to 100; the setter stores any value unchecked.
     */
    public int getMessageinqueue()
    {
        return messageinqueue;
    }

    public void setMessageinqueue( int messageinqueue )
    {
        this.messageinqueue = messageinqueue;
    }

    /**
     * Istanza del servizio nella gui di wallix
     */
    protected String wallixAccount = null;

    /**
     * This stays null until set.
     */
    private String serviceInstanceName;

    /**
     * maxSpaceOnDisk gets its default of 64 only in the constructors. A new constructor must set
     * it too, or it stays 0.
     */
    public AdvancedServiceConfiguration( int serviceId, ServiceType serviceType )
    {
        super( serviceId, serviceType );

        maxSpaceOnDisk = 64;
    }

    /**
     * @param serviceUUID
     *            : uid servizio
     * @param serviceType
     *            : tipo servizio
     */
    public AdvancedServiceConfiguration( UUID serviceUUID, ServiceType serviceType )
    {
        super( serviceUUID, serviceType );

        maxSpaceOnDisk = 64;
    }

    /**
     * Restituisce num ripetizioni del ciclo di campionamento
     * 
     * @return : num ripetizioni del ciclo di campionamento
     */
    public int getSamplingNumber()
    {
        // Defaults to 1. The setter accepts any int, including 0 or negative values.
        return samplingNumber;
    }

    /**
     * Setta num ripetizioni del ciclo di campionamento
     * 
     * @param samplingNumber
     *            : num ripetizioni del ciclo di campionamento
     */
    public void setSamplingNumber( int samplingNumber )
    {
        this.samplingNumber = samplingNumber;
    }

    public boolean isSaverTelemetry()
    {
        return saverTelemetry;
    }

    public void setSaverTelemetry( boolean saverTelemetry )
    {
        this.saverTelemetry = saverTelemetry;
    }

    public boolean isCompleteTelemetry()
    {
        return completeTelemetry;
    }

    public void setCompleteTelemetry( boolean completeTelemetry )
    {
        this.completeTelemetry = completeTelemetry;
    }

    public boolean isJtsTelemetry()
    {
        return jtsTelemetry;
    }

    public void setJtsTelemetry( boolean jtsTelemetry )
    {
        this.jtsTelemetry = jtsTelemetry;
    }

    public boolean isOnlyStreaming()
    {
        return onlyStreaming;
    }

    public void setOnlyStreaming( boolean onlyStreaming )
    {
        this.onlyStreaming = onlyStreaming;
    }

    public boolean isIncludeAlias()
    {
        return includeAlias;
    }

    public void setIncludeAlias( boolean includeAlias )
    {
        this.includeAlias = includeAlias;
    }

    /**
     * Defaults to 10 periods; the setter does no range check.
     */
    public int getPeriodsForFullSend()
    {
        return periodsForFullSend;
    }

    public void setPeriodsForFullSend( int periodsForFullSend )
    {
        this.periodsForFullSend = periodsForFullSend;
    }

    public boolean isGzipPayload()
    {
        return gzipPayload;
    }

    public void setGzipPayload( boolean gzipPayload )
    {
        this.gzipPayload = gzipPayload;
    }

    public boolean isGzipCommands()
    {
        return gzipCommands;
    }

    public void setGzipCommands( boolean gzipCommands )
    {
        this.gzipCommands = gzipCommands;
    }

    public String getServiceInstanceName()
    {
        return serviceInstanceName;
    }

    public void setServiceInstanceName( String serviceInstanceName )
    {
        this.serviceInstanceName = serviceInstanceName;
    }

    /**
     * The field is protected, so subclasses may read it directly. It is null unless set.
     */
    public String getWallixAccount()
    {
        return wallixAccount;
    }

    public void setWallixAccount( String wallixAccount )
    {
        this.wallixAccount = wallixAccount;
    }

    public boolean isSaveData()
    {
        return saveData;
    }

    public void setSaveData( boolean saveData )
    {
        this.saveData = saveData;

    }

    /**
     * The value is in Mb, per the field comment.
     */
    public int getMaxSpaceOnDisk()
    {
        return maxSpaceOnDisk;
    }

    public void setMaxSpaceOnDisk( int maxSpaceOnDisk )
    {
        this.maxSpaceOnDisk = maxSpaceOnDisk;
    }

}

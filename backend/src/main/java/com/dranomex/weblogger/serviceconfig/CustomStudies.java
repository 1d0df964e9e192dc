package com.dranomex.weblogger.serviceconfig;

/**
 * Tipi di studi da inserire in un custom topic
 */
public class CustomStudies
{

    /**
     * Enabilita l'invio di studio del valore
     */
    private boolean value;

    /**
     * Enabilita l'invio dello studio minimo
     */
    private boolean minValue;

    /**
     * Enabilita l'invio dello studio massimo
     */
    private boolean maxValue;

    /**
     * Enabilita l'invio dello studio media
     */
    private boolean average;

    /**
     * Enabilita l'invio dello studio std Dev
     */
    private boolean stdDev;

    /**
     * By default only the value study is sent.
     */
    public CustomStudies()
    {
        value = true;
        minValue = false;
        maxValue = false;
        average = false;
        stdDev = false;
    }

    /**
     * value is not assigned here, so it stays false, unlike the no-arg constructor. Call
     * setValue(true) if the value study is wanted.
     */
    public CustomStudies( boolean minValue,
                          boolean maxValue,
                          boolean average,
                          boolean stdDev )
    {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.average = average;
        this.stdDev = stdDev;
    }

    public boolean isValue()
    {
        return value;
    }

    public void setValue( boolean value )
    {
        this.value = value;
    }

    public boolean isMinValue()
    {
        return minValue;
    }

    public void setMinValue( boolean minValue )
    {
        this.minValue = minValue;
    }

    public boolean isMaxValue()
    {
        return maxValue;
    }

    public void setMaxValue( boolean maxValue )
    {
        this.maxValue = maxValue;
    }

    public boolean isAverage()
    {
        return average;
    }

    public void setAverage( boolean average )
    {
        this.average = average;
    }

    public boolean isStdDev()
    {
        return stdDev;
    }

    public void setStdDev( boolean stdDev )
    {
        this.stdDev = stdDev;
    }
}

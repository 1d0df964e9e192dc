package com.dranomex.weblogger.protocol.util;

import com.dranomex.weblogger.schema.xcfg.SerialPort;
import com.serotonin.io.serial.SerialParameters;

/**
 * 
 * Convertitore tra modelli: configurazione della seriale <--> parametri di
 * comunicazione seriale
 */
public class ParametersUtil
{

    /**
     * Costruisce oggetto serialparameters dai parametri di configurazione della
     * seriale
     * 
     * @param portSettings
     *            : parametri di configurazione della seriale
     * @return : parametri di comunicazione seriale
     */
    public static SerialParameters convertToSerialParameters( SerialPort portSettings )
    {
        // Every field is copied across as given, with no checks or defaults. A null portSettings
        // throws NullPointerException at the first getter.
        SerialParameters newParams = new SerialParameters();
        newParams.setBaudRate( portSettings.getBaudRate() );
        // The configured port name becomes the comm port id.
        newParams.setCommPortId( portSettings.getPortName() );
        newParams.setDataBits( portSettings.getDataBits() );
        newParams.setFlowControlIn( portSettings.getFlowControlIn() );
        // Inbound and outbound flow control are set separately, so each direction keeps its own
        // setting.
        newParams.setFlowControlOut( portSettings.getFlowControlOut() );
        newParams.setParity( portSettings.getParity() );
        newParams.setStopBits( portSettings.getStopBits() );
        return newParams;
    }
}

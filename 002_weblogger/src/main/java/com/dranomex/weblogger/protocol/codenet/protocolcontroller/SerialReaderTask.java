/*
 * Runs as a background thread that keeps reading strings from a serial port and queues each
 * non-empty one; consumeBarcode hands them out oldest first and returns null when none is waiting.
 * On a serial error the thread sets the error flag, closes and drops the port, and the outer loop
 * reconnects on its next pass. This repeats until stopSerialReaderTask is called. The settings
 * must be serial port settings, because connect casts them.
 */
package com.dranomex.weblogger.protocol.codenet.protocolcontroller;

import com.dranomex.weblogger.schema.xcfg.Port;

import java.util.ArrayList;
import java.util.List;

import jssc.SerialPort;
import jssc.SerialPortException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SerialReaderTask extends Thread {
    
    private final static Logger logger =  LoggerFactory.getLogger(SerialReaderTask.class);

    // parametri inizializzazione
    private Port portSettings;

    // parametri locali
    private SerialPort serialPort;
    private List<String> readedBarcodes;
    private boolean error = false;
    private boolean stopped = false;

    public SerialReaderTask(Port portSettings) {
        super();
        this.portSettings = portSettings;
        this.readedBarcodes = new ArrayList<String>();
    }

    public void stopSerialReaderTask() {
        stopped = true;
    }

    public boolean isInError() {
        return error;
    }

    /**
     * Removes from the front of the list, so barcodes come out in the order they were read.
     */
    public String consumeBarcode() {
        if (!readedBarcodes.isEmpty()) {
            return readedBarcodes.remove(0);
        } else {
            return null;
        }
    }

    private void connect() throws SerialPortException {
        // Opens a port only when none is held, so a working connection is reused and a new one is
        // made only after the error handler has cleared the field.
        if (serialPort == null) {
            serialPort = new SerialPort(((com.dranomex.weblogger.schema.xcfg.SerialPort)portSettings).getPortName());
            serialPort.openPort();
            serialPort.setParams(((com.dranomex.weblogger.schema.xcfg.SerialPort)portSettings).getBaudRate(),
                                 ((com.dranomex.weblogger.schema.xcfg.SerialPort)portSettings).getDataBits(),
                                 ((com.dranomex.weblogger.schema.xcfg.SerialPort)portSettings).getStopBits(),
                                 ((com.dranomex.weblogger.schema.xcfg.SerialPort)portSettings).getParity());
            if (! serialPort.isOpened()) {
                serialPort.openPort();
            }
            this.error = false;
        }
    }   

    @Override
    public void run() {
        while(!stopped) {
            try { 
                connect();
                
                while(!stopped) {
                    String readedBarcode = serialPort.readString();
                    // Skips null or empty reads and reads made of a single carriage return or line
                    // feed; any other chunk, line endings included, is queued unchanged.
                    if (! StringUtils.isEmpty(readedBarcode) && ! readedBarcode.equals("\r") && ! readedBarcode.equals("\n")) {
                        readedBarcodes.add(readedBarcode);
                    }
                }
            } catch (SerialPortException e) {
                this.error = true;
                logger.error("Errore durante la lettura dalla porta seriale "+ serialPort.getPortName());             
                try {
                    serialPort.purgePort(1);
                    serialPort.purgePort(2);
                    serialPort.closePort();
                } catch (SerialPortException ein) {
                    logger.error(ein.getMessage());
                }
                // Clearing the field makes the next outer pass call connect again, and a
                // successful connect sets error back to false.
                serialPort = null;
            }
        }
    }

}

/*
 * Runs reads and writes against one master and pauses for the configured delay after each
 * exchange. read chooses either one batch transaction or a loop of single reads. write passes the
 * work to the Writer and then pauses.
 */
package com.dranomex.weblogger.protocol.modbus.requestcreator;

import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.protocol.modbus.schema.xmod.ModbusVariable;
import com.dranomex.weblogger.protocol.modbus.xmod.NotWritableException;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.serotonin.modbus4j.ModbusMaster;
import com.serotonin.modbus4j.exception.ErrorResponseException;
import com.serotonin.modbus4j.exception.ModbusTransportException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModbusRequestCreator {
    private static final Logger logger = LoggerFactory.getLogger(ModbusRequestCreator.class);

    private final ModbusMaster master;
    private final int requestDelay;
    
    public ModbusRequestCreator(ModbusMaster master, int requestDelay) {
        this.master = master;
        this.requestDelay = requestDelay;
    }

    public List<DeviceData> read (int modbusId, List<Variable> variablesToRead, boolean batchMode) 
        throws InterruptedException, IOException {

        List<DeviceData> returnData = null;
        if (batchMode) { 
            returnData = BatchReader.batchRead(master, modbusId, variablesToRead);
            // Batch mode pauses once per call, while single mode pauses after each variable. For
            // example, 3 variables with a 100 ms delay make single mode sleep at least 300 ms,
            // plus any pre-write pauses.
            Thread.sleep(requestDelay);
        } else {
            returnData = new ArrayList<>(variablesToRead.size());
            for (Variable variable : variablesToRead) {
                ModbusVariable modbusVariable = (ModbusVariable)variable;
                returnData.add(
                    SingleRequestReader.singleRead(master, requestDelay, modbusId, modbusVariable, variablesToRead));
                Thread.sleep(requestDelay);
            }
        }

        return returnData;
    }

    public void write (int modbusId, ModbusVariable varToWrite, Object varValue) 
        throws InterruptedException, IOException, NotWritableException, ModbusTransportException, ErrorResponseException {

        Writer.write(master, modbusId, varToWrite, varValue);
        Thread.sleep(requestDelay);
    }
}

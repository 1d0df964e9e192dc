/*
 * Adapts a modbus4j master to the poller's controller lifecycle. init builds the master once
 * through the factory, tunes it and initializes it. readData gives the variable list to a new
 * request creator, and cleanup or shutdown tear the connection down. The master field is the only
 * connection state shared by these calls, so readData needs a successful init first. Batch reads
 * are used only when the four-argument constructor enables them and no variable in the list needs
 * a pre-write.
 */
package com.dranomex.weblogger.protocol.modbus.protocolcontroller;

import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.modbus.requestcreator.ModbusRequestCreator;
import com.dranomex.weblogger.protocol.modbus.schema.xmod.ModbusVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.serotonin.modbus4j.ModbusMaster;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModbusProtocolController extends ProtocolController{
    private static final Logger logger = LoggerFactory.getLogger(ModbusProtocolController.class);
    private ModbusMaster master;
    /**
     * Defaults to false, so the three-argument constructor always leads to one request per
     * variable.
     */
    private boolean useModbusBatch;

     public ModbusProtocolController(Port portSettings, Device device, int requestDelay) {
         super(portSettings, device, requestDelay);
     }
   
     public ModbusProtocolController(Port portSettings, Device device, int requestDelay, boolean useModbusBatch) {
         super(portSettings, device, requestDelay);
         this.useModbusBatch = useModbusBatch;
     }
   
     @Override
     public void init() throws ProtocolInitException {
         logger.debug("Inizializzazione comunicazione Modbus");
         try {
             // The master is built only once and then reused. Later init calls reapply the limits
             // and call init only when the master reports it is not initialized.
             if (master == null)
                 master = ModbusMasterFactory.createModbusMaster(portSettings, deviceConfig.getConfig());
             
             master.setBatchDelay(requestDelay);
             // These caps limit how many registers (32) and bits (512) the library puts into a
             // single read request.
             master.setMaxReadRegisterCount(32);
             master.setMaxReadBitCount(512);
             if (!master.isInitialized())
                 master.init();
         } catch (Throwable e) {
             logger.error(ExceptionUtils.getStackTrace(e));
             // On any Throwable, including Errors, the partly built master is destroyed and set to
             // null, so the next init starts again with a fresh factory call.
             if (master != null) {
                 try {
                     master.destroy();
                 } catch (Exception ex) {
                     logger.error(ExceptionUtils.getStackTrace(ex));
                 }
                 master = null;
             }
             throw new ProtocolInitException(e);
         }
     }
   
     @Override
     public void cleanup() {
         if (master != null && master.isInitialized()) {
             // With keepConnected the connection survives between cycles; otherwise the master is
             // destroyed at the end of each cycle.
             if (!deviceConfig.getConfig().isKeepConnected()) {
                 logger.debug("Disconnessione comunicazione Modbus");
                master.destroy();
             }
         }
     }
     
     @Override
     public void shutdown() {
         if (master != null && master.isInitialized()) {
             master.destroy();
         }
     }

    @Override
    public void onWebloggerRestart() {
        shutdown();
    }
   
     @Override
     public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
         int modbusId = deviceConfig.getConfig().getDeviceId();
         
         logger.debug("Lettura in corso di {} variabili dal device Modbus con modbusId={}", 
            variablesToRead.size(), modbusId);
            
        // Any pre-write variable forces single reads, because pre-writes are only sent one
        // variable at a time, just before that variable's own read.
        boolean batchMode = useModbusBatch && !checkPreWrite(variablesToRead);
        
        // A new creator is made on each call and takes the current master and delay.
        ModbusRequestCreator reqCreator = new ModbusRequestCreator(master, requestDelay);
        return reqCreator.read(modbusId, variablesToRead, batchMode);
     }
   
    private boolean checkPreWrite(List<Variable> variablesToRead) {
        for (Variable variable : variablesToRead) {
            // The cast assumes every variable is a ModbusVariable; any other type throws
            // ClassCastException.
            if (((ModbusVariable)variable).getPreWriteVariableId() != null) {
                return true;
            }
        }
        return false;
    }
 
}

/*
 * Reads a whole list of Modbus variables in one modbus4j batch transaction. createBatchRead turns
 * each variable into a locator keyed by its variable id as text. batchRead sends the batch and
 * sorts failures, and parseBatchResult looks up each value by the same key to build one result per
 * variable, in input order. Device error responses and unclassified transport errors give null
 * values for every variable. I/O and interrupt causes are rethrown so the caller can react to a
 * lost connection or a stop request.
 */
package com.dranomex.weblogger.protocol.modbus.requestcreator;

import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolControllerUtils;
import com.dranomex.weblogger.protocol.modbus.schema.xmod.ModbusVariable;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.serotonin.modbus4j.BatchRead;
import com.serotonin.modbus4j.BatchResults;
import com.serotonin.modbus4j.ModbusMaster;
import com.serotonin.modbus4j.exception.ErrorResponseException;
import com.serotonin.modbus4j.exception.ModbusTransportException;
import com.serotonin.modbus4j.locator.BaseLocator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatchReader {
   private static final Logger logger = LoggerFactory.getLogger(BatchReader.class);
   
   private BatchReader () {
      
   }
   
   static List<DeviceData> batchRead (ModbusMaster master, int modbusId, List<Variable> variablesToRead)
      throws InterruptedException, IOException {
         BatchRead<String> batch = createBatchRead(modbusId, variablesToRead);
         // One timestamp, taken before sending, is shared by every result, including the all-null
         // results on failure.
         Date requestDate = new Date();
         
         try {
            logger.debug("Invio richiesta di lettura batch al dispositivo Modbus con modbusId = {}", modbusId);
            
            // A failure while building the batch happens before this try block and is not turned
            // into null results.
            BatchResults<String> batchResults = master.send(batch);
   
            logger.debug("Lettura batch effettuata con successo");
            
            return parseBatchResult(batchResults, variablesToRead, requestDate);
         } catch (ErrorResponseException ex) {
            logger.error("Ottenuta risposta di errore", ex);
            return  ProtocolControllerUtils.createNullDeviceData(variablesToRead, requestDate);
         } catch (ModbusTransportException ex) {
            // Unwrapping the cause lets callers tell a dead connection or an interrupted scan
            // apart from a read that simply failed.
            if (ex.getCause() instanceof IOException) {
               logger.error("Errore durante la connessione al device", ex);
               throw (IOException)ex.getCause();
            } else if (ex.getCause() instanceof InterruptedException) {
               logger.info("Richiesta interruzione scansione device");
               throw (InterruptedException)ex.getCause();
            } else {
               logger.error("Errore durante la lettura dati", ex);
            return  ProtocolControllerUtils.createNullDeviceData(variablesToRead, requestDate);
            }
         }
      }
  
      private static List<DeviceData> parseBatchResult(BatchResults<String> batchResults, List<Variable> variablesToRead, Date requestDate) {
         List<DeviceData> returnData = new ArrayList<>(variablesToRead.size());
         for (Variable variable : variablesToRead) {
            ModbusVariable modbusVariable = (ModbusVariable)variable;
            // The key must be built exactly as in createBatchRead, because the variable id text is
            // the only link between a locator and its value.
            Object addressValue = batchResults.getValue(String.valueOf(modbusVariable.getVariableId()));
            logger.debug("Valore letto all'indirizzo Modbus {}: {}", modbusVariable.getAddress(), addressValue);
   
            // A NaN float is stored as null, the same as a failed read, so it is never reported as
            // a number.
            if (addressValue instanceof Float && ((Float)addressValue).isNaN()) {
               addressValue = null;
            }
   
            returnData.add(new DeviceData(modbusVariable.getVariableId(), requestDate, addressValue));
         }
  
         return returnData;
   }

   private static BatchRead<String> createBatchRead(int modbusId, List<Variable> variablesToRead)  {
      logger.debug("Creo una richiesta batch verso il dispositivo Modbus");
      BatchRead<String> batch = new BatchRead<>();
      batch.setContiguousRequests(true);
      for (Variable variable : variablesToRead) {
            BaseLocator<?> locator = ModbusLocatorUtil.createLocator(modbusId, (ModbusVariable)variable);
            // Each variable gets its own locator under its id text, so the batch holds as many
            // locators as there are variables.
            batch.addLocator(String.valueOf(variable.getVariableId()), locator);
      }
      return batch;
   }
}

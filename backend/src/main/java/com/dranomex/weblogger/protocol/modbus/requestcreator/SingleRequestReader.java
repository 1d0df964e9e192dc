/*
 * Reads one Modbus variable with its own request, first writing another variable from the same
 * list when a pre-write is configured. singleRead sends the pre-write, builds the locator, reads
 * the value and turns NaN floats into null. Device error responses and unclassified transport
 * errors give a null value, while I/O and interrupt causes are rethrown. castWriteValue turns the
 * pre-write's text into the Java type that the target's locator expects.
 */
package com.dranomex.weblogger.protocol.modbus.requestcreator;

import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.protocol.modbus.schema.xmod.ModbusVariable;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.serotonin.modbus4j.ModbusMaster;
import com.serotonin.modbus4j.exception.ErrorResponseException;
import com.serotonin.modbus4j.exception.ModbusTransportException;
import com.serotonin.modbus4j.locator.BaseLocator;
import com.serotonin.modbus4j.locator.BinaryLocator;
import com.serotonin.modbus4j.locator.NumericLocator;
import com.serotonin.modbus4j.locator.StringLocator;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SingleRequestReader {
   private static final Logger logger = LoggerFactory.getLogger(SingleRequestReader.class);
   
   private SingleRequestReader() {
      
   }
   
   static DeviceData singleRead (ModbusMaster master, int requestDelay, int modbusId, 
                                 ModbusVariable deviceVariable, List<Variable> variablesToRead)
   throws InterruptedException, IOException {
      
      // Taken before the pre-write, so the timestamp marks the start of the whole exchange rather
      // than the read itself.
      Date requestDate = new Date();
      
      try {
         // The write and its pause finish before the read is sent. If the write fails, the read is
         // skipped and the same catch blocks decide the result.
         sendPreWriteRequest(master, requestDelay, modbusId, deviceVariable, variablesToRead);
   
         BaseLocator<?> locator = ModbusLocatorUtil.createLocator(modbusId, deviceVariable);
   
         logger.debug("Invio richiesta al dispositivo Modbus con modbusId = {}", modbusId);
         
         Object addressValue = master.getValue(locator);
   
         logger.debug("Valore letto all'indirizzo Modbus {}: {}", deviceVariable.getAddress(), addressValue);
         
   
         if (addressValue instanceof Float && ((Float)addressValue).isNaN()) {
            addressValue = null;
         }
   
         return new DeviceData(deviceVariable.getVariableId(), requestDate, addressValue);
      } catch (ErrorResponseException ex) {
         logger.error("Ottenuta risposta di errore", ex);
         return new DeviceData(deviceVariable.getVariableId(), requestDate, null);
      } catch (ModbusTransportException ex) {
         // Unwrapping the cause lets the caller tell a lost connection or a stop request apart
         // from a single failed read.
         if (ex.getCause() instanceof IOException) {
            logger.error("Errore durante la connessione al device", ex);
            throw (IOException)ex.getCause();
         } else if (ex.getCause() instanceof InterruptedException) {
            logger.info("Richiesta interruzione scansione device");
            throw (InterruptedException)ex.getCause();
         } else { 
            logger.error("Errore durante la lettura dati", ex);
            return new DeviceData(deviceVariable.getVariableId(), requestDate, null);
         }
      }
   }
  
   private static void sendPreWriteRequest(ModbusMaster master, int requestDelay, int modbusId, ModbusVariable deviceVariable, List<Variable> variablesToRead)
      throws InterruptedException, ModbusTransportException, ErrorResponseException {
         if (deviceVariable.getPreWriteVariableId() != null) {
            int writeVariableId = deviceVariable.getPreWriteVariableId();
            ModbusVariable varToWrite = null;
            boolean found = false;
            // Linear search by id through the list being read. The target must be part of the same
            // read request; otherwise only a warning is logged and the read still goes ahead.
            for(Variable candidateVariable : variablesToRead) {
               varToWrite = (ModbusVariable)candidateVariable;
               if (varToWrite.getVariableId() == writeVariableId) {
                  found = true;
                  break;
               }
            }
            if (found) {
               Writer.write(master, modbusId, varToWrite, castWriteValue(modbusId, varToWrite, deviceVariable.getPreWriteValue()));
               // The pause after the write separates it from the following read by the same delay
               // used between requests.
               Thread.sleep(requestDelay);
            } else {
               logger.warn("La variabile {} referenziata per la scrittura dalla variabile {} non è stata trovata", 
                  writeVariableId, deviceVariable.getVariableId());
            }
         }
      }
   
   private static Object castWriteValue(int modbusId, ModbusVariable varToWrite, String value) {
      BaseLocator<?> locator = ModbusLocatorUtil.createLocator(modbusId, varToWrite);
      // Numeric targets try an integer first. For example, "12" gives Integer 12, while "1.5"
      // fails that parse and becomes Double 1.5. Text that is neither throws
      // NumberFormatException, which singleRead does not catch.
      if (locator instanceof NumericLocator) {
         try {
            return Integer.valueOf(value);
         } catch (NumberFormatException ex) {
            return Double.valueOf(value);
         }
      } else if (locator instanceof BinaryLocator) {
         // Only "true", in any letter case, gives true; any other text, including null, gives
         // false.
         return Boolean.parseBoolean(value);
      } else if (locator instanceof StringLocator) {
         return value;
      } else {
         throw new RuntimeException("Locator sconosciuto");
      }
   }
  
}

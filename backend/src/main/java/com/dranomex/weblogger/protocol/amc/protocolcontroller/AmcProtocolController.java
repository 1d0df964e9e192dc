/*
 * Drives an AMC device over a serial port through the ProtocolController life cycle. init accepts
 * only a SerialPort set to exactly 115200 bps, 8 data bits, parity 0, stop bits 1 and both flow
 * controls 0; any other setting raises ProtocolInitException. If the settings pass, init starts
 * one background thread. shutdown interrupts that thread and clears the reference so a later init
 * can start a new one. readData waits requestDelay milliseconds before handling each requested
 * variable.
 */
package com.dranomex.weblogger.protocol.amc.protocolcontroller;

import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolControllerUtils;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xcfg.SerialPort;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AmcProtocolController extends ProtocolController
{
    private static final Logger logger=LoggerFactory.getLogger(AmcProtocolController.class);

    private Thread thread;

    /**
     * Port, device configuration and request delay are all kept by the base class and read later
     * as portSettings, deviceConfig and requestDelay.
     */
    public AmcProtocolController(Port portSettings, Device device, int requestDelay)
    {
        super(portSettings, device, requestDelay);
    }

    private Runnable createRunnable()
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
            }
        };
    }

    @Override
    public void init() throws ProtocolInitException
    {
        try
        {
            logger.debug("Inizializzazione comunicazione amc");
            // Checking the port type first keeps the cast below from throwing ClassCastException
            // on a non-serial port.
            if(!(portSettings instanceof SerialPort))
            {
                String error="Il protocollo amc supporta solo connessioni seriali"+" (deviceId="+deviceConfig.getConfig().getDeviceId()+", portId="+deviceConfig.getConfig().getPort()+")";
                logger.error(error);
                throw new ProtocolInitException(error);
            }
            SerialPort port=(SerialPort)portSettings;
            // Each value must match exactly, so a port at 9600 bps or with parity 1 is rejected
            // even if the device might answer.
            if(port.getBaudRate()!=115200
                || port.getDataBits()!=8
                || port.getParity()!=0
                || port.getFlowControlIn()!=0 || port.getFlowControlOut()!=0
                || port.getStopBits()!=1)
            {
                String error="Il protocollo amc supporta solo connessioni seriali con i seguenti parametri: 115200 bps, 8n1, no flow control";
                logger.error(error);
                throw new ProtocolInitException(error);
            }

            // The null guard makes repeated init calls start at most one thread until shutdown
            // clears the field.
            if(thread==null)
            {
                thread=new Thread(createRunnable());
                thread.start();
            }
        }
        catch(Exception e)
        {
            // The ProtocolInitExceptions thrown above also land here, so they are logged a second
            // time and rethrown wrapped as the cause of a new ProtocolInitException.
            logger.error(ExceptionUtils.getStackTrace(e));
            throw new ProtocolInitException(e);
        }
    }

    @Override
    public void cleanup()
    {
        logger.debug("Disconnessione comunicazione amc");
    }

    @Override
    public void shutdown()
    {
        logger.debug("Richiesto lo shutdown del protocollo amc");

        // The finally clears the field even if interrupt throws, so the next init always creates a
        // fresh thread.
        if(thread!=null)
        {
            try { thread.interrupt(); }
            finally { thread=null; }
        }
    }

    @Override
    public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException
    {
        int deviceId=deviceConfig.getConfig().getDeviceId();
        logger.debug("Lettura in corso dal device amc con id {}", deviceId);

        // The list is sized for one entry per requested variable.
        List<DeviceData> returnData=new ArrayList<DeviceData>(variablesToRead.size());

        for(Variable variable:variablesToRead)
        {
            Date requestDate=new Date();
          // The pause runs once per variable, so three variables with a 100 ms delay take at least
          // 300 ms. InterruptedException is rethrown so an interrupt stops the whole read at once.
          try { Thread.sleep(requestDelay); }
          catch(InterruptedException e) { throw e; }
          catch(Exception e)
            {
              // On any other failure, the variable and the time its request began are passed to
              // ProtocolControllerUtils.setNullDeviceDataIfNone.
              logger.error("Eccezione imprevista: ", e);
              ProtocolControllerUtils.setNullDeviceDataIfNone(returnData, variable, requestDate);
          }
        }

        return returnData;
    }
}

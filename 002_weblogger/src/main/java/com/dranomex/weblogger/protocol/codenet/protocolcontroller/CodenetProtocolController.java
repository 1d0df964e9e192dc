/*
 * Reads device variables over a TCP socket. init opens the connection, or for serial settings
 * opens and checks the port. readData sends each variable's command, reads one reply and turns it
 * into a DeviceData of the variable's declared type, all stamped with the same time. The socket
 * field is shared by init, readData and closeSocket: readData reopens it when it is missing or
 * closed, and a failure on any variable closes it so the next variable starts on a new connection.
 * With serial settings readData returns no values, and shutdown and onWebloggerRestart release
 * both the socket and the serial port.
 */
package com.dranomex.weblogger.protocol.codenet.protocolcontroller;

import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.codenet.schema.xmod.CodenetVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jssc.SerialPort;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Codenet station implementation
 * TCP/IP communication
 */
public class CodenetProtocolController extends ProtocolController {

    private final static Logger logger =  LoggerFactory.getLogger(CodenetProtocolController.class);
    private SerialPort serialPort;
    /**
     * Counts consecutive init calls that found no bytes waiting on the serial port; a call that
     * finds data sets it back to zero.
     */
    private int noReadCyclesCount = 0;
    private Socket socket = null;

    public CodenetProtocolController(Port portSettings, Device device, int requestDelay) {
        super(portSettings, device, requestDelay);
    }

    @Override
    public void init() throws ProtocolInitException {
        try {
            if (portSettings instanceof com.dranomex.weblogger.schema.xcfg.SerialPort) {
                try {
                    if (serialPort == null) {
                        serialPort = new SerialPort(((com.dranomex.weblogger.schema.xcfg.SerialPort)portSettings).getPortName());
                        serialPort.openPort();
                        serialPort.setParams(((com.dranomex.weblogger.schema.xcfg.SerialPort)portSettings).getBaudRate(),
                                             ((com.dranomex.weblogger.schema.xcfg.SerialPort)portSettings).getDataBits(),
                                             ((com.dranomex.weblogger.schema.xcfg.SerialPort)portSettings).getStopBits(),
                                             ((com.dranomex.weblogger.schema.xcfg.SerialPort)portSettings).getParity());
                    }
                    if (!serialPort.isOpened()) {
                        serialPort.openPort();
                   }
                 
                    // Both 0 and -1 count as an empty buffer. Because of the post-increment, the
                    // first five empty calls see 0 to 4 and pass. The sixth consecutive one sees
                    // 5, resets the counter and raises the exception.
                    int available = serialPort.getInputBufferBytesCount();
                    if (available == 0 || available == -1) {
                    	if (noReadCyclesCount++ >= 5) {
                    		noReadCyclesCount = 0;
                    		resetPort();
                    		throw new ProtocolInitException("Nessun messaggio dal talker");
                    	}
                    }
                    else {
                    	noReadCyclesCount = 0;
                    }
                    
                } catch (Exception e) {
                    logger.error(e.getMessage());
                    resetPort();
                    throw new ProtocolInitException(e);
                }
            } else if (portSettings instanceof EthernetPort) {
                logger.debug("Creazione Modbus Master TCP");
                
                try {
                    // Any earlier socket is closed first, so repeated init calls do not leave the
                    // previous connection open.
                    closeSocket();
                    socket = new Socket(device.getConfig().getIpAddress(), device.getConfig().getPort());
                    // the port's timeout (ms) bounds the wait for a reply
                    socket.setSoTimeout(portSettings.getTimeout());
                } catch (IOException e) {
                    throw new ProtocolInitException("Errore nella connessione");
                }
            } else {
                // Only serial and Ethernet settings are handled; anything else fails here and
                // reaches the caller as a ProtocolInitException through the outer catch.
                throw new IllegalArgumentException("PortSettings sconosciuto");
            }
        } catch (Exception e){
            logger.error(ExceptionUtils.getStackTrace(e));
            throw new ProtocolInitException(e);
        }
    }

    @Override
    public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
        List<DeviceData> returnData = new ArrayList<DeviceData>();
        // One timestamp taken before the loop is shared by every value returned from this call,
        // even though the reads happen one after another.
        Date date = new Date();

        for(Variable variable : variablesToRead) {
            // Each variable must be a CodenetVariable; otherwise the ClassCastException is caught
            // below like any read failure, which closes the socket.
            CodenetVariable var = (CodenetVariable) variable;
            Object value = null;
            try {
                if (portSettings instanceof com.dranomex.weblogger.schema.xcfg.SerialPort) {
                    // serial ports are not read here
                } else {
                    // Reconnects on demand, covering a call made without a prior init and a socket
                    // closed after an earlier failure.
                    if (socket == null || socket.isClosed() || !socket.isConnected()){
                        socket = new Socket(device.getConfig().getIpAddress(), device.getConfig().getPort());
                        socket.setSoTimeout(portSettings.getTimeout());
                    }
                    CodenetUtility.sendrequest(var.getCommand(), socket.getOutputStream());
                    value = CodenetUtility.readrequest(socket.getInputStream());
                    
                    // The reply is converted through its string form. NUMERIC trims it first, so a
                    // reply of " 12.5\r\n" becomes 12.5. BOOLEAN is not trimmed and is true only
                    // for "true" in any letter case, and types not listed add nothing.
                    switch (var.getReturnDataType()) {
                    case NUMERIC:
                        returnData.add(new DeviceData(var.getVariableId(), date, new BigDecimal(value.toString().trim())));
                        break;
                    case BOOLEAN:
                        returnData.add(new DeviceData(var.getVariableId(), date, new Boolean(value.toString())));
                        break;
                    case STRING:
                        returnData.add(new DeviceData(var.getVariableId(), date, value.toString()));
                        break;
                    default:
                        break;
                    }
                }
            } catch (Exception e) {
                // A failure only drops this variable's value; closing the socket makes the next
                // variable in the loop open a new connection.
                logger.error(e.getMessage());
                closeSocket();
            } 
        }
        return returnData;
    }


    private void resetPort() {
        logger.error("Reset della porta com "+serialPort.getPortName());
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void shutdown() {
        closeSocket();
        closeSerialPort();
    }

    @Override
    public void onWebloggerRestart() {
        closeSocket();
        closeSerialPort();
    }

    private void closeSerialPort() {
        try {
            if (serialPort != null && serialPort.isOpened()) {
                serialPort.closePort();
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

    public void closeSocket() {
        try {
            // The reference is cleared only when a close actually happens; an already closed
            // socket stays referenced until readData's isClosed check replaces it.
            if (socket != null && !socket.isClosed()) {
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}

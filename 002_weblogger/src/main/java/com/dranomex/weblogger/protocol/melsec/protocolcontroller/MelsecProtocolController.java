/*
 * Polls a Mitsubishi MELSEC PLC over Ethernet and turns each configured variable into a
 * timestamped DeviceData value. The constructor reads the address, port, network numbers and PLC
 * type from the device config and creates the MelsecConnector. init() then checks the port type,
 * reads the batch-read flag from the xmod catalog and opens the connection. readData either reads
 * each variable on its own or, with batch read on, reads strings one at a time and all other
 * variables in contiguous blocks. In block mode, each value is picked out of the returned array by
 * its decimal address offset from the block start.
 */
package com.dranomex.weblogger.protocol.melsec.protocolcontroller;

import HslCommunication.Core.Types.OperateResultExOne;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.melsec.schema.xmod.MelsecDataType;
import com.dranomex.weblogger.protocol.melsec.schema.xmod.MelsecVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementa un controller per protocollo melsec
 *
 */
public class MelsecProtocolController extends ProtocolController {

    /**
     * Shared by every instance; the read paths log failures here instead of throwing them.
     */
    private static final Logger logger = LoggerFactory.getLogger(MelsecProtocolController.class);

    // lista di blocchi massimi di variabili da leggere
    private List<BatchReadData> batchList;

    /**
     * Built lazily on the first batch-mode call to readData and reused afterwards, so later calls
     * with a different variable list still read the first call's strings.
     */
    private List<Variable> stringVariables;
    
    /**
     * Set in init() from the xmod catalog, so readData must not run before init(); until then it
     * stays false and each variable is read on its own.
     */
    private boolean batchReadEnabled;

    //melsec non utilizza racks e slots
    private int networkNumber = 0;
    /**
     * Both network values are filled from the S7 rack and slot config fields and passed to
     * connectServer in that order.
     */
    private int networkStationNumber = 0;

    /**
     * The constructor falls back to MCNET when the config gives no PLC type.
     */
    private MelsecConnector.MELSEC_TYPE type;
    private String ipAddr;
    private int port;

    /**
     * Package-private so that code in the same package can reach the connector; each lifecycle
     * method below closes this same instance.
     */
    MelsecConnector melsecPlc;

    // servizi xmod e xcfg
    private XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
    /**
     * Both services are looked up once, when the instance is created, so the registry must hold
     * them by then.
     */
    private XmodService xmodService = WebLoggerRegistry.get(XmodService.class);

    /**
     * Costruisce l'oggetto
     */
    public MelsecProtocolController(Port portSettings, Device device, int requestDelay) {

        // The superclass stores portSettings and device, which init() reads later.
        super(portSettings, device, requestDelay);

        try {

            // Any failure here, such as an unknown type name in valueOf, is only logged, which can
            // leave melsecPlc null for the later calls.
            this.ipAddr = device.getConfig().getIpAddress();
            this.port = device.getConfig().getPort();
            this.networkNumber = device.getConfig().getS7Rack();
            this.networkStationNumber = device.getConfig().getS7Slot();
            // valueOf needs the configured string to match an enum constant exactly, including
            // case, or it throws IllegalArgumentException.
            this.type = device.getConfig().getMelsecPlcType() != null ?
                    MelsecConnector.MELSEC_TYPE.valueOf(device.getConfig().getMelsecPlcType())
                    : MelsecConnector.MELSEC_TYPE.MCNET;
            melsecPlc = new MelsecConnector(type);

        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

    @Override
    public void init() throws ProtocolInitException
    {

        try
        {
            logger.debug("Inizializzazione comunicazione melsec device");
            // Only EthernetPort settings carry an IP endpoint, so any other port kind stops init
            // before a connection is tried.
            if(!(portSettings instanceof EthernetPort))
            {
                String error = "Il protocollo melsec supporta solo connessioni ethernet (deviceId=" + device.getConfig().getDeviceId() + ", portId=" + device.getConfig().getPort() + ")";
                logger.error(error);
                throw new ProtocolInitException(error);
            }

            XmodKey catalogKey = xcfgService.getDeviceXmodKey(this.device.getDeviceId());
            batchReadEnabled = xmodService.getDeviceUseBatchRead(catalogKey);

            // connectServer returns false instead of throwing, so a refused connection is turned
            // into ProtocolInitException here.
            if (!melsecPlc.connectServer(ipAddr, port, networkNumber, networkStationNumber))
                throw new ProtocolInitException("Cannot connect to plc melsec");

        } catch (Exception e)
        {
            // Every failure in the block, including the ProtocolInitException thrown above, is
            // logged with its stack trace and wrapped in a new ProtocolInitException.
            logger.error(ExceptionUtils.getStackTrace(e));
            throw new ProtocolInitException(e);
        }
    }

    @Override
    public void cleanup() {
        // cleanup, shutdown and onWebloggerRestart all do the same thing: they close the single
        // connector connection.
        melsecPlc.closeConn();
    }

    @Override
    public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
        List<DeviceData> returnData = new ArrayList<>();
        // In batch mode, string variables go one call each, because a string has its own
        // configured length. The other types are grouped into blocks read with one request per
        // block.
        if(batchReadEnabled)
        {
            //Prendo solo le variabili String
            if (stringVariables == null) {
                // Only variables whose MELSEC type is STRING are kept; every element of
                // variablesToRead must be a MelsecVariable or the cast throws.
                stringVariables = new ArrayList<>();
                for (Variable var : variablesToRead) {
                    MelsecVariable melsecVariable = (MelsecVariable) var;
                    if (melsecVariable.getMelsecDataType().compareTo(MelsecDataType.STRING) == 0)
                        stringVariables.add(var);
                }
            }

            //genero la lista di batches da leggere solamente alla prima lettura
            if (batchList == null) {
                // The splitter's grouping is computed once and cached in batchList; the loop below
                // assumes each batch holds a single data type and starts at its start variable.
                MelsecBatchSplitter batchSplitter = new MelsecBatchSplitter(variablesToRead);
                batchList = batchSplitter.getBatches();
            }
            //le stringhe si leggono una per una
            for (Variable var : stringVariables) {
                MelsecVariable melsecVariable = (MelsecVariable) var;
                // A failed read gives a null value instead of an exception, so a DeviceData entry
                // is still added for each string variable.
                OperateResultExOne<String> result = melsecPlc.ReadString(getAddressString(melsecVariable), melsecVariable.getStrLength()); //leggo con la lunghezza configurata
                String value = result.IsSuccess ? result.Content : null;
                returnData.add(new DeviceData(var.getVariableId(), new Date(), value));
            }

            for (BatchReadData batch : batchList) {

                // Each case reads getMaxElementsToRead elements from the batch start, then maps
                // each variable to an array index through traslateAddress. An index error for one
                // variable is logged and skips only that variable.
                switch (batch.getDataType()) {
                    case BOOLEAN:
                        //alcune aree di memoria possono essere lette solamente con operazioni di wordAccess (R,D,W ...) anche se si vuole leggere un valore logico!
                        List<String> wordAccessMemAreas = Arrays.asList("W", "D", "C", "T", "Z", "S", "R");
                        // The area is matched against the list as stored, in upper case only. For
                        // word areas the whole word is read and the wanted bit is masked out
                        // below.
                        if (wordAccessMemAreas.contains(batch.getMemArea())) {
                            //la read va fatta per short
                            OperateResultExOne<short[]> result = melsecPlc.ReadInt16(getAddressString(batch.getStartVariable()), batch.getMaxElementsToRead());
                            for (Variable var : batch.getVariablesList()) {
                                try {
                                    MelsecVariable melsecVar = (MelsecVariable) var;
                                    // The index is the decimal address distance from the batch
                                    // start. The bit is shifted down and masked, so 36 at bit 2
                                    // gives (36>>2)&1 = 1 and is returned as an Integer 0 or 1,
                                    // not a Boolean. A failed read adds a null value.
                                    Short value = result.IsSuccess ? result.Content[this.traslateAddress(melsecVar) - this.traslateAddress(batch.getStartVariable())] : null;
                                    //con una &AND sullo short prendo soltanto il bit che mi interessa
                                    if (value != null)
                                        returnData.add(new DeviceData(var.getVariableId(), new Date(), (value >> melsecVar.getBit() & 1))); //restituisco un intero che va convertito a boolean sul server a parte
                                    else
                                        returnData.add(new DeviceData(var.getVariableId(), new Date(), value));
                                } catch (Exception e) {
                                    logger.error(e.getMessage());
                                }
                            }
                        } else {
                            //le altre aree di memoria si leggono direttamente come valori logici
                            OperateResultExOne<boolean[]> result = melsecPlc.ReadBool(getAddressString(batch.getStartVariable()), batch.getMaxElementsToRead());
                            for (Variable var : batch.getVariablesList()) {
                                try {
                                    MelsecVariable melsecVar = (MelsecVariable) var;
                                    // Bit areas return one boolean per address, so the index is
                                    // the address offset with no scaling.
                                    Object value = result.IsSuccess ? result.Content[this.traslateAddress(melsecVar) - this.traslateAddress(batch.getStartVariable())] : null;
                                    returnData.add(new DeviceData(var.getVariableId(), new Date(), value));
                                } catch (Exception e) {
                                    logger.error(e.getMessage());
                                }
                            }
                        }
                        break;
                    case INT_16:
                        // Each INT_16 element fills one word, so the word offset from the start
                        // variable is used directly as the index.
                        OperateResultExOne<short[]> result = melsecPlc.ReadInt16(getAddressString(batch.getStartVariable()), batch.getMaxElementsToRead());
                        for (Variable var : batch.getVariablesList()) {
                            try {
                                MelsecVariable melsecVar = (MelsecVariable) var;
                                Object value = result.IsSuccess ? result.Content[this.traslateAddress(melsecVar) - this.traslateAddress(batch.getStartVariable())] : null;
                                returnData.add(new DeviceData(var.getVariableId(), new Date(), value));
                            } catch (Exception e) {
                                logger.error(e.getMessage());
                            }
                        }
                        break;
                    case INT_32:
                        OperateResultExOne<int[]> result2 = melsecPlc.ReadInt32(getAddressString(batch.getStartVariable()), batch.getMaxElementsToRead());
                        for (Variable var : batch.getVariablesList()) {
                            try {
                                MelsecVariable melsecVar = (MelsecVariable) var;
                                // An INT_32 spans two words, so the word offset is halved; start
                                // D100 and variable D104 give index (104-100)/2 = 2.
                                Object value = result2.IsSuccess ? result2.Content[(this.traslateAddress(melsecVar) - this.traslateAddress(batch.getStartVariable())) / 2] : null;
                                returnData.add(new DeviceData(var.getVariableId(), new Date(), value));
                            } catch (Exception e) {
                                logger.error(e.getMessage());
                            }
                        }
                        break;
                    case INT_64:
                        OperateResultExOne<long[]> result3 = melsecPlc.ReadInt64(getAddressString(batch.getStartVariable()), batch.getMaxElementsToRead());
                        for (Variable var : batch.getVariablesList()) {
                            try {
                                MelsecVariable melsecVar = (MelsecVariable) var;
                                // An INT_64 spans four words, so the word offset is divided by 4;
                                // start D100 and variable D108 give index 2.
                                Object value = result3.IsSuccess ? result3.Content[(this.traslateAddress(melsecVar) - this.traslateAddress(batch.getStartVariable())) / 4] : null;
                                returnData.add(new DeviceData(var.getVariableId(), new Date(), value));
                            } catch (Exception e) {
                                logger.error(e.getMessage());
                            }
                        }
                        break;
                    case FLOAT:
                        OperateResultExOne<float[]> result4 = melsecPlc.ReadFloat(getAddressString(batch.getStartVariable()), batch.getMaxElementsToRead());
                        for (Variable var : batch.getVariablesList()) {
                            try {
                                MelsecVariable melsecVar = (MelsecVariable) var;
                                // A FLOAT spans two words like INT_32, so the offset is halved.
                                Object value = result4.IsSuccess ? result4.Content[(this.traslateAddress(melsecVar) - this.traslateAddress(batch.getStartVariable())) / 2] : null;
                                returnData.add(new DeviceData(var.getVariableId(), new Date(), value));
                            } catch (Exception e) {
                                logger.error(e.getMessage());
                            }
                        }
                        break;
                    case DOUBLE:
                        OperateResultExOne<double[]> result5 = melsecPlc.ReadDouble(getAddressString(batch.getStartVariable()), batch.getMaxElementsToRead());
                        for (Variable var : batch.getVariablesList()) {
                            try {
                                MelsecVariable melsecVar = (MelsecVariable) var;
                                // A DOUBLE spans four words like INT_64, so the offset is divided
                                // by 4.
                                Object value = result5.IsSuccess ? result5.Content[(this.traslateAddress(melsecVar) - this.traslateAddress(batch.getStartVariable())) / 4] : null;
                                returnData.add(new DeviceData(var.getVariableId(), new Date(), value));
                            } catch (Exception e) {
                                logger.error(e.getMessage());
                            }
                        }
                        break;

                    case BYTE:
                        // The raw read returns bytes, and each variable is indexed by its unscaled
                        // address offset.
                        OperateResultExOne<byte[]> result6 = melsecPlc.Read(getAddressString(batch.getStartVariable()), batch.getMaxElementsToRead());
                        for (Variable var : batch.getVariablesList()) {
                            try {
                                MelsecVariable melsecVar = (MelsecVariable) var;
                                Object value = result6.IsSuccess ? result6.Content[this.traslateAddress(melsecVar) - this.traslateAddress(batch.getStartVariable())] : null;
                                returnData.add(new DeviceData(var.getVariableId(), new Date(), value));
                            } catch (Exception e) {
                                logger.error(e.getMessage());
                            }
                        }
                        break;
                }
            }
        }
        else {
            // Without batch read, each variable costs one PLC request. Failures come back as null
            // from the single-variable readData, so each variable still gets an entry.
            for (Variable var :variablesToRead) {
                MelsecVariable melsecVariable = (MelsecVariable) var;
                Object result = readData(melsecVariable);
                returnData.add(new DeviceData(var.getVariableId(), new Date(), result));
            }
        }
        return returnData;
    }

    @Override
    public void shutdown() {
        // Closes the connection on shutdown the same way cleanup does.
        this.melsecPlc.closeConn();
    }

    @Override
    public void onWebloggerRestart() {
        // A logger restart closes the connection; a later init() has to connect again before
        // readData can get values.
        this.melsecPlc.closeConn();
    }

    /**
     * Legge il dato dal device.
     * @param var variabile melsec
     * @return lettura di tipo melsec
     */
    public Object readData(MelsecVariable var) {
        // Any exception from the connector or a cast is logged and ends in the null return at the
        // bottom, so callers see null for both failed and unmatched reads.
        try {
            switch (var.getMelsecDataType()) {
                case BOOLEAN:
                    //alcune aree di memoria possono essere lette solamente con operazioni di wordAccess (R,D,W ...) anche se si vuole leggere un valore logico!
                    List<String> wordAccessMemAreas = Arrays.asList("W", "D", "C", "T", "Z", "S", "R");
                    // Unlike the batch path, the area is upper-cased first, so a lower-case "d"
                    // also takes the word-access read.
                    if (wordAccessMemAreas.contains(var.getMemArea().toUpperCase())) {
                        OperateResultExOne<Short> result = melsecPlc.ReadInt16(getAddressString(var));
                        if (result.IsSuccess) {
                            // Same bit extraction as in batch mode: the Short is shifted right by
                            // the bit number and masked, giving an Integer 0 or 1.
                            return ((result.Content >> var.getBit()) & 1);
                        } else {
                            return null;
                        }
                    } else {
                        //le altre aree di memoria si leggono direttamente come valori logici
                        OperateResultExOne<Boolean> result = melsecPlc.ReadBool(getAddressString(var));
                        return result.IsSuccess ? result.Content : null;
                    }

                case INT_16:
                    OperateResultExOne<Short> result = melsecPlc.ReadInt16(getAddressString(var));
                    return result.IsSuccess ? result.Content : null;

                case INT_32:
                    OperateResultExOne<Integer> result2 = melsecPlc.ReadInt32(getAddressString(var));
                    return result2.IsSuccess ? result2.Content : null;

                case INT_64:
                    OperateResultExOne<Long> result3 = melsecPlc.ReadInt64(getAddressString(var));
                    return result3.IsSuccess ? result3.Content : null;

                case FLOAT:
                    OperateResultExOne<Float> result4 = melsecPlc.ReadFloat(getAddressString(var));
                    return result4.IsSuccess ? result4.Content : null;

                case DOUBLE:
                    OperateResultExOne<Double> result5 = melsecPlc.ReadDouble(getAddressString(var));
                    return result5.IsSuccess ? result5.Content : null;

                case BYTE:
                    // BYTE reuses the string length field as the number of elements to read and
                    // returns the whole byte array instead of a single value.
                    OperateResultExOne<byte[]> result6 = melsecPlc.Read(getAddressString(var),var.getStrLength());
                    return result6.IsSuccess ? result6.Content : null;

                case STRING:
                    // Strings are read with their configured length, the same call the batch path
                    // makes.
                    OperateResultExOne<String> result7 = melsecPlc.ReadString(getAddressString(var), var.getStrLength());
                    return result7.IsSuccess ? result7.Content : null;
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
        // Reached after a caught exception, or when the data type matches no case.
        return null;
    }

    //gli indirizzi devono essere concatenati nel seguente modo (es. D100, X100 ...)
    private static String getAddressString(MelsecVariable melsecVar) {
        // The area prefix and the address text are joined unchanged, so a hex address stays in hex
        // form, such as X1F.
        return melsecVar.getMemArea() + melsecVar.getAddress();
    }

    /**
     * Melsec ha due tipi di indirizzamenti valido per le aree di memoria.
     * Una variabile che usa un area di memmoria HEX deve essere tradotta in DEC
     */
    private int traslateAddress(MelsecVariable var) {
        // These areas take hexadecimal addresses, so they are parsed in base 16 to get a decimal
        // offset that can be compared with other addresses.
        List<String> hexMemAreas = Arrays.asList("X", "Y", "B", "W", "ZR", "Z");
        try {
            if (hexMemAreas.contains(var.getMemArea().toUpperCase())) {
                // X1F gives 31 here, while D100 in a decimal area gives 100.
                return Integer.parseInt(var.getAddress(), 16);
            }
            else
                return Integer.parseInt(var.getAddress());
        } catch (NumberFormatException e) {
            logger.error(e.getMessage());
        }
        // An unparsable address is logged and mapped to offset 0, so the caller uses index 0 minus
        // the start offset, not an exception.
        return 0;
    }
}

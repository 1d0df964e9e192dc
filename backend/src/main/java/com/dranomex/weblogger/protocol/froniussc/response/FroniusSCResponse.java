package com.dranomex.weblogger.protocol.froniussc.response;

import com.dranomex.weblogger.protocol.froniussc.constant.Packets;
import com.dranomex.weblogger.protocol.util.EncodingUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for parsed packets; rawData keeps the bytes exactly as received.
 */
public class FroniusSCResponse {

    private static final Logger logger =
        LoggerFactory.getLogger(FroniusSCResponse.class);

    protected final byte[] rawData;

    public FroniusSCResponse(byte[] rawData) {
        this.rawData = rawData;
    }

    /**
     * @return the rawData
     */
    public byte[] getRawData() {
        return rawData;
    }

    /**
     * An ESC byte (27) plus the byte after it become a single byte via Packets.unescape. When no
     * escape is found, the same array is returned; otherwise a copy one byte shorter per escape.
     * For example, 5 bytes with one ESC pair give 4 bytes.
     */
    protected static byte[] unescapePacket(byte[] rawData) {
        logger.debug("Unescape pacchetto");

        //Conteggio quanti caratteri di escape ci sono (27 = ESC)
        int escapeCount = 0;
        // Stops one short of the end, so an ESC in the last position is not counted. The second
        // loop then copies it unchanged, keeping the output size equal to length minus
        // escapeCount.
        for (int i = 0; i < rawData.length-1; i++) {
            if (rawData[i] == Packets.ESCAPE) {
                escapeCount++;
                i++;    //Salta il successivo - è un carattere di escape
            }
        }

        //Se non ci sono caratteri di escape, ritorna il pacchetto originale
        if (escapeCount <= 0) return rawData;

        //Crea un array copia con i caratteri di escape eliminati
        byte[] data = new byte[rawData.length-escapeCount];

        int j = 0;
        for (int i = 0; i < rawData.length; i++) {
            if (rawData[i] == Packets.ESCAPE && i < rawData.length-1) {
                i++;
                data[j] = Packets.unescape(rawData[i]);
            }
            else {
                data[j] = rawData[i];
            }
            j++;
        }

        logger.debug("Trovati {} caratteri di escape", escapeCount);
        logger.debug("Pacchetto (senza start e stop) unescapato: {}",
            EncodingUtil.getHexString(data));

        return data;
    }

}

package com.dranomex.weblogger.web.client.controller.config.log;

import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Buffer Circolare di Stringas thread safe
 *
 */
public class CircularStringBuffer {

    /**
     * Ring of the most recent lines: first is the oldest slot and count is the number of filled
     * slots, at most the capacity.
     */
    private static final Logger logger = LoggerFactory.getLogger(CircularStringBuffer.class);

    private final String[] lines;
    private int first;
    private int count;

    public CircularStringBuffer(int lines) {
        this.lines = new String[lines];
    }

    /**
     * Aggiunge la stringa alla fine del buffer circolare, sovrascrivendo la
     * linea meno recente
     *
     * @param line Stringa da aggiungere al buffer circolare
     */
    public synchronized void append(String line) {
        // Next free slot is first + count wrapped once. Example: capacity 3, first 2, count 1
        // gives slot 0.
        int next = circularize(first + count);
        lines[next] = line;
        if (count < lines.length) {
            count++;
        } else {
            // When full, the write above replaced the oldest line, so first moves on and count
            // stays at capacity.
            first = circularize(first + 1);
        }
    }

    /**
     * Svuota il buffer circolare
     */
    public synchronized void clear() {
        first = 0;
        count = 0;
    }

    /**
     * Fa in modo che un indice si mantenga nel range corretto
     *
     * @param pos Indice da correggere se sfora il range
     * @return Indice rettificato
     */
    private int circularize(int pos) {
        // A single subtraction is enough because callers pass at most first + count, which is
        // below twice the capacity.
        return pos >= lines.length ? pos - lines.length : pos;
    }

    @Override
    public synchronized String toString() {
        StringBuilder sb = new StringBuilder();

        // Lines are emitted oldest to newest, each followed by a newline.
        for (int i = 0; i < count; i++) {
            int line = circularize(first + i);
            sb.append(lines[line]).append("\n");
        }

        try {
            return new String(sb.toString().getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            logger.error("Errore nel toString() del buffer circolare", e);
        }

        return "";
    }
}

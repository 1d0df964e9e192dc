/*
 * Sorts ports so that ethernet, loopback, MQTT and simulation ports come before serial ports.
 * Serial ports are ordered by their trimmed port name, ignoring case. Any two of the leading ports
 * compare as equal whatever their types, so the sort does not order them among themselves.
 */
package com.dranomex.weblogger.web.client.ui.util;

import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Loopback;
import com.dranomex.weblogger.schema.xcfg.MqttPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xcfg.SerialPort;
import com.dranomex.weblogger.schema.xcfg.Simulation;

import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;

/**
 * Comparatore per definire l'ordine delle porte.
 * 
 */
public class XcfgPortComparator implements Comparator<Port> {

    /* (non-Javadoc)
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(final Port p1, final Port p2) {
        // controlla il tipo di porta
        if (isLeadingPort(p1) && isLeadingPort(p2)) {
            // For example, an EthernetPort and a Simulation give 0 here.
            return 0;
        }
        // At most one port is leading from here on, so a leading p1 means p2 is not leading and p1
        // goes first.
        if (p1 instanceof EthernetPort) {
            return -1;
        }
        if (p1 instanceof Loopback) {
            return -1;
        }
        if (p1 instanceof MqttPort) {
            return -1;
        }
        if (p1 instanceof Simulation) {
            return -1;
        }
        // Here p1 is not a leading port, so a leading p2 goes first.
        if (p2 instanceof EthernetPort) {
            return 1;
        }
        if (p2 instanceof Loopback) {
            return 1;
        }
        if (p2 instanceof MqttPort) {
            return 1;
        }
        if (p2 instanceof Simulation) {
            return 1;
        }

        // porte seriali: confronta i nomi delle porte
        String n1 = StringUtils.stripToEmpty(((SerialPort) p1).getPortName());
        // Names are compared character by character, so "/dev/com10" sorts before "/dev/COM2"
        // because '1' is less than '2'.
        String n2 = StringUtils.stripToEmpty(((SerialPort) p2).getPortName());
        return n1.compareToIgnoreCase(n2);
    }

    /**
     * Lists the port types that sort ahead of serial ports; compare also tests each of these types
     * separately.
     */
    private static boolean isLeadingPort(final Port p) {
        return p instanceof EthernetPort || p instanceof Loopback || p instanceof MqttPort
                || p instanceof Simulation;
    }

}

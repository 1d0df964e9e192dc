package com.dranomex.weblogger.web.client.ui.util;

import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Loopback;
import com.dranomex.weblogger.schema.xcfg.MqttPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xcfg.SerialPort;
import com.dranomex.weblogger.schema.xcfg.Simulation;
import com.google.common.base.Predicate;

import org.zkoss.util.resource.Labels;

/**
 * Metodi di utilità riguardanti le porte di comunicazione.
 *
 */
public abstract class PortUtils {

    private static final String COM = "COM";
    private static final String LINUX_SYMLINK = "/dev/" + COM;

    /**
     * Restituisce un testo identificativo per una porta seriale.
     * 
     * @param name      identificativo di sistema (nome del device) della porta
     * @return          il nome comune della porta
     */
    public static String getPortLabel(String name) {
        // A null or empty name gives an empty label, never null.
        if (name == null || name.isEmpty()) {
            return "";
        } else if (name.startsWith(LINUX_SYMLINK)) {
            // The /dev/ prefix is dropped. For example, /dev/COM3 becomes COM3, and /dev/COM alone
            // becomes COM.
            return COM + name.substring(LINUX_SYMLINK.length());
        } else if (name.equals("/dev/ttymxc2")) {
            return "COM1";
        } else if (name.equals("/dev/ttymxc3")) {
            return "IoT SCADA";
        } else {
            return name;
        }
    }
    
    /**
     * Restituisce l'etichetta comune di una porta di comunicazione.
     * 
     * @param port  porta di comunicazione
     * 
     * @return      in caso di porta seriale vedi {@link PortUtils#getPortLabel(String)},
     *              per le altre porte l'etichetta localizzata del tipo di porta e, in caso di
     *              porta <code>null</code>, l'etichetta dell'inventario.
     */
    public static String getPortLabel(Port port) {
        // A null port is labelled as the inventory.
        if (port == null) {
            return Labels.getLabel("config.devices.inventory");
        } else if (port instanceof SerialPort) {
            return getPortLabel(((SerialPort) port).getPortName());
        } else if (port instanceof EthernetPort) {
            return Labels.getLabel("config.devices.ethernet");
        } else if (port instanceof Loopback) {
            return Labels.getLabel("config.devices.loopback");
        } else if (port instanceof Simulation) {
            return Labels.getLabel("config.devices.simulation");
        } else if (port instanceof MqttPort) {
            MqttPort p = (MqttPort) port;
            // The label depends on the broker. For example, broker B gives MQTT-B, and a null
            // broker name gives MQTT-null.
            return "MQTT-" + p.getBrokerName();
        } else {
            // Any Port subtype not listed above throws, so a new subtype needs its own branch
            // here.
            throw new RuntimeException("Porta " + port.getClass().getName() + " sconosciuta");
        }
    }

    /**
     * Restituisce un filtro in grado di rimuovere le porte in base ai parametri indicati.
     * 
     * @param ethernet  <code>true</code>: accetta le porte ethernet;
     *                  <code>false</code> filtra le porta ethernet
     * @param serial    <code>true</code>: accetta le porte seriali;
     *                  <code>false</code> filtra le porta seriali
     * @return          il filtro richiesto
     */
    public static Predicate<Port> createPortFilter(final boolean ethernet, final boolean serial) {
        return new Predicate<Port>() {
            @Override
            public boolean apply(Port port) {
                // Null ports are always filtered out. Ports that are neither ethernet nor serial
                // always pass, whatever the flags say.
                if (port == null) {
                    return false;
                } else if (!ethernet && port instanceof EthernetPort) {
                    return false;
                } else if (!serial && port instanceof SerialPort) {
                    return false;
                } else {
                    return true;
                }
            }
        };
    }

}

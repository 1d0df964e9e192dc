package com.dranomex.weblogger.schema.xcfg;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.dranomex.weblogger.schema.xcfg package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * The namespace and local name must match the XmlElementDecl on createDescription, because
     * this QName names every element that method creates.
     */
    private final static QName _Description_QNAME = new QName("http://www.dranomex.com/schema/xcfg", "description");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.dranomex.weblogger.schema.xcfg
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Settings }
     * 
     */
    public Settings createSettings() {
        // Each factory method returns a new, empty instance. Nothing is shared or cached between
        // calls.
        return new Settings();
    }

    /**
     * Create an instance of {@link Ports }
     * 
     */
    public Ports createPorts() {
        return new Ports();
    }

    /**
     * Create an instance of {@link DeviceList }
     * 
     */
    public DeviceList createDeviceList() {
        return new DeviceList();
    }

    /**
     * Create an instance of {@link Device }
     * 
     */
    public Device createDevice() {
        return new Device();
    }

    /**
     * Create an instance of {@link Config }
     * 
     */
    public Config createConfig() {
        return new Config();
    }

    /**
     * Create an instance of {@link Modem }
     * 
     */
    public Modem createModem() {
        return new Modem();
    }

    /**
     * Create an instance of {@link PlaceholderEntry }
     * 
     */
    public PlaceholderEntry createPlaceholderEntry() {
        return new PlaceholderEntry();
    }

    /**
     * Create an instance of {@link Netport }
     * 
     */
    public Netport createNetport() {
        return new Netport();
    }

    /**
     * Create an instance of {@link Loopback }
     * 
     */
    public Loopback createLoopback() {
        return new Loopback();
    }

    /**
     * Create an instance of {@link Simulation }
     * 
     */
    public Simulation createSimulation() {
        return new Simulation();
    }

    /**
     * Create an instance of {@link MqttPort }
     * 
     */
    public MqttPort createMqttPort() {
        return new MqttPort();
    }

    /**
     * Create an instance of {@link EthernetPort }
     * 
     */
    public EthernetPort createEthernetPort() {
        return new EthernetPort();
    }

    /**
     * Create an instance of {@link SerialPort }
     * 
     */
    public SerialPort createSerialPort() {
        return new SerialPort();
    }

    /**
     * Create an instance of {@link MicConfig }
     * 
     */
    public MicConfig createMicConfig() {
        return new MicConfig();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    @XmlElementDecl(namespace = "http://www.dranomex.com/schema/xcfg", name = "description")
    public JAXBElement<String> createDescription(String value) {
        // A null scope makes this the global description element rather than one local to an
        // enclosing type. A null value yields a nil element.
        return new JAXBElement<String>(_Description_QNAME, String.class, null, value);
    }

}

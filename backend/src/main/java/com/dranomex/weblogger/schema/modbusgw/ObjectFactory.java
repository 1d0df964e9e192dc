package com.dranomex.weblogger.schema.modbusgw;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.dranomex.weblogger.schema.modbusgw package. 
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
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.dranomex.weblogger.schema.modbusgw
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link ModbusGwMapping }
     * 
     */
    public ModbusGwMapping createModbusGwMapping() {
        // Each call returns a new instance with every field unset. List properties stay null until
        // they are first read.
        return new ModbusGwMapping();
    }

    /**
     * Create an instance of {@link Device }
     * 
     */
    public Device createDevice() {
        // A new Device has ids and port at 0 and no name until they are set.
        return new Device();
    }

    /**
     * Create an instance of {@link Variable }
     * 
     */
    public Variable createVariable() {
        // A new Variable has no returnDataType until it is set, even though the document requires
        // one.
        return new Variable();
    }

}

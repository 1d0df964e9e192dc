package com.dranomex.weblogger.schema.xlog;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.dranomex.weblogger.schema.xlog package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 *
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema
     * derived classes for package: com.dranomex.weblogger.schema.xlog
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link LoggingGroups }
     *
     */
    public LoggingGroups createLoggingGroups() {
        // A fresh instance is returned on every call. Its list stays null until it is first
        // accessed.
        return new LoggingGroups();
    }

    /**
     * Create an instance of {@link LoggingGroup }
     *
     */
    public LoggingGroup createLoggingGroup() {
        // In the new instance every field is unset, so the getters report maxOccupationDisk 5120,
        // enabled true and samplingPeriod 0.
        return new LoggingGroup();
    }

}

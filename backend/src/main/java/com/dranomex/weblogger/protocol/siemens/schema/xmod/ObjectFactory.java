package com.dranomex.weblogger.protocol.siemens.schema.xmod;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.dranomex.weblogger.protocol.siemens.schema.xmod package. 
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
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.dranomex.weblogger.protocol.siemens.schema.xmod
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link SyncFolders }
     * 
     */
    public SyncFolders createSyncFolders() {
        // Returns an empty holder; its folder list is created only on the first call to getFolder.
        return new SyncFolders();
    }

    /**
     * Create an instance of {@link SyncFolder }
     * 
     */
    public SyncFolder createSyncFolder() {
        // Both folder fields start null even though the schema marks them required.
        return new SyncFolder();
    }

    /**
     * Create an instance of {@link SiemensVariable }
     * 
     */
    public SiemensVariable createSiemensVariable() {
        // All own attributes start null, so the getters report index 1 and read true.
        return new SiemensVariable();
    }

}

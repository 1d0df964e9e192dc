package com.dranomex.weblogger.protocol.fanuc.schema.xmod;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface
 * and Java element interface generated in the com.dranomex.weblogger.protocol.fanuc.schema.xmod package.
 * <p>An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The Java representation of XML content can consist of schema derived interfaces and classes representing the binding of schema type definitions, element declarations and model groups. Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {


  /**
	 * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.dranomex.weblogger.protocol.fanuc.schema.xmod
	 * 
	 */
	public ObjectFactory() {
  }

	/**
	 * Create an instance of {@link SyncFolders }
	 * 
	 */
	public SyncFolders createSyncFolders() {
    // Returns a new SyncFolders instance on each call, for JAXB to use during unmarshalling.
    return new SyncFolders();
	}

	/**
	 * Create an instance of {@link SyncFolder }
	 * 
	 */
	public SyncFolder createSyncFolder() {
    // Returns a new SyncFolder each call, with cnFolder and issFolder null until they are set or
    // read.
    return new SyncFolder();
	}

	/**
	 * Create an instance of {@link FanucVariable }
	 * 
	 */
	public FanucVariable createFanucVariable() {
    // Returns a new FanucVariable each call. Its path starts at 0 until it is set or read.
    return new FanucVariable();
	}

}

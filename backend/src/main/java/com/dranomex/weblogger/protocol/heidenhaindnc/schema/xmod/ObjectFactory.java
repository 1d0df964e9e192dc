package com.dranomex.weblogger.protocol.heidenhaindnc.schema.xmod;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Crea le istanze dei simboli presenti nello schema
 * 
 */
@XmlRegistry
public class ObjectFactory
{

	/**
	 * Crea una nuova istanza del tipo: {@link HeidenhaindncVariable}
	 *
	 * @return ritorna istanza del tipo: {@link HeidenhaindncVariable}
	 */
	public HeidenhaindncVariable createHeidenhaindncVariable()
	{
		// Factory method JAXB can use to create instances. Each call returns a new, empty
		// variable.
		return new HeidenhaindncVariable();
	}

}

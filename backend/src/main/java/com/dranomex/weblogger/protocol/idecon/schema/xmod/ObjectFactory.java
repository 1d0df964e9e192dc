package com.dranomex.weblogger.protocol.idecon.schema.xmod;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Crea le istanze dei simboli presenti nello schema
 * 
 */
@XmlRegistry
public class ObjectFactory
{

	/**
	 * Crea una nuova istanza del tipo: {@link IdeconVariable}
	 *
	 * @return ritorna istanza del tipo: {@link IdeconVariable}
	 *
	 */
	public IdeconVariable createIdeconVariable()
	{
		// Factory method JAXB can use to create instances. Each call returns a new, empty
		// variable.
		return new IdeconVariable();
	}

}

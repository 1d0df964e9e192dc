package com.dranomex.weblogger.web.client.schema.dao;

import com.dranomex.weblogger.web.client.jaxb.JAXBPersistManager;
import com.dranomex.weblogger.xml.exception.InvalidXmlConfigException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;

import org.springframework.oxm.XmlMappingException;

/**
 * Classe DAO generica per la gestione di un file xml
 *
 * @param <T> Root dell'albero xml mappato ad oggetti
 */
public class BaseDAO<T>{

	private final JAXBPersistManager jaxbPersistManager;
	
	private final File xmlFile;
	
	/** root dell'xml mappato ad oggetti Jaxb */
	protected final T root;
	
	/**
	 * Costruttore della classe DAO generica, carica l'oggetto ({@link #root}) se presente un file xml
	 * alla stessa path indicata nella costruzione
	 * @param filePath path del file xml su cosa vogliamo indirizzare il DAO
	 * @throws InvalidXmlConfigException
	 */
	@SuppressWarnings("unchecked")
	public BaseDAO(final String filePath, final JAXBPersistManager jaxbPersistManager) throws InvalidXmlConfigException{
		this.jaxbPersistManager = jaxbPersistManager;
		try{
			/* Specifica dove si trova il file di mapping tra entita e xml */
			this.xmlFile = new File(filePath);
			
			/* Carico l'oggetto in memoria o lo istanzio da zero */
			if(this.xmlFile.exists()){
				// The cast to T is unchecked under erasure. A file whose root maps to another
				// class fails only where root is later used as T.
				this.root = (T)jaxbPersistManager.unmarshal(this.xmlFile); 				
			}else{
				this.root = this.createGenericTypeInstance();
			}
		}catch (Exception e) {
			// Every load failure is wrapped, including a failed reflective instantiation, so
			// callers see one exception type.
			throw new InvalidXmlConfigException("Errore durante il caricamento del file "+filePath, e);
		}
	}
	
	/**
	 * Salva lo stato attuale dell'albero xml mappato ad oggetti ({@link #root}) nel file indicato nella costruzione
	 * @throws XmlMappingException
	 * @throws IOException
	 */
	public void persist() throws XmlMappingException, IOException{
		// Writes the whole current root, replacing the file's previous content.
		this.jaxbPersistManager.marshal(this.xmlFile, root);
	}
	
	/**
	 * Crea un'istanza della classe generica
	 * @return istanza della classe generica
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	@SuppressWarnings("unchecked")
    private T createGenericTypeInstance() throws InstantiationException, IllegalAccessException {            
        // This works only on a subclass that fixes T directly, such as IASynopticDAO extends
        // BaseDAO<SynopticList>. On a plain BaseDAO the superclass is not parameterized, and the
        // cast fails. T also needs an accessible no-argument constructor.
        Class<T> t = (Class<T>)((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return t.newInstance();
    }
}

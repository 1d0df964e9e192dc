package com.dranomex.weblogger.web.client.jaxb;

import java.io.File;
import java.io.IOException;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.oxm.Marshaller;
import org.springframework.oxm.Unmarshaller;
import org.springframework.oxm.XmlMappingException;

/**
 * Classe che implementa i meccanismi di salvataggio e ricaricamento di un file xml 
 * @see {@link Unmarshaller, Marshaller}
 *
 */
public class JAXBPersistManager {

	private final Logger logger = LoggerFactory.getLogger(JAXBPersistManager.class);
	
	private Marshaller marshaller;
	private Unmarshaller unmarshaller;
	
	/**
	 * Salva un albero d'oggetti mappati su un file xml
	 * @param xmlFile
	 * @param xmlContent
	 * @throws IOException
	 * @throws XmlMappingException
	 */
	public void marshal(File xmlFile, Object xmlContent) throws XmlMappingException, IOException {

		// Both marshaller and unmarshaller must be set before use, or this and unmarshal throw
		// NullPointerException.
		logger.debug("Marshalling del file  {}", xmlFile);
		File tempXmlFile = null;
		try{
			// Marshal into a temporary file first, so a mapping or write failure leaves the target
			// file as it was; the target is overwritten only after a complete marshal.
			tempXmlFile = File.createTempFile("wlConfig", ".xml");
			
			this.marshaller.marshal(xmlContent, new StreamResult(tempXmlFile));
			
			// If deletion fails here, the temporary file stays on disk and nothing reports it.
			FileUtils.copyFile(tempXmlFile, xmlFile);
			
		}finally{
			// cancello eventuale file temporaneo creato
			FileUtils.deleteQuietly(tempXmlFile);	
		}
	}
	
	/**
	 * Carica un xml nel suo rappresentante ad oggetti
	 * @param xmlFile
	 * @return
	 * @throws XmlMappingException
	 * @throws IOException
	 */
	public Object unmarshal(File xmlFile) throws XmlMappingException, IOException {
		logger.debug("Unmarshalling file {}", xmlFile);
		return this.unmarshaller.unmarshal(new StreamSource(xmlFile));
	}
	
	public void setMarshaller(Marshaller marshaller) {
		this.marshaller = marshaller;
	}

	public void setUnmarshaller(Unmarshaller unmarshaller) {
		this.unmarshaller = unmarshaller;
	} 
}

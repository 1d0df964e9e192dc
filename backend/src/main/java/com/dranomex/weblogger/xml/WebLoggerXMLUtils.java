package com.dranomex.weblogger.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * <p>Classe singleton che fa sostanzialmente da factory per il Documento XML principale.</p>
 * <p>Carica ed installa lo schema definito per l'xml da parsare. Alla fine del caricamento,
 * e' possibile quindi effettuare il parsing dei vari documenti XML.</p>
 *
 */
public class WebLoggerXMLUtils
{
	private final Logger logger = LoggerFactory.getLogger(WebLoggerXMLUtils.class);
	private DocumentBuilderFactory documentBuilderFactory = null;
	private final List<String> xsdToLoad = new ArrayList<>();
	private static WebLoggerXMLUtils instance;
	/**
	 * The flag is static while the schema belongs to the instance. resetInstance clears both, so a
	 * new instance must run init() again before parsing.
	 */
	private static boolean inited = false;
	
	
	/**
	 * Costruttore. Privato in modo che sia richiamabile solo dall'interno della classe.
	 */
	private WebLoggerXMLUtils() throws SAXException{
		
		documentBuilderThreadLocal.remove();
		logger.debug("Inizializzazione DocumentBuilderFactory");
		documentBuilderFactory = DocumentBuilderFactory.newInstance();
		// A parser that is not namespace-aware cannot validate documents against namespaced XSDs.
		documentBuilderFactory.setNamespaceAware(true);
		
		/* Le entita' esterne non vengono risolte durante il parsing */
		try {
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException e) {
			// If a feature is unsupported, parsing goes on with the parser's default entity
			// handling.
			logger.warn("Impossibile disabilitare le entita' esterne", e);
		}
		
		// The names are copied into an instance list, so addXsd never alters the shared ALL_XSD
		// array.
		for (String xsdFile : XsdFiles.ALL_XSD) {
			xsdToLoad.add(xsdFile);
		}
	}
	
	/**
	 * Ritorna l'istanza del singleton, creandola se necessario
	 */
	public static synchronized WebLoggerXMLUtils getInstance() throws SAXException{
		if(instance==null){
			instance = new WebLoggerXMLUtils();
		}
		return instance;
	}
	
	/**
	 * Resetta l'istanza del singleton
	 */
	public static void resetInstance(){
		// XSDs added through addXsd are dropped. The next getInstance starts again from ALL_XSD
		// only.
		instance = null;
		inited = false;
	}
	
	/**
	 * Aggiunge ulteriori XSD allo schema
	 */
	public void addXsd(String xsdFilePath){
		// Takes effect only at the next init() call. The path is a classpath resource, as in
		// ALL_XSD.
		xsdToLoad.add(xsdFilePath);
	}
	
	/**
	 * <p>Questo metodo va chiamato necessariamente per caricare lo schema XSD.</p>
	 * */
	public void init() throws SAXException{
		/* Raccolgo in un vettore complessivo tutti gli stream di files in modo da poterli usare
		   per la validazione */
		
		SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		List<StreamSource> schemaSources = new ArrayList<StreamSource>();
				
		for(String schemaFile : xsdToLoad){
			// Class.getResourceAsStream resolves a leading slash from the classpath root, not the
			// file system.
			schemaSources.add(new StreamSource(WebLoggerXMLUtils.class.getResourceAsStream(schemaFile)));
		}
				
		try{
			// All files compile into one Schema, so any listed document type validates through the
			// same factory. If compilation throws, setSchema and inited=true are both skipped.
			Schema s = sf.newSchema(schemaSources.toArray(new StreamSource[schemaSources.size()]));
			documentBuilderFactory.setSchema(s);
		}
		finally {
			// The compiled Schema no longer needs the streams. closeQuietly also accepts null.
			for (StreamSource source:schemaSources) {
				IOUtils.closeQuietly(source.getInputStream());
			}
		}
		
		inited=true;
	}
	
	/**
	 * Ritorna un documento vuoto XML
	 * @return doc XML vuoto
	 */
	Document createEmptyDocument(){
		
		// There is no checkInit here, so an empty document can be created before init().
		DocumentBuilder builder = documentBuilderThreadLocal.get();
		return builder.newDocument();
	}
	
	/**
	 * <p>Effettua il parsing di un nuovo documento xml da utilizzare per la configurazione.</p>
	 * @param xmlFilePath path del file xml da analizzare
	 * @throws SAXException
	 * @throws IOException
	 */
	public Document parseXMLDocument(String xmlFilePath)throws SAXException, IOException{
		
		FileInputStream fis = null;
		try{
			fis = new FileInputStream(xmlFilePath);
			return parseXMLDocument(fis);
		}
		finally{
			// The stream is closed even when parsing throws.
			IOUtils.closeQuietly(fis);
		}
	}
	
	/**
	 * 
	 * @param xmlFile
	 * @return
	 * @throws SAXException
	 * @throws IOException
	 */
	public Document parseXMLDocument(File xmlFile)throws SAXException, IOException{
		
		// A relative File resolves against the working directory.
		return parseXMLDocument(xmlFile.getAbsolutePath());
	}

	/**
	 * <p>Effettua il parsing di un nuovo documento xml da utilizzare per la configurazione.</p>
	 * @param xmlFileStream stream del file xml da analizzare
	 * @throws SAXException
	 * @throws IOException
	 */
	public Document parseXMLDocument(InputStream xmlFileStream)throws SAXException, IOException{
		
		checkInit();
		
		DocumentBuilder builder = documentBuilderThreadLocal.get();
		if (builder.getSchema() != documentBuilderFactory.getSchema()) {
			// The cached builder was created before the current schema was installed.
			documentBuilderThreadLocal.remove();
			builder = documentBuilderThreadLocal.get();
		}
		
		try {
			// XMLErrorHandler rethrows validation errors, so an invalid document ends up here as a
			// SAXException. This method leaves the stream open for the caller to close.
			return builder.parse(xmlFileStream);
		} 
		catch (SAXException e) {
			logger.error("Errore durante il parsing del doc xml");
			throw e;
		}
		catch (IOException e) {
			logger.error("Errore di IO sul file xml");
			throw e;
		}
	}
	
	private final ThreadLocal<DocumentBuilder> documentBuilderThreadLocal = new ThreadLocal<DocumentBuilder>(){
		
		@Override
		protected synchronized DocumentBuilder initialValue(){
			
			try {
				// Runs on each thread's first get() and uses the factory as it is at that moment.
				// A builder created before init() therefore has no schema. On failure, null is
				// stored for that thread.
				DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
				builder.setErrorHandler(new XMLErrorHandler());
				return builder;
			} 
			catch (ParserConfigurationException e) {
				logger.error("Errore durante l'istanziazione del DocumentBuilder", e);
				return null;
			}
		}
	};
	
	/**
	 * Controlla che lo schema sia stato caricato
	 * @throws RuntimeException Se il singleton non e' ancora stato inizializzato, ossia
	 * se questo metodo e' chiamato prima del metodo init()
	 */
	private void checkInit(){
		
		if(!inited){
			throw new RuntimeException("Il singleton non è stato ancora inizializzato, devi prima chiamare il metodo init()");
		}
	}
}

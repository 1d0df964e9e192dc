/*
 * Lazily creates a singleton that gathers every schema in XsdFiles.ALL_XSD together with its JAXB
 * classes. Callers must call init before any marshal or unmarshal. init builds the JAXBContext and
 * a single combined Schema from what was gathered, and the other methods throw until it has run.
 * Each call then creates its own schema-validating Marshaller or Unmarshaller from that shared
 * context.
 */
package com.dranomex.weblogger.xml;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class JaxbWrapper {

	private final Logger logger = LoggerFactory.getLogger(JaxbWrapper.class);

	/**
	 * These two lists are filled by the constructor and only read by init. Classes or schemas
	 * added after init have no effect until init runs again.
	 */
	private final List<Class<?>> classesToBeBound = new ArrayList<Class<?>>();
	private final List<String> schemaFiles = new ArrayList<String>();
	private Schema schema;
	private JAXBContext ctx;
	/**
	 * This flag is static while the context is per instance, so resetInstance clears both. The
	 * next instance then needs init again.
	 */
	private static boolean inited = false;

	private static JaxbWrapper instance;

	/**
	 * The constructor only records names and classes. Nothing is compiled until init.
	 */
	private JaxbWrapper() throws SAXException, JAXBException {
		for (String xsdFile : XsdFiles.ALL_XSD) {
			addJaxbSchema(xsdFile);
			for (Class<?> jaxbClass : XsdFiles.getJaxbClasses(xsdFile)) {
				this.addJaxbClass(jaxbClass);
			}
		}

	}

	public static synchronized JaxbWrapper getInstance() throws SAXException, JAXBException {
		if (instance == null) {
			instance = new JaxbWrapper();
		}
		return instance;
	}

	public static void resetInstance() {
		instance = null;
		inited = false;
	}

	public void addJaxbSchema(final String xsdFile) throws SAXException, JAXBException {
		this.schemaFiles.add(xsdFile);
	}

	public void addJaxbClass(final Class<?> jaxbClass) throws SAXException, JAXBException {
		this.classesToBeBound.add(jaxbClass);
	}

	public void init() throws SAXException, JAXBException {
		logger.debug("Inizializzazione JaxbWrapper");
		this.ctx = JAXBContext.newInstance(this.classesToBeBound.toArray(new Class<?>[this.classesToBeBound.size()]));
		final SchemaFactory sf = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
		final List<StreamSource> schemaSources = new ArrayList<StreamSource>();
		for (String schemaFile : this.schemaFiles) {
			// Schema paths are classpath resources resolved relative to this class's package
			// unless they start with "/".
			schemaSources.add(new StreamSource(JaxbWrapper.class.getResourceAsStream(schemaFile)));
		}
		try {
			this.schema = sf.newSchema(schemaSources.toArray(new StreamSource[schemaSources.size()]));
		}

		finally {
			// The streams are closed whether or not schema compilation succeeds.
			for (StreamSource source : schemaSources) {
				IOUtils.closeQuietly(source.getInputStream());
			}
		}
		// The flag is set only after both the context and the schema have been built.
		inited = true;
	}

	public synchronized <T> T unmarshal(final Node domNode, final Class<T> clazz) {
		checkInit();
		try {
			final Unmarshaller unm = this.ctx.createUnmarshaller();
			// With the schema set, documents that do not validate fail and come back wrapped in
			// RuntimeException.
			unm.setSchema(this.schema);
			// Binding to the given class lets the node be read even when its element is not
			// declared as a root.
			return unm.unmarshal(domNode, clazz).getValue();
		} catch (Exception e) {
			throw new RuntimeException("Errore durante l'unmarshal del nodo xml " + domNode.getNodeName(), e);
		}
	}

	public Object unmarshal(final Source source) {
		checkInit();
		try {
			final Unmarshaller unm = this.ctx.createUnmarshaller();
			unm.setSchema(this.schema);
			return unm.unmarshal(source);
		} catch (Exception e) {
			throw new RuntimeException("Errore durante l'unmarshal", e);
		}
	}

	public Object unmarshal(final File file) {
		checkInit();
		try {
			final Unmarshaller unm = this.ctx.createUnmarshaller();
			unm.setSchema(this.schema);
			return unm.unmarshal(file);
		} catch (Exception e) {
			throw new RuntimeException("Errore durante l'unmarshal", e);
		}
	}

	public void marshal(final Object obj, final File file) {
		try {
			final Marshaller m = createBaseMarshaller();
			m.marshal(obj, file);
		} catch (JAXBException e) {
			e.printStackTrace();
			logger.error("Errore durante il marshal=" + e);
			throw new RuntimeException("Errore durante il marshal", e);
		} catch (SAXException e) {
			e.printStackTrace();
			logger.error("Errore durante il marshal=" + e);
			throw new RuntimeException("Errore durante il marshal", e);
		}
	}

	public void marshal(final Object obj, final OutputStream os) {
		try {
			final Marshaller m = createBaseMarshaller();
			m.marshal(obj, os);
		} catch (Exception e) {
			throw new RuntimeException("Errore durante il marshal", e);
		}
	}

	private Marshaller createBaseMarshaller() throws JAXBException, SAXException {
		checkInit();
		final Marshaller m = this.ctx.createMarshaller();
		// Output is indented, encoded as UTF-8 and validated against the same schema, so an object
		// that breaks it cannot be written.
		m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
		m.setSchema(this.schema);
		return m;
	}

	private void checkInit() {
		if (!inited) {
			throw new RuntimeException(
					"Il singleton non è stato ancora inizializzato, devi prima chiamare il metodo init()");
		}
	}
}

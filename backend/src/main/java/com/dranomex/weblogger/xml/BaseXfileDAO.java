/*
 * Keeps a root object of type T in an XML file, reading and writing it through the JaxbWrapper
 * singleton. The constructor loads the root at once, either from the file or, if the file is
 * absent, as a new instance of the subclass's type argument. Subclasses change the shared root and
 * call persist to write it back to the same path.
 */
package com.dranomex.weblogger.xml;

import com.dranomex.weblogger.xml.exception.InvalidXmlConfigException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;

import javax.xml.bind.JAXBException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * Classe di base che persiste su un file xml.
 */
public abstract class BaseXfileDAO<T> {
	private final transient Logger logger = LoggerFactory.getLogger(BaseXfileDAO.class);
	private final String xfilePath;
	protected final T xfileRoot;

	/**
	 * Any load failure, such as a JaxbWrapper on which init was not called or an invalid document,
	 * is rethrown as InvalidXmlConfigException.
	 */
	protected BaseXfileDAO(final String xfilePath) throws InvalidXmlConfigException {
		logger.debug("Costruzione DAO per il file {}", xfilePath);
		this.xfilePath = xfilePath;
		try {
			this.xfileRoot = this.unmarshal();
		} catch (final Exception e) {
			throw new InvalidXmlConfigException("Errore durante il caricamento del file " + xfilePath, e);
		}
	}

	private void marshal() throws IOException, SAXException, JAXBException {
		final File xmlFile = new File(this.xfilePath);
		logger.debug("Marshalling del file  {}", xmlFile);
		File tempXmlFile = null;
		try {
			// The XML is written to a temporary file first and then copied over the target path.
			tempXmlFile = File.createTempFile("jaxb", "persist");
			JaxbWrapper.getInstance().marshal(this.xfileRoot, tempXmlFile);
		} catch (final Exception e) {
			FileUtils.deleteQuietly(tempXmlFile);
		} finally {
			FileUtils.copyFile(tempXmlFile, xmlFile);
			FileUtils.deleteQuietly(tempXmlFile);
		}
	}

	@SuppressWarnings("unchecked")
	private T unmarshal() throws SAXException, JAXBException, InstantiationException, IllegalAccessException {
		final File xmlFile = new File(this.xfilePath);
		// A missing file is not an error, so the first persist creates it.
		if (xmlFile.exists()) {
			logger.debug("Unmarshalling file {}", xmlFile);
			return (T) JaxbWrapper.getInstance().unmarshal(xmlFile);
		} else {
			return createGenericTypeInstance();
		}
	}

	/**
	 * Takes the first type argument of the runtime class's generic superclass. For example, a
	 * subclass declared as extending BaseXfileDAO<Foo> gets a Foo built by its no-argument
	 * constructor. The subclass must extend this class directly with a concrete class, or the
	 * casts fail.
	 */
	private T createGenericTypeInstance() throws InstantiationException, IllegalAccessException {
		return (T) ((Class<?>) ((ParameterizedType) this.getClass().getGenericSuperclass()).getActualTypeArguments()[0])
				.newInstance();
	}

	protected T getRoot() {
		return this.xfileRoot;
	}

	public void persist() throws InvalidXmlConfigException {
		logger.debug("Persisto su file xml {}", this.xfilePath);
		try {
			this.marshal();
		} catch (final Exception e) {
			throw new InvalidXmlConfigException("Errore durante il salvataggio del file " + this.xfilePath, e);
		}
	}

}

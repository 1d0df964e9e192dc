/*
 * SAX error handler that ignores warnings and logs and rethrows every error and fatal error, so
 * the parse stops at the first problem.
 */
package com.dranomex.weblogger.xml;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public final class XMLErrorHandler implements ErrorHandler
{
	private final Logger logger = LoggerFactory.getLogger(XMLErrorHandler.class);
	
	@Override
	public void warning(SAXParseException ex) throws SAXException {
		/* Le warning vengono ignorate */
	}

	@Override
	public void fatalError(SAXParseException ex) throws SAXException {
		logger.error("Errore durante il parsing del file xml", ex);
		throw ex;
	}

	@Override
	public void error(SAXParseException ex) throws SAXException {
		logger.error("Errore durante il parsing del file xml", ex);
		throw ex;
	}
}

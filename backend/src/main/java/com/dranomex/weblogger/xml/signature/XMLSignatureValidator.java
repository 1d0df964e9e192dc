/*
 * Checks an XML digital signature in a parsed DOM document against keys from a KeyStore. validate
 * takes the first Signature element in the XML Signature namespace and builds a DOM validation
 * context rooted there, with an X509KeySelector over the key store. It then unmarshals the
 * signature through the shared DOM factory and returns its core validation result.
 */
package com.dranomex.weblogger.xml.signature;

import java.security.KeyStore;
import java.security.KeyStoreException;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class XMLSignatureValidator {
	private static final transient Logger logger = LoggerFactory.getLogger(XMLSignatureValidator.class);
	private final static XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");

	public static boolean validate(Document xmlDoc, KeyStore keyStore) throws XMLSignatureException, MarshalException, KeyStoreException {
		logger.debug("Validazione Signature file xml");
		//verifico la presenza della firma
		NodeList nl = xmlDoc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
		// A document with no signature raises an exception instead of returning false, so callers
		// must handle both outcomes.
		if (nl.getLength()==0) throw new XMLSignatureException("Signature non trovata");
		//inizializzo il valitador
		DOMValidateContext valContext = new DOMValidateContext(new X509KeySelector(keyStore), nl.item(0));
		//unmarshal digital signature
		XMLSignature signature = factory.unmarshalXMLSignature(valContext);
		//validate
		boolean coreValidity = signature.validate(valContext);
		return coreValidity;
	}
}

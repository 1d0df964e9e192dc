package com.dranomex.weblogger.xml.xmod;

import com.dranomex.weblogger.schema.xmod.Device;
import com.dranomex.weblogger.xml.JaxbWrapper;
import com.dranomex.weblogger.xml.WebLoggerXMLUtils;
import com.dranomex.weblogger.xml.signature.XMLSignatureValidator;

import java.io.File;
import java.security.Key;
import java.security.KeyStore;

import org.apache.xml.security.Init;
import org.apache.xml.security.encryption.XMLCipher;
import org.apache.xml.security.encryption.XMLEncryptionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Servizio per decriptare e validare i file xmod.
 */
public class XmodParseService {
	static {
		// Inizializzazione librerie DSIG
        Init.init();
    }

    private final Logger logger = LoggerFactory.getLogger(XmodParseService.class);

    private final XMLCipher xmlCipher;

    private final KeyStore signatureValidationKeystore;


    /**
     * Costruttore con keystore di validazione signature e chiave di decriptazione fornite.
     *
     * @param signatureValidationKeystore Keystore di validazione signature.
     * @param decryptKey Chiave di decriptazione.
     */
    public XmodParseService(KeyStore signatureValidationKeystore, Key decryptKey) throws XMLEncryptionException{

        this.signatureValidationKeystore = signatureValidationKeystore;
        // One cipher, initialised once in decrypt mode, serves every parse call on this instance.
        this.xmlCipher = XMLCipher.getInstance();
        this.xmlCipher.init(XMLCipher.DECRYPT_MODE, decryptKey);
    }

    /**
     * Esegue il parsing, la decriptazione e la validazione di un file xmod.
     *
     * @param xmodFile File di mappatura da validare.
     * @param validateSignature Indica se validare la signature del file.
     * @return Struttura dati interna rappresentante la mappatura contenuta nel file xmod.
     * @throws InvalidXmodException Il file xmod non può essere decriptato oppure ha una signature non valida.
     * @throws Exception Errore imprevisto durante la lettura del file o nel processamento.
     */
    public Device parse(File xmodFile, boolean validateSignature) throws Exception {

        logger.debug("Parsing file {}", xmodFile.getAbsolutePath());

        // Files without EncryptedData skip decryption and go straight to the optional signature
        // check.
        Document xmodDoc = WebLoggerXMLUtils.getInstance().parseXMLDocument(xmodFile);
        
        logger.debug("Decriptazione nodi");
        // Se all'interno del file xmod è presente un nodo di tipo 'EncryptedData' viene eseguita la decriptazione della mappatura
        NodeList encNodes = xmodDoc.getElementsByTagNameNS("http://www.w3.org/2001/04/xmlenc#", "EncryptedData");
        // Only the first EncryptedData element is decrypted. Any further elements stay encrypted.
        boolean encrypted = encNodes.getLength() > 0;
        if (encrypted) {
            try {
                // doFinal replaces the encrypted element inside xmodDoc, so the later steps work
                // on the plaintext.
                this.xmlCipher.doFinal(xmodDoc, (Element) encNodes.item(0));
            } catch (Exception e) {
                logger.error("Errore durante la decriptazione del file {}", xmodFile.getAbsolutePath());
                // Any decryption failure, whatever its cause, surfaces as InvalidXmodException.
                throw new InvalidXmodException("Errore durante la decriptazione del file xmod");
            }
        }
        
		// The signature is checked after decryption, so it is verified over the decrypted
		// document.
		if (validateSignature) {
			/*
			 * Validazione signature
			 */
			boolean signatureValid = XMLSignatureValidator.validate(xmodDoc, this.signatureValidationKeystore);

			logger.debug("signature xmod valida = {}", signatureValid);

			if (!signatureValid) {
				logger.error("Il file {} ha una signature non valida", xmodFile.getAbsolutePath());
				throw new InvalidXmodException("Il file xmod ha una signature non valida");
			}
		}
        
        // Parsing xml in oggetto Java
        Device xmodDevice = JaxbWrapper.getInstance().unmarshal(xmodDoc.getDocumentElement(), Device.class);
        
        return xmodDevice;
    }
}

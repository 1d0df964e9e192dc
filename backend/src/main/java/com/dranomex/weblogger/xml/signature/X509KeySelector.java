/*
 * Supplies the key for XML signature validation: select walks the KeyInfo, takes X509 certificates
 * in order and returns the public key of the first one the keystore holds, ignoring purpose,
 * algorithm and context.
 */
package com.dranomex.weblogger.xml.signature;

import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;

/**
 * Selects the validation key of an XML signature from the X509 certificate carried in its KeyInfo,
 * accepted only when that certificate is stored in the trust keystore.
 */
public class X509KeySelector extends KeySelector {

	private final KeyStore keyStore;

	/**
	 * @throws KeyStoreException if the keystore has not been loaded
	 */
	public X509KeySelector(KeyStore keyStore) throws KeyStoreException {
		if (keyStore == null) {
			throw new KeyStoreException("Keystore assente");
		}
		// size() fails on a keystore that has not been loaded
		keyStore.size();
		// The keystore is kept by reference, so entries added later are considered by select.
		this.keyStore = keyStore;
	}

	@Override
	public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method, XMLCryptoContext context)
			throws KeySelectorException {
		if (keyInfo == null) {
			throw new KeySelectorException("KeyInfo assente nella firma");
		}
		try {
			for (Object info : keyInfo.getContent()) {
				// Other KeyInfo content, such as a bare key value or key name, is skipped, so a
				// signature without an embedded certificate always fails.
				if (!(info instanceof X509Data)) {
					continue;
				}
				for (Object data : ((X509Data) info).getContent()) {
					if (data instanceof X509Certificate) {
						X509Certificate certificate = (X509Certificate) data;
						// getCertificateAlias returns an alias when some entry's certificate
						// equals this one; that membership is the whole test.
						if (keyStore.getCertificateAlias(certificate) != null) {
							final PublicKey key = certificate.getPublicKey();
							return new KeySelectorResult() {
								@Override
								public Key getKey() {
									return key;
								}
							};
						}
					}
				}
			}
		} catch (KeyStoreException e) {
			throw new KeySelectorException(e);
		}
		// Reached when no certificate matched or KeyInfo held none.
		throw new KeySelectorException("Nessun certificato attendibile per la firma");
	}
}

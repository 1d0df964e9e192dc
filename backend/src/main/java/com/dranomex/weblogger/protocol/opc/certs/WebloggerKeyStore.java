package com.dranomex.weblogger.protocol.opc.certs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import org.opcfoundation.ua.transport.security.KeyPair;
import org.opcfoundation.ua.utils.CertificateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages the client key pairs in a single password-protected keystore file under the
 * WEBLOGGER_HOME directory.
 */
public class WebloggerKeyStore 
{
    private static final Logger logger = LoggerFactory.getLogger(WebloggerKeyStore.class);
    
    /** Password for the Keystore */
    private static String KEYSTORE_PWD = "<KEYSTORE_PASSWORD>";
    
    /**
     * Resolved once when the class loads, so setting WEBLOGGER_HOME later has no effect on this
     * path.
     */
    private static String keystorePath =
    		System.getProperty("WEBLOGGER_HOME")+File.separator+"webloggerKeystore.p12";
    
    /**
     * Return the KeyStore stored at the keystore path, creating an empty one if it does not exist.
     * 
     * @return Loaded Keystore or null.
     */
    public KeyStore getKeyStore() {
        // Any failure, such as an unreadable file or a wrong password, is turned into null, so
        // callers must check for null.
        try {
            return getOrCreateKeyStore();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * When the file is missing, an empty store is initialised and written at once, so later loads
     * by path find a file.
     */
    private static KeyStore getOrCreateKeyStore() throws Exception { 
        File file = new File(keystorePath);
        KeyStore keyStore = KeyStore.getInstance("JKS");
        
        if (file.exists()) {
            keyStore.load(new FileInputStream(file), KEYSTORE_PWD.toCharArray());
        } else {
            keyStore.load(null, null);
            keyStore.store(new FileOutputStream(file), KEYSTORE_PWD.toCharArray());
        }
        
        return keyStore;
    }
    
    /**
     * Loads saved keypair with cert_Password from ProtectedStore
     * 
     * @param alias alias of the keypair in the store
     * @param cert_password that was used to create the certificate
     * @return Loaded KeyPair or null.
     */
    public static KeyPair loadKeypair(String alias, String cert_password) {
        KeyPair loadedKey = null;
		// KEYSTORE_PWD opens the store and cert_password unlocks the private key entry; any
		// failure gives null.
		try {
			loadedKey = CertificateUtils.loadKeyPairFromProtectedStore(keystorePath, alias,
			        KEYSTORE_PWD, cert_password);
			return loadedKey;
		} catch (Exception e) {
			return null;
		}        

    }
    
    /**
     * Generate a new key pair.
     *    
     * @param alias common name of the generated certificate.
     * @return Generated KeyPair or null.
     */
    public static KeyPair generateKeypair(String alias) 
    {
		try {
			// Valid for 3650 days, which is about ten years.
			return CertificateUtils.createIssuerCertificate(alias,  3650, null);
		} catch (Exception e) {
			return null;
		}	

    }
    
    /**
     * Save the key pair.
     * 
     * @param keypair KeyPair to save.
     * @param alias alias of the keypair in the store.
     * @param privateKey password protecting the private key.
     * @return True if successful.
     */
    public static boolean saveKeypair(KeyPair keypair, String alias, String privateKey) {
    	
    	// Stays false when one of the listed exceptions is caught; other runtime exceptions still
    	// reach the caller.
    	boolean returnValue = false;
		try {
			logger.info("save CertificateUtils.saveKeyPairToProtectedStore");
			returnValue = CertificateUtils.saveKeyPairToProtectedStore(keypair, keystorePath, alias, KEYSTORE_PWD, privateKey);
		} catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException e) {
	    	logger.error("ERROR saveKeypair", e);
			e.printStackTrace();
		}
		return returnValue;

    }
    
    /**
     * Create a new ApplicationInstance keypair.
     *    
     * @return Generated KeyPair.
     */
    public static KeyPair createApplicationInstanceCertificate(String commonName, String organisation, String applicationUri, int validityTime, String... hostNames) throws IOException, GeneralSecurityException  {
		// Unlike the other helpers here, failures are thrown to the caller instead of becoming
		// null.
		return CertificateUtils.createApplicationInstanceCertificate(commonName, organisation, applicationUri, validityTime, hostNames);
    }

}

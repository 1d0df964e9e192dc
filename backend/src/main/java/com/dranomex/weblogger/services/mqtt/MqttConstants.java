/*
 * Holds the string keys for the MQTT dialog properties and certificate settings, plus the path of
 * the add-certificate page; the class is abstract and holds only static constants.
 */
package com.dranomex.weblogger.services.mqtt;

public abstract class MqttConstants {

	//********** DIALOG PROPERTIES **********
	public static final String MQTT_PORT						= "MQTT_PORT";
	public static final String PROTOCOL							= "PROTOCOL";
	public static final String CLIENT_ID						= "CLIENT_ID";
	
	/**
	 * If the value stored under this key is one of the MqttCertificateEnum labels,
	 * MqttCertificateEnum.getValue turns it into its constant.
	 */
	public static final String CERTIFICATE_SELECTED_VALUE_IN_COMBO = "CERTIFICATE_SELECTED_VALUE_IN_COMBO";
	
	public static final String	CA_CERTIFICATE_FILE							= "CA_CERTIFICATE_FILE";
	
	/**
	 * Self-signed setup keys: a CA file, a client certificate file, a client key file with its
	 * password, and a PEM-formatted setting.
	 */
	public static final String	SELF_SIGNED_CERTIFICATES_CA_FILE			= "SELF_SIGNED_CERTIFICATES_CA_FILE";
	public static final String	SELF_SIGNED_CERTIFICATES_CLIENT_CERTIFICATE_FILE	= "SELF_SIGNED_CERTIFICATES_CLIENT_CERTIFICATE_FILE";
	public static final String	SELF_SIGNED_CERTIFICATES_CLIENT_KEY_FILE			= "SELF_SIGNED_CERTIFICATES_CLIENT_KEY_FILE";
	public static final String	SELF_SIGNED_CERTIFICATES_CLIENT_KEY_PASSWORD		= "SELF_SIGNED_CERTIFICATES_CLIENT_KEY_PASSWORD";
	public static final String 	SELF_SIGNED_CERTIFICATES_PEM_FORMATTED				= "SELF_SIGNED_CERTIFICATES_PEM_FORMATTED";
	
	/**
	 * Keystore setup keys: a trusted keystore with its alias and password, and a client keystore
	 * with its own password plus the alias and password of the key pair inside it.
	 */
	public static final String	TRUSTED_KEYSTORE_FILE						= "TRUSTED_KEYSTORE_FILE";
	public static final String 	TRUSTED_KEYSTORE_ALIAS						= "TRUSTED_KEYSTORE_ALIAS";
	public static final String 	TRUSTED_KEYSTORE_PASSWORD					= "TRUSTED_KEYSTORE_PASSWORD";
	public static final String 	TRUSTED_CLIENT_KEYSTORE_FILE				= "TRUSTED_CLIENT_KEYSTORE_FILE";
	public static final String	TRUSTED_CLIENT_KEYSTORE_PASSWORD			= "TRUSTED_CLIENT_KEYSTORE_PASSWORD";
	public static final String 	TRUSTED_CLIENT_KEYPAIR_ALIAS				= "TRUSTED_CLIENT_KEYPAIR_ALIAS";
	public static final String 	TRUSTED_CLIENT_KEYPAIR_PASSWORD				= "TRUSTED_CLIENT_KEYPAIR_PASSWORD";
	public static final String 	TRUSTED_PEM_FORMATTED						= "TRUSTED_PEM_FORMATTED";
	
	/**
	 * Unlike the keys above, this value is camel case and does not match the constant name.
	 */
	public static final String KEY_PRIVATE = "keyPrivate";
	
	public static final String POPUP_CLOSE_NOTIFIER	= "POPUP_CLOSE_NOTIFIER";
	public static final String CERTIFICATE	= "CERTIFICATE";
	
	/**
	 * This is a page path, not a property key.
	 */
	public static final String ADD_CERTIFICATE_ZUL	= "/config/communication/mqttAddCertificate.zul";
}

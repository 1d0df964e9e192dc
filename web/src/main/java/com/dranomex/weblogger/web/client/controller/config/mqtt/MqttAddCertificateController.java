/*
 * Drives a popup where the user sets the certificate material for one MQTT port. doAfterCompose
 * fills the fields from the window's argument map. Each upload handler keeps the uploaded file as
 * Media and shows a marker image. onSave builds a result map, using the same keys the arguments
 * use, and hands it to the PopupCloseNotifier before detaching the window. Uploaded CA and client
 * certificates are parsed as X.509 at save time, key and keystore files are returned as raw bytes,
 * and non-blank passwords and aliases are returned encrypted with PropertiesEncryptor. The delete
 * button only sets a flag and clears fields; the reset of the port and the removal of its
 * certificates happen only when save runs afterwards.
 */
package com.dranomex.weblogger.web.client.controller.config.mqtt;

import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.schema.xcfg.MqttPort;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.media.Media;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Groupbox;
import org.zkoss.zul.Image;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Controller della finestra di configurazione dei certificati di una porta MQTT
 */
@Controller
@ZkController(name = "mqttAddCertificateControllerCtl")
public class MqttAddCertificateController extends DLComposer {

	private static final long serialVersionUID = 1L;
	
	/** logger */
	private static final Logger logger = LoggerFactory.getLogger(MqttAddCertificateController.class);
	
	@ZkComponent
	private Button uploadCertificateButton;
	
	@ZkComponent
	private Button uploadKeystoreButton;
	
	@ZkComponent
	private Button uploadCaFileButton;

	@ZkComponent
	private Button uploadClientCertificateFileButton;
	
	@ZkComponent
	private Button uploadClientKeyFileButton;
	
	@ZkComponent
	private Button deleteButton;
	
	@ZkComponent
	private Button uploadTrustStoreFileButton;
	
	@ZkComponent
	private Button uploadClientKeyStoreFileButton;
	
	/**
	 * The marker images show whether a file exists, either one stored in the arguments or one
	 * uploaded just now; a confirmed delete hides all of them.
	 */
	@ZkComponent
	private Image uploadCertificateImage;

	@ZkComponent
	private Image uploadKeystoreImage;
	
	@ZkComponent
	private Image uploadCaFileImage;
	
	@ZkComponent
	private Image uploadClientCertificateFileImage;
	
	@ZkComponent
	private Image uploadClientKeyFileImage;
	
	@ZkComponent
	private Image uploadTrustStoreFileImage;
	
	@ZkComponent
	private Image uploadClientKeyStoreFileImage;

	@ZkComponent
	private Combobox protocolCombo;
	
	@ZkComponent
	private Combobox certificateCombo;
	
	@ZkComponent
	private Window mqttAddCertificateWindow;
	
	/**
	 * Comes from the window arguments and receives the result map in onSave; cancel never calls
	 * it.
	 */
	private PopupCloseNotifier popupCloseNotifier;
	
	/**
	 * Holds the last CA certificate upload. It is null until a file is uploaded and is reset to
	 * null by a confirmed delete, and onSave parses it as X.509.
	 */
	private Media uploadCertificateMedia;
	
	private Media uploadCaFileMedia;
	
	private Media uploadClientCertificateFileMedia;
	
	private Media uploadClientKeyFileMedia;
	
	private Media uploadKeystoreMedia;
	
	/**
	 * When this is null, onSave returns the truststore bytes from the arguments unchanged, so a
	 * file saved earlier is kept.
	 */
	private Media uploadTrustStoreFileMedia;
	
	/**
	 * Uploaded by the client keystore button and returned under the client keystore key, with the
	 * same fallback to the arguments as the truststore.
	 */
	private Media uploadKeyStoreFileMedia;
	
	/**
	 * Both PEM checkboxes are only overwritten when the arguments carry a value; otherwise they
	 * keep the state the page gives them.
	 */
	@ZkComponent
	private Checkbox pemFormatted;
	
	@ZkComponent
	private Checkbox pemFormattedKeystores;
	
	@ZkComponent
	private Groupbox groupbox;
	
	@ZkComponent
	private Textbox trustedKeystorePassword;
	
	@ZkComponent
	private Textbox clientKeyPassword;
	
	@ZkComponent
	private Textbox clientId;
	
	@ZkComponent
	private Textbox trustedKeystoreAliasInKeystore;
	
	@ZkComponent
	private Textbox trustedKeystorePasswordSelfSignedInKeystore;
	
	@ZkComponent
	private Textbox clientKeystorePasswordSelfSignedInKeystore;
	
	@ZkComponent
	private Textbox clientKeyPairAliasSelfSignedInKeystore;
	
	@ZkComponent
	private Textbox clientKeyPairPasswordSelfSignedInKeystore;
		
	/**
	 * The port whose certificates are edited; on a reset, onSave clears some of its settings and
	 * passes it to MqttBrokersController.removeCertificates.
	 */
	private MqttPort port ;
	
	/**
	 * Set by a confirmed delete; it makes onSave return the cleared map and reset the port, and it
	 * goes back to false after a successful save.
	 */
	private Boolean deleted ;
	
	/**
	 * Parametri passati alla finestra composer dell'editor
	 */
	private Map<String, Object> args;

	/**
	 * Inizializza i campi della finestra con i parametri ricevuti
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
		super.doAfterCompose(comp);
		this.deleted = false;
		// The keys read here are the same ones onSave writes into its result map.
		args = Executions.getCurrent().getArg();
		port =  (MqttPort) args.get("MQTT_PORT");
		this.popupCloseNotifier = (PopupCloseNotifier) args.get("popupCloseNotifier");
		// With no client id passed in, the system name is used, the same default a reset writes in
		// onSave.
		if (args.get("CLIENT_ID") != null) {
			clientId.setValue(String.valueOf(args.get("CLIENT_ID")));
		}else {
			clientId.setValue(SystemUtils.getSystemName());
		}
		
		// Only the presence of a stored file is shown; the file itself is not loaded into the
		// upload fields, so an untouched CA certificate is left out of the map built by onSave.
		uploadCertificateImage.setVisible(args.get("CA_CERTIFICATE_FILE") != null);

		if (args.get("SELF_SIGNED_CERTIFICATES_PEM_FORMATTED") != null) {
			this.pemFormatted.setChecked((Boolean) args.get("SELF_SIGNED_CERTIFICATES_PEM_FORMATTED"));
		}
		uploadCaFileImage.setVisible(args.get("SELF_SIGNED_CERTIFICATES_CA_FILE") != null);
		uploadClientCertificateFileImage.setVisible(args.get("SELF_SIGNED_CERTIFICATES_CLIENT_CERTIFICATE_FILE") != null);
		uploadClientKeyFileImage.setVisible(args.get("SELF_SIGNED_CERTIFICATES_CLIENT_KEY_FILE") != null);
		
		// The stored client key password arrives encrypted and is shown decrypted; onSave encrypts
		// it again.
		if (args.get("SELF_SIGNED_CERTIFICATES_CLIENT_KEY_PASSWORD") != null) {
			String password = (String ) args.get("SELF_SIGNED_CERTIFICATES_CLIENT_KEY_PASSWORD");
			String passwordDecrypted = PropertiesEncryptor.getInstance().decrypt(password);
			clientKeyPassword.setValue(passwordDecrypted);
		}
		if (args.get("TRUSTED_PEM_FORMATTED") != null) {
			this.pemFormattedKeystores.setChecked((Boolean) args.get("TRUSTED_PEM_FORMATTED"));
		}
		trustedKeystoreAliasInKeystore.setValue((String) args.get("TRUSTED_KEYSTORE_ALIAS"));
		trustedKeystorePasswordSelfSignedInKeystore.setValue((String) args.get("TRUSTED_KEYSTORE_PASSWORD"));
		this.clientKeystorePasswordSelfSignedInKeystore.setValue((String) args.get("TRUSTED_CLIENT_KEYSTORE_PASSWORD"));
		this.clientKeyPairAliasSelfSignedInKeystore.setValue((String) args.get("TRUSTED_CLIENT_KEYPAIR_ALIAS"));
		this.clientKeyPairPasswordSelfSignedInKeystore.setValue((String) args.get("TRUSTED_CLIENT_KEYPAIR_PASSWORD"));
		// Same presence rule for the truststore and client keystore markers.
		uploadTrustStoreFileImage.setVisible(args.get("TRUSTED_KEYSTORE_FILE") != null);
		uploadClientKeyStoreFileImage.setVisible(args.get("TRUSTED_CLIENT_KEYSTORE_FILE") != null);
		// The combos are only overwritten when a value was passed, so otherwise they keep their
		// page defaults.
		if (args.get("PROTOCOL") != null) {
			protocolCombo.setValue((String) args.get("PROTOCOL"));
		}
		if (args.get("CERTIFICATE_SELECTED_VALUE_IN_COMBO") != null) {
			certificateCombo.setValue((String) args.get("CERTIFICATE_SELECTED_VALUE_IN_COMBO"));	
		}
		
		logger.debug("doAfterCompose");
	}

	/**
	 * Restituisce i dati dei certificati della porta MQTT e chiude la finestra
	 * 
	 * @param event informazioni sull'evento
	 * @throws Exception in caso di errore
	 */
	@ZkEvent(id = "saveButton", event = "onClick")
	public void onSave(Event event) throws Exception
	{
		logger.debug("onSave saveButton");
		
		try {
			Map<String, Object> returnMap = new HashMap<>();
			// One X.509 factory parses every uploaded certificate. A file that is not a valid
			// certificate makes generateCertificate throw, and the catch below shows the error
			// without notifying the caller or closing the window.
			CertificateFactory x509 = CertificateFactory.getInstance("X.509");
			// Only a new upload is put in the map; with no upload this key is absent rather than
			// null.
			if (this.uploadCertificateMedia != null && this.uploadCertificateMedia.getStreamData() != null) {
				Certificate uploadCertificate = x509.generateCertificate(this.uploadCertificateMedia.getStreamData());
				returnMap.put("CA_CERTIFICATE_FILE", uploadCertificate);
			}
			returnMap.put("SELF_SIGNED_CERTIFICATES_PEM_FORMATTED", this.pemFormatted.isChecked());
			if (uploadCaFileMedia != null && uploadCaFileMedia.getStreamData() != null) {
				Certificate uploadCaFileCertificate = x509.generateCertificate(this.uploadCaFileMedia.getStreamData());
				returnMap.put("SELF_SIGNED_CERTIFICATES_CA_FILE", uploadCaFileCertificate);
			}
			if (this.uploadClientCertificateFileMedia != null && this.uploadClientCertificateFileMedia.getStreamData() != null) {
				Certificate uploadClientCertificateFileCertificate = x509.generateCertificate(this.uploadClientCertificateFileMedia.getStreamData());
				returnMap.put("SELF_SIGNED_CERTIFICATES_CLIENT_CERTIFICATE_FILE", uploadClientCertificateFileCertificate);
			}
			// The client key file is returned as raw bytes, not parsed.
			if (uploadClientKeyFileMedia != null && uploadClientKeyFileMedia.getByteData() != null) {
					returnMap.put("SELF_SIGNED_CERTIFICATES_CLIENT_KEY_FILE", uploadClientKeyFileMedia.getByteData());
			}
			// A blank value maps to null, so clearing the field drops the stored password, while a
			// non-blank value is encrypted; for example "  " gives null and "secret" gives its
			// encrypted form.
			if (this.clientKeyPassword != null) {
				String passwordEncrypted = null;
				if (!StringUtils.isBlank(clientKeyPassword.getValue())) {
					passwordEncrypted =  PropertiesEncryptor.getInstance().encrypt(clientKeyPassword.getValue());
				}
				returnMap.put("SELF_SIGNED_CERTIFICATES_CLIENT_KEY_PASSWORD", passwordEncrypted);
			}
			returnMap.put("TRUSTED_PEM_FORMATTED", this.pemFormattedKeystores.isChecked());
			// The two aliases go through the same blank-to-null and encrypt steps as the
			// passwords.
			if (this.trustedKeystoreAliasInKeystore != null) {
				String passwordEncrypted = null;
				if (!StringUtils.isBlank(trustedKeystoreAliasInKeystore.getValue())) {
					passwordEncrypted =  PropertiesEncryptor.getInstance().encrypt(trustedKeystoreAliasInKeystore.getValue());
				}
				returnMap.put("TRUSTED_KEYSTORE_ALIAS", passwordEncrypted);
			}
			if (this.trustedKeystorePasswordSelfSignedInKeystore != null) {
				String passwordEncrypted = null;
				if (!StringUtils.isBlank(trustedKeystorePasswordSelfSignedInKeystore.getValue())) {
					passwordEncrypted =  PropertiesEncryptor.getInstance().encrypt(trustedKeystorePasswordSelfSignedInKeystore.getValue());
				}
				returnMap.put("TRUSTED_KEYSTORE_PASSWORD", passwordEncrypted);
			}
			if (this.clientKeystorePasswordSelfSignedInKeystore != null) {
				String passwordEncrypted = null;
				if (!StringUtils.isBlank(clientKeystorePasswordSelfSignedInKeystore.getValue())) {
					passwordEncrypted =  PropertiesEncryptor.getInstance().encrypt(clientKeystorePasswordSelfSignedInKeystore.getValue());
				}
				returnMap.put("TRUSTED_CLIENT_KEYSTORE_PASSWORD", passwordEncrypted);
			}
			if (this.clientKeyPairAliasSelfSignedInKeystore != null) {
				String passwordEncrypted = null;
				if (!StringUtils.isBlank(clientKeyPairAliasSelfSignedInKeystore.getValue())) {
					passwordEncrypted =  PropertiesEncryptor.getInstance().encrypt(clientKeyPairAliasSelfSignedInKeystore.getValue());
				}
				returnMap.put("TRUSTED_CLIENT_KEYPAIR_ALIAS", passwordEncrypted);
			}
			if (this.clientKeyPairPasswordSelfSignedInKeystore != null) {
				String passwordEncrypted = null;
				if (!StringUtils.isBlank(clientKeyPairPasswordSelfSignedInKeystore.getValue())) {
					passwordEncrypted =  PropertiesEncryptor.getInstance().encrypt(clientKeyPairPasswordSelfSignedInKeystore.getValue());
				}
				returnMap.put("TRUSTED_CLIENT_KEYPAIR_PASSWORD", passwordEncrypted);
			}
			// A new upload wins; otherwise whatever the arguments held under this key, null
			// included, is written back.
			if (this.uploadTrustStoreFileMedia != null && uploadTrustStoreFileMedia.getByteData() != null) {
					returnMap.put("TRUSTED_KEYSTORE_FILE", uploadTrustStoreFileMedia.getByteData());
			} else {
				returnMap.put("TRUSTED_KEYSTORE_FILE", args.get("TRUSTED_KEYSTORE_FILE"));
			}
			
			if (this.uploadKeyStoreFileMedia != null && uploadKeyStoreFileMedia.getByteData() != null) {
					returnMap.put("TRUSTED_CLIENT_KEYSTORE_FILE", uploadKeyStoreFileMedia.getByteData());
			} else {
				returnMap.put("TRUSTED_CLIENT_KEYSTORE_FILE", args.get("TRUSTED_CLIENT_KEYSTORE_FILE"));
			}
			
			returnMap.put("CERTIFICATE_SELECTED_VALUE_IN_COMBO", certificateCombo.getValue());
			returnMap.put("PROTOCOL", protocolCombo.getValue());
			// Leading and trailing spaces are dropped from the client id, so " node1 " is returned
			// as "node1".
			if (clientId.getValue() != null) {
				returnMap.put("CLIENT_ID", clientId.getValue().trim());
			}
			
			// A confirmed delete, or a save with no certificate chosen, overwrites every key
			// written above with a cleared default: null, true for both PEM flags, and the system
			// name as client id. For example, clearing the certificate combo and saving returns
			// this map even if files were uploaded, and the port is still passed to
			// removeCertificates.
			if (this.deleted  || StringUtils.isBlank(certificateCombo.getValue())) {
				List<MqttPort> listPortToRemoveCertificates = new ArrayList<>();
				returnMap.put("CERTIFICATE_SELECTED_VALUE_IN_COMBO", null);
				returnMap.put("PROTOCOL", null);
				returnMap.put("CLIENT_ID", SystemUtils.getSystemName());
				returnMap.put("CA_CERTIFICATE_FILE", null);
				returnMap.put("SELF_SIGNED_CERTIFICATES_PEM_FORMATTED", true);
				returnMap.put("SELF_SIGNED_CERTIFICATES_CA_FILE", null);
				returnMap.put("SELF_SIGNED_CERTIFICATES_CLIENT_CERTIFICATE_FILE", null);
				returnMap.put("SELF_SIGNED_CERTIFICATES_CLIENT_KEY_FILE", null);
				returnMap.put("SELF_SIGNED_CERTIFICATES_CLIENT_KEY_PASSWORD", null);
				returnMap.put("TRUSTED_PEM_FORMATTED", true);
				returnMap.put("TRUSTED_CLIENT_KEYPAIR_ALIAS", null);
				returnMap.put("TRUSTED_CLIENT_KEYPAIR_PASSWORD", null);
				returnMap.put("TRUSTED_CLIENT_KEYSTORE_FILE", null);
				returnMap.put("TRUSTED_CLIENT_KEYSTORE_PASSWORD", null);
				returnMap.put("TRUSTED_KEYSTORE_ALIAS", null);
				returnMap.put("TRUSTED_KEYSTORE_FILE", null);
				returnMap.put("TRUSTED_KEYSTORE_PASSWORD", null);
				// A confirmed delete clears the port's own settings only here, when it is saved.
				if (this.deleted) {
					// These three settings are cleared on the port object only for a confirmed
					// delete, not when the combo is merely blank.
					port.setSelfSignedCertificatesClientKeyPassword(null);
					port.setSelfSignedCertificatesPemFormatted(null);
					port.setCertificateselected(null);
				}
				// removeCertificates takes a list, so the single port is wrapped in a one-element
				// list.
				listPortToRemoveCertificates.add(port);
				MqttBrokersController.removeCertificates(listPortToRemoveCertificates);
			}
			
			// The caller gets the map before the window is detached.
			this.popupCloseNotifier.onOkPressed(returnMap);
			mqttAddCertificateWindow.detach();
			this.deleted = false;
		} catch (Exception e) {
			// Any exception from parsing, encryption or the notifier shows its message and keeps
			// the window open, so the user can correct the input and save again.
			MessageBoxUtil.showErrorString(e.getMessage());
			logger.error("Error sulla generazione del certificato X509: " + e.getMessage());
		}
	}

	/**
	 * Gestisce l'evento di upload del certificato CA
	 * @param evt evento di upload di file
	 */
	@ZkEvent(id = "uploadCertificateButton", event = "onUpload")
	public void onUploadCertificateButton(UploadEvent evt)
	{
		logger.debug("onUploadCertificateButton");
		if (evt.getMedia() != null )
		{
			// The upload is only kept in memory and marked with the image. Parsing waits for
			// onSave, so a file that is not a certificate is reported only on save, and a later
			// upload replaces an earlier one.
			uploadCertificateMedia  = evt.getMedia();
			this.uploadCertificateImage.setVisible(true);
		}
		else
		{
			notifyMediaError(evt);
		}
	}

	
	/**
	 * Gestisce l'evento di upload del file Client Key File
	 * @param evt evento di upload di file
	 */
	@ZkEvent(id = "uploadClientKeyFileButton", event = "onUpload")
	public void onUploadClientKeyFile(UploadEvent evt)
	{
		logger.debug("onUploadClientKeyFile");
		if (evt.getMedia() != null )
		{
			// The key file is not checked here either; save returns its bytes as uploaded.
			this.uploadClientKeyFileMedia = evt.getMedia();
			this.uploadClientKeyFileImage.setVisible(true);;
		}
		else
		{
			notifyMediaError(evt);
		}
	}
	
	/**
	 * Gestisce l'evento di upload del file Client Certificate File
	 * @param evt evento di upload di file
	 */
	@ZkEvent(id = "uploadClientCertificateFileButton", event = "onUpload")
	public void onUploadClientCertificateFile(UploadEvent evt)
	{
		logger.debug("onUploadClientCertificateFile");
		if (evt.getMedia() != null )
		{
			// Parsed as X.509 only on save, like the CA certificate.
			this.uploadClientCertificateFileMedia = evt.getMedia();
			this.uploadClientCertificateFileImage.setVisible(true);;
		}
		else
		{
			notifyMediaError(evt);
		}
	}
	
	
	/**
	 * Gestisce l'evento di upload del pulsante "File CA"
	 * @param evt evento di upload di file
	 */
	@ZkEvent(id = "uploadCaFileButton", event = "onUpload")
	public void onUploadCaFileButton(UploadEvent evt)
	{
		logger.debug("onuploadCaFileButton");
		if (evt.getMedia() != null )
		{
			// The CA file of the self-signed set, parsed as X.509 on save under its own key.
			this.uploadCaFileMedia = evt.getMedia();
			this.uploadCaFileImage.setVisible(true);
		}
		else
		{
			notifyMediaError(evt);
		}
	}

	/**
	 * Gestisce l'evento di upload del file truststore
	 * @param evt evento di upload di file
	 */
	@ZkEvent(id = "uploadTrustStoreFileButton", event = "onUpload")
	public void onUploadTrustStoreFileButton(UploadEvent evt)
	{
		logger.debug("uploadTrustStoreFileButton");
		if (evt.getMedia() != null )
		{
			// Replaces the truststore that onSave would otherwise copy back from the arguments.
			uploadTrustStoreFileMedia = evt.getMedia();
			uploadTrustStoreFileImage.setVisible(true);
		}
		else
		{
			notifyMediaError(evt);
		}
	}
	
	/**
	 * Gestisce l'evento di upload del file keystore del client
	 * @param evt evento di upload di file
	 */
	@ZkEvent(id = "uploadClientKeyStoreFileButton", event = "onUpload")
	public void onUploadClientKeyStoreFileButton(UploadEvent evt)
	{
		logger.debug("uploadKeyStoreFileMedia");
		if (evt.getMedia() != null )
		{
			// Replaces the client keystore that onSave would otherwise copy back from the
			// arguments.
			uploadKeyStoreFileMedia = evt.getMedia();
			uploadClientKeyStoreFileImage.setVisible(true);
		}
		else
		{
			notifyMediaError(evt);
		}
	}
	
	/**
	 * The upload handlers call this only when getMedia() returned null. It logs the problem, then
	 * shows the error message looked up by key.
	 */
	private void notifyMediaError(UploadEvent evt) {
		logger.error("MediaCaricatoNull");
		if (evt.getMedia() != null && evt.getMedia().getFormat() != null) {
			logger.debug("MediaFormat: " + evt.getMedia().getFormat());
			logger.error("MediaFormat: " + evt.getMedia().getFormat());
		}
		MessageBoxUtil.showError("mqtt.service.addCertificateError");
	}

	/**
	 * Gestisce l'evento di click del pulsante di annullamento e chiude la finestra
	 * 
	 * @param event informazioni sull'evento
	 * @throws Exception in caso di errore
	 */
	@ZkEvent(id = "cancelButton", event = "onClick")
	public void onCancel(Event event) throws Exception
	{
		logger.debug("onCancel");
		// Closes without calling the notifier, so nothing uploaded, typed or deleted reaches the
		// caller.
		mqttAddCertificateWindow.detach();
	}	
	


	/**
	 * Gestisce l'evento di click del pulsante di eliminazione: dopo conferma
	 * azzera i certificati caricati e i relativi campi
	 * 
	 * @param event informazioni sull'evento
	 * @throws Exception in caso di errore
	 */
	@ZkEvent(id = "deleteButton", event = "onClick")
	public void onDelete(Event event) throws Exception
	{
		logger.debug("onDelete");
		// The reset runs only inside the confirmation callback, and only when the answer event is
		// onOK.
		MessageBoxUtil.showQuestion("mqtt.button.removeCertificatesConfirm", new EventListener(){

			@Override
			public void onEvent(Event event) throws Exception {
				if (event.getName().equals("onOK"))
				{
					// Nothing is removed yet. The flag makes onSave build the cleared map and
					// reset the port, while cancelling the window afterwards drops the delete.
					deleted = true;
					uploadCertificateMedia = null;
					uploadCaFileMedia = null;
					uploadClientCertificateFileMedia = null;
					uploadClientKeyFileMedia = null;
					clientKeyPassword.setValue(null);
					clientKeyPassword.setText("");
					// A blank certificate combo would on its own also lead onSave to the reset
					// branch.
					certificateCombo.setValue(null);
					protocolCombo.setValue(null);
					groupbox.setVisible(false);
					// With the button hidden, the confirmation cannot be asked for again in this
					// window.
					deleteButton.setVisible(false);
					uploadCertificateImage.setVisible(false);
					uploadKeystoreImage.setVisible(false);
					uploadCaFileImage.setVisible(false);
					uploadClientCertificateFileImage.setVisible(false);
					uploadClientKeyFileImage.setVisible(false);
					uploadTrustStoreFileImage.setVisible(false);
					uploadClientKeyStoreFileImage.setVisible(false);
				}	
			}
		});
	}
	

}

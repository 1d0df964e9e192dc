/*
 * Lets the user edit GPS settings kept in gps.properties under the WEBLOGGER_HOME directory.
 * doAfterCompose loads that file into propertiesMap, fills the widgets from it and attaches
 * listeners. After that, every edit, variable pick or image upload changes only the in-memory map
 * and marks the button bar dirty. Each variable button opens a single-choice selector popup whose
 * notifier stores the chosen variable id under the button's id, and updateGui redraws the buttons
 * from the map. The file is rewritten from the whole map only when the button bar raises onSave.
 */
package com.dranomex.weblogger.web.client.controller.gps;

import com.dranomex.weblogger.util.GenericVariable;
import com.dranomex.weblogger.util.VariablesBunch;
import com.dranomex.weblogger.web.client.PopupCloseNotifierAdapter;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.configuration.ConfigurationUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.image.Image;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Controller
@ZkController(name = "personalizeGpsCtl")
public class PersonalizeGpsController extends DLComposer {

	private static final Logger logger = LoggerFactory.getLogger(PersonalizeGpsController.class);
	/**
	 * Shared state for all listeners. Keys are component ids plus "password" and "imageChooser",
	 * and values are variable ids or plain strings. This empty map is replaced by the loaded file
	 * contents in doAfterCompose.
	 */
	private Map<String, String> propertiesMap = new HashMap<>();
	/** Riferimento all'elemento zkl buttonBar */
	@ZkComponent
	ButtonBar buttonBar;
	@ZkComponent
	Button latNS;
	@ZkComponent
	Button lonWE;
	@ZkComponent
	Button latitude;
	@ZkComponent
	Button longitude;
	@ZkComponent
	Button course;
	@ZkComponent
	Button heading;
	@ZkComponent
	Button speedTW;
	@ZkComponent
	Button speedOG;
	@ZkComponent
	Button windForce;
	@ZkComponent
	Button windForceUnit;
	@ZkComponent
	Button windDir;
	@ZkComponent
	Button reference;
	@ZkComponent
	Button seaForce;
	@ZkComponent
	Button seaDir;
	@ZkComponent
	Button psValue;
	@ZkComponent
	Button psSG;
	@ZkComponent
	Button psRpm;
	@ZkComponent
	Button psPitch;
	@ZkComponent
	Button psTotal;
	@ZkComponent
	Button psMTH;
	@ZkComponent
	Button psDensity;
	@ZkComponent
	Button sbValue;
	@ZkComponent
	Button sbSG;
	@ZkComponent
	Button sbRpm;
	@ZkComponent
	Button sbPitch;
	@ZkComponent
	Button sbTotal;
	@ZkComponent
	Button sbMTH;
	@ZkComponent
	Button sbDensity;
	@ZkComponent
	Button ae1Power;
	@ZkComponent
	Button ae2Power;
	@ZkComponent
	Button ae3Power;
	@ZkComponent
	Button ae4Power;
	@ZkComponent
	Button flowmeterTotal;
	@ZkComponent
	Button flowmeterMTH;
	@ZkComponent
	Button flowmeterDensity;
	@ZkComponent
	Button aft;
	@ZkComponent
	Button fore;
	@ZkComponent
	Button displacement;
	@ZkComponent
	Button eta;
	@ZkComponent
	Button nextDest;
	@ZkComponent
	Button actualTrim;
	@ZkComponent
	Button optimumTrim;
	@ZkComponent
	Button imageChooser;
	
	@ZkComponent
	Checkbox ae1Checkbox;
	@ZkComponent
	Checkbox ae2Checkbox;
	@ZkComponent
	Checkbox ae3Checkbox;
	@ZkComponent
	Checkbox ae4Checkbox;
	@ZkComponent
	Checkbox PSCheckbox;
	@ZkComponent
	Checkbox SBCheckbox;
	
	@ZkComponent
	Label passwordLabel;
	@ZkComponent
	Textbox pwdTextbox1;
	@ZkComponent
	Textbox pwdTextbox2;
	@ZkComponent
	Textbox PSTextbox;
	@ZkComponent
	Textbox SBTextbox;
	@ZkComponent
	Textbox AE1Textbox;
	@ZkComponent
	Textbox AE2Textbox;
	@ZkComponent
	Textbox AE3Textbox;
	@ZkComponent
	Textbox AE4Textbox;
	
	/**
	 * These lists stay null until doAfterCompose fills them, so updateGui and the listeners depend
	 * on that method having run first.
	 */
	List<Button> buttonList;
	List<Intbox> intboxList;
	List<Textbox> textboxList = null;
	List<Checkbox> checkboxList;
	List<Textbox> passwordList = null;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// Each button's id doubles as its key in propertiesMap. A button added here gets a click
		// handler and is redrawn by updateGui.
		buttonList = Arrays.asList(latNS, lonWE, latitude, longitude, course, heading, speedTW, speedOG,
				windForce, windForceUnit, windDir, reference, seaForce, seaDir,
				psValue, psSG, psRpm, psPitch, psTotal, psMTH, psDensity, sbValue, sbSG, sbRpm, sbPitch, sbTotal, sbMTH, sbDensity,
				ae1Power, ae2Power, ae3Power, ae4Power, flowmeterTotal, flowmeterMTH, flowmeterDensity,
				aft, fore, displacement, eta, nextDest, actualTrim, optimumTrim);
		
		checkboxList = Arrays.asList(ae1Checkbox, ae2Checkbox, ae3Checkbox, ae4Checkbox, PSCheckbox, SBCheckbox);
		passwordList = Arrays.asList(pwdTextbox1, pwdTextbox2);
		textboxList = Arrays.asList( PSTextbox, SBTextbox, AE1Textbox, AE2Textbox, AE3Textbox, AE4Textbox); 
		
		
		// The map must be loaded before the loops below, because they read their initial widget
		// values from it.
		propertiesMap = getProperties();
		
		if(propertiesMap.containsKey("password")){
			pwdTextbox1.setValue(propertiesMap.get("password"));
			pwdTextbox2.setValue(propertiesMap.get("password"));
		}
		
		// Both password boxes share one handler, so a blur on either one compares the two current
		// values.
		for(Textbox text : passwordList) {
			text.addEventListener("onBlur", new EventListener() {
				@Override
				public void onEvent(final Event event) throws Exception {
					String pwd1 = pwdTextbox1.getValue();
					String pwd2 = pwdTextbox2.getValue();
					// Example: "abc" and "abc" store "abc" and hide the warning label. "abc" and
					// "abd" store "" instead, and setProperties then leaves the password key out
					// of the saved file.
					if(pwd1.equals(pwd2)) {
						propertiesMap.put("password", pwd1);
						buttonBar.setDirty(true);
						passwordLabel.setVisible(false);
					} else {
						propertiesMap.put("password", "");
						// A mismatch clears the dirty flag, so the mismatched pair is not offered
						// for saving.
						buttonBar.setDirty(false);
						passwordLabel.setVisible(true);
					}	
				}
			});
		}
		
		for(final Textbox text : textboxList) {
			// The textbox id is used as the property key, so it must match the key already in the
			// file.
			if(propertiesMap.containsKey(text.getId())){
				text.setValue(propertiesMap.get(text.getId()));
			}
			text.addEventListener("onBlur", new EventListener() {
				@Override
				public void onEvent(final Event event) throws Exception {
					String label = text.getValue();
					// Clearing a box removes its key rather than storing "", so the next save
					// drops it from the file.
					if (!StringUtils.isEmpty(label)) {
						// l'intero valore viene inserito
						propertiesMap.put(text.getId(), label);
						buttonBar.setDirty(true);
					} else {
						// se e' vuota la rimuoviamo
						propertiesMap.remove(text.getId());
						buttonBar.setDirty(true);
					}
				}
			});
		}
		
		for(final Checkbox box : checkboxList) {
			// A missing key means unchecked. Only the text "true", in any letter case, parses to
			// true; "yes" or "1" read as false.
			boolean value = propertiesMap.containsKey(box.getId()) ? Boolean.parseBoolean(propertiesMap.get(box.getId())) : false;
			box.setChecked(value);
			box.addEventListener("onCheck", new EventListener() {
				@Override
				public void onEvent(final Event event) throws Exception {
					propertiesMap.put(box.getId(), String.valueOf(box.isChecked()));
					buttonBar.setDirty(true);
				}
			});
		}
		
		for (final Button b : buttonList) {
			b.addEventListener("onClick", new EventListener() {
				@Override
				public void onEvent(final Event event) throws Exception {
					// The button id is passed as the property key the popup will fill.
					addProperty(b.getId());
				}

			});
		}
	
		// This draws the initial button state from the loaded map.
		updateGui();
	}

	@ZkEvent(id = "imageChooser", event = "onUpload")
	public void uploadImage(UploadEvent evt) {
		FileOutputStream fos = null;
		FileWriter fw = null;
		// Uploads that are not images are rejected before any file is touched.
		if (!(evt.getMedia() instanceof Image)) {
			MessageBoxUtil.showErrorString(evt.getMedia().getName() + " isn't an image");
			return;
		}
		try {
			// The fixed file name means each upload overwrites the previous boat image.
			File uploadedFile = new File(System.getProperty("WEBLOGGER_HOME"), "boatImage.png");
			// Binary media is copied as bytes, and text media through a character writer. Only one
			// of the two streams is opened, and the finally block closes whichever is set.
			if(evt.getMedia().isBinary()) {
				fos = new FileOutputStream(uploadedFile);
				IOUtils.copy(evt.getMedia().getStreamData(), fos);
				fos.flush();
			} else {
				fw = new FileWriter(uploadedFile);
				IOUtils.copy(evt.getMedia().getReaderData(), fw);
				fw.flush();
			}
			// The map holds the absolute path, and updateGui marks the chooser as filled once this
			// key exists.
			propertiesMap.put("imageChooser", uploadedFile.getAbsolutePath());
			buttonBar.setDirty(true);
			updateGui();
		} catch (Exception e) {
			// A failed write is only logged: the map and the dirty flag stay unchanged and the
			// user sees no message.
			logger.error(e.getMessage());
		} finally {
			IOUtils.closeQuietly(fos);
			IOUtils.closeQuietly(fw);
		}
	}
	
	/**
	 * Apertura della pagina di selezione di una variabile
	 */
	protected void addProperty(final String propertyId) {
		logger.debug("Apro la pagina di selezione variabile");
		// The notifier remembers which property this popup edits, so its OK handler writes back to
		// the right key.
		PopupCloseNotifier popup = new PopupCloseNotifier(propertyId);
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("popupCloseNotifier", popup);
		// settiamo la selezione di una sola variabile
		args.put("maxSelectionCount", 1);
		// settiamo gli id delle variabili selezionate (se la variabile selezionata non esiste viene rimossa dal conf)
		if (propertiesMap.containsKey(propertyId)) {
			// A stored id that no longer resolves to a variable is dropped from the map. The popup
			// then opens with nothing preselected, and the file changes only on the next save.
			final GenericVariable var = VariablesBunch.getGenericVariable(propertiesMap.get(propertyId));
			if (var == null) {
				propertiesMap.remove(propertyId);
			} else {
				final List<String> list = new ArrayList<String>();
				list.add(propertiesMap.get(propertyId));
				args.put("selectedVariables", list);
			}
		}

		// doModal below blocks until the popup closes, and the result arrives through the notifier
		// passed in args.
		final Window window = (Window) Executions.createComponents("/config/varSelectorPopup.zul", null, args);

		try {
			window.doModal();
		} catch (Exception e) {
			logger.error("Errore durante l'apertura della finestra modale dell'editor variabili virtuali definite dall'utente", e);
			MessageBoxUtil.showError("errMsg.genericError");
		}
	}
	
	/**
	 * Notifier class
	 */
	private class PopupCloseNotifier extends PopupCloseNotifierAdapter {
		/**
		 * Set once per popup, so each open popup writes only its own key.
		 */
		private String propertyId;
		public PopupCloseNotifier(String id) {
			propertyId = id;
		}
		@Override
		public void onOkPressed(final Map<String, Object> parameters) {
			logger.debug("Ricevuto evento di selezione variabili");
			// The popup allows one selection, so only the first element of the set is kept.
			final Set<String> selectedVariables = (Set<String>) parameters.get("resultSelectedVariables");
			if (selectedVariables == null || selectedVariables.isEmpty()) {
				propertiesMap.remove(propertyId);
			} else {
				// The choice is also written into the popup's own parameters map under the same
				// key.
				parameters.put(propertyId, selectedVariables.iterator().next());
				propertiesMap.put(propertyId, selectedVariables.iterator().next());

			}
			// Any OK press marks the page dirty, even when it only removed a selection.
			buttonBar.setDirty(true);
			updateGui();
		}
	}
	
	private void updateGui () {
		for (Button b : buttonList) {
			String str = propertiesMap.get(b.getId());
			// Buttons whose key is missing or names an unknown variable get the "..." placeholder.
			// Resolved ones show the ok icon with the variable description as tooltip.
			final GenericVariable var = VariablesBunch.getGenericVariable(str);
			if ( var != null ) {
				b.setLabel(null);
				b.setImage("/images/ok.png");
				b.setTooltiptext(var.getDescription().getValue());
				// invalidate forces ZK to re-render the button with the new label and image.
				b.invalidate();
			} else {
				b.setLabel("...");
				b.setImage(null);
				b.setTooltiptext(null);
				b.invalidate();
			}
		}
		// The chooser is only ever switched to its filled look; nothing here switches it back.
		if (propertiesMap.containsKey("imageChooser")) {
			imageChooser.setLabel("Image");
			imageChooser.setImage("/images/ok.png");
			imageChooser.invalidate();
		} 
	}
	
	private void setProperties(Map<String,String> properties) {
		Properties prop = new Properties();
		OutputStream output = null;
		try
		{
			// When the lookup yields null, nothing is written and no error is shown.
			File gpsFile = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"), "gps.properties");
			if(gpsFile != null) {
				// Opening the stream truncates the file, so the saved file holds exactly the
				// non-blank entries of the given map.
				output = new FileOutputStream(gpsFile);
				for(String s : properties.keySet()){
					// prop starts empty, so blank values are simply never written. Other values
					// are trimmed with stripToEmpty, so "  12  " is saved as "12".
					if(StringUtils.isBlank(properties.get(s))){
						prop.remove(s);
					}
					else {
						prop.setProperty(s, StringUtils.stripToEmpty(properties.get(s)));
					}
				}
				prop.store(output, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Restoring the dirty flag lets the user retry the save after the error message.
			buttonBar.setDirty(true);
			MessageBoxUtil.showError("errMsg.genericError");
		} finally {
			if (output != null) {
				try {
					output.flush();
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private Map<String,String> getProperties()
	{
		Properties prop = new Properties();
		InputStream input = null;
		Map<String, String> properties = new HashMap<String, String>();

		try {
			File gpsFile = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"), "gps.properties");
			
			// If no existing file is found, an empty one is created under WEBLOGGER_HOME so the
			// load below reads zero entries.
			if(gpsFile == null) {
				gpsFile = new File(System.getProperty("WEBLOGGER_HOME"), "gps.properties");
				gpsFile.createNewFile();
			}
			input = new FileInputStream(gpsFile);
			
			prop.load(input);
			Set<Object> keyset = prop.keySet();
			for(Object str : keyset)
			{
				// Entries are copied into a plain String map, so later edits never touch this
				// Properties object.
				properties.put((String)str, prop.getProperty((String)str));
			}
			
			input.close();
			return properties;

		} catch (Exception e) {
			// On any read failure, whatever entries were copied before the failure are returned,
			// which is an empty map if loading failed outright.
			e.printStackTrace();
			if (input != null) {
				try {
					input.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} 
		return properties;
	}
	
	@ZkEvent(id = "buttonBar", event = "onSave")
	public void onSave() throws Exception {
		logger.debug("Salvataggio richiesto");
		// The flag is cleared before writing. A failed write sets it again and shows an error.
		buttonBar.setDirty(false);
		// The whole map is written, so keys removed during editing disappear from the file only at
		// this point.
		setProperties(propertiesMap);
	}
}

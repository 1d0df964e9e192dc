/*
 * Drives a ZK dashboard page that shows navigation, propulsion, flowmeter and trim readings taken
 * from the shared DataBuffer. doAfterCompose reads gps.properties once into propertiesMap. Its
 * keys are component ids, some with a suffix stripped or replaced, and its values are global
 * variable ids in the buffer. doAfterCompose then wires the editable Doubleboxes and draws the
 * first frame. updateGui runs at startup and on every timer0 tick, re-reading each mapped variable
 * into the labels, progress meters, row visibility and trim image rotation. Editing a Doublebox
 * needs a one-time password check before its value is written back to the buffer.
 */
package com.dranomex.weblogger.web.client.controller.gps;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.util.GenericVariable;
import com.dranomex.weblogger.util.VariablesBunch;
import com.dranomex.weblogger.web.client.PopupCloseNotifierAdapter;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.ui.util.UIUtils;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.configuration.ConfigurationUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.image.AImage;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Image;
import org.zkoss.zul.Label;
import org.zkoss.zul.Progressmeter;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.api.Doublebox;

/**
 * Manages requests for 'GPS data' page.
 * 
 */
@Controller
@ZkController(name = "gpsCtl")
public class GpsController extends DLComposer {
	private static final Logger logger = LoggerFactory.getLogger(GpsController.class);

	@ZkComponent
	private Label latNS;

	@ZkComponent
	private Label lonWE;

	@ZkComponent
	private Label latitude;

	@ZkComponent
	private Label longitude;

	@ZkComponent
	private Label course;

	@ZkComponent
	private Label heading;

	@ZkComponent
	private Label eta;

	@ZkComponent
	private Label nextDest;

	@ZkComponent
	private Label speedTW;

	@ZkComponent
	private Label speedOG;

	@ZkComponent
	private Label windForce;
	
	@ZkComponent
	private Label windForceUnit;

	@ZkComponent
	private Label windDir;

	@ZkComponent
	private Label reference;

	@ZkComponent
	private Label psValue;

	@ZkComponent
	private Label psSG;

	@ZkComponent
	private Label psRpm;

	@ZkComponent
	private Label psPitch;
	
	@ZkComponent
	private Label psTotal;

	@ZkComponent
	private Label psMTH;
	
	@ZkComponent
	private Label psDensity;

	@ZkComponent
	private Label sbValue;

	@ZkComponent
	private Label sbSG;

	@ZkComponent
	private Label sbRpm;

	@ZkComponent
	private Label sbPitch;

	@ZkComponent
	private Label sbTotal;

	@ZkComponent
	private Label sbMTH;
	
	@ZkComponent
	private Label sbDensity;

	@ZkComponent
	private Label ae1Power;

	@ZkComponent
	private Label ae2Power;

	@ZkComponent
	private Label ae3Power;

	@ZkComponent
	private Label ae4Power;

	@ZkComponent
	private Label PSTextbox;

	@ZkComponent
	private Label SBTextbox;

	@ZkComponent
	private Label AE1Textbox;

	@ZkComponent
	private Label AE2Textbox;

	@ZkComponent
	private Label AE3Textbox;

	@ZkComponent
	private Label AE4Textbox;

	@ZkComponent
	private Label flowmeterTotal;

	@ZkComponent
	private Label flowmeterMTH;
	
	@ZkComponent
	private Label flowmeterDensity;

	@ZkComponent
	private Label actualTrim;

	@ZkComponent
	private Label optimumTrim;

	@ZkComponent
	private Doublebox aftTextbox;
	
	@ZkComponent
	private Doublebox foreTextbox;
	
	@ZkComponent
	private Doublebox displacementTextbox;

	@ZkComponent
	private Doublebox seaForceTextbox;
	
	@ZkComponent
	private Doublebox seaDirTextbox;

	@ZkComponent
	private Progressmeter speedTWPercentual;

	@ZkComponent
	private Progressmeter speedOGPercentual;

	@ZkComponent
	private Progressmeter psValuePercentual;

	@ZkComponent
	private Progressmeter sbValuePercentual;

	@ZkComponent
	private Progressmeter ae1PowerPercentual;

	@ZkComponent
	private Progressmeter ae2PowerPercentual;

	@ZkComponent
	private Progressmeter ae3PowerPercentual;

	@ZkComponent
	private Progressmeter ae4PowerPercentual;

	@ZkComponent
	private Row ae1Row;

	@ZkComponent
	private Row ae2Row;

	@ZkComponent
	private Row ae3Row;

	@ZkComponent
	private Row ae4Row;

	@ZkComponent
	private Row PSRow1;

	@ZkComponent
	private Row PSRow2;

	@ZkComponent
	private Row SBRow1;

	@ZkComponent
	private Row SBRow2;

	@ZkComponent
	Image imageChooser;

	/**
	 * Loaded once in doAfterCompose and never reloaded, so changes to gps.properties appear only
	 * when the page is composed again; every lookup in updateGui and in the listeners goes through
	 * this map.
	 */
	private Map<String, String> propertiesMap = null;

	/** List of label to be updated */
	List<Label> labelList = null;

	/** Number of decimal to be shown for each Label in labelList */
	Map<String, Integer> labelDecimals = new HashMap<String, Integer>();

	/** List of labels whose text is read from the properties file */
	List<Label> immutableLabelList = null;

	/** List of progressmeter to be updated */
	List<Progressmeter> progressBarList = null;
	
	/** List of double textbox to be updated */
	List<Doublebox> textBoxList = null;
	
	/** List of row */
	List<Row> rowList = null;
	
	/**
	 * Set only by the popup's OK callback and never reset, so one successful password entry
	 * unlocks all Doubleboxes for the life of this controller.
	 */
	private boolean authenticated = false;

	public boolean PSCheckbox = false;
	
	public boolean SBCheckbox = false;
	
	/**
	 * Holds the most recently opened password popup so the cancel callback can detach it.
	 */
	Window pwdPopup = null;
	
	/**
	 * Initializes UI elements when controller is created.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Must run first, because it injects the @ZkComponent fields that the lists below are
		// built from.
		super.doAfterCompose(comp);
		
		// Arrays.asList gives fixed-size lists over the injected fields; updateGui and defocus
		// only touch components listed here, so a new component must be added to be refreshed.
		labelList = Arrays.asList(latNS, lonWE, latitude, longitude, course, heading, eta, nextDest, speedTW, speedOG, windForce,
								windForceUnit, windDir, reference, psValue, psSG, psRpm, psPitch, psTotal, psMTH, psDensity, sbValue, 
								sbSG, sbRpm, sbPitch, sbTotal, sbMTH, sbDensity, ae1Power, ae2Power, ae3Power, ae4Power, flowmeterTotal, 
								flowmeterMTH, flowmeterDensity, actualTrim, optimumTrim);
							
		// These labels take their text directly from the property whose key is the label id, and
		// updateGui never refreshes them.
		immutableLabelList = Arrays.asList(PSTextbox, SBTextbox, AE1Textbox, AE2Textbox, AE3Textbox, AE4Textbox);

		progressBarList = Arrays.asList(speedTWPercentual, speedOGPercentual, psValuePercentual, sbValuePercentual, ae1PowerPercentual,
										ae2PowerPercentual, ae3PowerPercentual, ae4PowerPercentual);
		
		// Each box id minus "Textbox" names its property, so aftTextbox reads key "aft".
		textBoxList = Arrays.asList(aftTextbox, foreTextbox, displacementTextbox, seaForceTextbox, seaDirTextbox);

		// Each row id with "Row" replaced by "Checkbox" names its visibility flag, e.g. ae1Row
		// reads "ae1Checkbox".
		rowList = Arrays.asList(ae1Row, ae2Row, ae3Row, ae4Row);
		
		//READING FILE FOR LABELS
		propertiesMap = getProperties();

		// A missing password becomes the empty string, which the onFocus listener treats as a
		// reason to refuse editing.
		final String password = propertiesMap.containsKey("password") ? propertiesMap.get("password") : "";
		PSCheckbox = propertiesMap.containsKey("PSCheckbox") ? Boolean.parseBoolean(propertiesMap.get("PSCheckbox")) : false;
		SBCheckbox = propertiesMap.containsKey("SBCheckbox") ? Boolean.parseBoolean(propertiesMap.get("SBCheckbox")) : false;

		// Boolean.parseBoolean is true only for "true" in any case, so any other value or a
		// missing key hides both rows; these rows are set once here, unlike the ae rows, which are
		// re-applied on every refresh.
		PSRow1.setVisible(PSCheckbox);
		PSRow2.setVisible(PSCheckbox);		
		SBRow1.setVisible(SBCheckbox);
		SBRow2.setVisible(SBCheckbox);
		
		// Callback handed to the password popup; the popup decides which method to call.
		PopupCloseNotifierAdapter popup = new PopupCloseNotifierAdapter() {
			@Override
			public void onOkPressed() {
				authenticated = true;
			}
			
			@Override
			public void onCancelPressed() {
				// Cancel clears focus from every Doublebox before detaching the popup and
				// redirecting the client.
				defocus();
				pwdPopup.detach();
				Executions.sendRedirect(null);
			}
		};
		
		//DEFAULT DECIMALS
		for (Label label : labelList) {
			// Every refreshed label starts at zero decimals; the overrides further down must stay
			// after this loop or they would be reset to 0.
			labelDecimals.put(label.getId(), 0);
		}
		
		for (Label label : immutableLabelList) {
			if (propertiesMap.containsKey(label.getId()))
				label.setValue(propertiesMap.get(label.getId()));
		}
		
		for (Doublebox text : textBoxList) {
			// The property value is the global variable id; both listeners below capture it, so it
			// is fixed at composition time.
			final String globalId = propertiesMap.get(text.getId().replace("Textbox", ""));
			if (!StringUtils.isEmpty(globalId)) {
				DataBuffer buffer = WebLoggerRegistry.get(DataBuffer.class);
				Data data = null;
				try {
					data = buffer.getData(globalId);
				} catch (IllegalArgumentException e) {
					// An id the buffer rejects shows 0, while a known id with no value leaves the
					// box as it is.
					text.setValue(0d);
				}
				
				// The value is parsed through its string form, so text that is not a number makes
				// Double.parseDouble throw out of doAfterCompose.
				if (data != null && data.getValue() != null) {
					text.setValue(Double.parseDouble(data.getValue().toString()));
				}
			}
			
			// Before authentication, focusing any box either shows an error when the password is
			// empty or opens the modal password popup, passing the shared callback and the
			// expected password; once authenticated this listener does nothing.
			text.addEventListener("onFocus", new EventListener() {
				@Override
				public void onEvent(Event event) throws Exception {
					if (!authenticated) {
						// Check if the password variable is empty
						if(StringUtils.isEmpty(password)) {
							defocus();
							MessageBoxUtil.showErrorString("These fields are password protected, but password is empty. Set it before editing");
						} else {
							// Open the popup window with password insertion
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("popupCloseNotifier", popup);
							args.put("PASSWORD", password);
							pwdPopup = (Window) Executions.createComponents("/config/customization/passwordPopup.zul", /* parent */null, args);
							try {
								pwdPopup.doModal();
							} catch (Exception e) {
								logger.error("Errore durante l'apertura della finestra modale per inserimento password",e);
								MessageBoxUtil.showError("errMsg.genericError");
							}
						}
					}
				}
			});
			
			// Write the edited value to the associated device variable
			text.addEventListener("onChange", new EventListener() {
				@Override
				public void onEvent(Event event) throws Exception {
					// Changes made before authentication are not written to the buffer.
					if (!authenticated) {
						return;
					}
					DataBuffer buffer = WebLoggerRegistry.get(DataBuffer.class);
					if (!StringUtils.isEmpty(globalId)) {
						try {
							// Writes the box value with the current time as both date arguments;
							// an IllegalArgumentException for an unknown id is ignored, so the
							// edit stays on screen without reaching the buffer.
							buffer.setDataValue(globalId, new Date(), new Date(), text.getValue(), true);
						} catch (IllegalArgumentException e) {}
					} else {
						// With no mapping the edit is rejected and the box is cleared.
						MessageBoxUtil.showErrorString("This variable is not associated to any device variable");
						text.setValue(null);
					}
				}
			});
		}
		
		//SET DECIMALS
		labelDecimals.put(latitude.getId(), 2);
		labelDecimals.put(longitude.getId(), 2);
		labelDecimals.put(lonWE.getId(), 2);
		labelDecimals.put(latNS.getId(), 2);
		labelDecimals.put(course.getId(), 2);
		labelDecimals.put(heading.getId(), 2);
		labelDecimals.put(windForce.getId(), 2);
		labelDecimals.put(windDir.getId(), 2);
		labelDecimals.put(psMTH.getId(), 2);
		labelDecimals.put(sbMTH.getId(), 2);
		labelDecimals.put(flowmeterMTH.getId(), 2);

		// Speeds keep one decimal; every label not listed in these overrides keeps 0, so its value
		// is cut at the decimal point.
		labelDecimals.put(speedTW.getId(), 1);
		labelDecimals.put(speedOG.getId(), 1);
		
		// The property value is used as a file path for AImage; without it the image keeps
		// whatever content it already has.
		String imagePath = propertiesMap.get("imageChooser");
		if(!StringUtils.isEmpty(imagePath)) {
			final AImage image = new AImage(imagePath);
			imageChooser.setContent(image);
		}
		
		// Draws the first frame at once, so values appear before the first timer0 tick.
		updateGui();
	}
	
	/**
	 * Clear all the focus on the textbox
	 */
	public void defocus() {
		// Focus is removed from all boxes first, then each is invalidated so ZK renders it again
		// on the client.
		for(Doublebox box : textBoxList) {
			box.setFocus(false);
		}
		
		for(Doublebox box : textBoxList) {
			box.invalidate();
		}
	}
	
	/**
	 * Updates GUI with updated values.
	 */
	public void updateGui() {

		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);

		int maxValue = 0;

		//CHECK FOR AUX ENGINE ABILITATION
		checkAuxiliaryEngineAbil();

		DataBuffer buffer = WebLoggerRegistry.get(DataBuffer.class);
		String value = "";
		
		//LABEL SETTINGS//		
		for (Label label : labelList) {
			// A mapped label shows the buffer value, decoded by UIUtils.decodeValue when that
			// yields text and otherwise its raw string, then cut by stringToShow. A missing value
			// or an id the buffer rejects shows "n.a.", and an unmapped label is rewritten with
			// its current text.
			value = propertiesMap.get(label.getId());

			if (!StringUtils.isEmpty(value)) {
				Data data = null;
				try {
					data = buffer.getData(value);
					if (data != null && data.getValue() != null) {
						String decodedValue = UIUtils.decodeValue(value, data.getValue(), xvarService, xcfgService, xmodService);
						String temp = !StringUtils.isEmpty(decodedValue) ? decodedValue : data.getValue().toString();
						value = stringToShow(temp, labelDecimals.get(label.getId()));
					} else {
						value = "n.a.";
					}
				} catch (IllegalArgumentException e) {
					value = "n.a.";
				}
			} else {
				value = label.getValue().toString();
			}

			label.setValue(value);
		}

		//PROGRESSBAR SETTINGS//
		for (Progressmeter meter : progressBarList) {
			// The meter id minus "Percentual" names the variable, so speedTWPercentual reads the
			// same key as the speedTW label.
			String globId = propertiesMap.get(meter.getId().replace("Percentual", ""));
			
			if (!StringUtils.isEmpty(globId)) {
				// The bar scale is the variable's configured maximum, or 1 when the variable or
				// its maximum is unknown.
				maxValue = getMaxMeasureValue(globId);
				
				Data data = null;
				try {
					data = buffer.getData(globId);
					if (data != null && data.getValue() != null) {
						double progressValue = Double.parseDouble(data.getValue().toString());
						int val = 1;

						// Example: value 37.5 with maximum 50 gives (37.5*100)/50 = 75; a value
						// above the maximum gives 100. A negative value gives 0 and also sets the
						// matching label, psValue for psValuePercentual, to "0", replacing the
						// text the label loop above just set.
						if (maxValue >= progressValue && progressValue >= 0) {
							val = (int) ((progressValue * 100) / maxValue);
						} else if (progressValue < 0) {
							for (Label label : labelList) {
								if (label.getId().equalsIgnoreCase(meter.getId().replace("Percentual", ""))) {
									label.setValue("0");
									break;
								}
							}
							val = 0;
						} else {
							val = 100;
						}

						// A mapped variable with no value leaves the meter where it was.
						meter.setValue(val);
					}
				} catch (IllegalArgumentException e) {
					// Rejected ids and, below, unmapped meters are both set to 1.
					meter.setValue(1);
				}
			} else {
				meter.setValue(1);
			}
		}

		// set image rotation from actual trim
		rotateImage();
		

	}
	
	/**
	 * Re-applied on each refresh from the same map: a row is shown only when its "Checkbox"
	 * property parses as true, so a missing, empty or other value hides it.
	 */
	private void checkAuxiliaryEngineAbil() {
		for(Row row : rowList) {
			String id = row.getId().replace("Row", "Checkbox");
			String value = propertiesMap.get(id);
			
			Boolean enable = false;
			if (!StringUtils.isEmpty(value)) {
				enable = Boolean.parseBoolean(value);
			}
			row.setVisible(enable);
		}
	}
	
	/**
	 * Returns 1 for an empty id, an unknown variable or a missing maximum; otherwise it returns
	 * the maximum through intValue, which drops the fraction, e.g. 99.9 becomes 99.
	 */
	private int getMaxMeasureValue(String globalId) {
		if(StringUtils.isEmpty(globalId)) 
			return 1;

		GenericVariable var = VariablesBunch.getGenericVariable(globalId);
		if (var != null) {
			BigDecimal max = var.getMaximum();
			return max != null ? max.intValue() : 1;
		} else
			return 1;
		

	}

	/**
	 * Searches properties from file 'gps.properties'
	 * @return Map object containing data 
	 */
	private Map<String, String> getProperties() {
		// Reads gps.properties from the directory named by the WEBLOGGER_HOME system property and
		// creates an empty file there when ConfigurationUtils cannot find one. Any exception is
		// printed and the map is returned as filled so far. Because the copy runs after load, a
		// failure while opening or loading yields an empty map.
		Properties prop = new Properties();
		InputStream input = null;

		Map<String, String> properties = new HashMap<String, String>();

		try {
			File gpsFile = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"), "gps.properties");
			if (gpsFile == null) {
				gpsFile = new File(System.getProperty("WEBLOGGER_HOME"), "gps.properties");
				gpsFile.createNewFile();
			}

			input = new FileInputStream(gpsFile);
			prop.load(input);

			Set<Object> keyset = prop.keySet();
			for (Object key : keyset) {
				properties.put((String) key, prop.getProperty((String) key));
			}
			input.close();

			return properties;
		} catch (Exception e) {
			e.printStackTrace();
			if (input != null) {
				try {
					input.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			return properties;
		}
	}

	/**
	 * Defines how many decimals are to be shown in GPS page
	 * in order to optimize the space on the view.
	 * 
	 * @param input - input string
	 * @param decimals - number of decimals expected
	 *   
	 * @return result string with specified decimals
	 */
	String stringToShow(String input, int decimals) {
		// Truncates rather than rounds the fraction to at most the given number of digits and
		// never pads: "12.3456" with 2 gives "12.34", "5.1" with 2 stays "5.1", "7.9" with 0 gives
		// "7", and "42" has no dot, so it is returned unchanged. Only the first dot is used as the
		// split point.
		String intNum = "";
		String decNum = "";
		if(input.contains(".")) {
			intNum += input.substring(0, input.indexOf("."));
			if(decimals == 0) {
				return intNum;
			} else {
				decNum += input.substring(input.indexOf(".") + 1, input.length());
				if(decNum.length() > decimals)
					decNum = decNum.substring(0, decimals);
				input = intNum.concat("." + decNum);
			}
		}

		return input;
	}

	/**
	 * Rotates image according to the actual trim value
	 */
	private void rotateImage() {
		// Runs only when actualTrim is mapped; otherwise the image style is left untouched.
		DataBuffer buffer = WebLoggerRegistry.get(DataBuffer.class);
		String value = propertiesMap.get(actualTrim.getId());
		Float rotate = null;
		if(!StringUtils.isEmpty(value)) {
			Data data = null;
			try {
				data = buffer.getData(value);
				if(data != null) {
					// The raw trim value is divided by 10 to get degrees, e.g. 25 rotates by 2.5;
					// a missing value or any parse error leaves rotate null, which falls back to 0
					// below.
					rotate = Float.parseFloat(data.getValue().toString())/10f;
				}
			} catch (Exception e) { }

			if(rotate==null)
				rotate = new Float(0);

			// The same angle is written with the -ms- and -webkit- prefixes and the standard
			// transform property, followed by fixed sizing and centring.
			imageChooser.setStyle("-ms-transform: rotate(" + rotate + "deg);" +
					"-webkit-transform: rotate(" + rotate + "deg);" +
					"transform: rotate(" + rotate + "deg);" +
					"height:548px;margin-left:auto;margin-right:auto;position:relative;width:250px;height:250px");
		}
	}

	/**
	 * Periodically refreshes GUI data.
	 */
	@ZkEvent(id = "timer0", event = "onTimer")
	public void onTimer0() {
		// Bound to the onTimer event of the component with id timer0; each tick repeats the full
		// refresh, reading the buffer again for every mapped component.
		updateGui();
	}
}

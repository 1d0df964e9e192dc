/*
 * Backs a modal dialog for audio capture settings: it reads the current sample rate, bit depth,
 * channel count, maximum recording seconds and maximum disk size from the arguments passed when
 * the window was created, preselects the matching combobox items and fills the int boxes. Each
 * change handler updates its field and reruns the microphone check, which shows the error label
 * and disables Save when the Java Sound system reports no capture line for the chosen format. Save
 * hands the values to the caller's close notifier and then detaches the window, while Cancel only
 * detaches it.
 */
package com.dranomex.weblogger.web.client.controller.config.acousticinsight;

import com.dranomex.weblogger.web.client.PopupCloseNotifier;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.TargetDataLine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Button;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

@Controller
@ZkController(name = "configureacousticinsightCtl")
public class ConfigureacousticinsightController extends DLComposer {
	private static final Logger logger = LoggerFactory
			.getLogger(ConfigureacousticinsightController.class);

	@ZkComponent
	private Button cancelButton;
	@ZkComponent
	private Button saveButton;
	@ZkComponent
	private Combobox sampleRateBox;
	@ZkComponent
	private Combobox bitDepthBox;
	@ZkComponent
	private Combobox channelsNumBox;
	@ZkComponent
	private Label errorLabel;
	@ZkComponent
	private Intbox maxRecTimeBox;
	@ZkComponent
	private Intbox sizeBox;
	@ZkComponent
	private Window configureacousticinsightWindow;

	private PopupCloseNotifier popupCloseNotifier;

	/**
	 * Only samplerate, bitdepth and channels feed checkMicConfigValid; maxRecTime and maxSize are
	 * just kept equal to their boxes.
	 */
	private int samplerate;
	private int bitdepth;
	private int channels;
	private int maxRecTime;
	private int maxSize;


	// Gli argomenti di ZK Component
	Map args = Executions.getCurrent().getArg();

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		popupCloseNotifier = (PopupCloseNotifier) args
				.get("popupCloseNotifier");

		// Assegna i configuration iniziali alle variabili
		samplerate = (Integer) args.get("acousticInsightSampleRate");
		bitdepth = (Integer) args.get("acousticInsightBitdepth");
		channels = (Integer) args.get("acousticInsightMicChannels");
		maxRecTime = (Integer) args.get("acousticInsightMaxRecSeconds");
		maxSize = (Integer) args.get("acousticInsightMaxSizeOnDiskInMB");

		// Imposta il combobox samplerate nella configurazione attuale
		for (Object object : sampleRateBox.getItems()) {
			Comboitem item = (Comboitem) object;
			// Item values are parsed and compared as ints, so an item valued "44100" matches a
			// stored 44100; if no item matches, the loop ends without selecting anything.
			if (Integer.parseInt(item.getValue().toString()) == samplerate) {
				sampleRateBox.setSelectedItem(item);
				break;
			}
		}
		// Imposta il combobox bitdepth nella configurazione attuale
		for (Object object : bitDepthBox.getItems()) {
			Comboitem item = (Comboitem) object;
			if (Integer.parseInt(item.getValue().toString()) == bitdepth) {
				bitDepthBox.setSelectedItem(item);
				break;
			}
		}
		// Imposta il combobox channels nella configurazione attuale
		for (Object object : channelsNumBox.getItems()) {
			Comboitem item = (Comboitem) object;
			if (Integer.parseInt(item.getValue().toString()) == channels) {
				channelsNumBox.setSelectedItem(item);
				break;
			}
		}
		
		// Setta max recording time
		maxRecTimeBox.setValue(maxRecTime);
		
		// Setta Max size
		sizeBox.setValue(maxSize);
		
		
		// Checking right away means a saved configuration the microphone can't handle shows the
		// error and disables Save before the user changes anything.
		checkMicConfigValid();
	}

	@ZkEvent(id = "sampleRateBox", event = "onSelect")
	public void onSelectSamplerate(final Event event) throws Exception {
		// Falls back to 44100 when the selected item carries no value.
		samplerate = (sampleRateBox.getSelectedItem().getValue()!=null) ? Integer.parseInt(sampleRateBox.getSelectedItem().getValue().toString()) : 44100;
		checkMicConfigValid();
	}
	
	@ZkEvent(id = "bitDepthBox", event = "onChange")
	public void onChangeBitdepth(final Event event) throws Exception {
		bitdepth = (bitDepthBox.getSelectedItem().getValue()!=null) ? Integer.parseInt(bitDepthBox.getSelectedItem().getValue().toString()) : 16;
		checkMicConfigValid();
	}

	@ZkEvent(id = "channelsNumBox", event = "onChange")
	public void onChangeChannels(final Event event) throws Exception {
		channels = (channelsNumBox.getSelectedItem().getValue()!=null) ? Integer.parseInt(channelsNumBox.getSelectedItem().getValue().toString()) : 2;
		checkMicConfigValid();
	}
	
	@ZkEvent(id = "maxRecTimeBox", event = "onChange")
	public void onChangeMaxRecTime(final Event event) throws Exception {
		maxRecTime = (maxRecTimeBox.getValue()!=null) ? Integer.parseInt(maxRecTimeBox.getValue().toString()) : 60;
		// An emptied box is refilled with 60, the same default given to the field, so box and
		// field stay equal.
		if (maxRecTimeBox.getValue()==null) maxRecTimeBox.setValue(60);
		checkMicConfigValid();
	}
	
	@ZkEvent(id = "sizeBox", event = "onChange")
	public void onChangeSizeBox(final Event event) throws Exception {
		maxSize = (sizeBox.getValue()!=null) ? Integer.parseInt(sizeBox.getValue().toString()) : 200;
		
		// Same rule as the recording time box, with 200 as the default.
		if (sizeBox.getValue()==null) sizeBox.setValue(200);
		
		checkMicConfigValid();
	}

	@ZkEvent(id = "cancelButton", event = "onClick")
	public void onCancel(final Event event) throws Exception {
		logger.debug("Annullamento richiesto");
		// Rimuove la finestra dallo stato modale
		configureacousticinsightWindow.detach();

	}

	@ZkEvent(id = "saveButton", event = "onClick")
	public void onSave(final Event event) throws Exception {
		Map<String, Object> returnMap = new HashMap<String, Object>();
		// Values come from the components, not the fields; the sample rate is returned as an
		// Integer, while bit depth and channels are returned as their item strings, so the
		// receiver must accept both forms.
		returnMap.put("acousticInsightSampleRate", Integer.parseInt(sampleRateBox.getSelectedItem().getValue().toString()));
		returnMap.put("acousticInsightBitdepth", bitDepthBox.getSelectedItem().getValue().toString());
		returnMap.put("acousticInsightMicChannels", channelsNumBox.getSelectedItem().getValue().toString());
		returnMap.put("acousticInsightMaxRecSeconds",	maxRecTimeBox.getValue());
		returnMap.put("acousticInsightMaxSizeOnDiskInMB", sizeBox.getValue());
		
		// The notifier runs before the window is detached.
		popupCloseNotifier.onOkPressed(returnMap);
		// Rimuove la finestra dallo stato modale
		configureacousticinsightWindow.detach();
	}

	/**
	 * Controlla che il tipo di microfono accetti la configurazione scelta
	 */
	private void checkMicConfigValid() {

		// Builds a signed, big-endian PCM format from the fields; for example 44100, 16 and 2 asks
		// whether a 16-bit stereo capture line at 44100 Hz is available.
		AudioFormat format = new AudioFormat(samplerate, bitdepth, channels,
				true, true);
		DataLine.Info info = new DataLine.Info(TargetDataLine.class, format);
		// The same support test drives both the label and the button, so Save is enabled exactly
		// when no error is shown.
		errorLabel.setVisible(!AudioSystem.isLineSupported(info));
		saveButton.setDisabled(!AudioSystem.isLineSupported(info)); 
	}

}

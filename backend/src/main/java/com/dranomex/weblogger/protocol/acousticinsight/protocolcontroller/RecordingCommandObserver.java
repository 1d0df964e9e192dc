/*
 * Watches the recording command variable and starts or stops one SoundRecorder in response. A
 * good-quality true value while idle creates a new WAV file and starts a recorder thread on it. A
 * good-quality false value while recording stamps the end time, moves the current path into the
 * last path and stops the recorder. Null values, bad-quality values and repeats of the current
 * state are ignored. The getters turn this state into download endpoints and epoch-millisecond
 * times for the protocol controller's readData.
 */
package com.dranomex.weblogger.protocol.acousticinsight.protocolcontroller;

import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.schema.xcfg.Device;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecordingCommandObserver implements Observer {

	private static final Logger logger = LoggerFactory.getLogger(RecordingCommandObserver.class);
	private Device dev;

	// Recording infos
	private boolean actuallyRecording = false;
	private SoundRecorder soundRecorder = null;
	private String actualRecordingFilePath = "";
	private String lastRecordingFilePath = "";
	private Date recordingStartTime;
	private Date recordingEndTime;

	public RecordingCommandObserver(Device dev) {
		this.dev = dev;
	}

	@Override
	public void update(Observable o, Object arg) {
		// The observable is expected to be the Data item itself; its value is cast to Boolean
		// below.
		Data recordingVariable = (Data) o;
		if (recordingVariable.getValue() != null && recordingVariable.isQuality()
				&& (Boolean) recordingVariable.getValue() == true && !actuallyRecording) {
			logger.warn("Event triggered: observed variable has " + (Boolean) recordingVariable.getValue()
					+ " value. Starting recording...");
			File wavFile = createNewAudioFile();
			actuallyRecording = true;
			recordingStartTime = new Date();
			// Cleared so readers get null for the end time until this recording stops.
			recordingEndTime = null;
			actualRecordingFilePath = wavFile.getAbsolutePath();
			soundRecorder = new SoundRecorder(dev, wavFile);
			soundRecorder.start();
		} else if (recordingVariable.getValue() != null && recordingVariable.isQuality()
				&& (Boolean) recordingVariable.getValue() == false && actuallyRecording) {
			logger.warn("Event triggered: observed variable has " + (Boolean) recordingVariable.getValue()
					+ " value. Stopping recording");
			actuallyRecording = false;
			recordingEndTime = new Date();
			// After the move, getActualRecordingFileEndpoint returns "" and
			// getLastRecordedFileEndpoint points to the finished file.
			lastRecordingFilePath = actualRecordingFilePath;
			actualRecordingFilePath = "";
			soundRecorder.stopRecording();
		}
	}

	private File createNewAudioFile() {
		File folder = new File(System.getProperty("WEBLOGGER_HOME") + FileSystems.getDefault().getSeparator()
				+ "acousticInsight_samples");
		if (!folder.exists()) {
			folder.mkdir();
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HHmmSS");
		File wavFile = new File(System.getProperty("WEBLOGGER_HOME") + FileSystems.getDefault().getSeparator()
				+ "acousticInsight_samples" + FileSystems.getDefault().getSeparator() + "acoustic_insight_"
				+ formatter.format(new Date()) + ".wav");
		// If a file with this name already exists it is returned as is and not created again.
		if (!wavFile.exists()) {
			try {
				wavFile.createNewFile();
			} catch (IOException e) {
				logger.error(e.getMessage());
			}
			logger.warn("Creating new audio file " + wavFile.getAbsolutePath());
		}
		return wavFile;
	}

	public String getActualRecordingFileEndpoint() {
		// Keeps only the part after the last separator, so "<home>/acousticInsight_samples/a.wav"
		// becomes "/api/v2/acoustic_insight/download?filename=a.wav"; an empty path gives "".
		String ret = StringUtils.isEmpty(actualRecordingFilePath) ? ""
				: "/api/v2/acoustic_insight/download?filename=" + actualRecordingFilePath.substring(actualRecordingFilePath.lastIndexOf(
						FileSystems.getDefault().getSeparator()) + 1);
		return ret;
	}

	public String getLastRecordedFileEndpoint() {
		// Same mapping for the last finished recording, which stays "" until the first stop.
		String ret = StringUtils.isEmpty(lastRecordingFilePath) ? ""
				: "/api/v2/acoustic_insight/download?filename=" + lastRecordingFilePath.substring(lastRecordingFilePath.lastIndexOf(
						FileSystems.getDefault().getSeparator()) + 1);
		return ret;
	}

	/**
	 * Epoch milliseconds of the latest start, or null before any recording.
	 */
	public Long getRecStartTime() {
		return recordingStartTime != null ? recordingStartTime.getTime() : null;
	}

	/**
	 * Null before the first stop and again while a new recording runs.
	 */
	public Long getRecEndTime() {
		return recordingEndTime != null ? recordingEndTime.getTime() : null;
	}

}

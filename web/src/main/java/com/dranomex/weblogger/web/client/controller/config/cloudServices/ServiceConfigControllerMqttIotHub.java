/*
 * Extends the generic cloud-service configuration screen with settings for an IoT hub style
 * service: gzip for payloads and commands, streaming only versus logging to a database with a disk
 * quota, a daily message limit, telemetry format and sampling. Each ZK event handler copies its
 * control's value into the shared serviceConfig, marks buttonBar dirty and calls updateUI.
 * updateUI then resets this screen's controls from serviceConfig, so serviceConfig drives what is
 * shown. gestioneDisconnessioneFormatoGzip writes the same settings as sections of an iText PDF,
 * reading the controls' current state.
 */
package com.dranomex.weblogger.web.client.controller.config.cloudServices;

import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Paragraph;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zul.Button;
import org.zkoss.zul.Cell;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Spinner;

@Controller
@ZkController(name = "serviceConfigCtl")
public class ServiceConfigControllerMqttIotHub extends ServiceConfigController {

	protected static final Logger logger = LoggerFactory.getLogger(ServiceConfigControllerMqttIotHub.class);

	protected @ZkComponent Checkbox completeTelemetryCheckbox;
	protected @ZkComponent Checkbox includeAliasCheckbox;

	protected @ZkComponent Checkbox maxDailyMessagesEnabled;
	protected @ZkComponent Checkbox commandEnabledCheckbox;
	protected @ZkComponent Checkbox isGzipCompressCheckbox;
	protected @ZkComponent Checkbox isGzipCommandsCheckbox;

	protected @ZkComponent Spinner maxSpaceOccupationSpinner;
	protected @ZkComponent Spinner customStudiesSamplingSpinner;
	protected @ZkComponent Spinner millisSpinner;
	protected @ZkComponent Spinner maxDailymessagesSpinner;

	protected @ZkComponent Cell saverCell;

	protected @ZkComponent Button removeQueueOnDb;
	protected @ZkComponent Label messagesOnDb;
	
	/**
	 * These are two radio pairs. onlyStreaming/loggingOnDb selects the storage mode and
	 * jts/telemetry selects the message format, and each pair maps to a single boolean in
	 * serviceConfig.
	 */
	protected @ZkComponent Radio onlyStreamingRadio;
	protected @ZkComponent Radio loggingOnDbRadio;
	protected @ZkComponent Radio jtsTelemetryRadio;
	protected @ZkComponent Radio telemetryRadio;
	
	@Override
	protected void updateUI() {
		// The parent refresh runs first, and then this screen's controls are set. Several later
		// lines read the state of a checkbox or radio that an earlier line has just set, so the
		// order of these steps matters.
		super.updateUI();

		isGzipCompressCheckbox.setChecked(serviceConfig.isGzipPayload());
		isGzipCommandsCheckbox.setChecked(serviceConfig.isGzipCommands());

		// Reads the payload checkbox that was just set above, so command gzip can be edited only
		// while payload gzip is on.
		isGzipCommandsCheckbox.setDisabled(!isGzipCompressCheckbox.isChecked());

		//millisecondi del periodo di log
		millisSpinner.setValue(serviceConfig.getLogTimeDelay() % 1000);

		//se non è settato maxDailyMessagesEnabled, non permette di settare il numero di maxDailymessages
		maxDailymessagesSpinner.setDisabled(!maxDailyMessagesEnabled.isChecked());
		
		//loggingOnDbRadio
		loggingOnDbRadio.setChecked(!serviceConfig.isOnlyStreaming());

		includeAliasCheckbox.setChecked(serviceConfig.isIncludeAlias());
		
		//IoT hub jtsTelemetry
		jtsTelemetryRadio.setChecked(serviceConfig.isJtsTelemetry());
		//AzureIoT Suite TELEMETRY
		telemetryRadio.setChecked(!serviceConfig.isJtsTelemetry());
		
		//saverCell visibile solo con telemetria non JTS e saverTelemetry attivo
		saverCell.setVisible(!serviceConfig.isJtsTelemetry() && serviceConfig.isSaverTelemetry());
		
		//messaggio completo
		completeTelemetryCheckbox.setChecked(serviceConfig.isCompleteTelemetry());
		
		//campionamento variabili
		customStudiesSamplingSpinner.setValue(serviceConfig.getSamplingNumber());
		//max Space on disk
		maxSpaceOccupationSpinner.setValue(serviceConfig.getMaxSpaceOnDisk());
		
		//Logica radio
		onlyStreamingRadio.setChecked(serviceConfig.isOnlyStreaming());
		// Uses onlyStreamingRadio as just set from serviceConfig, so the disk quota is locked
		// whenever streaming only is selected.
		maxSpaceOccupationSpinner.setDisabled(onlyStreamingRadio.isChecked());
		
		// A delay under one second forces streaming only in the UI and locks both radios; for
		// example, 0h 0m 0s 500ms gives 500 ms. At 1000 ms or more, both radios are unlocked and
		// keep the state set above from serviceConfig.
		if (serviceConfig.getLogTimeDelay() < 1000) { // solo streaming
			onlyStreamingRadio.setChecked(true);
			onlyStreamingRadio.setDisabled(true);
			loggingOnDbRadio.setDisabled(true);
			loggingOnDbRadio.setChecked(false);
		} else {
			onlyStreamingRadio.setDisabled(false);
			loggingOnDbRadio.setDisabled(false);
		}
		
	}

	@ZkEvent(id = "isGzipCompressCheckbox", event = "onCheck")
	public void onCheckGzipCompress() {
		// Turning payload gzip off also clears and locks command gzip, in both the UI and
		// serviceConfig. Turning it on leaves command gzip false, and updateUI then unlocks that
		// checkbox.
		serviceConfig.setGzipPayload(isGzipCompressCheckbox.isChecked());
		if (!isGzipCompressCheckbox.isChecked()) {
			isGzipCommandsCheckbox.setChecked(false);
			isGzipCommandsCheckbox.setDisabled(!isGzipCompressCheckbox.isChecked());
			serviceConfig.setGzipCommands(false);
		}
		buttonBar.setDirty(true);
		updateUI();
	}

	@ZkEvent(id = "isGzipCommandsCheckbox", event = "onCheck")
	public void onCheckGzipCommands() {
		serviceConfig.setGzipCommands(isGzipCommandsCheckbox.isChecked());
		buttonBar.setDirty(true);
		updateUI();
	}

	@ZkEvent(id = "hoursSpinner", event = "onChange")
	public void onChangeHoursSpinner() {
		// Rebuilds the whole delay from all four spinners as (h*3600 + m*60 + s)*1000 + ms. For
		// example, 0h 1m 30s 250ms gives 90*1000 + 250 = 90250 ms.
		serviceConfig.setLogTimeDelay(
				((hoursSpinner.getValue().intValue() * 3600 + minutesSpinner.getValue().intValue() * 60
						+ secondsSpinner.getValue().intValue()) * 1000) + millisSpinner.getValue().intValue());
		// Below one second the service switches to streaming only. Raising the delay again does
		// not undo this, so the flag stays until one of the storage radios is changed.
		if (serviceConfig.getLogTimeDelay() < 1000) { // solo streaming
			serviceConfig.setOnlyStreaming(true);
		}
		buttonBar.setDirty(true);
		updateUI();
	}
	
	@ZkEvent(id = "minutesSpinner", event = "onChange")
	public void onChangeMinutesSpinner() {
		// Same formula as the hours handler, so changing any of the four spinners yields the same
		// delay.
		serviceConfig.setLogTimeDelay(
				((hoursSpinner.getValue().intValue() * 3600 + minutesSpinner.getValue().intValue() * 60
						+ secondsSpinner.getValue().intValue()) * 1000) + millisSpinner.getValue().intValue());
		if (serviceConfig.getLogTimeDelay() < 1000) { // solo streaming
			serviceConfig.setOnlyStreaming(true);
		}
		buttonBar.setDirty(true);
		updateUI();
	}
	
	@ZkEvent(id = "secondsSpinner", event = "onChange")
	public void onChangeSecondsSpinner() {
		// Same formula as the hours handler. The four spinner handlers must stay identical.
		serviceConfig.setLogTimeDelay(
				((hoursSpinner.getValue().intValue() * 3600 + minutesSpinner.getValue().intValue() * 60
						+ secondsSpinner.getValue().intValue()) * 1000) + millisSpinner.getValue().intValue());
		if (serviceConfig.getLogTimeDelay() < 1000) { // solo streaming
			serviceConfig.setOnlyStreaming(true);
		}
		buttonBar.setDirty(true);
		updateUI();
	}
	
	@ZkEvent(id = "millisSpinner", event = "onChange")
	public void onChangeMillisSpinner() {
		// The milliseconds part is added after the seconds are scaled by 1000. For example, 2 s
		// with 5 ms gives 2005.
		serviceConfig.setLogTimeDelay(
				((hoursSpinner.getValue().intValue() * 3600 + minutesSpinner.getValue().intValue() * 60
						+ secondsSpinner.getValue().intValue()) * 1000) + millisSpinner.getValue().intValue());
		if (serviceConfig.getLogTimeDelay() < 1000) { // solo streaming
			serviceConfig.setOnlyStreaming(true);
		}
		buttonBar.setDirty(true);
		updateUI();
	}

	@ZkEvent(id = "maxSpaceOccupationSpinner", event = "onChange")
	public void onChangeMaxSpaceOccupation() {
		serviceConfig.setMaxSpaceOnDisk(maxSpaceOccupationSpinner.getValue());
		buttonBar.setDirty(true);
		updateUI();
	}
	
	@ZkEvent(id = "customStudiesSamplingSpinner", event = "onChange")
	public void onChangeCustomStudiesSamplingSpinner() {
		serviceConfig.setSamplingNumber(customStudiesSamplingSpinner.getValue());
		buttonBar.setDirty(true);
		updateUI();
	}

	@ZkEvent(id = "jtsTelemetryRadio", event = "onCheck")
	public void onChangeJtsRadio() {
		// A single flag backs both radios, and selecting jtsTelemetryRadio stores true.
		serviceConfig.setJtsTelemetry(jtsTelemetryRadio.isChecked());
		buttonBar.setDirty(true);
		updateUI();
	}
	
	@ZkEvent(id = "telemetryRadio", event = "onCheck")
	public void onChangeTelemetryRadio() {
		// Stores the negation, so isJtsTelemetry is true exactly when telemetryRadio is not
		// checked.
		serviceConfig.setJtsTelemetry(!telemetryRadio.isChecked());
		buttonBar.setDirty(true);
		updateUI();
	}
	
	@ZkEvent(id = "saverTelemetryCheckbox", event = "onCheck")
	public void onCheckSaverTelemetry() {
		serviceConfig.setSaverTelemetry(saverTelemetryCheckbox.isChecked());
		
		// Applies the same rule that updateUI uses: saverCell is shown only for non-JTS telemetry
		// with saver mode on.
		saverCell.setVisible(!serviceConfig.isJtsTelemetry() && serviceConfig.isSaverTelemetry());
		buttonBar.setDirty(true);
		updateUI();
	}

	@ZkEvent(id = "completeTelemetryCheckbox", event = "onCheck")
	public void onCheckCompleteTelemetry() {
		serviceConfig.setCompleteTelemetry(completeTelemetryCheckbox.isChecked());
		buttonBar.setDirty(true);
		updateUI();
	}
	
	@ZkEvent(id = "onlyStreamingRadio", event = "onCheck")
	public void onOnlyStreaming() {
		// Besides storing the flag, this locks the disk quota and unchecks and locks the daily
		// limit checkbox. updateUI never sets maxDailyMessagesEnabled, so that checkbox keeps this
		// state after the redraw.
		boolean checked = onlyStreamingRadio.isChecked();
		serviceConfig.setOnlyStreaming(checked);
		
		maxSpaceOccupationSpinner.setDisabled(checked);
		
		maxDailyMessagesEnabled.setChecked(!checked);
		maxDailyMessagesEnabled.setDisabled(checked);
		maxDailymessagesSpinner.setDisabled(checked);
		
		
		buttonBar.setDirty(true);
		updateUI();
	}
	
	@ZkEvent(id = "loggingOnDbRadio", event = "onCheck")
	public void onLoggingOnDbRadio() {
		// Uses the negated radio state as the streaming flag. Unlike onOnlyStreaming, it leaves
		// maxDailyMessagesEnabled's checked state alone, so a limit cleared by choosing streaming
		// stays cleared when logging is chosen again.
		boolean notChecked = !loggingOnDbRadio.isChecked();
		serviceConfig.setOnlyStreaming(notChecked);
		
		maxSpaceOccupationSpinner.setDisabled(notChecked);
		
		maxDailyMessagesEnabled.setDisabled(notChecked);
		maxDailymessagesSpinner.setDisabled(notChecked);
		
		buttonBar.setDirty(true);
		updateUI();
	}
	
	@ZkEvent(id = "includeAliasCheckbox", event = "onCheck")
	public void onIncludeAlias() {
		serviceConfig.setIncludeAlias(includeAliasCheckbox.isChecked());
		buttonBar.setDirty(true);
		updateUI();
	}

	/**
	 * Appends up to three sections to an open iText document: disconnection handling, message
	 * format, and gzip compression only when a gzip box is checked. Each section is a blank
	 * spacer, a bold-italic title and a font10 block of localized labels separated by newlines.
	 */
	@Override
	protected void gestioneDisconnessioneFormatoGzip(Document document) throws DocumentException {
		// GESTIONE DISCONNESSIONI
		Paragraph titleGestioneDisconnessione = new Paragraph(
				new Chunk(Labels.getLabel("cloud.service.connectionManagement"), font14BoldItalic));
		titleGestioneDisconnessione.setAlignment(Element.ALIGN_LEFT);

		StringBuilder sb = new StringBuilder();
		
		// The null checks on controls let the report build even when a control is absent. The text
		// follows what the UI shows, not serviceConfig.
		if(onlyStreamingRadio != null && onlyStreamingRadio.isSelected()){
			sb.append(Labels.getLabel("cloud.service.onlyStreamingLabel")).append("\n");
		}
		if(loggingOnDbRadio != null && maxSpaceOccupationSpinner != null && loggingOnDbRadio.isSelected()){
			sb.append(Labels.getLabel("cloud.service.loggingOnDbLabel")).append("\n");
			// The quota line appears only in logging mode. For example, a spinner value of 500
			// ends the line with ": 500 MB".
			sb.append(Labels.getLabel("cloud.service.maxOccupancyLabel")).append(": ").append(maxSpaceOccupationSpinner.getValue()).append(" MB\n");
		}
		
		if(maxDailyMessagesEnabled != null && maxDailymessagesSpinner != null && maxDailyMessagesEnabled.isChecked()){
			sb.append(Labels.getLabel("cloud.service.limitDailyMassage")).append(" ").append(maxDailymessagesSpinner.getValue()).append(" ").append(Labels.getLabel("azure.limitLabelMessages")).append("\n");
		}
		// The queued message count is always the last line of this block and has no trailing
		// newline.
		sb.append(Labels.getLabel("azure.actualMessagesLabel")).append(" ").append(messagesOnDb.getValue());
		Paragraph textGestioneDisconnessione = new Paragraph(new Chunk(sb.toString(), font10));
		textGestioneDisconnessione.setAlignment(Element.ALIGN_LEFT);

		document.add(new Paragraph(" "));
		document.add(titleGestioneDisconnessione);
		document.add(textGestioneDisconnessione);

		// FORMATO MESSAGGI
		Paragraph titleFormatoMessaggio = new Paragraph(
				new Chunk(Labels.getLabel("cloud.service.messageFormatManagement"), font14BoldItalic));
		titleFormatoMessaggio.setAlignment(Element.ALIGN_LEFT);

		sb = new StringBuilder();
		
		// The message type follows whichever telemetry radio is selected. If neither radio is
		// selected, the type line has nothing after the colon.
		sb.append(Labels.getLabel("cloud.service.sendingFrequency")).append(": ").append(getSendingFrequency(false)).append("\n");
		sb.append(Labels.getLabel("cloud.service.messageType")).append(": ");
		
		if(jtsTelemetryRadio != null && jtsTelemetryRadio.isSelected()){
			sb.append(jtsTelemetryRadio.getLabel()).append("\n");
		}else if(telemetryRadio != null && telemetryRadio.isSelected()){
			sb.append(telemetryRadio.getLabel()).append("\n");
		}
		
		if(saverTelemetryCheckbox != null && saverTelemetryCheckbox.isChecked()){
			sb.append(saverTelemetryCheckbox.getLabel()).append("\n");
			if(telemetryRadio != null && telemetryRadio.isSelected()){
				// The periods-for-full-send count is listed only for saver mode combined with
				// non-JTS telemetry, the same case in which saverCell is visible.
				sb.append(Labels.getLabel("cloud.service.periodsForFullSend1")).append(" ").append(periods4FullSendIfSaverModSpinner.getValue()).append(" ").append(Labels.getLabel("cloud.service.periodsForFullSend2")).append("\n");
			}
		}
		
		if(completeTelemetryCheckbox != null && completeTelemetryCheckbox.isChecked()){
			sb.append(completeTelemetryCheckbox.getLabel()).append("\n");
		}
		
		if(includeAliasCheckbox != null && includeAliasCheckbox.isChecked()){
			sb.append(includeAliasCheckbox.getLabel()).append("\n");
		}
		
		if(commandEnabledCheckbox != null && commandEnabledCheckbox.isChecked()){
			sb.append(commandEnabledCheckbox.getLabel()).append("\n");
		}
		
		Paragraph testoFormatoMessaggi = new Paragraph(new Chunk(sb.toString(),font10));
		testoFormatoMessaggi.setAlignment(Element.ALIGN_LEFT);

		document.add(new Paragraph(" "));
		document.add(titleFormatoMessaggio);
		document.add(testoFormatoMessaggi);
		
		//COMPRESSIONE GZIP
		if((isGzipCompressCheckbox != null && isGzipCompressCheckbox.isChecked()) || 
			(isGzipCommandsCheckbox != null && isGzipCommandsCheckbox.isChecked()) ){
			document.add(new Paragraph(" "));
			Paragraph titleCompressioneGZip = new Paragraph(new Chunk(Labels.getLabel("azure.GzipLabel"), font14BoldItalic));
			titleCompressioneGZip.setAlignment(Element.ALIGN_LEFT);
			
			sb = new StringBuilder();
			
			if(isGzipCompressCheckbox != null && isGzipCompressCheckbox.isChecked()){
				sb.append(isGzipCompressCheckbox.getLabel()).append("\n");
			}
			if(isGzipCommandsCheckbox != null && isGzipCommandsCheckbox.isChecked()){
				sb.append(isGzipCommandsCheckbox.getLabel()).append("\n");
			}
			
			Paragraph testoGzip = new Paragraph(new Chunk(sb.toString(), font10));
			testoGzip.setAlignment(Element.ALIGN_LEFT);
			
			document.add(titleCompressioneGZip);
			document.add(testoGzip);
		}
		
	}

}

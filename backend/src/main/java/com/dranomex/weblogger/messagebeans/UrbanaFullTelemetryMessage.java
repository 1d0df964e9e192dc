/*
 * Adds no fields or behaviour; the constructor only runs the FullTelemetryMessage one, so all
 * content comes from the parent class.
 */
package com.dranomex.weblogger.messagebeans;

/**
 * Full telemetry message of the UrbanaIoT service: the Urbana compilers build one per topic and
 * add the telemetry of the variables published on that topic. Its content is that of
 * FullTelemetryMessage.
 */
public class UrbanaFullTelemetryMessage extends FullTelemetryMessage {

	public UrbanaFullTelemetryMessage() {
		super();
	}
}
